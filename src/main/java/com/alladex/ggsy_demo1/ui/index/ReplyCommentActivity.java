/*
 * A reply-comment screen: it reads the parent codes from the launching Intent, lets the user type
 * text and insert smileys from a six-page paged grid, and on submit checks the text, builds an XML
 * comment and posts it with AsyncHttpClient. The smiley pages come from two parallel lists,
 * drawable ids for the grid cells and texts from a string array that are put into the EditText at
 * the cursor. The server's XML reply is scanned for a Status element; a positive value closes the
 * screen with result code 1, otherwise an error toast is shown.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.SmileyParser;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.NoVerticalScrollGridView;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
import com.gjsy.weishoot.R;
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
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * Holds the form state shared by the listeners, the XML builder and the network callback.
 */
public class ReplyCommentActivity extends Activity {
	private RelativeLayout backButton;
	private EditText commentEditText;
	private RelativeLayout submitButton;// 提交按钮
	/**
	 * Optional image URL; getCommentXML adds an img element under Contents only when it is
	 * non-null and non-empty.
	 */
	private String network_url;

	/**
	 * Parent codes taken from the Intent extras and written verbatim into the PCode and FCode
	 * elements.
	 */
	private String fCode;
	private String pCode;

	private ImageView insertSmileyButton;
	private ViewPager mViewPager;
	/**
	 * One inflated grid page per ViewPager page, built in InitViewPager and handed to
	 * MyPagerAdapter.
	 */
	private List<View> listViews;
	/**
	 * Drawable ids in smiley order; index i must match index i of emotion_text_list, because a
	 * tapped cell's image comes from here and its inserted text from there.
	 */
	private List<Integer> emotion_list = new ArrayList<Integer>();
	private List<String> emotion_text_list = new ArrayList<String>();
	/**
	 * Submission is allowed only while this is true; a failed server Status sets it back to true.
	 */
	private boolean commentable = true;

	/**
	 * Order matters: findById must run before InitViewPager and click, because their listeners
	 * read commentEditText and the buttons, and InitViewPager assigns mViewPager, which the smiley
	 * toggle reads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replycomment_layout);
		getDate();
		findById();
		InitViewPager();
		click();
	}

	/**
	 * The "CCode" extra is stored as pCode and sent as PCode; either field is null if its extra is
	 * absent.
	 */
	private void getDate() {
		pCode = getIntent().getStringExtra("CCode");
		fCode = getIntent().getStringExtra("FCode");
	}

	private void findById() {
		commentEditText = (EditText) findViewById(R.id.replycomment_edittext_commentsedit);
		backButton = (RelativeLayout) findViewById(R.id.back);
		submitButton = (RelativeLayout) findViewById(R.id.replycomment_btn_submit);
		insertSmileyButton = (ImageView) findViewById(R.id.replycomment_btn_insertsimleys);

	}

	/**
	 * Wires the back, submit and smiley-panel buttons; back finishes with a left-to-right slide
	 * animation.
	 */
	private void click() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment_content = commentEditText.getText().toString();
				// Empty text or a false commentable flag both give the "comments not empty" toast,
				// so the user sees the same message for either case.
				if (commentable && comment_content != null && !comment_content.equals("")) {
					// Text containing any of & < > ' is refused with a toast and nothing is sent.
					if (!comment_content.contains("&") && !comment_content.contains("<") && !comment_content.contains(">")
							&& !comment_content.contains("'")) {
						sendcomment();
					} else {
						UtilToast.showToastShort("评论内容不可包含  & < > ' 符号", getApplicationContext());
					}
				} else {
					UtilToast.showToastShort(getResources().getString(R.string.comments_isnot_empty), getApplicationContext());
				}
			}
		});
		insertSmileyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only VISIBLE and GONE are toggled; a pager left INVISIBLE stays as it is.
				if (mViewPager.getVisibility() == View.VISIBLE)
					mViewPager.setVisibility(View.GONE);
				else if (mViewPager.getVisibility() == View.GONE)
					mViewPager.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Builds Comment with children PCode, FCode, CType "2", ImgCode "0", UCode and Contents
	 * holding a p with the typed text and an optional img, then serializes it; any exception is
	 * swallowed and null is returned.
	 */
	private String getCommentXML(String network_url) {
		String StrXML = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();

			Element commentElement = doc.createElement("Comment");
			doc.appendChild(commentElement);
			Element PCode = doc.createElement("PCode");
			Node pcode_node = doc.createTextNode(pCode);
			PCode.appendChild(pcode_node);
			commentElement.appendChild(PCode);

			Element FCode = doc.createElement("FCode");
			Node fcode_node = doc.createTextNode(fCode);
			FCode.appendChild(fcode_node);
			commentElement.appendChild(FCode);

			Element CType = doc.createElement("CType");
			Node CType_node = doc.createTextNode("2");
			CType.appendChild(CType_node);
			commentElement.appendChild(CType);

			Element ImgCode = doc.createElement("ImgCode");
			Node ImgCode_node = doc.createTextNode("0");
			ImgCode.appendChild(ImgCode_node);
			commentElement.appendChild(ImgCode);

			Element UCode = doc.createElement("UCode");
			// The user code is read from the shared static SQLTable.userinfo, so it must be
			// populated before a submit.
			Node UCode_node = doc.createTextNode(SQLTable.userinfo.getuCode());
			UCode.appendChild(UCode_node);
			commentElement.appendChild(UCode);

			Element Contents = doc.createElement("Contents");
			Element p = doc.createElement("p");
			// Reads the EditText again rather than using the checked string, so the text sent is
			// whatever the field holds at build time.
			Node p_node = doc.createTextNode(commentEditText.getText().toString());
			p.appendChild(p_node);
			Contents.appendChild(p);

			if (network_url != null && !network_url.equals("")) {
				Element img = doc.createElement("img");
				img.setAttribute("src", network_url);
				Contents.appendChild(img);
			}
			commentElement.appendChild(Contents);

			// Indented XML output with no XML declaration; the result starts directly at the
			// Comment element.
			Properties properties = new Properties();

			properties.setProperty("indent", "yes");

			properties.setProperty("media-type", "xml");

			properties.setProperty("version", "1.0");

			properties.setProperty("encoding", "utf-8");

			properties.setProperty("method", "xml");

			properties.setProperty("omit-xml-declaration", "yes");

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperties(properties);
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			OutputStream output = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(output);
			transformer.transform(domSource, result);
			// Converts the buffered bytes to a String that becomes the comXml request parameter.
			StrXML = output.toString();
		} catch (Exception e) {
		}
		return StrXML;
	}

	/**
	 * Fills the two parallel smiley lists; 112 drawables are added in numeric order, and the
	 * string array is expected to list their texts in the same order.
	 */
	private void initEmotions() {
		String emotions[] = getResources().getStringArray(R.array.emotion_list);
		for (int i = 0; i < emotions.length; i++) {
			emotion_text_list.add(emotions[i]);
		}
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
	 * Splits the smileys into 6 pages of 21 slots (126 slots), so with 112 drawables pages 1 to 5
	 * are full and page 6 gets the 7 items at indices 105 to 111.
	 */
	private void InitViewPager() {
		initEmotions();
		final SmileyParser parser = new SmileyParser(this);
		mViewPager = (ViewPager) findViewById(R.id.replycomment_viewpager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		for (int k = 0; k < 6; k++) {
			final int curIndex = k;
			List<Integer> list = new ArrayList<Integer>();
			// Page k covers global indices k*21 to k*21+20; for k=5 the range 105..125 is cut by
			// the size check to 105..111.
			for (int i = k * 21; i < (k + 1) * 21; i++) {
				if (i < emotion_list.size()) {
					list.add(emotion_list.get(i));
				}
			}
			View layout = mInflater.inflate(R.layout.sendcomment_viewpager_view1, null);
			NoVerticalScrollGridView page1_grid = (NoVerticalScrollGridView) layout
					.findViewById(R.id.sendcomment_viewpager1_gridview);
			TextView textview_currentpage = (TextView) layout.findViewById(R.id.sendcomment_textview_currentpage);
			page1_grid.setAdapter(new GridViewAdapter(this, list));
			// A tap maps back to a global index as curIndex*21+position; for example the 4th cell
			// (position 3) on page 2 (k=1) gives index 24, whose text is run through
			// SmileyParser.replace and inserted at the cursor.
			page1_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int index = commentEditText.getSelectionStart();// 获取Edittext光标所在位置
					Editable editable = commentEditText.getText();
					// 在光标处插入该页对应的表情文本
					editable.insert(index,
							parser.replace(emotion_text_list.get(curIndex * 21 + position)));
				}
			});
			// Page label reads "k+1/6", for example "3/6" on the third page, fixed at six pages
			// whatever the list size.
			textview_currentpage.setText(new StringBuilder(String.valueOf(k + 1)).append("/6").toString());
			listViews.add(layout);
		}
		// All pages are built ahead of time; the adapter only attaches and detaches these same
		// View objects.
		mViewPager.setAdapter(new MyPagerAdapter(listViews));
		mViewPager.setCurrentItem(0);
		// Clears any page change listener, so paging has no side effects.
		mViewPager.setOnPageChangeListener(null);
	}

	/**
	 * Grid adapter for one smiley page; each item is a drawable id shown in an ImageView.
	 */
	class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater listContainer;
		private List<Integer> list;

		public GridViewAdapter(Context mContext, List<Integer> list) {
			super();
			this.list = list;
			this.mContext = mContext;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = listContainer.inflate(R.layout.griditem_sendcomment_viewpager, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.griditem_sendcomment_viewpager_imageview);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.imageview.setImageResource(list.get(position));
			return convertView;
		}

		class Holder {
			ImageView imageview;
		}
	}

	/**
	 * Pager adapter over a fixed list of prebuilt pages; it keeps no saved state.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the page view that instantiateItem added for the same position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the page at child index 0 and returns the View itself as the key object, which
		 * isViewFromObject then matches.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * Identity check works because instantiateItem returns the page View as its key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns null, so the adapter keeps no state across configuration changes.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Stops with a toast when no network is available; otherwise it posts the XML to
	 * NetWorkConfig.addComment, showing a progress dialog from onStart until success or failure.
	 */
	private void sendcomment() {
		if (!NetWorkContent.isNetworkAvailable(getApplicationContext())) {
			UtilToast.showToast_Network_unaviable(getApplicationContext());
			return;
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = NetWorkConfig.addComment;
			RequestParams params = new RequestParams();
			// If XML building failed, getCommentXML returns null and that null is what is put
			// here.
			params.put("comXml", getCommentXML(network_url));
			params.put("tokenKey", "YOUR_TOKEN_KEY");
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onStart() {
					LogoDialog.show_Logo_Progress(ReplyCommentActivity.this);
				};

				// The dialog is dismissed before parsing, and a null body leaves the screen open
				// with no message.
				public void onSuccess(String content) {
					LogoDialog.dismiss();
					if (content != null) {
						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root.getChildNodes();
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node node = nodelist.item(i);
							// Every direct child of the root named Status is handled, so each one
							// would trigger its own toast.
							if (node.getNodeName().equals("Status")) {
								int status = Integer.parseInt(node.getTextContent());
								if (status > 0) {
									UtilToast.showToastShort(getResources().getString(R.string.comments_success),
											getApplicationContext());

									// Returns the launching Intent as result data with code 1 so
									// the caller can tell a reply was posted.
									Intent intent = getIntent();
									ReplyCommentActivity.this.setResult(1, intent);
									ReplyCommentActivity.this.finish();
									overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
								} else {
									UtilToast.showToastShort(getResources().getString(R.string.comments_error),
											getApplicationContext());
									// A zero or negative Status re-enables submission so the user
									// can try again.
									commentable = true;
								}
							}
						}
					}

				}

				// Network or HTTP failures dismiss the dialog and show a generic toast;
				// commentable is not changed here.
				public void onFailure(Throwable error) {
					LogoDialog.dismiss();
					UtilToast.showToast_Network_ungeilivable(getApplicationContext());

				}
			});

		}
	}

}
