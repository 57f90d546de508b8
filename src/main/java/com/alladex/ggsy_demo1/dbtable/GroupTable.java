/*
 * Maps one row of the attentionGroup table through xUtils annotations, holding a group's name,
 * code, creation time and a stored count, each with plain accessors.
 */
package com.alladex.ggsy_demo1.dbtable;

import com.alladex.ggsy_demo1.entity.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="attentionGroup")
public class GroupTable extends EntityBase{

	@Column(column="name")
	public String GName;//组名
	/**
	 * Count is a primitive int, so it reads 0 until set; nothing in this class updates it.
	 */
	@Column(column="count")
	public int Count;//关注的数量
	@Column(column="gcode")
	public String GCode;//该组的code
	@Column(column="createdate")
	public String CreateDate;//创建时间
	/**
	 * getName and setName use the same GName field as getGName and setGName, so either pair sees
	 * the other's writes.
	 */
	public String getName() {
		return GName;
	}
	public void setName(String name) {
		this.GName = name;
	}
	public String getGName() {
		return GName;
	}
	public void setGName(String gName) {
		GName = gName;
	}
	public String getGCode() {
		return GCode;
	}
	public void setGCode(String gCode) {
		GCode = gCode;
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
