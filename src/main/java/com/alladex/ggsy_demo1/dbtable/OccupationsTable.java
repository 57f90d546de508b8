package com.alladex.ggsy_demo1.dbtable;

import com.alladex.ggsy_demo1.entity.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One occupation of the server's GetOccupations list, kept in userinfo.db. Queries use the
 * column strings "number" and "name".
 */
@Table(name = "occupations")
public class OccupationsTable extends EntityBase {

	/**
	 * 职业编号（服务器的Id）
	 */
	@Column(column = "number")
	private String number;

	/**
	 * 职业名称
	 */
	@Column(column = "name")
	private String name;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
