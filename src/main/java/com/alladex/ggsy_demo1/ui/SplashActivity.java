/*
 * Runs the app's startup chain behind a spinning progress image, then opens the intro, login or
 * home screen. It posts for tags, parses them with SAX on a worker thread and replaces the stored
 * tags. It then posts for occupations and merges them into the same database. Finally
 * AutoLoginThread loads system settings and the logged-in user, and may verify that user's
 * credentials online. A failed request or parse in the tag or occupation step moves on to the next
 * step. Navigation goes through mHandler's message codes, while SQLTable.userinfo and
 * SQLTable.systemSettingsTable hold state shared with the rest of the app.
 */
package com.alladex.ggsy_demo1.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alladex.ggsy_demo1.BaseActivity;
import com.alladex.ggsy_demo1.common.UserInfoUp;
import com.alladex.ggsy_demo1.dbtable.OccupationsTable;
import com.alladex.ggsy_demo1.dbtable.SystemSettingsTable;
import com.alladex.ggsy_demo1.dbtable.TagTable;
import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.network.NetWorkContent;
import com.alladex.ggsy_demo1.network.NetWorkParams;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.uitls.DateOpen;
import com.alladex.ggsy_demo1.uitls.ImageUtil;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.SharedConfig;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class SplashActivity extends BaseActivity
{
	/**
	 * Message codes handled by mHandler; code 3, written as a literal, starts the user-info fetch
	 * after a successful credential check.
	 */
	private final int GOHOME = 1;
	private final int GOLOGIN = 2;
	private final int GOINTRO = 4;
	
	/**
	 * The "First" flag read here defaults to true when the preference has never been written.
	 */
	private SharedPreferences shared;
	private boolean first;
	private UserInfoTable userinfo;
	private ImageView iv_progress;
	/**
	 * Replaced by the tag handler's startDocument and written to the database by its endDocument,
	 * both on the parse thread.
	 */
	private List<TagTable> list_all_tag;
	
	/**
	 * Created on the main thread, so messages sent from the parse threads and AutoLoginThread are
	 * handled on the main thread, where starting activities and showing toasts happen.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case GOHOME :
					startActivity(new Intent(SplashActivity.this.getApplicationContext(), HomeActivity.class));
					finish();
					break;
				case GOLOGIN :
					startActivity(new Intent(SplashActivity.this.getApplicationContext(), LoginActivity.class));
					finish();
					break;
				// userinfo here is the field set by AutoLoginThread; its uCode identifies the
				// account whose profile is fetched.
				case 3 : // 获取用户信息
					getUserInfo(userinfo.getuCode());
					break;
					
				// Reached when no stored user has a true login state, after the custom splash
				// transition.
				case GOINTRO : // 欢迎界面
					startActivity(new Intent(getApplicationContext(), IntroActivity2.class));
					overridePendingTransition(R.anim.splash_out, R.anim.splash_in);
					finish();
					break;
				default :
					break;
			}
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Sets up the screen and starts the network chain; nothing navigates until one of the later
	 * steps sends a message to mHandler.
	 */
	@Override
	public void initContentView()
	{
		setContentView(R.layout.splash_layout);
		// Screen size is stored in static fields so other classes can read it without a window.
		StaticAttribute.ScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		StaticAttribute.ScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		iv_progress = (ImageView) findViewById(R.id.splash_iv_progress);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_dialog_progressbar);
		iv_progress.setAnimation(anim);
		
		shared = new SharedConfig(this.context).GetConfig(); // 读取是否第一次进入app
		first = shared.getBoolean("First", true);
		
		// Start of the chain: tags, then occupations, then auto login.
		getTags();
	}
	
	@Override
	public void initViews()
	{
		
	}
	
	/**
	 * 下载用户头像到本地并在数据库中更新
	 * 
	 * @param serverHeadImage
	 */
	public void downUserinfoHead(String serverHeadImage)
	{
		// The local path is derived from the server URL, so the same image always maps to the same
		// file; either outcome of the download goes home.
		String headimage = UserInfoUp.getUserInfoHead(serverHeadImage);
		HttpUtils http = new HttpUtils();
		http.download(serverHeadImage, headimage, true, true, new RequestCallBack<File>()
		{
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo)
			{
				if (SQLTable.userinfo.getHeadImage() != null)
				{
					ImageUtil.deleteFile(SQLTable.userinfo.getHeadImage());
					
				}
				
				DbUtils userinfoDB = SQLTable.OpenAllUserInfoTble(getApplicationContext(), SQLTable.DB_ALL_USER);
				SQLTable.userinfo.setServer_HeadImage(serverHeadImage);
				SQLTable.userinfo.setHeadImage(headimage);
				try
				{
					userinfoDB.update(SQLTable.userinfo, "head_image", "server_head_image");
				} catch (DbException e)
				{
				}
				userinfoDB.close();
				
				mHandler.sendEmptyMessage(GOHOME);
			}
			
			@Override
			public void onFailure(HttpException error, String msg)
			{
				mHandler.sendEmptyMessage(GOHOME);
			}
		});
	}
	
	/**
	 * Step one of the chain; the response is XML holding Tag elements with TCode and TName
	 * children.
	 */
	private void getTags()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = NetWorkConfig.getTags;
		RequestParams params = new RequestParams();
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				// Parsing is handed to a worker thread because its endDocument also writes to the
				// database; a null body sends nothing and starts no further step.
				if (content != null)
				{
					new TagXmlParseThread(content).start();
				}
			}
			
			// A network failure skips tag storage and keeps the chain moving.
			@Override
			public void onFailure(Throwable error)
			{
				getAllOccupations();
			}
		});
	}
	
	private void autoLogin()
	{
		new AutoLoginThread().start();
	}
	
	/**
	 * Compares the whole-day count between the last login and now against 30, so 30 days returns
	 * false and 31 returns true.
	 */
	private boolean judgeloginTime(java.util.Date loginTime)
	{
		int days = DateOpen.getDateDay(loginTime, new Date());
		return days > 30;
	}
	
	/**
	 * Posts the stored credentials; a positive Status triggers the profile fetch, while any other
	 * value, including 0, shows a toast for the known codes and returns to login.
	 */
	private void checkLogin(String username, String password)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = NetWorkParams.checkLogin(username, password);
		client.post(NetWorkConfig.checkLogin, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				Element root = XmlDom.getElementRoot(content);
				NodeList nodelist = root.getChildNodes();
				for (int i = 0; i < nodelist.getLength(); i++)
				{
					Node node = nodelist.item(i);
					if (node.getNodeName().equals("Status"))
					{
						int status = Integer.parseInt(node.getTextContent());
						if (status > 0)
						{
							mHandler.sendEmptyMessage(3);
						} else
						{
							if (status == -2) // 登录失败
							{
								UtilToast.showToastShort(getResources().getString(R.string.login_failure), SplashActivity.this.getApplicationContext());
							} else if (status == -5) // 账号被锁定
							{
								UtilToast.showToastShort(getResources().getString(R.string.login_account_locked), SplashActivity.this.getApplicationContext());
							} else if (status == -10) // 账号或密码错误
							{
								UtilToast.showToastShort(getResources().getString(R.string.account_orpassword_error), SplashActivity.this.getApplicationContext());
							} else if (status == -11) // 账号或密码错误
							{
								UtilToast.showToastShort(getResources().getString(R.string.account_orpassword_error), SplashActivity.this.getApplicationContext());
							}
							
							// Runs for every non-positive status, so codes without a toast (such
							// as 0 or -1) still end on the login screen.
							mHandler.sendEmptyMessage(GOLOGIN);
						}
						
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error)
			{
				// A network error during verification also forces a manual login.
				UtilToast.showToast_Network_unaviable(getApplicationContext());
				mHandler.sendEmptyMessage(GOLOGIN);
			}
		});
	}
	
	/**
	 * 验证登陆成功，获取用户信息
	 * 
	 * @param ucode
	 */
	
	private void getUserInfo(String ucode)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = NetWorkParams.getUserInfoParams(ucode);
		client.post(NetWorkConfig.getUserInfo, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				// A local object shadows the userinfo field; each child node of the response root
				// is passed to UserInfoUp so it can fill the fields it recognises.
				UserInfoTable userinfo = new UserInfoTable();
				// Starts at -1 so a response without a Status node goes home without saving
				// anything.
				int status = -1;
				Element root = XmlDom.getElementRoot(content);
				NodeList nodelist = root.getChildNodes();
				for (int i = 0; i < nodelist.getLength(); i++)
				{
					Node node = nodelist.item(i);
					if (node.getNodeName().equals("Status"))
					{
						status = Integer.parseInt(node.getTextContent());
					}
					UserInfoUp.domXmlgetUserInfo(node, userinfo);
				}
				if (status >= 0)
				{
					UserInfoUp.UpdateUserInfoTableAll(userinfo, getApplicationContext());
					if (userinfo.getServer_HeadImage() == null) // 没有头像
					{
						mHandler.sendEmptyMessage(GOHOME);
					} else
					{
						// The head image counts as present unless there is no stored user name or
						// the stored local path points to a missing file. A null local path with a
						// stored user name keeps it true. It is reused only when it is also
						// present and the stored server URL equals the new one; otherwise it is
						// downloaded again.
						boolean headExit = true;
						/** 判断用户信息的头像是否存在 **/
						if (SQLTable.userinfo.getUserName() != null)
						{
							if (SQLTable.userinfo.getHeadImage() != null)
							{
								File f = new File(SQLTable.userinfo.getHeadImage());
								if (!f.exists())
								{ // 判断本地是否存在该头像
									headExit = false;
								}
							}
						} else
						{
							headExit = false;
						}
						/** 本地存在且用户信息中的头像存在且相同(即该文件是用户头像) */
						if (headExit && SQLTable.userinfo.getServer_HeadImage() != null && SQLTable.userinfo.getServer_HeadImage().equals(userinfo.getServer_HeadImage()))
						{
							mHandler.sendEmptyMessage(GOHOME);
						} else
							// 需要重新下载该头像
						{
							downUserinfoHead(userinfo.getServer_HeadImage());
						}
					}
				} else
				{
					mHandler.sendEmptyMessage(GOHOME);
				}
			}
			
			@Override
			public void onFailure(Throwable error)
			{
				mHandler.sendEmptyMessage(GOHOME);
			}
		});
	}
	
	/**
	 * Step two of the chain, reached after tags are stored or skipped; a network failure goes
	 * straight to auto login.
	 */
	private void getAllOccupations()
	{
		RequestParams params = new RequestParams();
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NetWorkConfig.getOccupations, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				if (content != null)
				{
					new OccupatonXmlParseThread(content).start();
				}
			}
			
			@Override
			public void onFailure(Throwable error)
			{
				autoLogin();
			}
		});
	}
	
	/**
	 * Merges the server list into the table by number. Example: stored A,B and server A,C renames
	 * and updates A, saves C as new and deletes B, which the server no longer lists.
	 */
	private void updateOccupation(List<OccupationsTable> cur_list)
	{
		List<OccupationsTable> pre_list = new ArrayList<OccupationsTable>();
		DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(SplashActivity.this, SQLTable.DB_ALL_USER);
		try
		{
			pre_list = dbUserinfo.findAll(OccupationsTable.class);
		} catch (DbException e)
		{
			
		}
		// An empty table, or a failed read, takes the fast path of saving every fetched row.
		if (pre_list == null || pre_list.size() == 0) // 数据库为空
		{
			try
			{
				dbUserinfo.saveAll(cur_list);
			} catch (DbException e)
			{
				
			}
		} else
		// 数据库不为空
		{
			// flag stays 0 only when a stored row with the same number is found, because the inner
			// loop breaks right after the match.
			for (int i = 0; i < cur_list.size(); i++)
			{
				int flag = 1;
				for (int j = 0; j < pre_list.size(); j++)
				{
					if (cur_list.get(i).getNumber().equals(pre_list.get(j).getNumber()))
					{
						flag = 0;
						try
						{
							pre_list.get(j).setName(cur_list.get(i).getName());
							dbUserinfo.update(pre_list.get(j));
							// Matched rows are removed so that, after the outer loop, pre_list
							// holds only rows missing from the server list.
							pre_list.remove(j);
							break;
						} catch (DbException e)
						{
							
						}
					} else
					{
						flag = 1;
					}
				}
				if (flag == 1) // 未查看到该记录
				{
					try
					{
						dbUserinfo.save(cur_list.get(i));
					} catch (DbException e)
					{
						
					}
				}
			}
			if (pre_list != null && pre_list.size() != 0)
			{
				try
				{
					dbUserinfo.deleteAll(pre_list);
				} catch (DbException e)
				{
					
				}
			}
		}
		dbUserinfo.close();
	}
	
	/**
	 * Runs the tag parse off the main thread; any exception, including malformed XML, moves on to
	 * the occupation request.
	 */
	class TagXmlParseThread extends Thread
	{
		private String content;
		
		public TagXmlParseThread(String content)
		{
			this.content = content;
		}
		
		@Override
		public void run()
		{
			try
			{
				// On Android the default charset of getBytes is UTF-8, which matches the reader
				// below.
				InputStream input = new ByteArrayInputStream(content.getBytes());
				InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
				InputSource inputResource = new InputSource(inputReader);
				new SaxParseService_StylePefer(inputResource);
			} catch (Exception e)
			{
				getAllOccupations();
			}
		}
		
	}
	
	/**
	 * SAX handler that collects Tag elements into list_all_tag and replaces the stored tags when
	 * the document ends.
	 */
	class SaxParseService_StylePefer extends DefaultHandler
	{
		private TagTable tag = null;
		private String preTag = null;// 作用是记录解析时的上一个节点名称
		
		public SaxParseService_StylePefer()
		{
			
		}
		
		/**
		 * Parsing is done by a second instance built with the no-argument constructor, so that
		 * instance's callbacks do the work; any parse error propagates to the thread's catch.
		 */
		public SaxParseService_StylePefer(InputSource xmlStream) throws Exception
		{
			/** 创建一个SAX解析器工厂 */
			SAXParserFactory factory = SAXParserFactory.newInstance();
			/** 通过SAX解析工厂创建解析器的实例 */
			SAXParser parser = factory.newSAXParser();
			/** 创建个SAX解析器类的实例 */
			SaxParseService_StylePefer handler = new SaxParseService_StylePefer();
			/** 开始解析 */
			parser.parse(xmlStream, handler);
		}
		
		@Override
		public void startDocument() throws SAXException
		{
			list_all_tag = new ArrayList<TagTable>();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			if ("Tag".equals(qName))
			{
				// 当解析到Tag节点的时候就new一个TagTable对象
				tag = new TagTable();
			}
			preTag = qName;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if ("Tag".equals(qName))
			{
				list_all_tag.add(tag);
				tag = null;
			}
			// Clearing preTag on every closing tag keeps whitespace between elements from being
			// written into the current tag's fields.
			preTag = null;
		}
		
		@Override
		public void endDocument() throws SAXException
		{
			// Runs on the parse thread: old tags are deleted before the new list is saved, then
			// the chain continues with occupations.
			DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(SplashActivity.this.getApplicationContext(), SQLTable.DB_ALL_USER);
			try
			{
				dbUserinfo.deleteAll(TagTable.class);
				dbUserinfo.saveAll(list_all_tag);
			} catch (DbException e)
			{
				
			}
			dbUserinfo.close();
			getAllOccupations();
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// 当前节点，获取tag对应的值
			if (preTag != null)
			{
				// Text inside TCode or TName sets the matching field of the tag opened by the last
				// Tag element.
				String content = new String(ch, start, length);
				if ("TCode".equals(preTag))
				{
					tag.setTagCode(content);
				} else if ("TName".equals(preTag))
				{
					tag.setTagName(content);
				}
			}
		}
	}
	
	/**
	 * Same pattern as the tag thread; any parse exception skips the merge and goes to auto login.
	 */
	class OccupatonXmlParseThread extends Thread
	{
		
		private String content;
		
		public OccupatonXmlParseThread(String content)
		{
			this.content = content;
		}
		
		@Override
		public void run()
		{
			try
			{
				InputStream input = new ByteArrayInputStream(content.getBytes());
				InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
				InputSource inputResource = new InputSource(inputReader);
				new SaxParseService_Occupations(inputResource);
			} catch (Exception e)
			{
				autoLogin();
			}
		}
		
	}
	
	/**
	 * SAX handler that collects Occupation elements, reading Id into the number and Name into the
	 * name.
	 */
	class SaxParseService_Occupations extends DefaultHandler
	{
		
		private List<OccupationsTable> list_occupations;
		private OccupationsTable occupation = null;
		private String preTag = null;// 作用是记录解析时的上一个节点名称
		
		public SaxParseService_Occupations()
		{
			
		}
		
		/**
		 * As with tags, the inner instance created here receives the callbacks and owns
		 * list_occupations.
		 */
		public SaxParseService_Occupations(InputSource xmlStream) throws Exception
		{
			/** 创建一个SAX解析器工厂 */
			SAXParserFactory factory = SAXParserFactory.newInstance();
			/** 通过SAX解析工厂创建解析器的实例 */
			SAXParser parser = factory.newSAXParser();
			/** 创建个SAX解析器类的实例 */
			SaxParseService_Occupations handler = new SaxParseService_Occupations();
			/** 开始解析 */
			parser.parse(xmlStream, handler);
		}
		
		@Override
		public void startDocument() throws SAXException
		{
			list_occupations = new ArrayList<OccupationsTable>();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			if ("Occupation".equals(qName))
			{
				// 当解析到Occupation节点的时候就new一个OccupationsTable对象
				occupation = new OccupationsTable();
			}
			preTag = qName;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if ("Occupation".equals(qName))
			{
				list_occupations.add(occupation);
				occupation = null;
			}
			preTag = null;
		}
		
		@Override
		public void endDocument() throws SAXException
		{
			// The merge finishes before auto login starts, and both run on this parse thread.
			updateOccupation(list_occupations);
			autoLogin();
			
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			if (preTag != null)// 当前节点有内容
			{
				String content = new String(ch, start, length);
				if ("Id".equals(preTag)) // Id
				{
					occupation.setNumber(content);
				} else if ("Name".equals(preTag)) // Name
				{
					occupation.setName(content);
				}
			}
		}
	}
	
	/**
	 * Final step; it reads the database on its own thread and reaches the UI only through
	 * mHandler.
	 */
	class AutoLoginThread extends Thread
	{
		public void run()
		{
			DbUtils dbUserinfo = SQLTable.OpenAllUserInfoTble(SplashActivity.this, SQLTable.DB_ALL_USER);
			try
			{
				// On first run a settings row is created with both options true and read back, so
				// the shared static holds the stored row.
				SQLTable.systemSettingsTable = dbUserinfo.findFirst(SystemSettingsTable.class);// 从数据库查询到系统设置表
				if (SQLTable.systemSettingsTable == null) // 系统设置表信息未初始化
				{
					SystemSettingsTable syssettingsTable = new SystemSettingsTable();
					syssettingsTable.setIsChangeUploadModeAccordingToNetwork(String.valueOf(true)); // 默认根据网络切换上传模式
					syssettingsTable.setIspromptversionupdate(String.valueOf(true)); // 默认提示版本更新
					dbUserinfo.save(syssettingsTable);
					SQLTable.systemSettingsTable = dbUserinfo.findFirst(SystemSettingsTable.class);
				}
				// Only a user whose login_state is true counts as logged in; the first such row is
				// used.
				userinfo = dbUserinfo.findFirst(Selector.from(UserInfoTable.class).where("login_state", "=",true));
				dbUserinfo.close();
				if (userinfo == null) // 没有已登录的用户
				{
					// The short delays give the splash a moment on screen before leaving.
					mHandler.sendEmptyMessageDelayed(GOINTRO, 100);
				} else
				{
					// A login older than 30 days requires the user to sign in again.
					if (judgeloginTime(userinfo.getLoginTime())) // 超过30天登录，需要重新登录
					{
						mHandler.sendEmptyMessageDelayed(GOLOGIN, 1000);
					} else
					{
						SQLTable.userinfo = userinfo;
						if (NetWorkContent.isNetworkAvailable(SplashActivity.this.getApplicationContext()))
						{
							// checkLogin is posted to the main looper rather than called here, so
							// the HTTP request starts from the main thread.
							mHandler.post(new Runnable()
							{
								public void run()
								{
									checkLogin(userinfo.getUserName(), userinfo.getPassword());
								}
							});
						} else
						{
							// Offline, the stored user goes home without online verification.
							mHandler.sendEmptyMessage(GOHOME);
						}
					}
				}
			} catch (DbException e)
			{
				
			}
		}
	}
}
