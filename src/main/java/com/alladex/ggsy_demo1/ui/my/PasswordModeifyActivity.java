/*
 * Changes the user's password. check() validates the three fields against the cached userinfo and
 * shows a toast for the first problem it finds. When all checks pass, the new password, the old
 * password and the uCode are posted to NetWorkConfig.updatePassword under a progress dialog. A
 * positive Status in the XML reply saves the new password into userinfo and the password column of
 * userinfo.db, then closes the screen.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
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

public class PasswordModeifyActivity extends Activity {
	private EditText passwordmodeify_edittext_currentpassword;
	private EditText newPassword_editText;
	private EditText ensureNewPassword_editText;
	private Button suremodeify;
	private RelativeLayout layout_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordmodeify_layout);
		findById();
		click();
	}

	private void findById(){
		passwordmodeify_edittext_currentpassword = (EditText)findViewById(R.id.passwordmodeify_edittext_currentpassword);
		newPassword_editText = (EditText)findViewById(R.id.passwordmodeify_edittext_newpassword);
		ensureNewPassword_editText = (EditText)findViewById(R.id.passwordmodeify_edittext_ensurenewpassword);
		suremodeify = (Button)findViewById(R.id.passwordmodeify_btn_suremodeify);
		layout_back = (RelativeLayout)findViewById(R.id.back);
	}
	
	private void click(){
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PasswordModeifyActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		suremodeify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is sent unless every validation in check() passes.
				if (check()) {
					/**
					 * 进行后台处理
					 */
					AsyncHttpClient client = NetWorkContent.AsyncHttpClient(getApplicationContext());
					if (client != null) {
						LogoDialog.show_Logo_Progress(PasswordModeifyActivity.this);
						RequestParams params = new RequestParams();
						// The server receives the new password as pwd and the current one as
						// oldPwd, even though check() already compared oldPwd with the cached
						// copy.
						params.put("pwd", newPassword_editText.getText().toString());
						params.put("uCode", SQLTable.userinfo.getuCode());
						params.put("oldPwd", passwordmodeify_edittext_currentpassword.getText().toString());
						params.put("tokenKey", "YOUR_TOKEN_KEY");
						String urlString =NetWorkConfig.updatePassword;
						client.post(urlString,params,new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String content){
								Element alluserinfo = XmlDom.getElementRoot(content);
								NodeList nodelist = alluserinfo.getChildNodes();
								// Only the root's direct child named Status is read; its text must
								// parse as an int.
								for (int i = 0; i < nodelist.getLength(); ++i) {
									Node node = nodelist.item(i);
									if (node.getNodeName().equals("Status")) {
										int state = Integer.parseInt(node.getTextContent());
										// Each handled branch dismisses the dialog itself, because
										// onSuccess does not dismiss it up front.
										if (state > 0) {
											LogoDialog.dismiss();
											UtilToast.showToast_Submit_success(getApplicationContext());
											// userinfo is changed before the update, so the write
											// limited to the "password" column stores the new
											// value and the next check() compares against it.
											DbUtils db = DbUtils.create(getApplicationContext(), "/sdcard/weishe/", "userinfo.db");
											SQLTable.userinfo.setPassword(newPassword_editText.getText().toString());
											try {
												db.update(SQLTable.userinfo,"password");
											} catch (DbException e) {
											}
											db.close();
											// Finishes without setResult or the slide animation
											// used by the back button.
											PasswordModeifyActivity.this.finish();
										} else if (state == -2) {
											UtilToast.showToast_Submit_failure(getApplicationContext());
											LogoDialog.dismiss();
										} else if (state == -1) {
											UtilToast.showToast_Submit_failure(getApplicationContext());
											LogoDialog.dismiss();
										}
									}
								}
							}

							@Override
							public void onFailure(Throwable error) {
								LogoDialog.dismiss();
								UtilToast.showToast_Network_ungeilivable(getApplicationContext());
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Returns true only when every check passes, stopping at the first failure. The order is:
	 * current password empty, current password differs from the cached userinfo password, new
	 * password empty, StringUtil.passwordIsOK rejects it, and confirmation differs. For example,
	 * with a correct current password, an acceptable new "abc123" and a confirmation of "abc124",
	 * the user sees password_notequal and the method returns false.
	 */
	private boolean check(){
		boolean flag = false;
		if (StringUtil.isEmpty(passwordmodeify_edittext_currentpassword.getText().toString())) {
			UtilToast.showToastShort(getResources().getString(R.string.please_input_password), getApplicationContext());
		} else {
			// The comparison is against the password cached in SQLTable.userinfo, so it needs no
			// network call.
			if (!SQLTable.userinfo.getPassword()
					.equals(passwordmodeify_edittext_currentpassword.getText()
							.toString())) {
				UtilToast.showToast_curPassword_error(getApplicationContext());
				/**
				 * 原密码错误
				 */
			} else {
				if (StringUtil.isEmpty(newPassword_editText.getText().toString())) {
					UtilToast.showToastShort(getResources().getString(R.string.please_input_newpassword), getApplicationContext());
				} else {
					if (!StringUtil.passwordIsOK(newPassword_editText.getText().toString())) {
						UtilToast.showToastShort(getResources().getString(R.string.password_format), getApplicationContext());
					} else {
						if (!newPassword_editText.getText().toString().equals(ensureNewPassword_editText.getText().toString())) {
							UtilToast.showToastShort(getResources().getString(R.string.password_notequal), getApplicationContext());
						} else {
							flag = true;
						}
					}
				}
			}
		}
		return flag;
	}
}
