/*
 * Shows one topic in detail: the author header, the topic's pictures in a grid, its praise and
 * comment counts, and a comment list built from a chain of asynchronous server requests. Top-level
 * comments are fetched by topic code, then the replies of every comment received are fetched by
 * that comment's code, recursively, with a shared counter of outstanding reply requests; the list
 * is rebuilt only once that counter is back to 0 on an empty answer. Praise is toggled locally at
 * once and stored in the user database after the server answers. On leaving, the counts shown on
 * screen are written back to the topic tables and returned to the caller.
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
import com.alladex.ggsy_demo1.common.CommonVariable;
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

public class TibetDetailActivity3 extends Activity implements RewScrollView.OnScrollListener{

	private RelativeLayout back;
	private LinearLayout tibetconent_layout;
	private ImageView imageview_bottom_praise;
	private RelativeLayout praiseorcommenttitle_layout;
	private TextView textview_higher_praise, textview_lower_praise;
	private TextView textview_higher_comment, textview_lower_comment;
	private RelativeLayout layout_praise;
	private RelativeLayout layout_comment;
	private RewGridView gridview_tibetpic;
	private RewListview listview;
	private RewScrollView mScrollView;
	
	private CommentDetailAdapter listviewAdapter_comment;
	/**
	 * Backing list of the comment adapter; it is only refilled from list_getComment in
	 * SaxParseService.endDocument, followed by notifyDataSetChanged.
	 */
	private List<CommentEntity> comment_list = new ArrayList<CommentEntity>();

	private CircleImageViewHome imageview_headImage;
	private TextView textview_userName, textview_date, textview_cFrom, textview_title;
	private TextView textview_bottom_commentnumber, textview_bottom_praisenumber;

	private Topic topic;
	
	/**
	 * Collects every comment and reply parsed across the whole request chain; it is cleared in
	 * onResume, not per request.
	 */
	private List<CommentEntity> list_getComment = new ArrayList<CommentEntity>();
	
	/**
	 * Measured in onWindowFocusChanged; until then both are 0, so onScroll shows the floating
	 * title bar even at scrollY 0.
	 */
	private int tibetconent_layout_height;
	private int tibetcontent_layout_top;
	
	/**
	 * Taken from the intent; only the values 10 and 20 change behaviour, choosing
	 * ShowPhotoActivity over ShowPhotoActivity4.
	 */
	private int topicFrom;
	private TextView text_noComment;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Parser modes: GETC marks the top-level comment answer, GETCBYC a reply answer, which is the
	 * only kind that lowers the outstanding-request counter.
	 */
	private final int PARSER_TYPE_GETC = 0;
	private final int PARSER_TYPE_GETCBYC = 1;
	
	DisplayImageOptions topicOptions;
	DisplayImageOptions headoptions;
	
	/**
	 * Caller's list position, echoed back unchanged in the result bundle on back.
	 */
	private int index_position;
	/**
	 * Number of reply requests still unanswered; raised in getCommentBYCCode, lowered in
	 * endDocument for GETCBYC answers.
	 */
	private int currentGetCommentyByCCodeThreadNumber = 0;
	
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tibetdetail_layout2);
		
		// Passed to the comment adapter; a message with what 0 lowers each of the three comment
		// counts by one, e.g. "5" becomes "4", and parseInt throws if a count is not an integer.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
					int commentnumber_onecomment = Integer.parseInt(textview_bottom_commentnumber.getText().toString());
					textview_bottom_commentnumber.setText(String.valueOf(commentnumber_onecomment - 1));
					
					int commentnumber_onecomment_higher = Integer.parseInt(textview_higher_comment.getText().toString());
					textview_higher_comment.setText(String.valueOf(commentnumber_onecomment_higher - 1));
					
					int commentnumber_onecomment_lower = Integer.parseInt(textview_lower_comment.getText().toString());
					textview_lower_comment.setText(String.valueOf(commentnumber_onecomment_lower - 1));
				}
			}
		};
		
		// The topic must be in the extras: nearly every later step dereferences it; missing ints
		// default to -1.
		topic = (Topic)getIntent().getSerializableExtra("topicentity");
		index_position = getIntent().getIntExtra("position", -1);
		topicFrom = this.getIntent().getIntExtra("topicFrom", -1);
		
		headoptions = Options.getHeadOptions();

		findById();
		addTopicDate();
		initListview();
		mScrollView.setOnScrollListener(this);
		click();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs just before onResume and getComment answers asynchronously, so
		// this clear happens before a reload's comments are added, keeping them from being listed
		// twice.
		list_getComment.removeAll(list_getComment);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the comment composer started from layout_comment; result 1 triggers a full
		// reload of comments.
		if(requestCode == 1 && resultCode == 1){
			getComment();
		}
		else if(requestCode == 4 && resultCode == 4){
			// Passes the bought state on to this activity's own caller as result 4, together with
			// the topic code.
			if(data != null){
				String isBuyed = data.getStringExtra("isBuyed");
				if(isBuyed != null){
					topic.setIsBuyed(isBuyed);
				}
				Intent intent = this.getIntent(); 
				intent.putExtra("isBuyed", isBuyed);
				intent.putExtra("tcode", topic.getTCode());
				this.setResult(4, intent);
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Copies the counts on screen and the praise flag into the TopicTable and MyTopicTable
		// rows whose tcode matches; a missing row or a DbException skips that table silently.
		super.onStop();
		//change the value of topic in mytopictable topictable
		DbUtils db = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		//change TopicTable
		TopicTable topicTable = null;
		try {
			topicTable = db.findFirst(Selector.from(TopicTable.class).where("tcode", "=", topic.getTCode()));
		} catch (DbException e1) {
			
		}
		if(topicTable != null){
			// An empty count text is not written, so the stored value is kept.
			if(textview_bottom_commentnumber.getText().toString() != null && !textview_bottom_commentnumber.getText().toString().equals("")){
				topicTable.setCommentNumber(textview_bottom_commentnumber.getText().toString());
			}
			if(textview_bottom_praisenumber.getText().toString() != null && !textview_bottom_praisenumber.getText().toString().equals("")){
				topicTable.setPraiseNumber(textview_bottom_praisenumber.getText().toString());
			}
			topicTable.setPraise(topic.isPraise());
			try {
				// Only these three columns are updated; the rest of the stored row is left as it
				// was.
				db.update(topicTable, "comment_number", "praise_number", "is_praise");
			} catch (DbException e) {
				
			}
		}
		
		//change myTopicTable
		MyTopicTable mytopicTable = null;
		try {
			mytopicTable = db.findFirst(Selector.from(MyTopicTable.class).where("tcode", "=", topic.getTCode()));
		} catch (DbException e) {
			
		}
		if(mytopicTable != null){
			if(textview_bottom_commentnumber.getText().toString() != null && !textview_bottom_commentnumber.getText().toString().equals("")){
				mytopicTable.setCommentNumber(textview_bottom_commentnumber.getText().toString());
			}
			if(textview_bottom_praisenumber.getText().toString() != null && !textview_bottom_praisenumber.getText().toString().equals("")){
				mytopicTable.setPraiseNumber(textview_bottom_praisenumber.getText().toString());
			}
			mytopicTable.setPraise(topic.isPraise());
			try {
				db.update(mytopicTable, "comment_number", "praise_number","is_praise");
			} catch (DbException e) {
				
			}
		}
		db.close();
	}

	private void initListview() {
		// The request is only sent here; its answer arrives later on the main thread, after the
		// adapter below is attached, so endDocument always finds listviewAdapter_comment set.
		getComment();
		listviewAdapter_comment = new CommentDetailAdapter(TibetDetailActivity3.this, comment_list, handler);
		listview.setAdapter(listviewAdapter_comment);
	}

	private void findById() {
		back = (RelativeLayout) findViewById(R.id.back);
		praiseorcommenttitle_layout = (RelativeLayout)findViewById(R.id.tibetdetail_layout2_title_higher);
		layout_comment = (RelativeLayout) findViewById(R.id.tibetdetail_layout2_bottom_comment);
		layout_praise = (RelativeLayout) findViewById(R.id.tibetdetail_layout2_bottom_praise);
		tibetconent_layout = (LinearLayout)findViewById(R.id.tibet_layout_tibet_conent);
		mScrollView = (RewScrollView)findViewById(R.id.tibetdetail_layout2_scrollview);
		gridview_tibetpic = (RewGridView) findViewById(R.id.tibetdetail_layout2_gridview);
		listview = (RewListview) findViewById(R.id.tibetdetail_layout2_listview);
		imageview_headImage = (CircleImageViewHome) findViewById(R.id.tibetdetail_layout2_userhead);
		imageview_bottom_praise = (ImageView)findViewById(R.id.tibetdetail_layout2_bottom_imageview_praise);
		textview_userName = (TextView) findViewById(R.id.tibetdetail_layout2_userName);
		textview_cFrom = (TextView) findViewById(R.id.tibetdetail_layout2_cfrom);
		textview_date = (TextView) findViewById(R.id.tibetdetail_layout2_date);
		textview_title = (TextView) findViewById(R.id.tibetdetail_layout2_content);
		textview_higher_comment = (TextView)findViewById(R.id.tibetdetail_layout2_higher_comment);
		textview_higher_praise = (TextView)findViewById(R.id.tibetdetail_layout2_higher_praise);
		textview_lower_comment = (TextView)findViewById(R.id.tibetdetail_layout2_lower_comment);
		textview_lower_praise = (TextView)findViewById(R.id.tibetdetail_layout2_lower_praise);
		textview_bottom_commentnumber = (TextView)findViewById(R.id.tibetdetail_layout2_bottom_commentnumber);
		textview_bottom_praisenumber = (TextView)findViewById(R.id.tibetdetail_layout2_bottom_praisenumber);
		text_noComment = (TextView)findViewById(R.id.tibetdetail_layout2_textview_nocomment);
	}

	private void addTopicDate() {
		headoptions = Options.getHeadOptions();
		imageLoader.displayImage(topic.getSeverHeadImage(), imageview_headImage, headoptions);
		textview_userName.setText(topic.getNickName());
		textview_date.setText(DateOpen.topicTime0(topic.getCreateDate()));

		if (topic.getcFrom() != null) {
			textview_cFrom.setText("来自" + topic.getcFrom());
		}

		if (topic.getTitle() != null && !topic.getTitle().equals("")) {
			textview_title.setVisibility(View.VISIBLE);
			textview_title.setText(topic.getTitle());
		} else {
			textview_title.setVisibility(View.GONE);
		}

		// The same praise and comment counts are kept in three views each (higher title bar, lower
		// title bar, bottom bar), and every later update sets all three.
		textview_higher_praise.setText(topic.getGood());
		textview_lower_praise.setText(topic.getGood());
		textview_bottom_praisenumber.setText(topic.getGood());
		textview_higher_comment.setText(topic.getCom());
		textview_lower_comment.setText(topic.getCom());
		textview_bottom_commentnumber.setText(topic.getCom());
		
		//设置点赞的按钮样式
		if(topic.isPraise()){
			imageview_bottom_praise.setImageResource(R.drawable.icon_detail_praisebyme);
		}else{
			imageview_bottom_praise.setImageResource(R.drawable.icon_detail_praise);
		}
		
		topicOptions = Options.getTopicoptions();
		  
		// Picture URLs are one comma-separated string; the column count depends on how many there
		// are.
		if (topic.getSmallPhotonetwork() != null) {
			gridview_tibetpic.setVisibility(View.VISIBLE);
			gridview_tibetpic.setStretchMode(GridView.NO_STRETCH);
			int gridWidth = StaticAttribute.ScreenWidth - StaticAttribute.dip2px(TibetDetailActivity3.this, 20);
			// A single picture gets one column spanning the grid width, screen width minus 20dp.
			if (!topic.getSmallPhotonetwork().contains(",")) {
				gridview_tibetpic.setNumColumns(1);
				gridview_tibetpic.setColumnWidth(gridWidth);
				String imageurl_every[] = new String[1];
				imageurl_every[0] = topic.getSmallPhotonetwork();

				TibetDetailGridAdapter3 adapter = new TibetDetailGridAdapter3(
						TibetDetailActivity3.this, imageurl_every, topicOptions, gridWidth);
				gridview_tibetpic.setAdapter(adapter);
			} else {
				String imageurl_every[] = topic.getSmallPhotonetwork().split(",");
				// If the string contains a comma but split yields one element (e.g. "a," since
				// trailing empties are dropped), no branch below matches and the grid keeps its
				// layout column count with full width.
				int columnWidth = gridWidth;
				// Two pictures are stacked in one full-width column, like a single picture.
				if(imageurl_every.length == 2){
					gridview_tibetpic.setNumColumns(1);
					gridview_tibetpic.setColumnWidth(gridWidth);
				}
				else if(imageurl_every.length == 3){
					gridview_tibetpic.setNumColumns(3);
					// The 10dp is taken off before dividing; e.g. if gridWidth is 1020 px and 10dp
					// is 30 px, each of three columns is (1020 - 30) / 3 = 330 px.
					columnWidth = (gridWidth - StaticAttribute.dip2px(TibetDetailActivity3.this, 10)) / 3;
				}else if(imageurl_every.length == 4){
					gridview_tibetpic.setNumColumns(2);
					columnWidth = (gridWidth - StaticAttribute.dip2px(TibetDetailActivity3.this, 10)) / 2;
				}else if(imageurl_every.length > 4){
					gridview_tibetpic.setNumColumns(3);
					columnWidth = (gridWidth - StaticAttribute.dip2px(TibetDetailActivity3.this, 10)) / 3;
				}
				
				gridview_tibetpic.setColumnWidth(columnWidth);
				TibetDetailGridAdapter3 adapter = new TibetDetailGridAdapter3(TibetDetailActivity3.this, imageurl_every, topicOptions, columnWidth);
				gridview_tibetpic.setAdapter(adapter);
			}
		}else{
			gridview_tibetpic.setVisibility(View.GONE);
		}
	}

	private void click() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same result bundle as onKeyDown: the counts as currently displayed and whether
				// the user praised, with result code 1.
				Intent intent = TibetDetailActivity3.this.getIntent(); 
				Bundle bundle = new Bundle();
				bundle.putInt("position", index_position);
				bundle.putString("comment",textview_bottom_commentnumber.getText().toString() );
				bundle.putString("good", textview_bottom_praisenumber.getText().toString());
				bundle.putBoolean("goodbyme",topic.isPraise());
				intent.putExtras(bundle);
				TibetDetailActivity3.this.setResult(1, intent);
				
				TibetDetailActivity3.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		layout_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The view and topic are changed before the server answers, and nothing reverts
				// them if the request fails; parseInt throws if the count is not an integer.
				if(!topic.isPraise()){
					imageview_bottom_praise.setImageResource(R.drawable.icon_detail_praisebyme);
					//update the topic value
					topic.setPraise(true);
					int goodNumber = Integer.parseInt(topic.getGood());
					goodNumber++;
					topic.setGood(String.valueOf(goodNumber));
					textview_higher_praise.setText(topic.getGood());
					textview_lower_praise.setText(topic.getGood());
					textview_bottom_praisenumber.setText(topic.getGood());
				}else{
					imageview_bottom_praise.setImageResource(R.drawable.icon_detail_praise);
					//update the topic value
					topic.setPraise(false);
					int goodNumber = Integer.parseInt(topic.getGood());
					goodNumber--;
					topic.setGood(String.valueOf(goodNumber));
					textview_higher_praise.setText(topic.getGood());
					textview_lower_praise.setText(topic.getGood());
					textview_bottom_praisenumber.setText(topic.getGood());
				}
				
				AsyncHttpClient client = new AsyncHttpClient();
				// The same parameters, including "1", are sent for both praising and unpraising.
				RequestParams params = NetWorkParams.addGoodParams(topic.getTCode(), topic.getTType(), SQLTable.userinfo.getuCode(), "1");
				client.post(NetWorkConfig.addGood, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						//change table information
						DbUtils db = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
						TopicTable topicTable = null;
						try {
							topicTable = db.findFirst(Selector.from(TopicTable.class).where(WhereBuilder.b("tcode", "=", topic.getTCode())));
						} catch (DbException e1) {
							
						}
						// Only acts when the stored flag differs from the topic's current flag; it
						// then flips the stored flag and moves the stored count by one in the same
						// direction.
						if(topicTable != null && topicTable.isPraise() != topic.isPraise()){ // onStop may have saved it already
							if(!topicTable.isPraise()){
								topicTable.setPraise(true);
								topicTable.setPraiseNumber(String.valueOf(Integer.parseInt(topicTable.getPraiseNumber())+1));
							}else{
								topicTable.setPraise(false);
								// Uses the topic's count, not the stored one: when the in-memory
								// count has reached 0, the stored count is set to 0 instead of
								// decremented.
								if(Integer.parseInt(topic.getGood()) == 0){
									topicTable.setPraiseNumber("0");
								}else{
									topicTable.setPraiseNumber(String.valueOf(Integer.parseInt(topicTable.getPraiseNumber())-1));
								}
							}
							try {
								db.update(topicTable, "is_praise","praise_number" );
							} catch (DbException e) {
								
							}
						}
						
						db.close();
					}
				});
			}
		});
		
		// The listener keeps its own reference to the topic object, the same instance this
		// activity mutates.
		gridview_tibetpic.setOnItemClickListener(new OnGridClick(topic));
		
		imageview_headImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TibetDetailActivity3.this, UserinfoDetailActivity2.class);
				// Only non-null profile fields are passed on to the user detail screen.
				if(topic.getUCode() != null){
					intent.putExtra("uCode", topic.getUCode());
				}
				
				if(topic.getNickName() != null){
					intent.putExtra("nickName", topic.getNickName());
				}
				
				if(topic.getSeverHeadImage() != null){
					intent.putExtra("headImage", topic.getSeverHeadImage());
				}
				
				startActivity(intent);
			    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		textview_userName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TibetDetailActivity3.this, UserinfoDetailActivity2.class);
				if(topic.getUCode() != null){
					intent.putExtra("uCode", topic.getUCode());
				}
				
				if(topic.getNickName() != null){
					intent.putExtra("nickName", topic.getNickName());
				}
				
				if(topic.getSeverHeadImage() != null){
					intent.putExtra("headImage", topic.getSeverHeadImage());
				}
				
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		layout_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TibetDetailActivity3.this,SendCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tcode", topic.getTCode());
				bundle.putInt("position", -1);
				intent.putExtras(bundle);
				// Request code 1, matched in onActivityResult to reload comments when the composer
				// returns result 1.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	
	class OnGridClick implements AdapterView.OnItemClickListener {

		private Topic topic;

		public OnGridClick(Topic topic) {
			this.topic = topic;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long arg3) {
			
			Intent intent;
			// Passes the tapped index as curIndex so the viewer opens at that picture.
			if(topicFrom == 10 || topicFrom == 20){
				intent = new Intent(TibetDetailActivity3.this, ShowPhotoActivity.class);
			}else{
				intent = new Intent(TibetDetailActivity3.this, ShowPhotoActivity4.class);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("topicentity", this.topic);
			intent.putExtras(bundle);
			intent.putExtra("curIndex", position);
			intent.putExtra("topicFrom", topicFrom);
			startActivityForResult(intent, CommonVariable.GOTO_SHOWPHOTO);
		}
	}
	
	private void getCommentBYCCode(String pcode){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = NetWorkConfig.getCommentByCCode;
		RequestParams params = new RequestParams();
		params.put("code", pcode);
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		currentGetCommentyByCCodeThreadNumber++; // counted when sent, so that no answer finds it at 0 too early
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
			};
			
			@Override
			public void onSuccess(String content) {
				if(content != null){
					try {
						InputStream input = new ByteArrayInputStream(content.getBytes()); 
						InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
						InputSource inputResource = new InputSource(inputReader);
						// The parent code pcode is given to the parser, so every reply parsed from
						// this answer starts with its PCode set to the comment it answers.
						new SaxParseService(inputResource, PARSER_TYPE_GETCBYC, pcode);
					} catch (Exception e) {
						
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				UtilToast.showToast_Network_ungeilivable(TibetDetailActivity3.this.getApplicationContext());
				onSuccess("<root/>"); // answered as without replies, so that the count comes back to 0 and the list shows
			}
		});
	}

	private void getComment() {
		// Without a network only a toast is shown; no request, no progress dialog, and the list
		// stays as it was.
		if(!NetWorkContent.isNetworkAvailable(getApplicationContext())){
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.getComment;
			RequestParams params = new RequestParams();
			params.put("code", topic.getTCode());
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
					// Shown here and dismissed either on failure or in endDocument once the whole
					// reply chain has been answered.
					LogoDialog.show_Logo_Progress(TibetDetailActivity3.this);
				};
				
				@Override
				public void onSuccess(String content) {
					if (content != null) {
						try {
							InputStream input = new ByteArrayInputStream(content.getBytes());
							InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
							InputSource inputResource = new InputSource(inputReader);
							// Top-level comments get no preset parent code, so their PCode stays
							// null unless the answer has a PCode element.
							new SaxParseService(inputResource, PARSER_TYPE_GETC, null);
						} catch (Exception e) {
							
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					LogoDialog.dismiss();
					UtilToast.showToast_Network_ungeilivable(TibetDetailActivity3.this.getApplicationContext());
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = this.getIntent(); 
			Bundle bundle = new Bundle();
			bundle.putInt("position", index_position);
			bundle.putString("comment",textview_bottom_commentnumber.getText().toString() );
			bundle.putString("good", textview_bottom_praisenumber.getText().toString());
			bundle.putBoolean("goodbyme",topic.isPraise());
			intent.putExtras(bundle);
			// Returns the same bundle as the back view, then still passes the key to the default
			// handling.
			this.setResult(1, intent);
			
			this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * SAX handler that turns Comment elements into CommentEntity objects and, at document end,
	 * either starts reply requests for them or, when all requests are done, publishes the
	 * collected list.
	 */
	class SaxParseService extends DefaultHandler {

		private CommentEntity comment;
		private String preTag;
		private String pCode;
		private StringBuilder text = new StringBuilder();

		private List<CommentEntity> temp_list;

		private int flag;

		public SaxParseService(int flag, String pcode) {
			comment = null;
			preTag = null;
			this.flag = flag;
			this.pCode = pcode;
		}
		
		/**
		 * This instance only starts the parse: the callbacks run on a second instance built with
		 * flag and pcode, so its own fields are never filled.
		 */
		public SaxParseService(InputSource xmlStream, int flag, String pcode) throws Exception {
			comment = null;
			preTag = null;
			this.flag = flag;
			
			// 创建工厂实例
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// keep external entities out of the server response
			try {
				// Keeps the parser from loading external entities named in the server's answer; if
				// the parser rejects a feature, parsing continues without it.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				
			}
			// 使用工厂实例创建解析器
			SAXParser parser = factory.newSAXParser();
			SaxParseService handler = new SaxParseService(flag, pcode);
			parser.parse(xmlStream, handler);
		}

		@Override
		public void startDocument() throws SAXException {
			// A fresh list per answer, so temp_list holds only the comments of this one response.
			temp_list = new ArrayList<CommentEntity>();
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Each Comment element starts a new entity; child elements fill it until its end tag.
			if ("Comment".equals(qName)) {
				comment = new CommentEntity();
				comment.setPCode(pCode);
			}
			// Expects img to appear inside a Comment element, since it writes into the current
			// entity.
			if ("img".equals(qName)) {
				if (atts != null) {
					for (int i = 0; i < atts.getLength(); i++) {
						String atr = atts.getQName(i);
						if (atr.equals("src")) {
							comment.setImage_newworkurl(atts.getValue(i));
						}
					}
				}
			}
			// Every start tag resets the text buffer, so text of one element never runs into the
			// next.
			preTag = qName;
			text.setLength(0);
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			if ("Comment".equals(qName)) {
				temp_list.add(comment);
				comment = null;
			}
			// Clearing preTag makes characters ignore the whitespace between elements.
			preTag = null;
		}

		@Override
		public void endDocument() throws SAXException {
			// The top-level GETC answer does not lower the counter, since it was never counted.
			if (flag == PARSER_TYPE_GETCBYC) {
				currentGetCommentyByCCodeThreadNumber--;
			}
			// The list is published only when no reply request is pending and this answer held no
			// comments, i.e. it closed the last open branch. Trace: top answer A, B (counter 0,
			// not empty) sends 2 requests; A's answer C makes 1 then 2; B empty makes 1; C empty
			// makes 0 and publishes.
			if(currentGetCommentyByCCodeThreadNumber == 0 && (temp_list.size() == 0) ){
				// For each reply, finds the comment whose CCode equals its PCode and prefixes the
				// reply's content with the reply label and that comment's nickname; replies whose
				// parent is not found stay unchanged.
				for(int i = 0; i < list_getComment.size(); i++){
					if(list_getComment.get(i).getPCode() !=null){
						for(int j = 0;j < list_getComment.size();j++){
							if(list_getComment.get(i).getPCode().equals(list_getComment.get(j).getCCode())){
								String orginal_content = list_getComment.get(i).getContent();
								
								String reconstruct_content =  "回复 ".concat(list_getComment.get(j).getNickName()).concat(": ");
								reconstruct_content = reconstruct_content.concat(orginal_content);
								list_getComment.get(i).setContent(reconstruct_content);
								break;
							}
						}
					}
				}
				
				LogoDialog.dismiss();
				
				comment_list.removeAll(comment_list);
				
				// Empty results show the no-comment text instead of the list.
				if (list_getComment != null && list_getComment.size() != 0) {
					text_noComment.setVisibility(View.GONE);
					for (int i = 0; i < list_getComment.size(); i++) {
						comment_list.add(list_getComment.get(i));
					}
				}else{
					//when there's no comment
					text_noComment.setVisibility(View.VISIBLE);
				}
				listviewAdapter_comment.notifyDataSetChanged();
				// All three comment counts become the total of comments plus nested replies
				// collected.
				textview_bottom_commentnumber.setText(String.valueOf(comment_list.size()));
				textview_higher_comment.setText(String.valueOf(comment_list.size()));
				textview_lower_comment.setText(String.valueOf(comment_list.size()));
			}
			
			// Runs after the publishing block; when that block ran, temp_list was empty, so
			// nothing is lost by appending afterwards.
			for (int i = 0; i < temp_list.size(); i++) {
				list_getComment.add(temp_list.get(i));
			}
			// Each new comment gets its own reply request, raising the counter before this method
			// returns.
			for(int i = 0; i < temp_list.size(); i++){
				getCommentBYCCode(temp_list.get(i).getCCode());
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (preTag != null) {
				String content = text.append(ch, start, length).toString(); // the whole text so far: the parser may hand it in pieces
				// The setter is called again with the longer text on each piece, so the last call
				// leaves the full value.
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
					// A PCode element in the answer replaces the parent code preset in
					// startElement.
					comment.setPCode(content);
				}
			}
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Measured on focus, when the layout has been laid out, so height and top are real
			// values.
			tibetconent_layout_height = tibetconent_layout.getHeight();
			tibetcontent_layout_top = tibetconent_layout.getTop();
		}
	}
	
	@Override
	public void onScroll(int scrollY) {
		// Shows the floating title bar once the scroll passes the bottom of the content block,
		// e.g. top 100 and height 800 show it from scrollY 900; equality takes the first branch,
		// so the second covers every smaller value.
		if(scrollY >= tibetconent_layout_height + tibetcontent_layout_top){
			praiseorcommenttitle_layout.setVisibility(View.VISIBLE);
		}else if(scrollY <= tibetconent_layout_height + tibetcontent_layout_top){
			praiseorcommenttitle_layout.setVisibility(View.GONE);
		}
	}
}
