/*
 * Lets the user move one or more friends into another of their groups, with the friends' codes
 * passed in as a comma-separated uCode extra. init reads the local user database for all groups
 * and for the matching FriendsTable rows, and records the first friend's group as preGroupCode;
 * the list then marks that group. Tapping a different group rewrites the friends' group code and
 * name in memory and posts the move to the server. When the server returns a positive Status, the
 * friend rows are saved, both groups' counts shift by the number of friends moved, and the screen
 * closes.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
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

/**
 * 
 * 方法说明：更换分组
 */
public class MoveToGroupActivity1 extends Activity {
	private RelativeLayout layout_back;
	private ListView listview;

	private GroupAdapter adapter;
	/**
	 * curGroupCode holds the group tapped last; preGroupCode holds the group the friends started
	 * in, and a tap is ignored while the two are equal.
	 */
	private String curGroupCode;
	private String preGroupCode;
	/**
	 * Raw extra that may hold several codes joined by commas; it is sent to the server unchanged
	 * as the List parameter.
	 */
	private String uCode;
	// 从本地的数据库中获取 该用户全部的分组的信息
	private List<GroupTable> list_groupTable;
	// 要更改分组的好友所在的分组信息
	private List<FriendsTable> list_friendsTable;

	/**
	 * list_uCode holds the split codes and feeds the "in" query in init.
	 */
	private String[] arr_uCode;
	private List<String> list_uCode = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movetogroup_layout);
		// 先初始化数据，然后通过findviewById 找到布局文件中与该activity 相关的组件
		init();
		// init runs first because the adapter built below needs list_groupTable, and the views
		// must exist before the listener is attached.
		findById();

		// If the group query failed, no adapter is set, the list stays empty and no click can
		// reach the listener.
		if (list_groupTable != null) {
			adapter = new GroupAdapter(getApplicationContext(), list_groupTable);
			// 给listview 添加适配器
			listview.setAdapter(adapter);
		}

		// 给listview 添加点击事件的监听器
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 当前返回更换到的分组的分组码
				if (list_groupTable != null) {
					// 点击某个分组之后如果这个分组为不同于当前的分组那么就进行操作，否则 则不进行操作
					curGroupCode = list_groupTable.get(position).getGCode();
				}
				// TextUtils.equals treats two nulls as equal, so a tap with no known current or
				// target group does nothing.
				if (list_friendsTable != null
						&& !TextUtils.equals(curGroupCode, preGroupCode)) {
					// Every selected friend is given the new code and name before the server
					// answers; xmlParse later writes these same objects to the database.
					for (int i = 0; i < list_friendsTable.size(); i++) {
						list_friendsTable.get(i).setGroupCode(
								curGroupCode);
						list_friendsTable.get(i).setGroupName(
								list_groupTable.get(position).getGName());
					}
					// getView compares each group against the first friend's group code, which now
					// holds the new code, so the check mark moves at once.
					adapter.notifyDataSetChanged();
					moveUserToGroup(curGroupCode, uCode);
				}
			}
		});
	}

	/**
	 * Sends the logged-in user's uCode, the target gCode and the friend list; with no network it
	 * only shows a toast and sends nothing.
	 */
	private void moveUserToGroup(final String gCode, final String list) {
		if (!NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.moveUserToGroup;
			RequestParams params = new RequestParams();
			params.put("uCode", SQLTable.userinfo.getuCode());
			params.put("gCode", gCode);
			params.put("List", list);
			params.put("tokenKey", "YOUR_TOKEN_KEY");

			// The progress dialog opened here is dismissed in both callbacks before any other
			// handling.
			LogoDialog.show_Logo_Progress(MoveToGroupActivity1.this);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					LogoDialog.dismiss();
					if (content != null) {
						xmlParse(content);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					LogoDialog.dismiss();
					UtilToast
							.showToast_Network_ungeilivable(getApplicationContext());
				}
			});
		}
	}

	/**
	 * Looks for a Status child of the root; a value above zero is success, zero or less shows the
	 * failure toast, and both cases close the screen. If no Status node exists, nothing happens
	 * and the screen stays open.
	 */
	private void xmlParse(String content) {
		Element element = XmlDom.getElementRoot(content);
		NodeList nodelist = element.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node node = nodelist.item(i);
			String nodeName = node.getNodeName();
			if (nodeName.equals("Status")) {
				int status = Integer.parseInt(node.getTextContent());
				if (status > 0) {
					UtilToast.showToastShort(getResources().getString(
							R.string.movegroup_success), getApplicationContext());
					// 如果成功的话，则对本地的FriendsTable 及本地的GroupTable 进行相应的修改
					DbUtils dbUserinfo = SQLTable.openUserInfo(
							getApplicationContext(),
							SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
					try {
						// Each friend row is updated in turn; a DbException stops the remaining
						// updates without notice.
						for (int j = 0; j < list_friendsTable.size(); j++) {
							dbUserinfo.update(list_friendsTable.get(j));
						}
					} catch (DbException e1) {
					}
					GroupTable currentgroup = null;
					GroupTable pregroup = null;
					try {
						currentgroup = dbUserinfo.findFirst(Selector.from(
								GroupTable.class).where("gCode", "=",
								curGroupCode));
						pregroup = dbUserinfo.findFirst(Selector.from(
								GroupTable.class).where("gCode", "=",
								preGroupCode));
					} catch (DbException e) {
					}
					// The counts shift by the number of friends moved. For example, moving 3
					// friends from a group with count 5 to one with count 2 leaves them at 2 and
					// 5.
					if (currentgroup != null) {
						currentgroup.setCount(currentgroup.getCount()
								+ list_friendsTable.size());
						try {
							dbUserinfo.update(currentgroup);
						} catch (DbException e) {
						}
					}
					if (pregroup != null) {
						pregroup.setCount(pregroup.getCount()
								- list_friendsTable.size());
						try {
							dbUserinfo.update(pregroup);
						} catch (DbException e) {
						}
					}
					dbUserinfo.close();
					// Keeps preGroupCode equal to the group just stored.
					preGroupCode = curGroupCode;
				} else {
					UtilToast.showToastShort(getResources().getString(
							R.string.movegroup_failure), getApplicationContext());
				}
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		}
	}

	/**
	 * Binds the list and the back bar; back closes the screen with the same slide animation used
	 * after a move.
	 */
	private void findById() {
		layout_back = (RelativeLayout) findViewById(R.id.back);
		listview = (ListView) findViewById(R.id.movetogroup_grouplist);

		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
	}

	/**
	 * Splits the incoming codes, loads every group, and loads the FriendsTable rows for those
	 * codes. The database is opened and closed within this call.
	 */
	private void init() {
		// 传入的uCode：当前要更换分组的好友的ucode
		uCode = getIntent().getStringExtra("uCode");

		// 处理传递来的ucode 的数据，ucode 可能有多个的情况
		if (uCode != null) {
			// For example, "a,b" becomes "a" and "b"; a single code without a comma is added
			// whole.
			if (uCode.contains(",")) {
				arr_uCode = uCode.split(",");
				for (int i = 0; i < arr_uCode.length; i++) {
					list_uCode.add(arr_uCode[i]);
				}
			} else {
				list_uCode.add(uCode);
			}
		}
		// 打开数据库
		DbUtils dbUserinfo = SQLTable.openUserInfo(getApplicationContext(),
				SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		// On a DbException list_groupTable stays null, which later leaves the list without an
		// adapter.
		try {
			// 获取该数据库下的所有的GroupTable
			list_groupTable = dbUserinfo.findAll(GroupTable.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		// 根据该人的ucode 通过数据库查询 再该数据库的fridentstable 中获取该人的基本信息（其中包含该好友的groupcode groupname）
		if (list_uCode.size() > 0) {
			try {
				list_friendsTable = dbUserinfo.findAll(Selector.from(
						FriendsTable.class).where("ucode", "in", list_uCode));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Only the first friend's group is recorded as the starting group.
			if (list_friendsTable != null && !list_friendsTable.isEmpty()) {
				// 记录好友当前所在的分组
				preGroupCode = list_friendsTable.get(0).getGroupCode();
			}
		}
		// 关闭这个数据库
		dbUserinfo.close();
	}

	// 这个适配器是给listview 添加内容用的
	class GroupAdapter extends BaseAdapter {

		private Context mContext;
		private List<GroupTable> list;
		private LayoutInflater listContainer;

		public GroupAdapter(Context context, List<GroupTable> list) {
			super();
			this.mContext = context;
			this.list = list;
			listContainer = LayoutInflater.from(mContext);
		}

		// 下面的四个方法必须实现
		@Override
		public int getCount() {
			// list cannot be null here, because onCreate builds the adapter only when
			// list_groupTable is non-null.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 返回的是view 不是Holder
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row already carries its Holder in its tag, so its views are not looked up
			// again.
			if (convertView == null) {
				holder = new Holder();
				// 找到该组件对应的布局文件 和holder 之中的view 组件
				convertView = listContainer.inflate(
						R.layout.listitem_movetogroup_group, null);
				holder.groupName = (TextView) convertView
						.findViewById(R.id.listitem_movetogroup_groupname);
				holder.isHere = (ImageView) convertView
						.findViewById(R.id.listitem_movetogroup_ishere);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// holder 的主要作用（在convertview 不等于空 的时候，直接通过setTag和getTag 来进行操作）
			holder.groupName.setText(list.get(position).getGName());
			// The check mark shows on the group matching the first friend's group code; when no
			// friends were loaded, visibility is left as the row already had it.
			if (list_friendsTable != null && !list_friendsTable.isEmpty()) {
				if (list.get(position).getGCode()
						.equals(list_friendsTable.get(0).getGroupCode())) {
					holder.isHere.setVisibility(View.VISIBLE);
				} else {
					holder.isHere.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Caches the row's views so findViewById runs once per inflated row.
		 */
		class Holder {
			TextView groupName;
			ImageView isHere;
		}
	}
}
