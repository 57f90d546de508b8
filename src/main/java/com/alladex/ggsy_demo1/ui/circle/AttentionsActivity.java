/*
 * Shows a paged list of the users that the user given by the "uCode" extra follows, fetched from
 * the server as XML, and lets the logged-in user follow or unfollow each entry. getAttentions
 * posts a page index, parses the reply into list_newAttentions, then IsAttention fetches the
 * follow status of those entries one request at a time; only when every status has arrived is the
 * page appended to list_container and index_load advanced. Tapping an entry's status icon either
 * opens a group picker (follow) or unfollows directly. attentionOptions posts that change, updates
 * the row on success and calls saveChangesToDB, which mirrors it into the local friends and groups
 * tables and the stored attention count.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.entity.Friends;
import com.alladex.ggsy_demo1.interfaceBack.OnRefreshListener;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.RefreshListViewOnlyLoadingMore;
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

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class AttentionsActivity extends Activity{

	private TextView text_title;
	private TextView text_noattentions;
	private RelativeLayout btn_back;
	private RefreshListViewOnlyLoadingMore listview;
	/**
	 * Backing list shared by reference with the adapter; every position used by the click
	 * handlers, attentionOptions and saveChangesToDB indexes into it, and it only grows by whole
	 * pages once their status checks finish.
	 */
	private List<Friends> list_container = new ArrayList<Friends>();
	private AttentionsAdapter adapter;
	
	private String uCode;
	private String sex;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	DisplayImageOptions headoptions;
	private Dialog dialog_groups;
	/**
	 * Starts at 1 and is incremented only after a page's status checks all succeed, so a failed
	 * page is requested again with the same index on the next load-more; it also limits the
	 * empty-list message to the first page.
	 */
	private int index_load = 1;          //record the number page of attentions
	/**
	 * Cursor into list_newAttentions for the chained status requests; it is set back to 0 when a
	 * batch completes or any status request fails.
	 */
	private int index_isattention = 0;            //use to judge if all attentions isattention
	
	/**
	 * Replaced with a fresh list on each successful page response, so it holds only the page
	 * currently being checked.
	 */
	private List<Friends> list_newAttentions = new ArrayList<Friends>();   //container:load new attention
	
	
	
	/**
	 * Passed as attention_type to attentionOptions and saveChangesToDB to choose between the add
	 * and cancel branches.
	 */
	private final int ATTENTION_TYPE_ADD =0;
	private final int ATTENTION_TYPE_CANCEL =1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attentions_layout);
		findById();
		init();
		click();
	}

	private void findById() {
		text_title = (TextView)findViewById(R.id.attentions_text_title);
		text_noattentions = (TextView)findViewById(R.id.attentions_text_noattentions);
		btn_back = (RelativeLayout)findViewById(R.id.back);
		listview = (RefreshListViewOnlyLoadingMore)findViewById(R.id.attentions_listview);
	}
	
	private void init() {
		headoptions = Options.getHeadOptions();
		adapter = new AttentionsAdapter(this, list_container);
		listview.setAdapter(adapter);
		
		uCode = getIntent().getStringExtra("uCode");
		sex = getIntent().getStringExtra("sex");
		// Only these two literal values change the title; any other value, or no extra, leaves the
		// text set by the layout.
		if(sex != null && sex.equals("女")){
			text_title.setText(getResources().getString(R.string.her_attentions));
		}
		if(sex != null && sex.equals("0")) {
			text_title.setText(getResources().getString(R.string.my_attentions));
		}
		// Loads the first page right away; later pages come only from the list's load-more
		// callback.
		getAttentions(index_load);
	}

	private void click() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				AttentionsActivity.this.overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AttentionsActivity.this,UserinfoDetailActivity2.class);
				String uCode = list_container.get(position).getUCode();
				String gCode = list_container.get(position).getGroupCode();
				String nickName = list_container.get(position).getNickName();
				String headImageNetworkUrl = list_container.get(position).getUserheadUrl();
				if(headImageNetworkUrl != null && !headImageNetworkUrl.equals("")){
					intent.putExtra("headImage", headImageNetworkUrl);
				}
				intent.putExtra("position", position);
				intent.putExtra("uCode", uCode);
				intent.putExtra("gCode", gCode);
				intent.putExtra("nickName", nickName);
				// The tapped row's position is passed along with request code 1; the head image
				// extra is added only when the URL is non-empty.
				startActivityForResult(intent, 1);
				AttentionsActivity.this.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		
		//--------------------------listener of refresh or loadmore--------------------------//
		
		listview.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onLoadMoring() {
				getAttentions(index_load);
			}
		});
	}

	
	/**
	 * get attentions of user
	 */
	private void getAttentions(int index){
		// With no uCode or no network, only a toast is shown and no progress dialog is opened, so
		// nothing needs dismissing.
		if (uCode == null||!NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}else {
			LogoDialog.show_Logo_Progress(this);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = NetWorkParams.getFriendByUcode(uCode,String.valueOf(index));
			client.post(NetWorkConfig.getFriendByUcode, params, 
					new AsyncHttpResponseHandler(){
						
						// The reply is read at three levels: each child of the root is a group,
						// each child of a group becomes one Friends, and that child's UCode,
						// NickName, UserHead and Introduction children fill its fields, while
						// other names are ignored.
						public void onSuccess(String content){
							if (content != null) {
								list_newAttentions = new ArrayList<Friends>();
								Element root = XmlDom.getElementRoot(content);
								NodeList nodelist_item = root.getChildNodes();
								for (int i = 0; i < nodelist_item.getLength(); i++) {
									Node node_item = nodelist_item.item(i);
									NodeList nodelist_userinfo = node_item.getChildNodes();
									for (int j = 0; j < nodelist_userinfo.getLength(); j++) {
										Friends friend = new Friends();
										Node node_userinfo = nodelist_userinfo.item(j);
										NodeList nodelist_content = node_userinfo.getChildNodes();
										for (int k = 0; k < nodelist_content.getLength(); k++) {
											Node node_content = nodelist_content.item(k);
											if (node_content.getNodeName().equals("UCode")) {
												friend.setUCode(node_content.getTextContent());
											}else if (node_content.getNodeName().equals("NickName")) {
												friend.setNickName(node_content.getTextContent());
											}else if (node_content.getNodeName().equals("UserHead")) {
												friend.setUserheadUrl(node_content.getTextContent());
											}else if (node_content.getNodeName().equals("Introduction")) {
												friend.setIntroduction(node_content.getTextContent());
											}
										}
										list_newAttentions.add(friend);
									}
								}
								
								//--this setting is for remove the loading refresh view at the end of the listview--//
								if (list_newAttentions.size() < 30) {
									listview.setRefreshable(false);
								}
								// A non-empty page goes on to the status checks, which dismiss the
								// progress dialog themselves; an empty page dismisses it here and
								// shows the no-attentions text only when it is the first page.
								if (list_newAttentions.size() != 0) {
									IsAttention();
								}else {
									LogoDialog.dismiss();
									if (index_load == 1) {
										text_noattentions.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						
						@Override
						public void onFailure(Throwable error) {
							// Clears the progress dialog and the list's loading state so load-more
							// can be tried again with the same index_load.
							LogoDialog.dismiss();
							listview.onRefreshFinish();
							UtilToast.showToastShort(
									getResources().getString(R.string.getattention_failure),
									getApplicationContext());
						}
					});
		}
	}
		
	//--------------------------judge whether is attention, this is for new attentions--------------------------//
	
	private void IsAttention(){
		// Base case of the chain: once the cursor reaches the page size, every entry has a status.
		// E.g. 3 new entries trigger requests at cursor 0, 1 and 2, and the fourth call appends
		// all 3, resets the cursor and moves index_load to the next page.
		if (index_isattention == list_newAttentions.size()) {
			LogoDialog.dismiss();
			for (int i = 0; i < list_newAttentions.size(); i++) {
				list_container.add(list_newAttentions.get(i));
			}
			adapter.notifyDataSetChanged();
			listview.onRefreshFinish();
			index_isattention = 0;
			index_load++;
		}else {
			AsyncHttpClient client = new AsyncHttpClient();
			// Asks about one entry at a time, pairing the logged-in user's code with the entry at
			// the cursor.
			RequestParams params = NetWorkParams.isAttentionTwo(SQLTable.userinfo.getuCode(),
					list_newAttentions.get(index_isattention).getUCode());
			client.post(NetWorkConfig.isAttentionTwo, params, 
					new AsyncHttpResponseHandler(){
					
					@Override
					public void onSuccess(String content) {
						if (content != null) {
							Element root = XmlDom.getElementRoot(content);
							NodeList nodelist = root.getChildNodes();
							for (int i = 0; i < nodelist.getLength(); i++) {
								if (nodelist.item(i).getNodeName().equals("Status")) {
									// Codes 0 and 10 store "0" and codes 1 and 5 store "1"; any
									// other code leaves isAttention null, so the adapter sets no
									// icon and a tap on it does nothing. Integer.parseInt throws
									// on non-numeric text.
									int status = Integer.parseInt(nodelist.item(i).getTextContent());
									if (status == 0 ) {//未关注
										list_newAttentions.get(index_isattention).setIsAttention("0");
									}else if (status == 1) {//已关注
										list_newAttentions.get(index_isattention).setIsAttention("1");
									}else if (status == 5) {//被关注
										list_newAttentions.get(index_isattention).setIsAttention("1");
									}else if (status == 10) {//未关注
										list_newAttentions.get(index_isattention).setIsAttention("0");
									}
								}
							}
							
							// The next request is started only from inside this callback, so
							// requests run strictly one after another and the cursor always refers
							// to the entry whose answer just arrived.
							index_isattention++;
							IsAttention();
						}
					}
					
					@Override
					public void onFailure(Throwable error) {
						LogoDialog.dismiss();
						listview.onRefreshFinish();
						// Resetting the cursor means the next load-more refetches the whole page
						// and rechecks it from its first entry.
						index_isattention = 0;
						UtilToast.showToastShort(
								getResources().getString(R.string.getattentioninfo_failure),
								getApplicationContext());
					}
			});
		}
	}
	
	
	/**
	 * 联网后适配器
	 *
	 */
	class AttentionsAdapter extends BaseAdapter{
		private Context mContext;
		private List<Friends> list;
		private LayoutInflater listContainer;
		
		public AttentionsAdapter(Context context, List<Friends> list) {
			this.mContext = context;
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
		public View getView(final int position,  View convertView, ViewGroup parent) {
			Holder holder;
			
			// Reuses recycled rows through a tag holder, so the four views are looked up only once
			// per inflated row.
			if (convertView == null) {
				holder = new Holder();
				convertView = listContainer.inflate(R.layout.listitem_searchresult, null);
				holder.userHead = (ImageView)convertView.findViewById(R.id.listitem_searchresult_userhead);
				holder.nickName = (TextView)convertView.findViewById(R.id.listitem_searchresult_nickname);
				holder.introduction = (TextView)convertView.findViewById(R.id.listitem_searchresult_introduction);
				holder.isAttention = (ImageView)convertView.findViewById(R.id.listitem_searchresult_isattention);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}
			
			holder.nickName.setText(list.get(position).getNickName());
			holder.introduction.setText(list.get(position).getIntroduction());
			// Only the values "0" and "1" pick an icon; a null or other value leaves the image
			// background as it already was.
			if (list.get(position).getIsAttention() != null) {
				if (list.get(position).getIsAttention().equals("0")) {//未关注
					holder.isAttention.setBackgroundResource(R.drawable.un_attention);
				}else if (list.get(position).getIsAttention().equals("1")) {//已关注
					holder.isAttention.setBackgroundResource(R.drawable.already_attention);
				}
			}
			
			//--------------------------display the headimage from url--------------------------//
			
			if (list.get(position).getUserheadUrl() != null) {
				imageLoader.displayImage(list.get(position).getUserheadUrl(), holder.userHead,headoptions);
			}
			
			// A new listener is set on every bind so that it captures the position this row is
			// currently showing.
			holder.isAttention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Following needs a group, so the picker is opened with the locally stored
					// groups; unfollowing posts at once with a null group code. Both calls send
					// the request type "1".
					if ("0".equals(list.get(position).getIsAttention())) {
						//choose a group, then add the attention
						showDialog_attentionOptions(getGruopsFromDB(), SQLTable.userinfo.getuCode(), "1", position);
					}
					if ("1".equals(list.get(position).getIsAttention())) {
						//cancel the attention
						attentionOptions(SQLTable.userinfo.getuCode(), null, "1", position, ATTENTION_TYPE_CANCEL);
					}					
				}
			});
			return convertView;
		}
		
		class Holder{
			ImageView userHead;
			TextView nickName;
			TextView introduction;
			ImageView isAttention;
		}
		
	}
	
		
//------------------------------------------关注相关-----------------------------------------------//
	
	private void showDialog_attentionOptions(final List<GroupTable> group_list, final String pCode, final String type, final int list_position){
		// Stored in a field so the item and add-button listeners can dismiss it.
		dialog_groups = new Dialog(this,R.style.dialog);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_showgroups, null);
		RelativeLayout addGroups = (RelativeLayout)view.findViewById(R.id.dialog_showgroups_add);
		ListView listview = (ListView)view.findViewById(R.id.dialog_showgroups_listview);
		TextView instruction = (TextView)view.findViewById(R.id.dialog_showgroups_instruction);
		
		// With a null group list the list gets no adapter and the instruction text is shown
		// instead.
		if (group_list != null) {
			ShowGroupsAdapter adapter = new ShowGroupsAdapter(group_list);
			listview.setAdapter(adapter);
		}else {
			instruction.setVisibility(View.VISIBLE);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog closes before the request, and the chosen group's code is what
				// attentionOptions sends and later stores on the row.
				dialog_groups.dismiss();
				attentionOptions(SQLTable.userinfo.getuCode(), group_list.get(position).getGCode(), type, list_position, ATTENTION_TYPE_ADD);
			}			
		});
		
		// The add button only closes the dialog; no group is created and no request is made.
		addGroups.setOnClickListener(new RelativeLayout.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_groups.dismiss();
			}
		});
		
		dialog_groups.setContentView(view);
		
		// The dialog is sized to 4/5 of the screen width and 3/5 of its height, e.g. 1080x1920
		// gives 864x1152; the attributes are set after setContentView and before show.
		int width = StaticAttribute.ScreenWidth *4 /5;
		int height = StaticAttribute.ScreenHeight *3 /5;
		Window dialogWindow = dialog_groups.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = width;
		params.height = height;
		dialogWindow.setAttributes(params);
		dialog_groups.show();
	}
	
	/**
	 * Lists the group names for the picker dialog; a tap position maps straight to the same index
	 * in the list it was given.
	 */
	class ShowGroupsAdapter extends BaseAdapter{
		
		private List<GroupTable> list;

		ShowGroupsAdapter(List<GroupTable> list){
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
				convertView = getLayoutInflater().inflate(R.layout.listitem_dialog_selectalbum, null);
				holder.content = (TextView)convertView.findViewById(R.id.listitem_dialog_selectalbum_content);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}
			holder.content.setText(list.get(position).getGName());
			return convertView;
		}	
		
		class Holder{
			TextView content;
		}
	}
	
	/**
	 * add or cancel Attention option
	 * @param pCode  the uCode of myself
	 * @param gCode  the group's code of friend
	 * @param type   the type of request
	 * @param position   the position in the attention list
	 * @param attention_type indicate the result of action, 0: add ,1 cancel
	 */
	private void attentionOptions(String pCode, final String gCode, String type,final int position,final int attention_type){
		// The target user's code is read from list_container at the given position, so the
		// position must still be valid when the request is built.
		if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params;
			if (gCode != null) {
				params = NetWorkParams.attentionOptions(pCode, list_container.get(position).getUCode(), gCode, type);
			}else {
				// A cancel request passes no group, so an empty string is sent in its place.
				params = NetWorkParams.attentionOptions(pCode, list_container.get(position).getUCode(), "", type);
			}
			LogoDialog.show_Logo_Progress(this);
			client.post(NetWorkConfig.attentionOptions, params, 
					new AsyncHttpResponseHandler(){
				
				public void onSuccess(String content){
					// The progress dialog is dismissed before parsing, so it closes even if the
					// reply holds no Status element.
					LogoDialog.dismiss();
					if (content != null) {
						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root.getChildNodes();
						for (int i = 0; i < nodelist.getLength(); i++) {
							if (nodelist.item(i).getNodeName().equals("Status")) {
								// Any Status above zero counts as success: an add stores the
								// chosen group code and "1" on the row, a cancel stores "0", each
								// refreshes the list and then persists. Zero or below only shows a
								// toast and leaves the row unchanged.
								if (Integer.parseInt(nodelist.item(i).getTextContent()) > 0) {
									if (attention_type == ATTENTION_TYPE_ADD) {
										list_container.get(position).setGroupCode(gCode);
										list_container.get(position).setIsAttention("1");
										adapter.notifyDataSetChanged();
										//------------save changes to database--------------//
										saveChangesToDB(position,ATTENTION_TYPE_ADD);
										
									}else if(attention_type == ATTENTION_TYPE_CANCEL) {
									//------------save changes to database--------------//
										list_container.get(position).setIsAttention("0");
										adapter.notifyDataSetChanged();
										saveChangesToDB(position,ATTENTION_TYPE_CANCEL);
									}
								}else {
									UtilToast.showToastShort(getResources().getString(R.string.attention_failure), getApplicationContext());
								}
							}
						}
					}
				}
				
				public void onFailure(Throwable error) {
					LogoDialog.dismiss();
					UtilToast.showToast_Network_ungeilivable(getApplicationContext());
				};
			});
			
		}else {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}
	}
	
	/**
	 * save changes to database after attention request
	 * @param position the position of attention list
	 */
	private void saveChangesToDB(int position, int attention_type){
		// Opens the logged-in user's own database, applies the change to the friends and groups
		// tables, adjusts the shared attention count and finally writes that user info to a second
		// database. Every DbException is caught and ignored, so each later step runs even if an
		// earlier write failed.
		DbUtils dbUserinfo;
		FriendsTable friend;
		GroupTable group;
		String gCode = null;
		dbUserinfo = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		if (attention_type == ATTENTION_TYPE_ADD) {
			//add friend
			friend = new FriendsTable();
				// On add, the row's fields, including the group code just set by attentionOptions,
				// are copied into a new friend record; gCode stays null here, so the group lookup
				// below uses that row's group code.
				friend.setUCode(list_container.get(position).getUCode());
				friend.setGroupCode(list_container.get(position).getGroupCode());
				friend.setUserHeadUrl(list_container.get(position).getUserheadUrl());
				friend.setNickName(list_container.get(position).getNickName());
				friend.setIntroduction(list_container.get(position).getIntroduction());
			try {
				dbUserinfo.save(friend);
			} catch (DbException e) {
			}
		}else if (attention_type == ATTENTION_TYPE_CANCEL) {
			// cancel friend:       delete from tables
			friend = null;
			try {
				// On cancel, the friend record is found by the row's user code, and its stored
				// group code decides which group count to lower.
				friend = dbUserinfo.findFirst(Selector.from(FriendsTable.class).where("ucode", "=", list_container.get(position).getUCode()));
			} catch (DbException e) {
			}
			// If no stored friend is found, gCode stays null and the group lookup falls back to
			// the row's own group code.
			if (friend != null) {
				gCode = friend.getGroupCode();
				try {
					dbUserinfo.delete(friend);
				} catch (DbException e) {
					}
			}
		}
		group = null;
		
		//-------------update the groups table count 		 ------//
		
		//change the count of group both in userinfo database and table group
		if (gCode != null) {
			try {
				group = dbUserinfo.findFirst(Selector.from(GroupTable.class).where(WhereBuilder.b("gcode", "=", gCode)));
			} catch (DbException e) {
				}
		}else {
			try {
				group = dbUserinfo.findFirst(Selector.from(GroupTable.class).where(WhereBuilder.b("gcode", "=", list_container.get(position).getGroupCode())));
			} catch (DbException e) {
				}
		}
				
		// The group count and the global attention number change only when a matching group is
		// found. E.g. a group count of 4 with attentionnum "10" becomes 5 and "11" on add, or 3
		// and "9" on cancel. attentionnum must be numeric, or Integer.parseInt throws.
		if (group != null) {
			int attentionNum = Integer.parseInt(SQLTable.userinfo.getAttentionnum());
			if (attention_type == ATTENTION_TYPE_ADD) {
				group.setCount(group.getCount()+1);
				//AttentionNum+1
				SQLTable.userinfo.setAttentionnum(String.valueOf(attentionNum+1));
			}else if (attention_type == ATTENTION_TYPE_CANCEL) {
				group.setCount(group.getCount()-1);
				//AttentionNum-1
				SQLTable.userinfo.setAttentionnum(String.valueOf(attentionNum-1));
			}
		}
				
		if (group != null) {
			try {
				dbUserinfo.update(group);
			} catch (DbException e) {
				}
		}
		// The per-user database is closed before the user info is written to its separate
		// database.
		dbUserinfo.close();
		
		//-------------update the userinf database    		 ------//
		
		DbUtils db = DbUtils.create(this,"/sdcard/weishe/","userinfo.db");
		try {
			db.update(SQLTable.userinfo);
		} catch (DbException e) {
			}
		db.close();
	}
	
	/**
	 * get groups from localhost
	 * @return the groups stored in the user's database, or null
	 */
	private List<GroupTable> getGruopsFromDB() {
		// Reads every group from the logged-in user's database; a DbException leaves the result
		// null, which makes the picker dialog show its instruction text.
		DbUtils dbUserinfo;
		dbUserinfo = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		List<GroupTable> localGroup_list = null;
		try {
			localGroup_list = dbUserinfo.findAll(GroupTable.class);
		} catch (DbException e) {
		}
		dbUserinfo.close();
		return localGroup_list;
	}

}
