package com.alladex.ggsy_demo1.dbtable;

import com.alladex.ggsy_demo1.entity.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One tag of the server's GeTags list (TCode, TName), kept in userinfo.db.
 */
@Table(name = "tag")
public class TagTable extends EntityBase {

	/**
	 * 标签码
	 */
	@Column(column = "tcode")
	private String tagCode;

	/**
	 * 标签名称
	 */
	@Column(column = "tname")
	private String tagName;

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
