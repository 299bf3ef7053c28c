/*
 * Builds SQL text for a SQL Server-style dialect (N'' literals, TOP, database..object names, sys
 * catalog tables) by string concatenation and runs it through a JDBC Statement that the caller
 * supplies. Value literals come from formatSqlStr, createSearchStr, getValString and
 * toDateTimeString, and clause text comes from buildQuery, buildSubQuery and the where combiners.
 * These feed query, pageQuery, insert, update, delete and the aggregate helpers. Every executed
 * string passes through echoSql, which may print it and returns it unchanged. The class keeps no
 * mutable state: the Statement stays the caller's to manage, while the aggregate helpers close the
 * ResultSets they open.
 */
package com.caldavia.framework2.database;

import com.caldavia.framework2.constant.ConstFramework;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

public class DBMSHelper {

	private static final String SELECT = "SELECT";
	private static final String FROM = "FROM";
	private static final String INTO = "INTO";
	private static final String WHERE = "WHERE";
	private static final String LIKE = "LIKE";
	private static final String TOP = "TOP";
	private static final String ORDER_BY = "ORDER BY";
	private static final String GROUP_BY = "GROUP BY";
	private static final String INSERT = "INSERT";
	private static final String UPDATE = "UPDATE";
	private static final String DELETE = "DELETE";
	private static final String VALUES = "VALUES";
	private static final String NOT = "NOT";
	private static final String IN = "IN";
	private static final String SET = "SET";
	private static final String AS = "AS";
	private static final String AND = "AND";
	private static final String OR = "OR";
	private static final String UNION = "UNION";

	private static final String FUNC_COUNT_NAME = "COUNT";
	private static final String FUNC_MAX_NAME = "MAX";
	private static final String FUNC_MIN_NAME = "MIN";
	private static final String FUNC_SUM_NAME = "SUM";
	private static final String FUNC_AVG_NAME = "AVG";

	/**
	 * These aliases are read back by name in count, max, min, sum and avg, so each must match the
	 * AS name used when that method builds its select list.
	 */
	private static final String CNT_COLUMN = "c";
	private static final String MAX_COLUMN = "m";
	private static final String MIN_COLUMN = "m";
	private static final String SUM_COLUMN = "s";
	private static final String AVG_COLUMN = "a";

	/**
	 * Emitted bare, without quotes, for Java nulls, so the database receives the NULL keyword
	 * rather than a string.
	 */
	private static final String NULL = "NULL";

	public static ResultSet getDatabases(java.sql.Statement stat) throws SQLException {
		return getDatabases(stat, null);
	}

	public static ResultSet getDatabases(java.sql.Statement stat, String likeStr) throws SQLException {

		// likeStr is appended exactly as given, so callers pass a complete literal such as a
		// createSearchStr result. With null the filter is skipped and all names come back in name
		// order.
		String sqlStr = SELECT + " name " + FROM + " master..sysdatabases";
		if (likeStr != null)
			sqlStr += " " + WHERE + " name " + LIKE + " " + likeStr;
		sqlStr += " " + ORDER_BY + " name";

		return fullQuery(stat, sqlStr);
	}

	public static ResultSet getTables(java.sql.Statement stat) throws SQLException {
		return getTables(stat, null, null);
	}

	public static ResultSet getTables(java.sql.Statement stat, String likeStr) throws SQLException {
		return getTables(stat, likeStr, null);
	}

	/**
	 * A non-null database qualifies the catalog as database..sysobjects so another database's
	 * tables are listed; with null the current database's catalog is read.
	 */
	public static ResultSet getTables(java.sql.Statement stat, String likeStr, String database) throws SQLException {

		String sqlStr = SELECT + " name " + FROM + " ";
		if (database != null)
			sqlStr += database + "..";
		sqlStr += "sysobjects";
		// Keeps only user tables (xtype 'U').
		sqlStr += " " + WHERE + " xtype='U'";

		if (likeStr != null)
			sqlStr += " " + AND + " name " + LIKE + " " + likeStr;
		sqlStr += " " + ORDER_BY + " name";

		return fullQuery(stat, sqlStr);

	}

	public static ResultSet getColumns(java.sql.Statement stat, String table) throws SQLException {
		return getColumns(stat, table, null, null);
	}

	public static ResultSet getColumns(java.sql.Statement stat, String table, String likeStr) throws SQLException {
		return getColumns(stat, table, likeStr, null);
	}

	public static ResultSet getColumns(java.sql.Statement stat, String table, String likeStr, String database) throws SQLException {

		String sqlStr = SELECT + " name " + FROM + " ";
		if (database != null)
			sqlStr += database + "..";

		sqlStr += "syscolumns";

		// Without a database the id comes from object_id on the quoted table name. With one, ids
		// are matched by name in that database's sysobjects, and the IN list can hold more than
		// one id if several objects share the name.
		if (database == null) {
			sqlStr += " " + WHERE + " id=object_id(" + formatSqlStr(table) + ")";
		} else {
			sqlStr += " " + WHERE + " id in (" + SELECT + " id " + FROM + " " + database + "..sysobjects " + WHERE + " name=" + formatSqlStr(table) + ")";
		}

		if (likeStr != null)
			sqlStr += " " + AND + " name " + LIKE + " " + likeStr;

		// Ordering by colid rather than name keeps columns in table definition order.
		sqlStr += " " + ORDER_BY + " colid";

		return fullQuery(stat, sqlStr);

	}

	/**
	 * Produces an N-prefixed quoted literal. A single quote is doubled; backspace, tab, newline,
	 * form feed and carriage return are kept; other characters below 32 are dropped. Null yields
	 * the bare NULL keyword, not a quoted string. Example: O'Neil becomes N'O''Neil'.
	 */
	public static String formatSqlStr(String text) {

		if (text == null)
			return NULL;

		final StringBuilder sb = new StringBuilder();

		sb.append("N'");

		final char[] chArr = text.toCharArray();
		for (char ch : chArr) {

			switch (ch) {
			case '\'':
				sb.append("''");
				break;
			case '\b':
			case '\t':
			case '\n':
			case '\f':
			case '\r':
				sb.append(ch);
				break;
			default:
				if (ch >= 32 || ch < 0)
					sb.append(ch);
				break;
			}

		}

		sb.append('\'');

		return sb.toString();
	}

	public static String createSearchStr(String text) {
		return createSearchStr(text, false, false);
	}

	/**
	 * Builds a pattern with no leading %, so it matches values that start with the text.
	 */
	public static String createPrefixSearchStr(String text) {
		return createSearchStr(text, true, false);
	}

	/**
	 * Builds a pattern with no trailing %, so it matches values that end with the text.
	 */
	public static String createSuffixSearchStr(String text) {
		return createSearchStr(text, false, true);
	}

	/**
	 * The text is trimmed, quotes are doubled, and the LIKE wildcards [, % and _ are wrapped in
	 * brackets so they match literally; control characters are handled as in formatSqlStr. prefix
	 * drops the leading % and suffix drops the trailing one. Example: " a_b " with both false
	 * gives N'%a[_]b%'; with prefix true it gives N'a[_]b%'. Null returns '%', which matches any
	 * non-null value.
	 */
	public static String createSearchStr(String text, boolean prefix, boolean suffix) {

		if (text == null)
			return "'%'";

		final char[] chArr = text.trim().toCharArray();
		final StringBuilder sb = new StringBuilder();

		sb.append(prefix ? "N'" : "N'%");

		for (char ch : chArr) {
			switch (ch) {
			case '\'':
				sb.append("''");
				break;
			case '[':
				sb.append("[[]");
				break;
			case '%':
				sb.append("[%]");
				break;
			case '_':
				sb.append("[_]");
				break;
			case '\b':
			case '\t':
			case '\n':
			case '\f':
			case '\r':
				sb.append(ch);
				break;
			default:
				if (ch >= 32 || ch < 0)
					sb.append(ch);
				break;
			}
		}

		sb.append(suffix ? "'" : "%'");

		return sb.toString();
	}

	/**
	 * Assembles SELECT [TOP n] cols FROM t [WHERE] [GROUP BY] [ORDER BY]. Each null clause
	 * argument is omitted, null colNames selects *, and all text is inserted verbatim. Example:
	 * ("t", {"a","b"}, "a=1", null, "b", "5") gives SELECT TOP 5 a,b FROM t WHERE a=1 ORDER BY b.
	 * An empty, non-null colNames leaves the select list empty.
	 */
	public static String buildQuery(final String tbName, final String[] colNames, final String whereStr, final String groupStr, final String orderStr, final String topStr) {

		final StringBuilder sb = new StringBuilder();

		sb.append(SELECT).append(' ');

		if (topStr != null)
			sb.append(TOP).append(' ').append(topStr).append(' ');

		if (colNames != null) {
			
			for (int i = 0; i < colNames.length; i++) {
				if (i != 0)
					sb.append(',');
				sb.append(colNames[i]);
			}
			
		} else {
			sb.append('*');
		}
		
		sb.append(' ').append(FROM).append(' ').append(tbName);

		if (whereStr != null)
			sb.append(' ').append(WHERE).append(' ').append(whereStr);

		if (groupStr != null)
			sb.append(' ').append(GROUP_BY).append(' ').append(groupStr);

		if (orderStr != null)
			sb.append(' ').append(ORDER_BY).append(' ').append(orderStr);

		return sb.toString();
	}

	/**
	 * Uses the same clause order as buildQuery but selects one column and wraps the result in
	 * parentheses, so it can follow IN or NOT IN directly, as pageQuery does.
	 */
	public static String buildSubQuery(final String tbName, final String colName, final String whereStr, final String groupStr, final String orderStr, final String topStr) {

		final StringBuilder sb = new StringBuilder();

		sb.append('(').append(SELECT).append(' ');

		if (topStr != null)
			sb.append(TOP).append(' ').append(topStr).append(' ');

		sb.append(colName);

		sb.append(' ').append(FROM).append(' ').append(tbName);

		if (whereStr != null)
			sb.append(' ').append(WHERE).append(' ').append(whereStr);

		if (groupStr != null)
			sb.append(' ').append(GROUP_BY).append(' ').append(groupStr);

		if (orderStr != null)
			sb.append(' ').append(ORDER_BY).append(' ').append(orderStr);

		sb.append(')');

		return sb.toString();
	}

	/**
	 * Each aggregate helper renders NAME(param) AS alias for use in a colNames array; for example,
	 * funcSum("price", "total") gives SUM(price) AS total.
	 */
	public static String funcSum(String param, String colName) {
		return FUNC_SUM_NAME + '(' + param + ") " + AS + " " + colName;
	}

	public static String funcAvg(String param, String colName) {
		return FUNC_AVG_NAME + '(' + param + ") " + AS + " " + colName;
	}

	public static String funcMax(String param, String colName) {
		return FUNC_MAX_NAME + '(' + param + ") " + AS + " " + colName;
	}

	public static String funcMin(String param, String colName) {
		return FUNC_MIN_NAME + '(' + param + ") " + AS + " " + colName;
	}

	public static String funcCount(String param, String colName) {
		return FUNC_COUNT_NAME + '(' + param + ") " + AS + " " + colName;
	}

	/**
	 * Returns a fragment with a leading space and connector for appending to an existing
	 * condition. Null gives "" so the concatenation stays valid, unlike andWhereStrs, which
	 * returns null.
	 */
	public static String andWhereStr(String whereStr) {
		return whereStr == null ? "" : " " + AND + " " + whereStr;
	}

	public static String orWhereStr(String whereStr) {
		return whereStr == null ? "" : " " + OR + " " + whereStr;
	}

	/**
	 * Joins the non-null conditions with AND, skipping nulls without leaving stray connectors.
	 * Operands are not parenthesized. It returns null when the array is null, empty or all null,
	 * which buildQuery treats as no WHERE clause. Example: {"a=1", null, "b=2"} gives a=1 AND b=2.
	 */
	public static String andWhereStrs(final String[] whereStrs) {

		if (whereStrs == null || whereStrs.length == 0)
			return null;

		final StringBuilder sb = new StringBuilder();

		int solveWhereCnt = 0;

		for (String whereStr : whereStrs) {

			if (whereStr != null) {

				if (solveWhereCnt > 0) {
					sb.append(' ').append(AND).append(' ');
				}

				sb.append(whereStr);

				solveWhereCnt++;

			}
		}

		return solveWhereCnt == 0 ? null : sb.toString();
	}

	/**
	 * Same joining rules as andWhereStrs but with OR. The result is not parenthesized, so it binds
	 * loosely when later combined with AND.
	 */
	public static String orWhereStrs(final String[] whereStrs) {

		if (whereStrs == null || whereStrs.length == 0)
			return null;

		final StringBuilder sb = new StringBuilder();

		int solveWhereCnt = 0;

		for (String whereStr : whereStrs) {

			if (whereStr != null) {

				if (solveWhereCnt > 0) {
					sb.append(' ').append(OR).append(' ');
				}

				sb.append(whereStr);

				solveWhereCnt++;

			}
		}

		return solveWhereCnt == 0 ? null : sb.toString();
	}

	public static String euqalStr(String valueA, String valueB) {
		return euqalStr(valueA, valueB, true);
	}

	/**
	 * valueA is emitted as given; valueB is quoted through formatSqlStr unless bIsStr is false.
	 * Example: ("name","Bo") gives name=N'Bo', and ("id","7",false) gives id=7. A null valueB with
	 * quoting gives name=NULL.
	 */
	public static String euqalStr(String valueA, String valueB, boolean bIsStr) {
		return valueA + "=" + (bIsStr ? formatSqlStr(valueB) : valueB);
	}

	/**
	 * Passes on Statement.execute's flag, which is true when the first result is a ResultSet.
	 */
	public static boolean execute(java.sql.Statement stat, String cmdStr) throws SQLException {
		return stat.execute(echoSql(ECHO_TYPE.EXECUTE, cmdStr));
	}

	public static ResultSet fullQuery(java.sql.Statement stat, String sqlStr) throws SQLException {
		return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, sqlStr));
	}

	public static ResultSet query(final java.sql.Statement stat, final String tbName, final String[] colNames, final String whereStr, final String groupStr, final String orderStr, final String topStr)
			throws SQLException {

		String queryStr = buildQuery(tbName, colNames, whereStr, groupStr, orderStr, topStr);

		return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, queryStr));
	}

	/**
	 * pageCur is zero-based, and the pageCur*pageSize product is computed in int. The subquery
	 * takes the first pageCur*pageSize primary keys under the same filter, grouping and order. The
	 * outer query then takes the next pageSize rows whose key is not among them. Example: pageCur
	 * 2 and pageSize 10 give SELECT TOP 10 ... WHERE id NOT IN(SELECT TOP 20 id ...) AND (filter).
	 * Page 0 uses TOP 0, so nothing is excluded.
	 */
	public static ResultSet pageQuery(java.sql.Statement stat, final String tbName, final String[] colNames, final String whereStr, final String groupStr, final String orderStr, final String primaryCol, int pageCur,
			int pageSize) throws SQLException {

		// Skip the rows of the earlier pages by excluding their primary keys
		final String limitWhereStr = primaryCol + " " + NOT + " " + IN + buildSubQuery(tbName, primaryCol, whereStr, groupStr, orderStr, Integer.toString(pageCur * pageSize));

		// whereStr is parenthesized so that an OR inside it stays grouped against the NOT IN
		// condition; with null only the NOT IN condition remains.
		return query(stat, tbName, colNames, limitWhereStr + andWhereStr(whereStr == null ? null : "(" + whereStr + ")"), groupStr, orderStr, Integer.toString(pageSize));
	}

	/**
	 * Produces INSERT INTO t(c1,c2)VALUES(v1,v2). Column names and values come from the same array
	 * in the same order, each value rendered by getValString. Returns the update count.
	 */
	public static int insert(java.sql.Statement stat, final String tbName, final DBValPair[] values) throws SQLException {

		final StringBuilder sb = new StringBuilder();

		sb.append(INSERT).append(' ').append(INTO).append(' ').append(tbName).append('(');

		for (int i = 0; i < values.length; i++) {
			if (i != 0)
				sb.append(',');
			sb.append(values[i].colName);
		}

		sb.append(')').append(VALUES).append('(');

		for (int i = 0; i < values.length; i++) {
			if (i != 0)
				sb.append(',');
			sb.append(getDBValPairVal(values[i]));
		}

		sb.append(')');

		return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
	}

	/**
	 * Inserts several rows at once as INSERT INTO t(a,b) SELECT ... UNION ALL SELECT .... The
	 * number of rows is the length of the longest value list. Example: a holding 1,2,3 and b
	 * holding only 'x' gives SELECT 1,N'x' UNION ALL SELECT 2,N'x' UNION ALL SELECT 3,N'x'.
	 */
	public static int insert(java.sql.Statement stat, final String tbName, final DBMulValPair[] values) throws SQLException {

		final StringBuilder sb = new StringBuilder();
		int maxRows = 0;

		sb.append(INSERT).append(' ').append(INTO).append(' ').append(tbName).append('(');

		for (int i = 0; i < values.length; i++) {
			if (i != 0)
				sb.append(',');
			sb.append(values[i].colName);
			if (maxRows < values[i].colValues.size())
				maxRows = values[i].colValues.size();
		}

		// When every column has no values, or the array is empty, nothing is executed and 0 is
		// returned.
		if (maxRows == 0)
			return 0;

		sb.append(')');

		for (int row = 0; row < maxRows; row++) {

			sb.append(' ').append(row > 0 ? UNION + " ALL " + SELECT : SELECT).append(' ');

			for (int i = 0; i < values.length; i++) {
				if (i != 0)
					sb.append(',');
				sb.append(getDBMulValPairVal(values[i], row));
			}
		}

		return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
	}

	/**
	 * With a null whereStr the statement has no WHERE clause and so applies to every row of the
	 * table.
	 */
	public static int update(java.sql.Statement stat, String tbName, DBValPair[] values, String whereStr) throws SQLException {

		final StringBuilder sb = new StringBuilder();

		sb.append(UPDATE).append(' ').append(tbName).append(' ').append(SET).append(' ');

		for (int i = 0; i < values.length; i++) {
			if (i != 0)
				sb.append(',');
			sb.append(values[i].colName);
			sb.append("=");
			sb.append(getDBValPairVal(values[i]));
		}

		if (whereStr != null)
			sb.append(' ').append(WHERE).append(' ').append(whereStr);

		return stat.executeUpdate(echoSql(ECHO_TYPE.UPDATE, sb.toString()));

	}

	/**
	 * As with update, a null whereStr leaves out the WHERE clause and targets every row.
	 */
	public static int delete(java.sql.Statement stat, String tbName, String whereStr) throws SQLException {

		final StringBuilder sb = new StringBuilder();

		sb.append(DELETE).append(' ').append(tbName);

		if (whereStr != null)
			sb.append(' ').append(WHERE).append(' ').append(whereStr);

		return stat.executeUpdate(echoSql(ECHO_TYPE.DELETE, sb.toString()));

	}

	private static final String[] COUNT_COLS = { FUNC_COUNT_NAME + "(*) " + AS + " " + CNT_COLUMN };

	/**
	 * Returns 0 when no row comes back. The finally block closes the ResultSet even when reading
	 * it throws.
	 */
	public static long count(java.sql.Statement stat, final String tbName, final String whereStr) throws SQLException {

		ResultSet rs = query(stat, tbName, COUNT_COLS, whereStr, null, null, null);

		try {
			return rs.next() ? rs.getLong(CNT_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}

	/**
	 * COUNT over an expression counts only its non-null values, unlike COUNT(*) in the other
	 * overload.
	 */
	public static long count(java.sql.Statement stat, final String tbName, final String cntColName, final String whereStr) throws SQLException {

		String[] cntParam = { FUNC_COUNT_NAME + "(" + cntColName + ") " + AS + " " + CNT_COLUMN };

		ResultSet rs = query(stat, tbName, cntParam, whereStr, null, null, null);

		try {
			return rs.next() ? rs.getLong(CNT_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}

	/**
	 * MAX over no rows is SQL NULL, which getLong reads as 0, so an empty match and a real maximum
	 * of 0 return the same value.
	 */
	public static long max(Statement stat, String tbName, String maxColName, String whereStr) throws SQLException {

		String[] maxParam = { FUNC_MAX_NAME + "(" + maxColName + ") " + AS + " " + MAX_COLUMN };

		ResultSet rs = query(stat, tbName, maxParam, whereStr, null, null, null);

		try {
			return rs.next() ? rs.getLong(MAX_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}

	/**
	 * As in max, an empty match comes back as SQL NULL and is read as 0.
	 */
	public static long min(Statement stat, String tbName, String minColName, String whereStr) throws SQLException {

		String[] minParam = { FUNC_MIN_NAME + "(" + minColName + ") " + AS + " " + MIN_COLUMN };

		ResultSet rs = query(stat, tbName, minParam, whereStr, null, null, null);

		try {
			return rs.next() ? rs.getLong(MIN_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}

	/**
	 * Read as a double; a NULL sum over no rows reads as 0.
	 */
	public static double sum(Statement stat, String tbName, String sumColName, String whereStr) throws SQLException {

		String[] sumParam = { FUNC_SUM_NAME + "(" + sumColName + ") " + AS + " " + SUM_COLUMN };

		ResultSet rs = query(stat, tbName, sumParam, whereStr, null, null, null);

		try {
			return rs.next() ? rs.getDouble(SUM_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}

	/**
	 * Read as a double; a NULL average over no rows reads as 0.
	 */
	public static double avg(Statement stat, String tbName, String avgColName, String whereStr) throws SQLException {

		String[] avgParam = { FUNC_AVG_NAME + "(" + avgColName + ") " + AS + " " + AVG_COLUMN };

		ResultSet rs = query(stat, tbName, avgParam, whereStr, null, null, null);

		try {
			return rs.next() ? rs.getDouble(AVG_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}

	private static String getDBValPairVal(DBValPair valuePair) {
		return getValString(valuePair.colValue);
	}

	// A column with fewer values than the row count repeats its first value
	private static String getDBMulValPairVal(DBMulValPair valuesPair, int row) {
		int size = valuesPair.colValues.size();
		// Example: a column holding only 7, asked for row 2, has size 1 ≤ 2, so it recurses with
		// row 0 and returns 7. An empty column gives NULL. The recursion is at most one level deep
		// because row 0 is in range whenever size > 0.
		if (size <= row)
			return size > 0 ? getDBMulValPairVal(valuesPair, 0) : NULL;
		else {
			DBMulValPair.ColValue value = valuesPair.colValues.get(row);
			return getValString(value.colObj);
		}
	}

	/**
	 * Chooses the rendering from the runtime type: Boolean as 1 or 0; numeric boxes through
	 * toString, unquoted; Character and String quoted by formatSqlStr; SqlString's sql inserted
	 * verbatim as raw SQL; date types through toDateTimeString; anything else quoted from its
	 * toString. The java.sql date types are tested before java.util.Date because they extend it.
	 */
	private static String getValString(Object val) {

		if (val == null) {
			return NULL;
		} else if (val instanceof Boolean) {
			return ((Boolean) val).booleanValue() ? "1" : "0";
		} else if (val instanceof Byte) {
			return ((Byte) val).toString();
		} else if (val instanceof Character) {
			return formatSqlStr(((Character) val).toString());
		} else if (val instanceof Short) {
			return ((Short) val).toString();
		} else if (val instanceof Integer) {
			return ((Integer) val).toString();
		} else if (val instanceof Long) {
			return ((Long) val).toString();
		} else if (val instanceof Float) {
			return ((Float) val).toString();
		} else if (val instanceof Double) {
			return ((Double) val).toString();
		} else if (val instanceof String) {
			return formatSqlStr((String) val);
		} else if (val instanceof DBValPair.SqlString) {
			return ((DBValPair.SqlString) val).sql;
		} else if (val instanceof DBValPair.SqlTimestamp) {
			return toDateTimeString(((DBValPair.SqlTimestamp) val).toDate());
		} else if (val instanceof java.sql.Date) {
			return toDateTimeString((java.sql.Date) val);
		} else if (val instanceof java.sql.Time) {
			return toDateTimeString((java.sql.Time) val);
		} else if (val instanceof java.sql.Timestamp) {
			return toDateTimeString((java.sql.Timestamp) val);
		} else if (val instanceof java.util.Date) {
			return toDateTimeString((java.util.Date) val);
		} else {
			return formatSqlStr(val.toString());
		}
	}

	/**
	 * Fields are read in the default time zone through Calendar.getInstance. A java.sql.Date gives
	 * 'yyyy-MM-dd'; every other Date gives 'yyyy-MM-dd HH:mm:ss' on a 24-hour clock, with
	 * milliseconds dropped and the year unpadded.
	 */
	public static String toDateTimeString(java.util.Date date) {

		if (date == null)
			return NULL;

		Calendar c = Calendar.getInstance();
		c.setTime(date);

		StringBuilder sb = new StringBuilder("'");

		sb.append(c.get(Calendar.YEAR)).append("-");
		// Calendar.MONTH is zero-based, hence the +1; month index 2 is written as 03.
		appendXX(sb, c.get(Calendar.MONTH) + 1).append("-");
		appendXX(sb, c.get(Calendar.DATE));

		if (date instanceof java.sql.Date) {
			return sb.append("'").toString();
		}

		sb.append(' ');

		appendXX(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
		appendXX(sb, c.get(Calendar.MINUTE)).append(':');
		appendXX(sb, c.get(Calendar.SECOND));
		sb.append("'");

		return sb.toString();
	}

	/**
	 * Zero-pads to two digits: 7 becomes 07, and 12 stays 12.
	 */
	private static StringBuilder appendXX(StringBuilder sb, int num) {
		if (num >= 10)
			sb.append(num);
		else
			sb.append('0').append(num);
		return sb;
	}

	/**
	 * Compile-time short constants, so they can serve as case labels in echoSql's switch.
	 */
	private final static class ECHO_TYPE {
		final static short EXECUTE = 0;
		final static short QUERY = 1;
		final static short INSERT = 2;
		final static short UPDATE = 3;
		final static short DELETE = 4;
	}

	/**
	 * When ConstFramework.getDebug() is true, prints a line such as [MSSQL-QUERY]SELECT ... to
	 * standard output. sqlStr is returned unchanged, so call sites can wrap the executed string
	 * inline.
	 */
	private static String echoSql(short type, String sqlStr) {

		if (ConstFramework.getDebug()) {

			System.out.print("[MSSQL-");

			switch (type) {
			case ECHO_TYPE.EXECUTE:
				System.out.print("EXECUTE");
				break;
			case ECHO_TYPE.QUERY:
				System.out.print("QUERY");
				break;
			case ECHO_TYPE.INSERT:
				System.out.print("INSERT");
				break;
			case ECHO_TYPE.UPDATE:
				System.out.print("UPDATE");
				break;
			case ECHO_TYPE.DELETE:
				System.out.print("DELETE");
				break;
			}

			System.out.print("]");

			System.out.println(sqlStr);
		}

		return sqlStr;
	}

}
