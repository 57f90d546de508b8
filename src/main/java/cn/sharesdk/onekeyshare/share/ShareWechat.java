/*
 * Shares a web-page card to WeChat friends through ShareSDK, setting only the non-empty values
 * among title, text, image URL and link. Every argument must be non-null, since each is tested
 * with length(). Only failures are reported, by posting a what 1 message to mHandler, which shows
 * its obj as a short toast; completion and cancel show nothing.
 */
package cn.sharesdk.onekeyshare.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alladex.ggsy_demo1.uitls.UtilToast;

import java.util.HashMap;

public class ShareWechat {


	/**
	 * Bound to the looper of the thread that constructs this object; only what 1 is handled.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				UtilToast.showToastShort(msg.obj.toString(), mContext);
			}
		};
	};

	private Context mContext;

	public ShareWechat(Context context) {
		mContext = context;
	}

	public void share(final String shareTitle, final String shareContent,
			final String shareImageUrl, final String shareTitleUrl) {
		Wechat.ShareParams wechatShareParams = new Wechat.ShareParams();
		if (shareTitle.length() > 0) {
			wechatShareParams.setTitle(shareTitle);
		}
		if (shareContent.length() > 0) {
			wechatShareParams.setText(shareContent);
		}
		// The picture is passed as a URL for ShareSDK to fetch, unlike the Tencent Weibo share,
		// which downloads it first.
		if (shareImageUrl.length() > 0) {
			wechatShareParams.setImageUrl(shareImageUrl);
			Log.d("shareImagurl>>>>>>>", shareImageUrl);
		}
		if (shareTitleUrl.length() > 0) {
			wechatShareParams.setUrl(shareTitleUrl);
		}
		// The card is sent as a web page, so the link set above is its target.
		wechatShareParams.setShareType(Platform.SHARE_WEBPAGE);

		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "分享失败";
				mHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});

		wechat.share(wechatShareParams);
	}
}
