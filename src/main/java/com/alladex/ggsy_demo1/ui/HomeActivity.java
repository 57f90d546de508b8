/*
 * Runs the app's main screen: a bottom bar of four tabs, each switching among four fragments kept
 * in a fixed array, plus a camera button. Selecting a tab hides three fragments, shows one and
 * restyles the bar. priseNumber remembers which tab is highlighted so setHide can reset exactly
 * that one first. On startup it posts to a version endpoint, and if the XML reply names a
 * different version and the stored setting allows prompts, it offers a download. The download runs
 * on a background thread that reports progress through handler messages, then passes the file to
 * the system installer. HomeHandler is kept in a public static field, so code holding it can post
 * message 1 to switch to the second fragment.
 */
package com.alladex.ggsy_demo1.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.BaseFragmentActivity;
import com.alladex.ggsy_demo1.fragment.CircleFragment;
import com.alladex.ggsy_demo1.fragment.IndexFragment2;
import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.index.SendTibetActivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.TestManager;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.gjsy.weishoot.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

public class HomeActivity extends BaseFragmentActivity implements OnClickListener {
	// Tab页面
	private RelativeLayout homelayout, circlelayout, infolayout, mylayout;
	private RelativeLayout camrealayout;
	private ImageView homeImage, circleImage, infoImage, myImage;
	private TextView homeText, circleText, infoText, myText;
	// fragment
	private Fragment[] mFragments;
	// 防误操作
	private long preTime;
	/**
	 * Window in milliseconds within which a second Back press exits; see onKeyDown.
	 */
	public static final long TWO_SECOND = 2000L;
	//设置静态Handler对象
	public static HomeHandler homeHandler;
	//第一次创建微社的标志
	private int weishefrist = 0;
	
	/**
	 * Update prompt dialog; rebuilt each time showDialog_versionupdate runs.
	 */
	private Dialog dialog_versionupdate;
	//获取当前版本号
	private String curVersion=null;
	//获取最新版本号
	private String newVersion=null;
	//获取新版本URL
	private String newVersionUrl=null;
	
	//创建正在下载对话框
	private Dialog dialog_versionDownload;
	/**
	 * Set only once the download dialog is built, so the progress handler null-checks them before
	 * use.
	 */
	private ProgressBar progressbar;
	private TextView text_percent;
	private NumberFormat percentFormat=NumberFormat.getPercentInstance();
	
	/**
	 * Index of the highlighted tab, matching mFragments: 0 information, 1 home, 2 circle, 3 my.
	 */
	private int priseNumber;

	/**
	 * 1 while the home tab was the last tab chosen, so a repeat tap refreshes it; any other tab
	 * resets it to 0. cricleFalge does the same for the circle tab.
	 */
	private int homeFalge = 0;
	private int cricleFalge = 0;
	@Override
	public void initContentView() {
		setContentView(R.layout.home_layout);
		initByID();
		
		TestManager.Log("HomeActivity", "------------>start");
		
		//初始化homeHandler对象
		homeHandler=new HomeHandler();
		//初始化当前屏幕的宽度
		StaticAttribute.ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		// On failure curVersion stays null, and the comparison in getNewVersion then never shows
		// the update dialog.
		try {
			curVersion=getVersionName();
		} catch (Exception e) {
		}
		// Raising the minimum fraction digits to 2 also lifts the maximum to 2, so 0.4567 formats
		// as "45.67%".
		percentFormat.setMaximumFractionDigits(1);
		percentFormat.setMaximumIntegerDigits(2);
		percentFormat.setMinimumFractionDigits(2);
		
		// Asynchronous; the reply may arrive after the user has started switching tabs.
		getNewVersion();
		
		
	}

	private void initByID() {
		homelayout = (RelativeLayout) findViewById(R.id.home_relative_home);
		circlelayout = (RelativeLayout) findViewById(R.id.home_relative_circle);
		infolayout = (RelativeLayout) findViewById(R.id.home_relative_infomation);
		mylayout = (RelativeLayout) findViewById(R.id.home_relative_my);
		camrealayout = (RelativeLayout) findViewById(R.id.home_relative_camera);
		homelayout.setOnClickListener(this);
		circlelayout.setOnClickListener(this);
		infolayout.setOnClickListener(this);
		mylayout.setOnClickListener(this);
		camrealayout.setOnClickListener(this);
		homeImage = (ImageView) findViewById(R.id.home_imageview_home);
		circleImage = (ImageView) findViewById(R.id.home_imageview_circle);
		infoImage = (ImageView) findViewById(R.id.home_imageview_infomation);
		myImage = (ImageView) findViewById(R.id.home_imageview_my);
		homeText = (TextView) findViewById(R.id.home_textview_home);
		circleText = (TextView) findViewById(R.id.home_textview_circle);
		infoText = (TextView) findViewById(R.id.home_textview_infomation);
		myText = (TextView) findViewById(R.id.home_textview_my);
		// The array order fixes each tab's index; onClick, setHide and HomeHandler all rely on it.
		mFragments = new Fragment[4];
		mFragments[0] = getSupportFragmentManager().findFragmentById(
				R.id.infomation_fragment_home);
		mFragments[1] = getSupportFragmentManager().findFragmentById(
				R.id.index_fragment_home1);
		mFragments[2] = getSupportFragmentManager().findFragmentById(
				R.id.circle_fragment_home);
		mFragments[3] = getSupportFragmentManager().findFragmentById(
				R.id.my_fragment_home);
		// Starts on the information tab, in line with priseNumber being set to 0 below.
		getSupportFragmentManager().beginTransaction().hide(mFragments[1])
				.hide(mFragments[2]).hide(mFragments[3]).show(mFragments[0])
				.commit();
		infoImage.setImageResource(R.drawable.index_zixun_t);
		homeImage.setImageResource(R.drawable.index_weishe_f);
		circleImage.setImageResource(R.drawable.index_cricle_f);
		myImage.setImageResource(R.drawable.index_my_f);
		infoText.setTextColor(getResources().getColor(
				R.color.home_bottom_textcolro_pressed));
		homeText.setTextColor(getResources().getColor(
				R.color.home_bottom_textcolor_unpressed));
		circleText.setTextColor(getResources().getColor(
				R.color.home_bottom_textcolor_unpressed));
		myText.setTextColor(getResources().getColor(
				R.color.home_bottom_textcolor_unpressed));

		priseNumber = 0;

	}

	@Override
	public void onClick(View v) {
		// Each tab case calls setHide before overwriting priseNumber, so the old tab is reset
		// before the new one is styled.
		switch (v.getId()) {
		case R.id.home_relative_home:
			getSupportFragmentManager().beginTransaction()
					.hide(mFragments[0]).hide(mFragments[2])
					.hide(mFragments[3]).show(mFragments[1]).commit();
			setHide();
			homeText.setTextColor(getResources().getColor(
					R.color.home_bottom_textcolro_pressed));
			homeImage.setImageResource(R.drawable.index_weishe_t);
			priseNumber = 1;
			// The first home selection in this activity's life refreshes the fragment at index 1
			// of the manager's fragment list.
			if(weishefrist == 0){
				
				((IndexFragment2)getSupportFragmentManager().getFragments().get(1)).OnclickrefreshHead();
				weishefrist = 1;
			}
			cricleFalge = 0;
			// Trace: first home tap refreshes through weishefrist and sets homeFalge to 1, and a
			// second tap refreshes again. After a circle tap homeFalge is 0, so the next home tap
			// only sets it to 1.
			if(homeFalge == 1){
				((IndexFragment2)getSupportFragmentManager().getFragments().get(1)).OnclickrefreshHead();
			}
			if(homeFalge ==0){
				homeFalge = 1;
			}
			
			break;
		case R.id.home_relative_circle:
			getSupportFragmentManager().beginTransaction()
					.hide(mFragments[0]).hide(mFragments[1])
					.hide(mFragments[3]).show(mFragments[2]).commit();
			setHide();
			circleText.setTextColor(getResources().getColor(
					R.color.home_bottom_textcolro_pressed));
			circleImage.setImageResource(R.drawable.index_cricle_t);
			priseNumber = 2;
			homeFalge = 0;
			// A repeat tap on the circle tab calls closeAllGroup on the fragment at index 2 of the
			// manager's list; a first tap only arms the flag.
			if(cricleFalge == 1){
				((CircleFragment)getSupportFragmentManager().getFragments().get(2)).closeAllGroup();
			}
			if(cricleFalge == 0){
				cricleFalge = 1;
			}
			break;
		case R.id.home_relative_infomation:
			getSupportFragmentManager().beginTransaction()
					.hide(mFragments[1]).hide(mFragments[2])
					.hide(mFragments[3]).show(mFragments[0]).commit();
			setHide();
			infoText.setTextColor(getResources().getColor(
					R.color.home_bottom_textcolro_pressed));
			infoImage.setImageResource(R.drawable.index_zixun_t);
			priseNumber = 0;
			homeFalge = 0;
			cricleFalge = 0;
			break;
		case R.id.home_relative_my:
			getSupportFragmentManager().beginTransaction()
					.hide(mFragments[0]).hide(mFragments[1])
					.hide(mFragments[2]).show(mFragments[3]).commit();
			setHide();
			// Disabled while selected, so repeat taps are ignored until setHide re-enables it when
			// another tab is chosen.
			mylayout.setEnabled(false);
			myText.setTextColor(getResources().getColor(
							R.color.home_bottom_textcolro_pressed));
			myImage.setImageResource(R.drawable.index_my_t);
			priseNumber = 3;
			homeFalge = 0;
			cricleFalge = 0;
			break;
		// Opens another screen without touching tab state or the repeat-tap flags.
		case R.id.home_relative_camera:
			startActivity(new Intent(this, SendTibetActivity.class));
			overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
			break;
		default:
			break;
		}

	}

	/**
	 * Uses the previous priseNumber to restore that tab's unselected icon, colour and enabled
	 * state.
	 */
	private void setHide() {
		switch (priseNumber) {
		case 0:
			infolayout.setEnabled(true);
			infoImage.setImageResource(R.drawable.index_zixun_f);
			infoText.setTextColor(getResources().getColor(
					R.color.home_bottom_textcolor_unpressed));
			break;
		case 1:
			homelayout.setEnabled(true);
			homeImage.setImageResource(R.drawable.index_weishe_f);
			homeText.setTextColor(getResources().getColor(
					R.color.home_bottom_textcolor_unpressed));
			break;
		case 2:
			circlelayout.setEnabled(true);
			circleImage.setImageResource(R.drawable.index_cricle_f);
			circleText.setTextColor(getResources().getColor(
					R.color.home_bottom_textcolor_unpressed));
			break;
		case 3:
			mylayout.setEnabled(true);
			myImage.setImageResource(R.drawable.index_my_f);
			myText.setTextColor(getResources().getColor(
					R.color.home_bottom_textcolor_unpressed));
			break;
		default:
			break;
		}
	}

	/**
	 * 重写返回键，防止误操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// preTime starts at 0, so the first press always shows the toast and is consumed. A
			// press within 2000 ms finishes the activity and is also passed on to super.
			long currentTime = new Date().getTime();
			if (currentTime - preTime > TWO_SECOND) {
				UtilToast.showToastShort("再按一次后退键退出应用程序", HomeActivity.this);
				preTime = currentTime;
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Cancels any pending "press again" toast so it does not outlive the activity.
		UtilToast.cancelToast();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 * @throws Exception 
	 */
	private String getVersionName() throws Exception {
		//返回包的信息
		PackageManager packageManager=getPackageManager();
		PackageInfo packInfo=packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}
	/**
	 * Posts the token key to the version endpoint; the reply is handled on the callback below.
	 */
	public void getNewVersion(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams  params=new RequestParams();
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		client.post(NetWorkConfig.getNewVersion, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				if(content!=null){
					Element root=XmlDom.getElementRoot(content);
					NodeList nodelist=root.getChildNodes();
					int status=-1;
					String version=null;
					
					// Only direct children of the root are read, and a later element with the same
					// name overwrites an earlier one. A non-numeric Status makes parseInt throw
					// inside the callback.
					for(int i=0;i<nodelist.getLength();i++){
						Node node=nodelist.item(i);
						if(node.getNodeName().equals("Status")&&node.getTextContent()!=null){
							status=Integer.parseInt(node.getTextContent());
						}
						if(node.getNodeName().equals("NewVersion")&&node.getTextContent()!=null){
							version=node.getTextContent();
						}
						if(node.getNodeName().equals("Msg")&&node.getTextContent()!=null){
							// The Msg element's text is kept as the download URL for
							// newVersionThread.
							newVersionUrl=node.getTextContent();
						}
					}
					if(status==1&&version!=null){
						newVersion=version;
						// The setting is stored as a string; only "true", ignoring case, enables
						// the prompt.
						boolean ispromptversionupdate=Boolean.parseBoolean(SQLTable.getSystemSettings(getApplicationContext()).getIspromptversionupdate());
						if(ispromptversionupdate){
							// Any difference prompts, with no ordering check, so a server version
							// older than the installed one also triggers the dialog.
							if(curVersion!=null&&newVersion!=null&&!curVersion.equals(newVersion)){
								showDialog_versionupdate();
							}
						}
					}
				}
			}
			// Failures are ignored, so no prompt appears when the check cannot reach the server.
			@Override
			public void onFailure(Throwable error) {
				
			}
		});
		
	}
	/**
	 * 显供更新版本对话框
	 */
	private void showDialog_versionupdate(){
		dialog_versionupdate=new Dialog(HomeActivity.this, R.style.dialog);
		LayoutInflater inflater=getLayoutInflater();
		View view=inflater.inflate(R.layout.versionupdate_popupwindow_home, null);
		TextView sureButton=(TextView) view.findViewById(R.id.sure_versionupdate);
		sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_versionupdate.dismiss();
				
				showDialog_versionDownload();
				
				// The progress dialog is built before the thread starts, so its views exist for
				// the first progress message.
				new newVersionThread().start();
				
			}
		});
		TextView cancelButton=(TextView) view.findViewById(R.id.cancel_versionupdate);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_versionupdate.dismiss();
				
			}
		});
		TextView nomore_nofify=(TextView) view.findViewById(R.id.nomore_notify_versionupdate);
		nomore_nofify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Changes the cached settings first, then writes systemSettingsTable to the
				// database. If the write throws, the cached value stays false for this session
				// only.
				SQLTable.getSystemSettings(getApplicationContext()).setIspromptversionupdate(String.valueOf(false));
				DbUtils dbUserinfo = DbUtils.create(HomeActivity.this,"/sdcard/weishe/", "userinfo.db");
				try {
					dbUserinfo.update(SQLTable.systemSettingsTable);
				} catch (DbException e) {
				}
				dbUserinfo.close();
				dialog_versionupdate.dismiss();
			}
		});
		dialog_versionupdate.setContentView(view);
		// For a screen 1080 px wide, the dialog is 864 px wide.
		int width=StaticAttribute.ScreenWidth*4/5;
		Window dialogWindow=dialog_versionupdate.getWindow();
		android.view.WindowManager.LayoutParams params=dialogWindow.getAttributes();
		params.width=width;
		dialogWindow.setAttributes(params);
		dialog_versionupdate.show();
	}

	/**
	 * Returns null when external storage is not mounted. installApk then throws on the null file,
	 * and newVersionThread reports that as message 3.
	 */
	public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int max=conn.getContentLength();
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();
			// For newVersion "2.1" the file is weishe/WeiShoot2.1.apk under the external storage
			// directory.
			File file = new File(Environment.getExternalStorageDirectory() + "/weishe/", "WeiShoot"+newVersion+".apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total=0;
			// Each read of up to 1024 bytes posts a what=2 message carrying the content length and
			// the running total.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total+=len;
				//获取当前下载量
				Message msg=new Message();
				msg.what=2;
				Bundle b=new Bundle();
				b.putInt("max", max);
				b.putInt("total", total);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Runs on the download thread. An archive that cannot be parsed or names another package is
	 * deleted and reported as message 3 instead of being installed.
	 */
	protected void installApk(File file) {
		// 只安装本应用的更新包，签名由系统安装器校验
		PackageInfo archiveInfo = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
		if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
			file.delete();
			handler.sendEmptyMessage(3);
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Example: max 2048000 and total 1024000 give 0.5, shown as "50.00%". The dialog
			// closes when total reaches max.
			if(msg.what==2){
				Bundle b=msg.getData();
				if(b!=null){
					int max=b.getInt("max");
					int total=b.getInt("total");
					if(progressbar!=null){
						progressbar.setMax(max);
						progressbar.setProgress(total);
					}
					if(text_percent!=null){
						float percent=(float)total/(float)max;
						text_percent.setText(percentFormat.format(percent));
					}
					if(max==total){
						if(dialog_versionDownload!=null){
							dialog_versionDownload.dismiss();
						}
					}
				}
			}else if(msg.what==3){//下载失败
				if(dialog_versionDownload!=null){
					dialog_versionDownload.dismiss();
				}
				UtilToast.showToastShort(getResources().getString(R.string.operation_failure), HomeActivity.this);
			}
		}
	};
	/**
	 * Keeps network and file work off the main thread; any exception becomes message 3.
	 */
	class newVersionThread extends Thread{
		@Override
		public void run() {
			try {
				File file=getFileFromServer(newVersionUrl,null);
				installApk(file);
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
			}
		}
	}
	/**
	 * The hide button only dismisses the dialog. The thread keeps running and its later messages
	 * still update the detached views.
	 */
	private void showDialog_versionDownload() {
		dialog_versionDownload=new Dialog(this,R.style.dialog);
		LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.versionupdate_dialog_layout, null);
		progressbar=(ProgressBar) view.findViewById(R.id.versionupdate_dialog_progressbar);
		text_percent=(TextView) view.findViewById(R.id.versionupdate_dialog_percent);
		TextView text_hide=(TextView) view.findViewById(R.id.versionupdate_text_hide);
		text_hide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_versionDownload.dismiss();
			}
		});
		dialog_versionDownload.setContentView(view);
		
		Window dialogWindow=dialog_versionDownload.getWindow();
		int width=StaticAttribute.ScreenWidth*4/5;
		android.view.WindowManager.LayoutParams params=dialogWindow.getAttributes();
		params.width=width;
		dialogWindow.setAttributes(params);
		
		dialog_versionDownload.show();
	}
	/*
	 * 自定义的Handler，用来控制fragment的跳转
	 */
	public class HomeHandler extends Handler{
		
		public HomeHandler(){
			
		}
		public HomeHandler(Looper L){
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 repeats the home-tab switch using commitAllowingStateLoss, so it does not
			// fail after state is saved. It sets homeFalge to 0 without refreshing, so the next
			// home tap only arms the flag.
			switch(msg.what){
			case 1://显示微社的fragment，从其他页面转到微社使用此handler
				getSupportFragmentManager().beginTransaction()
				.hide(mFragments[0]).hide(mFragments[2]).hide(mFragments[3])
				.show(mFragments[1]).commitAllowingStateLoss();
				setHide();
				homeText.setTextColor(getApplicationContext().getResources().getColor(
						R.color.home_bottom_textcolro_pressed));
				homeImage.setImageResource(R.drawable.index_weishe_t);
				priseNumber = 1;
				cricleFalge = 0;
				homeFalge = 0;
				break;
			}
			
		}
		
	}
	}
