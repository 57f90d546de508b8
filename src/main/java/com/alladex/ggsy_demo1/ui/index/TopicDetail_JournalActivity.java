/*
 * Shows one topic with its author, text, pictures, praise and comment counts, and the comments
 * under it. Comments load in rounds: getComment posts the topic code, SaxParseService turns each
 * XML answer into CommentEntity objects, and every comment found starts a getCommentBYCCode
 * request for its replies, so replies of replies are fetched too. A shared counter tracks the
 * reply requests still unanswered. When it reaches zero on an answer with no comments, the
 * collected list goes to the adapter and the counts are reset to its size. Praise taps update the
 * view first, then the server and local table; onStop and the back paths pass the final counts on.
 */
package com.alladex.ggsy_demo1.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.adapter.CommentDetailAdapter;
import com.alladex.ggsy_demo1.adapter.TibetDetailGridAdapter3;
import com.alladex.ggsy_demo1.dbtable.MyTopicTable;
import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.entity.CommentEntity;
import com.alladex.ggsy_demo1.entity.Topic;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.ui.circle.UserinfoDetailActivity2;
import com.alladex.ggsy_demo1.uitls.DateOpen;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.CircleImageViewHome;
import com.alladex.ggsy_demo1.view.RewGridView;
import com.alladex.ggsy_demo1.view.RewListview;
import com.alladex.ggsy_demo1.view.RewScrollView;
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

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

@SuppressWarnings("deprecation")
public class TopicDetail_JournalActivity extends Activity implements
		RewScrollView.OnScrollListener {
	/**
	 * Read from the "topicentity" extra and changed in place by the praise button, so its praise
	 * flag and good count are what onStop and the back result report.
	 */
	private Topic topic;
	/**
	 * Position of this topic in the calling list, -1 when absent, echoed back in the result so the
	 * caller knows which row to refresh.
	 */
	private int index_position;
	private int topicFrom;

	/**
	 * Parser modes: only the reply mode (1) decrements the in-flight counter in endDocument,
	 * because only getCommentBYCCode increments it.
	 */
	private final int PARSER_TYPE_GETC = 0;
	private final int PARSER_TYPE_GETCBYC = 1;

	/**
	 * Number of reply requests sent whose answer has not yet finished parsing; it is shared by all
	 * parsers, and the list is shown only when it is 0.
	 */
	private int currentGetCommentyByCCodeThreadNumber = 0;

	/*
	 * UI
	 */
	private RelativeLayout back;
	private RewScrollView mScrollView;
	private RewListview listview;
	private TextView text_noComment;
	private RewGridView gridview_tibetpic;
	private TextView textview_userName;
	private TextView textview_date;
	private TextView textview_conent;
	private TextView textview_cFrom;
	private TextView textview_title;
	private TextView textview_bottom_praisenumber;
	private TextView textview_bottom_commentnumber;
	private CircleImageViewHome imageview_headImage;
	private ImageView imageview_bottom_praise;
	private TextView textview_higher_comment;
	private TextView textview_higher_praise;
	private TextView textview_lower_comment;
	private TextView textview_lower_praise;
	private RelativeLayout layout_praise;
	private RelativeLayout layout_comment;
	private LinearLayout tibetconent_layout;
	private RelativeLayout praiseorcommenttitle_layout;

	/**
	 * Bottom edge of the content block is top plus height, measured once the window has focus;
	 * onScroll compares the scroll offset against that sum.
	 */
	private int tibetcontent_layout_top;
	private int tibetconent_layout_height;

	private CommentDetailAdapter listviewAdapter_comment;
	/**
	 * Backing list handed to the adapter; it is replaced only when loading ends, so the list view
	 * never shows a half-loaded thread.
	 */
	private List<CommentEntity> comment_list = new ArrayList<>();
	/**
	 * Accumulates comments from every parse round, top-level ones and replies alike, until the
	 * last reply request returns.
	 */
	private List<CommentEntity> list_getComment = new ArrayList<>();

	/*
	 * option
	 */
	private DisplayImageOptions headoptions;
	private DisplayImageOptions topicOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topicdetail_journal);
		topic = (Topic) getIntent().getSerializableExtra("topicentity");
		index_position = getIntent().getIntExtra("position", -1);
		topicFrom = getIntent().getIntExtra("topicFrom", -1);

		headoptions = Options.getHeadOptions();
		// Views must be bound before addTopicDate and initListview use them, and the adapter must
		// exist before any comment answer can reach endDocument.
		findById();
		addTopicDate();
		initListview();
		mScrollView.setOnScrollListener(this);
		click();
	}

	protected void onResume() {
		super.onResume();
		// onActivityResult runs just before onResume, so a reload started there finds the
		// accumulator empty again when its answers arrive, instead of appending a second copy of
		// the thread.
		list_getComment.removeAll(list_getComment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the comment screen started by layout_comment; a result code of 1 from
		// it means the comment list should be fetched again.
		if (requestCode == 1 && resultCode == 1) {
			getComment();
		}
	}

	protected void onStop() {
		super.onStop();
		// Opens the per-user database keyed by the logged-in user's code; it is closed at the end
		// of this method after both tables are written.
		DbUtils dbUserinfo = SQLTable.openUserInfo(
				getApplicationContext(),
				SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		TopicTable topicTable = null;
		try {
			topicTable = dbUserinfo.findFirst(Selector.from(TopicTable.class)
					.where("tcode", "=", topic.getTCode()));
		} catch (DbException e) {

		}
		// The topic may be absent from this table, in which case nothing is written; a lookup
		// error is swallowed and treated the same way.
		if (topicTable != null) {
			// An empty count label is skipped, so a blank view never overwrites a stored number.
			if (textview_bottom_commentnumber.getText().toString() != null
					&& !textview_bottom_commentnumber.getText().toString()
							.equals("")) {
				topicTable.setCommentNumber(textview_bottom_commentnumber
						.getText().toString());
			}
			if (textview_bottom_praisenumber.getText().toString() != null
					&& !textview_bottom_praisenumber.getText().toString()
							.equals("")) {
				topicTable.setPraiseNumber(textview_bottom_praisenumber
						.getText().toString());
			}
			topicTable.setPraise(topic.isPraise());
			try {
				// Only these three columns are written, so other stored fields of the row are left
				// as they were.
				dbUserinfo.update(topicTable, "comment_number",
						"praise_number", "is_praise");
			} catch (DbException e) {

			}
		}
		// The same topic may also be stored among the user's own topics; that row gets the same
		// three values.
		MyTopicTable mytopicTable = null;
		try {
			mytopicTable = dbUserinfo.findFirst(Selector.from(MyTopicTable.class)
					.where("tcode", "=", topic.getTCode()));
		} catch (DbException e) {

		}
		if (mytopicTable != null) {
			if (textview_bottom_commentnumber.getText().toString() != null
					&& !textview_bottom_commentnumber.getText().toString()
							.equals("")) {
				mytopicTable.setCommentNumber(textview_bottom_commentnumber
						.getText().toString());
			}
			if (textview_bottom_praisenumber.getText().toString() != null
					&& !textview_bottom_praisenumber.getText().toString()
							.equals("")) {
				mytopicTable.setPraiseNumber(textview_bottom_praisenumber
						.getText().toString());
			}
			mytopicTable.setPraise(topic.isPraise());
			try {
				dbUserinfo.update(mytopicTable, "comment_number",
						"praise_number", "is_praise");
			} catch (DbException e) {

			}
		}
		dbUserinfo.close();
	}

	/**
	 * Comments are requested before the adapter is created; the answer arrives later through the
	 * handler callbacks, by which time the adapter is set.
	 */
	private void initListview() {
		getComment();
		listviewAdapter_comment = new CommentDetailAdapter(this,
				comment_list,handler);
		listview.setAdapter(listviewAdapter_comment);
	}

	private void findById() {
		back = (RelativeLayout) findViewById(R.id.back);
		layout_praise = (RelativeLayout) findViewById(R.id.topicdetail_journal_bottom_praise);
		layout_comment = (RelativeLayout) findViewById(R.id.topicdetail_journal_bottom_comment);
		praiseorcommenttitle_layout = (RelativeLayout) findViewById(R.id.topicdetail_journal_title_higher);
		tibetconent_layout = (LinearLayout) findViewById(R.id.tibet_layout_tibet_conent);

		mScrollView = (RewScrollView) findViewById(R.id.topicdetail_journal_scrollview);
		listview = (RewListview) findViewById(R.id.topicdetail_journal_listview);
		gridview_tibetpic = (RewGridView) findViewById(R.id.topicdetail_journal_gridview);
		imageview_headImage = (CircleImageViewHome) findViewById(R.id.topicdetail_journal_userhead);
		imageview_bottom_praise = (ImageView) findViewById(R.id.topicdetail_journal_bottom_imageview_praise);

		textview_userName = (TextView) findViewById(R.id.topicdetail_journal_userName);
		textview_cFrom = (TextView) findViewById(R.id.topicdetail_journal_cfrom);
		textview_date = (TextView) findViewById(R.id.topicdetail_journal_date);
		textview_title = (TextView) findViewById(R.id.topicdetail_journal_title);
		textview_conent = (TextView) findViewById(R.id.topicdetail_journal_content);
		textview_higher_comment = (TextView) findViewById(R.id.topicdetail_journal_higher_comment);
		textview_higher_praise = (TextView) findViewById(R.id.topicdetail_journal_higher_praise);
		textview_lower_comment = (TextView) findViewById(R.id.topicdetail_journal_lower_comment);
		textview_lower_praise = (TextView) findViewById(R.id.topicdetail_journal_lower_praise);
		textview_bottom_commentnumber = (TextView) findViewById(R.id.topicdetail_journal_bottom_commentnumber);
		textview_bottom_praisenumber = (TextView) findViewById(R.id.topicdetail_journal_bottom_praisenumber);
		text_noComment = (TextView) findViewById(R.id.topicdetail_journal_textview_nocomment);
	}

	private void addTopicDate() {
		headoptions = Options.getHeadOptions();
		imageLoader.displayImage(topic.getSeverHeadImage(), imageview_headImage,
				headoptions);
		textview_userName.setText(topic.getNickName());
		textview_date.setText(DateOpen.topicTime0(topic.getCreateDate()));
		// The source label is only filled when a source exists; otherwise the layout's own text
		// stays.
		if (topic.getcFrom() != null) {
			textview_cFrom.setText("来自" + topic.getcFrom());
		}
		// An empty title hides the view, but content is hidden only when null, so empty content
		// still shows an empty text view.
		if (topic.getTitle() != null && !topic.getTitle().equals("")) {
			textview_title.setVisibility(View.VISIBLE);
			textview_title.setText(topic.getTitle());
		} else {
			textview_title.setVisibility(View.GONE);
		}
		if (topic.getContent() == null) {
			textview_conent.setVisibility(View.GONE);
		} else {
			textview_conent.setVisibility(View.VISIBLE);
			textview_conent.setText(topic.getContent());
		}
		// The three praise labels and three comment labels start from the topic's strings; later
		// updates keep the three of each in step.
		textview_higher_praise.setText(topic.getGood());
		textview_lower_praise.setText(topic.getGood());
		textview_bottom_praisenumber.setText(topic.getGood());

		textview_higher_comment.setText(topic.getCom());
		textview_lower_comment.setText(topic.getCom());
		textview_bottom_commentnumber.setText(topic.getCom());

		if (topic.isPraise()) {
			imageview_bottom_praise.setImageResource(R.drawable.icon_praisebyme);
		} else {
			imageview_bottom_praise.setImageResource(R.drawable.icon_praise);
		}

		topicOptions = Options.getTopicoptions();
		// A null photo string hides the grid; otherwise it holds one URL or several joined by
		// commas.
		if (topic.getSmallPhotonetwork() != null) {
			gridview_tibetpic.setVisibility(View.VISIBLE);
			gridview_tibetpic.setStretchMode(GridView.NO_STRETCH);
			// Full usable width: screen width minus StaticAttribute.dip2px(this, 20). For example,
			// if the screen is 1080 and that call returns 60, width is 1020.
			int width = StaticAttribute.ScreenWidth
					- StaticAttribute.dip2px(TopicDetail_JournalActivity.this,
							20);
			// A single URL gets one column at full width.
			if (!topic.getSmallPhotonetwork().contains(",")) {
				gridview_tibetpic.setNumColumns(1);
				gridview_tibetpic.setColumnWidth(width);
				String[] imageUrls = new String[] { topic.getSmallPhotonetwork() };
				gridview_tibetpic
						.setAdapter(new TibetDetailGridAdapter3(
								TopicDetail_JournalActivity.this, imageUrls,
								topicOptions, width));
			} else {
				// String.split drops trailing empty parts, so "a,b," yields two URLs, and "a,"
				// yields one, which matches none of the branches below. In that case the column
				// count keeps its current value and the width stays full.
				String[] imageUrls = topic.getSmallPhotonetwork().split(",");

				// Two pictures stack in one full-width column. Three, or more than four, use three
				// columns and four use two, each sharing width minus dip2px(this, 10). For
				// example, with width 1020 and a gap of 30, three pictures get (1020-30)/3 = 330
				// each.
				if (imageUrls.length == 2) {
					gridview_tibetpic.setNumColumns(1);
					gridview_tibetpic.setColumnWidth(width);
				} else if (imageUrls.length == 3) {
					gridview_tibetpic.setNumColumns(3);
					width = (width - StaticAttribute
							.dip2px(TopicDetail_JournalActivity.this, 10)) / 3;
				} else if (imageUrls.length == 4) {
					gridview_tibetpic.setNumColumns(2);
					width = (width - StaticAttribute
							.dip2px(TopicDetail_JournalActivity.this, 10)) / 2;
				} else if (imageUrls.length > 4) {
					gridview_tibetpic.setNumColumns(3);
					width = (width - StaticAttribute
							.dip2px(TopicDetail_JournalActivity.this, 10)) / 3;
				}
				gridview_tibetpic.setColumnWidth(width);
				gridview_tibetpic.setAdapter(new TibetDetailGridAdapter3(
						TopicDetail_JournalActivity.this, imageUrls, topicOptions,
						width));
			}
		} else {
			gridview_tibetpic.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the current position, counts and praise flag with result code 1,
		// reusing the starting intent to carry them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			Bundle b = new Bundle();
			b.putInt("position", index_position);
			b.putString("comment", textview_bottom_commentnumber.getText()
					.toString());
			b.putString("good", textview_bottom_praisenumber.getText()
					.toString());
			b.putBoolean("goodbyme",
					topic.isPraise());
			intent.putExtras(b);
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		// The key event still goes on to the default handling after the result is set.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The back button repeats the back-key result so both exits give the caller the same data.
	 */
	private void click() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = getIntent();
				Bundle b = new Bundle();
				b.putInt("position", index_position);
				b.putString("comment", textview_bottom_commentnumber.getText()
						.toString());
				b.putString("good", textview_bottom_praisenumber.getText()
						.toString());
				b.putBoolean("goodbyme",
						topic.isPraise());
				intent.putExtras(b);
				setResult(1, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});

		layout_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The view and the topic are updated before the request is sent. For example, an
				// unpraised "5" becomes praised "6", and tapping again restores "5".
				if (!topic.isPraise()) {
					imageview_bottom_praise
							.setImageResource(R.drawable.icon_praisebyme);
					topic.setPraise(true);
					topic.setGood(String.valueOf(Integer.parseInt(topic
							.getGood()) + 1));
					textview_higher_praise.setText(topic.getGood());
					textview_lower_praise.setText(topic.getGood());
					textview_bottom_praisenumber.setText(topic.getGood());
				} else {
					imageview_bottom_praise
							.setImageResource(R.drawable.icon_praise);
					topic.setPraise(false);
					topic.setGood(String.valueOf(Integer.parseInt(topic
							.getGood()) - 1));
					textview_higher_praise.setText(topic.getGood());
					textview_lower_praise.setText(topic.getGood());
					textview_bottom_praisenumber.setText(topic.getGood());
				}
				// Only a successful answer touches the local table; a failed request leaves the
				// view already changed and nothing more is done.
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = NetWorkParams.addGoodParams(
						topic.getTCode(), topic.getTType(),
						SQLTable.userinfo.getuCode(), "1");
				client.post(NetWorkConfig.addGood, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								DbUtils userInfoDb = SQLTable
										.openUserInfo(
												getApplicationContext(),
												SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
								TopicTable topicTable = null;
								try {

									topicTable = userInfoDb.findFirst(Selector.from(
											TopicTable.class).where(
											WhereBuilder.b("tcode", "=",
													topic.getTCode())));
								} catch (DbException e) {
								}
								if (topicTable != null && topicTable.isPraise() != topic.isPraise()) { // onStop may have saved it already
									// Toggles the stored flag and moves the stored number by one
									// in the same direction as the tap.
									if (!topicTable.isPraise()) {
										topicTable.setPraise(true);
										topicTable.setPraiseNumber(String.valueOf(Integer
												.parseInt(topicTable.getPraiseNumber()) + 1));
									} else {
										topicTable.setPraise(false);
										// When the topic's own count is already 0, the stored
										// number is set to "0" instead of being lowered.
										if (Integer.parseInt(topic.getGood()) == 0) {
											topicTable.setPraiseNumber("0");
										} else {
											topicTable.setPraiseNumber(String
													.valueOf(Integer.parseInt(topicTable
															.getPraiseNumber()) - 1));
										}
									}
									try {
										userInfoDb.update(topicTable, "is_praise",
												"praise_number");
									} catch (DbException e) {
									}
								}
								userInfoDb.close();
							}
						});
			}
		});
		// The topic captured here is the one shown on this screen, passed to the photo viewer with
		// the tapped index.
		gridview_tibetpic.setOnItemClickListener(new OnGridClick(topic));
		imageview_headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TopicDetail_JournalActivity.this,
						UserinfoDetailActivity2.class);
				// The user page gets only the extras that exist; the avatar and the name open the
				// same page with the same data.
				if (topic.getUCode() != null) {
					intent.putExtra("uCode", topic.getUCode());
				}
				if (topic.getNickName() != null) {
					intent.putExtra("nickName", topic.getNickName());
				}
				if (topic.getSeverHeadImage() != null) {
					intent.putExtra("headImage", topic.getSeverHeadImage());
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		textview_userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TopicDetail_JournalActivity.this,
						UserinfoDetailActivity2.class);
				if (topic.getUCode() != null) {
					intent.putExtra("uCode", topic.getUCode());
				}
				if (topic.getNickName() != null) {
					intent.putExtra("nickName", topic.getNickName());
				}
				if (topic.getSeverHeadImage() != null) {
					intent.putExtra("headImage", topic.getSeverHeadImage());
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		layout_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TopicDetail_JournalActivity.this,
						SendCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tcode", topic.getTCode());
				bundle.putInt("position", -1);
				intent.putExtras(bundle);
				// Request code 1 is what onActivityResult checks to reload comments after a
				// comment is sent.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes are read here, not in onCreate, because layout has run by the time the window
		// gains focus; before that both values are 0, and any scroll shows the bar.
		if (hasFocus) {
			tibetconent_layout_height = tibetconent_layout.getHeight();
			tibetcontent_layout_top = tibetconent_layout.getTop();
		}
	}

	@Override
	public void onScroll(int scrollY) {
		// The sticky praise and comment bar appears once the content block has scrolled fully out
		// of view. At exactly the boundary the first branch wins, so the bar shows.
		if (scrollY >= tibetconent_layout_height + tibetcontent_layout_top) {
			praiseorcommenttitle_layout.setVisibility(View.VISIBLE);
		} else if (scrollY <= tibetconent_layout_height
				+ tibetcontent_layout_top) {
			praiseorcommenttitle_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the photo viewer at the tapped picture, forwarding topicFrom as it came in from the
	 * starting intent.
	 */
	class OnGridClick implements AdapterView.OnItemClickListener {
		private Topic topic;

		public OnGridClick(Topic topic) {
			this.topic = topic;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(TopicDetail_JournalActivity.this,
					ShowPhotoActivity4.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("topicentity", topic);
			intent.putExtras(bundle);
			intent.putExtra("curIndex", position);
			intent.putExtra("topicFrom", topicFrom);
			startActivity(intent);
		}
	}

	// Lowers the shown comment counts by one when a comment is deleted
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0x00 comes from the adapter this handler was given. Each label must hold a
			// plain number, since each is parsed and lowered by one, e.g. "12" becomes "11".
			if (msg.what == 0x00) {
				textview_bottom_commentnumber
						.setText(String.valueOf(Integer
								.parseInt(textview_bottom_commentnumber
										.getText().toString()) - 1));
				textview_higher_comment
						.setText(String.valueOf(Integer
								.parseInt(textview_higher_comment.getText()
										.toString()) - 1));
				textview_lower_comment
						.setText(String.valueOf(Integer
								.parseInt(textview_lower_comment.getText()
										.toString()) - 1));
			}
		}
	};

	/*
	 * xmlparser
	 */
	class SaxParseService extends DefaultHandler {
		private CommentEntity comment = null;
		private String preTag = null;
		private StringBuilder text = new StringBuilder();
		private List<CommentEntity> temp_list;
		private int flag;
		private String pCode;

		public SaxParseService(int flag, String pCode) {
			this.flag = flag;
			this.pCode = pCode;
		}

		/**
		 * Parsing is driven by a fresh handler built with the same flag and parent code; the
		 * object made by this constructor only starts the parse, and its own lists stay unused.
		 */
		public SaxParseService(InputSource xmlStream, int flag, String pCode)
				throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			SaxParseService handler = new SaxParseService(flag, pCode);
			parser.parse(xmlStream, handler);
		}

		@Override
		public void startDocument() throws SAXException {
			temp_list = new ArrayList<CommentEntity>();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Each comment starts with the code of the comment whose replies were requested, or
			// null for top-level comments; a PCode element in the XML overrides it.
			if ("Comment".equals(qName)) {
				comment = new CommentEntity();
				comment.setPCode(pCode);
			}
			// An img element's src attribute becomes the comment's image URL; it is written to the
			// comment currently open.
			if ("img".equals(qName) && attributes != null) {
				for (int x = 0; x < attributes.getLength(); x++) {
					if (attributes.getQName(x).equals("src")) {
						comment.setImage_newworkurl(attributes.getValue(x));
					}
				}
			}
			// Resets the text buffer so characters collects only the text of this element.
			preTag = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// A comment is stored only when its closing tag is reached, so a truncated answer
			// leaves its last comment out.
			if ("Comment".equals(qName)) {
				temp_list.add(comment);
				comment = null;
			}
			// Clearing the tag stops whitespace between elements from being written into the last
			// field.
			preTag = null;
		}

		@Override
		public void endDocument() throws SAXException {
			// Reply answers release their slot before the check, so the last outstanding answer
			// sees 0.
			if (flag == PARSER_TYPE_GETCBYC) {
				currentGetCommentyByCCodeThreadNumber--;
			}
			// Loading is finished only when no reply request is pending and this answer brought no
			// new comments. An answer that brought comments starts more requests below and keeps
			// loading going.
			if (currentGetCommentyByCCodeThreadNumber == 0
					&& temp_list.size() == 0) {
				// For each reply, the first comment whose code equals its parent code supplies the
				// name. For example, content "ok" whose parent was written by Ann becomes "回复 Ann:
				// ok".
				for (int i = 0; i < list_getComment.size(); i++) {
					if (list_getComment.get(i).getPCode() != null) {
						for (int j = 0; j < list_getComment.size(); j++) {
							if (list_getComment.get(i).getPCode()
									.equals(list_getComment.get(j).getCCode())) {
								String orginal_content = list_getComment
										.get(i).getContent();
								String reconstruct_content = "回复 "
										.concat(list_getComment.get(j)
												.getNickName()).concat(": ")
										.concat(orginal_content);
								list_getComment.get(i).setContent(
										reconstruct_content);
								break;
							}
						}
					}
				}
				// Closes the progress shown when getComment started, now that the whole thread is
				// in.
				LogoDialog.dismiss();
				// The adapter's list is emptied and refilled so the adapter keeps the same list
				// object.
				comment_list.removeAll(comment_list);
				if (list_getComment != null && list_getComment.size() != 0) {
					text_noComment.setVisibility(TextView.GONE);
					for (int i = 0; i < list_getComment.size(); i++) {
						comment_list.add(list_getComment.get(i));
					}
				} else {
					text_noComment.setVisibility(TextView.VISIBLE);
				}
				listviewAdapter_comment.notifyDataSetChanged();
				// All three comment labels are reset to the number of comments loaded, replies
				// included.
				textview_bottom_commentnumber.setText(String
						.valueOf(comment_list.size()));
				textview_higher_comment.setText(String.valueOf(comment_list
						.size()));
				textview_lower_comment.setText(String.valueOf(comment_list
						.size()));
			}
			// New comments join the accumulator after the finish check, so they are shown only by
			// a later round that ends loading.
			for (int i = 0; i < this.temp_list.size(); i++) {
				list_getComment.add(this.temp_list.get(i));
			}

			// Each new comment starts its own reply request, which increments the counter before
			// this parse returns.
			for (int i = 0; i < this.temp_list.size(); i++) {
				getCommentBYCCode(this.temp_list.get(i).getCCode());
			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (preTag != null) {
				String content = text.append(ch, start, length).toString(); // the whole text so far: the parser may hand it in pieces
				if ("CCode".equals(preTag)) {
					comment.setCCode(content);
				} else if ("NickName".equals(preTag)) {
					comment.setNickName(content);
				} else if ("UserHead".equals(preTag)) {
					comment.setUserheadUrl(content);
				} else if ("Contents".equals(preTag)) {
					comment.setContent(content);
				} else if ("UCode".equals(preTag)) {
					comment.setUCode(content);
				} else if ("CreateDate".equals(preTag)) {
					comment.setCreateTime(content);
				} else if ("FCode".equals(preTag)) {
					comment.setFCode(content);
				} else if ("PCode".equals(preTag)) {
					comment.setPCode(content);
				}
			}
		}
	}

	/*
	 * NetWork
	 */
	private void getCommentBYCCode(final String code) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = NetWorkConfig.getCommentByCCode;
		RequestParams params = new RequestParams();
		// The code sent is the parent comment's code; it is also passed to the parser so each
		// reply returned records which comment it answers.
		params.put("code", code);
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		currentGetCommentyByCCodeThreadNumber++; // counted when sent, so that no answer finds it at 0 too early
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onStart() {
			}

			@Override
			public void onSuccess(String content) {
				// The response text is decoded as UTF-8 before parsing; a parse error is
				// swallowed.
				if (content != null) {
					try {
						InputStream input = new ByteArrayInputStream(
								content.getBytes());
						InputStreamReader inputReader = new InputStreamReader(
								input, "UTF-8");
						InputSource inputResource = new InputSource(inputReader);
						new SaxParseService(inputResource,
								PARSER_TYPE_GETCBYC, code);
					} catch (Exception e) {

					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				UtilToast
				.showToast_Network_ungeilivable(getApplicationContext());
				onSuccess("<root/>"); // answered as without replies, so that the count comes back to 0 and the list shows
			}
		});
	}

	private void getComment() {
		// Without a network only a toast is shown: no request, no progress dialog, and the list
		// keeps what it had.
		if (!NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.getComment;
			RequestParams params = new RequestParams();
			// Top-level comments are requested by the topic's code and parsed with no parent code.
			params.put("code", topic.getTCode());
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// This progress dialog stays up until the final round reaches endDocument or
					// this request fails.
					LogoDialog.show_Logo_Progress(TopicDetail_JournalActivity.this);
				}

				@Override
				public void onSuccess(String content) {
					if (content != null) {
						try {
							InputStream input = new ByteArrayInputStream(
									content.getBytes());
							InputStreamReader inputReader = new InputStreamReader(
									input, "UTF-8");
							InputSource inputResource = new InputSource(
									inputReader);
							new SaxParseService(inputResource, PARSER_TYPE_GETC,null);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					// A failed top-level request ends loading here; no reply requests were
					// started, so the counter is unaffected.
					LogoDialog.dismiss();
					UtilToast
					.showToast_Network_ungeilivable(getApplicationContext());
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Any toast still on screen is cancelled after the default back handling runs.
		UtilToast.cancelToast();
	}
}
