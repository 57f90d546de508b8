/*
 * Moves the account to a new phone number. Requesting a code checks the number's format and that
 * it differs from the stored one, then records it in curPhoneNumber, starts a countdown on the
 * code button and posts an SMS request; the expected code is held in the code field. Submitting
 * runs check(), then posts the new number as user XML to the update endpoint. On a positive Status
 * it saves the number to the in-memory record and the local database before closing. The two
 * handlers share curPhoneNumber, code and countdown, so a code must be requested before any submit
 * can pass.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.entity.Users;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.Countdown;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * 修改绑定
 */
public class ChangeBinding extends BaseActivity {
	// 输入新的手机号码
	private EditText edit_newPhone;
	// 输入验证码
	private EditText edit_message;
	// 输入当前用户的密码
	private EditText edit_curPassword;
	// 获取验证码
	private Button btn_getMessage;
	// 提交绑定
	private Button btn_submit;
	// 返回按钮
	private RelativeLayout layout_back;
	/**
	 * Number the last code was requested for; check() rejects the submit if the phone field was
	 * edited since.
	 */
	private String curPhoneNumber;
	/**
	 * Expected verification code, taken from NetWorkContent when a code is sent; it is reset to
	 * empty after a rejected submit so it cannot be reused.
	 */
	private String code;
	// 倒计时
	private Countdown countdown;

	@Override
	public void initContentView() {
		setContentView(R.layout.changebinding_layout);
		findById();
		click();
	}

	// 初始化控件
	private void findById() {
		edit_curPassword = (EditText) findViewById(R.id.changebinding_edittext_curpassword);
		edit_message = (EditText) findViewById(R.id.changebinding_edittext_getcode);
		edit_newPhone = (EditText) findViewById(R.id.changebinding_edittext_newphone);
		btn_getMessage = (Button) findViewById(R.id.changebinding_btn_getcode);
		btn_submit = (Button) findViewById(R.id.changebinding_btn_submit);
		layout_back = (RelativeLayout) findViewById(R.id.back);
	}

	// 控件的点击事件
	private void click() {
		// 返回
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		// 获取验证码
		btn_getMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断手机号是否符合格式
				if (StringUtil.isMobileNO(edit_newPhone.getText().toString())) {// 符合格式
					// 判断新的手机号码和当前用户的手机号码是否一致
					if (!edit_newPhone.getText().toString()
							.equals(SQLTable.userinfo.getPhoneNumber())) {
						curPhoneNumber = edit_newPhone.getText().toString();
						// 60000 ms in total with a 1000 ms tick. The button is disabled just
						// below, and in this class it is re-enabled only in the status -20 branch.
						countdown = new Countdown(60000, 1000,
								btn_getMessage);
						countdown.start();
						btn_getMessage.setEnabled(false);
						// 发送验证码
						AsyncHttpClient client = new AsyncHttpClient();
						String url = NetWorkConfig.sendMessage;
						String content = NetWorkContent.getSendMessage(6);
						// The code is read after the message content is built, and check()
						// compares the typed code against this value.
						code = NetWorkContent.code;
						RequestParams params = new RequestParams();
						params.put("mobile", edit_newPhone.getText().toString());
						params.put("content", content);
						params.put("ext", "");
						params.put("stime", "");
						params.put("rrid", "");
						params.put("tokenKey",
								"YOUR_TOKEN_KEY");
						client.post(url, params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {

								Element root = XmlDom.getElementRoot(content);
								NodeList nodelist = root.getChildNodes();
								// Each child node named string shows a failure toast. A reply with
								// no such node shows nothing; one with two shows two toasts.
								for (int i = 0; i < nodelist.getLength(); i++) {
									Node element = nodelist.item(i);
									if (element.getNodeName().equals("string")) {
										UtilToast
												.showToast_GetMessage_failure(getApplicationContext());
									}
								}

							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								UtilToast
										.showToast_GetMessage_failure(getApplicationContext());
							}
						});

					} else {

						UtilToast
								.showToastShort(
										getResources().getString(
												R.string.cant_user_curphonenumber),
										getApplicationContext());
					}

				} else {// 不符合格式
					UtilToast.showToastShort(getResources().getString(
							R.string.please_input_rightphonenumber),
							getApplicationContext());
				}
			}
		});
		// 提交
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查输入
				if (check()) {

					// Submit stays disabled while the request is pending; every failing outcome
					// below turns it back on.
					btn_submit.setEnabled(false);

					Users user = new Users();
					user.setTelephone(curPhoneNumber);

					String xml = XmlDom.getUsersXml2(user,
							SQLTable.userinfo.uCode);
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("userXml", xml);
					params.put("tokenKey",
							"YOUR_TOKEN_KEY");
					String url = NetWorkConfig.updateUser;
					client.post(url, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {

							Element root = XmlDom.getElementRoot(content);
							NodeList nodelist = root.getChildNodes();

							for (int i = 0; i < nodelist.getLength(); i++) {

								Node node = nodelist.item(i);
								if (node.getNodeName().equals("Status")) {

									int status = Integer.parseInt(node
											.getTextContent());
									if (status > 0) {// 改变成功
										// On success the in-memory record gets the new number
										// first, so the update writes it into userinfo.db. A
										// DbException is ignored, which leaves memory updated even
										// if the file is not. Message 1 is then sent to
										// UnboundPhoneNumberActivity's handler before this screen
										// closes.
										DbUtils dbUserinfo = DbUtils.create(
												getApplicationContext(),
												"/sdcard/weishe/",
												"userinfo.db");
										SQLTable.userinfo
												.setPhoneNumber(curPhoneNumber);
										try {

											dbUserinfo
													.update(SQLTable.userinfo);
										} catch (DbException e) {
										}
										dbUserinfo.close();
										// 通知未绑定界面刷新
										UnboundPhoneNumberActivity.myHandler
												.sendEmptyMessage(1);
										finish();
										overridePendingTransition(
												R.anim.in_from_right,
												R.anim.out_to_left);
									} else {
										if (status == -20) {// 手机号已存在
											// Status -20 means the number is taken. The countdown
											// is cancelled and onFinish is called by hand, both
											// fields and the code are cleared, and both buttons
											// are re-enabled, so the user starts over with another
											// number.
											countdown.cancel();
											countdown.onFinish();
											btn_submit
													.setEnabled(true);
											edit_newPhone.setText("");
											edit_message.setText("");
											btn_getMessage.setEnabled(true);
											code = "";

											UtilToast
													.showToastShort(
															getResources()
																	.getString(
																			R.string.phonenumber_exist),
															getApplicationContext());
										} else {
											UtilToast
													.showToastShort(
															getResources()
																	.getString(
																			R.string.submit_failure),
															getApplicationContext());
											// Any other non-positive status keeps the typed number
											// but clears the code, so a new code must be requested
											// before the next submit.
											countdown.cancel();
											countdown.onFinish();
											code = "";
											btn_submit
													.setEnabled(true);
										}
									}
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							UtilToast
									.showToastShort(
											getResources().getString(
													R.string.submit_failure),
											getApplicationContext());
							// On a network failure the code and countdown are left as they are, so
							// the same code can be submitted again.
							btn_submit.setEnabled(true);
						}
					});

				}
			}
		});
	}

	// 检测输入是否合格
	private boolean check() {
		// 判断验证码是否相等
		boolean result = false;
		// The code test runs first, and it also keeps curPhoneNumber non-null below: code stays
		// null until a code is requested, and no typed text equals null.
		if (!edit_message.getText().toString().equals(code)) {
			UtilToast.showToastShort(
					getResources().getString(R.string.please_input_message),
					getApplicationContext());
		} else if (!edit_curPassword.getText().toString()
				.equals(SQLTable.userinfo.getPassword())) {
			// 当前密码错误
			UtilToast.showToastShort(
					getResources().getString(R.string.curpassword_error),
					getApplicationContext());

		} else {
			// Example: a code requested for 13800000000, with the field then edited to
			// 13900000000, fails here even with the right code and password.
			if (!curPhoneNumber.equals(edit_newPhone.getText().toString())) {
				UtilToast
						.showToastShort(
								getResources().getString(
										R.string.please_input_rightphonenumber),
								getApplicationContext());
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Left empty; view setup is done in initContentView.
	 */
	@Override
	public void initViews() {

	}
}
