/*
 * Shows one topic passed in by the caller, with its author, text, praise and comment counts, and
 * loads its comments as XML from the server. Top-level comments come from getComment.
 * SaxParseService then asks getCommentBYCCode for the replies to each parsed comment, level by
 * level, and keeps a shared count of requests still open. Only when that count reaches zero is the
 * merged list handed to the adapter. Praise toggles change the shared topic at once and are posted
 * to the server. The counts and praise flag go back to the caller when leaving, and into the local
 * user database in onStop.
 */
package com.alladex.ggsy_demo1.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.adapter.CommentDetailAdapter;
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
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.CircleImageViewHome;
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

public class TopicDetail_TopicActivity extends Activity implements RewScrollView.OnScrollListener{
	/**
	 * Shared state: the praise click changes its flag and count, and onStop and the back paths
	 * read them back.
	 */
	private Topic topic;
	
	private RelativeLayout back;
	private RewListview listview;
	private RewScrollView mScrollView;
	private RelativeLayout praiseorcommenttitle_layout;
	
	private RelativeLayout layout_praise;
	private ImageView imageview_bottom_praise;
	private TextView textview_bottom_praisenumber;
	private RelativeLayout layout_comment;
	
	private TextView textview_higher_praise,textview_higher_comment,textview_lower_praise,textview_lower_comment,textview_bottom_commentnumber;
	
	private TextView textview_userName,textview_cFrom,textview_date;
	private TextView textview_title,textview_content;
	private TextView text_noComment;
	
	private LinearLayout tibetconent_layout;
	/**
	 * Measured in onWindowFocusChanged; both stay 0 until the window first gains focus.
	 */
	private int tibetconent_layout_height;
	private int tibetcontent_layout_top;
	
	/**
	 * Number of reply requests sent whose answer has not yet been parsed; a load is complete only
	 * when this is back at 0.
	 */
	private int currentGetCommentyByCCodeThreadNumber = 0;	
	private final int PARSER_TYPE_GETC = 0,PARSER_TYPE_GETCBYC = 1;
	/**
	 * Every comment parsed during one load, top-level and replies, in arrival order; it is copied
	 * into comment_list only when the load completes.
	 */
	private List<CommentEntity> list_getComment = new ArrayList<CommentEntity>();
	/**
	 * Backing list of the adapter; it is cleared and refilled in place, so the adapter keeps the
	 * same list object.
	 */
	private List<CommentEntity> comment_list = new ArrayList<CommentEntity>();
	private CommentDetailAdapter listviewAdapter_comment;
	
	private CircleImageViewHome imageview_headImage;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions headoptions;
	/**
	 * List position given by the caller (-1 when absent), sent back unchanged so the caller can
	 * update that row.
	 */
	private int index_position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topicdetail_topic);
		// The topic extra is required; every later method dereferences topic without a null check.
		topic = (Topic) getIntent().getSerializableExtra("topicentity");
		index_position = getIntent().getIntExtra("position", -1);
		headoptions = Options.getHeadOptions();

		// Views must be bound before addTopicDate and initListview write to them.
		findById();
		addTopicDate();
		initListview();
		mScrollView.setOnScrollListener(this);
		click();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so a reload started there still finds the old
		// comments cleared before its answers are appended.
		list_getComment.removeAll(list_getComment);
	}
	
	//接收返回数据，刷数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the comment screen started from layout_comment; result 1 triggers a
		// full reload of the comments.
		if(requestCode == 1 && resultCode == 1){
			getComment();
		}
	}
	
	//退出时将修改的数据刷到数据库
	@Override
	protected void onStop() {
		super.onStop();
		// Copies the on-screen counts and the praise flag into both stored copies of this topic,
		// found by tcode, if they exist.
		DbUtils userinfoDB = SQLTable.openUserInfo(getApplicationContext(),SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
		TopicTable topicTable = null;
		try {
			topicTable = userinfoDB.findFirst(Selector.from(TopicTable.class).where("tcode", "=", topic.getTCode()));
		} catch (DbException e1) {}
		if(topicTable != null){
			// Empty counter text would overwrite a stored count with nothing, so only non-empty
			// text is written.
			if(textview_bottom_commentnumber.getText().toString() != null && !textview_bottom_commentnumber.getText().toString().equals("")){
				topicTable.setCommentNumber(textview_bottom_commentnumber.getText().toString());
			}
			if(textview_bottom_praisenumber.getText().toString() != null && !textview_bottom_praisenumber.getText().toString().equals("")){
				topicTable.setPraiseNumber(textview_bottom_praisenumber.getText().toString());
			}
			topicTable.setPraise(topic.isPraise());
			try {
				// Only these three columns are written; other stored fields of the row keep their
				// values.
				userinfoDB.update(topicTable, "comment_number","praise_number","is_praise");
			} catch (DbException e) {}
		}
		
		MyTopicTable mytopicTable = null;
		try {
			mytopicTable = userinfoDB.findFirst(Selector.from(MyTopicTable.class).where("tcode", "=", topic.getTCode()));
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
				userinfoDB.update(mytopicTable, "comment_number","praise_number","is_praise");
			} catch (DbException e) {
			}
		}
		// The database is opened per call and closed here after both updates.
		userinfoDB.close();
	}
	
	private void initListview(){
		// getComment only starts an asynchronous request, so the adapter below is in place before
		// a parsed answer calls notifyDataSetChanged.
		getComment();
		// The handler lets the adapter ask this screen to lower the comment counters.
		listviewAdapter_comment = new CommentDetailAdapter(this, comment_list,handler);
		listview.setAdapter(listviewAdapter_comment);
	}
	
	private void findById(){
		
		listview = (RewListview) findViewById(R.id.topicdetail_topic_listview);
		mScrollView = (RewScrollView) findViewById(R.id.topicdetail_topic_scrollview);
		
		imageview_bottom_praise = (ImageView) findViewById(R.id.topicdetail_topic_bottom_imageview_praise);
		imageview_headImage = (CircleImageViewHome) findViewById(R.id.topicdetail_topic_userhead);
		
		back = (RelativeLayout) findViewById(R.id.back);
		praiseorcommenttitle_layout = (RelativeLayout) findViewById(R.id.topicdetail_topic_title_higher);
		
		layout_praise = (RelativeLayout) findViewById(R.id.topicdetail_topic_bottom_praise);
		layout_comment = (RelativeLayout) findViewById(R.id.topicdetail_topic_bottom_comment);
		tibetconent_layout = (LinearLayout) findViewById(R.id.tibet_layout_tibet_conent);
		
		textview_userName = (TextView) findViewById(R.id.topicdetail_topic_userName);
		textview_cFrom = (TextView) findViewById(R.id.topicdetail_topic_cfrom);
		textview_date = (TextView) findViewById(R.id.topicdetail_topic_date);
		
		textview_title = (TextView) findViewById(R.id.topicdetail_topic_title);
		textview_content = (TextView) findViewById(R.id.topicdetail_topic_content);
		
		textview_higher_comment = (TextView) findViewById(R.id.topicdetail_topic_higher_comment);
		textview_higher_praise = (TextView) findViewById(R.id.topicdetail_topic_higher_praise);

		textview_lower_comment = (TextView) findViewById(R.id.topicdetail_topic_lower_comment);
		textview_lower_praise = (TextView) findViewById(R.id.topicdetail_topic_lower_praise);

		textview_bottom_commentnumber = (TextView) findViewById(R.id.topicdetail_topic_bottom_commentnumber);
		textview_bottom_praisenumber = (TextView) findViewById(R.id.topicdetail_topic_bottom_praisenumber);
		
		text_noComment = (TextView) findViewById(R.id.topicdetail_topic_textview_nocomment);
	}
	
	private void addTopicDate(){
		headoptions = Options.getHeadOptions();
		imageLoader.displayImage(topic.getSeverHeadImage(), imageview_headImage, headoptions);
		textview_userName.setText(topic.getNickName());
		textview_date.setText(DateOpen.topicTime0(topic.getCreateDate()));
		// Without a source the view keeps whatever text the layout gives it.
		if(topic.getcFrom() != null){
			textview_cFrom.setText("来自"+topic.getcFrom());
		}
		// The title is hidden when null or empty; the content below is hidden only when null.
		if(topic.getTitle() != null && !topic.getTitle().equals("")){
			textview_title.setVisibility(View.VISIBLE);
			textview_title.setText(topic.getTitle());
		}else{
			textview_title.setVisibility(View.GONE);
		}
		if(topic.getContent() == null){
			textview_content.setVisibility(View.GONE);
		}else{
			textview_content.setVisibility(View.VISIBLE);
			textview_content.setText(topic.getContent());
		}
		
		// The same count goes into three views, the sticky title bar, the inline header and the
		// bottom bar, and all three must be kept equal.
		textview_higher_praise.setText(topic.getGood());
		textview_lower_praise.setText(topic.getGood());
		textview_bottom_praisenumber.setText(topic.getGood());
		textview_higher_comment.setText(topic.getCom());
		textview_lower_comment.setText(topic.getCom());
		textview_bottom_commentnumber.setText(topic.getCom());
		
		if(topic.isPraise()){
			imageview_bottom_praise.setImageResource(R.drawable.icon_praisebyme);
		}else{
			imageview_bottom_praise.setImageResource(R.drawable.icon_praise);
		}
	}

	/**
	 * Fetches the replies to the comment with this code; parsing the answer may start further
	 * requests, one per reply found.
	 */
	private void getCommentBYCCode(String code){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = NetWorkConfig.getCommentByCCode;
		final String ccode = code;
		RequestParams params = new RequestParams();
		params.put("code", ccode);
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		
		currentGetCommentyByCCodeThreadNumber++; // counted when sent, so that no answer finds it at 0 too early
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			public void onStart() {
			};
			
			public void onSuccess(String content) {
				if(content != null){
					try{
						InputStream input = new ByteArrayInputStream(content.getBytes());
						InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
						InputSource inputResource = new InputSource(inputReader);
						// Parsing runs inside the constructor; the code is the default parent code
						// for every reply parsed from this answer.
						new SaxParseService(inputResource,PARSER_TYPE_GETCBYC,ccode);
					}catch(Exception e){
					}
				}
			};
			
			public void onFailure(Throwable error) {
				UtilToast.showToast_Network_ungeilivable(getApplicationContext());
				onSuccess("<root/>"); // answered as without replies, so that the count comes back to 0 and the list shows
			};
			
		});
	}
	/**
	 * Starts a fresh load of the topic's top-level comments, shown only once every reply level has
	 * arrived.
	 */
	private void getComment(){
		if(!NetWorkContent.isNetworkAvailable(getApplicationContext())){
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.getComment;
			RequestParams params = new RequestParams();
			params.put("code", topic.getTCode());
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			
			client.post(url, params, new AsyncHttpResponseHandler() {
				
				public void onStart() {
					// The progress dialog stays up until endDocument completes the load or the
					// request fails.
					LogoDialog.show_Logo_Progress(TopicDetail_TopicActivity.this);
				};
				
				@Override
				public void onSuccess(String content) {
					if(content != null){
						try{
							InputStream input = new ByteArrayInputStream(content.getBytes());
							InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
							InputSource inputResource = new InputSource(inputReader);
							// Top-level comments get no default parent code and do not touch the
							// request count.
							new SaxParseService(inputResource,PARSER_TYPE_GETC,null);
						}catch(Exception e){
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
	}
	private void click(){
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the launching intent itself, extended with the current counts, under
				// result code 1.
				Intent intent = getIntent();
				Bundle b = new Bundle();
				b.putInt("position", index_position);
				b.putString("comment", textview_bottom_commentnumber.getText().toString());
				b.putString("good", textview_bottom_praisenumber.getText().toString());
				b.putBoolean("goodbyme", topic.isPraise());
				intent.putExtras(b);
				setResult(1, intent);
				
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		layout_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the praise state at once, before the server answers. For example, with a
				// good count of "5", a first tap shows "6" and a second shows "5" again.
				if(!topic.isPraise()){
					imageview_bottom_praise.setImageResource(R.drawable.icon_praisebyme);
					topic.setPraise(true);
					topic.setGood(String.valueOf(Integer.parseInt(topic.getGood()) + 1));
					textview_higher_praise.setText(topic.getGood());
					textview_lower_praise.setText(topic.getGood());
					textview_bottom_praisenumber.setText(topic.getGood());
				}else{
					imageview_bottom_praise.setImageResource(R.drawable.icon_praise);
					topic.setPraise(false);
					topic.setGood(String.valueOf(Integer.parseInt(topic.getGood()) - 1));
					textview_higher_praise.setText(topic.getGood());
					textview_lower_praise.setText(topic.getGood());
					textview_bottom_praisenumber.setText(topic.getGood());
				}
				
				AsyncHttpClient client = new AsyncHttpClient();
				// The same request is sent whether praise is being set or cleared.
				RequestParams params = NetWorkParams.addGoodParams(topic.getTCode(), topic.getTType(), SQLTable.userinfo.getuCode(), "1");
				client.post(NetWorkConfig.addGood, params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String content) {
						DbUtils userinfoDB = SQLTable.openUserInfo(getApplicationContext(),SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
						TopicTable topicTable = null;
						try {
							topicTable = userinfoDB.findFirst(Selector.from(TopicTable.class).where(WhereBuilder.b("tcode", "=", topic.getTCode())));
						} catch (DbException e1) {
						}
						// When the stored row was already brought in line, for example by onStop,
						// the stored count is left alone.
						if(topicTable != null && topicTable.isPraise() != topic.isPraise()){ // onStop may have saved it already
							if(!topicTable.isPraise()){
								topicTable.setPraise(true);
								topicTable.setPraiseNumber(String.valueOf(Integer.parseInt(topicTable.getPraiseNumber()) + 1));
							}else{
								topicTable.setPraise(false);
								// A topic count already at 0 stores "0" instead of decrementing
								// the stored value again.
								if(Integer.parseInt(topic.getGood()) == 0){
									topicTable.setPraiseNumber("0");
								}else{
									topicTable.setPraiseNumber(String.valueOf(Integer.parseInt(topicTable.getPraiseNumber()) - 1));
								}
							}
							
							try {
								userinfoDB.update(topicTable, "is_praise","praise_number");
							} catch (DbException e) {
							}
						}
						userinfoDB.close();
					}
				});
			}
		});
		
		imageview_headImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TopicDetail_TopicActivity.this,UserinfoDetailActivity2.class);
				// Only the author fields that are present are passed to the profile screen.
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
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		textview_userName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TopicDetail_TopicActivity.this,UserinfoDetailActivity2.class);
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
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});
		
		layout_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the one onActivityResult checks before reloading.
				Intent intent = new Intent(TopicDetail_TopicActivity.this, SendCommentActivity.class);
				Bundle bundle_data = new Bundle();
				bundle_data.putString("tcode", topic.getTCode());
				// Position -1 is sent with every comment started from this bar.
				bundle_data.putInt("position", -1);
				intent.putExtras(bundle_data);
				startActivityForResult(intent, 1);   
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The view sizes are only known after layout; focus is used as the point where they are
		// ready.
		if (hasFocus) {
			//控件组的高度
			tibetconent_layout_height = tibetconent_layout.getHeight();
			// 控件组距离顶端的高度
			tibetcontent_layout_top = tibetconent_layout.getTop();
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 lowers all three comment counters by one. Each text must hold a plain
			// integer, as written by addTopicDate or endDocument.
			if(msg.what == 0){
				textview_bottom_commentnumber.setText(String.valueOf(Integer.parseInt(textview_bottom_commentnumber.getText().toString()) - 1));
				textview_higher_comment.setText(String.valueOf(Integer.parseInt(textview_higher_comment.getText().toString()) - 1));
				textview_lower_comment.setText(String.valueOf(Integer.parseInt(textview_lower_comment.getText().toString()) - 1));
			}
		}
	};

	
	@Override
	public void onScroll(int scrollY) {
		// The title bar appears once the content block has scrolled fully past. For example, with
		// top 120 and height 400, it is visible from scrollY 520 up; at exactly 520 the first
		// branch wins.
		if (scrollY >= tibetconent_layout_height + tibetcontent_layout_top) {
			praiseorcommenttitle_layout.setVisibility(View.VISIBLE);
		} else if (scrollY <= tibetconent_layout_height + tibetcontent_layout_top) {
			praiseorcommenttitle_layout.setVisibility(View.GONE);
		}
	}
	
	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends back the same result as the back button before finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = getIntent();
			Bundle b = new Bundle();
			b.putInt("position", index_position);
			b.putString("comment", textview_bottom_commentnumber.getText().toString());
			b.putString("good", textview_bottom_praisenumber.getText().toString());
			b.putBoolean("goodbyme", topic.isPraise());
			intent.putExtras(b);
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * SAX handler for one server answer. It builds CommentEntity objects from Comment elements
	 * and, in endDocument, either completes the load or requests the next reply level.
	 */
	class SaxParseService extends DefaultHandler {
		/**
		 * Default parent code for every comment in this answer; a PCode element overrides it.
		 */
		private String pCode;
		private CommentEntity comment = null;
		private List<CommentEntity> temp_list;
		/**
		 * Name of the element whose text is being read; it is null after a closing tag, so
		 * whitespace between elements is ignored.
		 */
		private String preTag = null;
		private StringBuilder text = new StringBuilder();
		private int flag;

		public SaxParseService(int flag,String pCode){
			this.flag = flag;
			this.pCode = pCode;
		}
		/**
		 * Parses the stream right away with a fresh two-argument handler; the instance made by
		 * this constructor only starts the parse.
		 */
		public SaxParseService(InputSource xmlStream,int flag,String pCode) throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体；解析器不支持时照常解析
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			SAXParser parser = factory.newSAXParser();
			SaxParseService handler = new SaxParseService(flag,pCode);
			parser.parse(xmlStream, handler);
		}

		@Override
		public void startDocument() throws SAXException {
			// A new list per document, so each answer only adds its own comments.
			temp_list = new ArrayList<CommentEntity>();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("Comment".equals(qName)) {
				comment = new CommentEntity();
				// Replies fetched by code get that code as parent until a PCode child says
				// otherwise.
				comment.setPCode(pCode);
			}
			// An img element's src attribute becomes the image URL of the comment being built, so
			// the element must sit inside a Comment.
			if("img".equals(qName)){
				if(attributes != null){
					for(int x=0; x<attributes.getLength (); x++){
						if(attributes.getQName(x).equals("src")){
							comment.setImage_newworkurl(attributes.getValue(x));
						}
					}
				}
			}
			preTag = qName;
			// Text collected for the previous element is dropped so that characters sees only this
			// element's text.
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("Comment".equals(qName)) {
				// A comment is added only when its closing tag arrives; fields read before then
				// are set on the same object.
				temp_list.add(comment);
				comment = null;
			}
			preTag = null;
		}

		@Override
		public void endDocument() throws SAXException {
			// Top-level answers are not counted when sent, so only reply answers lower the count.
			if(flag == PARSER_TYPE_GETCBYC){
				currentGetCommentyByCCodeThreadNumber --;
			}
			
			// The load is complete only when no reply request is open and this answer brought no
			// new comments. For example, top-level A and B start 2 requests; A's answer holds
			// reply C, so the count goes 2→1→2 after C is requested; B's and C's empty answers
			// bring it to 0, and the list shown is A, B, C.
			if(currentGetCommentyByCCodeThreadNumber == 0){
				if(temp_list.size() == 0){
					int i,j;
					for (i = 0; i < list_getComment.size(); i++) {
						// Prefixes each reply with the nickname of the comment it answers, found
						// by matching its PCode with a CCode. For example, "hi" replying to a
						// comment by Amy becomes "回复 Amy: hi".
						if(list_getComment.get(i).getPCode() != null){
							for (j = 0; j < list_getComment.size(); j++) {
								if(list_getComment.get(i).getPCode().equals(list_getComment.get(j).getCCode())){
									String orginal_content = list_getComment.get(i).getContent();
									String reconstruct_content = "回复 ".concat(list_getComment.get(j).getNickName()).concat(": ").concat(orginal_content);
									list_getComment.get(i).setContent(reconstruct_content);
									break;
								}
							}
						}
					}
					
					// Ends the progress dialog started in getComment.
					LogoDialog.dismiss();
					comment_list.removeAll(comment_list);
					if(list_getComment != null && list_getComment.size() != 0){
						text_noComment.setVisibility(View.GONE);
						for (i = 0; i < list_getComment.size(); i++) {
							comment_list.add(list_getComment.get(i));
						}
					}else{
						text_noComment.setVisibility(View.VISIBLE);
					}
					
					listviewAdapter_comment.notifyDataSetChanged();
					// The counters show the total of top-level comments and replies, so they may
					// differ from the topic's server count.
					textview_bottom_commentnumber.setText(String.valueOf(comment_list.size()));
					textview_higher_comment.setText(String.valueOf(comment_list.size()));
					textview_lower_comment.setText(String.valueOf(comment_list.size()));
				}
			}
			
			// New comments are appended after the completion check, so a completed load never
			// includes comments whose replies are still to be fetched.
			for (int i = 0; i < temp_list.size(); i++) {
				list_getComment.add(temp_list.get(i));
			}
			for (int i = 0; i < temp_list.size(); i++) {
				// Each request raises the open count before being sent, which keeps the count
				// above 0 until these replies are parsed.
				getCommentBYCCode(temp_list.get(i).getCCode());
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (preTag != null) {
				String content = text.append(ch, start, length).toString(); // the whole text so far: the parser may hand it in pieces
				if ("CCode".equals(preTag)) {
					// Several sibling tags can be read while one Comment is open, and each one
					// writes into that same comment.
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
					// An explicit PCode replaces the default parent code set in startElement.
					comment.setPCode(content);
				}
			}
		}
	};
}
