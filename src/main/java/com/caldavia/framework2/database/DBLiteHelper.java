/*
 * Builds SQLite statements as plain strings and runs them through a JDBC Statement. getValString
 * turns Java values into SQL literals: formatSqlStr quotes text and toDateTimeString formats
 * dates. createSearchStr builds LIKE patterns, and the and/or helpers join where clauses.
 * buildQuery assembles the SELECT text that query runs, and the count, max, min, sum and avg
 * helpers each wrap one aggregate column in a query and read it back by its alias. Every executing
 * method sends its SQL through echoSql, which prints it when the framework debug flag is on and
 * returns it unchanged; the class keeps no mutable state.
 */
package com.caldavia.framework2.database;

import com.caldavia.framework2.constant.ConstFramework;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

public class DBLiteHelper
{
	/**
	 * SQL keywords joined into statements with single spaces by the builders below.
	 */
	private static final String SELECT = "SELECT";
	private static final String FROM = "FROM";
	private static final String INTO = "INTO";
	private static final String WHERE = "WHERE";
	private static final String LIKE = "LIKE";
	private static final String ORDER_BY = "ORDER BY";
	private static final String GROUP_BY = "GROUP BY";
	private static final String LIMIT = "LIMIT";

	private static final String INSERT = "INSERT";
	private static final String UPDATE = "UPDATE";
	private static final String DELETE = "DELETE";
	private static final String VALUES = "VALUES";
	private static final String UNION = "UNION";
	private static final String SET = "SET";

	private static final String AS = "AS";
	private static final String AND = "AND";
	private static final String OR = "OR";

	private static final String ESCAPE = "ESCAPE";
	
	/**
	 * Aggregate function names, used by the func helpers and by the aggregate query methods.
	 */
	private static final String FUNC_COUNT_NAME = "COUNT";
	private static final String FUNC_MAX_NAME = "MAX";
	private static final String FUNC_MIN_NAME = "MIN";
	private static final String FUNC_SUM_NAME = "SUM";
	private static final String FUNC_AVG_NAME = "AVG";
	/**
	 * Result labels that the aggregate methods assign with AS and read back by name. Max and min
	 * both use m, which works because each of those queries selects a single column.
	 */
	private static final String CNT_COLUMN = "c";
	private static final String MAX_COLUMN = "m";
	private static final String MIN_COLUMN = "m";
	private static final String SUM_COLUMN = "s";
	private static final String AVG_COLUMN = "a";

	/** null字符串 */
	private static final String NULL = "NULL";

	/**
	 * Codes that only choose the label echoSql prints; they do not change how a statement runs.
	 */
	private static final class ECHO_TYPE
	{
		/** 执行SQL语句 */
		static final short EXECUTE = 0;

		/** 执行SQL查询语句 */
		static final short QUERY = 1;

		/** 执行SQL插入语句 */
		static final short INSERT = 2;

		/** 执行SQL更新语句 */
		static final short UPDATE = 3;

		/** 执行SQL删除语句 */
		static final short DELETE = 4;
	}

	/**
	 * Column list for count without a column name; COUNT(*) counts every matching row under label
	 * c.
	 */
	private static final String[] COUNT_COLS = { "COUNT(*) AS c" };

	/**
	 * 获取数据库中所有表
	 * @param stat
	 * @return
	 * @throws SQLException
	 */
	public static ResultSet getTables(Statement stat) throws SQLException
	{
		// A null pattern adds no name filter, so every table is listed.
		return getTables(stat, null);
	}
	
	/**
	 * 获取数据库中匹配某模式的所有表
	 * @param stat
	 * @param likeStr
	 * @return
	 * @throws SQLException
	 */
	public static ResultSet getTables(Statement stat, String likeStr)
			throws SQLException
	{
		// sqlite_master holds the schema entries; type='table' keeps tables and drops indexes,
		// views and triggers.
		String sqlStr = "SELECT name FROM sqlite_master WHERE type='table'";

		if (likeStr != null)
		{
			// likeStr is upper-cased and appended without quoting, so it must already be a
			// complete SQL literal, such as the result of createSearchStr.
			sqlStr += " AND name LIKE " + likeStr.toUpperCase();
		}

		sqlStr += " ORDER BY name";

		return fullQuery(stat, sqlStr);
	}

	/**
	 * Turns a Java string into a single-quoted SQL literal, escaping quotes and dropping most
	 * control characters.
	 */
	public static String formatSqlStr(String str)
	{
		// Null becomes the bare NULL keyword, so nullable values can be passed straight in.
		if (str == null)
		{
			return NULL;
		}

		StringBuilder sb = new StringBuilder();

		sb.append('\'');

		char[] chArr = str.toCharArray();

		for (char ch : chArr)
		{
			switch (ch)
			{
			case '\b':
			case '\t':
			case '\n':
			case '\f':
			case '\r':
				sb.append(ch);
				break;
			// SQL escapes a quote inside a literal by doubling it: it's becomes 'it''s'.
			case '\'':
				sb.append("''");
				break;
			default:
				// Characters below 32 other than the five cases above are dropped from the
				// literal.
				if (ch < 32 && ch >= 0)
				{
					continue;
				}

				sb.append(ch);
			}
		}

		sb.append('\'');

		return sb.toString();
	}

	public static String createSearchStr(String str)
	{
		return createSearchStr(str, false, false);
	}

	public static String createPrefixSearchStr(String str)
	{
		return createSearchStr(str, true, false);
	}

	public static String createSuffixSearchStr(String str)
	{
		return createSearchStr(str, false, true);
	}

	/**
	 * Builds a LIKE pattern literal with its ESCAPE clause; prefix true omits the leading %, so
	 * the value must start with str, and suffix true omits the trailing %, so it must end with
	 * str.
	 */
	public static String createSearchStr(String str, boolean prefix,
			boolean suffix)
	{
		if (str == null)
		{
			// Null gives a bare '%' with no ESCAPE clause, which matches any non-null value.
			return "'%'";
		}

		// Surrounding whitespace is trimmed before escaping, so it never takes part in the match.
		char[] chArr = str.trim().toCharArray();
		StringBuilder sb = new StringBuilder();

		sb.append(prefix ? "'" : "'%");

		for (int i = 0; i < chArr.length; i++)
		{
			switch (chArr[i])
			{
			case '\b':
			case '\t':
			case '\n':
			case '\f':
			case '\r':
				sb.append(chArr[i]);
				break;
			case '\'':
				sb.append("''");
				break;
			// %, _ and backslash are escaped with a backslash so they match literally; this only
			// works because the ESCAPE '\' clause is appended at the end.
			case '%':
				sb.append("\\%");
				break;
			case '_':
				sb.append("\\_");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			default:
				if (chArr[i] < 32 && chArr[i] >= 0)
				{
					continue;
				}

				sb.append(chArr[i]);
			}
		}

		sb.append(suffix ? "'" : "%'");
		// Example: str a_b with prefix true gives 'a\_b%' ESCAPE '\', matching values that start
		// with a_b.
		sb.append(" ESCAPE '\\'");

		return sb.toString();
	}

	/**
	 * Assembles a SELECT; each null clause argument is left out entirely. Example: table t,
	 * columns a and b, where x=1, order a, limit 10 gives SELECT a,b FROM t WHERE x=1 ORDER BY a
	 * LIMIT 10.
	 */
	public static String buildQuery(String tbName, String[] colNames,
			String whereStr, String groupStr, String orderStr, String limitStr)
	{
		StringBuilder sb = new StringBuilder();

		sb.append(SELECT).append(' ');

		// A null column array selects *; names are joined by commas with no spacing.
		if (colNames != null)
		{
			for (int i = 0; i < colNames.length; i++)
			{
				if (i != 0)
				{
					sb.append(',');
				}

				sb.append(colNames[i]);
			}
		} else
		{
			sb.append('*');
		}

		sb.append(' ').append(FROM).append(' ').append(tbName);

		if (whereStr != null)
		{
			sb.append(' ').append(WHERE).append(' ').append(whereStr);
		}

		if (groupStr != null)
		{
			sb.append(' ').append(GROUP_BY).append(' ').append(groupStr);
		}

		if (orderStr != null)
		{
			sb.append(' ').append(ORDER_BY).append(' ').append(orderStr);
		}

		if (limitStr != null)
		{
			sb.append(' ').append(LIMIT).append(' ').append(limitStr);
		}

		return sb.toString();
	}

	/**
	 * Same clause order as buildQuery but with one column and wrapped in parentheses, so the
	 * result can be placed inside another statement, for example as a value in a where clause.
	 */
	public static String buildSubQuery(String tbName, String colName,
			String whereStr, String groupStr, String orderStr, String limitStr)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("(").append(SELECT).append(' ').append(colName).append(' ')
				.append(FROM).append(' ').append(tbName);

		if (whereStr != null)
		{
			sb.append(' ').append(WHERE).append(' ').append(whereStr);
		}

		if (groupStr != null)
		{
			sb.append(' ').append(GROUP_BY).append(' ').append(groupStr);
		}

		if (orderStr != null)
		{
			sb.append(' ').append(ORDER_BY).append(' ').append(orderStr);
		}

		if (limitStr != null)
		{
			sb.append(' ').append(LIMIT).append(' ').append(limitStr);
		}

		sb.append(")");

		return sb.toString();
	}

	/**
	 * 求和 SUM(a) AS a
	 * @param param
	 * @param colName
	 * @return
	 */
	public static String funcSum(String param, String colName)
	{
		return FUNC_SUM_NAME + "(" + param + ") " + AS + " " + colName;
	}

	/**
	 * 求平均数 AVG(a) AS a
	 * @param param
	 * @param colName
	 * @return
	 */
	public static String funcAvg(String param, String colName)
	{
		return FUNC_AVG_NAME + "(" + param + ") " + AS + " " + colName;
	}
	
	/**
	 * 最大值 MAX(a) AS a
	 * @param param
	 * @param colName
	 * @return
	 */
	public static String funcMax(String param, String colName)
	{
		return FUNC_MAX_NAME + "(" + param + ") " + AS + " " + colName;
	}
	
	/**
	 * 最小值 MIN(a) AS a
	 * @param param
	 * @param colName
	 * @return
	 */
	public static String funcMin(String param, String colName)
	{
		return FUNC_MIN_NAME + "(" + param + ") " + AS + " " + colName;
	}
	
	/**
	 * 统计数
	 * @param param
	 * @param colName
	 * @return
	 */
	public static String funcCount(String param, String colName)
	{
		return FUNC_COUNT_NAME + "(" + param + ") " + AS + " " + colName;
	}

	public static String andWhereStr(String whereStr)
	{
		// Returns " AND x" with a leading space for appending to an existing condition, or an
		// empty string for null.
		return whereStr == null ? "" : " " + AND + " " + whereStr;
	}

	public static String orWhereStr(String whereStr)
	{
		return whereStr == null ? "" : " " + OR + " " + whereStr;
	}

	/**
	 * 返回比对字符串<br>
	 * 字符串间使用 AND 连接组合
	 * @param whereStrs
	 * @return
	 */
	public static String andWhereStrs(String[] whereStrs)
	{
		// Null entries are skipped, and parts are appended as given, without parentheses, so OR
		// groups should be wrapped before being passed in. Example: a=1, null, b=2 gives a=1 AND
		// b=2.
		if (whereStrs == null || whereStrs.length == 0)
		{
			return null;
		}

		StringBuilder sb = new StringBuilder();
		int solveWhereCnt = 0;

		for (String whereStr : whereStrs)
		{
			if (whereStr != null)
			{
				if (solveWhereCnt > 0)
				{
					sb.append(" ").append(AND).append(" ");
				}

				sb.append(whereStr);

				++solveWhereCnt;
			}
		}

		// Null instead of an empty string when nothing was joined, so the result can go straight
		// into a whereStr argument, where null means no WHERE clause.
		return solveWhereCnt == 0 ? null : sb.toString();
	}

	/**
	 * 返回比对字符串<br>
	 * 字符串间使用 OR 连接组合
	 * @param whereStrs
	 * @return
	 */
	public static String orWhereStrs(String[] whereStrs)
	{
		// Same skipping and null rules as andWhereStrs, joined with OR.
		if (whereStrs == null || whereStrs.length == 0)
		{
			return null;
		}

		StringBuilder sb = new StringBuilder();
		int solveWhereCnt = 0;

		for (String whereStr : whereStrs)
		{
			if (whereStr != null)
			{
				if (solveWhereCnt > 0)
				{
					sb.append(" ").append(OR).append(" ");
				}

				sb.append(whereStr);

				++solveWhereCnt;
			}
		}

		return solveWhereCnt == 0 ? null : sb.toString();
	}

	/**
	 * 字符串相等
	 * @param valueA
	 * @param valueB
	 * @return
	 */
	public static String euqalStr(String valueA, String valueB)
	{
		return euqalStr(valueA, valueB, true);
	}

	/**
	 * 相等
	 * @param valueA
	 * @param valueB
	 * @param bIsStr
	 * @return
	 */
	public static String euqalStr(String valueA, String valueB, boolean bIsStr)
	{
		// With bIsStr the right side is quoted by formatSqlStr; otherwise it is appended raw, such
		// as a number or column name.
		return valueA + "=" + (bIsStr ? formatSqlStr(valueB) : valueB);
	}

	/**
	 * 直接执行SQL命令
	 * @return
	 * @throws SQLException
	 */
	public static boolean execute(Statement stat, String cmdStr)
			throws SQLException
	{
		// Per JDBC, the result is true when the statement produced a ResultSet.
		return stat.execute(echoSql(ECHO_TYPE.EXECUTE, cmdStr));
	}

	/**
	 * 直接执行SQL查询
	 * @param sqlStr
	 * @return
	 * @throws SQLException
	 */
	public static ResultSet fullQuery(Statement stat, String sqlStr)
			throws SQLException
	{
		return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, sqlStr));
	}

	/**
	 * 查询
	 * @param stat      SQL连接Statement
	 * @param tbName    表名称
	 * @param colNames  字段名称
	 * @param whereStr  查询条件
	 * @param groupStr  聚合命令
	 * @param orderStr  排序命令
	 * @param limitStr  结果数量
	 * @return
	 * @throws SQLException
	 */
	public static ResultSet query(Statement stat, String tbName,
			String[] colNames, String whereStr, String groupStr,
			String orderStr, String limitStr) throws SQLException
	{
		// The caller owns the returned ResultSet and must close it.
		String queryStr = buildQuery(tbName, colNames, whereStr, groupStr,
				orderStr, limitStr);
		return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, queryStr));
	}

	/**
	 * 插入记录
	 * @param tbName       表名称
	 * @param values       [录入的数据]
	 * @return
	 * @throws SQLException
	 */
	public static int insert(Statement stat, String tbName, DBValPair[] values)
			throws SQLException
	{
		// Emits INSERT INTO t(a,b)VALUES(1,'x'), with column names and literals taken in the same
		// array order.
		StringBuilder sb = new StringBuilder();

		sb.append(INSERT).append(' ').append(INTO).append(' ').append(tbName)
				.append('(');

		for (int i = 0; i < values.length; i++)
		{
			if (i != 0)
			{
				sb.append(',');
			}

			sb.append(values[i].colName);
		}

		// No space is needed before VALUES because the closing parenthesis separates the tokens.
		sb.append(')').append(VALUES).append('(');

		for (int i = 0; i < values.length; i++)
		{
			if (i != 0)
			{
				sb.append(',');
			}

			sb.append(getDBValPairVal(values[i]));
		}

		sb.append(')');

		return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
	}

	/**
	 * 插入记录 arg[列名][列数量]
	 * @param tbName      表名称
	 * @param values      [值数量]
	 * @return
	 */
	public static int insert(Statement stat, String tbName,
			DBMulValPair[] values) throws SQLException
	{
		StringBuilder sb = new StringBuilder();

		// Builds one INSERT ... SELECT ... UNION ALL SELECT ... statement with one SELECT per row,
		// so every row is inserted by a single executeUpdate.
		int maxRows = 0;

		sb.append(INSERT).append(' ').append(INTO).append(' ').append(tbName);

		for (DBMulValPair value : values)
		{
			// The first array element, compared by reference, opens the column list; later ones
			// add a comma.
			sb.append(value == values[0] ? '(' : ',').append(value.colName);
			// 选择行数最多的列
			if (maxRows < value.colValues.size())
			{
				maxRows = value.colValues.size();
			}
		}
		sb.append(')');

		// When every value list is empty, or the array is empty, nothing is executed and 0 rows
		// are reported.
		if (maxRows == 0)
		{
			return 0;
		}

		// Example: a with values 1 and 2 and b with value x gives INSERT INTO t(a,b) SELECT 1 AS
		// 'a','x' AS 'b' UNION ALL SELECT 2,'x'.
		for (int row = 0; row < maxRows; row++)
		{
			if (row > 0)
			{
				sb.append(' ').append(UNION).append(" ALL");
			}

			sb.append(' ').append(SELECT).append(' ');

			for (int i = 0; i < values.length; i++)
			{
				if (i != 0)
				{
					sb.append(',');
				}

				// Columns with fewer values than maxRows repeat their first value; empty columns
				// give NULL.
				sb.append(getDBMulValPairVal(values[i], row));

				// 第一行需要添加 列名
				if (row == 0)
				{
					// Aliases are only needed on the first SELECT; the others take their column
					// names from it.
					sb.append(' ').append(AS)
							.append(formatSqlStr(values[i].colName));
				}
			}
		}

		return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
	}

	/**
	 * 更新记录
	 * @param stat        SQL连接Statement
	 * @param tbName      表名称
	 * @param values      [录入的数据]
	 * @param whereStr    更新条件
	 * @return
	 * @throws SQLException
	 */
	public static int update(Statement stat, String tbName,
			DBValPair[] values, String whereStr) throws SQLException
	{
		StringBuilder sb = new StringBuilder();

		// Emits UPDATE t SET a=1,b='x', with each value turned into a literal by getValString.
		sb.append(UPDATE).append(' ').append(tbName).append(' ').append(SET)
				.append(' ');

		for (int i = 0; i < values.length; i++)
		{
			if (i != 0)
			{
				sb.append(',');
			}

			sb.append(values[i].colName);
			sb.append("=");
			sb.append(getDBValPairVal(values[i]));
		}

		// A null whereStr leaves out WHERE, so every row of the table is updated.
		if (whereStr != null)
		{
			sb.append(' ').append(WHERE).append(' ').append(whereStr);
		}

		return stat.executeUpdate(echoSql(ECHO_TYPE.UPDATE, sb.toString()));
	}

	/**
	 * 删除记录
	 * @param stat         SQL连接Statement
	 * @param tbName       表名称
	 * @param whereStr     删除条件
	 * @return
	 * @throws SQLException
	 */
	public static int delete(Statement stat, String tbName, String whereStr)
			throws SQLException
	{
		StringBuilder sb = new StringBuilder();

		sb.append(DELETE).append(' ').append(FROM).append(' ').append(tbName);

		// A null whereStr leaves out WHERE, so every row of the table is deleted.
		if (whereStr != null)
		{
			sb.append(' ').append(WHERE).append(' ').append(whereStr);
		}

		return stat.executeUpdate(echoSql(ECHO_TYPE.DELETE, sb.toString()));
	}

	/**
	 * 统计
	 * @param stat            SQL连接Statement
	 * @param tbName          表名称
	 * @param whereStr        统计条件
	 * @return
	 * @throws SQLException
	 */
	public static long count(Statement stat, String tbName, String whereStr)
			throws SQLException
	{
		// COUNT without GROUP BY returns one row, so a single next() reads the total.
		ResultSet rs = query(stat, tbName, COUNT_COLS, whereStr, null, null,
				null);

		try
		{
			if (rs.next())
			{
				return rs.getLong(CNT_COLUMN);
			}

			return 0;
		} finally
		{
			// The ResultSet is closed in finally, so it is released whether the read succeeds or
			// throws.
			rs.close();
		}
	}
	
	/**
	 * 统计
	 * @param stat            SQL连接Statement
	 * @param tbName          表名称
	 * @param cntColName      统计列名称
	 * @param whereStr        统计条件
	 * @return
	 * @throws SQLException
	 */
	public static long count(Statement stat, String tbName, String cntColName,
			String whereStr) throws SQLException
	{
		String[] cntParam = { FUNC_COUNT_NAME + "(" + cntColName + ") " + AS
				+ " " + CNT_COLUMN };

		ResultSet rs = query(stat, tbName, cntParam, whereStr, null, null, null);

		try
		{
			if (rs.next())
			{
				return rs.getLong(CNT_COLUMN);
			}

			return 0;
		} finally
		{
			rs.close();
		}
	}

	/**
	 * 统计
	 * @param stat            SQL连接Statement
	 * @param tbName          表名称
	 * @param maxColName      统计列名称
	 * @param whereStr        统计条件
	 * @return
	 * @throws SQLException
	 */
	public static long max(Statement stat, String tbName, String maxColName,
			String whereStr) throws SQLException
	{
		String[] maxParam = { FUNC_MAX_NAME + "(" + maxColName + ") " + AS
				+ " " + MAX_COLUMN };

		ResultSet rs = query(stat, tbName, maxParam, whereStr, null, null, null);

		try
		{
			if (rs.next())
			{
				// getLong returns 0 for SQL NULL, so an empty match gives 0, the same as a real 0.
				return rs.getLong(MAX_COLUMN);
			}

			return 0;
		} finally
		{
			rs.close();
		}
	}

	/**
	 * 统计
	 * @param stat            SQL连接Statement
	 * @param tbName          表名称
	 * @param minColName      统计列名称
	 * @param whereStr        统计条件
	 * @return
	 * @throws SQLException
	 */
	public static long min(Statement stat, String tbName, String minColName,
			String whereStr) throws SQLException
	{
		String[] minParam = { FUNC_MIN_NAME + "(" + minColName + ") " + AS
				+ " " + MIN_COLUMN };

		ResultSet rs = query(stat, tbName, minParam, whereStr, null, null, null);

		try
		{
			if (rs.next())
			{
				return rs.getLong(MIN_COLUMN);
			}

			return 0;
		} finally
		{
			rs.close();
		}
	}

	/**
	 * 统计
	 * @param stat            SQL连接Statement
	 * @param tbName          表名称
	 * @param sumColName      统计列名称
	 * @param whereStr        统计条件
	 * @return
	 * @throws SQLException
	 */
	public static double sum(Statement stat, String tbName, String sumColName,
			String whereStr) throws SQLException
	{
		String[] sumParam = { FUNC_SUM_NAME + "(" + sumColName + ") " + AS
				+ " " + SUM_COLUMN };

		ResultSet rs = query(stat, tbName, sumParam, whereStr, null, null, null);

		try
		{
			if (rs.next())
			{
				// getDouble maps a NULL sum over no rows to 0.
				return rs.getDouble(SUM_COLUMN);
			}

			return 0;
		} finally
		{
			rs.close();
		}
	}

	/**
	 * 平均数
	 * @param stat
	 *            SQL连接Statement
	 * @param tbName
	 *            表名称
	 * @param avgColName
	 *            统计列名称
	 * @param whereStr
	 *            统计条件
	 * @return
	 * @throws SQLException
	 */
	public static double avg(Statement stat, String tbName, String avgColName,
			String whereStr) throws SQLException
	{
		String[] avgParam = { FUNC_AVG_NAME + "(" + avgColName + ") " + AS
				+ " " + AVG_COLUMN };

		ResultSet rs = query(stat, tbName, avgParam, whereStr, null, null, null);

		try
		{
			if (rs.next())
			{
				return rs.getDouble(AVG_COLUMN);
			}

			return 0;
		} finally
		{
			rs.close();
		}
	}

	/**
	 * Turns a single-value pair into a literal through getValString.
	 */
	private static String getDBValPairVal(DBValPair valuePair)
	{
		return getValString(valuePair.colValue);
	}

	private static String getDBMulValPairVal(DBMulValPair valuesPair, int row)
	{
		int size = valuesPair.colValues.size();

		// A row past the end reuses row 0; the size > 0 check ensures the recursive call stops
		// after one step.
		if (size <= row)
		{
			return size > 0 ? getDBMulValPairVal(valuesPair, 0) : NULL;
		}

		DBMulValPair.ColValue value = valuesPair.colValues.get(row);

		return getValString(value.colObj);
	}

	private static String getValString(Object val)
	{
		if (val == null)
		{
			return NULL;
		}

		// Booleans are stored as 1 and 0; numeric wrappers are written unquoted through toString.
		if (val instanceof Boolean)
		{
			return ((Boolean) val).booleanValue() ? "1" : "0";
		}

		if (val instanceof Byte)
		{
			return ((Byte) val).toString();
		}

		if (val instanceof Character)
		{
			return formatSqlStr(((Character) val).toString());
		}

		if (val instanceof Short)
		{
			return ((Short) val).toString();
		}

		if (val instanceof Integer)
		{
			return ((Integer) val).toString();
		}

		if (val instanceof Long)
		{
			return ((Long) val).toString();
		}

		if (val instanceof Float)
		{
			return ((Float) val).toString();
		}

		if (val instanceof Double)
		{
			return ((Double) val).toString();
		}

		if (val instanceof String)
		{
			return formatSqlStr((String) val);
		}

		// SqlString content is inserted as raw SQL, unquoted, so it can carry an expression
		// instead of a value.
		if (val instanceof DBValPair.SqlString)
		{
			return ((DBValPair.SqlString) val).sql;
		}

		if (val instanceof DBValPair.SqlTimestamp)
		{
			return toDateTimeString(((DBValPair.SqlTimestamp) val).toDate());
		}

		// Each date type ends in toDateTimeString(java.util.Date), which checks for java.sql.Date
		// itself to choose date-only output.
		if (val instanceof java.sql.Date)
		{
			return toDateTimeString((java.sql.Date) val);
		}

		if (val instanceof java.sql.Time)
		{
			return toDateTimeString((java.sql.Time) val);
		}

		if (val instanceof java.sql.Timestamp)
		{
			return toDateTimeString((java.sql.Timestamp) val);
		}

		if (val instanceof java.util.Date)
		{
			return toDateTimeString((java.util.Date) val);
		}

		// Any other type is quoted as text through its toString.
		return formatSqlStr(val.toString());
	}

	/**
	 * sql 格式的 日期及时间
	 * @param val
	 * @return
	 */
	public static String toDateTimeString(java.util.Date val)
	{
		if (val == null)
		{
			return NULL;
		}

		// Calendar uses the default time zone and locale to split the instant into fields.
		Calendar c = Calendar.getInstance();

		c.setTime(val);

		StringBuilder sb = new StringBuilder("'");

		sb.append(c.get(Calendar.YEAR)).append("-");
		// Calendar.MONTH counts from 0, so index 2 is written as 03; the year is not padded.
		appendXX(sb, c.get(Calendar.MONTH) + 1).append("-");
		appendXX(sb, c.get(Calendar.DAY_OF_MONTH));

		// java.sql.Date gives only 'YYYY-MM-DD'; other dates also get ' HH:MM:SS' in 24-hour form.
		if (val instanceof java.sql.Date)
		{
			return sb.append("'").toString();
		}

		sb.append(' ');

		appendXX(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
		appendXX(sb, c.get(Calendar.MINUTE)).append(':');
		appendXX(sb, c.get(Calendar.SECOND));

		return sb.append("'").toString();
	}

	/**
	 * 日期类型 2位数格式化
	 * @param sb
	 * @param num
	 * @return
	 */
	private static StringBuilder appendXX(StringBuilder sb, int num)
	{
		// Pads one-digit values to two: 7 becomes 07, 12 stays 12.
		if (num >= 10)
		{
			sb.append(num);
		} else
		{
			sb.append('0').append(num);
		}

		return sb;
	}

	private static String echoSql(short type, String sqlStr)
	{
		// Printing only happens while the framework debug flag is on, as [SQLITE-QUERY] followed
		// by the statement.
		if (ConstFramework.getDebug())
		{
			System.out.print("[SQLITE-");

			switch (type)
			{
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
		// The SQL is returned unchanged, so callers can wrap their execute calls with echoSql
		// inline.
		return sqlStr;

	}

}
