/*
 * Sends a title, text, picture and link to one of six social platforms through ShareSDK, choosing
 * the platform by an integer id. QZone, QQ and WeChat are shared at once using the picture's URL.
 * Tencent Weibo, Sina Weibo and WeChat Moments first download the picture to a per-user folder and
 * share only after the download succeeds. Results come back through the mhandler field: listeners
 * and the downloader post messages to it. A message with what 1 shows a toast of its text, and
 * what 3, 4 or 6 carries a Bundle with the downloaded file's path, used to finish the share for
 * that platform.
 */
package com.alladex.ggsy_demo1.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alladex.ggsy_demo1.uitls.FileUtil;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.UtilToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;

/**
 * 分享功能,分享包括新浪,空间,qq,微信,朋友圈,腾讯微博
 * 新浪，腾讯，朋友圈需要先下载图片
 * 空间需要标题，content，url，图片，四要素
 * qq 需要标题，url，content，图片四要素
 * 微信，需要标题
 */
public class ShareUp {
	/**
	 * Used only to show the result toasts in mhandler.
	 */
	private Context context;
	public ShareUp(Context context){
		this.context=context;
	}
	
	/**
	 * @param id 分享平台id
	 * @param shareTitle 分享标题
	 * @param ShareContent 分享内容
	 * @param shareImage 分享图片
	 * @param titleUrl 分享连接
	 */
	public void share(int id,String shareTitle,String ShareContent,String shareImage,String titleUrl){
		// Unknown ids reach default and share nothing; ids 3, 4 and 6 return before sharing, and
		// the share finishes later on mhandler.
		switch (id) {
		case 1://QQ空间
			QZone.ShareParams sp=new QZone.ShareParams();
			// A title of "Spring" becomes "Spring (来自微摄)".
			sp.setTitle(shareTitle+" (来自微摄)");
			sp.setTitleUrl(titleUrl); // 标题的超链接
			// With empty content, the link itself becomes the body text.
			if (ShareContent.length()>0) {
				sp.setText(ShareContent);
			}else {
				sp.setText(titleUrl);
			}
			sp.setImageUrl(shareImage);
			Platform qzone=ShareSDK.getPlatform(QZone.NAME);
			// Error and success both post what 1, so mhandler toasts the outcome; cancel is only
			// logged.
			qzone.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Message msg=new Message();
					msg.what=1;
					msg.obj="分享失败";
					mhandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					Message msg=new Message();
					msg.what=1;
					msg.obj="分享成功";
					mhandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					Log.d(">>>>>>>>>", "onCancel");
				}
			});
			qzone.share(sp);
			break;
		case 2://QQ
			QQ.ShareParams qqSparams=new QQ.ShareParams();
			// QQ gets a fixed title, and the caller's title goes into the body text; the content
			// argument is not used for this platform.
			qqSparams.setTitle("分享来自微摄");
			qqSparams.setTitleUrl(titleUrl); 
			qqSparams.setText(shareTitle);
			qqSparams.setImageUrl(shareImage);
			
			Platform qqPlat=ShareSDK.getPlatform(QQ.NAME);
			qqPlat.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Message msg=new Message();
					msg.what=1;
					msg.obj="分享失败";
					mhandler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					Message msg=new Message();
					msg.what=1;
					msg.obj="分享成功";
					mhandler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					
				}
			});
			qqPlat.share(qqSparams);
			
			break;
		case 3://腾讯微博
			// Clearing the download folder first leaves only the picture about to be fetched; the
			// share itself waits for downPhoto to post what 3.
			FileUtil.deleteAllFile(new File("/sdcard/weishe/"+SQLTable.userinfo.getuCode()+"/wenxinPeng/")); 
			downPhoto(shareImage, 3,shareTitle,ShareContent,titleUrl);

			break;
		case 4://新浪微博
			// Works like the Tencent Weibo case, but the download's success message carries what
			// 4.
			FileUtil.deleteAllFile(new File("/sdcard/weishe/"+SQLTable.userinfo.getuCode()+"/wenxinPeng/")); 
			downPhoto(shareImage, 4,shareTitle,ShareContent,titleUrl);
			break;
		case 5://微信好友
			
			// WeChat friends receives the title as both title and text, with no picture or link.
			Wechat.ShareParams wechatShare=new Wechat.ShareParams();
			wechatShare.setTitle(shareTitle);
			wechatShare.setText(shareTitle);
			
			Platform wechatParams=ShareSDK.getPlatform(Wechat.NAME);
			// Only a failure posts a toast; success and cancel do nothing.
			wechatParams.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					Message msg=new Message();
					msg.what=1;
					msg.obj="分享失败";
					mhandler.sendMessage(msg);
					
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					
				}
			});
			wechatParams.share(wechatShare);
			break;
		case 6://微信朋友圈
			// Moments also needs a local file; its success message carries what 6.
			FileUtil.deleteAllFile(new File("/sdcard/weishe/"+SQLTable.userinfo.getuCode()+"/wenxinPeng/"));  
			downPhoto(shareImage, 6,shareTitle,ShareContent,titleUrl);
			break;
			
		default:
			break;
		}
		
	}
     /**
      * Created during construction, so it binds to the looper of the thread that builds the
      * ShareUp; the toasts and the deferred Weibo and Moments shares run there.
      */
     Handler mhandler =new Handler() {
		public void handleMessage(Message msg) {
			// Code 1 is a toast whose text is msg.obj, while 3, 4 and 6 match the share ids that
			// defer through downPhoto; downPhoto is only called with 3, 4 or 6, so the toast code
			// never collides with a share id.
			switch (msg.what) {
			case 1:
				UtilToast.showToastShort(msg.obj.toString(), context);
				break;
			case 3://腾讯微博
				String shareTitle=msg.getData().getString("shareTitle");
				String ShareContent=msg.getData().getString("ShareContent");
				String titleUrl= msg.getData().getString("titleUrl");
				String imageurl=msg.getData().getString("imageurl");
				TencentWeibo.ShareParams tencentWeibo=new TencentWeibo.ShareParams();
				// Content "Nice", title "Lake" and link "u" give "Nice 《Lake》 u"; empty content
				// gives "分享 《Lake》 u".
				if (ShareContent.length()>0) {
					tencentWeibo.setText(ShareContent+" 《"+shareTitle+"》 "+titleUrl);
				}else {
					tencentWeibo.setText("分享"+" 《"+shareTitle+"》 "+titleUrl);
				}
				// imageurl is the local file path written by downPhoto, not a web address.
				tencentWeibo.setImagePath(imageurl);
				Platform tencentWeiboParams=ShareSDK.getPlatform(TencentWeibo.NAME);
				tencentWeiboParams.SSOSetting(true);
				tencentWeiboParams.setPlatformActionListener(new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						Message msg=new Message();
						msg.what=1;
						msg.obj="分享失败";
						mhandler.sendMessage(msg);
					}
					
					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						
						Message msg=new Message();
						msg.what=1;
						msg.obj="分享成功";
						mhandler.sendMessage(msg);
						
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {
						Log.d(">>>>>>>>", "onCancel");
					}
				});
				tencentWeiboParams.share(tencentWeibo);
				break;
			case 4://新浪微博
				String shareTitle1=msg.getData().getString("shareTitle");
				String ShareContent1=msg.getData().getString("ShareContent");
				String titleUrl1= msg.getData().getString("titleUrl");
				String imageurl1=msg.getData().getString("imageurl");
				SinaWeibo.ShareParams sinaWeiboShare=new SinaWeibo.ShareParams();
				if (ShareContent1.length()>0) {
					// Uses the same text layout as Tencent Weibo, followed by a fixed mention
					// suffix.
					sinaWeiboShare.setText(ShareContent1+" 《"+shareTitle1+"》 "+titleUrl1+" 来自@demo_account");
				}else {
					sinaWeiboShare.setText("分享"+" 《"+shareTitle1+"》 "+titleUrl1+" 来自@demo_account");
				}
				// The picture is attached only when the Bundle holds a path.
				if (imageurl1!=null) {
					sinaWeiboShare.setImagePath(imageurl1);
				}
				
				Platform SinaWeiboParams=ShareSDK.getPlatform(SinaWeibo.NAME);
				SinaWeiboParams.SSOSetting(true);
				SinaWeiboParams.setPlatformActionListener(new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						Log.d(">>>>>>>>>>>>>", "onError");
						Message msg=new Message();
						msg.what=1;
						msg.obj="分享失败";
						mhandler.sendMessage(msg);
					}
					
					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						
						Message msg=new Message();
						msg.what=1;
						msg.obj="分享成功";
						mhandler.sendMessage(msg);
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {
						
					}
				});
				SinaWeiboParams.share(sinaWeiboShare);
				break;
			case 6://朋友圈
				msg.obj.toString();
				// Moments is shared with only the downloaded picture and no title, text or link;
				// its listener callbacks do nothing, so no toast follows.
				WechatMoments.ShareParams wechatMomentsShare=new WechatMoments.ShareParams();
				if (msg.getData().getString("imageurl")!=null) {
					wechatMomentsShare.setImagePath(msg.getData().getString("imageurl"));
				}
				
				Platform WechatMomentsParams=ShareSDK.getPlatform(WechatMoments.NAME);
				WechatMomentsParams.SSOSetting(true);
				WechatMomentsParams.setPlatformActionListener(new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
					}
					
					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {
						
					}
				});
				WechatMomentsParams.share(wechatMomentsShare);
				break;

			default:
				break;
			}
		}
     };
     
 	/**
 	 * position is the share id sent back on success: 3, 4 or 6.
 	 */
 	private void downPhoto(String url,final int position,final String shareTitle,final String ShareContent,final String titleUrl){
 		// The target path lies in the per-user folder that share() has just cleared, and is built
 		// from the current time, random digits and the URL's suffix.
 		final String image =UserInfoUp.getweixinPeng(url); 
 		HttpUtils http = new HttpUtils();
 		// Both outcomes report through mhandler, so the share itself runs on the handler's thread
 		// and not inside this callback.
 		http.download(url,
 				image,
 				true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
 				true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
 				new RequestCallBack<File>() {
 					@Override
 					public void onSuccess(ResponseInfo<File> responseInfo) {
 						// The four strings travel in the Bundle because mhandler rebuilds the
 						// share from them; obj also holds the path.
 						Message msg=new Message();
 						Bundle b=new Bundle();
 						b.putString("shareTitle", shareTitle);
 						b.putString("ShareContent", ShareContent);
 						b.putString("titleUrl", titleUrl);
 						b.putString("imageurl", image);
 						msg.setData(b);
 						msg.what=position;
 						msg.obj=image;
 						mhandler.sendMessage(msg);
 					}
 					@Override
 					public void onFailure(HttpException error, String msg) {
 						Message msg1=new Message();
 						// A failed download ends the flow with a failure toast and no share.
 						msg1.what=1;
 						msg1.obj="分享失败";
 						mhandler.sendMessage(msg1);
 					}
 				});
 	
 	}
}
