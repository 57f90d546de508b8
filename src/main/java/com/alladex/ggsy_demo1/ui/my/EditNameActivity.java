/*
 * Edits the user's nickname. initContentView loads the layout, finds the views and wires the back,
 * clear and submit controls. initViews fills the field with the stored nickname and keeps a length
 * counter and the submit and clear buttons in step with the text. Submit validates the name, then
 * posts it as XStream XML to the user-update endpoint while a progress dialog shows. On a positive
 * Status it stores the name in the shared user record and the all-users database, sets a result
 * and closes. Views are assigned in initContentView, so initViews must run after it.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.entity.Users;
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
import com.thoughtworks.xstream.XStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * 昵称
 */
public class EditNameActivity extends BaseActivity {

	// 最大昵称长度
	private final int MAX_NAME_LENGTH = 10;
	// 昵称输入框
	private EditText editname_editText;
	// 返回
	private RelativeLayout back;
	// 提交
	private RelativeLayout submitbutton;
	// 清空输入框
	private Button emptybutton;
	// 字符数量
	private TextView count_textView;

	// 声明xstream对象
	private XStream xstream = null;

	@Override
	public void initContentView() {

		setContentView(R.layout.editname_layout);
		findById();
		click();
	}

	@Override
	public void initViews() {

		// The text is set before the watcher is added, so the watcher does not fire for it. The
		// counter is therefore set by hand at the end of this method, and the submit and clear
		// buttons keep their layout state until the first edit.
		editname_editText.setText(SQLTable.userinfo.getNickName());
		editname_editText.addTextChangedListener(new TextWatcher() {

			// 输入前检测字符串内容 不做任何处理
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			// 输入后检测字符串内容
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 获取字符长度
				int len = s.length();
				// 当字符串长度为0 输入框eduittext无内容 清空禁用
				if (len == 0) {
					// Empty text disables submit and hides the clear button; INVISIBLE keeps the
					// button's space in the layout.
					submitbutton.setEnabled(false);
					emptybutton.setVisibility(View.INVISIBLE);
				}
				// 当字符串长度大于0 edittext有内容 清空可用
				if (len > 0) {
					submitbutton.setEnabled(true);
					emptybutton.setVisibility(View.VISIBLE);
				}
				// 拼接数量显示文本
				String countText = String.valueOf(len).concat("/")
						.concat(String.valueOf(MAX_NAME_LENGTH));
				// 更新显示数量
				count_textView.setText(countText);

			}
		});
		// 获取输入框内容的长度
		String str_count = String.valueOf(
				editname_editText.getText().toString().length()).concat("/")
				.concat(String.valueOf(MAX_NAME_LENGTH));
		// MAX_NAME_LENGTH serves here only as the counter's denominator; for example, a stored
		// nickname of abc gives 3/10.
		count_textView.setText(str_count);
	}

	// 初始化控件
	private void findById() {

		submitbutton = (RelativeLayout) findViewById(R.id.editname_btn_submit);
		// 返回
		back = (RelativeLayout) findViewById(R.id.back);
		// 清空
		emptybutton = (Button) findViewById(R.id.editname_btn_emptyInput);
		// 获取输入框编辑内容
		editname_editText = (EditText) findViewById(R.id.editname_edittext_inputName);
		// 字符数量显示
		count_textView = (TextView) findViewById(R.id.editname_textview_count);
	}

	// 控件的监听事件处理
	private void click() {
		// 返回按钮的处理
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EditNameActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		// 清空输入框
		emptybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing fires onTextChanged with length 0, which disables submit and hides this
				// button.
				editname_editText.setText("");
			}
		});
		// 提交
		submitbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交修改的昵称
				// 判断输入是否合法
				if (checked()) {
					AsyncHttpClient client = NetWorkContent
							.AsyncHttpClient(getApplicationContext());
					// A null client skips the request with no further action here.
					if (client != null) {
						RequestParams params = new RequestParams();
						String xml = getXml();
						params.put("userXml", xml);
						params.put("tokenKey",
								"YOUR_TOKEN_KEY");
						String url = NetWorkConfig.updateUser;
						// The dialog is dismissed first in both callbacks, before any result is
						// handled.
						LogoDialog.show_Logo_Progress(EditNameActivity.this);
						client.post(url, params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String content) {
										LogoDialog.dismiss();
										if (content != null) {

											// 取出Element对象
											Element root = XmlDom
													.getElementRoot(content);
											// 取得root的子节点
											NodeList nodelist = root
													.getChildNodes();
											// Only children named Status are acted on. -1 and -2
											// give a submit-failure toast, -10 a name-taken toast,
											// and any other non-positive status shows nothing.
											for (int i = 0; i < nodelist
													.getLength(); i++) {
												// 取得第i个节点
												Node node = nodelist.item(i);

												// 节点名称为Status时，其内容为返回的状态码
												if (node.getNodeName().equals(
														"Status")) {
													// 获取Status该节点的值，在这里该值为返回的状态码
													int status = Integer
															.parseInt(node
																	.getTextContent());

													// Memory is updated before the database write, which
													// touches only the nickName column. A DbException is
													// ignored; then result 0 is set with the launching
													// intent and the screen closes.
													if (status > 0) {

														// 将修改的昵称存储到数据SQLite
														SQLTable.userinfo
																.setNickName(editname_editText
																		.getText()
																		.toString());
														// 打开数据库连接
														DbUtils dbUserinfo = SQLTable
																.OpenAllUserInfoTble(
																		getApplicationContext(),
																		SQLTable.DB_ALL_USER);
														try {
															// 更新数据库数据库
															dbUserinfo
																	.update(SQLTable.userinfo,
																			"nickName");

														} catch (DbException e) {
														}
														// 关闭数据库
														dbUserinfo.close();
														// 返回结果
														Intent intent = getIntent();
														setResult(0, intent);

														// 关闭EditNameActivity
														EditNameActivity.this
																.finish();
														overridePendingTransition(
																R.anim.in_from_left,
																R.anim.out_to_right);
													} else if (status == -2) {
														// 提交失败
														UtilToast
																.showToast_Submit_failure(getApplicationContext());

													} else if (status == -1) {
														// 提交失败
														UtilToast
																.showToast_Submit_failure(getApplicationContext());

													} else if (status == -10) {
														// 昵称已存在
														UtilToast
																.showToastShort(
																		getResources()
																				.getString(
																						R.string.nickname_exist),
																		getApplicationContext());
													}
												}
											}
										}
									}

									@Override
									public void onFailure(Throwable error) {
										LogoDialog.dismiss();
										// 提交失败
										UtilToast
												.showToast_Submit_failure(getApplicationContext());
									}
								});
					}
				}
			}
		});
	}

	// 将用户昵称作为参数转换成xml供AsyncHttpClient作为参数使用
	private String getXml() {
		// A new XStream is built on each call. Aliasing Users makes the root element Users instead
		// of the fully qualified class name.
		xstream = new XStream();
		// Only uCode and the typed nickname are filled in on this object.
		Users user = new Users();
		user.setUCode(SQLTable.userinfo.getuCode());
		user.setNickName(editname_editText.getText().toString());
		xstream.alias("Users", Users.class);
		String xml = xstream.toXML(user);
		System.out.println(xml);
		return xml;
	}

	// 判断输入是否合法
	private boolean checked() {

		boolean result = false;
		// The length rules use the trimmed name, but the comparison below uses the untrimmed text.
		// So " ab " passes the length check and differs from a stored "ab".
		String name = editname_editText.getText().toString().trim();
		// 检查用户昵称的正确性
		if (StringUtil.isEmpty(name)) {
			UtilToast.showToastShort("用户昵称不能为空", getApplicationContext());
		} else if (name.length() < 2) {
			UtilToast.showToastShort("2-10个字符，支持中英文、数字",
					getApplicationContext());
		} else {
			// 新的昵称和原来的昵称不相同，这样用户有修改的情况，网络才能访问
			if (!SQLTable.userinfo.getNickName().equals(
					editname_editText.getText().toString())) {
				// A name equal to the stored one returns false with no toast, so pressing submit
				// does nothing visible.
				result = true;
			}
		}
		return result;
	}

}
