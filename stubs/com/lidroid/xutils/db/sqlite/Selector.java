// Replaces xUtils 2's Selector; a replacement written for this build. DbUtils builds the SELECT from it.
package com.lidroid.xutils.db.sqlite;

/**
 * Lacks limit, offset and a descending orderBy, all of which xUtils 2's Selector has.
 */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		if (where == null) {
			return where(column, op, value);
		}
		where.and(column, op, value);
		return this;
	}

	/** Ascending. */
	public Selector orderBy(String column) {
		orderBy = column;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhereBuilder() {
		return where;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
