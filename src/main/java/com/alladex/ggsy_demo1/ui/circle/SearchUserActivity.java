/*
 * Drives a screen for finding other users by keyword and following them into a local group. The
 * search button, a result text watcher and history taps post the keyword to the server. A SAX
 * handler turns the XML reply into list_searchresult, and a chain of per-user requests then fills
 * in each user's follow state before copying everything into list_result for display. Search
 * history and followed friends are kept in the per-user xUtils database. A progress dialog spans
 * each request chain and is dismissed at its end or on any failure branch.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.dbtable.SearchHistoryTable;
import com.alladex.ggsy_demo1.entity.Friends;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.RewListview;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class SearchUserActivity extends Activity {

	private RewListview listview_history;
	private RewListview listview_result;

	private Button btn_search;
	private Button btn_clean;
	private Button btn_cleanhistory;

	private Dialog dialog_groups;

	private EditText editText;

	private View layout_history;
	private View layout_result;

	/**
	 * Screen modes kept in curState: HISTORY while the box is empty (the top button closes the
	 * screen), SEARCHABLE once text is typed (the button searches), and RESULT after a search has
	 * been started.
	 */
	private final int STATE_HISTORY = 0;
	private final int STATE_SEARCHABLE = 1;
	private final int STATE_RESULT = 2;

	private int curState = STATE_HISTORY;

	/**
	 * Backing list for adapter_history; it is refilled in place so the adapter keeps pointing at
	 * the same list.
	 */
	private List<String> list_history = new ArrayList<String>();
	private ArrayAdapter<String> adapter_history;

	private SearchResultAdapter adapter_result;
	private List<Friends> list_result = new ArrayList<Friends>();
	/**
	 * Filled by the SAX handler and checked user by user in isattention before being copied into
	 * list_result, so the visible list never shows half-checked rows.
	 */
	private List<Friends> list_searchresult;

	/**
	 * Index of the next user in list_searchresult whose follow state isattention must fetch; reset
	 * to 0 when a parse finishes.
	 */
	private int curIndex = 0;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions headoptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchuser_layout);
		findById();
		init();
		click();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when a result row opens the detail screen; the returned
		// position indexes list_result, so only the follow flag of that row is updated.
		if (requestCode == 1 && resultCode == 1) {
			String isAttention = data.getStringExtra("isattention");
			int position = data.getIntExtra("position", -1);
			if (isAttention != null && !isAttention.equals("") && position != -1) {
				list_result.get(position).setIsAttention(isAttention);
				adapter_result.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Starts in history mode: history panel visible, result panel hidden, and the clear-text
	 * button hidden until something is typed.
	 */
	private void findById() {
		layout_history = findViewById(R.id.searchuser_layout_history);
		layout_result = findViewById(R.id.searchuser_layout_result);
		listview_history = (RewListview) findViewById(R.id.searchuser_listview_history);
		listview_result = (RewListview) findViewById(R.id.searchuser_listview_result);
		btn_search = (Button) findViewById(R.id.searchuser_btn_cancle);
		btn_clean = (Button) findViewById(R.id.searchuser_btn_clean);
		btn_cleanhistory = (Button) findViewById(R.id.searchuser_btn_cleanhistory);
		editText = (EditText) findViewById(R.id.searchuser_editText_content);

		layout_history.setVisibility(View.VISIBLE);
		layout_result.setVisibility(View.GONE);

		btn_clean.setVisibility(View.GONE);

	}

	/**
	 * Loads saved history into list_history and shows the clear-history button only when there is
	 * at least one entry. Both adapters are bound to the field lists, so later changes need only
	 * notifyDataSetChanged.
	 */
	private void init() {
		List<String> list_local = getSearchHistoryFromDB();
		if (list_local != null) {
			for (int i = 0; i < list_local.size(); i++) {
				list_history.add(list_local.get(i));
			}
		}

		if (list_history.size() == 0) {
			btn_cleanhistory.setVisibility(View.GONE);
		} else {
			btn_cleanhistory.setVisibility(View.VISIBLE);
		}

		adapter_history = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list_history);
		listview_history.setAdapter(adapter_history);

		adapter_result = new SearchResultAdapter(this, list_result);
		listview_result.setAdapter(adapter_result);
	}

	/**
	 * Reads history rows with category "1" from the per-user database and returns their titles.
	 * Any DbException is swallowed, giving an empty, never null, list.
	 */
	private List<String> getSearchHistoryFromDB() {

		List<SearchHistoryTable> list_search = null;
		List<String> list_result = new ArrayList<String>();
		DbUtils dbUserinfo = SQLTable.openUserInfo(
				getApplicationContext(), SQLTable.userinfo.getuCode(),
				SQLTable.DB_USER);
		try {
			list_search = dbUserinfo.findAll(Selector
					.from(SearchHistoryTable.class).where(WhereBuilder.b("category", "=", "1")));
		} catch (DbException e1) {
		}
		// The database is closed whether or not the query succeeded.
		dbUserinfo.close();

		if (list_search != null) {
			// Walks from last to first, so titles come out in the reverse of the order findAll
			// returned them.
			for (int i = list_search.size() - 1; i > -1; i--) {
				list_result.add(list_search.get(i).getTitle());
			}
			return list_result;
		} else {
			return list_result;
		}
	}

	private void click() {

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box puts the screen back in history mode and reloads history from the
				// database, so searches saved since the last load appear.
				if (s.length() == 0) {
					curState = STATE_HISTORY;
					btn_search.setText("取消");
					btn_clean.setVisibility(View.GONE);

					layout_history.setVisibility(View.VISIBLE);
					layout_result.setVisibility(View.GONE);

					List<String> list_local = getSearchHistoryFromDB();
					// Clearing in place keeps adapter_history bound to the same list object.
					list_history.removeAll(list_history);
					if (list_local != null) {
						for (int i = 0; i < list_local.size(); i++) {
							list_history.add(list_local.get(i));
						}
					}
					adapter_history.notifyDataSetChanged();
					if (list_history.size() > 0) {
						btn_cleanhistory.setVisibility(View.VISIBLE);
					} else {
						btn_cleanhistory.setVisibility(View.GONE);
					}

				} else {
					// Any non-empty text makes the top button a search button and shows the
					// clear-text button.
					curState = STATE_SEARCHABLE;
					btn_search.setText("搜索");
					btn_clean.setVisibility(View.VISIBLE);
				}
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In history mode the button only closes the screen, with a fade transition.
				if (curState == STATE_HISTORY) {
					finish();
					overridePendingTransition(R.anim.fade_outs, R.anim.fade_ins);
				} else if (curState == STATE_SEARCHABLE
						|| curState == STATE_RESULT) {
					// Old results are cleared before the request so they never show under a new
					// keyword.
					list_result.removeAll(list_result);
					adapter_result.notifyDataSetChanged();
					curState = STATE_RESULT;
					layout_history.setVisibility(View.GONE);
					layout_result.setVisibility(View.VISIBLE);
					// Blank text is neither saved nor searched, though the result panel is still
					// shown.
					if (editText.getText().toString() != null
							&& !editText.getText().toString().equals("")) {
						saveSearchHistoryToDB(editText.getText().toString());
						searchUser(editText.getText().toString());
					}
				}

			}
		});

		btn_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text also fires afterTextChanged, which hides the result panel and
				// reloads history.
				curState = STATE_HISTORY;
				btn_clean.setVisibility(View.GONE);
				editText.setText("");
			}
		});

		btn_cleanhistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empties the on-screen list first, then deletes every category "1" history row; a
				// failed delete is ignored.
				list_history.removeAll(list_history);
				adapter_history.notifyDataSetChanged();
				btn_cleanhistory.setVisibility(View.GONE);

				DbUtils dbUserinfo = SQLTable.openUserInfo(
						getApplicationContext(),
						SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
				try {
					dbUserinfo.delete(SearchHistoryTable.class, WhereBuilder
							.b("category", "=", "1"));
				} catch (DbException e) {
				}
				dbUserinfo.close();
			}
		});

		listview_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A history tap runs a full search: it saves the entry again and queries it.
				if (list_history.get(position) != null
						&& !list_history.get(position).equals("")) {
					list_result.removeAll(list_result);
					adapter_result.notifyDataSetChanged();
					curState = STATE_RESULT;
					layout_history.setVisibility(View.GONE);
					layout_result.setVisibility(View.VISIBLE);
					btn_search.setText("搜索");
					// This setText fires afterTextChanged with non-empty text, which moves
					// curState to SEARCHABLE and shows the clear button; the top button still
					// searches in that state.
					editText.setText(list_history.get(position));
					saveSearchHistoryToDB(list_history.get(position));
					searchUser(list_history.get(position));
				}
			}
		});

		listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Opens the user's detail screen with request code 1, passing the row position so
				// onActivityResult can update the same row. The head image extra is added only
				// when the URL is non-empty.
				Intent intent = new Intent(SearchUserActivity.this,
						UserinfoDetailActivity2.class);
				String uCode = list_result.get(position).getUCode();
				String gCode = list_result.get(position).getGroupCode();
				String nickName = list_result.get(position).getNickName();
				String headImageNetworkUrl = list_result.get(position)
						.getUserheadUrl();
				if (headImageNetworkUrl != null
						&& !headImageNetworkUrl.equals("")) {
					intent.putExtra("headImage", headImageNetworkUrl);
				}
				intent.putExtra("position", position);
				intent.putExtra("uCode", uCode);
				intent.putExtra("gCode", gCode);
				intent.putExtra("nickName", nickName);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

	}

	/**
	 * Returns every locally stored group, or null if the query throws; the dialog shows its
	 * instruction text when it receives null.
	 */
	private List<GroupTable> getGruopsFromDB() {
		DbUtils dbUserinfo = SQLTable.openUserInfo(
				getApplicationContext(), SQLTable.userinfo.getuCode(),
				SQLTable.DB_USER);
		List<GroupTable> localGroup_list = null;
		try {
			localGroup_list = dbUserinfo.findAll(GroupTable.class);
		} catch (DbException e) {
		}
		dbUserinfo.close();

		return localGroup_list;
	}

	private void saveSearchHistoryToDB(String title) {

		// Only plain spaces are removed, so "ab c" is saved as "abc".
		title = title.replaceAll(" ", "");

		SearchHistoryTable historySearch = null;
		DbUtils dbUserinfo = SQLTable.openUserInfo(
				getApplicationContext(), SQLTable.userinfo.getuCode(),
				SQLTable.DB_USER);
		try {
			// Any existing row with the same title, whatever its category, is deleted and a fresh
			// one saved. Each title therefore appears once and is re-stored on every search.
			historySearch = dbUserinfo.findFirst(Selector.from(
					SearchHistoryTable.class).where(WhereBuilder.b("title", "=", title)));
		} catch (DbException e) {
		}
		if (historySearch != null) {
			try {
				dbUserinfo.delete(historySearch);
			} catch (DbException e) {
			}
		}

		SearchHistoryTable newSearch = new SearchHistoryTable();
		newSearch.setTitle(title);
		newSearch.setCategory("1");
		try {
			dbUserinfo.save(newSearch);
		} catch (DbException e) {
		}

		dbUserinfo.close();
	}

	/**
	 * Records a successful follow locally. It adds one to the chosen group's member count, saves
	 * the user as a FriendsTable row tagged with that group, and adds one to the signed-in user's
	 * follow count.
	 */
	private void saveChangesToDB(int position) {

		GroupTable group = null;
		DbUtils dbUserinfo = SQLTable.openUserInfo(
				getApplicationContext(), SQLTable.userinfo.getuCode(),
				SQLTable.DB_USER);
		try {
			group = dbUserinfo.findFirst(Selector.from(GroupTable.class)
					.where(WhereBuilder.b("gcode", "=", list_result.get(position).getGroupCode())));
		} catch (DbException e) {
		}
		// If no group matches the gcode, nothing is updated and the friend is saved with a null
		// group name.
		if (group != null) {
			group.setCount(group.getCount() + 1);
		}

		if (group != null) {
			try {
				dbUserinfo.update(group);
			} catch (DbException e) {
			}
		}

		FriendsTable friend = new FriendsTable();
		friend.setUCode(list_result.get(position).getUCode());
		friend.setGroupCode(list_result.get(position).getGroupCode());
		friend.setUserHeadUrl(list_result.get(position).getUserheadUrl());
		friend.setNickName(list_result.get(position).getNickName());
		friend.setIntroduction(list_result.get(position).getIntroduction());
		friend.setGroupName(group != null ? group.getGName() : null);
		try {
			dbUserinfo.save(friend);
		} catch (DbException e) {
		}

		dbUserinfo.close();

		// The follow count is stored as text: "12" becomes "13". An empty value is left unchanged.
		String attentionnum = SQLTable.userinfo.getAttentionnum();
		if (!StringUtil.isEmpty(attentionnum)) {
			SQLTable.userinfo.setAttentionnum(String.valueOf(Integer
					.parseInt(attentionnum) + 1));
		}
		// The updated user record is written to a separate database file on external storage, not
		// to the per-user database used above.
		DbUtils db = DbUtils.create(this, "/sdcard/weishe/", "userinfo.db");
		try {
			db.update(SQLTable.userinfo);
		} catch (DbException e) {
		}
		db.close();

	}

	/**
	 * 显示用户可选操作
	 */
	private void showDialog_attentionOptions(
			final List<GroupTable> group_list, final String pCode,
			final String type, final int list_position) {
		// Lists the groups as choices. Picking one closes the dialog and sends the follow request
		// with that group's code; the add row only closes the dialog.
		dialog_groups = new Dialog(this, R.style.dialog);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater
				.inflate(R.layout.dialog_showgroups, null);
		RelativeLayout addGroups = (RelativeLayout) view
				.findViewById(R.id.dialog_showgroups_add);
		ListView listview = (ListView) view
				.findViewById(R.id.dialog_showgroups_listview);
		TextView instruction = (TextView) view
				.findViewById(R.id.dialog_showgroups_instruction);

		if (group_list != null) {
			ShowGroupsAdapter adapter = new ShowGroupsAdapter(group_list);
			listview.setAdapter(adapter);
		} else {
			instruction.setVisibility(View.VISIBLE);
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog_groups.dismiss();
				attentionOpition(pCode, group_list.get(position).getGCode(),
						type, list_position);
			}

		});

		addGroups.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_groups.dismiss();
			}
		});

		dialog_groups.setContentView(view);
		// The dialog is sized from the stored screen size: on a 1080 by 1920 screen it is 864 wide
		// and 1152 tall.
		int width = StaticAttribute.ScreenWidth * 4 / 5;
		int height = StaticAttribute.ScreenHeight * 3 / 5;
		Window dialogWindow = dialog_groups.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = width;
		lp.height = height;
		dialogWindow.setAttributes(lp);
		dialog_groups.show();
	}

	/**
	 * 搜索用户
	 * 
	 * @param key
	 *            搜索关键词
	 */
	private void searchUser(String key) {
		// With no network only a toast is shown and no request is sent.
		if (!NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.searchGetUsers;
			RequestParams params = new RequestParams();
			params.put("key", key);
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			// The progress dialog shown here stays up through parsing and every follow-state
			// request; endDocument, the end of isattention, or a failure branch dismisses it.
			LogoDialog.show_Logo_Progress(this);
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					// A null body leaves the progress dialog showing, since neither branch below
					// runs.
					if (content != null) {
						InputStream input = null;
						InputStreamReader inputReader = null;
						InputSource inputResource = null;
						try {
							// The reply string is re-encoded with the platform default charset and
							// then read back as UTF-8 before SAX parsing.
							input = new ByteArrayInputStream(content
									.getBytes());
							inputReader = new InputStreamReader(input, "UTF-8");
							inputResource = new InputSource(inputReader);
							new SaxParseService(inputResource);
						} catch (Exception e) {
							LogoDialog.dismiss();
							UtilToast
									.showToast_Network_ungeilivable(getApplicationContext());
						}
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
	 * Fetches follow states one user at a time. Each reply, success or failure, advances curIndex
	 * and calls this method again. When curIndex reaches the list size, the checked users are
	 * copied into list_result and the progress dialog closes.
	 */
	private void isattention() {
		if (curIndex == list_searchresult.size()) {
			list_result.removeAll(list_result);
			if (list_searchresult != null) {
				for (int i = 0; i < list_searchresult.size(); i++) {
					list_result.add(list_searchresult.get(i));
				}
			}
			adapter_result.notifyDataSetChanged();
			LogoDialog.dismiss();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.isAttentionTwo;
			RequestParams params = new RequestParams();
			params.put("pCode", SQLTable.userinfo.getuCode());
			params.put("fCode",
					list_searchresult.get(curIndex).getUCode());
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			// Status codes map onto the follow flag as follows: 0 and 10 give "0", 1 and 5 give
			// "1". Any other code leaves the flag as parsed.
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					if (content != null) {
						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root.getChildNodes();
						int status;
						for (int i = 0; i < nodelist.getLength(); i++) {

							if (nodelist.item(i).getNodeName().equals("Status")) {
								status = Integer.parseInt(nodelist.item(i)
										.getTextContent());
								if (status == 0) {
									list_searchresult.get(curIndex)
											.setIsAttention("0");
								} else if (status == 1) {
									list_searchresult.get(curIndex)
											.setIsAttention("1");
								} else if (status == 5) {
									list_searchresult.get(curIndex)
											.setIsAttention("1");
								} else if (status == 10) {
									list_searchresult.get(curIndex)
											.setIsAttention("0");
								}
							}

						}
					}
					// The chain advances after every success, including a null body, so one bad
					// reply does not stop later users from being checked.
					curIndex++;
					isattention();
				}

				// A failed request leaves that user's flag unchanged and moves on.
				@Override
				public void onFailure(Throwable error) {
					curIndex++;
					isattention();
				}
			});
		}
	}

	/**
	 * 关注操作
	 */
	private void attentionOpition(String pCode, final String gCode, String type,
			final int position) {
		// The follow request sends the follower code, the row's user code, the chosen group and
		// the operation type. A positive Status updates the row and the local database.
		if (!NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.attentionOptions;
			RequestParams params = new RequestParams();
			params.put("pCode", pCode);
			params.put("fCode", list_result.get(position).getUCode());
			params.put("gCode", gCode);
			params.put("type", type);
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			LogoDialog.show_Logo_Progress(this);
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					LogoDialog.dismiss();
					if (content != null) {
						// Status stays 0 when the reply has no Status element, which counts as
						// failure below.
						int status = 0;
						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root.getChildNodes();
						for (int i = 0; i < nodelist.getLength(); i++) {
							if (nodelist.item(i).getNodeName().equals("Status")) {
								status = Integer.parseInt(nodelist.item(i)
										.getTextContent());
								// On success the row is marked followed before saveChangesToDB,
								// which reads the row's new group code.
								if (status > 0) {
									list_result.get(position).setGroupCode(gCode);
									list_result.get(position).setIsAttention("1");
									adapter_result.notifyDataSetChanged();
									saveChangesToDB(position);
								}
							}
						}
						// Only the last Status value seen decides whether the failure toast
						// appears.
						if (status <= 0) {
							UtilToast.showToastShort(getResources().getString(
									R.string.attention_failure),
									getApplicationContext());
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					LogoDialog.dismiss();
					UtilToast.showToastShort(getResources().getString(
							R.string.attention_failure),
							getApplicationContext());
				}
			});
		}
	}

	/**
	 * Shows group names in the group-picker dialog, reusing row views through a Holder kept in the
	 * view tag.
	 */
	class ShowGroupsAdapter extends BaseAdapter {
		private List<GroupTable> list;

		ShowGroupsAdapter(List<GroupTable> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;

			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_dialog_selectalbum, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.listitem_dialog_selectalbum_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.content.setText(list.get(position).getGName());

			return convertView;
		}

		class Holder {
			TextView content;
		}
	}

	/**
	 * Shows nickname, introduction, head image and follow icon for each found user. The list is
	 * list_result itself, so activity changes need only notifyDataSetChanged.
	 */
	class SearchResultAdapter extends BaseAdapter {
		private Context mContext;
		private List<Friends> list;
		private LayoutInflater listContainer;

		public SearchResultAdapter(Context mContext, List<Friends> list) {
			this.mContext = mContext;
			this.list = list;
			listContainer = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = listContainer.inflate(
						R.layout.listitem_searchresult, null);
				holder.userHead = (ImageView) convertView
						.findViewById(R.id.listitem_searchresult_userhead);
				holder.nickName = (TextView) convertView
						.findViewById(R.id.listitem_searchresult_nickname);
				holder.introduction = (TextView) convertView
						.findViewById(R.id.listitem_searchresult_introduction);
				holder.isAttention = (ImageView) convertView
						.findViewById(R.id.listitem_searchresult_isattention);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.nickName.setText(list.get(position).getNickName());
			holder.introduction.setText(list.get(position).getIntroduction());

			// A flag of "0" shows the enabled follow icon and "1" the disabled already-following
			// icon. Any other value, or null, leaves whatever a recycled view last showed.
			if (list.get(position).getIsAttention() != null) {
				if (list.get(position).getIsAttention().equals("0")) {
					holder.isAttention
							.setBackgroundResource(R.drawable.un_attention);
					holder.isAttention.setEnabled(true);
				} else if (list.get(position).getIsAttention().equals("1")) {
					holder.isAttention
							.setBackgroundResource(R.drawable.already_attention);
					holder.isAttention.setEnabled(false);
				}
			}

			// The head image loads only when a URL is present; otherwise a recycled view keeps its
			// previous image.
			if (list.get(position).getUserheadUrl() != null) {
				imageLoader.displayImage(list.get(position).getUserheadUrl(), holder.userHead, headoptions);
			}

			holder.isAttention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only users not yet followed open the group dialog; type "1" is the operation
					// passed on to attentionOpition.
					if ("0".equals(list.get(position).getIsAttention())) {
						// 从本地获取用户的分组信息
						showDialog_attentionOptions(getGruopsFromDB(),
								SQLTable.userinfo.getuCode(), "1",
								position);
					}
				}
			});

			return convertView;
		}

		class Holder {
			ImageView userHead;
			TextView nickName;
			TextView introduction;
			ImageView isAttention;
		}
	}

	/**
	 * SAX handler that builds Friends objects from UserUserInfo elements. As an inner class it
	 * writes straight into the activity's list_searchresult and, at the end of the document,
	 * starts the follow-state chain.
	 */
	class SaxParseService extends DefaultHandler {

		private Friends friend = null;
		private String preTag = null;

		public SaxParseService() {
		}

		/**
		 * Parsing happens inside the constructor. External general and parameter entities are
		 * turned off before the parser is built.
		 */
		public SaxParseService(InputSource xmlStream) throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			// The callbacks run on this second, no-argument instance; all shared state lives in
			// activity fields, so that still works.
			DefaultHandler handler = new SaxParseService();
			parser.parse(xmlStream, handler);
		}

		@Override
		public void startDocument() throws SAXException {
			// A new list is made for each parse, so results from an earlier search never carry
			// over.
			list_searchresult = new ArrayList<Friends>();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			// Each UserUserInfo element starts a fresh Friends object; child elements fill it and
			// its end tag adds it to the list.
			if ("UserUserInfo".equals(qName)) {
				friend = new Friends();
			}

			preTag = qName;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("UserUserInfo".equals(qName)) {
				list_searchresult.add(friend);
				friend = null;
			}
			// Clearing preTag after every end tag keeps whitespace between elements from reaching
			// characters.
			preTag = null;
		}

		@Override
		public void endDocument() throws SAXException {
			// No users ends with a toast and closes the progress dialog; otherwise the
			// follow-state chain starts at index 0.
			if (list_searchresult.size() == 0) {
				LogoDialog.dismiss();
				UtilToast.showToastShort(getResources().getString(
						R.string.nosuchuser_searched),
						getApplicationContext());
			} else {
				curIndex = 0;
				isattention();
			}
		}

		/**
		 * Text is routed by the open tag name to the matching Friends field. Tags other than
		 * UCode, NickName, UserHead and Introduction are ignored.
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String content = null;
			if (preTag != null) {
				content = new String(ch, start, length);
				if ("UCode".equals(preTag)) {
					friend.setUCode(content);
				} else if ("NickName".equals(preTag)) {
					friend.setNickName(content);
				} else if ("UserHead".equals(preTag)) {
					friend.setUserheadUrl(content);
				} else if ("Introduction".equals(preTag)) {
					friend.setIntroduction(content);
				}
			}
		}

	}

}
