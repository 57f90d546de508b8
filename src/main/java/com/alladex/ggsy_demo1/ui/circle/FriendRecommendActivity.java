/*
 * Shows a list of recommended users and lets the current user follow them into one of their
 * locally stored groups. getRecommentUser posts a request and feeds the XML reply to a SAX
 * handler, which fills list_recommendUser. When the document ends, isAttention queries each user's
 * follow status one request at a time, then copies the results into list and binds the adapter.
 * Following a user goes showDialog_attentionOptions → attentionOpition → saveChangesToDB. Those
 * steps update the shared Friends objects, the local group and friend tables, and the stored
 * follow count.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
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

/**
 * 好友推荐
 */
public class FriendRecommendActivity extends Activity{

	private RelativeLayout btn_back;
	private EditText edit_search;
	private RewListview listview;
	private TextView text_another;
	private SearchResultAdapter adapter;
	/**
	 * Rebuilt by each SAX parse; every position passed to the list click handlers indexes both
	 * this list and list, because list is refilled from it in the same order.
	 */
	private List<Friends> list_recommendUser;
	/**
	 * Backing list of the adapter, kept as the same object so the adapter sees refills; its
	 * contents are cleared and copied from list_recommendUser rather than replaced.
	 */
	private List<Friends> list=new ArrayList<Friends>();

	private TextView text_instruction;
	private Dialog dialog_groups;

	/**
	 * Index into list_recommendUser of the next user whose follow status isAttention will query;
	 * reset to 0 at the end of each parse.
	 */
	private int curIndex=0;

	// 异步图片加载
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions headoptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendrecommend_layout);
		
		findById();
		
		init();
		
		click();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 matches the startActivityForResult call in the list click handler; result
		// code 1 is the only result that carries a changed follow state back.
		if (requestCode==1&&resultCode==1) {
			String isAttention=data.getStringExtra("isattention");
			int position=data.getIntExtra("position", -1);

			// The Friends object in list is the same instance held by list_recommendUser, so this
			// one setter updates both before the adapter redraws.
			if (isAttention!=null&&!isAttention.equals("")&&position!=-1) {
				list.get(position).setIsAttention(isAttention);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void init() {
		if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			getRecommentUser();
		}else {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}
	}

	private void findById() {
		btn_back=(RelativeLayout) findViewById(R.id.back);

		edit_search=(EditText) findViewById(R.id.friendrecommend_editText_content);
		
		listview=(RewListview) findViewById(R.id.friendrecommend_listview);

		text_another=(TextView) findViewById(R.id.friendrecommend_textview_another);

		text_instruction=(TextView) findViewById(R.id.friendrecommend_textview_instruction);
	}
	
	/**
	 * Builds a group picker for following the user at list_position; picking a group closes the
	 * dialog and sends the follow request with that group's code, while the add row only closes
	 * it.
	 */
	private void showDialog_attentionOptions(final List<GroupTable> group_list,final String pCode,final String type,final int list_position) {
		dialog_groups=new Dialog(this,R.style.dialog);
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.dialog_showgroups, null);
		
		RelativeLayout addGroups=(RelativeLayout) view.findViewById(R.id.dialog_showgroups_add);
		ListView listview=(ListView) view.findViewById(R.id.dialog_showgroups_listview);
		
		TextView instruction=(TextView) view.findViewById(R.id.dialog_showgroups_instruction);
		
		// A null list comes from getGruopsFromDB when the query throws; the dialog then shows only
		// the instruction text and has no rows to click.
		if (group_list!=null) {
			ShowGroupsAdapter adapter=new ShowGroupsAdapter(group_list);
			listview.setAdapter(adapter);
		}else {
			instruction.setVisibility(View.VISIBLE);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				dialog_groups.dismiss();

				attentionOpition(pCode, group_list.get(position).getGCode(), type, list_position);
			}
		});
		
		addGroups.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_groups.dismiss();
			}
		});
		
		dialog_groups.setContentView(view);
		
		// Dialog is sized from the stored screen dimensions, e.g. 1080×1920 gives 864×1152 pixels.
		int width=StaticAttribute.ScreenWidth*4/5;
		int height=StaticAttribute.ScreenHeight*3/5;
		Window dialogWindow=dialog_groups.getWindow();
		WindowManager.LayoutParams p=dialogWindow.getAttributes();
		p.width=width;
		p.height=height;
		dialogWindow.setAttributes(p);
		dialog_groups.show();
	}
	
	/**
	 * Reads every group for the current user; a DbException is swallowed and leaves the result
	 * null.
	 */
	private List<GroupTable> getGruopsFromDB() {
		List<GroupTable> localGroup_list=null;
		DbUtils dbUserinfo=SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		
		try {
			localGroup_list=dbUserinfo.findAll(GroupTable.class);
		} catch (DbException e) {
		}
		
		dbUserinfo.close();
		return localGroup_list;
	}
	
	/**
	 * Must run after the user's group code has been set to the chosen gCode, because the group
	 * lookup below uses that code.
	 */
	private void saveChangesToDB(int position) {
		GroupTable group=null;
		DbUtils dbUserinfo=SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		
		try {
			group=dbUserinfo.findFirst(Selector.from(GroupTable.class).where(WhereBuilder.b("gcode", "=", list_recommendUser.get(position).getGroupCode())));
		} catch (DbException e) {
		}
		
		if (group!=null) {
			// Raises the chosen group's member count by one, e.g. 4 becomes 5; when no group
			// matches, nothing is updated and the saved friend gets a null group name.
			group.setCount(group.getCount()+1);
		}
		
		if (group!=null) {
			try {
				dbUserinfo.update(group);
			} catch (DbException e) {
			}
		}
		
		FriendsTable friend=new FriendsTable();
		friend.setUCode(list_recommendUser.get(position).getUCode());
		friend.setGroupCode(list_recommendUser.get(position).getGroupCode());
		friend.setUserHeadUrl(list_recommendUser.get(position).getUserheadUrl());
		friend.setNickName(list_recommendUser.get(position).getNickName());
		friend.setIntroduction(list_recommendUser.get(position).getIntroduction());
		friend.setGroupName(group!=null ? group.getGName() : null);
		
		try {
			dbUserinfo.save(friend);
		} catch (DbException e) {
		}
		
		dbUserinfo.close();
		
		String attentionnum=SQLTable.userinfo.getAttentionnum();
		// The follow count is kept as a string, so "12" is parsed and stored back as "13"; an
		// empty value is left unchanged.
		if (!StringUtil.isEmpty(attentionnum)) {
			SQLTable.userinfo.setAttentionnum(String.valueOf(Integer.parseInt(attentionnum)+1));
		}
		// The updated user record is written to a separate database at a fixed storage path, not
		// to the per-user database used above.
		DbUtils db=DbUtils.create(this, "/sdcard/weishe/", "userinfo.db");
		try {
			db.update(SQLTable.userinfo);
		} catch (DbException e) {
		}
		db.close();
	}
	
	private void click() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FriendRecommendActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		// Tapping the search field opens the separate user search screen instead of searching
		// here.
		edit_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FriendRecommendActivity.this, SearchUserActivity.class));
				overridePendingTransition(R.anim.fade_outs, R.anim.fade_ins);
			}
		});
		
		// Loads a new batch of recommendations, which rebuilds both lists and the adapter through
		// the same path as the first load.
		text_another.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
					getRecommentUser();
				}else {
					UtilToast.showToast_Network_unaviable(getApplicationContext());
				}
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opened with request code 1 so onActivityResult can apply a follow change made on
				// the detail screen to the row at this position.
				Intent intent=new Intent(FriendRecommendActivity.this, UserinfoDetailActivity2.class);
				
				String uCode=list.get(position).getUCode();
				String gCode=list.get(position).getGroupCode();
				String nickName=list.get(position).getNickName();

				String headImageNetworkUrl=list.get(position).getUserheadUrl();
				if (headImageNetworkUrl!=null&&!headImageNetworkUrl.equals("")) {
					intent.putExtra("headImage", headImageNetworkUrl);
				}
				
				intent.putExtra("position", position);
				intent.putExtra("uCode", uCode);
				intent.putExtra("gCode", gCode);
				intent.putExtra("nickName", nickName);
				
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	
	private void getRecommentUser() {
		AsyncHttpClient client=new AsyncHttpClient();
		String url=NetWorkConfig.getRecommendUser;
		
		RequestParams params=new RequestParams();
		params.put("uCode", SQLTable.userinfo.getuCode());
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		
		// The progress dialog stays up through parsing and every status query; isAttention
		// dismisses it once the last user has been checked.
		LogoDialog.show_Logo_Progress(FriendRecommendActivity.this);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (content!=null) {
					try {
						// Parsing runs synchronously inside the handler constructor, so any parse
						// failure lands in this catch, which hides the progress dialog and shows a
						// network error.
						InputStream input=new ByteArrayInputStream(content.getBytes());

						InputStreamReader inputReader=new InputStreamReader(input,"UTF-8");
						InputSource inputResource=new InputSource(inputReader);
						new SaxParseService_Recommend(inputResource);
						
					} catch (Exception e) {
						LogoDialog.dismiss();
						UtilToast.showToast_Network_ungeilivable(getApplicationContext());
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				LogoDialog.dismiss();
				UtilToast.showToast_Network_ungeilivable(getApplicationContext());
			}
		});
	}
	
	/**
	 * Sends a follow request for the user at position into group gCode; type "1" is the only value
	 * passed in this class.
	 */
	private void attentionOpition(String pCode,final String gCode,final String type,final int position) {
		
		if (!NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}else {
			AsyncHttpClient client=new AsyncHttpClient();
			String url=NetWorkConfig.attentionOptions;
			
			RequestParams params=new RequestParams();
			params.put("pCode", pCode);
			params.put("fCode", list_recommendUser.get(position).getUCode());
			params.put("gCode", gCode);
			params.put("type", type);
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			
			LogoDialog.show_Logo_Progress(FriendRecommendActivity.this);
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					LogoDialog.dismiss();
					if (content!=null) {
						// Status stays 0 if the reply has no Status child, which makes the failure
						// toast below appear.
						int status=0;
						Element root=XmlDom.getElementRoot(content);
						NodeList nodelist=root.getChildNodes();
						
						for (int i = 0; i < nodelist.getLength(); i++) {
							if (nodelist.item(i).getNodeName().equals("Status")) {
								status=Integer.parseInt(nodelist.item(i).getTextContent());
								
								// Any positive status counts as success. The user is marked
								// followed in the shared object, list is refilled from
								// list_recommendUser, and the adapter is redrawn. Only then are
								// the database changes written.
								if (status>0) {
									list_recommendUser.get(position).setGroupCode(gCode);
									list_recommendUser.get(position).setIsAttention("1");

									list.removeAll(list);
									if (list_recommendUser!=null) {
										for (int k = 0; k <list_recommendUser.size(); k++) {
											list.add(list_recommendUser.get(k));
										}
									}
									adapter.notifyDataSetChanged();
									
									saveChangesToDB(position);
								}
							}
						}
						if (status<=0) {
							UtilToast.showToastShort(getResources().getString(R.string.attention_failure), FriendRecommendActivity.this.getApplicationContext());
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error) {
					LogoDialog.dismiss();
					UtilToast.showToastShort(getResources().getString(R.string.attention_failure), FriendRecommendActivity.this.getApplicationContext());
				}
			});
		}
	}
	
	/**
	 * Builds Friends objects from the recommendation XML; as an inner class its callbacks write
	 * straight into the activity's list_recommendUser and curIndex.
	 */
	class SaxParseService_Recommend extends DefaultHandler {
		
		private Friends friend=null;
		private String preTag=null;

		public SaxParseService_Recommend() {
		}
		
		/**
		 * Parses the whole stream on construction using a fresh handler from the no-argument
		 * constructor; external entity features are turned off when the parser factory supports
		 * them.
		 */
		public SaxParseService_Recommend(InputSource xmlStream) throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 禁止解析外部实体
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			SAXParser parser = factory.newSAXParser();
			SaxParseService_Recommend handler = new SaxParseService_Recommend();
			parser.parse(xmlStream, handler);
		}
		// 解析xml开始文档
		@Override
		public void startDocument() throws SAXException {
			// Each parse starts a new list, so results from an earlier load are dropped.
			list_recommendUser=new ArrayList<Friends>();
		}
		// 开始元素时调用
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			// Each Users element starts a new Friends object, and the text fields read inside it
			// are stored on that object.
			if ("Users".equals(qName)) {
				friend=new Friends();
			}
			
			preTag=qName;
		}
		// 结束元素时调用
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			
			if("Users".equals(qName)){
				list_recommendUser.add(friend);
				friend=null;
			}
			
			// Clearing the tag stops whitespace between elements from being written into a field
			// by characters.
			preTag=null;
		}
		// 结束xml文档
		@Override
		public void endDocument() throws SAXException {
			// Starts the status checks from the first parsed user; the adapter is only built after
			// all of them finish.
			curIndex = 0;
			isAttention();
		}
		// 解析节点内容
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			
			if (preTag!=null) {
				String content = new String(ch, start,length);
				
				if("UCode".equals(preTag)){
					friend.setUCode(content);
				}else if("NickName".equals(preTag)){
					friend.setNickName(content);
				}else if("UserHead".equals(preTag)){
					friend.setUserheadUrl(content);
				}else if("Introduction".equals(preTag)){
					friend.setIntroduction(content);
				}
			}
		}
	}
	
	/**
	 * Lists group names from the local group table in the picker dialog, reusing row views through
	 * Holder.
	 */
	class ShowGroupsAdapter extends BaseAdapter{

		private List<GroupTable> list;
		
		ShowGroupsAdapter(List<GroupTable> list) {
			this.list=list;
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
			Holder holder=null;
			
			if (convertView==null) {
				holder=new Holder();
				
				convertView=getLayoutInflater().inflate(R.layout.listitem_dialog_selectalbum, null);
				holder.content=(TextView) convertView.findViewById(R.id.listitem_dialog_selectalbum_content);
				
				convertView.setTag(holder);
			}else {
				holder=(Holder) convertView.getTag();
			}
			
			holder.content.setText(list.get(position).getGName());
			
			return convertView;
		}
		
		class Holder{
			TextView content;
		}
		
	}

	/**
	 * Renders each recommended user with name, introduction, avatar and a follow button whose
	 * image and enabled state follow getIsAttention.
	 */
	class SearchResultAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater listContainer;
		private List<Friends> list;
		
		public SearchResultAdapter(Context context,List<Friends> list) {
			this.mContext=context;
			this.list=list;
			
			listContainer=LayoutInflater.from(mContext);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			
			if (convertView==null) {
				holder=new Holder();
				convertView=listContainer.inflate(R.layout.listitem_searchresult, null);
				
				holder.userHead=(ImageView) convertView.findViewById(R.id.listitem_searchresult_userhead);
				holder.nickName=(TextView) convertView.findViewById(R.id.listitem_searchresult_nickname);
				holder.introduction=(TextView) convertView.findViewById(R.id.listitem_searchresult_introduction);
				holder.isAttention=(ImageView) convertView.findViewById(R.id.listitem_searchresult_isattention);
				
				convertView.setTag(holder);
			}else {
				holder=(Holder) convertView.getTag();
			}
			
			holder.nickName.setText(list.get(position).getNickName());
			holder.introduction.setText(list.get(position).getIntroduction());
			if (list.get(position).getIsAttention()!=null) {
				// Only "0" and "1" change the button. Any other value leaves the image and enabled
				// state from the recycled row as they were.
				if (list.get(position).getIsAttention().equals("0")) {//未关注
					holder.isAttention.setBackgroundResource(R.drawable.un_attention);
					holder.isAttention.setEnabled(true);
				}else if(list.get(position).getIsAttention().equals("1")){//已关注
					holder.isAttention.setBackgroundResource(R.drawable.already_attention);
					holder.isAttention.setEnabled(false);

				}
			}
			if (list.get(position).getUserheadUrl()!=null) {
				imageLoader.displayImage(list.get(position).getUserheadUrl(), holder.userHead, headoptions);
			}
			
			// The listener is set again on each bind, so a recycled view acts on its current
			// position; it does nothing unless the user is still marked "0".
			holder.isAttention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//未关注
					if ("0".equals(list.get(position).getIsAttention())) {
						// The current user's code is the pCode, and the groups are read fresh from
						// the database on every tap.
						showDialog_attentionOptions(getGruopsFromDB(), SQLTable.userinfo.getuCode(), "1", position);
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

	//验证是否关注
	private void isAttention() {
		// Ends the chain of status queries. With 3 users it queries indexes 0, 1 and 2, then sees
		// curIndex equal to 3 and renders. An empty result renders at once.
		if (curIndex==list_recommendUser.size()) {
			list.removeAll(list);
			if (list_recommendUser!=null) {
				for (int i = 0; i < list_recommendUser.size(); i++) {
					list.add(list_recommendUser.get(i));
				}
			}

			adapter=new SearchResultAdapter(FriendRecommendActivity.this, list);
			listview.setAdapter(adapter);

			text_instruction.setVisibility(View.VISIBLE);
			text_another.setVisibility(View.VISIBLE);
			LogoDialog.dismiss();
		}else {
			// Only one status request is in flight at a time; each callback advances curIndex and
			// calls this method again for the next user.
			AsyncHttpClient client=new AsyncHttpClient();
			String url=NetWorkConfig.isAttentionTwo;
			
			RequestParams params=new RequestParams();
			params.put("pCode", SQLTable.userinfo.getuCode());
			params.put("fCode", list_recommendUser.get(curIndex).getUCode());
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content!=null) {
						Element root=XmlDom.getElementRoot(content);
						NodeList nodelist=root.getChildNodes();
						for (int i = 0; i < nodelist.getLength(); i++) {
							if (nodelist.item(i).getNodeName().equals("Status")) {
								int status=Integer.parseInt(nodelist.item(i).getTextContent());
								// Status 0 and 10 set the flag to "0", and 1 and 5 set it to "1".
								// Any other code leaves the user's flag as the parse left it.
								if (status==0) {//未关注
									list_recommendUser.get(curIndex).setIsAttention("0");
								}else if (status==1) {
									list_recommendUser.get(curIndex).setIsAttention("1");
								}else if (status==5) {
									list_recommendUser.get(curIndex).setIsAttention("1");
								}else if (status==10) {
									list_recommendUser.get(curIndex).setIsAttention("0");
								}
							}
						}
					}
					
					curIndex++;
					isAttention();
				}
				
				@Override
				public void onFailure(Throwable error) {
					// A failed request still moves on, so one bad user cannot stall the list or
					// leave the progress dialog open.
					curIndex++;
					isAttention();
				}
			});
		}
	}
}
