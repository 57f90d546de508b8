/*
 * Holds one chat message for display: sender name and avatar, text, a time string, whether to show
 * that time, a poster name with an int state, and whether the message was received. isComMeg
 * starts true, so a new instance counts as received until setComMeg(false) is called. The other
 * boolean and int fields start false or 0.
 */
package com.alladex.ggsy_demo1.entity;

public class MessageEntity {
	/***
	 * 招聘人姓名
	 */
	private String userName;
	/**
	 * 时间
	 */
	private String data;
	/**
	 * 是否显示时间
	 */
	private boolean dateVisibility;
	/**
	 * 招聘人头像
	 */
	private String headImage;
	/**
	 * 发送信息
	 */
	private String message;
	/**
	 * 招贴名称
	 */
	private String tibetName;
	/**
	 * 招贴状态
	 */
	private int tibetState;
	/**
	 * 是否是接受信息
	 */
	private boolean isComMeg = true;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTibetName() {
		return tibetName;
	}

	public void setTibetName(String tibetName) {
		this.tibetName = tibetName;
	}

	/**
	 * tibetState is a bare int, and no set of values for it is defined here; it reads 0 until set.
	 */
	public int getTibetState() {
		return tibetState;
	}

	public void setTibetState(int tibetState) {
		this.tibetState = tibetState;
	}

	public boolean isComMeg() {
		return isComMeg;
	}

	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}

	public boolean isDateVisibility() {
		return dateVisibility;
	}

	public void setDateVisibility(boolean dateVisibility) {
		this.dateVisibility = dateVisibility;
	}

}
