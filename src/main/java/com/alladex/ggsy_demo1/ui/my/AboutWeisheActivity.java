/*
 * Shows an about screen. initView finds the back button, the user-instruction text and the version
 * label, and fills the label with the app's version name from PackageManager. click then wires the
 * back button to close the screen and the instruction text to open PactActivity.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.ui.PactActivity;
import com.gjsy.weishoot.R;

/**
 * 关于微射界面
 */
public class AboutWeisheActivity extends Activity {
	// 返回
	private RelativeLayout btn_back;
	// 用户说明
	private TextView text_userinstruction;
	// 版号
	private TextView text_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutweishe_layout);
		// initView has to run before click, because click sets listeners on the fields that
		// initView assigns.
		initView();
		click();

	}

	// 初始化控件
	private void initView() {
		btn_back = (RelativeLayout) findViewById(R.id.back);
		text_userinstruction = (TextView) findViewById(R.id.useinstruction);
		text_version = (TextView) findViewById(R.id.aboutweishe_version);
		// 获取当前版本号
		String curVersion = null;
		try {
			curVersion = getVersionName();
		} catch (Exception e) {
		}
		// If the package lookup throws, or returns no version name, the label keeps whatever text
		// the layout gives it.
		if (curVersion != null) {
			text_version.setText(curVersion);
		}
	}

	// 控件的点击事件
	private void click() {
		// 返回
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				// The slide pair is applied right after finish, so the closing screen leaves to
				// the right; the instruction link below uses the mirror pair when moving forward.
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		// 用户说明
		text_userinstruction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(AboutWeisheActivity.this,
						PactActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
	}

	// 获取当前版本号
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加标志
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}
}
