/*
 * Shared app constants: a prompt asking whether to delete an item, string return codes for fault,
 * success and error, and a debug switch.
 */
package com.alladex.ggsy_demo1.uitls;

public class ConstantsUtil {

    public final static String IS_DELETE_TOPIC = "是否删除此微摄";

    public static String RET_CODE_FAULT = "-1";
    public static String RET_CODE_SUCCESS = "0";
    public static String RET_CODE_ERROR = "101";
    
    public static boolean debug=true;

}
