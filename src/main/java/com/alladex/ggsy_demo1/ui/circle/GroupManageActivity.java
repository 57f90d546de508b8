/*
 * Shows the signed-in user's groups and lets the user add one. On start, initData checks
 * connectivity. Offline, it shows the GroupTable rows from the per-user local database. Online,
 * getAttentionGroup posts to the server and hands the XML reply to xMLParase. With a null group
 * name, xMLParase replaces the shown list and reconciles the local table through refresh; with a
 * name, it stores and appends just that group. The add flow runs from the dialog to addGroup, then
 * getAttentionGroup with the new name, then xMLParase, sharing the list field and the LogoDialog
 * progress indicator along the way.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.adapter.GroupManageAdapter;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.entity.AttentionGroup;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

// 分组管理
public class GroupManageActivity extends Activity {
	private Dialog dialog_rename;
	private RelativeLayout submitButton;// 确定按钮
	private RelativeLayout addGroup;// 添加分组
	private ListView listview;
	private TextView tv_batch;// 批量管理
	/**
	 * Backing list shared with the adapter: offline load replaces it with a new object, a full
	 * reload clears and refills it in place, and a successful add appends to it.
	 */
	private List<AttentionGroup> list = new ArrayList<AttentionGroup>();
	/**
	 * Stays null until a list has been shown; the add path checks for null before notifying it.
	 */
	private GroupManageAdapter listviewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupmanage_layout);
		submitButton = (RelativeLayout) findViewById(R.id.groupmanage_btn_submit);
		addGroup = (RelativeLayout) findViewById(R.id.groupmanage_relative_addgroup);
		tv_batch = (TextView) findViewById(R.id.batchmanage);
		listview = (ListView) findViewById(R.id.groupmanage_listview);
		// May only start a network request; the list is filled later in the response callback, not
		// before the listeners below are set.
		initData();
		tv_batch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GroupManageActivity.this,
						BatchManageActivity.class));
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		addGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every click, and the field keeps the latest one so the
				// inner listeners can dismiss it.
				dialog_rename = new Dialog(GroupManageActivity.this,
						R.style.dialog);
				View v_rename = getLayoutInflater().inflate(
						R.layout.dialog_groupedit, null);
				final EditText editName = (EditText) v_rename
						.findViewById(R.id.dialog_groupedit_edittext);
				TextView titleTextView = (TextView) v_rename
						.findViewById(R.id.dialog_groupedit_title);
				TextView instructionTextView = (TextView) v_rename
						.findViewById(R.id.dialog_groupedit_instruction);
				TextView cancelButton_edit = (TextView) v_rename
						.findViewById(R.id.dialog_editgroup_cancel);
				final TextView submitButton_edit = (TextView) v_rename
						.findViewById(R.id.dialog_editgroup_submit);
				final Button clean = (Button) v_rename
						.findViewById(R.id.dialog_editgroup_emptyInput);
				editName.setFocusable(true);
				editName.setFocusableInTouchMode(true);
				editName.requestFocus();
				editName.requestFocusFromTouch();
				// Submit starts disabled and only the TextWatcher below enables it, so the button
				// cannot send an empty name.
				submitButton_edit.setEnabled(false);
				titleTextView.setText("添加分组");
				instructionTextView.setText("请输入新的分组名称");
				// 取消
				cancelButton_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_rename.dismiss();
					}
				});
				// 确定按钮
				submitButton_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before the name is checked and sent, so duplicate or
						// failure messages appear as toasts.
						dialog_rename.dismiss();
						StringBuffer groupName = new StringBuffer(editName
								.getText().toString());
						// 分组名为摄友时在后面加个1
						if ("摄友".equals(groupName.toString())) {
							groupName.append("1");
						}
						addGroup(SQLTable.userinfo.getuCode(),
								groupName.toString());
					}
				});
				clean.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editName.setText("");
					}
				});
				// 输入状态监听器
				editName.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Runs after every edit, including the clear button's setText(""), which
						// hides the clear button and disables submit again.
						if (s.length() == 0) {
							clean.setVisibility(View.GONE);
							submitButton_edit.setEnabled(false);
						} else {
							clean.setVisibility(View.VISIBLE);
							submitButton_edit.setEnabled(true);
						}
					}
				});
				dialog_rename.setContentView(v_rename);
				// Integer arithmetic: a ScreenWidth of 1080 gives 1080*4/5 = 864 pixels.
				int width = StaticAttribute.ScreenWidth * 4 / 5;
				Window dialogWindow = dialog_rename.getWindow();
				WindowManager.LayoutParams params = dialogWindow
						.getAttributes();
				params.width = width;
				dialogWindow.setAttributes(params);
				dialog_rename.show();

			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish: no enter animation (0) and the closing screen slides out to
				// the bottom.
				overridePendingTransition(0, R.anim.out_to_bottom);
			}
		});

	}

	// initdata
	private void initData() {
		if (!NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			DbUtils dbUserinfo = SQLTable.openUserInfo(
					getApplicationContext(), SQLTable.userinfo.getuCode(),
					SQLTable.DB_USER);
			// A DbException is swallowed, leaving this null, so the offline screen shows an empty
			// list.
			List<GroupTable> local_group_list = null;
			try {
				local_group_list = dbUserinfo.findAll(GroupTable.class);
			} catch (DbException e) {
			}
			// Closed right after the read; the mapping below works only on the loaded objects.
			dbUserinfo.close();
			List<AttentionGroup> final_group_list = new ArrayList<AttentionGroup>();
			if (local_group_list != null) {
				for (int i = 0; i < local_group_list.size(); i++) {
					AttentionGroup group = new AttentionGroup();
					group.setCount(local_group_list.get(i).getCount());
					group.setCreateDate(local_group_list.get(i).getCreateDate());
					group.setGCode(local_group_list.get(i).getGCode());
					group.setGName(local_group_list.get(i).getGName());
					final_group_list.add(group);
				}
			}
			// Replaces the list object, so the adapter is rebuilt on the new one.
			list = final_group_list;
			listviewAdapter = new GroupManageAdapter(this, list);
			listview.setAdapter(listviewAdapter);
		} else {
			/* 从网络获取数据 */
			getAttentionGroup(SQLTable.userinfo.uCode, null);
		}
	}

	// 从网络获取数据后操作本地数据库
	private void refresh(List<AttentionGroup> list) {
		// Converts the server's groups to table rows, then matches them against stored rows by
		// GCode.
		List<GroupTable> currentGroup_list = new ArrayList<GroupTable>();
		List<GroupTable> preGroup_list = null;
		// 实体类的转变
		int i;
		for (i = 0; i < list.size(); i++) {
			GroupTable group = new GroupTable();
			group.setCount(list.get(i).getCount());
			group.setCreateDate(list.get(i).getCreateDate());
			group.setGCode(list.get(i).getGCode());
			group.setGName(list.get(i).getGName());
			currentGroup_list.add(group);
		}
		DbUtils dbUserinfo = SQLTable.openUserInfo(getApplicationContext(),
				SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		try {
			preGroup_list = dbUserinfo.findAll(GroupTable.class);
		} catch (DbException e) {
		}
		// No stored rows are found or the read failed: every fetched group is saved as new.
		if (preGroup_list == null) {
			// 首次网络获取数据
			for (i = 0; i < currentGroup_list.size(); i++) {
				try {
					dbUserinfo.save(currentGroup_list.get(i));
				} catch (DbException e) {
				}
			}
		} else {
			for (i = 0; i < currentGroup_list.size(); i++) {
				// flag 1 means no stored row with this GCode has been found yet; a match sets it
				// to 0 and breaks out.
				int flag = 1;
				for (int j = 0; j < preGroup_list.size(); j++) {
					if (currentGroup_list.get(i).getGCode()
							.equals(preGroup_list.get(j).getGCode())) {
						flag = 0;
						try {
							preGroup_list.get(j).setCount(
									currentGroup_list.get(i).getCount());
							preGroup_list.get(j).setCreateDate(
									currentGroup_list.get(i).getCreateDate());
							preGroup_list.get(j).setGName(
									currentGroup_list.get(i).getGName());
							dbUserinfo.update(preGroup_list.get(j));
							// The matched stored row is removed so that only rows the server no
							// longer returns remain. Removing at j is followed at once by break,
							// so the inner index is never reused. Example: stored A,B,C and
							// fetched A,C,D updates A and C, saves D, and leaves B for deletion.
							preGroup_list.remove(j);
							break;
						} catch (DbException e) {
						}
					} else {
						flag = 1;
					}
				}
				if (flag == 1) {
					try {
						dbUserinfo.save(currentGroup_list.get(i));
					} catch (DbException e) {
					}
				}
			}
			// 从本地删除多余数据
			if (!(preGroup_list.size() == 0 || preGroup_list == null)) {
				for (i = 0; i < preGroup_list.size(); i++) {
					try {
						dbUserinfo.delete(preGroup_list.get(i));
					} catch (DbException e) {
					}
				}
			}
		}
		dbUserinfo.close();
	}

	// 解析
	private void xMLParase(String content, String gName) {
		// Walks root, then each child of the root, then each grandchild as one group, whose
		// children named GName, Count, GCode and CreateDate fill its fields; other names are
		// ignored.
		List<AttentionGroup> group_list = new ArrayList<AttentionGroup>();
		Element root = XmlDom.getElementRoot(content);
		NodeList nodelist = root.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node node = nodelist.item(i);
			NodeList nodelist_1 = node.getChildNodes();
			for (int j = 0; j < nodelist_1.getLength(); j++) {
				NodeList nodelist_2 = (nodelist_1.item(j)).getChildNodes();
				AttentionGroup group = new AttentionGroup();
				for (int k = 0; k < nodelist_2.getLength(); k++) {
					Node node_2 = nodelist_2.item(k);
					if (node_2.getNodeName().equals("GName")) {
						group.setGName(node_2.getTextContent());
					}
					else if (node_2.getNodeName().equals("Count")) {
						// Integer.parseInt throws NumberFormatException on non-numeric text, which
						// is not caught here.
						group.setCount(Integer.parseInt(node_2.getTextContent()));
					}
					else if (node_2.getNodeName().equals("GCode")) {
						group.setGCode(node_2.getTextContent());
					}
					else if (node_2.getNodeName().equals("CreateDate")) {
						group.setCreateDate(node_2.getTextContent());
					}
				}
				group_list.add(group);
			}
		}
		// Add path: only the first group whose name equals gName is saved locally and appended,
		// then the method returns.
		if (gName != null) {
			// 检索所添加的对象
			for (int i = 0; i < group_list.size(); i++) {
				if (group_list.get(i).getGName().equals(gName)) {
					AttentionGroup group = group_list.get(i);
					GroupTable group_tb = new GroupTable();
					group_tb.setGName(group.getGName());
					group_tb.setGCode(group.getGCode());
					group_tb.setCreateDate(group.getCreateDate());
					group_tb.setCount(group.getCount());
					DbUtils dbUserinfo = SQLTable.openUserInfo(
							getApplicationContext(),
							SQLTable.userinfo.getuCode(),
							SQLTable.DB_USER);
					try {
						dbUserinfo.save(group_tb);
					} catch (DbException e) {
					}
					dbUserinfo.close();
					// Appends to the list the adapter already holds, so notifyDataSetChanged is
					// enough to show it.
					list.add(group);
					LogoDialog.dismiss();
					if (listviewAdapter != null) {
						listviewAdapter.notifyDataSetChanged();
					}
					return;
				}
			}
		} else {
			// Empties the shared list in place before refilling it from the fresh response.
			list.removeAll(list);
			if (group_list != null) {
				// 更新
				for (int i = 0; i < group_list.size(); i++) {
					list.add(group_list.get(i));
				}
			}
			LogoDialog.dismiss();
			listviewAdapter = new GroupManageAdapter(GroupManageActivity.this,
					list);
			listview.setAdapter(listviewAdapter);
			// 更新本地分组数据
			refresh(group_list);
		}
	}
	// 创建分组
	private void addGroup(final String uCode, final String gName) {
		// flag becomes 1 if any stored group already has this name; a toast is shown for each such
		// match and no request is sent.
		int flag = 0;
		DbUtils dbUserinfo = SQLTable.openUserInfo(getApplicationContext(),
				SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		List<GroupTable> currentgroup_list = null;
		try {
			currentgroup_list = dbUserinfo.findAll(GroupTable.class);
		} catch (DbException e) {
		}
		dbUserinfo.close();
		if (currentgroup_list != null) {
			for (int i = 0; i < currentgroup_list.size(); i++) {
				if (currentgroup_list.get(i).getGName().equals(gName)) {
					flag = 1;
					UtilToast.showToastShort(getResources().getString(
							R.string.groupname_exist),
							getApplicationContext());
				}
			}
		}
		if (flag == 0) {
			/* 向网络发送添加分组请求 */
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.addGroup;
			RequestParams params = new RequestParams();
			params.put("uCode", uCode);
			params.put("gName", gName);
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			// On success the indicator stays up while getAttentionGroup reloads with this name;
			// xMLParase dismisses it when it finds the new group.
			LogoDialog.show_Logo_Progress(GroupManageActivity.this);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content != null) {
						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root.getChildNodes();
						// Only direct children of the root named Status are read. For example, "3"
						// counts as success, "-10" means the name exists, and "0" or any other
						// non-positive value means failure.
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node node = nodelist.item(i);
							if (node.getNodeName().equals("Status")) {
								int status = Integer.parseInt(node
										.getTextContent());
								if (status > 0) {
									UtilToast.showToastShort(getResources()
											.getString(R.string.addgroup_success),
											getApplicationContext());
									// Passing gName makes the reload take the add path in
									// xMLParase instead of replacing the whole list.
									getAttentionGroup(uCode, gName);
								} else if(status==-10){
									LogoDialog.dismiss();
									UtilToast.showToastShort(getResources()
											.getString(R.string.groupname_exist),
											getApplicationContext());
								}else{
									LogoDialog.dismiss();
									UtilToast.showToastShort(getResources()
											.getString(R.string.addgroup_failure),
											getApplicationContext());								
								}
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					// On a network failure the indicator is dismissed and a connection toast is
					// shown; nothing is saved.
					LogoDialog.dismiss();
					UtilToast.showToast_Network_ungeilivable(getApplicationContext());
				}
			});
		}
	}

	// 获取关注组列表
	private void getAttentionGroup(final String uCode, final String gName) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = NetWorkConfig.getAttentionGroup;
		RequestParams params = new RequestParams();
		params.put("uCode", uCode);
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		// Shown only for a full reload; on the add path, addGroup has already shown it.
		if(gName == null){
			LogoDialog.show_Logo_Progress(GroupManageActivity.this);
		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (content != null) {
					// The same gName is forwarded so the parser knows whether to append one group
					// or replace all of them.
					xMLParase(content, gName);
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
