/*
 * Lets the user pick one locally stored friend to forward a chat message to. initContentView binds
 * the list and back button, and initViews, which needs that list, reads every FriendsTable row
 * from the current user's database and shows the nicknames in row order. A tap returns that
 * nickname with the "chatContent" extra the screen was started with.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发: 从本地好友中选择联系人, 以结果码0返回"userName"(昵称)和"chatContent"(消息)
 */
public class ForwardingActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Nicknames in adapter row order, so a clicked position indexes straight into this list.
	 */
	private List<String> names = new ArrayList<String>();

	@Override
	public void initContentView() {
		setContentView(R.layout.forwarding_layout);
		listView = (ListView) findViewById(R.id.forwarding_listview);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	public void initViews() {
		List<FriendsTable> friends = null;
		DbUtils dbUserinfo = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		// A DbException leaves friends null, so the list shows empty; the database is closed
		// either way before the adapter is built.
		try {
			friends = dbUserinfo.findAll(FriendsTable.class);
		} catch (DbException e) {
		}
		dbUserinfo.close();
		if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				names.add(friends.get(i).getNickName());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("userName", names.get(position));
				intent.putExtra("chatContent", getIntent().getStringExtra("chatContent"));
				// 0 is the same value as RESULT_CANCELED, which the back button also yields, so
				// the caller tells a pick apart by the returned intent being present.
				setResult(0, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}
}
