/*
 * Shares an article to Tencent Weibo through ShareSDK, first downloading its picture to a local
 * file when there is one. share() clears a per-user folder on external storage, then either
 * downloads the image with xUtils HttpUtils or calls the download callback itself with null. The
 * callback packs title, content, link and local image path into a Bundle and posts a what 2
 * message to mHandler. The handler builds the post text, attaches a result listener and shares.
 * The listener's outcome comes back as what 1 messages whose obj is shown as a short toast.
 */
package cn.sharesdk.onekeyshare.share;

import android.os.Environment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.alladex.ggsy_demo1.common.UserInfoUp;
import com.alladex.ggsy_demo1.uitls.FileUtil;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;

public class ShareTencentWeibo {

	/**
	 * Created with the default constructor, so it runs on the looper of the thread that builds
	 * this object. what 1 carries toast text in obj, what 2 carries the share fields in its
	 * Bundle, and any other value is ignored.
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				UtilToast.showToastShort(msg.obj.toString(), mContext);
			}else if(msg.what == 2){
				String shareTitle = msg.getData().getString("shareTitle");
				String ShareContent = msg.getData().getString("ShareContent");
				String titleUrl = msg.getData().getString("titleUrl");
				String imageurl = msg.getData().getString("imageurl");
				
				TencentWeibo.ShareParams shareParams = new TencentWeibo.ShareParams();
				// The post text is content, the title in 《》 brackets, then the link: content "hi",
				// title "A" and url "u" give "hi 《A》 u". Empty content is replaced by the fixed
				// word 分享.
				if (ShareContent.length() > 0) {
					shareParams.setText(ShareContent+" 《"+shareTitle+"》 "+titleUrl);
				}else {
					shareParams.setText("分享 《"+shareTitle+"》 "+titleUrl);
				}
				// image is null when the article has no picture, so only a real local path is
				// attached.
				if (imageurl != null) {
					shareParams.setImagePath(imageurl);
				}
				Platform tencentWeibo = ShareSDK
						.getPlatform(TencentWeibo.NAME);
				tencentWeibo.SSOSetting(true);
				// Outcomes are posted back to mHandler as what 1 messages so the toast is shown on
				// the handler's thread; a cancel shows nothing.
				tencentWeibo.setPlatformActionListener(new PlatformActionListener() {
					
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
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "分享成功";
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {}
				});
				
				tencentWeibo.share(shareParams);
			}
		};
	};
	
	private Context mContext;
	public ShareTencentWeibo(Context context) {
		mContext = context;
	}
	
	public void share(final String shareTitle,final String shareContent,final String shareImageUrl,final String shareTitleUrl){
		// Deletes everything under this user's folder before each share, even when the article has
		// no picture.
		FileUtil.deleteAllFile(new File(Environment.getExternalStorageDirectory() + "/weishe/"+SQLTable.userinfo.getuCode()+"/wenxinPeng/"));
		// An article with no picture shares its text at once; otherwise sharing starts only after
		// the download succeeds, and on failure the failure toast shows and nothing is shared.
		final String image = shareImageUrl.length() > 0 ? UserInfoUp.getweixinPeng(shareImageUrl) : null;
		HttpUtils http = new HttpUtils();
		// The same callback serves both paths and never reads responseInfo, which is why it can be
		// called directly with null.
		RequestCallBack<File> callBack = new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("shareTitle", shareTitle);
				b.putString("ShareContent", shareContent);
				b.putString("titleUrl", shareTitleUrl);
				b.putString("imageurl", image);
				msg.setData(b);
				msg.what = 2;
				// The handler reads only the Bundle for what 2; obj repeats the path.
				msg.obj = image;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Message msgs = new Message();
				msgs.what = 1;
				msgs.obj = "分享失败";
				mHandler.sendMessage(msgs);
			}
		};
		if (image != null) {
			// Saves the picture to image; sharing waits for onSuccess.
			http.download(shareImageUrl, image, true, true, callBack);
		} else {
			callBack.onSuccess(null);
		}
		
	}
}
