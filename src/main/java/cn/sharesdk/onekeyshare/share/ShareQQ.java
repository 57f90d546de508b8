/*
 * Shares to QQ through ShareSDK and reports the result as a short toast. share fills the QQ
 * parameters, registers a listener and starts the share. The success and error callbacks post a
 * what = 1 message to mHandler, which shows the message text as a toast. A cancel shows nothing.
 */
package cn.sharesdk.onekeyshare.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alladex.ggsy_demo1.uitls.UtilToast;

import java.util.HashMap;

public class ShareQQ {
	private Context mContext;

	public ShareQQ(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The title is a fixed string, shareTitle becomes the body text, and shareTitleUrl is the link
	 * the title opens.
	 */
	public void share(String shareTitle, String shareContent,
			String shareImageUrl, String shareTitleUrl) {
		QQ.ShareParams qqSparams = new QQ.ShareParams();
		qqSparams.setTitle("分享来自微摄");
		qqSparams.setTitleUrl(shareTitleUrl);
		qqSparams.setText(shareTitle);
		qqSparams.setImageUrl(shareImageUrl);

		Platform qqPlat = ShareSDK.getPlatform(QQ.NAME);
		// The listener is registered before share is called so that no callback is missed.
		qqPlat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				// The toast goes through mHandler so it is shown on the thread that created this
				// object, not on the thread the callback arrives on.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "分享失败";
				mHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "分享成功";
				mHandler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});

		qqPlat.share(qqSparams);
	}

	/**
	 * A Handler created without a Looper binds to the constructing thread's Looper, so this object
	 * must be created on a thread that has one, as in a click handler.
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
