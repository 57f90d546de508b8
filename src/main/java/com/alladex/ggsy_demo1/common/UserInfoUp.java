package com.alladex.ggsy_demo1.common;

import android.os.Environment;
import android.content.Context;

import com.alladex.ggsy_demo1.dbtable.UserInfoTable;
import com.alladex.ggsy_demo1.uitls.RandomNumber;
import com.alladex.ggsy_demo1.uitls.SQLTable;
import com.alladex.ggsy_demo1.uitls.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import org.w3c.dom.Node;

/**
 * 用户信息更新
 *
 */
public class UserInfoUp {
	
	/**
	 * Copies fields from user onto the cached SQLTable.userinfo, then writes the listed columns to
	 * userinfo.db. NickName is always copied. Other fields are copied only when non-null, so a
	 * null keeps the old value.
	 */
	public static void UpdateUserInfoTableAll(UserInfoTable user,Context context){
		
		SQLTable.userinfo.setNickName(user.getNickName());
		if (user.trueName!=null) {
			SQLTable.userinfo.setTrueName(user.getTrueName());
		}
		if (user.getBrith()!=null) {
			SQLTable.userinfo.setBrith(user.getBrith());
		}
		if (user.getSex()!=null) {
			SQLTable.userinfo.setSex(user.getSex());
		}
		// "0" for City or Profession is treated as no choice and keeps the stored value.
		if (user.getCity()!=null&&!user.getCity().equals("0")) {
			SQLTable.userinfo.setCity(user.getCity());
		}
		if (user.getQq()!=null) {
			SQLTable.userinfo.setQq(user.getQq());
		}
		if (user.getPhoneNumber()!=null) {
			SQLTable.userinfo.setPhoneNumber(user.getPhoneNumber());
		}
		if (user.getEmail()!=null) {
			SQLTable.userinfo.setEmail(user.getEmail());
		}
		if (user.getSignature()!=null) {
			SQLTable.userinfo.setSignature(user.getSignature());
		}
		if (user.getProfession()!=null&&!user.getProfession().equals("0")) {
			SQLTable.userinfo.setProfession(user.getProfession());
		}
		if (user.getLastUpdateTime()!=null) {
			SQLTable.userinfo.setLastUpdateTime(user.getLastUpdateTime());
		}
		// The database sits in the fixed /sdcard/weishe/ directory and is closed after this single
		// update.
		DbUtils userinfoDB=DbUtils.create(context,"/sdcard/weishe/", "userinfo.db");
		try {
			userinfoDB.update(SQLTable.userinfo, "nickName","e_mail","true_name","brith","sex","city","qq","phone_number","e_mail","signature",
					"profession","lastupdatetime");
		} catch (DbException e) {
		}
		userinfoDB.close();
	}
	
	/**
	 * Sets at most one field per call, chosen by node name. Unknown names are ignored.
	 */
	public static void domXmlgetUserInfo(Node node,UserInfoTable userinfo){
		String s=node.getNodeName();
		if(s.equals("NickName")){
			userinfo.setNickName(node.getTextContent());
		}
		if(s.equals("TrueName")){
			userinfo.setTrueName(node.getTextContent());
		}		
		if(s.equals("Birthday")){	
			userinfo.setBrith(node.getTextContent());
		}
        if(s.equals("Sex")){
        	userinfo.setSex(node.getTextContent());
    	}
        if(s.equals("City")){
        	userinfo.setCity(node.getTextContent());
    	}
        if(s.equals("QQ")){
        	userinfo.setQq(node.getTextContent());
    	}
        if(s.equals("UserHead")){
        	userinfo.setServer_HeadImage(node.getTextContent());
    	}
        if(s.equals("Telephone")){
        	userinfo.setPhoneNumber(node.getTextContent());
    	}
        if(s.equals("Email")){
        	userinfo.setEmail(node.getTextContent());
    	}
        if(s.equals("Introduction")){
        	userinfo.setSignature(node.getTextContent());
    	}
        if(s.equals("Industry")){
        	userinfo.setProfession(node.getTextContent());
    	}
        if (s.equals("LostUpdateDate")) {// 最后更新时间
        	// An empty LostUpdateDate leaves lastUpdateTime unchanged instead of clearing it.
        	if (node.getTextContent()!=null&&node.getTextContent().length()!=0) {
        		userinfo.setLastUpdateTime(StringUtil.getDatetimeToString(node.getTextContent()));
			}
		}
	}
	
	/**
	 * 获取头像的文件名
	 */
	public static String getUserInfoHead(String name){
		// Name is the current millis, then RandomNumber.getDigits(3), then the text from the
		// last dot of name. "a.jpg" gives a ".jpg" suffix. A name with no dot throws
		// StringIndexOutOfBoundsException.
		return Environment.getExternalStorageDirectory() + "/weishe/"+SQLTable.userinfo.getuCode()+"/"+System.currentTimeMillis()+RandomNumber.getDigits(3)+name.substring(name.lastIndexOf("."));
	}
	
	public static String getweixinPeng(String name){
		// The suffix is taken from the whole URL, so "x.png?v=1" yields ".png?v=1". All files land
		// in the folder that share() clears. The Weibo shares call it only for a picture's URL:
		// an empty one (an article with no picture) has no dot to take a suffix from.
		return Environment.getExternalStorageDirectory() + "/weishe/"+SQLTable.userinfo.getuCode()+"/wenxinPeng/"+System.currentTimeMillis()+RandomNumber.getDigits(3)+name.substring(name.lastIndexOf("."));
	}
}
