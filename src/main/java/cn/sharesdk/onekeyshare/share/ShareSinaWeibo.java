/*
 * Shares to 新浪微博 by first downloading the share image to a local file and then sharing text plus
 * that file. share clears a per-user folder and, when there is an image URL, downloads it with
 * xUtils HttpUtils. The callback then posts a what = 2 message whose bundle carries the title,
 * content, link and local path. mHandler turns what = 2 into SinaWeibo share parameters and starts
 * the share. Download failure and the share's own success or error come back as what = 1 messages
 * shown as toasts.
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
import cn.sharesdk.sina.weibo.SinaWeibo;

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

public class ShareSinaWeibo {
	private Context mContext;

	public ShareSinaWeibo(Context mContext) {
		this.mContext = mContext;
	}

	public void share(final String shareTitle, final String shareContent,
			final String shareImageUrl, final String shareTitleUrl) {
		// Removes a folder under external storage keyed by the signed-in user's code before a new
		// download starts.
		FileUtil.deleteAllFile(new File(Environment.getExternalStorageDirectory() + "/weishe/"
				+ SQLTable.userinfo.getuCode() + "/wenxinPeng/"));
		// Local file the download is written to. It is passed on as the share's image path. With
		// no picture there is none, and the text is shared at once.
		final String image = shareImageUrl.length() > 0 ? UserInfoUp.getweixinPeng(shareImageUrl) : null;
		HttpUtils http = new HttpUtils();
		// onSuccess ignores its response and forwards only captured values, which is why it can
		// also be called with null further down.
		RequestCallBack<File> callBack = new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						Message msg = new Message();
						Bundle b = new Bundle();// 存放数据
						b.putString("shareTitle", shareTitle);
						b.putString("ShareContent", shareContent);
						b.putString("titleUrl", shareTitleUrl);
						// image is null when there is no picture, and the handler checks for that
						// before setting an image path.
						b.putString("imageurl", image);
						msg.setData(b);
						msg.what = 2;
						msg.obj = image;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "分享失败";
						mHandler.sendMessage(msg);
					}
				};
		if (image != null) {
			http.download(shareImageUrl, image, true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
					true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
					callBack);
		} else {
			// With no image the callback runs directly on the calling thread. The share itself
			// still waits for mHandler to process the what = 2 message.
			callBack.onSuccess(null);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 成功或者失败,描述不同，不需要单独处理
				UtilToast.showToastShort(msg.obj.toString(), mContext);
				break;
			case 2:
				// These keys must match the ones written in onSuccess. A mismatched key reads
				// null, and a null ShareContent throws below.
				String shareTitle = msg.getData().getString("shareTitle");
				String ShareContent = msg.getData().getString("ShareContent");
				String titleUrl = msg.getData().getString("titleUrl");
				String imageurl = msg.getData().getString("imageurl");

				SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
				// The text combines content, the title in 《》 and the link, followed by a fixed
				// sign-off. For example, content "Nice", title "T" and link "u" gives "Nice 《T》 u"
				// plus the sign-off. Empty content gives "分享 《T》 u" plus the sign-off.
				if (ShareContent.length() > 0) {
					shareParams.setText(ShareContent + " 《" + shareTitle + "》 "
							+ titleUrl + " 来自@examplephoto");
				} else {
					shareParams.setText("分享 《" + shareTitle + "》 " + titleUrl
							+ " 来自@examplephoto");
				}
				// An image path is only set when a download was started. Text-only shares carry no
				// image.
				if (imageurl != null) {
					shareParams.setImagePath(imageurl);
				}
				Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				sinaWeibo.SSOSetting(true);
				sinaWeibo
						.setPlatformActionListener(new PlatformActionListener() {
							// These callbacks post back into this same handler as what = 1, so
							// their toasts go through case 1 above.
							public void onError(Platform platform, int action,
									Throwable t) {
								// 操作失败的处理代码
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "分享失败";
								mHandler.sendMessage(msg);
							}

							public void onComplete(Platform platform,
									int action, HashMap<String, Object> res) {
								// 成功的处理代码
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "分享成功";
								mHandler.sendMessage(msg);
							}

							public void onCancel(Platform platform, int action) {
								// 取消的处理代码
							}
						});

				sinaWeibo.share(shareParams);

				break;
			}
		}
	};

}
