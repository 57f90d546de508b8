package com.alladex.ggsy_demo1.dbtable;

import com.alladex.ggsy_demo1.entity.EntityBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One search text in the user's db. Queries use the column strings "title" and "category".
 */
@Table(name = "searchHistory")
public class SearchHistoryTable extends EntityBase {

	/**
	 * 搜索内容
	 */
	@Column(column = "title")
	private String title;

	/**
	 * "0" = 主题搜索, "1" = 用户搜索
	 */
	@Column(column = "category")
	private String category;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
