/*
 * Shares to QQ空间 through ShareSDK and reports the outcome as a short toast. share builds the
 * parameters, registers a listener and starts the share. Success and error post a what = 1 message
 * whose text mHandler shows as a toast. A cancel only writes a log line.
 */
package cn.sharesdk.onekeyshare.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.alladex.ggsy_demo1.uitls.UtilToast;

import java.util.HashMap;

public class ShareQqZone {
	private Context mContext;

	public ShareQqZone(Context mContext) {
		this.mContext = mContext;
	}

	public void share(String shareTitle, String shareContent,
			String shareImageUrl, String shareTitleUrl) {
		QZone.ShareParams sp = new QZone.ShareParams();
		// A fixed suffix is appended to the caller's title.
		sp.setTitle(shareTitle + " (来自微摄)");
		sp.setTitleUrl(shareTitleUrl);
		// Empty content falls back to the title as body. For example, content "" with title "T"
		// sends "T". A null content would throw here.
		if (shareContent.length() > 0) {
			sp.setText(shareContent);
		} else {
			sp.setText(shareTitle);
		}
		sp.setImageUrl(shareImageUrl);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		// 设置分享事件回调
		qzone.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				// 操作失败的处理代码
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "分享失败";
				mHandler.sendMessage(msg);
			}

			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				// 成功的处理代码
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "分享成功";
				mHandler.sendMessage(msg);
			}

			public void onCancel(Platform platform, int action) {
				// 取消的处理代码
				Log.d(">>>>>>>>>", "onCancel");
			}
		});
		// 执行图文分享
		qzone.share(sp);
	}

	/**
	 * Bound to the Looper of the thread that constructs this object. Code 1 is the only message it
	 * handles.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 成功或者失败,描述不同，不需要单独处理
				UtilToast.showToastShort(msg.obj.toString(), mContext);
				break;
			}
		}
	};

}
