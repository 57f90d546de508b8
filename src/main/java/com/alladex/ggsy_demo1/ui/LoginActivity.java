/*
 * Runs the login screen: it checks an account against the server when the network is up, or
 * against locally saved accounts when it is not, then opens the home screen. Widgets are wired on
 * the first window-focus event, and saved accounts are loaded ordered by order_id, so the most
 * recent login (order 0) is prefilled. An online login runs as a chain of callbacks: save the
 * account, refresh the profile, fetch the followed groups, then fetch each group's members one at
 * a time, merge groups and friends into the per-user database on a worker thread, and post message
 * 102 to the handler. The steps share state through SQLTable.userinfo, list_group, list_friends
 * and curIndex_getuserbygcode.
 */
package com.alladex.ggsy_demo1.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.adapter.LoginOptionAdapter;
import com.alladex.ggsy_demo1.common.UserInfoUp;
import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.FileUtil;
import com.alladex.ggsy_demo1.uitls.ImageUtil;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.alladex.ggsy_demo1.uitls.TestManager;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.CircleImageViewHome;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText userName;// 用户名
	private ImageView background;// 背景
	private EditText password;// 密码
	private ImageView select_userName_btn;// 选择用户名按钮
	private ImageView clear_userName;// 清除用户名
	private ImageView clear_password;// 清除密码
	private RelativeLayout parent;
	private PopupWindow selectPopupWindow = null;// 显示用户名列中的弹出窗口
	private LoginOptionAdapter optionsAdapter = null;
	private List<UserInfoTable> listUserInfo = new ArrayList<UserInfoTable>();// 用户名列表
	private ListView listview = null;
	/**
	 * Becomes true once initWidget has run; it also gates the dropdown button so the popup is
	 * never shown before it exists.
	 */
	private boolean flag = false;
	/**
	 * Account kind chosen at login time: 0 for a mobile number, 1 for an email, 2 for anything
	 * else; it picks the fallback lookup column offline and the column filled when a new account
	 * is saved.
	 */
	private int userNameFalg = -1;
	/** 忘记密码，新用户Text */
	private TextView text_forgetpassword, text_newuser;
	/** 头像 */
	private CircleImageViewHome userHeadImage;
	/** 登陆 */
	private Button login_btn;
	/** 注册跳转 */
	private int REQUEST_FROM_REGISTER = 1, RESULT_TO_LOGIN_GOTOINDEX = 101;

	/**
	 * Groups parsed from the followed-group response, in response order; an index into this list
	 * labels the friends parsed for that group.
	 */
	private List<GroupTable> list_group = new ArrayList<GroupTable>();
	/**
	 * Position in the group-code list of the member request in flight; each successful response
	 * advances it by one.
	 */
	private int curIndex_getuserbygcode = 0;
	private List<FriendsTable> list_friends = new ArrayList<FriendsTable>();

	@Override
	public void initContentView() {
		setContentView(R.layout.login_layout);
		background = (ImageView) findViewById(R.id.login_layout_background);
		text_forgetpassword = (TextView) findViewById(R.id.login_text_forgetPassword);
		text_newuser = (TextView) findViewById(R.id.login_text_register);
		text_forgetpassword.setText(Html.fromHtml("<u>" + "忘记密码?" + "</u>"));
		text_newuser.setText(Html.fromHtml("<u>" + "新用户>>" + "</u>"));
		// 产生随机数，选择背景图
		double r = Math.random();
		// The three ranges cover every value of r, so exactly one of the three backgrounds is set,
		// e.g. r = 0.5 selects login_bg2.
		if (r <= 0.33) {
			background.setBackgroundResource(R.drawable.login_bg1);
		} else if (0.33 < r && r < 0.66) {
			background.setBackgroundResource(R.drawable.login_bg2);
		} else if (r >= 0.66) {
			background.setBackgroundResource(R.drawable.login_bg3);
		}
	}

	@Override
	public void initViews() {
		text_forgetpassword.setOnClickListener(this);
		text_newuser.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The loop body runs at most once, since it sets flag; doing the setup here rather than
		// earlier means the parent layout has been measured, so its width is non-zero when it
		// sizes the popup.
		while (!flag) {
			initWidget();
			flag = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_text_forgetPassword:// 忘记密码
			startActivity(new Intent(this, ForgetPasswordActivity0.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.login_text_register:// 新用户
			Intent intent = new Intent(this, RegisterActivity1.class);
			startActivityForResult(intent, REQUEST_FROM_REGISTER);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.login_imageview_clearusername:
			userHeadImage.setImageResource(R.drawable.default_headimage);
			userName.setText("");
			password.setText("");
			break;
		case R.id.login_imageview_selectUserName:
			// Before the first focus change the popup has not been built, so the click is ignored.
			if (flag) {
				select_userName_btn.setImageResource(R.drawable.arraw_up);
				popupWindwShowing();
			}
			break;
		case R.id.login_imageview_clearpassword:
			password.setText("");
			break;

		case R.id.login_btn_login:// 登陆
			String name = userName.getText().toString();
			if (StringUtil.isEmpty(name.trim())) {
				UtilToast.showToastShort(getResources().getString(R.string.please_input_account), this);
			} else if (StringUtil.isEmpty(password.getText().toString())) {
				UtilToast.showToastShort("密码不为空", this);
			} else {
				// The account kind is decided from the raw text, e.g. a string accepted by
				// StringUtil.isMobileNO gives 0 even if it is also a saved username.
				if (StringUtil.isMobileNO(userName.getText().toString())) {
					userNameFalg = 0;
				} else if (StringUtil.isEmail(userName.getText().toString())) {
					userNameFalg = 1;
				} else {
					userNameFalg = 2;
				}
				// Disabled here so a second tap cannot start a parallel login; every outcome of
				// checkLogin and qearySql turns it back on, except when qearySql's catch block is
				// reached.
				login_btn.setEnabled(false);
				// With no network, login falls back to the accounts stored on the device.
				if (NetWorkContent.isNetworkAvailable(this)) {// 网络可用进行云服务器检验
					checkLogin(userName.getText().toString(), password.getText().toString());
				} else {
					// 网络不可用
					qearySql(userName.getText().toString(), password.getText().toString());
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Cancels any queued toast so it does not keep showing after this screen closes.
		UtilToast.cancelToast();
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 当点击登陆的时候如果网络不可用
	 */
	private void qearySql(String username, String pass) {
		// Finds a saved account by username and password, then, when none matches, by phone number
		// (kind 0) or email (kind 1); kind 2 gets only the first query. On a match it makes this
		// account the most recent and opens the home screen; on no match it shows the
		// network-unavailable toast. Any exception is caught and ignored.
		LogoDialog.show_Logo_Progress(this);
		try {
			DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
			// 查询是否在数据库存在该条信息
			UserInfoTable userinfo = dbUserinfo.findFirst(Selector.from(UserInfoTable.class).where("username", "=", username).and("password", "=", pass));
			if (userinfo == null) {
				if (userNameFalg == 0) {
					userinfo = dbUserinfo.findFirst(Selector.from(UserInfoTable.class).where("phone_number", "=", username).and("password", "=", pass));
				} else if (userNameFalg == 1) {
					userinfo = dbUserinfo.findFirst(Selector.from(UserInfoTable.class).where("e_mail", "=", username).and("password", "=", pass));
				}
			}
			if (userinfo == null) {
				login_btn.setEnabled(true);
				LogoDialog.dismiss();
				dbUserinfo.close();
				UtilToast.showToast_Network_unaviable(getApplicationContext());
			} else {
				// Only accounts ranked ahead of this one move back, so the ranks stay distinct:
				// with A=0, B=1, C=2 and C logging in, A becomes 1, B becomes 2 and C becomes 0,
				// while accounts ranked after C keep their ranks.
				List<UserInfoTable> listuser = dbUserinfo.findAll(Selector.from(UserInfoTable.class).where("order_id", "<", userinfo.getOrderId()));
				userinfo.setUserName(username);
				userinfo.setOrderId(0);
				userinfo.setLoginTime(new Date());
				userinfo.setLoginState(true);
				// The field list limits the write to these three columns, so the username set just
				// above is not stored here.
				dbUserinfo.update(userinfo, "order_id", "login_time", "login_state");
				// 此用户以前的登陆状态为 false；登陆序号加1
				if (listuser != null) {
					for (int i = 0; i < listuser.size(); i++) {
						listuser.get(i).setOrderId(listuser.get(i).getOrderId() + 1);
						listuser.get(i).setLoginState(false);
						dbUserinfo.update(listuser.get(i), "order_id", "login_state");
					}
				}
				// SQLTable.userinfo holds the signed-in account for the rest of the app.
				SQLTable.userinfo = userinfo;
				login_btn.setEnabled(true);
				dbUserinfo.close();
				LogoDialog.dismiss();
				startActivity(new Intent(this, HomeActivity.class));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 注册界面返回时结束登陆界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The registration screen replies 101 when it continues on to the main screen itself, so
		// the login screen closes rather than staying behind it.
		if (requestCode == REQUEST_FROM_REGISTER) {
			if (resultCode == RESULT_TO_LOGIN_GOTOINDEX) {
				finish();
			}
		}
	}

	/** 窗口获得焦点后初始化控件 */
	private void initWidget() {
		// 用户名输入框
		userName = (EditText) findViewById(R.id.login_edit_UserName);
		// Listeners are attached before the fields are prefilled below, so the prefill also runs
		// UserNameWatcher, which fills the password from the matching saved account.
		userName.addTextChangedListener(new UserNameWatcher());
		userName.setOnFocusChangeListener(new UserNameOnFocusChangeListener());
		// 密码输入框
		password = (EditText) findViewById(R.id.login_editText_password);
		password.addTextChangedListener(new PasswordWatcher());
		password.setOnFocusChangeListener(new PasswordOnFocusChangeListener());
		/** 用户头像 */
		userHeadImage = (CircleImageViewHome) findViewById(R.id.index_imagebutton1);

		// 下拉箭头按钮
		select_userName_btn = (ImageView) findViewById(R.id.login_imageview_selectUserName);
		select_userName_btn.setOnClickListener(this);
		// 清除用户名按钮
		clear_userName = (ImageView) findViewById(R.id.login_imageview_clearusername);
		clear_userName.setOnClickListener(this);
		// 清除密码按钮
		clear_password = (ImageView) findViewById(R.id.login_imageview_clearpassword);
		clear_password.setOnClickListener(this);
		parent = (RelativeLayout) findViewById(R.id.login_parent);
		// The popup is created with this width, so the dropdown list spans the whole parent
		// layout.
		pwidth = parent.getWidth();

		initDatas();
		// 初始化时，自动填写上一个登陆用户的用户名和密码和头像
		if (listUserInfo != null && listUserInfo.size() > 0) {
			// Index 0 is the account with the lowest order_id, i.e. the last one to sign in,
			// because initDatas sorts by that column.
			userName.setText(listUserInfo.get(0).getUserName());
			password.setText(listUserInfo.get(0).getPassword());
			if (listUserInfo.get(0).getHeadImage() != null) {
				Bitmap b = FileUtil.getImageBitmap(listUserInfo.get(0).getHeadImage());
				if (b != null) {
					userHeadImage.setImageBitmap(b);
				} else {
					userHeadImage.setImageResource(R.drawable.default_headimage);
				}
			} else {
				userHeadImage.setImageResource(R.drawable.default_headimage);
			}
		}

		View view = getLayoutInflater().inflate(R.layout.login_option, null);
		// 登陆 按钮
		login_btn = (Button) findViewById(R.id.login_btn_login);
		login_btn.setOnClickListener(this);

		listview = (ListView) view.findViewById(R.id.login_option_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Positions in the popup list line up with listUserInfo because the same list is
				// handed to the adapter below.
				userName.setText(listUserInfo.get(position).getUserName());
				password.setText(listUserInfo.get(position).getPassword());
				if (listUserInfo.get(position).getHeadImage() == null) {
					userHeadImage.setImageResource(R.drawable.default_headimage);
				} else {
					Bitmap bitmap = FileUtil.getImageBitmap(listUserInfo.get(position).getHeadImage());
					if (bitmap == null) {
						userHeadImage.setImageResource(R.drawable.default_headimage);
					} else {
						userHeadImage.setImageBitmap(bitmap);
					}
				}
				dismiss();
			}
		});
		// The adapter receives the handler so it can send message 4 with a "username" entry to
		// this screen.
		optionsAdapter = new LoginOptionAdapter(this, listUserInfo, handler);
		listview.setAdapter(optionsAdapter);
		selectPopupWindow = new PopupWindow(view, pwidth, LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so the outside-touch setting takes effect and a tap outside
		// closes the popup.
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every way the popup closes, whether by item choice, outside tap or message 4,
				// returns the arrow to its down state.
				select_userName_btn.setImageResource(R.drawable.arraw_down);
			}
		});
	}

	/**
	 * 登陆检验用户是否存在
	 * 
	 * @param username
	 * @param pwd
	 */
	private void checkLogin(final String username, final String pwd) {
		// Posts the credentials to the login endpoint and reads NickName, Ucode and Status from
		// the children of the XML root. A positive Status continues to savaUserinfoDB; any other
		// value closes the progress dialog and stops. A transport failure re-enables the button
		// and shows a network toast.
		TestManager.Log("LoginActivity", "------------->checkLogin");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = NetWorkParams.checkLogin(username, pwd);
		client.post(NetWorkConfig.checkLogin, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// 开始请求触发
				LogoDialog.show_Logo_Progress(LoginActivity.this);
				// The dialog is kept open against outside taps because it must last through the
				// whole chain of requests until message 102 closes it.
				LogoDialog.dialog.setCanceledOnTouchOutside(false);
			}

			@Override
			public void onSuccess(String content) {
				login_btn.setEnabled(true);
				Element root = XmlDom.getElementRoot(content);
				NodeList nodelist = root.getChildNodes();// 获取根元素的子节点
				String nickName = null;
				String ucode = null;
				int status = -1;
				String name;
				Node node;
				// Fields absent from the reply stay at their defaults: status stays -1, which
				// fails the login with the dialog closed but no toast.
				for (int i = 0; i < nodelist.getLength(); i++) {
					node = nodelist.item(i);
					name = node.getNodeName();
					if (name.equals("NickName")) {
						nickName = node.getTextContent();
					}
					if (name.equals("Ucode")) {
						ucode = node.getTextContent();
					}
					if (name.equals("Status")) {
						status = Integer.parseInt(node.getTextContent());
					}
				}
				if (status > 0) {
					// The values saved are re-read from the input fields, not taken from the
					// username and pwd parameters of the request.
					savaUserinfoDB(userName.getText().toString(), password.getText().toString(), ucode, nickName);
				} else {
					LogoDialog.dismiss();
					// Only -2, -5, -10 and -11 get a message; -10 and -11 share the same text.
					if (status == -2) {
						UtilToast.showToastShort(getResources().getString(R.string.login_failure), getApplicationContext());
					} else if (status == -5) {// 用户已经被锁定
						UtilToast.showToastShort(getResources().getString(R.string.login_account_locked), getApplicationContext());
					} else if (status == -10) {
						UtilToast.showToastShort(getResources().getString(R.string.account_orpassword_error), getApplicationContext());
					} else if (status == -11) {
						UtilToast.showToastShort(getResources().getString(R.string.account_orpassword_error), getApplicationContext());
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				login_btn.setEnabled(true);
				UtilToast.showToast_Network_ungeilivable(getApplicationContext());
				LogoDialog.dismiss();

			}
		});
	}

	/**
	 * Stores the server-confirmed account in the shared account database, keyed by ucode. A new
	 * ucode pushes every stored account back one rank and logs it out before inserting the new row
	 * at rank 0; a known ucode uses the same shift as qearySql and rewrites its credentials and
	 * nickname. When this fails the progress dialog closes, a login-failure toast shows and the
	 * chain stops; otherwise it continues with getUserInfo.
	 */
	private void savaUserinfoDB(final String username, final String password, String ucode, String nickName) {
		TestManager.Log("LoginActivity", "------------->savaUserinfoDB");
		try {
			DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
			UserInfoTable userinfo = dbUserinfo.findFirst(Selector.from(UserInfoTable.class).where("ucode", "=", ucode));
			UserInfoTable user = new UserInfoTable();
			if (userinfo == null) {// 用户还不存在，插入新用户信息
				List<UserInfoTable> listuser = dbUserinfo.findAll(UserInfoTable.class);
				if (listuser != null) {
					for (int i = 0; i < listuser.size(); i++) {
						listuser.get(i).setOrderId(listuser.get(i).getOrderId() + 1);
						listuser.get(i).setLoginState(false);
						dbUserinfo.update(listuser.get(i), "order_id", "login_state");
					}
				}
				// Kinds 1 and 2 both store the input as the email column; only kind 0 stores it as
				// a phone number.
				if (userNameFalg == 0) {
					user.setPhoneNumber(username);
				} else {
					user.setEmail(username);// 设置用户名为邮箱
				}
				user.setUserName(username);// 设置用户名
				user.setPassword(password);// 设置密码
				user.setOrderId(0);// 登陆序号为0
				user.setLoginTime(new Date());// 登陆时间为现在
				user.setLoginState(true);// 登陆状态为true
				user.setNickName(nickName);// 昵称
				user.setuCode(ucode);// UCODE
				dbUserinfo.save(user);// 存入数据库
				// The saved row is read back by ucode so the shared SQLTable.userinfo is the
				// stored record rather than the local object that was passed to save.
				SQLTable.userinfo = dbUserinfo.findFirst(Selector.from(UserInfoTable.class).where(WhereBuilder.b("ucode", "=", ucode)));
			} else {
				// 该用户的登陆状态为 true
				List<UserInfoTable> listuser = dbUserinfo.findAll(Selector.from(UserInfoTable.class).where("order_id", "<", userinfo.getOrderId()));
				// 此用户以前的登陆状态为 false；登陆序号加1
				if (listuser != null) {
					for (int i = 0; i < listuser.size(); i++) {
						listuser.get(i).setOrderId(listuser.get(i).getOrderId() + 1);
						listuser.get(i).setLoginState(false);
						dbUserinfo.update(listuser.get(i), "order_id", "login_state");
					}
				}
				userinfo.setUserName(username);
				userinfo.setOrderId(0);
				userinfo.setLoginTime(new Date());
				userinfo.setLoginState(true);
				userinfo.setPassword(password);// 设置密码
				userinfo.setNickName(nickName);// 只做更新
				dbUserinfo.update(userinfo, "password", "order_id", "login_time", "login_state", "nickName", "username");
				SQLTable.userinfo = userinfo;
			}
			dbUserinfo.close();
		} catch (Exception e) {
			// 保存失败时不再继续登录
			LogoDialog.dismiss();
			UtilToast.showToastShort(getResources().getString(R.string.login_failure), getApplicationContext());
			return;
		}
		getUserInfo(ucode);
	}

	/**
	 * 获取用户信息
	 * @param ucode 当前用户UCode
	 */
	private void getUserInfo(String ucode) {
		// Fetches the profile for ucode, copying each child of the XML root into a fresh
		// UserInfoTable. A Status of 0 or more writes it to the account table and downloads the
		// head image when its server address differs from the stored one. Both success and failure
		// go on to getAttentionGroup, so a failed profile refresh does not stop the login.
		TestManager.Log("LoginActivity", "------------->getUserInfo");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = NetWorkParams.getUserInfoParams(ucode);
		client.post(NetWorkConfig.getUserInfo, params, new AsyncHttpResponseHandler() {
			@Override

			public void onSuccess(String content) {

				int status = -1;
				Element root = XmlDom.getElementRoot(content);
				NodeList nodelist = root.getChildNodes();// 获取根元素的子节点
				UserInfoTable userinfo = new UserInfoTable();
				for (int i = 0; i < nodelist.getLength(); i++) {
					Node node = nodelist.item(i);
					if (node.getNodeName().equals("Status")) {
						status = Integer.parseInt(node.getTextContent());
					}
					UserInfoUp.domXmlgetUserInfo(node, userinfo);
				}
				// 当返回值为0或者大于0则获取成功
				if (status >= 0) {
					UserInfoUp.UpdateUserInfoTableAll(userinfo, getApplicationContext());
					if (userinfo.getServer_HeadImage() != null) {
						if (SQLTable.userinfo.getServer_HeadImage() == null || !SQLTable.userinfo.getServer_HeadImage().equals(userinfo.getServer_HeadImage())) {
							// The download runs on its own and is not awaited, so the home screen
							// can open before the new head image is saved.
							downUserinfoHead(userinfo.getServer_HeadImage());
						}
					}
				}
				getAttentionGroup(SQLTable.userinfo.getuCode());
			}

			@Override
			public void onFailure(Throwable error) {
				// 获取分组信息
				getAttentionGroup(SQLTable.userinfo.getuCode());
			}
		});
	}

	/**
	 * Downloads the head image to the local path that UserInfoUp derives from the server address.
	 * On success it deletes the previous local file and stores both the new server address and the
	 * local path on SQLTable.userinfo. A failed download only logs, leaving the old image in
	 * place.
	 */
	private void downUserinfoHead(final String serverHeadImage) {
		final String headimage = UserInfoUp.getUserInfoHead(serverHeadImage);
		HttpUtils http = new HttpUtils();
		http.download(serverHeadImage, headimage, true, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (null != SQLTable.userinfo.getHeadImage()) {
					ImageUtil.deleteFile(SQLTable.userinfo.getHeadImage());
				}
				DbUtils userinfoDB = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
				SQLTable.userinfo.setServer_HeadImage(serverHeadImage);
				SQLTable.userinfo.setHeadImage(headimage);
				try {
					userinfoDB.update(SQLTable.userinfo, "head_image", "server_head_image");
				} catch (DbException e) {
					e.printStackTrace();
				}
				userinfoDB.close();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				TestManager.Log("LoginActivity", "------------->头像下载失败");
			}
		});
	}

	/**
	 * 将分组信息同步到数据库
	 */
	private void saveGroupToDB() {
		// Merges list_group into the stored groups of the signed-in user, matching on GCode. A
		// match has its count, creation date and name updated and is removed from preGroup_list;
		// an unmatched server group is inserted; whatever is left in preGroup_list afterwards no
		// longer exists on the server and is deleted. Example: stored {A, B} and server {B, C}
		// update B, insert C and delete A.
		TestManager.Log("LoginActivity", "------------->saveGroupToDB");
		List<GroupTable> preGroup_list = null;
		DbUtils dbUserinfo = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		try {
			preGroup_list = dbUserinfo.findAll(GroupTable.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A null result from the read means there is nothing to compare against, so every server
		// group is inserted.
		if (preGroup_list == null) {
			for (int i = 0; i < list_group.size(); i++) {
				try {
					dbUserinfo.save(list_group.get(i));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else {
			for (int i = 0; i < list_group.size(); i++) {
				// 没有找到相同分组时需要新增
				boolean flag = true;
				for (int j = 0; j < preGroup_list.size(); j++) {
					if (list_group.get(i).getGCode().equals(preGroup_list.get(j).getGCode())) {
						flag = false;
						try {
							preGroup_list.get(j).setCount((list_group.get(i).getCount()));
							preGroup_list.get(j).setCreateDate(list_group.get(i).getCreateDate());
							preGroup_list.get(j).setGName(list_group.get(i).getGName());
							dbUserinfo.update(preGroup_list.get(j));
							// Removing the matched row before break is what leaves only the groups
							// missing from the server for the delete pass below.
							preGroup_list.remove(j);
							break;
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						flag = true;
					}
				}
				if (flag) {
					try {
						dbUserinfo.save(list_group.get(i));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			if (preGroup_list.size() != 0 && preGroup_list != null) {
				for (int i = 0; i < preGroup_list.size(); i++) {
					try {
						dbUserinfo.delete(preGroup_list.get(i));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
		dbUserinfo.close();
	}

	/**
	 * Applies the same merge as saveGroupToDB to friends, matching on UCode and refreshing
	 * nickname, group code and group name. Friends absent from the new list are deleted together
	 * with their locally stored head image file.
	 */
	private void saveFriendToDB() {
		TestManager.Log("LoginActivity", "------------->saveFriendToDB");
		List<FriendsTable> preFriend_list = null;
		DbUtils dbUserinfo = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		try {
			preFriend_list = dbUserinfo.findAll(FriendsTable.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (preFriend_list == null) {
			for (int i = 0; i < list_friends.size(); i++) {
				try {
					dbUserinfo.save(list_friends.get(i));
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else {
			for (int i = 0; i < list_friends.size(); i++) {
				// 没有找到相同好友时需要新增
				boolean flag = true;
				for (int j = 0; j < preFriend_list.size(); j++) {
					if (list_friends.get(i).getUCode().equals(preFriend_list.get(j).getUCode())) {
						flag = false;
						try {
							preFriend_list.get(j).setNickName(list_friends.get(i).getNickName());
							preFriend_list.get(j).setGroupCode(list_friends.get(i).getGroupCode());
							preFriend_list.get(j).setGroupName(list_friends.get(i).getGroupName());
							dbUserinfo.update(preFriend_list.get(j));
							preFriend_list.remove(j);
							break;
						} catch (DbException e) {
							e.printStackTrace();
						}
					} else {
						flag = true;
					}
				}
				if (flag) {
					try {
						dbUserinfo.save(list_friends.get(i));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			if (preFriend_list.size() != 0 && preFriend_list != null) {
				for (int i = 0; i < preFriend_list.size(); i++) {
					try {
						dbUserinfo.delete(preFriend_list.get(i));
						String headImageNeedToDelete = preFriend_list.get(i).getUserHead();
						if (headImageNeedToDelete != null) {
							ImageUtil.deleteFile(headImageNeedToDelete);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
		dbUserinfo.close();
	}

	// 获取关注的群列表
	/**
	 * @param uCode
	 * 当前用户UCode
	 */
	private void getAttentionGroup(final String uCode) {
		// Requests the groups the user follows and parses root, then its children, then their
		// children; each second-level node yields one GroupTable built from its GName, Count,
		// GCode and CreateDate children, with missing ones left unset. The group codes then drive
		// one member request per group. A transport failure sends 102 at once, keeping the stored
		// groups and friends.
		TestManager.Log("LoginActivity", "------------->getAttentionGroup");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = NetWorkConfig.getAttentionGroup;
		RequestParams params = new RequestParams();
		params.put("uCode", uCode);
		params.put("tokenKey", "YOUR_TOKEN_KEY");

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// A null body ends the chain here: no message 102 is sent and the progress dialog
				// stays open.
				if (content != null) {
					Element root = XmlDom.getElementRoot(content);
					NodeList nodelist = root.getChildNodes();// 获取根元素的子节点
					NodeList nodelist_1, nodelist_2;
					Node node;
					for (int i = 0; i < nodelist.getLength(); i++) {
						nodelist_1 = nodelist.item(i).getChildNodes();
						for (int j = 0; j < nodelist_1.getLength(); j++) {
							nodelist_2 = nodelist_1.item(j).getChildNodes();
							GroupTable group = new GroupTable();
							for (int k = 0; k < nodelist_2.getLength(); k++) {
								node = nodelist_2.item(k);
								if (node.getNodeName().equals("GName")) {
									group.setGName(node.getTextContent());
								} else if (node.getNodeName().equals("Count")) {
									group.setCount(Integer.parseInt(node.getTextContent()));
								} else if (node.getNodeName().equals("GCode")) {
									group.setGCode(node.getTextContent());
								} else if (node.getNodeName().equals("CreateDate")) {
									group.setCreateDate(node.getTextContent());
								}
							}
							list_group.add(group);
						}
					}

					// The code list keeps list_group's order, so the index used for each member
					// request also points at that group in list_group.
					List<String> gCode_list = new ArrayList<String>();
					for (int i = 0; i < list_group.size(); i++) {
						gCode_list.add(list_group.get(i).getGCode());
					}

					// Reset before the first member request so the walk starts at the first group.
					curIndex_getuserbygcode = 0;
					getUserInfoByGcodeList(gCode_list);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// 分组获取失败，保留本地的分组和好友，直接进入主界面
				handler.sendEmptyMessage(102);
			}
		});
	}

	/**
	 * Walks the group codes one request at a time, using curIndex_getuserbygcode as the cursor;
	 * each reply is parsed into list_friends and then the next code is requested. When the cursor
	 * reaches the list size, which is immediate for zero groups, groups and friends are written on
	 * a worker thread and 102 is posted. Example with two groups: index 0 is requested, then 1,
	 * and at 2 the database writes run.
	 */
	private void getUserInfoByGcodeList(final List<String> gCode_list) {
		TestManager.Log("LoginActivity", "------------->getUserInfoByGcodeList");
		if (curIndex_getuserbygcode == gCode_list.size()) {
			curIndex_getuserbygcode = 0;
			new Thread() {
				@Override
				public void run() {
					saveGroupToDB();
					saveFriendToDB();
					// The handler was created on the main thread, so posting from this worker
					// thread still runs the screen switch on the main thread.
					handler.sendEmptyMessage(102);
				}
			}.start();

		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.getUserUserInfoByGCode;
			RequestParams params = new RequestParams();
			params.put("gCode", gCode_list.get(curIndex_getuserbygcode));
			params.put("tokenKey", "YOUR_TOKEN_KEY");

			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content != null) {
						try {
							byte[] bytes = content.getBytes();
							InputStream input = new ByteArrayInputStream(bytes);
							org.xml.sax.InputSource inputResource = new InputSource(new InputStreamReader(input, "UTF-8"));
							// A parse error is only printed; the cursor still advances, so one bad
							// reply skips that group's friends without ending the walk.
							new SaxParseService(inputResource, curIndex_getuserbygcode);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The next request starts only after this reply has been parsed, which
						// keeps the cursor value passed above equal to the group whose members
						// were parsed.
						curIndex_getuserbygcode++;
						getUserInfoByGcodeList(gCode_list);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					// 好友获取失败，保留本地的分组和好友，直接进入主界面
					curIndex_getuserbygcode = 0;
					// Any failed member request abandons the walk without writing to the database,
					// so the stored groups and friends are kept.
					handler.sendEmptyMessage(102);
				}
			});
		}
	}

	/**
	 * SAX handler that builds one FriendsTable per UserUserInfo element and tags it with the name
	 * and code of the group at index in list_group. The two-argument constructor parses the given
	 * input with a new one-argument instance as the handler, so the instance built by that
	 * constructor only runs the parse and gathers nothing itself.
	 */
	class SaxParseService extends DefaultHandler {
		private FriendsTable friend = null;
		private String preTag = null;
		private int index;

		public SaxParseService(int index) {
			this.index = index;
		}

		public SaxParseService(InputSource xmlStream, int index) throws Exception {
			this.index = index;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			SaxParseService handler = new SaxParseService(index);
			parser.parse(xmlStream, handler);
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if ("UserUserInfo".equals(qName)) {
				friend = new FriendsTable();
			}
			// The element being read is remembered so characters knows which field its text
			// belongs to.
			preTag = qName;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if ("UserUserInfo".equals(qName)) {
				// Friends are appended to the shared list_friends, tagged with the group at index,
				// which is the group whose member request produced this document.
				friend.setGroupCode(list_group.get(index).getGCode());
				friend.setGroupName(list_group.get(index).getGName());
				list_friends.add(friend);
				friend = null;
			}
			// Clearing the tag at every closing element stops the whitespace that follows it from
			// being stored in the field of the element just closed.
			preTag = null;
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (preTag != null) {
				String content = new String(ch, start, length);
				// Only UCode, NickName and UserHead text is kept; the text of any other element is
				// ignored.
				if ("UCode".equals(preTag)) {
					friend.setUCode(content);

				} else if ("NickName".equals(preTag)) {
					friend.setNickName(content);
				} else if ("UserHead".equals(preTag)) {
					friend.setUserHeadUrl(content);
				}
			}
		}
	}

	/**
	 * 密码输入框监听事件
	 */
	class PasswordWatcher implements TextWatcher {
		/**
		 * Any change to the password field shows the clear button; afterTextChanged hides it again
		 * when the field ends up empty.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			clear_password.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The first test already requires empty text, so text made only of spaces keeps the
			// clear button visible.
			if ((s.toString().equals("")) && (s.toString().trim().equals(""))) {
				clear_password.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 用户名输入框焦点监听
	 */
	class UserNameOnFocusChangeListener implements View.OnFocusChangeListener {
		/**
		 * The clear button shows only while the field has focus and holds text, and hides whenever
		 * focus leaves.
		 */
		@Override
		public void onFocusChange(View v, boolean arg1) {
			if (userName.hasFocus()) {
				if (userName.getText().toString().length() > 0) {
					clear_userName.setVisibility(View.VISIBLE);
				}
			} else {
				clear_userName.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 密码焦点监听
	 */
	class PasswordOnFocusChangeListener implements View.OnFocusChangeListener {
		/**
		 * Same rule as for the username field, applied to the password field and its clear button.
		 */
		@Override
		public void onFocusChange(View v, boolean arg1) {
			if (password.hasFocus()) {
				if (password.getText().toString().length() > 0) {
					clear_password.setVisibility(View.VISIBLE);
				}
			} else {
				clear_password.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 输入用户名输入框中监听事件
	 */
	class UserNameWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			clear_userName.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Hides the clear button only when the text is exactly empty.
			if ((s.toString().equals("")) && (s.toString().trim().equals(""))) {
				clear_userName.setVisibility(View.GONE);
			}
			// Each saved account before the first exact match clears the password and resets the
			// head image, and a match fills both and stops the scan. With saved accounts [a, b],
			// typing "b" clears at a and then fills from b; with no match the password ends up
			// empty.
			if (listUserInfo != null) {
				for (int i = 0; i < listUserInfo.size(); i++) {
					if (listUserInfo.get(i).getUserName().equals(s.toString())) {
						// 当账号正确是 立马显示头像
						password.setText(listUserInfo.get(i).getPassword());
						if (listUserInfo.get(i).getHeadImage() == null) {
							userHeadImage.setImageResource(R.drawable.default_headimage);
						} else {
							Bitmap b = FileUtil.getImageBitmap(listUserInfo.get(i).getHeadImage());
							if (b != null) {
								userHeadImage.setImageBitmap(b);
							} else {
								userHeadImage.setImageResource(R.drawable.default_headimage);
							}
						}
						break;
					} else {
						password.setText("");
						userHeadImage.setImageResource(R.drawable.default_headimage);
					}
				}
			}
		}
	}

	/**
	 * 非UI线程 去修改UI线程界面
	 */
	Handler handler = new Handler() {

		// Message 4 carries the "username" of an account from the adapter and clears the inputs
		// only when that name is the one currently typed; message 102 ends the login flow by
		// opening the home screen and closing this one.
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 4:
				String username = data.getString("username");
				if (username != null && userName.getText().toString().equals(username)) {
					userName.setText("");
					password.setText("");
				}
				dismiss();
				break;
			case 102:// 进入主界面
				LogoDialog.dialog.dismiss();
				startActivity(new Intent(getApplicationContext(), HomeActivity.class));
				TestManager.Log("LoginActivity", "------------->Finish");
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				finish();
				break;
			}
		}
	};
	/**
	 * Width of the parent layout, read in initWidget after layout and used as the popup width.
	 */
	private int pwidth;

	/**
	 * 显示弹出窗口
	 */
	private void popupWindwShowing() {
		// Anchored under the parent layout with a 3-pixel upward offset.
		selectPopupWindow.showAsDropDown(parent, 0, -3);
	}

	/**
	 * 隐藏弹出窗口
	 */
	private void dismiss() {
		selectPopupWindow.dismiss();
	}

	/**
	 * 初始化数据库获取一些参数
	 */
	private void initDatas() {
		// 总的数据库
		DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
		// Loads every saved account sorted by order_id ascending, so the last account to sign in
		// comes first; a database error is printed and leaves the list unchanged, the empty list
		// it starts as on first use.
		try {
			listUserInfo = dbUserinfo.findAll(Selector.from(UserInfoTable.class).orderBy("order_id"));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		dbUserinfo.close();
	}
}
