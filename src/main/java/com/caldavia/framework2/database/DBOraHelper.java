/*
 * Builds Oracle SQL text by joining strings and runs it on a JDBC Statement that the caller
 * supplies. The literal helpers (formatSqlStr, createSearchStr, getValString, toDateTimeString)
 * turn Java values into quoted SQL literals. The builder helpers (buildQuery, buildSubQuery,
 * andWhereStrs, the func methods) put clauses together. The execute, query, insert, update, delete
 * and aggregate methods combine the two and pass each final string through echoSql, which prints
 * it when the framework debug flag is on. Every method is static and every field is a constant, so
 * nothing is kept between calls, and the caller owns the Statement and any ResultSet returned.
 */
package com.caldavia.framework2.database;

import com.caldavia.framework2.constant.ConstFramework;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class DBOraHelper {

    private static final String SELECT = "SELECT";
    private static final String FROM = "FROM";
    private static final String INTO = "INTO";
    private static final String WHERE = "WHERE";
    private static final String LIKE = "LIKE";
    private static final String ORDER_BY = "ORDER BY";
    private static final String GROUP_BY = "GROUP BY";
    private static final String INSERT = "INSERT";
    private static final String UPDATE = "UPDATE";
    private static final String DELETE = "DELETE";
    private static final String VALUES = "VALUES";
    private static final String SET = "SET";
    private static final String AS = "AS";
    private static final String AND = "AND";
    private static final String OR = "OR";
    private static final String UNION = "UNION";
    private static final String ESCAPE = "ESCAPE";
    private static final String TABLE_DUAL = "DUAL";
    private static final String COL_ROWNUM = "ROWNUM";
    private static final String FUNC_COUNT_NAME = "COUNT";
    private static final String FUNC_MAX_NAME = "MAX";
    private static final String FUNC_MIN_NAME = "MIN";
    private static final String FUNC_SUM_NAME = "SUM";
    private static final String FUNC_AVG_NAME = "AVG";
    private static final String CNT_COLUMN = "c";
    private static final String MAX_COLUMN = "m";
    private static final String MIN_COLUMN = "m";
    private static final String SUM_COLUMN = "s";
    private static final String AVG_COLUMN = "a";
    private static final String NULL = "NULL";
    /**
     * Alias that pageQuery gives its inner query, so that "t.*" can select all of that query's
     * columns beside ROWNUM.
     */
    private static final String PAGE_TABLE_RENAME = "t";
    /**
     * Fixed select list for the three-argument count; its alias c is the name that CNT_COLUMN
     * reads back.
     */
    private static final String[] COUNT_COLS = {"COUNT(*) AS c"};

    /**
     * Tags passed to echoSql; they only choose the label printed in front of the statement.
     */
    private static final class ECHO_TYPE {
        static final short EXECUTE = 0;
        static final short QUERY = 1;
        static final short INSERT = 2;
        static final short UPDATE = 3;
        static final short DELETE = 4;
    }


    
    public static ResultSet getTables(Statement stat) throws SQLException {
        return getTables(stat, null, null);
    }
    public static ResultSet getTables(Statement stat, String likeStr) throws SQLException {
        return getTables(stat, likeStr, null);
    }
    /**
     * Lists the names in all_tables, optionally filtered by owner and by a LIKE pattern, ordered
     * by name. Each condition is put in front of the one before it: creator gives "owner='X'",
     * then likeStr gives "table_name LIKE P AND owner='X'". andWhereStr returns "" when nothing
     * came before, so a lone condition ends without AND.
     */
    public static ResultSet getTables(Statement stat, String likeStr, String creator) throws SQLException {
        String sqlStr = "SELECT table_name FROM all_tables";
        String whereStr = null;
        if (creator != null) whereStr = "owner=" + formatSqlStr(creator) + andWhereStr(whereStr);
        // likeStr goes in as raw SQL after being uppercased, so it must already be a quoted
        // pattern such as the output of createSearchStr.
        if (likeStr != null) whereStr = "table_name LIKE " + likeStr.toUpperCase() + andWhereStr(whereStr);
        if (whereStr != null) sqlStr += " WHERE " + whereStr;
        sqlStr += " ORDER BY table_name";
        return fullQuery(stat, sqlStr);
    }
    public static ResultSet getColumns(Statement stat, String table) throws SQLException {
        return getColumns(stat, table, null, null);
    }
    public static ResultSet getColumns(Statement stat, String table, String likeStr) throws SQLException {
        return getColumns(stat, table, likeStr, null);
    }
    /**
     * table is quoted and compared exactly, so it must match the stored case of the name, which is
     * uppercase for unquoted Oracle identifiers. Ordering by column_id returns the columns in
     * their declared order.
     */
    public static ResultSet getColumns(Statement stat, String table, String likeStr, String creator) throws SQLException {
        String sqlStr = "SELECT column_name FROM all_tab_columns WHERE table_name=" + formatSqlStr(table);
        if (creator != null) sqlStr += " AND owner=" + formatSqlStr(creator);
        if (likeStr != null) sqlStr += " AND column_name LIKE " + likeStr.toUpperCase();
        sqlStr += " ORDER BY column_id";
        return fullQuery(stat, sqlStr);
    }

    /**
     * Turns a Java string into a single-quoted SQL literal. Each quote is doubled, control
     * characters below 32 other than backspace, tab, newline, form feed and carriage return are
     * dropped, and everything else is copied. Null gives the bare keyword NULL without quotes, so
     * the result fits straight after "=" or inside VALUES. Example: O'Neil becomes 'O''Neil'.
     */
    public static String formatSqlStr(String str) {
        if (str == null) return NULL;
        StringBuilder sb = new StringBuilder();
        sb.append('\'');
        char[] ca = str.toCharArray();
        for (char c : ca) {
            switch (c) {
                case '\b':
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                    sb.append(c);
                    break;
                case '\'':
                    sb.append("''");
                    break;
                default:
                    // Empty branch: the character is left out of the literal.
                    if (c < 32 && c >= 0) {
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    public static String createSearchStr(String str) {
        return createSearchStr(str, false, false);
    }
    public static String createPrefixSearchStr(String str) {
        return createSearchStr(str, true, false);
    }
    public static String createSuffixSearchStr(String str) {
        return createSearchStr(str, false, true);
    }
    /**
     * Builds a LIKE pattern literal followed by an ESCAPE clause. The input is trimmed, %, _ and
     * backslash get a backslash so they match literally, and quotes are doubled as in
     * formatSqlStr. prefix=true drops the leading % so the text must match at the start, and
     * suffix=true drops the trailing %. Example: ("50%_off", true, false) gives '50\%\_off%'
     * ESCAPE '\'. Null gives '%' with no ESCAPE clause.
     */
    public static String createSearchStr(String str, boolean prefix, boolean suffix) {
        if (str == null) return "'%'";
        char[] ca = str.trim().toCharArray();
        StringBuilder sb = new StringBuilder();
        sb.append(prefix ? "'" : "'%");
        for (char c : ca) {
            switch (c) {
                case '\b':
                case '\t':
                case '\n':
                case '\f':
                case '\r':
                    sb.append(c);
                    break;
                case '\'':
                    sb.append("''");
                    break;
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
                    if (c < 32 && c >= 0) {
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        sb.append(suffix ? "'" : "%'");
        // The ESCAPE clause makes backslash the escape character, which the \%, \_ and \\
        // sequences above depend on; without it the backslashes would be matched as plain text.
        sb.append(" ").append(ESCAPE).append(" '\\'");
        return sb.toString();
    }

    /**
     * Builds SELECT cols FROM tbName [WHERE] [GROUP BY] [ORDER BY]. Every argument but tbName may
     * be null to leave its part out, and null colNames gives *. All pieces go in raw, so values
     * inside whereStr must already be formatted. Example: ("emp", {"id","name"}, "dept=3", null,
     * "id") gives "SELECT id,name FROM emp WHERE dept=3 ORDER BY id".
     */
    public static String buildQuery(String tbName, String[] colNames, String whereStr, String groupStr, String orderStr) {
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT).append(' ');
        if (colNames != null) {
            for (int i = 0; i < colNames.length; i++) {
                if (i != 0) sb.append(',');
                sb.append(colNames[i]);
            }
        } else sb.append('*');
        sb.append(' ').append(FROM).append(' ').append(tbName);
        if (whereStr != null) sb.append(' ').append(WHERE).append(' ').append(whereStr);
        if (groupStr != null) sb.append(' ').append(GROUP_BY).append(' ').append(groupStr);
        if (orderStr != null) sb.append(' ').append(ORDER_BY).append(' ').append(orderStr);
        return sb.toString();
    }
    /**
     * Same clauses as buildQuery for one column, wrapped in parentheses so the result can be
     * placed inside another statement's condition.
     */
    public static String buildSubQuery(String tbName, String colName, String whereStr, String groupStr, String orderStr) {
        StringBuilder sb = new StringBuilder();
        sb.append('(').append(SELECT).append(' ');
        sb.append(colName).append(' ').append(FROM).append(' ').append(tbName);
        if (whereStr != null) sb.append(' ').append(WHERE).append(' ').append(whereStr);
        if (groupStr != null) sb.append(' ').append(GROUP_BY).append(' ').append(groupStr);
        if (orderStr != null) sb.append(' ').append(ORDER_BY).append(' ').append(orderStr);
        sb.append(')');
        return sb.toString();
    }
    /**
     * Each func method returns "FUNC(param) AS colName", meant as an entry of buildQuery's
     * colNames; param is inserted raw.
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
     * Returns " AND cond", or "" for null, so it can be appended directly after an existing
     * condition. No parentheses are added, so when it is mixed with OR, SQL precedence applies and
     * AND binds tighter.
     */
    public static String andWhereStr(String whereStr) {
        return whereStr == null ? "" : " " + AND + " " + whereStr;
    }
    public static String orWhereStr(String whereStr) {
        return whereStr == null ? "" : " " + OR + " " + whereStr;
    }

    /**
     * Joins the non-null entries with AND and skips nulls without leaving extra separators. It
     * returns null, not "", when the array is null, empty or all null, so the result can go
     * straight into buildQuery to leave out WHERE. Example: {"a=1", null, "b=2"} gives "a=1 AND
     * b=2".
     */
    public static String andWhereStrs(String[] whereStrs) {
        if (whereStrs == null || whereStrs.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        int solveWhereCnt = 0;
        for (String whereStr : whereStrs) {
            if (whereStr == null) continue;
            if (solveWhereCnt > 0) sb.append(" ").append(AND).append(" ");
            sb.append(whereStr);
            solveWhereCnt++;
        }
        return solveWhereCnt == 0 ? null : sb.toString();
    }
    /**
     * The OR form; neither the entries nor the result get parentheses, so wrap the result before
     * joining it with AND conditions.
     */
    public static String orWhereStrs(String[] whereStrs) {
        if (whereStrs == null || whereStrs.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        int solveWhereCnt = 0;
        for (String whereStr : whereStrs) {
            if (whereStr == null) continue;
            if (solveWhereCnt > 0) sb.append(" ").append(OR).append(" ");
            sb.append(whereStr);
            solveWhereCnt++;
        }
        return solveWhereCnt == 0 ? null : sb.toString();
    }
    public static String euqalStr(String valueA, String valueB) {
        return euqalStr(valueA, valueB, true);
    }
    /**
     * Builds "valueA=valueB". When bIsStr is true, valueB is quoted by formatSqlStr and null
     * becomes "valueA=NULL"; when false, valueB goes in raw, as for numbers or column names.
     */
    public static String euqalStr(String valueA, String valueB, boolean bIsStr) {
        return valueA 
                + "=" 
                + (bIsStr ? formatSqlStr(valueB) : valueB);
    }

    /**
     * Each runner passes its SQL through echoSql, which returns the string unchanged and only
     * prints it in debug mode.
     */
    public static boolean execute(Statement stat, String cmdStr) throws SQLException {
        return stat.execute(echoSql(ECHO_TYPE.EXECUTE, cmdStr));
    }
    public static ResultSet fullQuery(Statement stat, String sqlStr) throws SQLException {
        return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, sqlStr));
    }
    public static ResultSet query(Statement stat, String tbName, String[] colNames, String whereStr, String groupStr, String orderStr) throws SQLException {
        String queryStr = buildQuery(tbName, colNames, whereStr, groupStr, orderStr);
        return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, queryStr));
    }
    /**
     * pageCur is zero-based. Example: pageCur 2 and pageSize 10 give inner ROWNUM<=30 and outer
     * alias >20, so rows 21 to 30 come back. The outer filter uses the alias because ROWNUM>20 at
     * the same query level returns no rows in Oracle. Each result row starts with the
     * rowNumColName column.
     */
    public static ResultSet pageQuery(Statement stat, String tbName, String[] colNames, String whereStr, String groupStr, String orderStr, String rowNumColName, int pageCur, int pageSize) throws SQLException {
        // ORDER BY stays inside this innermost query, so ROWNUM is assigned after sorting and page
        // numbering follows orderStr.
        String simpleQuery = buildQuery(tbName, colNames, whereStr, groupStr, orderStr);
        // ROWNUM paging: keeps rows numbered (pageCur * pageSize, (pageCur + 1) * pageSize]
        String finalQuery =
                SELECT + " * " + FROM + "(" +
                      SELECT + " " + COL_ROWNUM + " AS " + rowNumColName + "," + PAGE_TABLE_RENAME + ".* " +
                      FROM + "(" + simpleQuery + ")"  + PAGE_TABLE_RENAME + " " +
                      WHERE + " " + COL_ROWNUM + "<=" + ((pageCur + 1) * pageSize) +
                ")" + WHERE + " " + rowNumColName + ">" + (pageCur * pageSize)
                ;
        return fullQuery(stat, finalQuery);
    }

    /**
     * Builds INSERT INTO tb(c1,c2)VALUES(v1,v2), with each value rendered by getValString, and
     * returns the row count from executeUpdate. Names and values come from the same array in the
     * same order, so the two lists line up.
     */
    public static int insert(Statement stat, String tbName, DBValPair[] values) throws SQLException {
        StringBuilder sb = new StringBuilder();

        sb.append(INSERT).append(' ').append(INTO).append(' ').append(tbName);
        sb.append('(');
        for (int i = 0; i < values.length; i++) {
            if (i != 0) sb.append(',');
            sb.append(values[i].colName);
        }
        sb.append(')').append(VALUES).append('(');
        for (int i = 0; i < values.length; i++) {
            if (i != 0) sb.append(',');
            sb.append(getDBValPairVal(values[i]));
        }
        sb.append(')');
        return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
    }
    /**
     * Inserts several rows in one statement as INSERT INTO tb(cols) SELECT ... FROM DUAL UNION ALL
     * SELECT ... FROM DUAL. The number of rows is the length of the longest colValues list. A
     * shorter list repeats its first value and an empty list gives NULL. Example: a=[1,2,3] and
     * b=[9] give rows (1,9), (2,9), (3,9).
     */
    public static int insert(Statement stat, String tbName, DBMulValPair[] values) throws SQLException {
        StringBuilder sb = new StringBuilder();
        int maxRows = 0;
        sb.append(INSERT).append(' ').append(INTO).append(' ').append(tbName);
        sb.append('(');
        for (int i = 0; i < values.length; i++) {
            if (i != 0) sb.append(',');
            sb.append(values[i].colName);
            if (maxRows < values[i].colValues.size()) maxRows = values[i].colValues.size();
        }
        // When every list is empty, returns 0 before any SQL is built or sent.
        if (maxRows == 0) return 0;
        sb.append(')');
        for (int row = 0; row < maxRows; row++) {
            // UNION ALL keeps identical rows; plain UNION would merge them and insert fewer rows
            // than requested.
            sb.append(" ").append(row > 0 ? UNION + " ALL " + SELECT : SELECT).append(" ");
            for (int i = 0; i < values.length; i++) {
                if (i != 0) sb.append(',');
                sb.append(getDBMulValPairVal(values[i], row));
            }
            sb.append(" ").append(FROM).append(" ").append(TABLE_DUAL);
        }

        return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
    }
    /**
     * Builds UPDATE tb SET c1=v1,c2=v2 [WHERE ...] and returns the affected count; a null whereStr
     * updates every row of the table.
     */
    public static int update(Statement stat, String tbName, DBValPair[] values, String whereStr) throws SQLException {
        StringBuilder sb = new StringBuilder();

        sb.append(UPDATE).append(' ').append(tbName).append(" ").append(SET).append(" ");
        for (int i = 0; i < values.length; i++) {
            if (i != 0) sb.append(',');
            sb.append(values[i].colName);
            sb.append("=");
            sb.append(getDBValPairVal(values[i]));
        }
        if (whereStr != null) sb.append(' ').append(WHERE).append(' ').append(whereStr);

        return stat.executeUpdate(echoSql(ECHO_TYPE.UPDATE, sb.toString()));
    }
    /**
     * A null whereStr deletes every row of the table.
     */
    public static int delete(Statement stat, String tbName, String whereStr) throws SQLException {
        StringBuilder sb = new StringBuilder();

        sb.append(DELETE).append(' ').append(FROM).append(' ').append(tbName);
        if (whereStr != null) sb.append(' ').append(WHERE).append(' ').append(whereStr);

        return stat.executeUpdate(echoSql(ECHO_TYPE.DELETE, sb.toString()));
    }

    /**
     * Reads the count back through alias c and returns 0 if no row comes back. The ResultSet is
     * closed in finally even when reading throws, while the Statement stays open for the caller.
     */
    public static long count(Statement stat, String tbName, String whereStr) throws SQLException {
        ResultSet rs = query(stat, tbName, COUNT_COLS, whereStr, null, null);
        try {
            return rs.next() ? rs.getLong(CNT_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }
    /**
     * COUNT(col) counts only the rows where cntColName is not NULL, unlike COUNT(*).
     */
    public static long count(Statement stat, String tbName, String cntColName, String whereStr) throws SQLException {
        String[] cntParam = {FUNC_COUNT_NAME + "(" + cntColName + ") " + AS + " " + CNT_COLUMN};
        ResultSet rs = query(stat, tbName, cntParam, whereStr, null, null);
        try {
            return rs.next() ? rs.getLong(CNT_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }    
    /**
     * MAX over no matching rows is SQL NULL, which getLong reads as 0, so an empty match and a
     * real maximum of 0 return the same value.
     */
    public static long max(Statement stat, String tbName, String maxColName, String whereStr) throws SQLException {
        String[] maxParam = {FUNC_MAX_NAME + "(" + maxColName + ") " + AS + " " + MAX_COLUMN};
        ResultSet rs = query(stat, tbName, maxParam, whereStr, null, null);
        try {
            return rs.next() ? rs.getLong(MAX_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }
    /**
     * As with max, no matching rows give NULL, which is read as 0.
     */
    public static long min(Statement stat, String tbName, String minColName, String whereStr) throws SQLException {
        String[] minParam = {FUNC_MIN_NAME + "(" + minColName + ") " + AS + " " + MIN_COLUMN};
        ResultSet rs = query(stat, tbName, minParam, whereStr, null, null);
        try {
            return rs.next() ? rs.getLong(MIN_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }
    /**
     * The sum is read as a double; with no matching rows SUM is NULL and getDouble returns 0.0.
     */
    public static double sum(Statement stat, String tbName, String sumColName, String whereStr) throws SQLException {
        String[] sumParam = {FUNC_SUM_NAME + "(" + sumColName + ") " + AS + " " + SUM_COLUMN};
        ResultSet rs = query(stat, tbName, sumParam, whereStr, null, null);
        try {
            return rs.next() ? rs.getDouble(SUM_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }
    /**
     * AVG of no rows is NULL, returned as 0.0.
     */
    public static double avg(Statement stat, String tbName, String avgColName, String whereStr) throws SQLException {
        String[] avgParam = {FUNC_AVG_NAME + "(" + avgColName + ") " + AS + " " + AVG_COLUMN};
        ResultSet rs = query(stat, tbName, avgParam, whereStr, null, null);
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
     * A row past the end of the list falls back to element 0, where the recursive call is always
     * in range. An empty list gives NULL.
     */
    private static String getDBMulValPairVal(DBMulValPair valuesPair, int row) {
        int size = valuesPair.colValues.size();
        if (size <= row) {
            return size > 0 ? getDBMulValPairVal(valuesPair, 0) : NULL;
        }
        DBMulValPair.ColValue value = valuesPair.colValues.get(row);
        return getValString(value.colObj);
    }
    /**
     * Maps a value to SQL text by its runtime type, checked in order. Null becomes NULL, Boolean
     * becomes 1 or 0, and numbers use toString unquoted. Character and String are quoted through
     * formatSqlStr, and DBValPair.SqlString is inserted as raw SQL. Date and time types go through
     * to_date, and anything else is quoted from toString(). java.sql.Date, Time and Timestamp
     * extend java.util.Date, so they are tested before it.
     */
    private static String getValString(Object val) {
        if (val == null) {
            return NULL;
        }
        if (val instanceof Boolean) {
            return (Boolean) val ? "1" : "0";
        }
        if (val instanceof Byte) {
            return ((Byte) val).toString();
        }
        if (val instanceof Character) {
            return formatSqlStr(((Character) val).toString());
        }
        if (val instanceof Short) {
            return ((Short) val).toString();
        }
        if (val instanceof Integer) {
            return ((Integer) val).toString();
        }
        if (val instanceof Long) {
            return ((Long) val).toString();
        }
        if (val instanceof Float) {
            return ((Float) val).toString();
        }
        if (val instanceof Double) {
            return ((Double) val).toString();
        }
        if (val instanceof String) {
            return formatSqlStr((String) val);
        }
        if (val instanceof DBValPair.SqlString) {
            return ((DBValPair.SqlString) val).sql;
        }
        if (val instanceof DBValPair.SqlTimestamp) {
            return toDateTimeString(((DBValPair.SqlTimestamp)val).toDate());
        }
        if (val instanceof java.sql.Date) {
            return toDateTimeString((java.sql.Date) val);
        }
        if (val instanceof java.sql.Time) {
            return toDateTimeString((java.sql.Time) val);
        }
        if (val instanceof java.sql.Timestamp) {
            return toDateTimeString((java.sql.Timestamp) val);
        }
        if (val instanceof java.util.Date) {
            return toDateTimeString((java.util.Date) val);
        }
        return formatSqlStr(val.toString());
    }
    /**
     * Uses the default Calendar, so fields follow the JVM's default time zone. Calendar months
     * start at 0, hence the +1. java.sql.Date keeps only the date. Every other Date, including
     * Time and Timestamp, gets the date plus time to the second, and milliseconds and nanoseconds
     * are dropped. The result looks like to_date('YYYY-MM-DD HH:MI:SS','yyyy-mm-dd hh24:mi:ss').
     */
    public static String toDateTimeString(java.util.Date date) {
        if (date == null) return NULL;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        StringBuilder sb = new StringBuilder("'");
        sb.append(c.get(Calendar.YEAR)).append("-");
        appendXX(sb, c.get(Calendar.MONTH) + 1).append("-");
        appendXX(sb, c.get(Calendar.DAY_OF_MONTH));
        // Date here is the imported java.sql.Date, so only SQL dates stop after the day.
        if (date instanceof Date) {
            return wrapToDateFunc(sb.append("'").toString(), false);
        }
        sb.append(' ');
        appendXX(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
        appendXX(sb, c.get(Calendar.MINUTE)).append(':');
        return wrapToDateFunc(appendXX(sb, c.get(Calendar.SECOND)).append("'").toString(), true);
    }
    /**
     * The masks must match the layout toDateTimeString writes; hh24 matches the 0 to 23 hours
     * taken from HOUR_OF_DAY.
     */
    public static String wrapToDateFunc(String dateSqlStr, boolean hasTime) {
        String format = hasTime ? "'yyyy-mm-dd hh24:mi:ss'" : "'yyyy-mm-dd'";
        return "to_date(" + dateSqlStr + "," + format + ")";
    }
    /**
     * Pads 0 to 9 with a leading zero to two digits; values of 10 or more are appended as they
     * are.
     */
    private static StringBuilder appendXX(StringBuilder sb, int num) {
        if (num >= 10) sb.append(num);
        else sb.append('0').append(num);
        return sb;
    }
    /**
     * When ConstFramework.getDebug() is true, prints "[ORASQL-TYPE]" and the SQL to standard
     * output. It always returns sqlStr unchanged, so callers can wrap it inline.
     */
    private static String echoSql(short type, String sqlStr) {
        if (ConstFramework.getDebug()) {
            System.out.print("[ORASQL-");
            switch (type) {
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
