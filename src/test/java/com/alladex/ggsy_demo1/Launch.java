package com.alladex.ggsy_demo1;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alladex.ggsy_demo1.ui.LoginActivity;
import com.alladex.ggsy_demo1.ui.SplashActivity;
import com.gjsy.weishoot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app's launcher, SplashActivity, under Robolectric against the server that
 * weishe.serverPath names, follows the screens that it starts, and prints the one that it shows.
 * With -Dlaunch.account and -Dlaunch.password it then logs in on LoginActivity, which the intro's last page
 * opens, and starts the app again.
 * Run by the README's command (mvn test -Dtest=Launch ...), not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		print(Portal.follow(Portal.show(SplashActivity.class)));
		String account = System.getProperty("launch.account");
		if (account != null) {
			Activity login = Portal.show(LoginActivity.class);
			((EditText) login.findViewById(R.id.login_edit_UserName)).setText(account);
			((EditText) login.findViewById(R.id.login_editText_password)).setText(System.getProperty("launch.password"));
			login.findViewById(R.id.login_btn_login).performClick();
			print(Portal.follow(login));
			print(Portal.follow(Portal.show(SplashActivity.class)));
		}
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// an id of the framework's or a generated one
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
