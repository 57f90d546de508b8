/*
 * Maps one row of the vote table to a poll through the xUtils annotations: its title, who started
 * it and when, a state code, a participant count, the options, the results and whether the current
 * user has voted. Fields are public and the accessors only copy values in and out. As a result,
 * options and results are each stored as a single String whose format is set by whoever fills
 * them.
 */
package com.alladex.ggsy_demo1.dbtable;

import com.alladex.ggsy_demo1.entity.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "vote")
public class VoteTable extends EntityBase {

	/**
	 * 标题
	 */
	@Column(column = "title")
	public String title;

	/**
	 * 发起人
	 */
	@Column(column = "launcher")
	public String launcher;

	/**
	 * 发起时间
	 */
	@Column(column = "launcher_time")
	public String launcherTime;

	/**
	 * 发起人图标
	 */
	@Column(column = "launcher_image")
	public String launcherImage;
	
	/**
	 * 状态
	 */
	@Column(column = "state")
	public int State;
	
	/**
	 * 参与人数
	 */
	@Column(column = "participants_number")
	public int participantsNumber;
	
	/**
	 * 投票选项
	 */
	@Column(column = "items")
	public String items;
	
	/**
	 * 投票结果
	 */
	@Column(column = "results")
	public String results;
	
	/**
	 * 是否投票
	 */
	@Column(column = "is_accept")
	public boolean isAccept;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLauncher() {
		return launcher;
	}

	public void setLauncher(String launcher) {
		this.launcher = launcher;
	}

	public String getLauncherTime() {
		return launcherTime;
	}

	public void setLauncherTime(String launcherTime) {
		this.launcherTime = launcherTime;
	}

	public String getLauncherImage() {
		return launcherImage;
	}

	public void setLauncherImage(String launcherImage) {
		this.launcherImage = launcherImage;
	}

	/**
	 * State is a bare int, and this class defines no fixed set of values for it; a new instance
	 * reads 0.
	 */
	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public int getParticipantsNumber() {
		return participantsNumber;
	}

	public void setParticipantsNumber(int participantsNumber) {
		this.participantsNumber = participantsNumber;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}

	/**
	 * The getter and setter drop the is prefix of the field isAccept; a new instance reads false.
	 */
	public boolean isAccept() {
		return isAccept;
	}

	public void setAccept(boolean isAccept) {
		this.isAccept = isAccept;
	}

}
