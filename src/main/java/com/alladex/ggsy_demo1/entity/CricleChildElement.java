/*
 * Pairs a user name with an int head-image value rather than a URL or image object.
 */
package com.alladex.ggsy_demo1.entity;

public class CricleChildElement {
	private int imageHead;
	private String userName;

	public int getImageHead() {
		return imageHead;
	}

	public void setImageHead(int imageHead) {
		this.imageHead = imageHead;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
