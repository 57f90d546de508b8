/*
 * Shows a feed of topics in a pull-to-refresh list, backed by a per-user local database cache and
 * a server topic endpoint. Creating the view first fills the list with up to ten of the newest
 * cached topics. If the cache is empty and the network is up, it fetches from the server instead.
 * Refresh and load-more call getTopic. That method posts a request, and saveData parses the reply
 * off the UI thread, merges it into topicList on the UI thread, then replaces, prunes and caps the
 * cached rows. topicList is shared by the adapter, both handlers and the background thread.
 * Results returned from the detail, comment and photo screens update counts and purchase state in
 * place.
 */
package com.alladex.ggsy_demo1.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.alladex.ggsy_demo1.adapter.IndexListAdapter3;
import com.alladex.ggsy_demo1.common.TopicUp;
import com.alladex.ggsy_demo1.dbtable.MyTopicTable;
import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.interfaceBack.OnRefreshListener;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.ui.index.SearchTopicActivity;
import com.alladex.ggsy_demo1.ui.index.SendCommentActivity;
import com.alladex.ggsy_demo1.ui.index.ShowPhotoActivity;
import com.alladex.ggsy_demo1.ui.index.TibetDetailActivity3;
import com.alladex.ggsy_demo1.ui.index.TopicDetail_JournalActivity;
import com.alladex.ggsy_demo1.ui.index.TopicDetail_TopicActivity;
import com.alladex.ggsy_demo1.uitls.DateOpen;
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
import java.util.Date;
import java.util.List;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * Every change to topicList is followed by notifyDataSetChanged on listAdapter2, because the
 * adapter reads that same list object directly.
 */
public class IndexFragment2 extends Fragment implements View.OnClickListener {
	private View view;
	private RelativeLayout layout_waterfall;
	private RefreshListView listview;
	private IndexListAdapter3 listAdapter2;
	/**
	 * Request code checked in onActivityResult together with result 1 to insert a newly posted
	 * topic at the top of the list.
	 */
	private final int SEND_CODE = 0;
	/**
	 * PULLUP replaces the list with the newest page, DROP_DOWN appends the page older than the
	 * last shown item, and DEFAULT is the first load with a progress dialog.
	 */
	private final int PULLUP = 1, DROP_DOWN = 0, DEFAULT = -1;
	/**
	 * Backing list handed to IndexListAdapter3 as-is. List view positions are one higher than
	 * indices here because row 0 is the refresh header.
	 */
	private List<TopicTable> topicList = new ArrayList<TopicTable>();
	/**
	 * localTopicList holds the result of the latest cache query. downTopicList holds the page
	 * parsed from the latest server reply and is replaced on each saveData run.
	 */
	private List<TopicTable> localTopicList = null, downTopicList = new ArrayList<TopicTable>();
	/**
	 * Opened and closed around each use instead of being held open. It is reassigned from both the
	 * UI thread and the saveData thread.
	 */
	private DbUtils userInfoDb;
	/**
	 * Static handle to a MyHandler, created in onCreateView. It handles messages 0, 2 and 4.
	 */
	public static MyHandler handler;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions topicoptions, headOptions;
	/**
	 * Request code for the photo viewer. Only result 4 from that screen is acted on.
	 */
	public static int TO_SHOWPHOTO = 4;
	/**
	 * Receives messages from the adapter and via SQLTable.handler: 0 opens the comment screen, 2
	 * opens a detail screen, 4 opens the photo viewer, 7 reloads from the cache, 10 to 12 report
	 * the upload outcome, 13 finishes a refresh, 14 dismisses the dialog, 15 redraws.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle b;
			switch (msg.what) {
			case 0:
				Intent comment = new Intent(getActivity(), SendCommentActivity.class);
				comment.putExtras(msg.getData());
				// Request code 1 makes onActivityResult add one to the comment count at the
				// returned position.
				startActivityForResult(comment, 1);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case 2:
				Intent intent = null;
				b = msg.getData();
				String type = b.getString("TType");
				// TType "0", "1" and "2" choose the journal, tibet and topic detail screens. Any
				// other value leaves intent null, so nothing opens.
				if (type.equals("0")) {
					intent = new Intent(getActivity(), TopicDetail_JournalActivity.class);
				} else if (type.equals("1")) {
					intent = new Intent(getActivity(), TibetDetailActivity3.class);
				} else if (type.equals("2")) {
					intent = new Intent(getActivity(), TopicDetail_TopicActivity.class);
				}
				if (intent != null) {
					intent.putExtras(b);
					intent.putExtra("topicFrom", 10);
					// Request code 2 makes onActivityResult copy the comment count, praise count
					// and praise state back into the list.
					startActivityForResult(intent, 2);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			case 4:
				Bundle photoBundle = msg.getData();
				int currindex = photoBundle.getInt("curIndex");
				Intent photoIntent = new Intent(getActivity(), ShowPhotoActivity.class);
				photoIntent.putExtras(photoBundle);
				photoIntent.putExtra("curIndex", currindex);
				photoIntent.putExtra("topicFrom", 10);
				startActivityForResult(photoIntent, TO_SHOWPHOTO);
				break;
			case 7:
				// The list is emptied first so that getTopicDate's cached rows replace the current
				// items rather than being added after them.
				topicList.removeAll(topicList);
				getTopicDate();
				break;
			case 10:
				String tcode;
				Bundle bundle = msg.getData();
				String dbCreate = bundle.getString("dbCreate");
				tcode = bundle.getString("tcode");
				// Finds the locally inserted post whose createTime equals dbCreate. It then stamps
				// the server tcode, a fresh create time, flag 1 and the user code, and saves it.
				// The break stops after the first match.
				for (int i = 0; i < topicList.size(); i++) {
					if (topicList.get(i).getCreateTime().equals(dbCreate)) {
						// The new time is kept both as a string and as a parsed Date. The Date is
						// what orders cache queries by save_time.
						String date = DateOpen.date2String(new Date());
						topicList.get(i).setTcode(tcode);
						topicList.get(i).setCreateTime(date);
						topicList.get(i).setLocalSaveTime(DateOpen.string2Date(date));
						topicList.get(i).setFalg(1);
						topicList.get(i).setuCode(SQLTable.userinfo.getuCode());
						userInfoDb = SQLTable.openUserInfo(getActivity(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
						try {
							userInfoDb.save(topicList.get(i));
							MyTopicTable mytopic = TopicUp.updateTopicMyTopic(topicList.get(i));
							if (mytopic != null) {
								userInfoDb.save(mytopic);
							}
						} catch (DbException e) {
						}
						userInfoDb.close();
						break;
					}
				}
				listAdapter2.notifyDataSetChanged();
				break;
			case 11:
				Bundle bundle2 = msg.getData();
				String dbCreate2 = bundle2.getString("dbCreate");
				String smallphoto = bundle2.getString("smallphoto");
				String bigphoto = bundle2.getString("bigphotos");
				for (int i = 0; i < topicList.size(); i++) {
					// This case matches on timeFalge rather than createTime, because case 10 has
					// already overwritten createTime. timeFalge still holds the original creation
					// string.
					if (topicList.get(i).getTimeFalge() != null && topicList.get(i).getTimeFalge().equals(dbCreate2)) {
						topicList.get(i).setSmallphotonetwork(smallphoto);
						topicList.get(i).setBigphonenetworkurl(bigphoto);
						userInfoDb = SQLTable.openUserInfo(getActivity(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
						// Cached rows are only touched when both photo URLs arrived. The local
						// file names are set to the literal string "null", and only the four named
						// columns are written.
						if (smallphoto != null && bigphoto != null) {
							TopicTable toble;
							try {
								// Both the TopicTable and MyTopicTable rows are found by the tcode
								// that case 10 assigned. Either may be absent.
								toble = userInfoDb.findFirst(Selector.from(TopicTable.class).where(
										WhereBuilder.b("tcode", "=", topicList.get(i).getTcode())));
								if (toble != null) {
									toble.setSmallphonename("null");
									toble.setBigphonename("null");
									toble.setSmallphotonetwork(smallphoto);
									toble.setBigphonenetworkurl(bigphoto);
									userInfoDb.update(toble, "tibet_smallphonename", "tibet_smallphotonetwork",
											"tibet_bigphonename", "tibet_bigphonenetworkurl");
								}
								MyTopicTable myTopic = userInfoDb.findFirst(Selector.from(MyTopicTable.class).where(
										WhereBuilder.b("tcode", "=", topicList.get(i).getTcode())));
								if (myTopic != null) {
									myTopic.setSmallphonename("null");
									myTopic.setBigphonename("null");
									myTopic.setSmallphotonetwork(smallphoto);
									myTopic.setBigphonenetworkurl(bigphoto);
									userInfoDb.update(myTopic, "tibet_smallphonename", "tibet_smallphotonetwork",
											"tibet_bigphonename", "tibet_bigphonenetworkurl");
								}
							} catch (DbException e) {
							}

						}
						userInfoDb.close();
					}
				}
				break;
			case 12:
				// Upload failure: the pending local item is found by its createTime, and the user
				// is told the photo upload timed out.
				String create = msg.getData().getString("dbCreate");
				if (create != null) {
					for (int i = 0; i < topicList.size(); i++) {
						if (topicList.get(i).getCreateTime().equals(create)) {
							topicList.remove(i);
						}
					}
					UtilToast.showToastShort("网络链接超时，图片上传失败", getActivity());
					listAdapter2.notifyDataSetChanged();
				}
			case 13:
				// Ends the header or footer loading state before redrawing.
				listview.onRefreshFinish();
				listAdapter2.notifyDataSetChanged();
				break;
			case 14:
				LogoDialog.dismiss();
				break;
			case 15:
				listview.onRefreshFinish();
				listAdapter2.notifyDataSetChanged();
				break;

			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Publishes this fragment's handler in a shared static slot, so whichever view was created
		// most recently receives the posted messages.
		SQLTable.handler = mHandler;
		handler = new MyHandler();
		view = inflater.inflate(R.layout.home_index, null);
		layout_waterfall = (RelativeLayout) view.findViewById(R.id.back);
		// An empty listener makes the background layout clickable, so taps on it are consumed
		// instead of reaching views beneath.
		layout_waterfall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		view.findViewById(R.id.index_seach).setOnClickListener(this);
		topicoptions = Options.getTopicoptions();
		headOptions = Options.getHeadOptions();
		listview = (RefreshListView) view.findViewById(R.id.home_index_listView);
		// The adapter gets mHandler and the value 10, and its row actions come back as messages 0,
		// 2 and 4.
		listAdapter2 = new IndexListAdapter3(getActivity(), topicList, topicoptions, headOptions, mHandler, 10);
		listview.setAdapter(listAdapter2);
		listAdapter2.notifyDataSetChanged();

		// Called after the adapter is set, because getTopicDate calls notifyDataSetChanged on it.
		getTopicDate();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position 0 is the header and size+1 is the footer. A null tcode marks a post not
				// yet confirmed by the server. With 10 items, positions 1 to 10 map to indices 0
				// to 9, and position 11 is ignored.
				if (position == 0 || position == topicList.size() + 1 || topicList.get(position - 1).getTcode() == null) {
					return;
				}
				// Copies the row's fields into a serializable Topic so the detail screen does not
				// need to read the cache.
				Topic topicentity = new Topic();
				Intent intent = null;
				if (topicList.get(position - 1).getTType().equals("0")) {
					intent = new Intent(getActivity(), TopicDetail_JournalActivity.class);
					topicentity.setContent(topicList.get(position - 1).getContent());
				} else if (topicList.get(position - 1).getTType().equals("1")) {
					intent = new Intent(getActivity(), TibetDetailActivity3.class);
					if (topicList.get(position - 1).getIsSail() != null) {
						topicentity.setIsSail(topicList.get(position - 1).getIsSail());
					}
					if (topicList.get(position - 1).getIsSail() != null) {
						topicentity.setIsBuyed(topicList.get(position - 1).getIsBuyed());
					}
					topicentity.setpCode(topicList.get(position - 1).getpCode());
				} else if (topicList.get(position - 1).getTType().equals("2")) {
					intent = new Intent(getActivity(), TopicDetail_TopicActivity.class);
					topicentity.setContent(topicList.get(position - 1).getContent());
				}
				if (topicList.get(position - 1).getcFrom() != null) {
					topicentity.setcFrom(topicList.get(position - 1).getcFrom());

				}
				topicentity.setTType(topicList.get(position - 1).getTType());
				topicentity.setNickName(topicList.get(position - 1).getNickName());
				topicentity.setTCode(topicList.get(position - 1).getTcode());
				topicentity.setSeverHeadImage(topicList.get(position - 1).getSeverHeadimage());
				topicentity.setCreateDate(topicList.get(position - 1).getCreateTime());
				topicentity.setTitle(topicList.get(position - 1).getTitle());
				topicentity.setGood(topicList.get(position - 1).getPraiseNumber());
				topicentity.setCom(topicList.get(position - 1).getCommentNumber());
				topicentity.setPraise(topicList.get(position - 1).isPraise());
				topicentity.setFalg(topicList.get(position - 1).getFalg());
				topicentity.setBigphonenetworkurl(topicList.get(position - 1).getBigphonenetworkurl());
				topicentity.setUCode(topicList.get(position - 1).getuCode());
				topicentity.setSmallPhotonetwork(topicList.get(position - 1).getSmallphotonetwork());
				Bundle bundle = new Bundle();
				bundle.putSerializable("topicentity", topicentity);
				bundle.putBoolean("isScroll", false);
				if (intent != null) {
					intent.putExtras(bundle);
					// The zero-based index goes out so that the returned result updates the same
					// row.
					intent.putExtra("position", position - 1);
					intent.putExtra("topicFrom", 10);
					startActivityForResult(intent, 2);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});
		listview.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Online, this fetches the newest page. Offline, it trims the list to its first
				// ten items.
				if (NetWorkContent.isNetworkAvailable(getActivity())) {
					getTopic(PULLUP);
				} else {
					// For example, 25 items become items 0 to 9. With ten or fewer items, only the
					// refresh state is ended.
					if (topicList.size() > 10) {
						List<TopicTable> list = new ArrayList<TopicTable>();
						int i = 0;
						for (i = 0; i < 10; i++) {
							list.add(topicList.get(i));
						}
						topicList.removeAll(topicList);
						if (list.size() > 0) {
							for (i = 0; i < list.size(); i++) {
								topicList.add(list.get(i));
							}
						}
						listview.onRefreshFinish();
						listAdapter2.notifyDataSetChanged();
					} else {
						listview.onRefreshFinish();
						listAdapter2.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onLoadMoring() {
				if (NetWorkContent.isNetworkAvailable(getActivity())) {
					getTopic(DROP_DOWN);
				} else {
					userInfoDb = SQLTable.openUserInfo(getActivity(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
					try {
						// Rows come back oldest first. Only rows saved strictly before the last
						// shown item are candidates, so that item is not added twice.
						localTopicList = userInfoDb.findAll(Selector.from(TopicTable.class).orderBy("save_time"));
						userInfoDb.close();
						if (localTopicList == null || localTopicList.size() == 0 || topicList.size() == 0) {
							listview.onRefreshFinish();
							listAdapter2.notifyDataSetChanged();
							return;
						} else {
							List<TopicTable> list = new ArrayList<TopicTable>();
							for (int i = 0; i < localTopicList.size(); i++) {
								if (localTopicList.get(i).getLocalSaveTime().getTime() < topicList
										.get(topicList.size() - 1).getLocalSaveTime().getTime()) {
									list.add(localTopicList.get(i));
								}
							}
							if (list == null || list.size() == 0) {
								listview.onRefreshFinish();
								listAdapter2.notifyDataSetChanged();
								return;
							} else {
								listview.onRefreshFinish();
								// The list is walked from its end so the newest of the older rows
								// come first. With 23 candidates, indices 22 down to 13 (ten rows)
								// are added. With 4 candidates, all four are added.
								if (list.size() > 10) {
									for (int i = list.size() - 1; i > list.size() - 11; i--) {
										topicList.add(list.get(i));
										listAdapter2.notifyDataSetChanged();
									}
								} else {
									for (int i = list.size() - 1; i > -1; i--) {
										topicList.add(list.get(i));
										listAdapter2.notifyDataSetChanged();
									}
								}
							}
						}
					} catch (DbException e) {
						listview.onRefreshFinish();
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// falge==1为下拉，0为分页
	public void getTopic(final int falge) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params;
		if (falge == PULLUP || falge == DEFAULT) {
			// 下拉
			params = NetWorkParams.getOnlyTopic("1", "", "0", SQLTable.userinfo.getuCode(),
					SQLTable.userinfo.getuCode(), "");
		} else {
			params = NetWorkParams.getOnlyTopic("1", "", "0", SQLTable.userinfo.getuCode(),
					SQLTable.userinfo.getuCode(), topicList.get(topicList.size() - 1).getCreateTime());
		}
		client.post(NetWorkConfig.getOnlyTopic, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first load shows the progress dialog. It is closed by message 14 or in
				// onFailure.
				if (falge == DEFAULT) {
					LogoDialog.show_Logo_Progress(getActivity());
				}
			}

			@Override
			public void onSuccess(String arg0) {
				// Parsing and database writes run on a new saveData thread, which is given the raw
				// reply string.
				new saveData(falge, arg0).start();
			}

			@Override
			public void onFailure(Throwable arg0) {
				if (falge == DEFAULT) {
					LogoDialog.dismiss();
				}
				// Every mode ends the refresh state and shows a timeout toast on failure.
				listview.onRefreshFinish();
				UtilToast.showToastShort("网络链接超时", getActivity());
			}
		});
	}

	/**
	 * Runs off the UI thread. The adapter's list changes on the UI thread, where message 13 redraws
	 * it at once; mHandler (14, 15) dismisses the dialog and ends an empty refresh.
	 */
	class saveData extends Thread {
		int falge;
		String content;

		public saveData(int falge, String content) {
			this.falge = falge;
			this.content = content;
		}

		@Override
		public void run() {
			downTopicList = new ArrayList<TopicTable>();
			// TopicUp.topicAllUp fills downTopicList from the reply and returns a count. Zero or
			// less takes the no-data branch.
			int count = TopicUp.topicAllUp(content, downTopicList);
			if (count > 0) {
				if (falge == DEFAULT) {
					mHandler.sendEmptyMessage(14);
				}
				mHandler.post(new Runnable() {
					public void run() {
						// PULLUP replaces the list. DEFAULT and DROP_DOWN append the page after
						// existing items.
						if (falge == PULLUP) {
							topicList.removeAll(topicList);
						}
						for (int i = 0; i < downTopicList.size(); i++) {
							topicList.add(downTopicList.get(i));
						}
						mHandler.dispatchMessage(mHandler.obtainMessage(13));
					}
				});

				// 保存下载的数据并清理本地数据库中过期的话题
				userInfoDb = SQLTable.openUserInfo(getActivity(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
				try {
					// A snapshot of the cache taken before the new rows are saved. It is used
					// below to find stale rows.
					localTopicList = userInfoDb.findAll(Selector.from(TopicTable.class).orderBy("save_time"));
				} catch (DbException e1) {
				}
				for (int i = 0; i < downTopicList.size(); i++) {
					try {
						// Upsert by tcode: an existing row is deleted before the downloaded copy
						// is saved, so there is never a duplicate tcode.
						TopicTable table = userInfoDb.findFirst(
								Selector.from(TopicTable.class).where(WhereBuilder.b("tcode", "=", downTopicList.get(i).getTcode())));
						if (table == null) {
							userInfoDb.save(downTopicList.get(i));
						} else {
							userInfoDb.delete(table);
							userInfoDb.save(downTopicList.get(i));
						}
					} catch (DbException e) {
					}
				}
				List<TopicTable> list = new ArrayList<TopicTable>();
				if (localTopicList != null) {
					for (int i = 0; i < localTopicList.size(); i++) {
						// Keeps the cached rows whose save time lies between the last and first
						// downloaded items, inclusive, meaning the span this page covers.
						if (downTopicList.get(0).getLocalSaveTime().getTime() >= localTopicList.get(i)
								.getLocalSaveTime().getTime()
								&& downTopicList.get(downTopicList.size() - 1).getLocalSaveTime().getTime() <= localTopicList
										.get(i).getLocalSaveTime().getTime()) {
							list.add(localTopicList.get(i));
						}
					}
					if (list != null && list.size() != 0) {
						// Drops from that span every row the page still contains. For example, if
						// A, B and C are cached in the span and A and C were downloaded, B remains
						// and is deleted below.
						for (int i = 0; i < downTopicList.size(); i++) {
							for (int j = 0; j < list.size(); j++) {
								if (downTopicList.get(i).getTcode().equals(list.get(j).getTcode())) {
									list.remove(j);
									break;
								}
							}
						}
					}
					for (int i = 0; i < list.size(); i++) {
						try {
							userInfoDb.delete(list.get(i));
						} catch (DbException e) {
						}
					}
					// On refresh, cached rows saved later than the first downloaded item are also
					// removed.
					if (falge == PULLUP) {
						for (int i = 0; i < localTopicList.size(); i++) {
							if (localTopicList.get(i).getLocalSaveTime().getTime() > downTopicList.get(0)
									.getLocalSaveTime().getTime()) {
								try {
									userInfoDb.delete(localTopicList.get(i));
								} catch (DbException e) {
								}
							}
						}
					}
				}
				List<TopicTable> localTopic;
				try {
					localTopic = userInfoDb.findAll(Selector.from(TopicTable.class).orderBy("save_time"));
					// Caps the cache. Above 80 rows, the 20 oldest are deleted, so 85 rows become
					// 65.
					if (localTopic != null && localTopic.size() > 80) {
						for (int i = 0; i < 20; i++) {
							userInfoDb.delete(localTopic.get(i));
						}
					}
				} catch (DbException e) {
				}

				userInfoDb.close();
				TopicUp.deletePhotos(SQLTable.photos);
			} else {
				// 没有数据
				if (falge == DEFAULT) {
					mHandler.sendEmptyMessage(14);
				}
				// Message 15 ends the refresh. The toast is posted as a Runnable so it is shown on
				// the UI thread.
				mHandler.sendEmptyMessage(15);
				mHandler.post(new Runnable() {
					public void run() {
						UtilToast.showToastShort(getResources().getString(R.string.no_more_data), getActivity());
					}
				});

			}
		}
	}

	private void getTopicDate() {
		// Here the user code comes from SQLTable.getUserInfo(getActivity()) rather than the static
		// SQLTable.userinfo used elsewhere.
		userInfoDb = SQLTable.openUserInfo(getActivity(), SQLTable.getUserInfo(getActivity()).getuCode(), SQLTable.DB_USER);
		try {
			localTopicList = userInfoDb.findAll(Selector.from(TopicTable.class).orderBy("save_time"));
		} catch (DbException e) {
		}
		userInfoDb.close();
		// Cached rows are ascending, so reading from the end gives newest first. With 15 rows,
		// indices 14 down to 5 are added.
		if (localTopicList != null && localTopicList.size() != 0) {
			if (localTopicList.size() > 10) {
				for (int i = localTopicList.size() - 1; i > localTopicList.size() - 11; i--) {
					topicList.add(localTopicList.get(i));
					listAdapter2.notifyDataSetChanged();
				}
			} else {
				for (int i = localTopicList.size() - 1; i > -1; i--) {
					topicList.add(localTopicList.get(i));
					listAdapter2.notifyDataSetChanged();
				}
			}
		} else {
			// An empty cache triggers a first load with the dialog. Offline, the list stays empty.
			if (NetWorkContent.isNetworkAvailable(getActivity())) {
				getTopic(DEFAULT);
			}
		}
	}

	/**
	 * Reached through the static handler field. Message 2 updates the praise state at index arg1,
	 * and message 4 inserts a local post at the top.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 运行在UI线程中，可以更新UI
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b;
			if (msg.what == 0) {
				b = msg.getData();
				Intent intent = new Intent(getActivity(), SendCommentActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (msg.what == 2) {
				b = msg.getData();
				boolean isgood = b.getBoolean("isGood");
				topicList.get(msg.arg1).setPraise(isgood);
				listAdapter2.notifyDataSetChanged();
			} else if (msg.what == 4) {
				b = msg.getData();
				String title;
				String createDate;
				String smallPhoto = null;
				String localphoto = null;
				ArrayList<String> photourllist;
				TopicTable topic;
				topic = new TopicTable();
				photourllist = b.getStringArrayList("photoUrl");
				title = b.getString("title");
				createDate = b.getString("createDate");
				for (int i = 0; i < photourllist.size(); i++) {
					if (i == 0) {
						smallPhoto = "file://" + photourllist.get(0);
						localphoto = photourllist.get(0);
					} else {
						smallPhoto = smallPhoto + "," + "file://" + photourllist.get(i);
						localphoto = localphoto + "," + photourllist.get(i);
					}
				}
				topic.setCreateTime(createDate);
				// timeFalge keeps the creation string so that case 11 can still find this row
				// after case 10 rewrites createTime.
				topic.setTimeFalge(createDate);
				topic.setTitle(title);
				topic.setCommentNumber("0");
				topic.setPraiseNumber("0");
				topic.setPraise(false);
				// Flag 0 with no tcode makes item clicks ignore the row until case 10 assigns a
				// tcode.
				topic.setFalg(0);
				topic.setSmallphotonetwork(smallPhoto);
				if (localphoto != null) {
					topic.setSmallphonename(localphoto);
					topic.setBigphonename(localphoto);
				}
				topic.setNickName(SQLTable.userinfo.getNickName());
				topic.setuCode(SQLTable.userinfo.getuCode());
				topic.setBigphonenetworkurl(smallPhoto);
				topic.setTType("1");
				topic.setSeverHeadimage(SQLTable.userinfo.getServer_HeadImage());
				topicList.add(0, topic);
				listAdapter2.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_seach:
			startActivity(new Intent(getActivity(), SearchTopicActivity.class));
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int i;
		// The same local-post construction as MyHandler message 4, except that cFrom is also set.
		if (requestCode == SEND_CODE && resultCode == 1) {
			String title;
			String createDate;
			ArrayList<String> photourllist;
			String smallPhoto = null;
			String localphoto = null;
			title = data.getStringExtra("title");
			createDate = data.getStringExtra("createDate");
			photourllist = data.getStringArrayListExtra("photoUrl");
			TopicTable topic = new TopicTable();
			for (i = 0; i < photourllist.size(); i++) {
				if (i == 0) {
					smallPhoto = "file://" + photourllist.get(0);
					localphoto = photourllist.get(0);
				} else {
					smallPhoto = smallPhoto + "," + "file://" + photourllist.get(i);
					localphoto = localphoto + "," + photourllist.get(i);
				}
			}
			topic.setCreateTime(createDate);
			topic.setTimeFalge(createDate);
			topic.setTitle(title);
			topic.setCommentNumber("0");
			topic.setPraiseNumber("0");
			topic.setPraise(false);
			topic.setFalg(0);
			topic.setSmallphotonetwork(smallPhoto);
			topic.setcFrom("Android客户端");
			if (localphoto != null) {
				topic.setSmallphonename(localphoto);
				topic.setBigphonename(localphoto);
			}
			topic.setNickName(SQLTable.userinfo.getNickName());
			topic.setuCode(SQLTable.userinfo.getuCode());
			topic.setBigphonenetworkurl(smallPhoto);
			topic.setTType("1");
			topic.setSeverHeadimage(SQLTable.userinfo.getServer_HeadImage());
			topicList.add(0, topic);
			listAdapter2.notifyDataSetChanged();
		}
		if (requestCode == 1 && resultCode == 1) {

			if (data != null) {
				// The stored count is parsed as an integer, so "7" becomes "8". A non-numeric
				// count would throw NumberFormatException.
				int pos = data.getExtras().getInt("position");
				// 发表评论返回
				topicList.get(pos)
						.setCommentNumber((Integer.parseInt(topicList.get(pos).getCommentNumber()) + 1) + "");
				listAdapter2.notifyDataSetChanged();
			}

		}
		if (requestCode == 2 && resultCode == 1) {
			String comment;
			String good;
			if (data != null) {
				// The detail screen returns the counts as strings, which are stored unchanged.
				int pos = data.getExtras().getInt("position");
				// 话题详情返回
				comment = data.getExtras().getString("comment");
				good = data.getExtras().getString("good");
				boolean isPraise = data.getExtras().getBoolean("goodbyme");
				topicList.get(pos).setCommentNumber(comment);
				topicList.get(pos).setPraiseNumber(good);
				topicList.get(pos).setPraise(isPraise);
				if (data.getStringExtra("isBuyed") != null) {
					topicList.get(pos).setIsBuyed(data.getStringExtra("isBuyed"));
				}
				listAdapter2.notifyDataSetChanged();
			}
		}
		String isBuyed;
		String tcode;
		// Result 4 carries a purchase state for a tcode. Only the first row with that tcode is
		// updated.
		if (requestCode == 2 && resultCode == 4) {
			if (data != null) {
				isBuyed = data.getStringExtra("isBuyed");
				tcode = data.getStringExtra("tcode");
				if (tcode != null && isBuyed != null) {
					for (i = 0; i < topicList.size(); i++) {
						if (tcode.equals(topicList.get(i).getTcode())) {

							topicList.get(i).setIsBuyed(isBuyed);
							break;
						}
					}
				}
			}
		}
		if (requestCode == TO_SHOWPHOTO && resultCode == 4) {
			if (data != null) {
				isBuyed = data.getStringExtra("isBuyed");
				tcode = data.getStringExtra("tcode");
				if (tcode != null && isBuyed != null) {
					for (i = 0; i < topicList.size(); i++) {
						if (tcode.equals(topicList.get(i).getTcode())) {
							topicList.get(i).setIsBuyed(isBuyed);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Scrolls to the top, shows the header as refreshing and fetches the newest page. Offline it
	 * does nothing.
	 */
	public void OnclickrefreshHead() {
		if (NetWorkContent.isNetworkAvailable(getActivity())) {
			listview.setSelection(0);
			listview.onclickrefreshHead();
			getTopic(PULLUP);
		}
	}
}
