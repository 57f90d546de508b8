/*
 * Lets the user write a comment on one topic, insert emoticons from a six-page grid pager, and
 * post the comment as XML over HTTP. onCreate reads tcode, position and commentnumber from the
 * starting intent, and the later callbacks rely on these fields. The submit button checks the text
 * and calls sendcomment, which builds the XML with getCommentXML and posts it asynchronously. A
 * reply whose Status is above zero increments the topic row's stored comment count in the per-user
 * database, sets the activity result and closes the screen. onStop writes commentNumber back to
 * that same row.
 */
package com.alladex.ggsy_demo1.ui.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.SmileyParser;
import com.alladex.ggsy_demo1.uitls.TestManager;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.NoVerticalScrollGridView;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class SendCommentActivity extends Activity{
	private ViewPager mViewPager;
	/**
	 * Drawable ids in order em_1 to em_112; a grid cell shows the image at an index and inserts
	 * the text at the same index in emotion_text_list, so both lists must keep the same order.
	 */
	private List<Integer> emotion_list = new ArrayList<Integer>();
	private List<String> emotion_text_list = new ArrayList<String>();
	private List<View> listViews; // Tab页面列表
	private RelativeLayout btn_back;
	private EditText commentEditText;
	private RelativeLayout btn_submit;
	private ImageView btn_insert;
	
	/**
	 * When null or empty, getCommentXML adds no img element to the Contents node.
	 */
	private String network_url;
	
	/**
	 * Result code handed to setResult once the server reports a positive Status.
	 */
	private final int STATE_FROM_COMMENT_SUCCESS=1;  //  评论成功
	/**
	 * Gates the submit button; the error branch of the server reply sets it back to true.
	 */
	private boolean commentable=true;
	/**
	 * Stays 0 when the intent has no usable count, and onStop then leaves the stored count as it
	 * is.
	 */
	private int commentNumber;
	String tcode;
	/**
	 * Defaults to -1 when the caller passed no position, in which case the result intent gets no
	 * position extra.
	 */
	int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendcomments_layout);
		commentEditText=(EditText) findViewById(R.id.sendcomment_edittext_commentsedit);
		btn_submit=(RelativeLayout) findViewById(R.id.sendcomment_btn_submit);
		btn_insert=(ImageView) findViewById(R.id.sendcomment_btn_insertsimleys);
		btn_back = (RelativeLayout) findViewById(R.id.back);
		click();
		tcode=getIntent().getStringExtra("tcode");
		position=getIntent().getIntExtra("position", -1);

		String curCommentNumber=getIntent().getStringExtra("commentnumber");
		// Parsing runs only on non-empty text; a non-numeric string would throw
		// NumberFormatException here and abort onCreate.
		if(curCommentNumber!=null&&!curCommentNumber.equals("")){
			commentNumber=Integer.parseInt(curCommentNumber);
		}
		
		commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true marks an Enter key event as handled so it goes no further, while
				// editor actions that arrive with a null event fall through and return false.
				if(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER) { 
					return true;
					} 
				return false;
			}
		});
		// Assigns mViewPager, which the insert button's listener reads; onCreate finishes before
		// any click can be delivered.
		InitViewPager();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Opens the per-user database each time the screen stops; a lookup error is swallowed and
		// leaves topic null, so nothing is written.
		DbUtils dbUserinfo=SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(),SQLTable.DB_USER);
		TopicTable topic=null;
		try {
			 topic=dbUserinfo.findFirst(Selector.from(TopicTable.class).where("tcode","=",tcode));
		} catch (DbException e) {
			
		}
		if(topic!=null){
			// With commentNumber 0 the row is still updated, but with its own stored count
			// unchanged.
			if(commentNumber!=0){
				topic.setCommentNumber(String.valueOf(commentNumber));
			}
			try {
				// Writes only the comment_number column, so other fields of the topic row are left
				// alone.
				dbUserinfo.update(topic,"comment_number");
			} catch (DbException e) {
			}
		}
		// The database handle is closed on every path, whether or not a row was found.
		dbUserinfo.close();
		
	}
	
	private void click()
	{
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		
		btn_insert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles only between VISIBLE and GONE; an INVISIBLE pager stays as it is.
				if(mViewPager.getVisibility()==View.VISIBLE){
					mViewPager.setVisibility(View.GONE);
				}else if(mViewPager.getVisibility()==View.GONE){
					mViewPager.setVisibility(View.VISIBLE);
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment_content=commentEditText.getText().toString();
				// Empty text, or commentable being false, shows the not-empty toast instead of
				// posting.
				if (commentable&&comment_content != null && !comment_content.equals(""))
				{
					// Any of these four characters blocks the post; for example "a<b" shows the
					// toast and no request is sent.
					if(comment_content.contains("&")||comment_content.contains("<")||comment_content.contains(">")||comment_content.contains("'")){
						UtilToast.showToastShort("评论内容不可包含  & < > ' 符号", SendCommentActivity.this.getApplicationContext());
					}else{
						sendcomment();
					}
				}else{
					UtilToast.showToastShort(
							SendCommentActivity.this.getResources().getString(R.string.comments_isnot_empty),SendCommentActivity.this.getApplicationContext());
				}
			}
		});
	}

	/**
	 * xml 评论文本
	 */
	private String getCommentXML(String network_url) {
		// Stays null if any DOM or transform step throws, and sendcomment then posts that null
		// value.
		String result=null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();// 创建工厂
			DocumentBuilder builder = factory.newDocumentBuilder();// 创建节点编辑器
			Document doc = builder.newDocument();// DOM树
			// Builds Comment with children FCode (tcode), CType, ImgCode, UCode (current user
			// code) and Contents, which holds a p with the typed text and an optional img.
			Element commentElement = doc.createElement("Comment");
			doc.appendChild(commentElement);
			// 追加标签节点
			Element Fcode = doc.createElement("FCode");
			Node fcoe_node = doc.createTextNode(tcode);
			Fcode.appendChild(fcoe_node);
			commentElement.appendChild(Fcode);

			Element CType = doc.createElement("CType");
			Node CType_node = doc.createTextNode("2");
			CType.appendChild(CType_node);
			commentElement.appendChild(CType);

			Element ImgCode = doc.createElement("ImgCode");
			Node ImgCode_node = doc.createTextNode("0");
			ImgCode.appendChild(ImgCode_node);
			commentElement.appendChild(ImgCode);

			Element UCode = doc.createElement("UCode");
			Node UCode_node = doc.createTextNode(SQLTable.userinfo.getuCode());
			UCode.appendChild(UCode_node);
			commentElement.appendChild(UCode);

			Element Contents = doc.createElement("Contents");
			Element p = doc.createElement("p");
			
			// Reads the EditText again instead of receiving the checked text; on the main thread
			// the value matches what the click handler checked.
			Node p_node=doc.createTextNode(commentEditText.getText().toString());
			p.appendChild(p_node);
			Contents.appendChild(p);
			
			if(network_url!=null&&!(network_url.equals(""))){
				Element img = doc.createElement("img");
				img.setAttribute("src", network_url);
				Contents.appendChild(img);
			}
			commentElement.appendChild(Contents);
		  
			Properties properties=new Properties();  
            properties.setProperty("indent", "yes");
            properties.setProperty("media-type","xml" );
            properties.setProperty(OutputKeys.VERSION, "1.0");
            properties.setProperty(OutputKeys.ENCODING, "utf-8");
            properties.setProperty(OutputKeys.METHOD, "xml");
            // Omitting the declaration makes the returned string begin directly with the Comment
            // element.
            properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			
			// 将XML文档转化为输出流
			TransformerFactory transformerFactory = TransformerFactory.newInstance();// 创建转化工厂
			Transformer transformer = transformerFactory.newTransformer();// 创建转化器
			transformer.setOutputProperties(properties);
			
			// Transforms the root element rather than the whole document.
			Source xmlSource = new DOMSource(doc.getDocumentElement());// 给转化器xml源
			OutputStream xmlStream = new ByteArrayOutputStream();
			Result outputTarget = new StreamResult(xmlStream);// 输出到内存流
			transformer.transform(xmlSource, outputTarget);
			
			// Turns the bytes buffered in memory into the string that is returned.
			result=xmlStream.toString();
			
		} catch (Exception e) {
		}
		return result;
	}
	
	private void initEmotions(){
		// Appends to the lists and does not reset them; InitViewPager calls this once per
		// activity.
		String[] emotions = getResources().getStringArray(R.array.emotion_list);
		for(int i=0; i < emotions.length; i++){
			emotion_text_list.add( emotions[i] );
		}
		// 112 drawables are added, so six pages of 21 cells (126 slots) hold them all.
		emotion_list.add(R.drawable.em_1);
		emotion_list.add(R.drawable.em_2);
		emotion_list.add(R.drawable.em_3);
		emotion_list.add(R.drawable.em_4);
		emotion_list.add(R.drawable.em_5);
		emotion_list.add(R.drawable.em_6);
		emotion_list.add(R.drawable.em_7);
		emotion_list.add(R.drawable.em_8);
		emotion_list.add(R.drawable.em_9);
		emotion_list.add(R.drawable.em_10);
		emotion_list.add(R.drawable.em_11);
		emotion_list.add(R.drawable.em_12);
		emotion_list.add(R.drawable.em_13);
		emotion_list.add(R.drawable.em_14);
		emotion_list.add(R.drawable.em_15);
		emotion_list.add(R.drawable.em_16);
		emotion_list.add(R.drawable.em_17);
		emotion_list.add(R.drawable.em_18);
		emotion_list.add(R.drawable.em_19);
		emotion_list.add(R.drawable.em_20);
		emotion_list.add(R.drawable.em_21);
		emotion_list.add(R.drawable.em_22);
		emotion_list.add(R.drawable.em_23);
		emotion_list.add(R.drawable.em_24);
		emotion_list.add(R.drawable.em_25);
		emotion_list.add(R.drawable.em_26);
		emotion_list.add(R.drawable.em_27);
		emotion_list.add(R.drawable.em_28);
		emotion_list.add(R.drawable.em_29);
		emotion_list.add(R.drawable.em_30);
		emotion_list.add(R.drawable.em_31);
		emotion_list.add(R.drawable.em_32);
		emotion_list.add(R.drawable.em_33);
		emotion_list.add(R.drawable.em_34);
		emotion_list.add(R.drawable.em_35);
		emotion_list.add(R.drawable.em_36);
		emotion_list.add(R.drawable.em_37);
		emotion_list.add(R.drawable.em_38);
		emotion_list.add(R.drawable.em_39);
		emotion_list.add(R.drawable.em_40);
		emotion_list.add(R.drawable.em_41);
		emotion_list.add(R.drawable.em_42);
		emotion_list.add(R.drawable.em_43);
		emotion_list.add(R.drawable.em_44);
		emotion_list.add(R.drawable.em_45);
		emotion_list.add(R.drawable.em_46);
		emotion_list.add(R.drawable.em_47);
		emotion_list.add(R.drawable.em_48);
		emotion_list.add(R.drawable.em_49);
		emotion_list.add(R.drawable.em_50);
		emotion_list.add(R.drawable.em_51);
		emotion_list.add(R.drawable.em_52);
		emotion_list.add(R.drawable.em_53);
		emotion_list.add(R.drawable.em_54);
		emotion_list.add(R.drawable.em_55);
		emotion_list.add(R.drawable.em_56);
		emotion_list.add(R.drawable.em_57);
		emotion_list.add(R.drawable.em_58);
		emotion_list.add(R.drawable.em_59);
		emotion_list.add(R.drawable.em_60);
		emotion_list.add(R.drawable.em_61);
		emotion_list.add(R.drawable.em_62);
		emotion_list.add(R.drawable.em_63);
		emotion_list.add(R.drawable.em_64);
		emotion_list.add(R.drawable.em_65);
		emotion_list.add(R.drawable.em_66);
		emotion_list.add(R.drawable.em_67);
		emotion_list.add(R.drawable.em_68);
		emotion_list.add(R.drawable.em_69);
		emotion_list.add(R.drawable.em_70);
		emotion_list.add(R.drawable.em_71);
		emotion_list.add(R.drawable.em_72);
		emotion_list.add(R.drawable.em_73);
		emotion_list.add(R.drawable.em_74);
		emotion_list.add(R.drawable.em_75);
		emotion_list.add(R.drawable.em_76);
		emotion_list.add(R.drawable.em_77);
		emotion_list.add(R.drawable.em_78);
		emotion_list.add(R.drawable.em_79);
		emotion_list.add(R.drawable.em_80);
		emotion_list.add(R.drawable.em_81);
		emotion_list.add(R.drawable.em_82);
		emotion_list.add(R.drawable.em_83);
		emotion_list.add(R.drawable.em_84);
		emotion_list.add(R.drawable.em_85);
		emotion_list.add(R.drawable.em_86);
		emotion_list.add(R.drawable.em_87);
		emotion_list.add(R.drawable.em_88);
		emotion_list.add(R.drawable.em_89);
		emotion_list.add(R.drawable.em_90);
		emotion_list.add(R.drawable.em_91);
		emotion_list.add(R.drawable.em_92);
		emotion_list.add(R.drawable.em_93);
		emotion_list.add(R.drawable.em_94);
		emotion_list.add(R.drawable.em_95);
		emotion_list.add(R.drawable.em_96);
		emotion_list.add(R.drawable.em_97);
		emotion_list.add(R.drawable.em_98);
		emotion_list.add(R.drawable.em_99);
		emotion_list.add(R.drawable.em_100);
		emotion_list.add(R.drawable.em_101);
		emotion_list.add(R.drawable.em_102);
		emotion_list.add(R.drawable.em_103);
		emotion_list.add(R.drawable.em_104);
		emotion_list.add(R.drawable.em_105);
		emotion_list.add(R.drawable.em_106);
		emotion_list.add(R.drawable.em_107);
		emotion_list.add(R.drawable.em_108);
		emotion_list.add(R.drawable.em_109);
		emotion_list.add(R.drawable.em_110);
		emotion_list.add(R.drawable.em_111);
		emotion_list.add(R.drawable.em_112);
		
	}
	/**
	 * 初始化表情ViewPager 对象
	 */
	private void InitViewPager() {
		// The emoticon lists must be filled before the pages are cut from them.
		initEmotions();
		final SmileyParser parser=new SmileyParser(this);
		mViewPager = (ViewPager) findViewById(R.id.sendcomments_viewpager);
		listViews = new ArrayList<View>(); // 存放6个页面的数组列表
		LayoutInflater mInflater = getLayoutInflater();
		// 依次循环，初始化ViewPager中的六个View，每页21个表情
		for (int j = 0; j < 6; j++)
		{
			// Copied into a final so the click listener can map a cell to a global index; for
			// example page 3 (j=2), cell p=4 gives 2*21+4=46, the text paired with em_47.
			final int curIndex=j;
			List<Integer> list = new ArrayList<Integer>();
			// Bounded by the list size, so the sixth page (j=5) gets indices 105 to 111, only 7
			// cells.
			for (int i = j * 21; i < (j + 1) * 21 && i < emotion_list.size(); i++) {
				list.add(emotion_list.get(i));
			}
			// 初始化viewpager view1 的界面
			View layout = mInflater.inflate(R.layout.sendcomment_viewpager_view1, null);
			NoVerticalScrollGridView page1_grid = (NoVerticalScrollGridView) layout.findViewById(R.id.sendcomment_viewpager1_gridview);
			final TextView textview_currentpage=(TextView) layout.findViewById(R.id.sendcomment_textview_currentpage);
			page1_grid.setAdapter(new GridViewAdapter(this, list));
			// ViewPager中选择表情到EditText
			page1_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
					// The text that parser.replace returns for the tapped emoticon is inserted at
					// the cursor start, not appended at the end.
					int index = commentEditText.getSelectionStart();
					Editable editable = commentEditText.getText();
					editable.insert(index,parser.replace(emotion_text_list
							.get(curIndex*21+p)));
				}
			});
			// Page label such as "3/6" for j=2.
			textview_currentpage.setText(new StringBuilder(String.valueOf(j + 1)).append("/6").toString());
			listViews.add(layout);
		}
		// 设置Adapter
		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		mViewPager.setCurrentItem(0);
		// No page-change listener is used; the label inside each page shows its number.
		mViewPager.setOnPageChangeListener(null);
		
	}
	/**
	 * Shows one pager page: each item is a drawable id taken from that page's slice of
	 * emotion_list.
	 */
	class GridViewAdapter extends BaseAdapter{
		private List<Integer> list;
		private LayoutInflater listContainer; // 视图容器 
		private Context mContext;
		
		public GridViewAdapter(Context context, List<Integer> list) 
		{			
			this.list = list;
			mContext = context;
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
			// The id is just the position; the click listener computes the global index from the
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
	        // A recycled cell keeps its Holder in its tag, so findViewById runs only when a cell
	        // is first inflated.
	        if (convertView == null) 
	        {
	            holder = new Holder();
	             // 获得View组件,实现数据绑定
	             convertView = listContainer.inflate(R.layout.griditem_sendcomment_viewpager, null);
	             holder.imageview = (ImageView) convertView.findViewById(R.id.griditem_sendcomment_viewpager_imageview);
	             convertView.setTag(holder);
	        }
	        else
	        {
	            holder = (Holder) convertView.getTag();
	        }
	         // 设置表情图片
	       holder.imageview.setImageResource(list.get(position));
	       return convertView;
		}
		
		class Holder {  // 自定义控件集合
			ImageView imageview;
		}}
	
	/**
	 * All pages are built up front; the pager only attaches and detaches these same View objects
	 * and never creates new ones.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no saved state, so the pager keeps no state of its own across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	
	/**
	 * 上传评论文本 以及图片（无）到网络
	 */
	private void sendcomment()
	{
		// Without a network the method only shows a toast and sends nothing.
		if (!NetWorkContent.isNetworkAvailable(getApplicationContext()))
		{
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}else{
			final AsyncHttpClient client=new AsyncHttpClient();
			String url=NetWorkConfig.addComment;
			final RequestParams params=new RequestParams();
			// The request carries the comment XML under comXml alongside the tokenKey parameter.
			String xml=getCommentXML(network_url);
			TestManager.Log("SendCommentActivity","xml="+xml);
			params.put("comXml", xml);
			params.put("tokenKey", "YOUR_TOKEN_KEY");

			// The post is asynchronous: onStart shows the progress dialog, and both onSuccess and
			// onFailure dismiss it before acting.
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					LogoDialog.show_Logo_Progress(SendCommentActivity.this);
				}
				@Override
				public void onSuccess(String content) {
					LogoDialog.dismiss();
					// Scans the reply root's direct children for a Status element; other elements
					// are ignored.
					if(content!=null){
						Element root=XmlDom.getElementRoot(content);
						NodeList nodelist=root.getChildNodes();
						Node node;
						for (int i = 0; i < nodelist.getLength(); i++)
						{
							node=nodelist.item(i);
							if(node.getNodeName().equals("Status")){
								// A non-numeric Status throws NumberFormatException inside this
								// callback.
								int status=Integer.parseInt(node.getTextContent());
								if(status>0){
									DbUtils dbUserinfo=SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(),SQLTable.DB_USER);
									TopicTable topic=null;
									try {
										topic=dbUserinfo.findFirst(Selector.from(TopicTable.class).where("tcode","=",tcode));
									} catch (DbException e) {
									}
									if(topic!=null){
										// The stored count is a string: for example "7" becomes
										// "8" here.
										topic.setCommentNumber(String.valueOf(Integer.parseInt(topic.getCommentNumber())+1));
										commentNumber=Integer.parseInt(topic.getCommentNumber()); // onStop writes this count, not the one it came with
										try {
											dbUserinfo.update(topic,"comment_number");
										} catch (DbException e) {
										}
									}
									dbUserinfo.close();
									// With no position from the caller the original intent is
									// returned as is; otherwise position is added so the caller
									// knows which item to refresh.
									if(position==-1){
										Intent intent = getIntent();
										SendCommentActivity.this.setResult(STATE_FROM_COMMENT_SUCCESS, intent);
									}else{
										Intent intent = getIntent();
										Bundle b1 = new Bundle();
										b1.putInt("position", position);
										intent.putExtras(b1);
										SendCommentActivity.this.setResult(STATE_FROM_COMMENT_SUCCESS,intent);
									}
									UtilToast.showToastShort(
											SendCommentActivity.this.getResources().getString(R.string.comments_success),SendCommentActivity.this.getApplicationContext());
									// finish leads to onStop, which writes the same incremented
									// commentNumber to the row again.
									finish();
									overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
								}else{
									UtilToast.showToastShort(
											SendCommentActivity.this.getResources().getString(R.string.comments_error),SendCommentActivity.this.getApplicationContext());
									// A Status of zero or below leaves the screen open with the
									// text in place so the user can retry.
									commentable=true;
								}
							}
						}
					}
				}
				@Override
				public void onFailure(Throwable error) {
					LogoDialog.dismiss();
					// A transport failure shows a network toast and keeps the screen open.
					UtilToast.showToast_Network_ungeilivable(getApplicationContext());
				}
				
			});
		}
		
	
	}
	
	
}
