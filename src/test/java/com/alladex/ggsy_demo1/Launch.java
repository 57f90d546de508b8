package com.alladex.ggsy_demo1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alladex.ggsy_demo1.ui.LoginActivity;
import com.alladex.ggsy_demo1.ui.SplashActivity;
import com.gjsy.weishoot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: runs the app's launcher, SplashActivity, under Robolectric against the server that
 * weishe.serverPath names, follows the screens that it starts, and prints the one that it shows.
 * With -Dlaunch.account and -Dlaunch.password it first logs in on LoginActivity, then starts the app again.
 * Run by the README's command (mvn test -Dtest=Launch ...), not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		String account = System.getProperty("launch.account");
		if (account != null) {
			Activity login = follow(Robolectric.buildActivity(LoginActivity.class).setup().get());
			((EditText) login.findViewById(R.id.login_edit_UserName)).setText(account);
			((EditText) login.findViewById(R.id.login_editText_password)).setText(System.getProperty("launch.password"));
			login.findViewById(R.id.login_btn_login).performClick();
			print(follow(login));
		}
		print(follow(Robolectric.buildActivity(SplashActivity.class).setup().get()));
	}

	/** Lets the activity run and starts each activity that it starts, as the system would, until none follows. */
	static Activity follow(Activity current) throws Exception {
		long quiet = System.nanoTime() + 3_000_000_000L;
		while (System.nanoTime() < quiet) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
				continue;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, next).setup().get();
			quiet = System.nanoTime() + 3_000_000_000L;
		}
		return current;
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
