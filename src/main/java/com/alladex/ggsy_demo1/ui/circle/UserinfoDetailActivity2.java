/*
 * Shows a profile page for one user, which is either the signed-in user or someone else, and lets
 * the viewer follow or unfollow that user. onCreate reads the intent extras and shows the head
 * image. For the signed-in user, the counts come from the cached SQLTable.userinfo. For anyone
 * else, three POST requests run in a chain: getPersonOptionCount fills the counts, then
 * isAttention sets the follow state and enables the more button, then getUserInfo loads the
 * profile into friendTable. The more popup calls attentionOptions, whose XML reply xmlParse
 * applies to the local friend, group and topic tables and to the cached follow count. The
 * isAttention state is returned to the caller, together with position, on back.
 */
package com.alladex.ggsy_demo1.ui.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.common.UserInfoUp;
import com.alladex.ggsy_demo1.dbtable.FriendsTable;
import com.alladex.ggsy_demo1.dbtable.GroupTable;
import com.alladex.ggsy_demo1.dbtable.TopicTable;
import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.index.FriendTopicActivity;
import com.alladex.ggsy_demo1.ui.my.MyTopicActivity;
import com.alladex.ggsy_demo1.ui.my.PersonalInfoActivity;
import com.alladex.ggsy_demo1.uitls.Options;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.CircleImageViewHome;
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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * The screen holds no saved-instance handling, so every field below is rebuilt from the intent and
 * the network each time onCreate runs.
 */
public class UserinfoDetailActivity2 extends Activity
{
	private RelativeLayout btn_back; // 返回图标
	private RelativeLayout btn_more; // 添加为好友、转入某一组（多按钮弹出菜单）。
	private RelativeLayout layout_userinfo; // 个人信息
	private RelativeLayout layout_topic; // 话题
	private RelativeLayout layout_photos; // 照片
	private RelativeLayout layout_fans; // 粉丝
	private RelativeLayout layout_attentions;// 关注
	private ImageView imageview_more; // 添加好友的更多图标

	private TextView text_title; // 个人名称
	private TextView text_nickname; // 昵称
	private TextView text_attentionnum; // 关注人数
	private TextView text_fansnum;// 粉丝
	private CircleImageViewHome imageview_head; // 头像
	private TextView text_signatrue; // 个性签名信息
	private TextView text_imagenum; // 照片数
	private TextView text_weishe; // 微摄标题
	private TextView text_mydetail; // 编辑
	private Dialog dialog_groups; // 选择组的对话框

	private String headImagePath; // 该好友的头像
	private String nickName; // 该好友的昵称
	private String uCode; // 该好友的用户编号
	private String gCode; // 所在组编号
	/**
	 * Stays null until an isAttention reply carries a Status of 0, 1, 5 or 10, so the popup and
	 * the follow handlers do nothing while it is null.
	 */
	private String isAttention = null; // 关注状态："1" 已关注，"0" 未关注
	/**
	 * Defaults to -1 when the caller passes no position, and is handed back unchanged in the
	 * result intent.
	 */
	private int position; // 在调用者列表中的位置

	/**
	 * Null until getUserInfo gets a reply with status >= 0. The click handlers test it to choose
	 * between sending the full fetched profile and sending only the intent extras.
	 */
	private UserInfoTable friendTable = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * getPersonOptionCount only ever appends to this list and nothing clears it, so entries from
	 * every reply handled by this instance stay in it.
	 */
	private List<UserBuidler> list_userbuilder = new ArrayList<UserBuidler>();
	/**
	 * Cleared in onDestroy. Each network method checks it before creating a client, so no new
	 * request starts after destruction, but callbacks already in flight still run.
	 */
	private boolean allowTask = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfodetail_layout);
		// findById must run before init and click, because both of them dereference the view
		// fields it assigns.
		findById();
		init();
		click();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops any later step of the request chain from sending, because each step tests this
		// flag before posting.
		allowTask = false;
		// Closes the progress dialog that attentionOptions or getPersonOptionCount may still be
		// showing.
		LogoDialog.dismiss();
	}

	// id初始化
	private void findById()
	{
		imageview_head = (CircleImageViewHome) findViewById(R.id.useinfodetail_roundImageView);
		imageview_more = (ImageView) findViewById(R.id.userinfodetail_imageview_more);
		btn_back = (RelativeLayout) findViewById(R.id.back);
		btn_more = (RelativeLayout) findViewById(R.id.useinfodetail_btn_more);
		layout_topic = (RelativeLayout) findViewById(R.id.useinfodetail_tibet);
		layout_userinfo = (RelativeLayout) findViewById(R.id.useinfodetail_personalinfo);
		layout_photos = (RelativeLayout) findViewById(R.id.userinfodetail_layout_photos);
		layout_fans = (RelativeLayout) findViewById(R.id.userinfodetail_layout_fans);
		layout_attentions = (RelativeLayout) findViewById(R.id.userinfodetail_layout_attentions);

		text_title = (TextView) findViewById(R.id.userinfodetail_text_title);
		text_nickname = (TextView) findViewById(R.id.useinfodetail_text_nickname);
		text_signatrue = (TextView) findViewById(R.id.useinfodetail_text_signature);
		text_attentionnum = (TextView) findViewById(R.id.userinfodetail_text_attentionnum);
		text_fansnum = (TextView) findViewById(R.id.userinfodetail_text_fansnum);
		text_imagenum = (TextView) findViewById(R.id.userinfodetail_text_imagenum);
		text_weishe = (TextView) findViewById(R.id.userinfodetail_textview_weishe);
		text_mydetail = (TextView) findViewById(R.id.userinfodetail_text_mydetail);
	}

	// 添加控件监听器
	private void click()
	{
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Result code 1 carries the current follow state and the caller's list position,
				// the same result that onBackPressed sets.
				setResult(1, new Intent().putExtra("isattention", isAttention).putExtra("position", position));
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		layout_userinfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The two checks are exclusive. The signed-in user's own page goes to
				// PersonalInfoActivity, another user's page goes to UserDataActivity2, and a null
				// uCode does nothing.
				if (uCode != null && uCode.equals(SQLTable.userinfo.getuCode()))
				{
					startActivity(new Intent(getApplicationContext(), PersonalInfoActivity.class));
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				if (uCode != null && !uCode.equals(SQLTable.userinfo.getuCode()))
				{
					Intent intent = new Intent(UserinfoDetailActivity2.this, UserDataActivity2.class);
					Bundle b = new Bundle();
					// With the fetched profile loaded, only its non-null fields are copied into
					// the bundle, so the receiver sees missing keys rather than nulls.
					if (friendTable != null)
					{
						if (friendTable.getServer_HeadImage() != null)
						{
							b.putString("imagepath", friendTable.getServer_HeadImage());
						}
						if (friendTable.getNickName() != null)
						{
							b.putString("nickname", friendTable.getNickName());
						}
						if (friendTable.getSignature() != null)
						{
							b.putString("signatrue", friendTable.getSignature());
						}
						if (friendTable.getTrueName() != null)
						{
							b.putString("truename", friendTable.getTrueName());
						}
						if (friendTable.getSex() != null)
						{
							b.putString("sex", friendTable.getSex());
						}
						if (friendTable.getBrith() != null)
						{
							b.putString("bith", friendTable.getBrith());
						}
						if (friendTable.getPhoneNumber() != null)
						{
							b.putString("phone", friendTable.getPhoneNumber());
						}
						if (friendTable.getCity() != null)
						{
							b.putString("city", friendTable.getCity());
						}
						if (friendTable.getProfession() != null)
						{
							b.putString("industry", friendTable.getProfession());
						}
						if (friendTable.getuCode() != null)
						{
							b.putString("uCode", friendTable.getuCode());
						}
						// The flag is 1 when the bundle was built from the fetched profile and 0
						// when it holds only the intent's image, uCode and nickname.
						b.putInt("falge", 1);
					}
					else
					{
						// This is the fallback used while getUserInfo has not succeeded yet, for
						// example when it failed or is still pending.
						b.putString("imagepath", headImagePath);
						b.putString("uCode", uCode);
						b.putString("nickname", nickName);
						b.putInt("falge", 0);
					}
					intent.putExtras(b);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});

		layout_topic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The own-topic page needs no extras, because MyTopicActivity is opened without a
				// user code.
				if (uCode != null && uCode.equals(SQLTable.userinfo.getuCode()))
				{
					Intent intent = new Intent(getApplicationContext(), MyTopicActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				if (uCode != null && !uCode.equals(SQLTable.userinfo.getuCode()))
				{
					Intent intent = new Intent(UserinfoDetailActivity2.this, FriendTopicActivity.class);
					Bundle b = new Bundle();
					b.putString("uCode", uCode);
					b.putString("nickName", nickName);
					// The sex extra is added only after the profile has loaded, so a tap made
					// before that sends only uCode and nickName.
					if (friendTable != null)
					{
						if (friendTable.getSex() != null)
						{
							b.putString("sex", friendTable.getSex());
						}
					}
					intent.putExtras(b);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});

		layout_photos.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				// Targets the same activities as the topic handler. The only difference is the
				// extra TType of "1".
				if (uCode != null && uCode.equals(SQLTable.userinfo.getuCode()))
				{
					Intent intent = new Intent(getApplicationContext(), MyTopicActivity.class);
					Bundle b = new Bundle();
					b.putString("TType", "1");
					intent.putExtras(b);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				if (uCode != null && !uCode.equals(SQLTable.userinfo.getuCode()))
				{
					Intent intent = new Intent(getApplicationContext(), FriendTopicActivity.class);
					Bundle b = new Bundle();
					b.putString("uCode", uCode);
					b.putString("nickName", nickName);
					b.putString("TType", "1");
					if (friendTable != null)
					{
						if (friendTable.getSex() != null)
						{
							b.putString("sex", friendTable.getSex());
						}
					}
					intent.putExtras(b);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		});

		layout_fans.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens for both the user's own page and other pages. The uCode extra is left out
				// when uCode is null.
				Intent intent = new Intent(UserinfoDetailActivity2.this, FansActivity.class);
				if (uCode != null)
				{
					intent.putExtra("uCode", uCode);
				}
				if (friendTable != null)
				{
					if (friendTable.getSex() != null)
					{
						intent.putExtra("sex", friendTable.getSex());
					}
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		layout_attentions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Built the same way as the fans intent, but opens AttentionsActivity.
				Intent intent = new Intent(UserinfoDetailActivity2.this, AttentionsActivity.class);
				if (uCode != null)
				{
					intent.putExtra("uCode", uCode);
				}
				if (friendTable != null)
				{
					if (friendTable.getSex() != null)
					{
						intent.putExtra("sex", friendTable.getSex());
					}
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	// 初始化
	private void init()
	{
		// All of these extras may be absent. Strings then stay null, and position becomes -1.
		uCode = getIntent().getStringExtra("uCode");
		gCode = getIntent().getStringExtra("gCode");
		position = getIntent().getIntExtra("position", -1);
		headImagePath = getIntent().getStringExtra("headImage");
		nickName = getIntent().getStringExtra("nickName");

		DisplayImageOptions headOptions = Options.getHeadOptions();
		// The image path supplied by the caller is shown at once, before any request, and
		// getUserInfo later copies it into friendTable.
		imageLoader.displayImage(headImagePath, imageview_head, headOptions);

		if (nickName != null)
		{
			text_nickname.setText(nickName);
		}

		if (uCode != null)
		{
			// Own-profile detection compares the passed uCode with the cached signed-in user's
			// uCode. The own page skips the network entirely.
			if(uCode.equals(SQLTable.userinfo.getuCode()))
			{
				text_title.setText("我的");
				if (SQLTable.userinfo.getSignature() != null)
				{
					text_signatrue.setText(SQLTable.userinfo.getSignature());
				}
				text_weishe.setText("我的微摄");
				text_mydetail.setText("个人中心");
				
				String attentionnum = SQLTable.userinfo.getAttentionnum();
				String fansnum = SQLTable.userinfo.getFansnum();
				String imagenum = SQLTable.userinfo.getImagenum();
				// Null or empty cached counts are skipped, so the layout's default text stays in
				// place.
				if(attentionnum != null && !attentionnum.equals(""))
				{
					text_attentionnum.setText(attentionnum);
				}
				if(fansnum != null && !fansnum.equals(""))
				{
					text_fansnum.setText(fansnum);
				}
				if(imagenum != null && !imagenum.equals(""))
				{
					text_imagenum.setText(imagenum);
				}
			}
			else 
			{
				// Starts the chain getPersonOptionCount, then isAttention, then getUserInfo. Each
				// step is started from the previous step's callbacks.
				getPersonOptionCount(uCode);
			}
		}
		else
		{
			// With no uCode no request is made, and every click handler that checks uCode ignores
			// taps.
			UtilToast.showToastShort(getResources().getString(R.string.getuserinfo_failure),getApplicationContext());
		}
	}

	// 获取用户信息
	private void getUserInfo()
	{
		// Unlike the other request methods, this one shows no toast when offline and simply
		// returns.
		if (NetWorkContent.isNetworkAvailable(this))
		{
			if (allowTask)
			{
				AsyncHttpClient client = new AsyncHttpClient();
				String url = NetWorkConfig.getUserInfo;
				RequestParams params = new RequestParams();
				params.put("uCode", uCode);
				params.put("tokenKey", "YOUR_TOKEN_KEY");
				client.post(url, params, new AsyncHttpResponseHandler()
				{

					@Override
					public void onSuccess(String content)
					{
						// Starts at -1, so a reply with no Status element counts as a failure and
						// friendTable stays null.
						int status = -1;
						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root.getChildNodes();
						UserInfoTable userinfo = new UserInfoTable();
						for (int i = 0; i < nodelist.getLength(); i++)
						{
							Node node = nodelist.item(i);
							if (node.getNodeName().equals("Status"))
							{
								// Status must be an integer string, because parseInt throws
								// otherwise.
								status = Integer.parseInt(node.getTextContent());
							}

							// Every child node is handed to UserInfoUp, including the Status node,
							// and UserInfoUp fills the matching fields of userinfo.
							UserInfoUp.domXmlgetUserInfo(node, userinfo);
						}

						// Any non-negative status, including 0, is accepted as a loaded profile.
						if (status >= 0)
						{
							friendTable = userinfo;
							// The uCode is set from this screen rather than taken from the reply,
							// so later bundles always carry the uCode that was requested.
							friendTable.setuCode(uCode);
							
							// The caller's image path replaces both head image fields, so the
							// detail page receives the same image shown here.
							if(headImagePath != null)
							{
								friendTable.setServer_HeadImage(headImagePath);
								friendTable.setHeadImage(headImagePath);
							}
							
							if (friendTable.getSignature() != null)
							{
								text_signatrue.setText(friendTable.getSignature());
							}
							
							if (friendTable.getSex() != null)
							{
								// The exact string "女" selects the "her" label, and any other
								// non-null sex selects the "his" label.
								if(friendTable.getSex().equals("女"))
								{
									text_weishe.setText("她的微摄");
								}
								else 
								{
									text_weishe.setText("他的微摄");
								}
							}
							
						}
					}

					@Override
					public void onFailure(Throwable error)
					{

					}
				});
			}
		}
	}

	// 获得返回的内容处理
	private void xmlParse(String content, final String gCode)
	{
		// Handles the reply to attentionOptions. Only the Status element is acted on, and a value
		// greater than 0 means success.
		Element root = XmlDom.getElementRoot(content);
		NodeList nodelist = root.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++)
		{
			if (nodelist.item(i).getNodeName().equals("Status"))
			{
				if (Integer.parseInt(nodelist.item(i).getTextContent()) > 0)
				{
					GroupTable group = null;
					// The per-user database is keyed by the signed-in user's uCode. It is closed
					// once, after both branches, before the shared userinfo database is opened.
					DbUtils dbUserinfo = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);
					try
					{
						// The group is looked up by the gCode that was sent with the request,
						// which is the chosen group when following.
						group = dbUserinfo.findFirst(Selector.from(GroupTable.class).where(WhereBuilder.b("gcode", "=", gCode)));
					}
					catch (DbException e)
					{
					}

					String attentionnum = SQLTable.userinfo.getAttentionnum();
					// The branch is picked from the follow state held before the request, not from
					// the request type, because attentionOptions sends type "1" for both following
					// and unfollowing.
					if (isAttention != null && isAttention.equals("0"))
					{
						if (!StringUtil.isEmpty(attentionnum))
						{
							// For example, a cached count of "12" becomes "13". A null or empty
							// count is left as it is, and a non-numeric count makes parseInt
							// throw.
							SQLTable.userinfo.setAttentionnum(String.valueOf(Integer.parseInt(attentionnum) + 1));
						}
						isAttention = "1";
						if (group != null)
						{
							group.setCount(group.getCount() + 1);
						}
						// Saves a local friend record under the chosen group, using the
						// caller-supplied head image and nickname.
						FriendsTable friend = new FriendsTable();
						friend.setUCode(uCode);
						friend.setGroupCode(gCode);
						friend.setUserHeadUrl(headImagePath);
						friend.setNickName(nickName);
						try
						{
							dbUserinfo.save(friend);
						}
						catch (DbException e)
						{
						}
					}
					else if (isAttention != null && isAttention.equals("1"))
					{
						if (!StringUtil.isEmpty(attentionnum))
						{
							SQLTable.userinfo.setAttentionnum(String.valueOf(Integer.parseInt(attentionnum) - 1));
						}
						isAttention = "0";
						// 取消关注时以本地好友记录所在的组为准
						try
						{
							// On unfollow, the group code comes from the stored friend record. If
							// no record exists, the group found by gCode above is kept.
							FriendsTable friend = dbUserinfo.findFirst(Selector.from(FriendsTable.class).where(WhereBuilder.b("ucode", "=", uCode)));
							if (friend != null)
							{
								group = dbUserinfo.findFirst(Selector.from(GroupTable.class).where(WhereBuilder.b("gcode", "=", friend.getGroupCode())));
							}
						}
						catch (DbException e)
						{
						}

						if (group != null)
						{
							// For example, a group count of 5 becomes 4. A group that is not found
							// is not changed.
							group.setCount(group.getCount() - 1);
						}
						final WhereBuilder builder = WhereBuilder.b("ucode", "=", uCode);
						List<TopicTable> topiclist = new ArrayList<TopicTable>();
						try
						{
							// Every topic row is loaded and filtered in memory by uCode. The list
							// keeps its empty initial value if the query throws.
							topiclist = dbUserinfo.findAll(TopicTable.class);
						}
						catch (DbException e)
						{
						}

						try
						{
							// The friend delete and the topic deletes share one try block, so a
							// DbException on the friend delete skips the topic deletes.
							dbUserinfo.delete(FriendsTable.class, builder);
							if (topiclist != null)
							{
								for (int j = 0; j < topiclist.size(); j++)
								{
									if(topiclist.get(j).getuCode().equals(uCode))
									{
										dbUserinfo.delete(topiclist.get(j));
									}
								}
							}
						}
						catch (DbException e)
						{
						}
					}
					// One write covers the count change from either branch. A group that could not
					// be found is not written.
					if (group != null)
					{
						try
						{
							dbUserinfo.update(group);
						}
						catch (DbException e)
						{
						}
					}
					dbUserinfo.close();

					// The updated SQLTable.userinfo, with the changed follow count, is written to
					// a separate userinfo.db in a fixed directory, not to the per-user database.
					DbUtils db = DbUtils.create(this, "/sdcard/weishe/", "userinfo.db");
					try
					{
						db.update(SQLTable.userinfo);
					}
					catch (DbException e)
					{
					}

					db.close();

					UtilToast.showToastShort(getResources().getString(R.string.operation_success),getApplicationContext());
				}
				else
				{
					// A Status of 0 or less leaves the follow state and every local table
					// untouched.
					UtilToast.showToastShort(getResources().getString(R.string.operation_failure),getApplicationContext());
				}
			}
		}
	}

	// 从数据库获取组
	private List<GroupTable> getGruopsFromDB()
	{
		// Opens the signed-in user's database, reads every group, and closes it again before
		// returning.
		DbUtils dbUserinfo = SQLTable.openUserInfo(getApplicationContext(), SQLTable.userinfo.getuCode(), SQLTable.DB_USER);// 打开数据库

		// Stays null when findAll throws, and that null is what gets returned.
		List<GroupTable> localGroup_list = null;
		try
		{
			localGroup_list = dbUserinfo.findAll(GroupTable.class);
		}
		catch (DbException e)
		{
		}

		dbUserinfo.close();
		return localGroup_list;
	}

	private void show_Popwindow(Context context, View parent)
	{
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popwindow_userinfodetail, null);

		// The popup is focusable, so it takes key and touch focus while it is shown.
		final PopupWindow popwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches, enabled on the next line, can
		// dismiss the popup.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setOutsideTouchable(true);
		popwindow.setAnimationStyle(R.style.alertdialog_bottom);
		popwindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		Button attentionOptions = (Button) view.findViewById(R.id.popwindow_userinfodetail_attentionoption);
		Button moveGroup = (Button) view.findViewById(R.id.popwindow_userinfodetail_groupmove);
		Button cancel = (Button) view.findViewById(R.id.popwindow_userinfodetail_cancel);
		// The label and the move-group button follow the current state. With a null state the
		// popup is dismissed right after being shown.
		if (isAttention != null && isAttention.equals("1"))
		{
			attentionOptions.setText("取消关注");
			moveGroup.setVisibility(View.VISIBLE);
		}
		else if (isAttention != null && isAttention.equals("0"))
		{
			attentionOptions.setText("加关注");
			moveGroup.setVisibility(View.GONE);
		}
		else
		{
			popwindow.dismiss();
		}

		attentionOptions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popwindow.dismiss();
				if (isAttention != null)
				{
					// Unfollowing sends the request straight away with the intent's gCode.
					// Following first asks for a group through the dialog.
					if (isAttention.equals("1"))
					{
						attentionOptions(SQLTable.userinfo.getuCode(), uCode, gCode, "1");
					}
					else
					{
						showDialog_attentionOptions(getGruopsFromDB()); // 获取组列表
					}
				}
			}
		});

		moveGroup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popwindow.dismiss();
				// Moving a group hands over only the uCode. The follow state on this screen is not
				// changed by it.
				Intent intent = new Intent(UserinfoDetailActivity2.this, MoveToGroupActivity1.class);
				intent.putExtra("uCode", uCode);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popwindow.dismiss();
			}
		});
	}

	// 获得组信息，并显示加入到某一组
	private void showDialog_attentionOptions(final List<GroupTable> group_list)
	{
		// A group tap sends a follow request with that group's code. The add row only closes the
		// dialog.
		dialog_groups = new Dialog(UserinfoDetailActivity2.this, R.style.dialog);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_showgroups, null);

		RelativeLayout addGroups = (RelativeLayout) view.findViewById(R.id.dialog_showgroups_add);
		ListView listview = (ListView) view.findViewById(R.id.dialog_showgroups_listview);

		// The adapter's positions match group_list indexes, which the item click below relies on.
		ShowGroupsAdapter adapter = new ShowGroupsAdapter(group_list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				dialog_groups.dismiss();
				attentionOptions(SQLTable.userinfo.getuCode(), uCode, group_list.get(position).getGCode(), "1");
			}
		});

		addGroups.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog_groups.dismiss();
			}
		});

		dialog_groups.setContentView(view);

		// The dialog is sized from the screen. For example, 1080 by 1920 gives 864 by 1152,
		// because integer division truncates.
		int width = StaticAttribute.ScreenWidth * 4 / 5;
		int height = StaticAttribute.ScreenHeight * 3 / 5;
		Window dialogWindow = dialog_groups.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = width;
		params.height = height;
		dialogWindow.setAttributes(params);

		dialog_groups.show();
	}

	private void attentionOptions(final String pCode, final String fCode, final String gCode, final String type)
	{
		if (NetWorkContent.isNetworkAvailable(getApplicationContext()))
		{
			if (allowTask)
			{
				AsyncHttpClient client = new AsyncHttpClient();
				String url = NetWorkConfig.attentionOptions;
				RequestParams params = new RequestParams();
				params.put("pCode", pCode);
				params.put("fCode", fCode);
				// A null group code is sent as an empty string, so the parameter is always
				// present.
				if (gCode == null)
				{
					params.put("gCode", "");
				}
				else
				{
					params.put("gCode", gCode);
				}
				params.put("type", type);
				params.put("tokenKey", "YOUR_TOKEN_KEY");

				// The progress dialog is shown before posting and closed in both callbacks, and
				// also by onDestroy.
				LogoDialog.show_Logo_Progress(UserinfoDetailActivity2.this);
				client.post(url, params, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(String content)
					{
						LogoDialog.dismiss();
						// A null body is not parsed, so the state stays unchanged and no toast
						// appears.
						if (content != null)
						{
							xmlParse(content, gCode);
						}
					}

					@Override
					public void onFailure(Throwable error)
					{
						LogoDialog.dismiss();
						UtilToast.showToastShort(getResources().getString(R.string.operation_failure), getApplicationContext());
					}
				});
			}
		}
		else
		{
			// When offline, nothing is sent and the follow state stays as it was.
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}
	}

	/**
	 * Note the parameter order: the viewed user first, then the signed-in user.
	 * getPersonOptionCount calls it as (uCode, own uCode).
	 */
	private void isAttention(final String fCode, final String pCode)
	{
		if (!NetWorkContent.isNetworkAvailable(getApplicationContext()))
		{
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}
		else
		{
			if (allowTask)
			{
				AsyncHttpClient client = new AsyncHttpClient();
				String url = NetWorkConfig.isAttentionTwo;
				RequestParams params = new RequestParams();
				params.put("pCode", pCode);
				params.put("fCode", fCode);
				params.put("tokenKey", "YOUR_TOKEN_KEY");
				client.post(url, params, new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(String content)
					{
						// The more button gets its listener and icon only when this request
						// succeeds. After a failure it stays without a handler for this screen's
						// lifetime.
						btn_more.setClickable(true);
						imageview_more.setVisibility(View.VISIBLE);
						btn_more.setOnClickListener(new View.OnClickListener()// 添加更多点击事件
								{
									@Override
									public void onClick(View v)
									{
										// A fresh layout is inflated only to serve as the anchor
										// argument for the popup.
										View parent = getLayoutInflater().inflate(R.layout.userinfo_detail_layout, null);
										show_Popwindow(UserinfoDetailActivity2.this, parent);
									}
								});

						Element root = XmlDom.getElementRoot(content);
						NodeList nodelist = root.getChildNodes();
						for (int i = 0; i < nodelist.getLength(); i++)
						{
							if (nodelist.item(i).getNodeName().equals("Status"))
							{
								// Status 0 and 10 map to not followed, and 1 and 5 map to
								// followed. Any other value leaves isAttention as it was, possibly
								// null.
								int status = Integer.parseInt(nodelist.item(i).getTextContent());
								if (status == 0)
								{
									isAttention = "0";
								}
								else if (status == 1)
								{
									isAttention = "1";
								}
								else if (status == 5)
								{
									isAttention = "1";
								}
								else if (status == 10)
								{
									isAttention = "0";
								}
							}
						}
						
						// The profile is fetched after the follow state on both success and
						// failure, which keeps the chain going either way.
						getUserInfo();
						
					}

					@Override
					public void onFailure(Throwable error)
					{
						getUserInfo();
					}
				});
			}
		}
	}

	private void getPersonOptionCount(final String uCode)
	{
		// Offline, the chain never starts, so neither isAttention nor getUserInfo runs.
		if (NetWorkContent.isNetworkAvailable(getApplicationContext()))
		{
			if (allowTask)
			{
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("uCode", uCode);
				params.put("tokenKey", "YOUR_TOKEN_KEY");
				String url = NetWorkConfig.getPersonOptionCount;
				client.post(url, params, new AsyncHttpResponseHandler()
				{
					@Override
					public void onStart()
					{
						// The progress dialog is tied to onStart and onFinish, so it closes
						// whether the request succeeds or fails.
						LogoDialog.show_Logo_Progress(UserinfoDetailActivity2.this);
					}

					@Override
					public void onFinish()
					{
						LogoDialog.dismiss();
					}

					@Override
					public void onSuccess(String content)
					{
						if (content != null && !content.equals(""))
						{
							// The reply is read three levels deep: the children of root, then each
							// of their children, which becomes one UserBuidler, then that entry's
							// fields.
							Element root = XmlDom.getElementRoot(content);
							NodeList nodelist = root.getChildNodes();
							for (int i = 0; i < nodelist.getLength(); i++)
							{
								Node node = nodelist.item(i);
								NodeList nodelist_userbuilder = node.getChildNodes();

								for (int j = 0; j < nodelist_userbuilder.getLength(); j++)
								{
									// A builder is added for every grandchild node, including
									// whitespace text nodes, and those get null fields and match
									// no type below.
									UserBuidler userBuidler = new UserBuidler();
									Node node_userbuilder = nodelist_userbuilder.item(j);
									NodeList nodelist_content = node_userbuilder.getChildNodes();
									for (int k = 0; k < nodelist_content.getLength(); k++)
									{
										Node node_content = nodelist_content.item(k);
										if (node_content.getNodeName().equals("Count"))
										{
											userBuidler.setCount(node_content.getTextContent());
										}
										else if (node_content.getNodeName().equals("Type"))
										{
											userBuidler.setType(node_content.getTextContent());
										}
										else if (node_content.getNodeName().equals("TName"))
										{
											userBuidler.setTName(node_content.getTextContent());
										}
										else if (node_content.getNodeName().equals("Url"))
										{
											userBuidler.setUrl(node_content.getTextContent());
										}
									}
									
									list_userbuilder.add(userBuidler);
								}
							}
						}
						
						// Type "0" sets the follow count, "1" the fans count and "2" the image
						// count. Other types are ignored, and a later entry of the same type
						// overwrites an earlier one.
						for (int i = 0; i < list_userbuilder.size(); i++)
						{
							String cur_type = list_userbuilder.get(i).getType();
							String cur_count = list_userbuilder.get(i).getCount();
							if ("0".equals(cur_type))
							{
								if(cur_count != null)
								{
									text_attentionnum.setText(cur_count);
								}
							}
							else if ("1".equals(cur_type))
							{
								if(cur_count != null)
								{
									text_fansnum.setText(cur_count);
								}
							}
							else if ("2".equals(cur_type))
							{
								if(cur_count != null)
								{
									text_imagenum.setText(cur_count);
								}
							}
						}
						
						// The follow-state check is started on both success and failure, so the
						// chain continues after a failed count request.
						isAttention(uCode, SQLTable.userinfo.getuCode());
					}

					@Override
					public void onFailure(Throwable error)
					{
						isAttention(uCode, SQLTable.userinfo.getuCode());
					}
				});
			}
		}
		else
		{
			UtilToast.showToast_Network_unaviable(getApplicationContext());
		}
	}

	/**
	 * Lists the groups passed to the picker dialog by name, and keeps the given list rather than a
	 * copy.
	 */
	class ShowGroupsAdapter extends BaseAdapter
	{
		private List<GroupTable> list;

		ShowGroupsAdapter(List<GroupTable> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position is used as the id, matching the index the item click uses.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The holder saved in the view tag lets recycled rows skip findViewById.
			Holder holder = null;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_dialog_selectalbum, null);

				holder.content = (TextView) convertView.findViewById(R.id.listitem_dialog_selectalbum_content);

				convertView.setTag(holder);

			}
			else
			{
				holder = (Holder) convertView.getTag();
			}

			holder.content.setText(list.get(position).getGName());

			return convertView;
		}

		class Holder
		{
			private TextView content;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Sets the same result as the back icon before the default back handling finishes the
		// activity, then cancels any visible toast.
		setResult(1, new Intent().putExtra("isattention", isAttention).putExtra("position", position));
		super.onBackPressed();
		UtilToast.cancelToast();
	}

	/**
	 * Holds one Count, Type, TName and Url entry from the person-count reply. Only Type and Count
	 * are read in this class.
	 */
	class UserBuidler
	{
		String Count;
		String Type;
		String TName;
		String Url;

		public String getCount()
		{
			return Count;
		}

		public void setCount(String count)
		{
			Count = count;
		}

		public String getType()
		{
			return Type;
		}

		public void setType(String type)
		{
			Type = type;
		}

		public String getTName()
		{
			return TName;
		}

		public void setTName(String tName)
		{
			TName = tName;
		}

		public String getUrl()
		{
			return Url;
		}

		public void setUrl(String url)
		{
			Url = url;
		}
	}
}
