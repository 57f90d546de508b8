package com.alladex.ggsy_demo1.entity;

/**
 * Base of every xUtils table. It holds only the key: xUtils maps every other field of the class
 * chain to a column, so a field added here would become a column of all tables.
 */
public abstract class EntityBase {

	/**
	 * An int id is AUTOINCREMENT in xUtils; update and delete of a row go by it.
	 */
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
