/*
 * Subclasses bind the phone field, code field and two buttons in initContentView, which
 * BaseActivity calls before initViews wires them here. Get-code checks the number format, then
 * sends a generated code by SMS and starts a 60-second countdown on the button. Submit passes only
 * when a code was sent, the typed code matches it, and the phone field still holds the number it
 * was sent to; onCodeChecked then runs.
 */
package com.alladex.ggsy_demo1.ui;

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
import com.gjsy.weishoot.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.w3c.dom.Element;

/**
 * 短信验证手机号的界面: 发送验证码并倒计时, 提交时核对验证码和发送时的手机号, 通过后调用onCodeChecked.
 * 子类在initContentView中设置布局和这四个控件.
 */
public abstract class SmsCodeActivity extends BaseActivity {
	protected EditText edit_phone, edit_code;
	protected Button btn_getCode, btn_submit;
	// 发送验证码时的手机号和验证码
	protected String curPhoneNumber;
	/**
	 * Null until the first send, and submit always rejects while it is null.
	 */
	private String code;

	/** 验证码正确, 手机号为curPhoneNumber */
	protected abstract void onCodeChecked();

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
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While code is null nothing has been sent yet, so any entry gets the same prompt
				// as an empty field.
				if (code == null || StringUtil.isEmpty(edit_code.getText().toString())) {
					UtilToast.showToastShort(getResources().getString(R.string.please_input_message), context);
				} else if (!edit_code.getText().toString().equals(code)
						|| !edit_phone.getText().toString().equals(curPhoneNumber)) {
					// For example, sending to one number and then editing the field to another
					// shows message_error, even with the right code.
					UtilToast.showToastShort(getResources().getString(R.string.message_error), context);
				} else {
					onCodeChecked();
				}
			}
		});
	}

	private void sendMessage() {
		AsyncHttpClient client = NetWorkContent.AsyncHttpClient(this);
		if (client == null) {
			return;
		}
		// Captured before sending, so a later edit to the field can be detected at submit.
		curPhoneNumber = edit_phone.getText().toString();
		String content = NetWorkContent.getSendMessage(6);
		// The expected code is kept locally, and submit compares against this copy without asking
		// the server.
		code = NetWorkContent.code;
		// 60 000 ms in 1 000 ms ticks gives 60 ticks. The button is disabled at once so it cannot
		// be pressed again during the wait.
		new Countdown(60 * 1000, 1000, btn_getCode).start();
		btn_getCode.setEnabled(false);
		// Sends the phone number and the text, with empty strings for the three remaining
		// parameters.
		client.post(NetWorkConfig.sendMessage, NetWorkParams.sendMessage(curPhoneNumber, content, "", "", ""),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						// 发送失败时服务器返回<string>
						Element root = XmlDom.getElementRoot(result);
						// Any other reply shows nothing. The code stays stored either way, so
						// submit still compares against it.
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
}
