/*
 * Final step of a password reset: the screen takes a user code from the launching intent, checks
 * that the two typed passwords match and pass a format check, then posts the new password to the
 * server as XML. If the reply's Status child is positive, the local user row with the same ucode
 * gets the new password and the screen closes with a slide animation. Otherwise, or on a network
 * failure, a toast is shown. Ucode is set in onCreate and then read by both getXml and the
 * response handler.
 */
package com.alladex.ggsy_demo1.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.entity.Users;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.thoughtworks.xstream.XStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class ForgetPasswordActivity2 extends Activity{
	private RelativeLayout btn_back;
	private Button btn_submit;
	private EditText edit_newpassword,edit_ensurenewpassword;
	/**
	 * Read from the intent's "Ucode" extra; it goes into the request XML and is the key for
	 * finding the local user row.
	 */
	private String Ucode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword_layout3);
		Bundle bundle = this.getIntent().getExtras();
		Ucode = bundle.getString("Ucode");
		// findById must run before click, because click attaches listeners to the views it looks
		// up.
		findById();
		click();
	}
	
	private void click()
	{
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity2.this.finish();
				// Paired with finish to play the slide-out animation; the same pair closes the
				// screen after a successful update.
				ForgetPasswordActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Equality is checked before format, so mismatched entries always show the
				// not-equal toast, even when the first entry is malformed.
				if(StringUtil.areEqual(edit_newpassword.getText().toString(),edit_ensurenewpassword.getText().toString()))
				{
					if(StringUtil.passwordIsOK(edit_newpassword.getText().toString()))
					{
						//服务器重置密码
						updateNewPassword(edit_newpassword.getText().toString());
					}else
					{
						UtilToast.showToastShort(getResources().getString(R.string.password_format), getApplicationContext());
					}
				}else
				{
					UtilToast.showToastShort(getResources().getString(R.string.password_notequal), getApplicationContext());
				}
			}
		});
	}
	
	private void findById()
	{
		btn_back = (RelativeLayout) findViewById(R.id.back);
		btn_submit = (Button) findViewById(R.id.forgetpasswrod3_btn_suremodeify);
		edit_newpassword = (EditText) findViewById(R.id.forgetpasswrod3_edittext_newpassword);
		edit_ensurenewpassword = (EditText) findViewById(R.id.forgetpasswrod3_edittext_ensurenewpassword);
	}
	
	//服务器从新设置密码
	private void updateNewPassword(String newPassword){
		AsyncHttpClient client = NetWorkContent.AsyncHttpClient(this);
		// When the helper returns no client, nothing is sent and no message appears.
		if(client != null)
		{
			RequestParams requestParam = new RequestParams();
			// The body is the XStream serialization built by getXml from Ucode and the new
			// password.
			requestParam.put("userXml", getXml(newPassword));
			requestParam.put("tokenKey", "YOUR_TOKEN_KEY");
			client.post(NetWorkConfig.updateUser, requestParam,new AsyncHttpResponseHandler() {  
                
                @Override
                public void onSuccess(String content) {
                		Element root = XmlDom.getElementRoot(content);
                		NodeList nodelist = root.getChildNodes();
                		// Only direct children of the root are scanned. A reply without a Status
                		// child shows no toast and leaves the screen open.
                		for (int i=0;i<nodelist.getLength();i++)
                		{
                			Node node = nodelist.item(i);
                			if(node.getNodeName().equals("Status"))
                			{
                				int resultxml = Integer.parseInt(node.getTextContent());
                				// Any positive status counts as success; zero or a negative value
                				// shows the submit-failure toast.
                				if(resultxml>0)
                				{
                					//更新成功之后重新本地数据库更新密码
                					DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
                					UserInfoTable userinfo=null;
                					try {
                						userinfo = dbUserinfo.findFirst(Selector.from(UserInfoTable.class).where("ucode", "=", Ucode));
                					} catch (DbException e) {
                					}
                					// If no local row has this ucode, the local table is left
                					// unchanged, but the success toast and close still follow.
                					if(userinfo != null)
                					{
                						userinfo.setPassword(edit_newpassword.getText().toString());
                						try {
                							// Only the password column is written back.
                							dbUserinfo.update(userinfo,"password");
                						} catch (DbException e) {
                						}
                					}
                					// Closed whether or not a matching row was found.
                					dbUserinfo.close();
                					UtilToast.showToastShort(getResources().getString(R.string.password_modeify_success), getApplicationContext());
                					ForgetPasswordActivity2.this.finish();
                					ForgetPasswordActivity2.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                				}else
                				{
                					UtilToast.showToast_Submit_failure(getApplicationContext());
                				}
                			}
                		}
                }

                @Override
                public void onFailure(Throwable error) {
                	UtilToast.showToast_Network_ungeilivable(getApplicationContext());
                }
            });
		}
	}
	
	private String getXml(String newPassword)
	{
		XStream xstream = new XStream();
		Users users = new Users();
		users.setUCode(Ucode);
		users.setPasswords(newPassword);
		// The alias names the root element Users instead of the fully qualified class name.
		xstream.alias("Users", Users.class);
		return xstream.toXML(users);
	}

}
