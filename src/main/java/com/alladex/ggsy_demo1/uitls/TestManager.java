/*
 * Debug log and toast wrappers that do nothing unless isTestMode is set to true. Log entries go to
 * debug level with the tag prefixed by "in ".
 */
package com.alladex.ggsy_demo1.uitls;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class TestManager {
	//测试模式打开(true)的话则日志输出，关闭(false)则取消日志输出
	public static boolean isTestMode=false;

	public static  void Log(String tag, String message) {
		if(isTestMode)
			Log.d("in "+tag, message);
		
	}
	public static  void Toast(Context context, String string) {
		if(isTestMode)
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		
	}

}
