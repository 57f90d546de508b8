/*
 * Describes one follow group by its code, name, creation date and member count. Count is a
 * primitive int, so it reads 0 until setCount is called.
 */
package com.alladex.ggsy_demo1.entity;

public class AttentionGroup {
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

	public String getGCode() {
		return GCode;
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

}
