/*
 * Builds the settings screen: rows that open other activities, popups for the push-notification
 * choice and cache clearing, a logout confirmation, and an update check. onResume reads the
 * installed version name and posts a request whose XML reply may set newVersion and newVersionUrl.
 * Tapping the version row compares the two strings and offers a download. The download runs on
 * newVersionThread, writes the APK to external storage and reports progress to the shared handler
 * with what == 2, which drives the progress bar and percent text made by
 * showDialog_versionDownload. The same handler receives what == 1 from SleepThread to end the
 * cache-clearing wait.
 */
package com.alladex.ggsy_demo1.ui.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.network.XmlDom;
import com.alladex.ggsy_demo1.ui.LoginActivity;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StaticAttribute;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.alladex.ggsy_demo1.view.dialog.LogoDialog;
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
import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.alladex.ggsy_demo1.network.NetWorkConfig;

/**
 * 设置
 */

public class SettingsAcitivity extends Activity {

	
	private RelativeLayout layout_notification ; // 消息通知
	private RelativeLayout layout_passwordmodeify ; // 修改密码
	private RelativeLayout layout_instruction ; // 使用说明
	private RelativeLayout layout_userhelp ; // 用户帮助
	private RelativeLayout layout_userback ; // 用户反馈
	private RelativeLayout layout_version ; // 版本检测
	
	private RelativeLayout layout_cleancache ; // 清楚缓存
	private Button btn_exitlogin ; // 退出登陆
	
	private RelativeLayout btn_back ;
	
	/**
	 * Full-screen view made visible while a popup is open, to dim the screen behind it; each
	 * popup's dismiss listener hides it again.
	 */
	private TextView textViewFull ;
	
	private Dialog dialog_versionupdate ;
	private Dialog dialog_versionDownload; // 版本下载的progressbar
	private Dialog dialog_exitlogin ; // 退出登陆的Dialog
	
	private ProgressBar progressbar ;
	private TextView text_percent ; // 显示程序下载程度
	
	
	/**
	 * Blocks a second download: it is cleared when a download starts and nothing in this class
	 * sets it back to true, so each activity instance starts at most one download.
	 */
	private boolean allowDownLoad = true ;  // 允许下载新版本
	
	private NumberFormat percentFormat = NumberFormat.getPercentInstance();	// 格式化现实下载程度
	
	private TextView text_newversion ;
	/**
	 * curVersion comes from the package manager in onResume, and newVersion and newVersionUrl from
	 * the server reply in getNewVersion; each stays null until its step succeeds.
	 */
	private String curVersion = null, newVersion = null, newVersionUrl = null; // 当前版本号, 最新版本号, 新版本的下载地址
	/**
	 * Runs on the main thread and is the only path by which the background threads reach the UI:
	 * what 1 ends the cache-clearing wait and what 2 carries download progress.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {  // 根据消息成功与否，更改UI

		@Override
		public void handleMessage(Message msg) {

			// Sent only by SleepThread after its two-second wait.
			if (msg.what == 1) { // 两秒钟之后
				
				LogoDialog.dismiss() ;
				
				UtilToast.showToastShort(
						getResources().getString(R.string.clean_cache_already),
						getApplicationContext());
				
			}else if(msg.what == 2) {
				
				Bundle b = msg.getData() ;
				if(b != null) {
					
					// Both values are in bytes from getFileFromServer: max is the reported content
					// length and total is the running count of bytes written.
					int max = b.getInt("max") ;  // 文件大小
					int total = b.getInt("total") ; // 已经下载
					if(progressbar != null) {
						progressbar.setMax(max);
						progressbar.setProgress(total);
					}
					if(text_percent != null) {
						// Float division keeps the fraction; for example, total 460 and max 1000
						// give 0.46, shown as 46.00%.
						float percent = (float)total / (float) max;
						text_percent.setText(percentFormat.format(percent));  // 将下载程度展示出来
					}
					// The dialog closes itself here only when the byte count reaches the reported
					// length exactly; the hide button in the dialog is the other way to close it.
					if(max == total && dialog_versionDownload  != null) {
						dialog_versionDownload.dismiss() ;
					}
				}
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout1);
		findById(); // 通过ID 找到 UI
		click(); 	// UI事件监听
		
		// The minimum of 2 fraction digits is set after the maximum of 1, and NumberFormat raises
		// the maximum to match. Percentages therefore show two decimals and at most two integer
		// digits, so 0.4567 becomes 45.67%.
		percentFormat.setMaximumFractionDigits(1); // 设置显示小数格式
		percentFormat.setMaximumIntegerDigits(2); // 设置显示整数格式
		percentFormat.setMinimumFractionDigits(2); // 设置显示小数格式
	}

	/**
	 * 通过ID 找到 UI
	 */
	private void findById() {

		layout_notification = (RelativeLayout) findViewById(R.id.settings_notification);
		layout_passwordmodeify = (RelativeLayout) findViewById(R.id.settings_passwordmodeify);
		layout_instruction = (RelativeLayout) findViewById(R.id.settings_instruction);
		layout_userhelp = (RelativeLayout) findViewById(R.id.settings_userhelp);
		layout_userback = (RelativeLayout) findViewById(R.id.settings_userback);
		layout_version = (RelativeLayout) findViewById(R.id.settings_version);
		layout_cleancache = (RelativeLayout) findViewById(R.id.settings_cleancache);

		btn_exitlogin = (Button) findViewById(R.id.settings_exitlogin);

		btn_back = (RelativeLayout) findViewById(R.id.back);

		textViewFull = (TextView) findViewById(R.id.settings_textview_full);

		text_newversion = (TextView) findViewById(R.id.settings_text_newversion);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An exception here is swallowed and leaves curVersion as it was, which is null on the
		// first resume; while it is null the version row only reports the current version as
		// newest.
		try {
			curVersion = getVersionName() ;   // 当前版本号
		} catch (Exception e) {}
		// Requested on every resume, so coming back to this screen asks the server again and can
		// refresh newVersion and newVersionUrl.
		getNewVersion();
	}
	
	/**
	 * UI事件监听
	 */
	private void click() {

		// A second, detached inflation of the same layout, used only as the anchor view passed to
		// showAtLocation for both popups.
		final View parent = getLayoutInflater().inflate(
				R.layout.settings_layout1, null); // LayoutInflater的使用

		layout_notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showPopWindow_notification(SettingsAcitivity.this, parent);
				textViewFull.setVisibility(View.VISIBLE); // popwindow 的背景颜色
			}
		});
		layout_passwordmodeify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsAcitivity.this,
						PasswordModeifyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left); // 动画效果 -- 左滑
			}
		});
		layout_instruction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsAcitivity.this,
						AboutWeisheActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left); // 动画效果 -- 左滑
			}
		});
		layout_userhelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsAcitivity.this,
						ImageUploadSettings.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left); // 动画效果 -- 左滑
			}
		});
		layout_userback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsAcitivity.this, UserBackActivity.class));
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left); // 动画效果 -- 左滑
			}
		});
		layout_version.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Any difference between the two strings counts as an update, because they are
				// compared for equality and not ordered.
				if(curVersion != null && newVersion != null && !curVersion.equals(newVersion)) {
					showDialog_versionupdate() ;   // 升级Dialog
				}else {
					UtilToast.showToastShort(getResources().getString(R.string.cur_version_newest), getApplicationContext()) ;
				}
				
			}
		});
		layout_cleancache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopWindow_cleancache(SettingsAcitivity.this, parent);
				textViewFull.setVisibility(View.VISIBLE); // popwindow 的背景颜色
			}
		});
		btn_exitlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog_exitLogin();    // 退出登陆Dailog ； 点击确认，进行退出登陆；点击取消，关闭该dialog
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right); // 动画效果 -- 右滑
			}
		});
	}

	/**
	 * 退出登陆
	 */
	private void exitLogin() {
		// Opens the user database under /sdcard/weishe/ only for this write and closes it right
		// after.
		DbUtils dbUserinfo = DbUtils.create(SettingsAcitivity.this, "/sdcard/weishe/", "userinfo.db");  // 用户信息数据库
		// Changes the shared SQLTable.userinfo object in memory first; the update then writes only
		// its login_state column. A DbException is ignored, so logout goes on even if the row was
		// not saved.
		SQLTable.userinfo.setLoginState(false);
		try {
			dbUserinfo.update(SQLTable.userinfo, "login_state");
		} catch (DbException e) {
		}
		dbUserinfo.close();

		startActivity(new Intent(SettingsAcitivity.this, LoginActivity.class)); // 启动LoginActivity
		// Returns result code 1 with the intent that started this activity, so a caller that used
		// startActivityForResult receives 1 after logout.
		Intent intent = getIntent() ;
		setResult(1,intent) ; // 设置返回结果
		finish(); // 关闭当前的Activity
	}

	/**
	 * 显示是否为消息推送PopWindow
	 */
	private void showPopWindow_notification(Context context, View parent) {

		// 利用layoutInflater获得View
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.notification_popupwindow, null);

		// Full width, content height, and focusable because the last argument is true.
		final PopupWindow popwindow = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		// 注意 要是点击外部空白处弹框消息那么必须给弹框设置一个背景色 不然是不起效果的
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popwindow.setOutsideTouchable(true);

		// 设置消失监听
		popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				textViewFull.setVisibility(View.GONE); // 背景颜色为透明
			}
		});

		// 设置动画效果
		popwindow.setAnimationStyle(R.style.alertdialog_bottom);

		// 在底部显示
		popwindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		/**
		 * 具体操作
		 */
		Button isNotification = (Button) view.findViewById(R.id.isnotification);
		// Both buttons only show a toast and close the popup; this method stores no setting.
		isNotification.setOnClickListener(new View.OnClickListener() { // 接受消息推送

					@Override
					public void onClick(View v) {
						UtilToast.showToastShort(getResources().getString(
								R.string.isnotification_true),
								getApplicationContext());
						popwindow.dismiss();
					}
				});

		Button notNotification = (Button) view.findViewById(R.id.notnotification);
		notNotification.setOnClickListener(new View.OnClickListener() { // 不接受消息推送

					@Override
					public void onClick(View v) {
						UtilToast.showToastShort(getResources().getString(
								R.string.isnotification_false),
								getApplicationContext());
						popwindow.dismiss();
					}
				});
	}

	/**
	 * 版本更新
	 */
	private void showDialog_versionupdate() {
		dialog_versionupdate = new Dialog(this, R.style.dialog); // 创建自定义style的Dialog
		View view = getLayoutInflater().inflate(R.layout.versionupdate_popupwindow, null);

		TextView sureButton = (TextView) view.findViewById(R.id.sure_versionupdate); // "确定"按钮
		// Once a download has started, the confirm button is disabled and greyed, so this dialog
		// can then only be cancelled.
		sureButton.setEnabled(allowDownLoad); // 提示用户不能重复点击
		if (allowDownLoad == false) { // 设置不可点击的颜色
			sureButton.setTextColor(getResources().getColor(R.color.home_bottom_textcolor_unpressed));
		}
		sureButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_versionupdate.dismiss();
						
						// Both conditions are needed: allowDownLoad stops a second thread, and a
						// null newVersionUrl means the server reply had no Msg element.
						if (allowDownLoad && newVersionUrl != null) { // 允许点击的同时，最新版本的地址不为空，进行下载操作

							showDialog_versionDownload();   // 显示dialog ； 点击隐藏

							// The progress dialog is created before the thread starts, so
							// progressbar and text_percent exist when the first progress message
							// arrives.
							newVersionThread thread = new newVersionThread(); // 开启线程进行下载
							thread.start();

							// Taps are handled one at a time on the main thread, so setting the
							// flag after start still comes before any further tap is handled.
							allowDownLoad = false;
						}
					}
				});

		TextView cancelButton = (TextView) view.findViewById(R.id.cancel_versionupdate); // "取消"按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_versionupdate.dismiss();
			}
		});
		dialog_versionupdate.setContentView(view); // 自定义Dialog的UI

		// Integer arithmetic; for example, a screen width of 1080 gives a dialog 864 pixels wide.
		int width = StaticAttribute.ScreenWidth * 4 / 5 ;  // Dialog 的宽度 4/5 * 屏幕宽度
		
		Window dialogWindow = dialog_versionupdate.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = width;
		dialogWindow.setAttributes(p);

		dialog_versionupdate.show();
	}

	/**
	 * 退出登陆Dialog
	 */
	private void showDialog_exitLogin() {
		dialog_exitlogin = new Dialog(this, R.style.dialog);
		
		View view = getLayoutInflater().inflate(R.layout.dialog_ensure_exit, null);

		TextView sureButton = (TextView) view.findViewById(R.id.dialog_ensure_exit_submit); // "确定"按钮
		sureButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_exitlogin.dismiss();
						exitLogin();
					}
				});

		TextView cancelButton = (TextView) view.findViewById(R.id.dialog_ensure_exit_cancel); // "取消"按钮
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_exitlogin.dismiss();
			}
		});

		dialog_exitlogin.setContentView(view);
		
		// Same four-fifths-of-screen-width sizing as the update dialog.
		int width = StaticAttribute.ScreenWidth * 4 / 5 ;
		
		Window dialogWindow = dialog_exitlogin.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = width;
		dialogWindow.setAttributes(p);

		dialog_exitlogin.show();
	}

	/**
	 * 清理缓存
	 */
	private void showPopWindow_cleancache(Context context, View parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.cacheclean_popupwindow, null);

		final PopupWindow popwindow = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		popwindow.setAnimationStyle(R.style.alertdialog_bottom);
		popwindow.setOutsideTouchable(true);
		// 设置消失监听
		popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				textViewFull.setVisibility(View.GONE); // 背景颜色为透明
			}
		});
		popwindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		/**
		 * 具体操作
		 */
		Button cancelButton = (Button) view.findViewById(R.id.cancel_cacheclean);
		cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popwindow.dismiss();
					}
				});

		Button cleanButton = (Button) view.findViewById(R.id.cacheclean);
		cleanButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 清理缓存 的方法

						LogoDialog.show_Logo_Progress(SettingsAcitivity.this);

						// With the loading dialog showing, SleepThread waits two seconds and sends
						// what 1; the handler then closes the dialog and shows the cache-cleared
						// toast.
						SleepThread thread = new SleepThread(); // 开启线程，使dialog消失,表示清理缓存成功
						thread.start();

						popwindow.dismiss();
					}
				});
	}

	class SleepThread extends Thread {

		@Override
		public void run() {

			try {
				// An interruption cuts the wait short, but the message is still sent.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * 获取版本
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(
				getPackageName(), 0);
		// This versionName is the string compared with the server's NewVersion value.
		return packInfo.versionName;
	}
	
	/**
	 * 检测新版本是否存在
	 */
	
	public void getNewVersion() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("tokenKey", "YOUR_TOKEN_KEY");
		String url = NetWorkConfig.getNewVersion;

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {

				Log.d(">>>>content", content);
				if(content != null) {
					// The reply is parsed as XML and only direct children of the root are read:
					// Status (an integer, 1 on success), NewVersion, and Msg, which holds the
					// download URL.
					Element root = XmlDom.getElementRoot(content) ;
					NodeList nodelist = root.getChildNodes() ;
					
					int status = -1 ;
					String version = null ;
					for(int i = 0 ; i < nodelist.getLength(); i++) {
						Node node = nodelist.item(i) ;
						
						if(node.getNodeName().equals("Status") && node.getTextContent() != null) {
							status = Integer.parseInt(node.getTextContent()) ;
						}
						if(node.getNodeName().equals("NewVersion") && node.getTextContent() != null) {
							version = node.getTextContent() ;
						}
						
						if(node.getNodeName().equals("Msg") && node.getTextContent() != null) {
							// newVersionUrl is stored whatever Status says, while newVersion is
							// stored only when Status is 1 and NewVersion is present.
							newVersionUrl = node.getTextContent() ;
						}
					}
					if(status == 1 && version != null) {
						newVersion = version ;
						// The new-version badge is made visible only here, and nothing in this
						// class hides it again.
						if(curVersion != null && newVersion != null && !curVersion.equals(newVersion)) {
							text_newversion.setVisibility(View.VISIBLE) ;   // 需要进行更新
						}
					}
				}
			}

			// A failed request leaves newVersion and newVersionUrl as they were; while they are
			// null, the version row falls back to the newest-version toast.
			@Override
			public void onFailure(Throwable error) {
				
			}
		});
		

	}

	/**
	 * 下载新版本
	 */

	private File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {

		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Reached only when external storage is mounted; otherwise the method returns null,
			// which matchesInstalledPackage treats as a failed download.
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect step is limited, to 5000 ms; no read timeout is set here.
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			int max = conn.getContentLength();
			InputStream is = conn.getInputStream();
			
			// The file name embeds newVersion, so version 1.3 is saved as WeiShoot1.3.apk in the
			// weishe folder of external storage. That folder must already exist, or
			// FileOutputStream throws.
			File file = new File(Environment.getExternalStorageDirectory() + "/weishe/", "WeiShoot"+newVersion+".apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Reads in chunks of up to 1024 bytes and sends one progress message per chunk, so a 1
			// MB file produces at least 1024 handler messages.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				
				total += len;
				
				// 发送handler
				Message msg = new Message();
				msg.what = 2;
				Bundle b = new Bundle();
				b.putInt("max", max);
				b.putInt("total", total);
				msg.setData(b); // 打包消息并发送
				handler.sendMessage(msg);
			}
			fos.close();
			bis.close();
			is.close();
			
			return file;
		}
		return null;
	}
	/**
	 * 安装新版本
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 检查下载的安装包与当前应用的包名和签名是否一致
	 */
	private boolean matchesInstalledPackage(File file) {
		// A null file, as returned when storage is not mounted, fails the check.
		if (file == null) {
			return false;
		}
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
				file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null for a file it cannot read as a package, and a package
		// name different from this app's also rejects the file.
		if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, and an
			// archive with an empty signature list is rejected.
			return archiveInfo.signatures != null && installedInfo.signatures != null
					&& archiveInfo.signatures.length > 0
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	class newVersionThread extends Thread {

		@Override
		public void run() {

			// Any exception is swallowed, which leaves the progress dialog at its last value and
			// allowDownLoad false.
			try {
				// Runs off the main thread because getFileFromServer does blocking network and
				// file I/O; the APK goes to the installer only after it passes
				// matchesInstalledPackage.
				File file = getFileFromServer(newVersionUrl, null);
				if (matchesInstalledPackage(file)) {
					installApk(file);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 显示进度
	 */
	private void showDialog_versionDownload() {
		dialog_versionDownload = new Dialog(this, R.style.dialog); // 创建自定义style的Dialog
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.versionupdate_dialog_layout, null);
		
		// Assigned here so the handler can update them; they stay set after the dialog is hidden,
		// so later progress messages keep updating the hidden views.
		progressbar = (ProgressBar) view.findViewById(R.id.versionupdate_dialog_progressbar); // progressbar 显示
		text_percent = (TextView) view.findViewById(R.id.versionupdate_dialog_percent);  // 百分比显示
        
        TextView text_hide = (TextView) view.findViewById(R.id.versionupdate_text_hide) ; 
        
        text_hide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hiding only dismisses the dialog; the download thread keeps running.
				dialog_versionDownload.dismiss() ;
			}
		});

		dialog_versionDownload.setContentView(view); // 自定义Dialog的UI
		Window dialogWindow = dialog_versionDownload.getWindow();
		
		int width = StaticAttribute.ScreenWidth * 4 / 5 ;  // Dialog 的宽度 4/5 * 屏幕宽度
		
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = width;
		dialogWindow.setAttributes(p);

		dialog_versionDownload.show();
	}
}
