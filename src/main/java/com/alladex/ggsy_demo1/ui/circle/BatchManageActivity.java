/*
 * Lets the user tick friends from one locally stored friend group and hand their codes to
 * MoveToGroupActivity1. Each onResume reads every group and its members from the current user's
 * database on a worker thread (getLocalGroupList), builds unselected rows for the first group and
 * posts them to the handler, which refills the adapter's list. The group popup swaps the rows for
 * another group's members, checkboxes and the select-all button set per-row flags, and the move
 * button gathers the flagged rows into a comma-joined code string. list_curFriends and
 * local_grouplist are shared between the UI thread and worker threads.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.entity.CircleGroup;
import com.alladex.ggsy_demo1.entity.Friends;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.TestManager;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.RewListview;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//好友管理_批量管理_好友分组
public class BatchManageActivity extends Activity {
	
	private RelativeLayout layout_back;
	private RelativeLayout layout_curGroup;
	private TextView tv_curGroup;
	private TextView tv_moveToGroup;
	private TextView tv_selectAll;
	private RewListview lv_friends;
	/**
	 * Used only as the anchor the group popup drops down from.
	 */
	private RelativeLayout layout_title;
	
	private FriendSelectAdapter friendSelectAdapter;
	/**
	 * The adapter holds this exact list object, so it is cleared and refilled in place. Assigning
	 * a new list here would leave the ListView showing the old one.
	 */
	private List<BatchFriends> list_curFriends=new ArrayList<BatchFriends>();
	/**
	 * Filled by the move button from the flagged rows. It is emptied at the start of each onResume
	 * load, so returning from the move screen starts with no carried-over selection.
	 */
	private List<BatchFriends> list_selectedFriends=new ArrayList<BatchFriends>();
	
	/**
	 * Message 1 means every row was deselected, 2 means every row was selected, and 3 means the
	 * group load in onResume finished and carries its rows. isSelectAll changes only here, after
	 * the rows have been updated.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				friendSelectAdapter.notifyDataSetChanged();
				//重置“全选”
				tv_selectAll.setText("全选");
				tv_selectAll.setTextColor(getResources().getColor(R.color.topic_bottom_light_textcolor));
				isSelectAll=false;
			}else if(msg.what==2){
				friendSelectAdapter.notifyDataSetChanged();
				//重置“取消全选”
				tv_selectAll.setText("取消全选");
				tv_selectAll.setTextColor(getResources().getColor(R.color.title_background_color));
				isSelectAll=true;
			}else if(msg.what==3){
				LogoDialog.dismiss();
				list_curFriends.removeAll(list_curFriends);
				list_curFriends.addAll((List<BatchFriends>) msg.obj);
				if(local_grouplist!=null&&local_grouplist.size()!=0){
					tv_curGroup.setText(local_grouplist.get(0).getGName());
				}
				friendSelectAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Stays null until the first onResume load assigns it from the worker thread. After that it is
	 * read on the UI thread by message 3 and by the group popup.
	 */
	private List<CircleGroup> local_grouplist=null;
	
	/**
	 * Matches the select-all label: true while it reads "取消全选". Picking a group in the popup
	 * resets it to false along with the label.
	 */
	private boolean isSelectAll=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batchmanage_layout);
		findById();
		click();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The progress dialog stays up until message 3 dismisses it.
		LogoDialog.show_Logo_Progress(this);
		new Thread(){
			@Override
			public void run() {
				// The adapter holds list_curFriends, which only the UI thread changes: the rows are
				// built here in a new list, and message 3 empties list_curFriends and refills it in
				// place, never replacing it.
				List<BatchFriends> friends=new ArrayList<BatchFriends>();
				list_selectedFriends.removeAll(list_selectedFriends);
				// getLocalGroupList always returns a list, possibly empty. When it is empty, no
				// rows are built and message 3 still runs with an empty list.
				local_grouplist=getLocalGroupList();
				if(local_grouplist!=null&&local_grouplist.size()!=0){
					// Only the first group is shown on entry. If it holds 3 friends, 3
					// BatchFriends copies are built, each starting unselected, because the flag
					// defaults to false.
					for(int i=0;i<local_grouplist.get(0).getChildList().size();i++){
						BatchFriends bf=new BatchFriends();
						bf.setNickName(local_grouplist.get(0).getChildList().get(i).getNickName());
						bf.setIntroduction(local_grouplist.get(0).getChildList().get(i).getIntroduction());
						bf.setUserheadUrl(local_grouplist.get(0).getChildList().get(i).getUserheadUrl());
						bf.setUCode(local_grouplist.get(0).getChildList().get(i).getUCode());
						bf.setGroupCode(local_grouplist.get(0).getChildList().get(i).getGroupCode());
						friends.add(bf);
					}
				}
				handler.obtainMessage(3, friends).sendToTarget();
			}
		}.start();
	}
	
	private void findById(){
		layout_back=(RelativeLayout) this.findViewById(R.id.back);
		layout_curGroup=(RelativeLayout) this.findViewById(R.id.batchmanage_layout_currentgroup);
		tv_curGroup=(TextView) this.findViewById(R.id.batchmanage_textview_currentgroup);
		tv_moveToGroup=(TextView) this.findViewById(R.id.batchmanage_textview_movetogroup);
		tv_selectAll=(TextView) this.findViewById(R.id.batchmanage_textview_selectall);
		lv_friends=(RewListview) this.findViewById(R.id.batchmanage_listview_friends);
		layout_title=(RelativeLayout) this.findViewById(R.id.batchmanage_layout_title);
		// list_curFriends is passed by reference, so later in-place edits plus
		// notifyDataSetChanged refresh the list.
		friendSelectAdapter=new FriendSelectAdapter(this,list_curFriends);
		lv_friends.setAdapter(friendSelectAdapter);
	}
	
	private void click(){
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BatchManageActivity.this.finish();
				// The exit animation is applied right after finish so it replaces the default
				// transition.
				BatchManageActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		layout_curGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow_groupSelect(BatchManageActivity.this,layout_title);
			}
		});
		tv_moveToGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取出被选中的好友
				for(int i=0;i<list_curFriends.size();i++){
					TestManager.Log("BatchManageActivity,before moveToGroup", "i="+i+",name="+list_curFriends.get(i).getNickName()+",isSelect="+list_curFriends.get(i).isSelected());
					if(list_curFriends.get(i).isSelected){
						list_selectedFriends.add(list_curFriends.get(i));
					}
				}
				for(int i=0;i<list_selectedFriends.size();i++){
					TestManager.Log("BatchManageActivity----------->被选中的好友分组", "i="+i+",name="+list_selectedFriends.get(i).getNickName());
				}
				// Codes are joined with commas and no trailing separator. For selected codes A, B
				// and C, the loop builds "A,B,C", which goes out as the "uCode" extra.
				if(list_selectedFriends.size()!=0){
					String uCode=list_selectedFriends.get(0).getUCode();
					for(int i=1;i<list_selectedFriends.size();i++){
						uCode=uCode.concat(",").concat(list_selectedFriends.get(i).getUCode());
					}
					TestManager.Log("BatchManageActivity","uCode="+uCode);
					Intent intent =new Intent(BatchManageActivity.this,MoveToGroupActivity1.class);
					intent.putExtra("uCode", uCode);
					startActivity(intent);
					BatchManageActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else{
					// With nothing selected, only a toast is shown and the screen stays put.
					UtilToast.showToastShort("没有选中任何好友", getApplicationContext());
				}
			}
		});
		tv_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flags are flipped on a worker thread. The list refresh and the label change
				// then happen on the UI thread through message 1 (clear all) or message 2 (select
				// all).
				if(isSelectAll){
					new Thread(){
						public void run() {
							for(int i=0;i<list_curFriends.size();i++){
								list_curFriends.get(i).setSelected(false);
							}
							handler.sendEmptyMessage(1);
						};
					}.start();
				}else{
					new Thread(){
						public void run() {
							for(int i=0;i<list_curFriends.size();i++){
								list_curFriends.get(i).setSelected(true);
							}
							handler.sendEmptyMessage(2);
						};
					}.start();
				}
			}
		});
	}
	
	/**
	 * A Friends copy with a selection flag. A new instance is made per row on every load or group
	 * switch, so selections never carry across groups.
	 */
	class BatchFriends extends Friends{
		private boolean isSelected=false;

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}
	
	/**
	 * Renders each BatchFriends with its name, introduction, head image and checkbox. The checkbox
	 * is the link that writes selection back into the row object.
	 */
	class FriendSelectAdapter extends BaseAdapter{
		private List<BatchFriends> list;
		private Context mContext;
		private LayoutInflater listContainer;
		private ImageLoader imageLoader;
		private DisplayImageOptions headOptions;
		
		public FriendSelectAdapter(Context context,List<BatchFriends> list){
			this.list=list;
			this.mContext=context;
			this.listContainer=LayoutInflater.from(mContext);
			imageLoader=Options.getFriendImageImageLoader(mContext);
			headOptions=Options.getHeadOptions();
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
			// The position doubles as the row id; no stable ids are used.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// New row views are inflated once and their child views cached in a Holder tag.
			// Recycled views reuse the Holder instead of looking the views up again.
			if(convertView==null){
				holder=new Holder();
				convertView=listContainer.inflate(R.layout.listitem_friendselect, null);
				holder.iv_headimage=(ImageView) convertView.findViewById(R.id.listitem_friendselect_userhead);
				holder.tv_name=(TextView) convertView.findViewById(R.id.listitem_friendselect_nickname);
				holder.tv_signature=(TextView) convertView.findViewById(R.id.listitem_friendselect_introduction);
				holder.cb_selected=(CheckBox) convertView.findViewById(R.id.listitem_friendselect_isselect);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			holder.tv_name.setText(list.get(position).getNickName());
			holder.tv_signature.setText(list.get(position).getIntroduction());
			// The head image loads asynchronously, with the head placeholder options.
        	imageLoader.displayImage(list.get(position).getUserheadUrl(), holder.iv_headimage, headOptions);
        	// Recycled rows keep the previous row's checkbox state, so the state is set from the
        	// model on every bind. setChecked is called only when the value differs, and with the
        	// previous row's listener removed so that it writes to no row.
        	holder.cb_selected.setOnCheckedChangeListener(null);
        	if(list.get(position).isSelected){
        		if(!holder.cb_selected.isChecked()){
        			holder.cb_selected.setChecked(true);
        		}
        	}else if(list.get(position).isSelected==false){
        		if(holder.cb_selected.isChecked()){
        			holder.cb_selected.setChecked(false);
        		}
        	}
        	// The listener captures this bind's final position, so a toggle writes only to the row
        	// now shown in this view. It is replaced again on the next bind.
        	holder.cb_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					list.get(position).setSelected(isChecked);
				}
			});
			return convertView;
		}
		class Holder{
			ImageView iv_headimage;
			TextView tv_name;
			TextView tv_signature;
			CheckBox cb_selected;
		}
	}
	
	/**
	 * Shows the stored groups in a full-width popup 500 pixels high below the title bar. Picking
	 * one replaces the friend rows with that group's members.
	 */
	private void showPopupWindow_groupSelect(Context context,View parent){
		View view=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_groupselect, null);
		// The final true makes the popup focusable, so it takes touches and the back key while
		// open.
		final PopupWindow popwindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,500,true);
		ListView listview=(ListView) view.findViewById(R.id.popwindow_groupselect_listview);
		GroupSelectAdapter adapter=new GroupSelectAdapter(this,local_grouplist);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Members are copied into fresh BatchFriends, so every row starts unticked. The
				// select-all label and flag are reset to match.
				tv_curGroup.setText(local_grouplist.get(position).getGName());
				List<Friends> tempList = local_grouplist.get(position).getChildList();
				list_curFriends.removeAll(list_curFriends);
				for(int i=0;i<tempList.size();i++){
					BatchFriends bf=new BatchFriends();
					bf.setNickName(tempList.get(i).getNickName());
					bf.setIntroduction(tempList.get(i).getIntroduction());
					bf.setUserheadUrl(tempList.get(i).getUserheadUrl());
					bf.setUCode(tempList.get(i).getUCode());
					bf.setGroupCode(tempList.get(i).getGroupCode());
					list_curFriends.add(bf);
				}
				for(int i=0;i<list_curFriends.size();i++){
					TestManager.Log("BatchManageActivity","i="+i+",isSelected="+list_curFriends.get(i).isSelected());
				}
				friendSelectAdapter.notifyDataSetChanged();
				//重置“全选”
				tv_selectAll.setText("全选");
				tv_selectAll.setTextColor(getResources().getColor(R.color.topic_bottom_light_textcolor));
				isSelectAll=false;
				// The popup closes only after the rows and label are updated.
				popwindow.dismiss();
			}
		});
		// A background drawable is set together with outside-touchable so that a tap outside the
		// window dismisses the popup.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setOutsideTouchable(true);
		popwindow.showAsDropDown(parent);
	}
	
	class GroupSelectAdapter extends BaseAdapter{
		private List<CircleGroup> list;
		private Context mContext;
		private LayoutInflater listContainer;
		
		public GroupSelectAdapter(Context context,List<CircleGroup> list){
			this.mContext=context;
			this.list=list;
			this.listContainer=LayoutInflater.from(mContext);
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
			if(convertView==null){
				holder=new Holder();
				convertView=listContainer.inflate(R.layout.listitem_groupselect, null);
				holder.tv_name=(TextView) convertView.findViewById(R.id.listitem_groupselect_name);
				holder.tv_number=(TextView) convertView.findViewById(R.id.listitem_groupselect_number);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			holder.tv_name.setText(list.get(position).getGName());
			// The number shown is the group's stored count field, not the size of its loaded
			// member list. A count of 5 shows as "(5)".
			holder.tv_number.setText("("+String.valueOf(list.get(position).getCount())+")");
			return convertView;
		}
		
		class Holder{
			TextView tv_name;
			TextView tv_number;
		}
	}
	
	private List<CircleGroup> getLocalGroupList(){
		// Opens the database belonging to the logged-in user, keyed by that user's code.
		DbUtils dbUserinfo=SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		List<GroupTable> localGroup_list = null;
		List<CircleGroup> tempGroup_list = new ArrayList<CircleGroup>();
		
		try {
			// If reading the group table fails, the exception is only printed. The list stays null
			// and the method returns an empty result.
			localGroup_list = dbUserinfo.findAll(GroupTable.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(localGroup_list!=null){
			for(int i=0;i<localGroup_list.size();i++){
				CircleGroup group = new CircleGroup();
				group.setCount(localGroup_list.get(i).getCount());
				group.setCreateDate(localGroup_list.get(i).getCreateDate());
				group.setGCode(localGroup_list.get(i).getGCode());
				group.setGName(localGroup_list.get(i).getGName());
				// Each group makes its own query: FriendsTable rows whose groupcode column equals
				// this group's code. A failed query leaves that group with an empty member list
				// but still adds the group.
				WhereBuilder builder=WhereBuilder.b("groupcode", "=", localGroup_list.get(i).getGCode());
				Selector selector=Selector.from(FriendsTable.class);
				selector=selector.where(builder);
				List<FriendsTable> list_friendtable=null;
				try{
					list_friendtable=dbUserinfo.findAll(selector);
				}catch (DbException e) {
					e.printStackTrace();
				}
				
				List<Friends> list_friends = new ArrayList<Friends>();
				if(list_friendtable!=null){
					for(int j=0;j<list_friendtable.size();j++){
						Friends friend = new Friends();
						friend.setNickName(list_friendtable.get(j).getNickName());
						friend.setUserHead(list_friendtable.get(j).getUserHead());
						friend.setUserheadUrl(list_friendtable.get(j).getUserHeadUrl());
						friend.setUCode(list_friendtable.get(j).getUCode());
						friend.setGroupCode(list_friendtable.get(j).getGroupCode());
						friend.setGroupName(list_friendtable.get(j).getGroupName());
						friend.setIntroduction(list_friendtable.get(j).getIntroduction());
						list_friends.add(friend);
					}
				}
				
				group.setChildList(list_friends);
				tempGroup_list.add(group);
			}
		}
		
		// The database is closed only after all the per-group queries. The returned list is never
		// null: it is empty when there are no groups or the group read failed.
		dbUserinfo.close();
		return tempGroup_list;
	}
}
