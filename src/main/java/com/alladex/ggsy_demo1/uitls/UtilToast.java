/*
 * Shows short toasts through one shared static Toast and holds fixed user-facing message strings.
 * showToastShort reuses the stored Toast and only changes its text, so rapid calls replace the
 * message instead of queueing new toasts. Each showToast_* method builds a new Toast from a string
 * resource and stores it, so cancelToast and later showToastShort calls act on whichever toast was
 * stored last.
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.widget.Toast;

import com.gjsy.weishoot.R;

public class UtilToast {
	public static Toast mToast;
	
	
	  /**
     * 连接网络超时
     */
    public static final String LINK_TIMEOUT = "网络链接超时";

    /**
     * 无数据要加载
     */
    public static final String NO_DATE_WORK = "暂无要加载的数据,请链接网络";
    
    /**
     * 返回键 触发退出应用程序
     */
    public static final String BADK_PROGRAM = "再按一次后退键退出应用程序";

    /**
     * 手机格式不正确
     */
    public static final String PHOTO_IS_REEOR = "手机格式不正确";
    
    /**
     * 会员名不为空
     */
    public static final String MEMBER_IS_NOT_EMPTY = "会员名不为空";
    
    /**
     * 密码不为空
     */
    public static final String PASSWORD_IS_NOT_EMPTY = "密码不为空";
    
    // 当前网络不可用
    public static final String NOT_NETWORK = "当前网络不可用";
    
    public static void showToastShort(String text, Context mContext) {
		// The toast is created with the first caller's context. Later calls reuse it and ignore
		// mContext.
		if(mToast == null){
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else{
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
    
    
	/**
	 * Hides the last stored toast if there is one; with none stored, it does nothing.
	 */
	public static void cancelToast(){
		if(null != mToast){
			mToast.cancel();
		}
	}
	public static void showToast_Network_unaviable(Context context){
		// Replaces the stored toast without cancelling the previous one, so the earlier toast
		// stays on screen until it times out.
		mToast = Toast.makeText(context, context.getResources().getString(R.string.network_unavaiable), Toast.LENGTH_SHORT);
		mToast.show();
	}
	public static void showToast_GetMessage_failure(Context context){
		mToast = Toast.makeText(context, context.getResources().getString(R.string.getmessage_failure), Toast.LENGTH_SHORT);
		mToast.show();
	}
	public static void showToast_Network_ungeilivable(Context context){
		mToast = Toast.makeText(context, context.getResources().getString(R.string.network_ungeilivable), Toast.LENGTH_SHORT);
		mToast.show();
	}
	public static void showToast_Submit_failure(Context context){
		mToast = Toast.makeText(context, context.getResources().getString(R.string.submit_failure), Toast.LENGTH_SHORT);
		mToast.show();
	}
	public static void showToast_Submit_success(Context context){
		mToast = Toast.makeText(context, context.getResources().getString(R.string.submit_success), Toast.LENGTH_SHORT);
		mToast.show();
	}
	public static void showToast_curPassword_error(Context context){
		mToast = Toast.makeText(context, context.getResources().getString(R.string.curpassword_error), Toast.LENGTH_SHORT);
		mToast.show();
	}
}
