/*
 * Holds shared integer codes for moving to and back from the photo viewer.
 */
package com.alladex.ggsy_demo1.common;

public class CommonVariable {
	public static int GOTO_SHOWPHOTO=4;//跳转到图片浏览页面
	public static int BACK_SHOWPHOTO=4;
	
}
