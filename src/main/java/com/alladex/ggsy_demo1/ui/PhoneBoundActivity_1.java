/*
 * Binds the four widgets that SmsCodeActivity uses, then sends the verified phone number to
 * UpdateUser for the signed-in user. The reply's Status decides the result. A positive value saves
 * the number in the in-memory userinfo and its db row. -20 means the number is already bound to an
 * account, and any other value is a failure.
 */
package com.alladex.ggsy_demo1.ui;

import android.widget.Button;
import android.widget.EditText;

import com.alladex.ggsy_demo1.entity.Users;
import com.alladex.ggsy_demo1.network.NetWorkConfig;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 绑定手机: 短信验证码通过后用UpdateUser提交手机号, 成功后更新userinfo.db
 */
public class PhoneBoundActivity_1 extends SmsCodeActivity {
	@Override
	public void initContentView() {
		setContentView(R.layout.phonebound_layout);
		edit_phone = (EditText) findViewById(R.id.phonebound_edittext_phone);
		edit_code = (EditText) findViewById(R.id.phonebound_edittext_code);
		btn_getCode = (Button) findViewById(R.id.phonebound_btn_getcode);
		btn_submit = (Button) findViewById(R.id.phonebound_btn_submit);
	}

	@Override
	protected void onCodeChecked() {
		AsyncHttpClient client = NetWorkContent.AsyncHttpClient(this);
		if (client == null) {
			return;
		}
		// Only Telephone is set. With the UCode that getUsersXml2 adds, the XML carries just those
		// two fields, and no other user data is sent.
		Users user = new Users();
		user.setTelephone(curPhoneNumber);
		RequestParams params = new RequestParams();
		params.put("userXml", XmlDom.getUsersXml2(user, SQLTable.userinfo.getuCode()));
		params.put("tokenKey", NetWorkConfig.authorizationNumber);
		LogoDialog.show_Logo_Progress(this);
		client.post(NetWorkConfig.updateUser, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogoDialog.dismiss();
				// status stays 0 when the reply cannot be parsed or has no Status element, which
				// leads to the failure toast.
				int status = 0;
				Element root = XmlDom.getElementRoot(content);
				NodeList nodelist = root == null ? null : root.getElementsByTagName("Status");
				if (nodelist != null && nodelist.getLength() > 0) {
					status = Integer.parseInt(nodelist.item(0).getTextContent());
				}
				if (status > 0) {
					// The in-memory record changes first, because update writes the values held by
					// that object.
					SQLTable.userinfo.setPhoneNumber(curPhoneNumber);
					DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
					try {
						// Only the phone_number column is written, and xUtils finds the row by the
						// object's id.
						dbUserinfo.update(SQLTable.userinfo, "phone_number");
					} catch (DbException e) {
					}
					// The db is opened just for this write and closed right after it.
					dbUserinfo.close();
					UtilToast.showToast_Submit_success(getApplicationContext());
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				} else if (status == -20) {// 手机号已被绑定
					UtilToast.showToastShort(getResources().getString(R.string.phonenumber_exist), context);
				} else {
					UtilToast.showToast_Submit_failure(getApplicationContext());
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
