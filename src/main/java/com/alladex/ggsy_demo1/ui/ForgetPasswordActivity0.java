package com.alladex.ggsy_demo1.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.network.NetWorkConfig;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.Countdown;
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
public class ForgetPasswordActivity0 extends BaseActivity {
	private EditText edit_phone, edit_code;
	private Button btn_getCode, btn_next;
	// 发送验证码时的手机号和验证码
	private String curPhoneNumber;
	private String code;

	@Override
	public void initContentView() {
		setContentView(R.layout.forgetpassword_layout0);
		edit_phone = (EditText) findViewById(R.id.forgetpassword0_edittext_phone);
		edit_code = (EditText) findViewById(R.id.forgetpassword0_edittext_code);
		btn_getCode = (Button) findViewById(R.id.forgetpassword0_btn_getcode);
		btn_next = (Button) findViewById(R.id.forgetpassword0_btn_next);
	}

	@Override
	public void initViews() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		btn_getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isMobileNO(edit_phone.getText().toString())) {
					sendMessage();
				} else {
					UtilToast.showToastShort(getResources().getString(R.string.please_input_rightphonenumber), context);
				}
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (code == null || StringUtil.isEmpty(edit_code.getText().toString())) {
					UtilToast.showToastShort(getResources().getString(R.string.please_input_message), context);
				} else if (!edit_code.getText().toString().equals(code)
						|| !edit_phone.getText().toString().equals(curPhoneNumber)) {
					UtilToast.showToastShort(getResources().getString(R.string.message_error), context);
				} else {
					findUser();
				}
			}
		});
	}

	private void sendMessage() {
		AsyncHttpClient client = NetWorkContent.AsyncHttpClient(this);
		if (client == null) {
			return;
		}
		curPhoneNumber = edit_phone.getText().toString();
		String content = NetWorkContent.getSendMessage(6);
		code = NetWorkContent.code;
		new Countdown(60 * 1000, 1000, btn_getCode).start();
		btn_getCode.setEnabled(false);
		client.post(NetWorkConfig.sendMessage, NetWorkParams.sendMessage(curPhoneNumber, content, "", "", ""),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						// 发送失败时服务器返回<string>
						Element root = XmlDom.getElementRoot(result);
						if (root != null && root.getElementsByTagName("string").getLength() > 0) {
							UtilToast.showToast_GetMessage_failure(getApplicationContext());
						}
					}

					@Override
					public void onFailure(Throwable e) {
						UtilToast.showToast_Network_ungeilivable(getApplicationContext());
					}
				});
	}

	private void findUser() {
		AsyncHttpClient client = NetWorkContent.AsyncHttpClient(this);
		if (client == null) {
			return;
		}
		LogoDialog.show_Logo_Progress(this);
		client.post(NetWorkConfig.getUserByName, NetWorkParams.getUserByName(curPhoneNumber),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LogoDialog.dismiss();
						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root == null ? null : root.getElementsByTagName("UCode");
						if (nodelist != null && nodelist.getLength() > 0
								&& !StringUtil.isEmpty(nodelist.item(0).getTextContent())) {
							Intent intent = new Intent(ForgetPasswordActivity0.this, ForgetPasswordActivity2.class);
							intent.putExtra("Ucode", nodelist.item(0).getTextContent());
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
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
