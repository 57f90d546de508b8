/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, filtered to image posts when the
 * launching intent passes TType "1". At start it fills the list from the local per-user database
 * and queries the server only when nothing is stored. Pull-to-refresh and load-more go to the
 * server when a network is available. Without one, refresh trims the list and load-more pages
 * through stored rows. Server replies are parsed and written to the database on a worker thread,
 * which hands the new rows to the UI thread and then prunes old rows. Two handlers turn messages
 * into detail or comment screens, and the results of those screens update the counts shown in the
 * list.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.adapter.MyTopicListAdapter3;
import com.alladex.ggsy_demo1.common.TopicUp;
import com.alladex.ggsy_demo1.dbtable.MyTopicTable;
import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.interfaceBack.OnRefreshListener;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.ui.index.SendCommentActivity;
import com.alladex.ggsy_demo1.ui.index.TibetDetailActivity3;
import com.alladex.ggsy_demo1.ui.index.TopicDetail_JournalActivity;
import com.alladex.ggsy_demo1.ui.index.TopicDetail_TopicActivity;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.RefreshListView;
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
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * 我的话题视图类.(话题，视觉，日记)
 * 
 */
public class MyTopicActivity extends Activity {

	/** The title. */
	private TextView title;
	
	/** The mytopic listview. */
	private RefreshListView listview;
	
	/** The optionstopic. */
	private DisplayImageOptions topicoptions;
	
	/** The headoptions. */
	private DisplayImageOptions headOptions;
	
	/** The list adapter. */
	private MyTopicListAdapter3 listAdapter;
	
	/** The user info db. */
	private DbUtils userInfoDb;
	
	/** The myhandler. */
	public static MyHandler myHandler;
	
	/** The pullup. */
	private final int PULLUP = 1;
	
	/** The drop down. */
	private final int DROP_DOWN = 0;
	
	/** The default. */
	private final int DEFAULT = -1;
	
	/** The topic list. */
	private List<MyTopicTable> topicList = new ArrayList<MyTopicTable>();
	
	/** The stored topic list. */
	private List<MyTopicTable> localTopicList = null;
	
	/** The downloaded topic list. */
	private List<MyTopicTable> downTopicList = new ArrayList<MyTopicTable>();

	/** The image loader. */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/** The ttype. */
	private String tType = "all";

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytibet_layout);
		title = (TextView) findViewById(R.id.mytopic_textview_title);
		// TType selects what is loaded; a missing extras bundle or a missing key leaves it as
		// "all", which loads every post type.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			tType = b.getString("TType");
			if (tType == null) {
				tType = "all";
			}
		}
		// Only "1" gets the image title; every other value, including "all", shows the general
		// title.
		if (tType.equals("1")) {
			title.setText(getResources().getString(R.string.my_image));	
		} else {
			title.setText(getResources().getString(R.string.my_weishoot));
		}
		// Stored in the static field so code outside this activity can post messages to it;
		// created here on the main thread, it binds to that thread's looper.
		myHandler = new MyHandler();
		topicoptions = Options.getTopicoptions();
		headOptions = Options.getHeadOptions();
		listview = (RefreshListView) MyTopicActivity.this
				.findViewById(R.id.mytibet_listview);
		// The adapter is given topicList itself, so every later add or clear on that list shows
		// after notifyDataSetChanged; the adapter reports taps through mHandler.
		listAdapter = new MyTopicListAdapter3(MyTopicActivity.this, topicList,
				topicoptions, headOptions, mHandler);
		listview.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		// Runs after the adapter is set because getTopicDate adds rows and notifies it.
		getTopicDate();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends message 7 to SQLTable's shared handler before the screen closes.
				SQLTable.handler.sendEmptyMessage(7);
				MyTopicActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			}
		});
		listview.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh uses PULLUP, which makes the worker thread replace the whole
				// list with the first page from the server.
				if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
					getTopic(PULLUP);
				} else {
					// Offline, refresh keeps only the first ten rows, so a list of 25 drops back
					// to 10; a list of ten or fewer is left as is.
					if (topicList.size() > 10) {
						List<MyTopicTable> firstTen = new ArrayList<MyTopicTable>();
						for (int i = 0; i < 10; i++) {
							firstTen.add(topicList.get(i));
						}
						// removeAll on itself empties the list; copying the first ten back keeps
						// the same list object the adapter holds.
						topicList.removeAll(topicList);
						if (firstTen.size() > 0) {
							for (int i = 0; i < firstTen.size(); i++) {
								topicList.add(firstTen.get(i));
							}
						}
						listview.onRefreshFinish();
						listAdapter.notifyDataSetChanged();
					} else {
						listview.onRefreshFinish();
						listAdapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onLoadMoring() {
				if (NetWorkContent.isNetworkAvailable(getApplicationContext())) {
					// Load-more uses DROP_DOWN, which sends the last row's create time so the
					// server returns the page after it.
					getTopic(DROP_DOWN);
				} else {
					// Offline paging reads the stored rows in ascending save time and closes the
					// database right after the query.
					userInfoDb = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
					try {
						localTopicList = findStoredTopics(userInfoDb);
						userInfoDb.close();
						if (localTopicList == null || (localTopicList.size() == 0)
								|| topicList.size() == 0) {
							UtilToast.showToastShort("暂无要加载的数据,请链接网络",getApplicationContext());
							listview.onRefreshFinish();
							listAdapter.notifyDataSetChanged();
						} else {
							// Collects stored rows saved earlier than the last row currently
							// shown.
							List<MyTopicTable> olderTopics = new ArrayList<MyTopicTable>();
							for (int i = 0; i < localTopicList.size(); i++) {
								if (localTopicList.get(i).getLocalSaveTime().getTime() < 
										topicList.get(topicList.size()-1).getLocalSaveTime().getTime()) {
									olderTopics.add(localTopicList.get(i));
								}
							}
							if (olderTopics == null || olderTopics.size() == 0) {
								listview.onRefreshFinish();
								UtilToast.showToastShort("暂无要加载的数据,请链接网络",getApplicationContext());
								listAdapter.notifyDataSetChanged();
							} else {
								listview.onRefreshFinish();
								// Walks from the end of the ascending list, so the newest of the
								// older rows come first; with 15 older rows, i runs from 14 down
								// to 5 and adds 10 rows.
								if(olderTopics.size()>10){
									for (int i = olderTopics.size()-1; i >olderTopics.size()-11; i--) {
										topicList.add(olderTopics.get(i));
										listAdapter.notifyDataSetChanged();
									}
								}else{
									// With ten or fewer older rows, all of them are added, newest
									// first.
									for (int i = olderTopics.size()-1; i >-1; i--) {
										topicList.add(olderTopics.get(i));
										listAdapter.notifyDataSetChanged();
									}
								}	
							}
						}
					} catch (DbException e) {
						// A failed query only ends the loading indicator and leaves the list
						// unchanged.
						listview.onRefreshFinish();
					}
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position 0 is the header, size+1 the footer
				if (position == 0 || position == topicList.size()+1) {
					
				}else if(topicList.get(position-1).getTcode() != null){
					// List positions are shifted by one for the header, so row i of topicList is
					// at position i+1; rows without a tcode are ignored.
					Topic topicentity = new Topic();
					Intent intent = null;
					// TType "0" opens the journal detail and "2" the topic detail, both with the
					// text content; "1" opens the image detail without it; any other type builds
					// no intent, so nothing opens.
					if(topicList.get(position-1).getTType().equals("0")){
						intent = new Intent(MyTopicActivity.this
								.getApplicationContext(),
								TopicDetail_JournalActivity.class);
						topicentity.setContent(topicList.get(position-1).getContent());
					}else if(topicList.get(position-1).getTType().equals("1")){
						intent = new Intent(MyTopicActivity.this
								.getApplicationContext(),
								TibetDetailActivity3.class);
					}else if(topicList.get(position-1).getTType().equals("2")){
						intent = new Intent(MyTopicActivity.this
								.getApplicationContext(),
								TopicDetail_TopicActivity.class);
						topicentity.setContent(topicList.get(position-1).getContent());
					}
					topicentity.setTType(topicList.get(position-1).getTType());
					topicentity.setNickName(topicList.get(position-1).getNickName());
					topicentity.setTCode(topicList.get(position-1).getTcode());
					topicentity.setSeverHeadImage(topicList.get(position-1).getSeverHeadimage());
					topicentity.setCreateDate(topicList.get(position - 1)
							.getCreateTime());
					topicentity.setTitle(topicList.get(position-1).getTitle());
					topicentity.setGood(topicList.get(position-1).getPraiseNumber());
					topicentity.setCom(topicList.get(position-1).getCommentNumber());
					topicentity.setPraise(topicList.get(position-1).isPraise());
					topicentity.setFalg(topicList.get(position-1).getFalg());
					topicentity.setBigphonenetworkurl(topicList.get(position-1).getBigphonenetworkurl());
					topicentity.setUCode(topicList.get(position-1).getuCode());
					topicentity.setSmallPhotonetwork(topicList.get(position-1).getSmallphotonetwork());
					topicentity.setcFrom(topicList.get(position-1).getcFrom());
					Bundle bundle = new Bundle();
					bundle.putSerializable("topicentity", topicentity);
					bundle.putBoolean("isScroll", false);
					// Request code 2 sends the detail screen's result to the count update in
					// onActivityResult; position is the index into topicList.
					if(intent != null){
						intent.putExtras(bundle);
						intent.putExtra("position", position - 1);
						intent.putExtra("topicFrom", 21);
						MyTopicActivity.this.startActivityForResult(intent, 2);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing so it does not outlive the screen.
		UtilToast.cancelToast();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Also done on stop, so moving to a detail screen clears the toast as well.
		UtilToast.cancelToast();
	}

	/**
	 * Receives messages from the adapter and the worker thread: 2 opens a detail screen from the
	 * sender's bundle, 5 redraws after rows were added, and 6 reports that the reply held no rows.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b;
			Intent intent;
			switch (msg.what) {
			case 2:
				// open the detail page for the topic type
				b = msg.getData();
				String type = b.getString("TType");
				intent = null;
				if(type.equals("0")){
					intent = new Intent(MyTopicActivity.this
							.getApplicationContext(),
							TopicDetail_JournalActivity.class);
				}else if(type.equals("1")){
					intent = new Intent(MyTopicActivity.this
							.getApplicationContext(),
							TibetDetailActivity3.class);
				}else if(type.equals("2")){
					intent = new Intent(MyTopicActivity.this
							.getApplicationContext(),
							TopicDetail_TopicActivity.class);
				}
				if(intent != null){
					// The sender's whole bundle is forwarded as the detail screen's extras.
					intent.putExtras(b);
					intent.putExtra("topicFrom", 21);
					MyTopicActivity.this.startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
				break;
			case 5:
				// list updated
				listAdapter.notifyDataSetChanged();
				listview.onRefreshFinish();
				break;
			// Sent when a server reply parses to zero rows; it stops the indicator and shows a
			// no-more-data toast.
			case 6:
				// nothing new loaded
				listview.onRefreshFinish();
				UtilToast.showToastShort(getResources().getString(R.string.no_more_data),
						MyTopicActivity.this.getApplicationContext());
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 发表评论
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from the comment screen: one comment was added, so the count string is
		// parsed and incremented, turning "4" into "5".
		if (requestCode == 1 && resultCode == 1 && data != null) {
			int position = data.getExtras().getInt("position");
			topicList.get(position).setCommentNumber(
					String.valueOf(Integer.parseInt(topicList.get(position)
							.getCommentNumber()) + 1));
			listAdapter.notifyDataSetChanged();
		}
		// Request 2 comes from a detail screen, which returns the current comment count, praise
		// count and the user's own praise flag; these replace the row's values outright.
		if (requestCode == 2 && resultCode == 1 && data != null) {
			int position = data.getExtras().getInt("position");
			String comment = data.getExtras().getString("comment");
			String good = data.getExtras().getString("good");
			boolean isgoodbyme = data.getExtras().getBoolean("goodbyme");
			topicList.get(position).setCommentNumber(comment);
			topicList.get(position).setPraiseNumber(good);
			topicList.get(position).setPraise(isgoodbyme);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The stored topics by save time. Only tType "1" filters by the ttype column; any other value
	 * loads every stored topic.
	 */
	private List<MyTopicTable> findStoredTopics(DbUtils db) throws DbException {
		// Results are in ascending save_time order, which callers rely on when they walk from the
		// end to get the newest rows.
		if (tType.equals("1")) {
			return db.findAll(Selector.from(MyTopicTable.class).where(WhereBuilder.b("ttype", "=", tType)).orderBy("save_time"));
		}
		return db.findAll(Selector.from(MyTopicTable.class).orderBy("save_time"));
	}

	/**
	 * Loads the topics saved locally, or from the server if there are none.
	 */
	private void getTopicDate() {
		// A failed query leaves localTopicList as it was, null on first use, which falls through
		// to the server load.
		userInfoDb = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		try {
			localTopicList = findStoredTopics(userInfoDb);
		} catch (DbException e) {}
		userInfoDb.close();
		if (localTopicList == null || (localTopicList.size() == 0)
				) {
			// With nothing stored and no network, the list stays empty.
			if (NetWorkContent.isNetworkAvailable(MyTopicActivity.this)) {
				getTopic(DEFAULT);
			}
		} else {
			// show at most the 10 newest saved topics
			if(localTopicList.size()>10){
				// Loops from the last, newest stored row downward; with 13 stored rows, i runs
				// from 12 down to 3, so exactly 10 rows are added.
				for (int i = localTopicList.size()-1; i >localTopicList.size()-11; i--) {
					topicList.add(localTopicList.get(i));
					listAdapter.notifyDataSetChanged();
				}
			}else{
				for (int i = localTopicList.size()-1; i >-1; i--) {
					topicList.add(localTopicList.get(i));
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Loads topics from the server.
	 *
	 * @param falge the falge
	 */
	private void getTopic(final int falge) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "";
		// Image posts (tType "1") use the user picture endpoint; any other type uses the topic
		// endpoint; both pass the user's code twice.
		if(tType.equals("1")){
			url = NetWorkConfig.getUserPicTopic;
			// Refresh and the first load send an empty time to get the newest page; load-more
			// passes the create time of the last row as the paging point.
			if (falge == PULLUP || falge == DEFAULT) {
				params = NetWorkParams.getUserPicTopic(
						"1","", SQLTable.userinfo.getuCode(), SQLTable.userinfo.getuCode());
			} else {
				// With an empty list there is no paging point, so the request goes out with empty
				// params.
				if(topicList.size() !=0){
					params = NetWorkParams.getUserPicTopic("1",topicList.get(topicList.size()-1).getCreateTime(),
							SQLTable.userinfo.getuCode(),
							SQLTable.userinfo.getuCode());
				}
			}
		}else{
			url = NetWorkConfig.getOnlyTopic;
			if (falge == PULLUP || falge == DEFAULT) {
				params = NetWorkParams.getOnlyTopic(
						"1", "", "1", SQLTable.userinfo.getuCode(), SQLTable.userinfo.getuCode(),"");
			} else {
				if(topicList.size() !=0){
					params = NetWorkParams.getOnlyTopic("1","",
						"1",SQLTable.userinfo.getuCode(),SQLTable.userinfo.getuCode(),topicList.get(topicList.size()-1).getCreateTime());
				}
			}
		}
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first load shows the blocking progress dialog; refresh and load-more
				// rely on the list's own indicator.
				if (falge == DEFAULT) {
					LogoDialog.show_Logo_Progress(MyTopicActivity.this);

				}
			}

			@Override
			public void onSuccess(String content) {
				if (falge == DEFAULT) {
					LogoDialog.dismiss();
				}
				// Parsing and database writes run on a new thread so the UI thread is not held up.
				new savaData(content, falge).start();
			}

			@Override
			public void onFailure(Throwable error) {
				if (falge == DEFAULT) {
					LogoDialog.dismiss();
				}
				// Any failure clears the refresh or load-more indicator and shows a timeout toast.
				listview.onRefreshFinish();
				UtilToast.showToastShort("网络链接超时",
						MyTopicActivity.this.getApplicationContext());
			}
		});
	}

	/**
	 * One worker runs per successful reply; it parses into a fresh downTopicList, hands the rows
	 * to the UI thread and then updates the per-user database.
	 */
	class savaData extends Thread {
		String content;
		int falge;

		public savaData(String content, int falge) {
			this.content = content;
			this.falge = falge;
		}

		public void run() {
			downTopicList = new ArrayList<MyTopicTable>();
			// MytopicAllUp fills downTopicList and returns a count; a count of zero or less sends
			// message 6 instead.
			if (TopicUp.MytopicAllUp(content, downTopicList) > 0) {
				// topicList is the adapter's own list, so it changes on the UI thread and message 5
				// redraws it at once.
				runOnUiThread(new Runnable() {
					public void run() {
						// PULLUP replaces the list; load-more and the first load append to it.
						if (falge == PULLUP) {
							topicList.removeAll(topicList);
						}
						for (int i = 0; i < downTopicList.size(); i++) {
							topicList.add(downTopicList.get(i));
						}
						// dispatchMessage handles message 5 at once inside this UI-thread
						// runnable, so the redraw follows the list change without waiting in the
						// queue.
						mHandler.dispatchMessage(mHandler.obtainMessage(5));
					}
				});
				// The stored snapshot is read before the writes below, so the later checks compare
				// against rows as they were before this reply.
				userInfoDb = SQLTable.openUserInfo(getApplicationContext(),
						SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
				try {
					localTopicList = findStoredTopics(userInfoDb);
				} catch (DbException e1) {
				}
				// 下拉保存回来的数据
				for (int i = 0; i < downTopicList.size(); i++) {
					try {
						// Each downloaded row replaces the first stored row with the same tcode
						// instead of being added next to it.
						MyTopicTable storedTopic = userInfoDb.findFirst(Selector.from(MyTopicTable.class).where(
								WhereBuilder.b("tcode", "=", downTopicList.get(i).getTcode())));
						if(storedTopic == null){
							userInfoDb.save(downTopicList.get(i));
						}else{
							userInfoDb.delete(storedTopic);
							userInfoDb.save(downTopicList.get(i));
						}
					} catch (DbException e) {
					}
				}
				List<MyTopicTable> todele = new ArrayList<MyTopicTable>();
				if (localTopicList != null) {
					for (int i = 0; i < localTopicList.size(); i++) {
						// Marks stored rows whose save time lies between the last and first
						// downloaded rows, inclusive; with the first at 500 and the last at 300, a
						// stored row at 400 is marked and one at 200 is not.
						if (downTopicList.get(0).getLocalSaveTime().getTime() >= localTopicList.get(i).getLocalSaveTime().getTime()
								&& downTopicList.get(downTopicList.size()-1)
								.getLocalSaveTime().getTime() <= localTopicList
								.get(i).getLocalSaveTime() .getTime()) {
							todele.add(localTopicList.get(i));
						}
					}
					if (todele == null || todele.size() == 0) {
					} else {
						// Removes from the marked set each row whose tcode came back in the
						// download, at most one match per downloaded row, so only rows in that
						// range that the server no longer returns are deleted.
						for (int i = 0; i < downTopicList.size(); i++) {
							for (int j = 0; j < todele.size(); j++) {
								if (downTopicList.get(i).getTcode()
										.equals(todele.get(j).getTcode())) {
									todele.remove(j);
									break;
								}
							}
						}
					}
					for (int i = 0; i < todele.size(); i++) {
						try {
							userInfoDb.delete(todele.get(i));
						} catch (DbException e) {
						}
					}

					// On refresh, stored rows newer than the first downloaded row are also
					// deleted.
					if (falge == PULLUP) {
						for (int i = 0; i < localTopicList.size(); i++) {
							if (localTopicList.get(i).getLocalSaveTime()
									.getTime() > downTopicList.get(0)
									.getLocalSaveTime().getTime()) {
								try {
									userInfoDb.delete(localTopicList.get(i));
								} catch (DbException e) {
								}
							}
						}
					}
				}
				List<MyTopicTable> localTopic = new ArrayList<MyTopicTable>();
				try {
					// The cap counts every stored row regardless of type: above 80 rows, the 20
					// oldest are removed, so 85 rows become 65.
					localTopic = userInfoDb.findAll(Selector.from(
							MyTopicTable.class).orderBy("save_time"));
					if (localTopic != null) {
						if (localTopic.size() > 80) {
							for (int i = 0; i < 20; i++) {
								userInfoDb.delete(localTopic.get(i));
							}
						}
					}
				} catch (DbException e) {
				}
				// The database is closed before the local photo files listed in SQLTable.photos
				// are deleted.
				userInfoDb.close();
				// 删除本地文件
				TopicUp.deletePhotos(SQLTable.photos);
			} else {
				mHandler.sendEmptyMessage(6);
			}
		}
	}

	/**
	 * Handler reached through the static myHandler field: message 0 opens the comment screen with
	 * request code 1, and message 1 opens the detail screen for the bundle's TType with request
	 * code 2; other codes do nothing.
	 */
	public class MyHandler extends Handler {

		public MyHandler() {
		}

		/**
		 * Binds to the given looper instead of the creating thread's looper.
		 */
		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Bundle b = msg.getData();
				Intent intent = new Intent(MyTopicActivity.this, SendCommentActivity.class);
				intent.putExtras(b);
				MyTopicActivity.this.startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (msg.what == 1) {
				Bundle b = msg.getData();
				String type = b.getString("TType");
				Intent intent = null;
				if(type.equals("0")){
					intent = new Intent(MyTopicActivity.this
							.getApplicationContext(),TopicDetail_JournalActivity.class);
				}else if(type.equals("1")){
					intent = new Intent(MyTopicActivity.this
							.getApplicationContext(),TibetDetailActivity3.class);
				}else if(type.equals("2")){
					intent = new Intent(MyTopicActivity.this
							.getApplicationContext(),TopicDetail_TopicActivity.class);
				}
				if(intent != null){
					intent.putExtras(b);
					intent.putExtra("topicFrom", 21);
					MyTopicActivity.this.startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);	
				}
				
			}
		}
	}
}
