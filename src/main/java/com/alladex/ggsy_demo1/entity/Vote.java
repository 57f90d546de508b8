/*
 * Mutable holder for one vote entry: text fields, participant and content counts, a key-to-value
 * content map, and Android Drawable and Bitmap images. Each setter stores its argument as given
 * and each getter returns it, so no field is validated or kept in step with another.
 */
package com.alladex.ggsy_demo1.entity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Map;

public class Vote {

	private String title;					//公告项
	private String data;					//变化的数据
	private String name;					//名字
	private int joinPeopleNumber;			//参与人数
	private String state;					//状态
	private boolean isAcceptAdvise;			//是否接受建议
	private Map<String,String> contentMap;	//内容列表
	/**
	 * Stored separately and never derived from contentMap's size, so whoever sets the map must
	 * also set this count. For example, a map with 3 entries can sit beside a contentNumber still
	 * at 0.
	 */
	private int contentNumber;				//内容个数
	private Drawable userHead;				//用户头像
	private Bitmap voteImage;
	
	public Bitmap getVoteImage() {
		return voteImage;
	}
	public void setVoteImage(Bitmap voteImage) {
		this.voteImage = voteImage;
	}
	public int getContentNumber() {
		return contentNumber;
	}
	public void setContentNumber(int contentNumber) {
		this.contentNumber = contentNumber;
	}
	public Map<String, String> getContentMap() {
		return contentMap;
	}
	/**
	 * Keeps a reference to the caller's own map, so later changes to that map show through
	 * getContentMap, and changes made through getContentMap show in the caller's map.
	 */
	public void setContentMap(Map<String, String> contentMap) {
		this.contentMap = contentMap;
	}
	public boolean isAcceptAdvise() {
		return isAcceptAdvise;
	}
	public void setAcceptAdvise(boolean isAcceptAdvise) {
		this.isAcceptAdvise = isAcceptAdvise;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public int getJoinPeopleNumber() {
		return joinPeopleNumber;
	}
	public void setJoinPeopleNumber(int joinPeopleNumber) {
		this.joinPeopleNumber = joinPeopleNumber;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Drawable getUserHead() {
		return userHead;
	}
	public void setUserHead(Drawable userHead) {
		this.userHead = userHead;
	}

}
