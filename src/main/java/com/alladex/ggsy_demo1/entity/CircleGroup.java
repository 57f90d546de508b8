/*
 * Has the same group fields as AttentionGroup plus a list of Friends, so one object carries a
 * group and its member rows. The list starts empty and grows through putChildElement. Count is set
 * separately and is not updated when children are added, so getChildSize and getCount can differ.
 */
package com.alladex.ggsy_demo1.entity;

import java.util.ArrayList;
import java.util.List;

public class CircleGroup {
	/**
	 * 分组码
	 */
	private String GCode;
	/**
	 * 组名称
	 */
	private String GName;
	/**
	 * 创建时间
	 */
	private String CreateDate;
	/**
	 * 关注人数
	 */
	private int Count;

	private List<Friends> childList = new ArrayList<Friends>();

	public String getGCode() {
		return GCode;
	}

	public List<Friends> getChildList() {
		return childList;
	}

	/**
	 * Replaces the list reference itself; passing null makes the three child helpers below throw
	 * NullPointerException.
	 */
	public void setChildList(List<Friends> childList) {
		this.childList = childList;
	}

	public void setGCode(String gCode) {
		GCode = gCode;
	}

	public String getGName() {
		return GName;
	}

	public void setGName(String gName) {
		GName = gName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	// 从集合中返回指定位置的好友元素
	public Friends getChildElement(int childPosition) {
		return childList.get(childPosition);
	}

	// 添加子节点元素
	public void putChildElement(Friends childElement) {
		childList.add(childElement);
	}

	// 获取子节点的大小
	public int getChildSize() {
		return childList.size();
	}
}
