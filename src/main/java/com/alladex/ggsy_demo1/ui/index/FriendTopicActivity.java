/*
 * Shows one friend's posts (pictures only, or all kinds) in a pull-to-refresh list, paged from the
 * server by creation time. getTopic posts the request and hands the response text to a saveData
 * thread, which parses it and then, on the UI thread, fills topicList, the list the adapter also
 * reads. Once the list is updated, mHandler redraws the list or reports that nothing came back.
 * Row taps, adapter callbacks and messages to the static handler open detail, comment or photo
 * screens for a result. onActivityResult writes a returned purchase flag back into the matching
 * row.
 */
package com.alladex.ggsy_demo1.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alladex.ggsy_demo1.adapter.IndexListAdapter3;
import com.alladex.ggsy_demo1.common.CommonVariable;
import com.alladex.ggsy_demo1.common.TopicUp;
import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.interfaceBack.OnRefreshListener;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.RefreshListView;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class FriendTopicActivity extends Activity {

	private TextView title;

	private String sex;

	private IndexListAdapter3 listAdapter2;
	private RefreshListView listview;
	/**
	 * Public and static so that other classes can post messages to this activity; it is replaced
	 * on every onCreate.
	 */
	public static MyHandler handler;

	private DisplayImageOptions topicoptions, headOptions;

	/**
	 * Request modes for getTopic: PULLUP reloads the first page and replaces the list, DROP_DOWN
	 * fetches the page after the last row and appends it, DEFAULT is the first load, which also
	 * shows a progress dialog.
	 */
	private final int PULLUP = 1;
	private final int DROP_DOWN = 0;
	private final int DEFAULT = -1;

	/**
	 * Backs the adapter directly, so any change here must be followed by notifyDataSetChanged on
	 * the UI thread.
	 */
	private List<TopicTable> topicList = new ArrayList<TopicTable>();
	private List<TopicTable> downTopicList = new ArrayList<TopicTable>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private String friendUcode = "";

	/**
	 * "1" selects the picture endpoint and picture titles; any other value, including the "all"
	 * default, selects the general topic endpoint.
	 */
	private String tType = "all";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytibet_layout);

		title = (TextView) findViewById(R.id.mytopic_textview_title);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			friendUcode = b.getString("uCode");
			sex = b.getString("sex");
			tType = b.getString("TType");
			// A missing TType extra falls back to "all" so the equals calls below never run on
			// null.
			if (tType == null)
				tType = "all";
		}
		// A sex of "女" selects the female pronoun; null or anything else gets the male one.
		if (tType.equals("1")) {
			if (sex != null && sex.equals("女"))
				title.setText("她的图片");
			else
				title.setText("他的图片");
		} else {
			if (sex != null && sex.equals("女"))
				title.setText("她的微摄");
			else
				title.setText("他的微摄");
		}

		handler = new MyHandler();

		topicoptions = Options.getTopicoptionsNoDisk();
		headOptions = Options.getHeadOptionsNoDisk();
		listview = (RefreshListView) findViewById(R.id.mytibet_listview);

		// The adapter reports comment, detail and photo taps through mHandler; 20 is the same
		// source code later sent as topicFrom.
		listAdapter2 = new IndexListAdapter3(this, topicList, topicoptions,
				headOptions, mHandler, 20);
		listview.setAdapter(listAdapter2);
		listAdapter2.notifyDataSetChanged();
		// With no network the first load is skipped and the list stays empty until the user
		// refreshes.
		if (NetWorkContent.isNetworkAvailable(FriendTopicActivity.this)) {
			getTopic(DEFAULT);
		}

		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Message 7 is sent to SQLTable's handler before the activity closes.
						SQLTable.handler.sendEmptyMessage(7);

						FriendTopicActivity.this.finish();
						FriendTopicActivity.this.overridePendingTransition(
								R.anim.in_from_left, R.anim.out_to_right);
					}

				});

		listview.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (NetWorkContent
						.isNetworkAvailable(FriendTopicActivity.this
								.getApplicationContext())) {
					getTopic(PULLUP);
				} else {
					// Offline refresh keeps only the first ten rows, for example 25 rows become
					// 10, then ends the refresh animation.
					if (topicList.size() > 10) {
						topicList.subList(10, topicList.size()).clear();
						listAdapter2.notifyDataSetChanged();
						listview.onRefreshFinish();
					} else {
						listAdapter2.notifyDataSetChanged();
						listview.onRefreshFinish();
					}
				}
			}

			@Override
			public void onLoadMoring() {
				// Loading more offline does nothing here.
				if (NetWorkContent.isNetworkAvailable(FriendTopicActivity.this
						.getApplicationContext())) {
					getTopic(DROP_DOWN);
				}

			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 and position size+1 are skipped, so the list has one extra row before
				// the data; tapping position 3 opens topicList index 2.
				if (position != 0 && position != topicList.size() + 1
						&& topicList.get(position - 1).getTcode() != null) {
					Topic topicentity = new Topic();
					Intent intent = null;
					{
						// The topic type chooses the screen: "0" journal and "2" topic detail get
						// the content, "1" gets the sale, purchase and pCode fields; any other
						// type leaves intent null and nothing opens.
						if ((topicList.get(position - 1).getTType())
								.equals("0")) {
							intent = new Intent(getApplicationContext(),
									TopicDetail_JournalActivity.class);
							topicentity.setContent(topicList
									.get(position - 1).getContent());
						} else if ((topicList.get(position - 1).getTType())
								.equals("1")) {
							intent = new Intent(getApplicationContext(),
									TibetDetailActivity3.class);
							
							topicentity.setIsSail(topicList
											.get(position - 1).getIsSail());
							
							if(topicList.get(position - 1).getIsSail()!=null)
							topicentity.setIsSail(topicList
									.get(position - 1).getIsSail());
							if(topicList.get(position - 1).getIsSail()!=null)
							topicentity.setIsBuyed(topicList
									.get(position - 1).getIsBuyed());
							topicentity.setpCode(topicList
									.get(position - 1).getpCode());
						} else if ((topicList.get(position - 1).getTType())
								.equals("2")) {
							intent = new Intent(getApplicationContext(),
									TopicDetail_TopicActivity.class);
							topicentity.setContent(topicList
									.get(position - 1).getContent());
						}
						topicentity.setTType(topicList.get(position - 1).getTType());
						topicentity.setNickName(topicList.get(position - 1)
								.getNickName());
						topicentity.setTCode(topicList.get(position - 1)
								.getTcode());

						topicentity.setSeverHeadImage(topicList
								.get(position - 1).getSeverHeadimage());
						topicentity.setCreateDate(topicList.get(position - 1)
								.getCreateTime());
						topicentity.setTitle(topicList.get(position - 1)
								.getTitle());
						topicentity.setGood(topicList.get(position - 1)
								.getPraiseNumber());
						topicentity.setCom(topicList.get(position - 1)
								.getCommentNumber());
						topicentity.setPraise(topicList.get(position - 1)
								.isPraise());
						topicentity.setFalg(topicList.get(position - 1)
								.getFalg());
						topicentity.setBigphonenetworkurl(topicList.get(
								position - 1).getBigphonenetworkurl());
						topicentity.setUCode(topicList.get(position - 1)
								.getuCode());
						topicentity.setcFrom(topicList.get(position - 1)
								.getcFrom());

						topicentity.setSmallPhotonetwork(topicList.get(
								position - 1).getSmallphotonetwork());

						// The detail screen receives the built Topic, the list index and topicFrom
						// 20, and answers with request code 2.
						Bundle bundle = new Bundle();
						bundle.putSerializable("topicentity", topicentity);
						bundle.putBoolean("isScroll", false);
						if (intent != null) {
							intent.putExtras(bundle);
							intent.putExtra("position", position - 1);
							intent.putExtra("topicFrom", 20);
							startActivityForResult(intent, 2);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
						}

					}

				}
			}
		});
	}

	/**
	 * Parses a server response off the UI thread, then merges the result into the shown list on
	 * the UI thread.
	 */
	class saveData extends Thread {
		String content;
		int falge;

		public saveData(String content, int falge) {
			this.content = content;
			this.falge = falge;
		}

		public void run() {
			// Each run gets a fresh list, so the UI runnable below copies the list made by this
			// run.
			downTopicList = new ArrayList<TopicTable>();

			// The parser fills downTopicList and returns how many topics it found; zero or less
			// counts as no data.
			int count = TopicUp.topicAllUp(content, downTopicList);

			if (count > 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (falge == PULLUP) {
							// Only a refresh clears the old rows; DEFAULT and DROP_DOWN append
							// after the existing ones.
							topicList.removeAll(topicList);
						}
						for (int i = 0; i < downTopicList.size(); i++) {
							topicList.add(downTopicList.get(i));
						}
						// dispatchMessage runs message 5 at once on this UI thread, so the adapter
						// is notified right after the rows are added.
						mHandler.dispatchMessage(mHandler.obtainMessage(5));// 随列表一起刷新
					}
				});
			} else {
				// Sent from the worker thread; the handler runs case 6 on the main looper.
				mHandler.sendEmptyMessage(6);
			}
		}

	}

	/**
	 * Builds the request for the given mode, shows or hides the progress dialog only for DEFAULT,
	 * and leaves parsing to saveData.
	 */
	public void getTopic(final int falge) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();// 请求参数
		String url;
		// Each endpoint gets "1" plus an empty time cursor for the first page, or the last row's
		// creation time to page past it.
		if (tType.equals("1")) {

			if (falge == PULLUP || falge == DEFAULT)// 上拉或者第一次进入
			{
				params = NetWorkParams.getUserPicTopic("1", "", friendUcode,
						SQLTable.userinfo.getuCode());
			} else// 下拉获取更多
			{
				// With an empty list the default empty RequestParams is posted for DROP_DOWN.
				if (topicList.size() != 0) {
					params = NetWorkParams.getUserPicTopic("1", topicList
							.get(topicList.size() - 1).getCreateTime(),
							friendUcode, SQLTable.userinfo.getuCode());
				}
			}
			url = NetWorkConfig.getUserPicTopic;
		} else {

			if (falge == PULLUP || falge == DEFAULT)// 上拉或者第一次进入
			{
				params = NetWorkParams.getOnlyTopic("1", "", "2", friendUcode,
						SQLTable.userinfo.getuCode(), "");
			} else// 下拉获取更多
			{
				if (topicList.size() != 0) {

					params = NetWorkParams.getOnlyTopic("1", "", "2",
							friendUcode, SQLTable.userinfo.getuCode(), topicList
									.get(topicList.size() - 1).getCreateTime());
				}
			}

			url = NetWorkConfig.getOnlyTopic;
		}

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (falge == DEFAULT)
					LogoDialog.show_Logo_Progress(FriendTopicActivity.this);
			}

			@Override
			public void onSuccess(String content) {
				if (falge == DEFAULT)
					LogoDialog.dismiss();
				// A new thread is started for every successful response; concurrent runs can each
				// add rows.
				new saveData(content, falge).start();
			}

			@Override
			public void onFailure(Throwable error) {
				// The refresh animation is ended on failure as well, so the header does not stay
				// in its loading state.
				listview.onRefreshFinish();
				if (falge == DEFAULT)
					LogoDialog.dismiss();
				UtilToast.showToast_Network_ungeilivable(FriendTopicActivity.this.getApplicationContext());
			}
		});

	}

	/**
	 * Handles messages posted through the static handler field: what 0 opens the comment screen,
	 * what 1 opens the detail screen chosen by TType.
	 */
	public class MyHandler extends Handler {
		public MyHandler(Looper L) {
			super(L);
		}

		public MyHandler() {
			super();
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0)// 评论
			{
				Bundle b = msg.getData();
				Intent intent = new Intent(getApplicationContext(),
						SendCommentActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else if (msg.what == 1)// 微摄详情
			{
				Bundle b = msg.getData();
				String type = b.getString("TType");

				Intent intent = null;
				// TType must be in the bundle; an unknown value leaves intent null and nothing
				// opens.
				if (type.equals("0")) {
					intent = new Intent(getApplicationContext(),
							TopicDetail_JournalActivity.class);
				} else if (type.equals("1")) {
					intent = new Intent(getApplicationContext(),
							TibetDetailActivity3.class);
				} else if (type.equals("2")) {
					intent = new Intent(getApplicationContext(),
							TopicDetail_TopicActivity.class);
				}

				if (intent != null) {
					intent.putExtras(b);
					intent.putExtra("topicFrom", 20);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
		}
	}

	/**
	 * Receives callbacks from the adapter and from saveData; it is an instance field, so it exists
	 * before onCreate passes it to the adapter.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 评论
			{
				Intent intent = new Intent(getApplicationContext(),
						SendCommentActivity.class);
				intent.putExtras(msg.getData());
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
				break;
			case 2:// 微摄详情
			{
				Bundle b = msg.getData();
				String type = b.getString("TType");
				Intent intent = null;
				if (type.equals("0")) {
					intent = new Intent(getApplicationContext(),
							TopicDetail_JournalActivity.class);
				} else if (type.equals("1")) {
					intent = new Intent(getApplicationContext(),
							TibetDetailActivity3.class);
				} else if (type.equals("2")) {
					intent = new Intent(getApplicationContext(),
							TopicDetail_TopicActivity.class);
				}

				if (intent != null) {
					intent.putExtras(b);
					intent.putExtra("topicFrom", 20);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			}
				break;

			// The photo viewer gets the tapped image index and returns with GOTO_SHOWPHOTO, which
			// onActivityResult checks.
			case 4:// 查看图片
			{
				Bundle b = msg.getData();
				int currindex = b.getInt("curIndex");
				Intent intent = new Intent(getApplicationContext(),
						ShowPhotoActivity.class);
				intent.putExtras(b);

				intent.putExtra("curIndex", currindex);
				intent.putExtra("topicFrom", 20);
				startActivityForResult(intent,
						CommonVariable.GOTO_SHOWPHOTO);
			}
				break;
			// Sent after new rows are merged: redraw the list and end the refresh animation.
			case 5:// 下拉刷新
				listAdapter2.notifyDataSetChanged();
				listview.onRefreshFinish();
				break;
			// No topics parsed: end the refresh animation and show a no-photos or no-posts toast
			// chosen by tType.
			case 6:// 下拉刷新 没有获取数据
				listview.onRefreshFinish();
				if(tType.equals("1"))
					UtilToast.showToastShort(getResources().getString(R.string.no_photos), getApplicationContext());
				else
					UtilToast.showToastShort(getResources().getString(R.string.no_weishe), getApplicationContext());
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Only a photo viewer result with BACK_SHOWPHOTO and both tcode and isBuyed extras changes a
	 * row; all other results are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(requestCode == CommonVariable.GOTO_SHOWPHOTO&& resultCode ==CommonVariable.BACK_SHOWPHOTO && data!=null){
			String isBuyed = data.getStringExtra("isBuyed");
			String tcode = data.getStringExtra("tcode");
			if(tcode!=null &&isBuyed!=null){
				for(int i =0;i<topicList.size();i++){
					// The first row whose tcode matches is updated and the loop stops, so later
					// duplicates keep their old value; no adapter refresh is done here.
					if(topicList.get(i).getTcode().equals(tcode)){
						topicList.get(i).setIsBuyed(isBuyed);
						return;
					}
				}
			}
		}
	};

}
