/*
 * Shares a web-page card to WeChat Moments through ShareSDK, setting only the non-empty values
 * among title, text, link and image URL. Long text is shortened before it is set. Every argument
 * must be non-null, since each is tested with length(). Only failures are reported, by posting a
 * what 1 message whose obj mHandler shows as a short toast.
 */
package cn.sharesdk.onekeyshare.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alladex.ggsy_demo1.uitls.UtilToast;

import java.util.HashMap;

public class ShareWechatMoments {

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				UtilToast.showToastShort(msg.obj.toString(), mContext);
			}
		}
	};

	private Context mContext;

	public ShareWechatMoments(Context context) {
		mContext = context;
	}

	public void share(String shareTitle, String shareContent,
			String shareImageUrl, String shareTitleUrl) {
		WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
		if (shareTitle.length() > 0) {
			shareParams.setTitle(shareTitle);
		}
		if (shareContent.length() > 0) {
			// Text longer than 200 characters is cut to its first 180 plus "...": 250 characters
			// become 183. Text of 181 to 200 characters is kept whole.
			if (shareContent.length() > 200) {
				 shareContent = shareContent.substring(0,180) + "...";
				 shareParams.setText(shareContent);
			} else {
				shareParams.setText(shareContent);
			}
		}
		if (shareTitleUrl.length() > 0) {
			shareParams.setUrl(shareTitleUrl);
		}
		if (shareImageUrl.length() > 0) {
			shareParams.setImageUrl(shareImageUrl);
		}

		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		// Unlike the WeChat friends share, the platform is looked up with the context passed in.
		Platform wechatMoments = ShareSDK.getPlatform(mContext,
				WechatMoments.NAME);
		wechatMoments.setPlatformActionListener(new PlatformActionListener() {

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
		wechatMoments.share(shareParams);
	}
}
