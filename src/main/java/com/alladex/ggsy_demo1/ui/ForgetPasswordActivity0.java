/*
 * Binds the layout and the four widgets that SmsCodeActivity needs. Once the code is verified, it
 * asks GetUserByName for the user with the verified phone number. A UCode in the reply opens
 * ForgetPasswordActivity2; otherwise a toast reports that no such user exists.
 */
package com.alladex.ggsy_demo1.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alladex.ggsy_demo1.network.NetWorkConfig;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 找回密码第一步: 短信验证手机号, 用GetUserByName找到该用户的编码, 再到ForgetPasswordActivity2重置密码
 */
public class ForgetPasswordActivity0 extends SmsCodeActivity {
	@Override
	public void initContentView() {
		setContentView(R.layout.forgetpassword_layout0);
		edit_phone = (EditText) findViewById(R.id.forgetpassword0_edittext_phone);
		edit_code = (EditText) findViewById(R.id.forgetpassword0_edittext_code);
		btn_getCode = (Button) findViewById(R.id.forgetpassword0_btn_getcode);
		btn_submit = (Button) findViewById(R.id.forgetpassword0_btn_next);
	}

	@Override
	protected void onCodeChecked() {
		// With a null client no request is made and no dialog is shown, so the screen just stays
		// as it is.
		AsyncHttpClient client = NetWorkContent.AsyncHttpClient(this);
		if (client == null) {
			return;
		}
		// The dialog is closed in both callbacks, on success and on failure.
		LogoDialog.show_Logo_Progress(this);
		client.post(NetWorkConfig.getUserByName, NetWorkParams.getUserByName(curPhoneNumber),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogoDialog.dismiss();
						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root == null ? null : root.getElementsByTagName("UCode");
						// A missing root, a missing UCode element and empty UCode text all count
						// as no such user.
						if (nodelist != null && nodelist.getLength() > 0
								&& !StringUtil.isEmpty(nodelist.item(0).getTextContent())) {
							Intent intent = new Intent(ForgetPasswordActivity0.this, ForgetPasswordActivity2.class);
							// The receiving screen looks the value up by the key "Ucode", spelled
							// exactly this way.
							intent.putExtra("Ucode", nodelist.item(0).getTextContent());
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							// finish comes after startActivity so that Back from the next step
							// does not return to this one.
							finish();
						} else {
							UtilToast.showToastShort(getResources().getString(R.string.nosuchuser_searched), context);
						}
					}

					@Override
					public void onFailure(Throwable e) {
						LogoDialog.dismiss();
						UtilToast.showToast_Network_ungeilivable(getApplicationContext());
					}
				});
	}
}
