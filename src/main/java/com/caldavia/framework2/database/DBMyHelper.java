/*
 * Builds MySQL statement text by string concatenation and runs it on a JDBC Statement that the
 * caller supplies and owns. Helpers for quoting, LIKE patterns, aggregate expressions, WHERE
 * joining and date literals return fragments that callers pass into buildQuery, query, insert,
 * update and delete. Every statement that runs goes through echoSql, which may print it and then
 * returns it unchanged. The count, max, min, sum and avg helpers select one aliased column, read
 * that alias back and close their result set. The other query methods return an open ResultSet,
 * which the caller must close.
 */
package com.caldavia.framework2.database;

import com.caldavia.framework2.constant.ConstFramework;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

public class DBMyHelper {
	private static final String SHOW         = "SHOW";
	private static final String DATABASES    = "DATABASES";
	private static final String TABLES       = "TABLES";
	private static final String COLUMNS      = "COLUMNS";
	private static final String LIKE         = "LIKE";
	private static final String SELECT       = "SELECT";
	private static final String FROM         = "FROM";
	private static final String INTO         = "INTO";
	private static final String WHERE        = "WHERE";
	private static final String ORDER_BY     = "ORDER BY";
	private static final String GROUP_BY     = "GROUP BY";
	private static final String LIMIT        = "LIMIT";
	private static final String INSERT       = "INSERT";
	private static final String UPDATE       = "UPDATE";
	private static final String DELETE       = "DELETE";
	private static final String VALUES       = "VALUES";
	private static final String SET          = "SET";
	private static final String AS           = "AS";
	private static final String USE_INDEX    = "USE INDEX";
	private static final String AND          = "AND";
	private static final String OR           = "OR";
	private static final String FUNC_COUNT_NAME = "COUNT";
	private static final String FUNC_MAX_NAME   = "MAX";
	private static final String FUNC_MIN_NAME   = "MIN";
	private static final String FUNC_SUM_NAME   = "SUM";
	private static final String FUNC_AVG_NAME   = "AVG";
	/**
	 * Alias read back by rs.getLong in both count methods; COUNT_COLS spells the same letter
	 * literally, so the two must change together.
	 */
	private static final String CNT_COLUMN = "c"; // count 默认列
	private static final String MAX_COLUMN = "m"; // MAX 默认列
	/**
	 * Shares the letter with MAX_COLUMN, which is harmless because max and min each select only
	 * their own single column.
	 */
	private static final String MIN_COLUMN = "m"; // MIN 默认列
	private static final String SUM_COLUMN = "s"; // SUM 默认列
	private static final String AVG_COLUMN = "a"; // AVG 默认列
	private static final String NULL = "NULL";
	/**
	 * Column list for count(stat, tbName, whereStr); its alias must equal CNT_COLUMN or the read
	 * by label fails.
	 */
	private static final String[] COUNT_COLS = {"COUNT(*) AS c"};
	
	/**
	 * Codes that tell echoSql which label to print; they serve as switch case labels, so they must
	 * stay distinct compile-time constants.
	 */
	private static final class ECHO_TYPE {
		static final short EXECUTE = 0;
		static final short QUERY   = 1;
		static final short INSERT  = 2;
		static final short UPDATE  = 3;
		static final short DELETE  = 4;
	}
	
	public static ResultSet getDatabases(Statement stat) throws SQLException {
		return getDatabases(stat, null);
	}
	
	/**
	 * likeStr is appended verbatim, so it must already be a quoted pattern, e.g.
	 * createPrefixSearchStr("test") gives 'test%' and produces SHOW DATABASES LIKE 'test%'.
	 */
	public static ResultSet getDatabases(Statement stat, String likeStr) throws SQLException {
		// 1.构造sql语句
		String sqlStr = SHOW+" "+DATABASES;
		
		if(likeStr!=null)
			sqlStr += " "+LIKE+" "+likeStr;
		return fullQuery(stat, sqlStr);
	}
	
	public static ResultSet getTables(Statement stat) throws SQLException {
		return getTables(stat, null, null);
	}
	
	public static ResultSet getTables(Statement stat, String likeStr) throws SQLException {
		return getTables(stat, likeStr, null);
	}
	
	/**
	 * The database clause goes before LIKE; getTables(stat, "'u%'", "shop") yields SHOW TABLES
	 * FROM shop LIKE 'u%'.
	 */
	public static ResultSet getTables(Statement stat, String likeStr, String database) throws SQLException {
		// 1.构造sql语句
		String sqlStr = SHOW+" "+TABLES;
		
		if(database!=null)
			sqlStr += " "+FROM+" "+database;
		if(likeStr!=null)
			sqlStr += " "+LIKE+" "+likeStr;
		
		return fullQuery(stat, sqlStr);
	}
	
	public static ResultSet getColumns(Statement stat, String table) throws SQLException {
		return getColumns(stat, table, null, null);
	}
	
	public static ResultSet getColumns(Statement stat, String table, String likeStr) throws SQLException {
		return getColumns(stat, table, likeStr, null);
	}
	
	/**
	 * Clauses are added in the order table, database, LIKE, each only when non-null; table "t"
	 * with database "db" yields SHOW COLUMNS FROM t FROM db.
	 */
	public static ResultSet getColumns(Statement stat, String table, String likeStr, String database) throws SQLException {
		// 1.构造sql语句
		String sqlStr = SHOW+" "+COLUMNS;
		
		if(table!=null)
			sqlStr += " "+FROM+" "+table;
		if(database!=null)
			sqlStr += " "+FROM+" "+database;
		if(likeStr!=null)
			sqlStr += " "+LIKE+" "+likeStr;
		
		return fullQuery(stat, sqlStr);
	}
	
	/**
	 * Returns a single-quoted literal with a backslash before each quote, backslash and slash, and
	 * named escapes for common control characters, so "it's" becomes 'it\'s'; null returns the
	 * bare keyword NULL so it can stand as an SQL null value.
	 */
	public static String formatSqlStr(String text) {
		if(text==null)
			return NULL;
		
		StringBuilder sb = new StringBuilder();
		sb.append('\'');
		
		char[] chArr = text.toCharArray();
		for(char ch : chArr) { // 转义字符串s,对于以下字符进行转义：' " \ 
		    switch(ch) {
		        case '"': // 引号
		            sb.append("\\\"");
		            break;
		        case '\'': //单引号
		            sb.append("\\'");
		            break;
		        case '\\': // 反斜杠
		            sb.append("\\\\");
		            break;
		        case '/':
		            sb.append("\\/");
		            break;
		        case '\b': // 退格
		            sb.append("\\b");
		            break;
		        case '\f': // 走纸换页
		            sb.append("\\f");
		            break;
		        case '\n': // 换行
		            sb.append("\\n");
		            break;
		        case '\r': // 回车
		            sb.append("\\r");
		            break;
		        case '\t': // 横向跳格
		            sb.append("\\t");
		            break;
		        default:
		        	// Other characters below space, such as code 1, are dropped rather than
		        	// escaped.
		        	if(ch<' ' && ch>=0)
		        		continue;
		        	sb.append(ch);
		    }
		}
		
		sb.append('\'');
		return sb.toString();
	}
	
	public static String createSearchStr(String text) {
		return createSearchStr(text, false, false);
	}
	
	public static String createPrefixSearchStr(String text) {
		return createSearchStr(text, true, false);
	}
	
	public static String createSuffixSearchStr(String text) {
		return createSearchStr(text, false, true);
	}
	
	/**
	 * Trims the text, escapes it as formatSqlStr does, and also escapes % and _; it then adds % on
	 * each side unless that side's flag is set. prefix=true drops the leading %, so values must
	 * start with the text: ("a_b", true, false) gives 'a\_b%'. A null text returns '%' whatever
	 * the flags are, which matches any non-null value.
	 */
	public static String createSearchStr(String text, boolean prefix, boolean suffix) {
		if(text == null)
			return "'%'";
		
		char[] chArr = text.trim().toCharArray();
		StringBuilder sb = new StringBuilder();
		sb.append(prefix ? "'" : "'%");
		
		for(char ch : chArr) { // 转义字符串s,对于以下字符进行转义：' " \ / % _
		    switch(ch) {
		        case '"': // 引号
		            sb.append("\\\"");
		            break;
		        case '\'': // 单引号
		            sb.append("\\'");
		            break;
		        // % and _ are escaped so that the caller's text matches them literally instead of
		        // as LIKE wildcards.
		        case '%': // 百分号
		            sb.append("\\%");
		            break;
		        case '_': // 下划线
		        	sb.append("\\_");
		        	break;
		        case '\\': // 反斜杠
		            // A backslash is quadrupled because the string-literal parser removes one
		            // level of escaping and LIKE's own escape handling removes another.
		            sb.append("\\\\\\\\");
		            break;
		        case '/':
		            sb.append("\\/");
		            break;
		        case '\b': // 退格
		            sb.append("\\b");
		            break;
		        case '\f': // 走纸换页
		            sb.append("\\f");
		            break;
		        case '\n': // 换行
		            sb.append("\\n");
		            break;
		        case '\r': // 回车
		            sb.append("\\r");
		            break;
		        case '\t': // 横向跳格
		            sb.append("\\t");
		            break;
		        default:
		        	if(ch<' ' && ch>=0)
		        		continue;
		        	sb.append(ch);
		    }
		}
		
		sb.append(suffix ? "'" : "%'");
		return sb.toString();
	}
	
	/**
	 * Clauses always come out in SQL order: WHERE, GROUP BY, ORDER BY, LIMIT. A null argument
	 * omits its clause, and null colNames selects *. For example, ("t", {"id","name"}, "id>3",
	 * null, "id", "10") gives SELECT id,name FROM t WHERE id>3 ORDER BY id LIMIT 10.
	 */
	public static String buildQuery(String tbName, String[] colNames,
			String whereStr, String groupStr, String orderStr, String limitStr) {
		// 1.构造sql语句
		StringBuilder sb = new StringBuilder();
		sb.append(SELECT).append(' ');
		
		if(colNames!=null) {
			for(int i=0;i<colNames.length;i++) {
				if(i!=0) sb.append(',');
				sb.append(colNames[i]);
			}
		} else sb.append('*');
		sb.append(' ').append(FROM).append(' ').append(tbName);
		
		if(whereStr!=null)
			sb.append(' ').append(WHERE).append(' ').append(whereStr);
		if(groupStr!=null)
			sb.append(' ').append(GROUP_BY).append(' ').append(groupStr);
		
		if(orderStr!=null)
			sb.append(' ').append(ORDER_BY).append(' ').append(orderStr);
		
		if(limitStr!=null)
			sb.append(' ').append(LIMIT).append(' ').append(limitStr);
		
		return sb.toString();
	}
	
	/**
	 * Same clause order as buildQuery, but with exactly one column and the whole text wrapped in
	 * parentheses, so it can follow IN or = inside another WHERE string.
	 */
	public static String buildSubQuery(String tbName, String colName,
			String whereStr, String groupStr, String orderStr, String limitStr) {
		// 1.构造sql语句
		StringBuilder sb = new StringBuilder();
		sb.append('(').append(SELECT).append(' ').append(colName).append(' ').
		   append(FROM).append(' ').append(tbName);
		
		if(whereStr!=null)
			sb.append(' ').append(WHERE).append(' ').append(whereStr);
		if(groupStr!=null)
			sb.append(' ').append(GROUP_BY).append(' ').append(groupStr);
		
		if(orderStr!=null)
			sb.append(' ').append(ORDER_BY).append(' ').append(orderStr);
		
		if(limitStr!=null)
			sb.append(' ').append(LIMIT).append(' ').append(limitStr);
		
		sb.append(')');
		
		return sb.toString();
	}
	
	/**
	 * Produces a column expression for colNames, e.g. funcSum("price", "total") gives SUM(price)
	 * AS total.
	 */
	public static String funcSum(String param, String colName) {
		return FUNC_SUM_NAME + "(" + param + ") " + AS + " " + colName;
	}
	
	public static String funcAvg(String param, String colName) {
		return FUNC_AVG_NAME + "(" + param + ") " + AS + " " + colName;
	}
	
	public static String funcMax(String param, String colName) {
		return FUNC_MAX_NAME + "(" + param + ") " + AS + " " + colName;
	}
	
	public static String funcMin(String param, String colName) {
		return FUNC_MIN_NAME + "(" + param + ") " + AS + " " + colName;
	}
	
	public static String funcCount(String param, String colName) {
		return FUNC_COUNT_NAME + "(" + param + ") " + AS + " " + colName;
	}
	
	/**
	 * Returns a fragment with a leading space, meant to be appended to an existing condition; null
	 * gives "" so the append changes nothing.
	 */
	public static String andWhereStr(String whereStr) {
		return whereStr == null ? "" : " "+AND+" "+whereStr;
	}
	
	public static String orWhereStr(String whereStr) {
		return whereStr == null ? "" : " "+OR+" "+whereStr;
	}
	
	/**
	 * Joins the non-null entries with AND, e.g. {"a=1", null, "b=2"} gives a=1 AND b=2. It returns
	 * null when nothing remains, which buildQuery, update and delete read as no WHERE clause.
	 */
	public static String andWhereStrs(String[] whereStrs) {
		if(whereStrs == null || whereStrs.length==0)
			return null;
		
		StringBuilder sb = new StringBuilder();
    	int solveWhereCnt = 0;
    	for(String whereStr : whereStrs) {
    		if(whereStr == null)
    			continue;
    		
    		if(solveWhereCnt>0) sb.append(" "+AND+" ");
    		sb.append(whereStr);
    		solveWhereCnt++;
    	}
    	
    	if(solveWhereCnt == 0)
    		return null;
    	else
    		return sb.toString();
	}
	
	/**
	 * Same joining with OR. The result is not parenthesized, so wrap it before combining it with
	 * AND conditions, since AND binds tighter.
	 */
	public static String orWhereStrs(String[] whereStrs) {
		if(whereStrs == null || whereStrs.length==0)
			return null;
		
		StringBuilder sb = new StringBuilder();
		int solveWhereCnt = 0;
		for(String whereStr : whereStrs) {
			if(whereStr == null)
				continue;
			
			if(solveWhereCnt>0) sb.append(" "+OR+" ");
			sb.append(whereStr);
			solveWhereCnt++;
		}
		
		if(solveWhereCnt == 0)
			return null;
		else
			return sb.toString();
	}
	
	public static String euqalStr(String valueA, String valueB) {
		return euqalStr(valueA, valueB, true); 
	}
	
	/**
	 * With isStr true, valueB becomes a quoted literal, so ("name", "bob") gives name='bob'; with
	 * isStr false, valueB is inserted as written, e.g. a number or a column name.
	 */
	public static String euqalStr(String valueA, String valueB, boolean isStr) {
		return valueA + "=" + (isStr ? formatSqlStr(valueB) : valueB);
	}
	
	/**
	 * Returns Statement.execute's flag, which is true when the first result is a ResultSet.
	 */
	public static boolean execute(Statement stat, String cmdStr) throws SQLException {
		return stat.execute(echoSql(ECHO_TYPE.EXECUTE, cmdStr));
	}
	
	public static ResultSet fullQuery(Statement stat, String sqlStr) throws SQLException {
		return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, sqlStr));
	}
	
	/**
	 * Runs the text from buildQuery; the returned ResultSet stays open for the caller.
	 */
	public static ResultSet query(Statement stat, String tbName, String[] colNames,
			String whereStr, String groupStr, String orderStr, String limitStr) throws SQLException {
		String queryStr =
			buildQuery(tbName, colNames, whereStr, groupStr, orderStr, limitStr);
		return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, queryStr));
	}
	
	/**
	 * Column names and values are written in the same array order, so [id=5, name="x"] gives
	 * INSERT INTO t(id,name)VALUES(5,'x'); each value is rendered by getValString.
	 */
	public static int insert(Statement stat, String tbName, DBValPair[] values) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append(INSERT).append(' ').append(INTO).append(' ').
		   append(tbName).append('(');
		
		for(int i=0;i<values.length;i++) {
			if(i!=0) sb.append(',');
			sb.append(values[i].colName);
		}
		sb.append(')').append(VALUES).append('(');
		
		for(int i=0;i<values.length;i++) {
			if(i!=0) sb.append(',');
			sb.append(getDBValPairVal(values[i]));
		}
		
		sb.append(')');
		return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
	}
	
	/**
	 * Writes one multi-row VALUES list. The row count is the longest colValues list, and shorter
	 * columns are padded by getDBMulValPairVal. Column a with [1,2] and column b with [9] give
	 * VALUES(1,9),(2,9).
	 */
	public static int insert(Statement stat, String tbName, DBMulValPair[] values) throws SQLException {
		StringBuilder sb = new StringBuilder();
		int maxRows = 0;
		sb.append(INSERT).append(' ').append(INTO).append(' ').
		   append(tbName).append('(');
		
		for(int i=0;i<values.length;i++) {
			if(i!=0) sb.append(',');
			sb.append(values[i].colName);
			
			if(maxRows<values[i].colValues.size())
				maxRows = values[i].colValues.size();
		}
		// With no values in any column nothing is run, and 0 is returned as the affected-row
		// count.
		if(maxRows == 0)
			return 0;
		
		sb.append(')').append(VALUES);
		for(int row=0;row<maxRows;row++) {
			sb.append(row>0 ? ",(" : "(");
			for(int i=0;i<values.length;i++) {
				if(i!=0) sb.append(',');
				sb.append(getDBMulValPairVal(values[i], row));
			}
			sb.append(')');
		}
		
		return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
	}
	
	/**
	 * A null whereStr leaves out WHERE, so every row in the table is updated.
	 */
	public static int update(Statement stat, String tbName, DBValPair[] values, String whereStr)
			throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append(UPDATE).append(' ').append(tbName).append(' ').
		   append(SET).append(' ');
		
		for(int i=0;i<values.length;i++) {
			if(i!=0) sb.append(',');
			sb.append(values[i].colName); sb.append('=');
			sb.append(getDBValPairVal(values[i]));
		}
		
		if(whereStr!=null)
			sb.append(' ').append(WHERE).append(' ').append(whereStr);
		return stat.executeUpdate(echoSql(ECHO_TYPE.UPDATE, sb.toString()));
	}
	
	/**
	 * A null whereStr leaves out WHERE, so every row is deleted.
	 */
	public static int delete(Statement stat, String tbName, String whereStr) 
	throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append(DELETE).append(' ').append(FROM).append(' ').
		   append(tbName);
		if(whereStr!=null)
			sb.append(' ').append(WHERE).append(' ').append(whereStr);
		
		return stat.executeUpdate(echoSql(ECHO_TYPE.DELETE, sb.toString()));
	}
	
	/**
	 * An empty result yields 0; the finally block closes rs even when reading the value throws.
	 */
	public static long count(Statement stat, String tbName, String whereStr) 
	throws SQLException {
		ResultSet rs = query(stat, tbName, COUNT_COLS, whereStr, null, null, null);
		try {
			return rs.next() ? rs.getLong(CNT_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}
	
	/**
	 * COUNT(column) counts only rows where that column is not NULL, unlike the COUNT(*) overload.
	 */
	public static long count(Statement stat, String tbName, String cntColName, String whereStr) 
	throws SQLException {
		String[] cntParam = {
				FUNC_COUNT_NAME+"("+cntColName+") "+AS+" "+CNT_COLUMN
		};
		
		ResultSet rs = query(stat, tbName, cntParam, whereStr, null, null, null);
		try {
			return rs.next() ? rs.getLong(CNT_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}
	
	/**
	 * When no rows match, MAX returns SQL NULL, which JDBC getLong reads as 0, so 0 can mean
	 * either no rows or a real maximum of 0; fractional values are truncated to long.
	 */
	public static long max(Statement stat, String tbName, String maxColName, String whereStr) 
	throws SQLException {
		String[] maxParam = {
				FUNC_MAX_NAME+"("+maxColName+") "+AS+" "+MAX_COLUMN
		};
		
		ResultSet rs = query(stat, tbName, maxParam, whereStr, null, null, null);
		try {
			return rs.next() ? rs.getLong(MAX_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}
	
	/**
	 * As with max, an SQL NULL minimum comes back as 0 from getLong.
	 */
	public static long min(Statement stat, String tbName, String minColName, String whereStr) 
	throws SQLException {
		String[] minParam = {
				FUNC_MIN_NAME+"("+minColName+") "+AS+" "+MIN_COLUMN
		};
		
		ResultSet rs = query(stat, tbName, minParam, whereStr, null, null, null);
		try {
			return rs.next() ? rs.getLong(MIN_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}
	
	/**
	 * Reads the value as double; SUM over no rows is NULL, which getDouble returns as 0.
	 */
	public static double sum(Statement stat, String tbName, String sumColName, String whereStr)
	throws SQLException {
		String[] sumParam = {
				FUNC_SUM_NAME+"("+sumColName+") "+AS+" "+SUM_COLUMN
		};
		
		ResultSet rs = query(stat, tbName, sumParam, whereStr, null, null, null);
		try {
			return rs.next() ? rs.getDouble(SUM_COLUMN) : 0;
		} finally {
			rs.close();
		}
	}
	
	/**
	 * AVG over no rows is NULL and comes back as 0.0, the same as a real average of zero.
	 */
	public static double avg(Statement stat, String tbName, String avgColName, String whereStr)
	throws SQLException {
		String[] avgParam = {
				FUNC_AVG_NAME+"("+avgColName+") "+AS+" "+AVG_COLUMN
		};
		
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
	
	/**
	 * A row past the end of this column's list reuses the column's first value, so a size of 1
	 * with row 3 returns value 0. An empty list gives NULL.
	 */
	private static String getDBMulValPairVal(DBMulValPair valuesPair, int row) {
		int size = valuesPair.colValues.size();
		if(size <= row)
			return size > 0 ? getDBMulValPairVal(valuesPair, 0) : NULL;
		
		DBMulValPair.ColValue value = valuesPair.colValues.get(row);
		return getValString(value.colObj);
	}
	
	/**
	 * Maps Java values to SQL literal text. Boolean becomes a bit literal (b'1' or b'0'), and
	 * numbers become their unquoted toString. Character, String and any unlisted type become
	 * quoted by formatSqlStr. Date types go through toDateTimeString.
	 */
	private static String getValString(Object val) {
		if(val == null)
			return NULL;
		
		if(val instanceof Boolean) {
			return ((Boolean)val).booleanValue() ? "b'1'" : "b'0'";
		} else if(val instanceof Byte) {
			return ((Byte)val).toString();
		} else if(val instanceof Character) {
			return formatSqlStr(((Character)val).toString());
		} else if(val instanceof Short) {
			return ((Short)val).toString();
		} else if(val instanceof Integer) {
			return ((Integer)val).toString();
		} else if(val instanceof Long) {
			return ((Long)val).toString();
		} else if(val instanceof Float) {
			return ((Float)val).toString();
		} else if(val instanceof Double) {
			return ((Double)val).toString();
		} else if(val instanceof String) {
			return formatSqlStr((String)val);
		} else if(val instanceof DBValPair.SqlString) {
			return ((DBValPair.SqlString)val).sql;
		} else if(val instanceof DBValPair.SqlTimestamp) {
			return toDateTimeString(((DBValPair.SqlTimestamp)val).toDate());
		} else if(val instanceof java.sql.Date) {
			return toDateTimeString((java.sql.Date)val);
		} else if(val instanceof java.sql.Time) {
			return toDateTimeString((java.sql.Time)val);
		} else if(val instanceof java.sql.Timestamp) {
			return toDateTimeString((java.sql.Timestamp)val);
		} else if(val instanceof java.util.Date) {
			return toDateTimeString((java.util.Date)val);
		} else {
			return formatSqlStr(val.toString());
		}
	}
	
	/**
	 * Uses the JVM's default time zone through Calendar.getInstance. Calendar months are
	 * zero-based, hence the +1. A java.sql.Date yields 'YYYY-MM-DD' only; every other Date,
	 * including Time, adds ' HH:MM:SS'. Milliseconds are dropped.
	 */
	public static String toDateTimeString(java.util.Date date) {
		if(date == null)
			return NULL;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		StringBuilder sb = new StringBuilder("'");
		sb.append(cal.get(Calendar.YEAR)).append("-");
		appendXX(sb, cal.get(Calendar.MONTH)+1).append("-");
		appendXX(sb, cal.get(Calendar.DAY_OF_MONTH));
		
		if(date instanceof java.sql.Date)
			return sb.append("'").toString();
		
		sb.append(' ');
		appendXX(sb, cal.get(Calendar.HOUR_OF_DAY)).append(':');
		appendXX(sb, cal.get(Calendar.MINUTE)).append(':');
		return appendXX(sb, cal.get(Calendar.SECOND)).append("'").toString();
	}
	
	/**
	 * Pads to two digits: 7 gives 07 and 12 gives 12.
	 */
	private static StringBuilder appendXX(StringBuilder sb, int num) {
		if(num >= 10)
			sb.append(num);
		else
			sb.append('0').append(num);
		return sb;
	}
	
	// prints the SQL only when debug is enabled
	private static String echoSql(short type, String sqlStr) {
		// Prints, for example, [MYSQL-QUERY]SELECT ..., with no space after the bracket; an
		// unknown type prints [MYSQL-]. The input is returned so that callers can wrap the text
		// inline.
		if(ConstFramework.getDebug()) {
			System.out.print("[MYSQL-");
			switch(type) {
			case ECHO_TYPE.DELETE:
				System.out.print("DELETE");
				break;
			case ECHO_TYPE.EXECUTE:
				System.out.print("EXECUTE");
				break;
			case ECHO_TYPE.INSERT:
				System.out.print("INSERT");
				break;
			case ECHO_TYPE.QUERY:
				System.out.print("QUERY");
				break;
			case ECHO_TYPE.UPDATE:
				System.out.print("UPDATE");
				break;
			default:
				break;
			}
			System.out.print("]");
			System.out.println(sqlStr);
		}
		return sqlStr;
	}
}
