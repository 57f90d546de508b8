/*
 * Runs the account registration screen: it checks a mobile-number user name, a password entered
 * twice and an SMS code, then registers the user and sets up the new account. The get-code button
 * calls sendMessage, which stores the expected code in the code field for checked() to compare
 * against. After a successful registration the steps are chained through HTTP callbacks:
 * checkLogin, then getAttentionGroup, then getRecommendUser, whose SAX handler calls
 * attentionOption once per recommended user. When every follow reply has been counted, the groups
 * and friends are saved to the per-user database and the shared user database, and HomeActivity
 * opens. The progress dialog shown at registration stays up across this whole chain and is
 * dismissed on a failure or at the end.
 */
package com.alladex.ggsy_demo1.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.Countdown;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.alladex.ggsy_demo1.uitls.TestManager;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class RegisterActivity1 extends BaseActivity
{
	private EditText userName,password,passwordAgain,getCodeEdit;
	private ImageButton clean_userName,clean_password,clean_passwordagain,clean_getCode;
	private TextView pact;
	private Button getCode,register;
	private RelativeLayout layout_back;
	
	private CheckBox pactCheck;
	private Countdown cDown;
	/**
	 * Phone number the last SMS code was requested for; checked() rejects the form if the
	 * user-name field no longer matches it.
	 */
	private String currentPhoneNumber=null;
	
	
	/**
	 * Expected SMS code, set by sendMessage; while null, checked() refuses to register because no
	 * code has been requested yet.
	 */
	private String code;
	
	/**
	 * Result codes handed back to the calling activity: 100 when the user leaves through the back
	 * layout, 101 when registration finishes and HomeActivity is started.
	 */
	private int RESULT_TO_LOGIN_BACK=100;
	private int RESULT_TO_LOGIN_GOTOINDEX=101;
	
	private UserInfoTable userInfo = new UserInfoTable();
	/**
	 * Counts replies to the follow requests sent by attentionOption; the final save runs when it
	 * reaches the number of recommended users.
	 */
	private int curFriendIndex=0;
	/**
	 * Index into list_defaultGroup of the group named "摄友"; it stays 0 when no group has that
	 * name.
	 */
	private int defaultGroupId;

	/**
	 * Filled by getAttentionGroup, updated by attentionOption and saved in full to the per-user
	 * database at the end of the chain.
	 */
	private List<GroupTable> list_defaultGroup = new ArrayList<GroupTable>();
	/**
	 * Replaced by the SAX handler's startDocument; users whose follow request fails are removed
	 * before the list is saved as friends.
	 */
	private List<FriendsTable> list_recommendfriends;
	
	@Override
	public void initContentView()
	{
		// findById must run before click(), because the listeners are attached to the views it
		// looks up.
		setContentView(R.layout.register1_layout);
		findById();
		click();
	}
	
	@Override
	public void initViews()
	{
		// Each watcher shows its field's clear button while the text is non-empty and hides it
		// when the text is empty.
		userName.addTextChangedListener(new UserNameTextChanged());
		password.addTextChangedListener(new PasswordTextChanged());
		passwordAgain.addTextChangedListener(new PasswordAgainTextChanged());
		getCodeEdit.addTextChangedListener(new GetCodeTextChanged());
		pact.setText(Html.fromHtml("<u>使用条款和隐私政策>></u>"));
	}
	
	@Override
	public void onBackPressed() {
		// Cancels a pending toast so it does not stay on screen after this activity closes; unlike
		// the back layout, this path sets no result code.
		UtilToast.cancelToast();
		super.onBackPressed();
	}
	
	private void findById()
	{
		userName = (EditText)findViewById(R.id.register_edittext_userName);
		password = (EditText)findViewById(R.id.register_edittext_password);
		passwordAgain = (EditText)findViewById(R.id.register_edittext_passwordagain);
		getCodeEdit = (EditText)findViewById(R.id.register_edittext_getcode);
		
		clean_userName = (ImageButton)findViewById(R.id.register_btn_clearuserNames);
		clean_password = (ImageButton)findViewById(R.id.register_btn_clearpassword);
		clean_passwordagain = (ImageButton)findViewById(R.id.register_btn_clearpasswordagain);
		clean_getCode = (ImageButton)findViewById(R.id.register_btn_cleargetcode);
		
		getCode = (Button)findViewById(R.id.register_btn_getcode);
		register = (Button)findViewById(R.id.register_btn_register);
		
		pactCheck = (CheckBox)findViewById(R.id.register_checkBox_pact);
		pact = (TextView)findViewById(R.id.register_textview_pact);
		
		layout_back = (RelativeLayout)findViewById(R.id.back);
	}
	
	private void click(){
		// The focus listeners hide a clear button when its field loses focus and show it again on
		// focus only if the field has text.
		userName.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!userName.hasFocus()){
					clean_userName.setVisibility(View.GONE);
				}else{
					if(userName.getText().toString().length()>0){
						clean_userName.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		password.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!password.hasFocus()){
					clean_password.setVisibility(View.GONE);
				}else{
					if(password.getText().toString().length()>0){
						clean_password.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		passwordAgain.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!passwordAgain.hasFocus()){
					clean_passwordagain.setVisibility(View.GONE);
				}else{
					if(passwordAgain.getText().toString().length()>0){
						clean_passwordagain.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		getCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!getCodeEdit.hasFocus()){
					clean_getCode.setVisibility(View.GONE);
				}else{
					if(getCodeEdit.getText().toString().length()>0){
						clean_getCode.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// Setting an empty string also triggers the matching TextWatcher, which then hides the
		// clear button.
		clean_userName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				userName.setText("");
			}
		});
		clean_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				password.setText("");
			}
		});
		clean_passwordagain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				passwordAgain.setText("");
			}
		});
		
		clean_getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getCodeEdit.setText("");
			}
		});
		
		pact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(RegisterActivity1.this, PactActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_TO_LOGIN_BACK);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// checked() shows its own toast for the first failed rule, so only the network
				// case needs a message here.
				if(checked()){
					if(NetWorkContent.isNetworkAvailable(getApplicationContext())){
						getRegister();
					}else{
						UtilToast.showToast_Network_unaviable(getApplicationContext());
					}
				}
			}
		});
		
		getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The number is remembered only when the code is actually requested, so checked()
				// can tell if the field changed afterwards; with no network the click does
				// nothing.
				if(StringUtil.isMobileNO(userName.getText().toString())){
					if(NetWorkContent.isNetworkAvailable(getApplicationContext())){
						currentPhoneNumber = userName.getText().toString();
						sendMessage();
					}
				}else{
					UtilToast.showToastShort("手机格式不正确", getApplicationContext());
				}
			}
		});
	}
	
	
	
	/**
	 * Tests the rules in a fixed order and toasts only the first one that fails. For example, if a
	 * code is requested for one number and the user-name field is then changed, every earlier
	 * check passes, but the comparison with currentPhoneNumber fails and message_error is shown.
	 */
	private boolean checked()
	{
		boolean b = false;
		if(StringUtil.isEmpty(userName.getText().toString()))
		{
			UtilToast.showToastShort("会员名不为空", this);
		}else if(!StringUtil.isMobileNO(userName.getText().toString()))
		{
			UtilToast.showToastShort("手机格式不正确", this);
		}else if(StringUtil.isEmpty(password.getText().toString()))
		{
			UtilToast.showToastShort("密码不为空", this);
		}else if(!StringUtil.passwordIsOK(password.getText().toString()))
		{
			UtilToast.showToastShort(getResources().getString(R.string.password_format), this);
		}else if(!StringUtil.areEqual(password.getText().toString(), passwordAgain.getText().toString()))
		{
			UtilToast.showToastShort(getResources().getString(R.string.password_notequal), this);
		}else if(code==null){
			UtilToast.showToastShort(getResources().getString(R.string.please_input_message), this);
		}else if(StringUtil.isEmpty(getCodeEdit.getText().toString())){
			UtilToast.showToastShort(getResources().getString(R.string.please_input_message), this);
		}
		else if(!getCodeEdit.getText().toString().equals(code)||
				!userName.getText().toString().equals(currentPhoneNumber))
		{
			UtilToast.showToastShort(getResources().getString(R.string.message_error), this);
			
		}else{
			b = true;
		}
		return b;
	}
	
	

	/**
	 * Builds the registration body as a Users element with UserName and Passwords children,
	 * indented and without an XML declaration; any exception is swallowed and null is returned.
	 */
	private String getRegisterXml()
	{
		String xml = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder 	   builder = factory.newDocumentBuilder();
			Document 			   doc = builder.newDocument();
			
			Element elePerson = doc.createElement("Users");
			doc.appendChild(elePerson);
			
			Element eleName = doc.createElement("UserName");
			Node nodeName = doc.createTextNode(userName.getText().toString());
			eleName.appendChild(nodeName);
			elePerson.appendChild(eleName);
			
			Element elePassword = doc.createElement("Passwords");
			Node nodePassword = doc.createTextNode(password.getText().toString());
			elePassword.appendChild(nodePassword);
			elePerson.appendChild(elePassword);
			
			Properties properties = new Properties();
			properties.setProperty(OutputKeys.INDENT, "yes");
			properties.setProperty(OutputKeys.MEDIA_TYPE, "xml");
			properties.setProperty(OutputKeys.VERSION, "1.0");
			properties.setProperty(OutputKeys.ENCODING, "utf-8");
			properties.setProperty(OutputKeys.METHOD, "xml");
			properties.setProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperties(properties);
			
			// Only the root element is serialized, so the output starts at the Users tag.
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			OutputStream output = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(output);
			
			transformer.transform(domSource, result);

			xml = output.toString();
		} catch (Exception e) {
			
		}
		return xml;
	}
    /****************************************************************
     * 网络访问业务请求
     ***************************************************************/
	private void sendMessage() {
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		// The code that checked() compares against is read from NetWorkContent.code right after
		// this call and before the request is sent, so it does not come from the server's reply.
		String operationMode = NetWorkContent.getSendMessage(6);
		code = NetWorkContent.code;
		TestManager.Toast(getApplicationContext(), code);
		TestManager.Log("RegisterActivity", "--------->sendMessage");
		RequestParams params = NetWorkParams.sendMessage(userName.getText().toString(), operationMode, "", "", "");
		mHttpClient
				.post(NetWorkConfig.sendMessage,
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								// The countdown starts when the request starts (60*1000 = 60000
								// and 1000 are passed), and the get-code button is disabled so the
								// same code cannot be requested again at once.
								cDown = new Countdown(60*1000, 1000, getCode);
								cDown.start();
								getCode.setEnabled(false);
							}
							
							@Override
							public void onSuccess(String result) {
								if (result != null) {
									Element localRoot = XmlDom
											.getElementRoot(result);
									NodeList nodelist = localRoot
											.getChildNodes();
									// Any child named "string" in the reply is treated as a
									// failure to send the code, and a toast is shown for each one
									// found.
									for (int i = 0; i < nodelist.getLength(); i++) {
										Node element = nodelist.item(i);
										if (element.getNodeName().equals("string")) {
											UtilToast.showToastShort(
													getResources().getString(R.string.getmessage_failure),
													getApplicationContext());
										}
									}}
							}

							@Override
							public void onFailure(Throwable e) {
								UtilToast.showToast_Network_ungeilivable(getApplicationContext());
							}
						});
	}
	private void getRegister() {
		TestManager.Log("RegisterActivity", "--------->getRegister");
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		// getRegisterXml returns null if the XML cannot be built, and that null is passed on to
		// NetWorkParams.userRegister.
		RequestParams params = NetWorkParams.userRegister(getRegisterXml());
		mHttpClient
				.post(NetWorkConfig.userRegister,
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								// The progress dialog opened here is not dismissed on success;
								// later steps dismiss it on failure, and attentionOption dismisses
								// it at the end.
								LogoDialog.show_Logo_Progress(RegisterActivity1.this);
							}
							
							@Override
							public void onSuccess(String result) {
								if (result != null) {
									Element localRoot = XmlDom
											.getElementRoot(result);
									NodeList nodelist = localRoot
											.getChildNodes();
									int returnStatus = 0;
									for (int i = 0; i < nodelist.getLength(); i++) {
										Node element = nodelist.item(i);
										if (element.getNodeName().equals("Status")) {
											returnStatus = Integer.parseInt(element.getTextContent());
											// A positive Status saves the entered credentials in
											// userInfo and continues with checkLogin; -10, -20 and
											// -30 all show the same account_name_exist message.
											if(returnStatus>0){
												userInfo.setUserName(userName.getText().toString());
												userInfo.setPassword(password.getText().toString());
												checkLogin();
											}else if(returnStatus == -2){
												LogoDialog.dismiss();
												UtilToast.showToastShort(getResources()
														.getString(R.string.register_failure),
														getApplicationContext());
											}else if(returnStatus == -10){
												LogoDialog.dismiss();
												UtilToast.showToastShort(getResources()
														.getString(R.string.account_name_exist),
														getApplicationContext());
											}else if(returnStatus == -20){
												LogoDialog.dismiss();
												UtilToast.showToastShort(getResources()
														.getString(R.string.account_name_exist),
														getApplicationContext());
											}else if(returnStatus == -30){
												LogoDialog.dismiss();
												UtilToast.showToastShort(getResources()
														.getString(R.string.account_name_exist),
														getApplicationContext());
											}
										}
									}}
							}

							@Override
							public void onFailure(Throwable e) {
								LogoDialog.dismiss();
								UtilToast.showToast_Network_ungeilivable(getApplicationContext());
							}
						});
	}
	
	/**
	 * Sends one follow request for friend into the default group. Length is the size of the
	 * recommended list when the requests were started, so the final step still runs after a failed
	 * friend has been removed from the list.
	 */
	private void attentionOption(String Code,String type,final FriendsTable friend,final int Length){
		TestManager.Log("RegisterActivity", "--------->attentionOption");
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		String url = NetWorkConfig.attentionOptions;
		RequestParams params = new RequestParams();
		params.put("pCode", Code);
		params.put("fCode", friend.getUCode());
		params.put("gCode", friend.getGroupCode());
		params.put("type", type);
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		mHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					// 每个关注请求的回复都计数，未关注成功的用户不存为好友
					curFriendIndex++;
					Element localRoot = XmlDom
							.getElementRoot(result);
					NodeList nodelist = localRoot.getChildNodes();
					for (int i = 0; i < nodelist.getLength(); i++) {
						Node element = nodelist.item(i);
						if (element.getNodeName().equals("Status")) {
							// A positive Status adds one to the default group's count. With three
							// recommended users and two successes, the count goes up by 2 and one
							// user is dropped from the friends list.
							if(Integer.parseInt(element.getTextContent())>0){
								list_defaultGroup.get(defaultGroupId).setCount(list_defaultGroup.get(defaultGroupId).getCount()+1);
							}else{
								list_recommendfriends.remove(friend);
							}
							break;
						}
					}
					// Only replies with a non-null result reach this counter, so a request that
					// ends in onFailure is never counted toward Length.
					if(curFriendIndex==Length){
						// The per-user database is opened with the uCode that checkLogin stored in
						// userInfo.
						DbUtils db = SQLTable.openUserInfo(getApplicationContext(), userInfo.getuCode(), SQLTable.DB_USER);
						try {
							db.saveAll(list_defaultGroup);
							db.saveAll(list_recommendfriends);
							db.close();
						} catch (DbException e) {
							
						}
						// The shared user database lists every account on the device; the new user
						// is placed first and marked as the only logged-in account.
						DbUtils allDB = DbUtils.create(getApplicationContext(), 
														"/sdcard/weishe/", "userinfo.db");
						try{
							List<UserInfoTable> listuser = allDB.findAll(UserInfoTable.class);
							if (listuser != null) {
								// Existing accounts move down one place and are logged out, so
								// order_id values 0 and 1 become 1 and 2, leaving 0 for the new
								// user.
								for (int i = 0; i < listuser.size(); i++) {
									listuser.get(i).setOrderId(listuser.get(i).getOrderId() + 1);
									listuser.get(i).setLoginState(false);
									allDB.update(listuser.get(i), "order_id", "login_state");
								}
							}
							userInfo.setOrderId(0);
							userInfo.setLoginTime(new Date());
							userInfo.setLoginState(true);
							allDB.save(userInfo);
							// Reloads the saved row by ucode into SQLTable.userinfo, so later code
							// reads the stored record rather than this in-memory object.
							SQLTable.userinfo = allDB.findFirst(Selector.from(UserInfoTable.class).where("ucode", "=", userInfo.getuCode()));
							allDB.close();
						}catch(DbException e){}
						TestManager.Log("RegisterActivity", "--------->Finish");
						LogoDialog.dismiss();
						startActivity(new Intent(RegisterActivity1.this,HomeActivity.class));
						// Sets result 101 before finish() so the calling activity knows
						// registration completed.
						setResult(RESULT_TO_LOGIN_GOTOINDEX);
						finish();
					}
				} else {
					return;
				}
			}

			@Override
			public void onFailure(Throwable e) {
				LogoDialog.dismiss();
				UtilToast.showToast_Network_ungeilivable(getApplicationContext());
			}
		});
	}
	/**
	 * Logs in with the credentials just registered, to get the uCode and nickname needed by the
	 * requests that follow.
	 */
	private void checkLogin() {
		TestManager.Log("RegisterActivity", "--------->checkLogin");
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		String url = NetWorkConfig.checkLogin;
		RequestParams params = NetWorkParams.checkLogin(userInfo.getUserName(), userInfo.getPassword());
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		mHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					Element localRoot = XmlDom.getElementRoot(result);
					NodeList nodelist = localRoot.getChildNodes();
					int returnStatus = 0;
					for (int i = 0; i < nodelist.getLength(); i++) {
						Node element = nodelist.item(i);
						String tagName = element.getNodeName();
						if (tagName.equals("NickName")) {
							userInfo.setNickName(element.getTextContent());
						}
						if (tagName.equals("Ucode")) {
							userInfo.setuCode(element.getTextContent());
						}
						// A negative Status shows its message during the loop; the decision to
						// continue is made after the loop, once NickName and Ucode have been read
						// whatever their order in the reply.
						if (tagName.equals("Status")) {
							returnStatus = Integer.parseInt(element.getTextContent());
							if (returnStatus == -2) {
								UtilToast.showToastShort(getResources().getString(R.string.login_failure),
						                 getApplicationContext());
							}else if(returnStatus == -5){
								UtilToast.showToastShort(getResources().getString(R.string.login_account_locked),
										 getApplicationContext());
							}else if (returnStatus == -10) {
								UtilToast.showToastShort(getResources().getString(R.string.account_orpassword_error),
										 getApplicationContext());
							}else if (returnStatus == -11) {
								UtilToast.showToastShort(getResources().getString(R.string.account_orpassword_error),
										 getApplicationContext());
							}
						}
					}
					// The progress dialog is dismissed here for any Status that is not positive,
					// including a reply with no Status, which leaves returnStatus at 0.
					if(returnStatus>0){
						getAttentionGroup();
					}else{
						LogoDialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				LogoDialog.dismiss();
				UtilToast.showToast_Network_ungeilivable(getApplicationContext());
			}
		});
	}
	/**
	 * Expects groups two levels below the root; each second-level node becomes a GroupTable built
	 * from its GName, Count, GCode and CreateDate children.
	 */
	private void getAttentionGroup() {
		TestManager.Log("RegisterActivity", "--------->getAttentionGroup");
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		String url = NetWorkConfig.getAttentionGroup;
		RequestParams params = new RequestParams();
		params.put("uCode", userInfo.getuCode());
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		mHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					Element localRoot = XmlDom
							.getElementRoot(result);
					NodeList nodelist = localRoot.getChildNodes();
					for (int i = 0; i < nodelist.getLength(); i++) {
						NodeList childList = nodelist.item(i).getChildNodes();
						for(int j=0;j<childList.getLength();j++){
							NodeList tableList = childList.item(j).getChildNodes();
							GroupTable adGroupTable = new GroupTable();
							for(int k=0;k<tableList.getLength();k++){
								Node node = tableList.item(k);
								if (node.getNodeName().equals("GName")) {
									adGroupTable.setGName(node.getTextContent());
								}else if (node.getNodeName().equals("Count")) {
									adGroupTable.setCount(Integer.parseInt(node.getTextContent()));
								}else if (node.getNodeName().equals("GCode")) {
									adGroupTable.setGCode(node.getTextContent());
								}else if (node.getNodeName().equals("CreateDate")) {
									adGroupTable.setCreateDate(node.getTextContent());
								}
							}
							list_defaultGroup.add(adGroupTable);
						}
					}
					// The scan stops at the first group named "摄友"; if none matches,
					// defaultGroupId keeps its value and points at the first group.
					if(list_defaultGroup!=null&&list_defaultGroup.size()!=0){
						for(int count=0;count<list_defaultGroup.size();count++){
							if(list_defaultGroup.get(count).getGName().equals("摄友")){
								defaultGroupId=count;
								break;
							}
						}
					}
					if(list_defaultGroup.get(defaultGroupId)!=null&&
							list_defaultGroup.get(defaultGroupId).getGCode()!=null&&
							!list_defaultGroup.get(defaultGroupId).equals("")){
						getRecommendUser();
					}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				LogoDialog.dismiss();
				UtilToast.showToast_Network_ungeilivable(getApplicationContext());
			}
		});
	}
	
	/**
	 * Fetches recommended users and parses the reply with SaxParseService_Recommend, whose
	 * endDocument starts the follow requests; a parse error is caught and the chain stops.
	 */
	private void getRecommendUser() {
		TestManager.Log("RegisterActivity", "--------->getRecommendUser");
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		String url = NetWorkConfig.getRecommendUser;
		RequestParams params = new RequestParams();
		params.put("uCode", userInfo.getuCode());
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		mHttpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					try {
						InputStream inputStream = new ByteArrayInputStream(result.getBytes());
				        InputStreamReader inputReader = new InputStreamReader(inputStream, "UTF-8");
				        InputSource inputSource = new InputSource(inputReader);
				        new SaxParseService_Recommend(inputSource);
					} catch (Exception e) {}
				}
			}

			@Override
			public void onFailure(Throwable e) {
				LogoDialog.dismiss();
				UtilToast.showToast_Network_ungeilivable(getApplicationContext());
			}
		});
	}
	
	/**
	 * Shows the clear button for the user-name field only while it has text.
	 */
	class UserNameTextChanged implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable text) {
			if(text.toString().length()>0){
				clean_userName.setVisibility(View.VISIBLE);
			}else{
				clean_userName.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
	
	
	class PasswordTextChanged implements TextWatcher
	{
		
		@Override
		public void afterTextChanged(Editable text) {
			if(text.toString().length()>0){
				clean_password.setVisibility(View.VISIBLE);
			}else{
				clean_password.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	class PasswordAgainTextChanged implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable text) {
			if(text.toString().length()>0){
				clean_passwordagain.setVisibility(View.VISIBLE);
			}else{
				clean_passwordagain.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
	class GetCodeTextChanged implements TextWatcher {

		@Override
		public void afterTextChanged(Editable text) {
			if(text.toString().length()>0){
				clean_getCode.setVisibility(View.VISIBLE);
			}else{
				clean_getCode.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
	
	/**
	 * SAX handler that builds one FriendsTable per Users element and writes the results straight
	 * into the activity's list_recommendfriends.
	 */
	class SaxParseService_Recommend extends DefaultHandler
	{
		private FriendsTable friend = null;
		private String preTag = null;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// preTag is cleared in endElement, so whitespace text between elements is ignored and
			// only text inside a UCode or NickName element is stored.
			if(preTag != null){  
	            String content = new String(ch, start, length);  
	            if("UCode".equals(preTag))
	            {
	            	friend.setUCode(content);
	            }else if("NickName".equals(preTag))
	            {
	            	friend.setNickName(content);
	            }
	        }  
		}
		@Override  
		public void startDocument() throws SAXException {  
			// Starts a new list for each parse, so friends from an earlier reply are not kept.
			list_recommendfriends = new ArrayList<FriendsTable>();
		}  
		
		@Override  
		public void startElement(String uri, String localName, String qName,  
		            Attributes attributes) throws SAXException {  
			if("Users".equals(qName)){  
				friend = new FriendsTable();   
	            // Every recommended user is put in the default group chosen by getAttentionGroup.
	            friend.setGroupCode(list_defaultGroup.get(defaultGroupId).getGCode());
	        }  
	        preTag = qName;
		}  
		
		@Override  
		public void endElement(String uri, String localName, String qName)  
		        throws SAXException {  
			if("Users".equals(qName))  
	        {  
				list_recommendfriends.add(friend); 
				friend = null;  
	        }  
	        preTag = null;  
		}  
		
		/**
		 * Sends one follow request per parsed user, each told the total count, so attentionOption
		 * can tell when the last reply has come in.
		 */
		@Override  
		public void endDocument() throws SAXException {
			for(int i=0;i<list_recommendfriends.size();i++){
				attentionOption(userInfo.getuCode(), "1",list_recommendfriends.get(i),list_recommendfriends.size());
			}
		}
		
		public SaxParseService_Recommend() {
			super();
		}
		
		/**
		 * Parsing is done by a second instance made with the no-argument constructor, and its
		 * callbacks update the activity's fields; this instance only starts the parse.
		 */
		public SaxParseService_Recommend(InputSource source) throws Exception
		{
			//1.创建解析器工厂
			TestManager.Log("RegisterActivity", "--------->ParseXML---RecommendUser");
	        SAXParserFactory factory = SAXParserFactory.newInstance();
	        // 2.从解析工厂获取解析器
	        SAXParser parser = factory.newSAXParser();
	        // 3.编写处理器
	        SaxParseService_Recommend handler = new SaxParseService_Recommend();
	        //4.执行解析
	        parser.parse(source, handler);
		}
	}
	
}
