// Replaces xUtils 2's WhereBuilder; a replacement written for this build. Values become bound "?" arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Has no or(), unlike xUtils 2's WhereBuilder.
 */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append(column);
		if (value == null && "=".equals(op)) {
			sql.append(" IS NULL");
			return this;
		}
		sql.append(' ').append(op).append(' ');
		// An array here throws ClassCastException, while xUtils 2 accepts arrays as well as
		// Iterables.
		if ("in".equalsIgnoreCase(op)) {
			sql.append('(');
			int first = args.size();
			for (Object v : (Iterable<?>) value) {
				sql.append(args.size() > first ? ",?" : "?");
				args.add(arg(v));
			}
			sql.append(')');
		} else if (value == null) {
			sql.append("NULL");
		} else {
			sql.append('?');
			args.add(arg(value));
		}
		return this;
	}

	private static String arg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}

	/** The bound values, in the order of the "?" in {@link #toString()}. */
	public String[] getArgs() {
		return args.toArray(new String[0]);
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
