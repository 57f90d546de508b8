package com.alladex.ggsy_demo1.entity;

/**
 * The server's user record, serialised by XStream with the alias "Users". Field names are the XML
 * element names, and only fields that were set (non-null) are written.
 */
public class Users {

	private String UCode;
	private String NickName;
	private String Passwords;
	private String TrueName;
	private String Sex;
	private String Birthday;
	private String City;
	private String Telephone;
	private String UserHead;
	/**
	 * 个性签名
	 */
	private String Introduction;

	public void setUCode(String uCode) {
		UCode = uCode;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public void setPasswords(String passwords) {
		Passwords = passwords;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public void setCity(String city) {
		City = city;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}

	public String getUserHead() {
		return UserHead;
	}

	public void setUserHead(String userHead) {
		UserHead = userHead;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}
}
