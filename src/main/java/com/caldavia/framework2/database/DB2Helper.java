package com.caldavia.framework2.database;

import com.caldavia.framework2.constant.ConstFramework;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * DB2 数据库帮助类
 */
public class DB2Helper {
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
    private static final String ESCAPE = "ESCAPE";

    /**
     * Used by pageQuery only when no order is given. In that case the row numbering has no defined
     * order.
     */
    private static final String COL_ROWNUM_OVER_FUNC = "ROW_NUMBER() OVER()";
    private static final String FUNC_COUNT_NAME = "COUNT";
    private static final String FUNC_MAX_NAME = "MAX";
    private static final String FUNC_MIN_NAME = "MIN";
    private static final String FUNC_SUM_NAME = "SUM";
    private static final String FUNC_AVG_NAME = "AVG";

    /**
     * The aliases below are read back by name, so each must match the AS name used when the column
     * is built.
     */
    private static final String CNT_COLUMN = "c";
    private static final String MAX_COLUMN = "m";
    /**
     * min and max each select a single column, so the shared alias does not clash within one
     * query.
     */
    private static final String MIN_COLUMN = "m";
    private static final String SUM_COLUMN = "s";
    private static final String AVG_COLUMN = "a";

    private static final String NULL = "NULL";
    private static final String PAGE_TABLE_RENAME = "t";

    /**
     * The alias c here must equal CNT_COLUMN, which count reads back.
     */
    private static final String[] COUNT_COLS = new String[] { "COUNT(*) " + AS + " c"};

    /**
     * SQL输出类型
     */
    private static final class ECHO_TYPE {
        /**
         * These values only label the debug output in echoSql.
         */
        static final short EXECUTE = 0;         //执行
        static final short QUERY = 1;           //查询
        static final short INSERT = 2;          //插入
        static final short UPDATE = 3;          //更新
        static final short DELETE = 4;          //删除
    }

    /**
     * 获取所有表的名称
     * @param stat Statement
     * @return ResultSet
     * @throws SQLException 数据库异常
     */
    public static ResultSet getTables(final Statement stat) throws SQLException {
        return getTables(stat, null, null);
    }

    /**
     * 获取所有匹配(like)的表的名称
     * @param stat Statement
     * @param likeStr 表名likeStr
     * @return ResultSet
     * @throws SQLException 数据库异常
     */
    public static ResultSet getTables(final Statement stat, final String likeStr)
            throws SQLException {
        return getTables(stat, likeStr, null);
    }

    /**
     * 获取所有指定用户匹配(like)的表的名称
     * @param stat Statement
     * @param likeStr 表名likeStr
     * @param creator 用户名
     * @return ResultSet
     * @throws SQLException 数据库异常
     */
    public static ResultSet getTables(final Statement stat, final String likeStr,
                                      final String creator)
            throws SQLException {
        // type='T' limits the result to tables.
        String sqlStr = SELECT + " name " + FROM + " sysibm.systables " + WHERE +
                " type='T'";

        if (creator != null) {
            sqlStr += " " + AND + " creator=" + formatSqlStr(creator);
        }

        if (likeStr != null) {
            // The whole pattern is uppercased and appended without quoting. The caller must pass a
            // complete literal, for example from createSearchStr. Uppercasing also affects the
            // ESCAPE clause and any escaped characters.
            sqlStr += " " + AND + " name " + LIKE + " " + likeStr.toUpperCase();
        }

        sqlStr += " " + ORDER_BY + " name";

        return fullQuery(stat, sqlStr);
    }

    /**
     * 获取表所有列名称
     * @param stat Statement
     * @param table 表名
     * @return ResultSet
     * @throws SQLException 数据库异常
     */
    public static ResultSet getColumns(final Statement stat, final String table)
            throws SQLException {
        return getColumns(stat, table, null, null);
    }

    /**
     * 获取表所有匹配(like)列名称
     * @param stat Statement
     * @param table 表名
     * @param likeStr 列名likeStr
     * @return ResultSet
     * @throws SQLException 数据库异常
     */
    public static ResultSet getColumns(final Statement stat, final String table,
                                       final String likeStr)
            throws SQLException {
        return getColumns(stat, table, likeStr, null);
    }

    /**
     * 获取指定用户的表所有匹配(like)列名称
     * @param stat Statement
     * @param table 表名
     * @param likeStr 列名likeStr
     * @param creator 用户名
     * @return ResultSet
     * @throws SQLException 数据库异常
     */
    public static ResultSet getColumns(final Statement stat, final String table,
                                       final String likeStr, final String creator) throws SQLException {
        String sqlStr = SELECT + " " + "name " + FROM + " sysibm.syscolumns " + WHERE +
                " tbname=" + formatSqlStr(table);

        if (creator != null) {
            sqlStr += " " + AND + " tbcreator=" + formatSqlStr(creator);
        }

        if (likeStr != null) {
            // Same rule as for tables: likeStr must already be a quoted pattern, and it is
            // uppercased in full.
            sqlStr += " " + AND + " name " + LIKE + " " + likeStr.toUpperCase();
        }

        // Columns come back in their declared order (colno), not by name.
        sqlStr += " " + ORDER_BY + " colno";

        return fullQuery(stat, sqlStr);
    }

    /**
     * 创建Sql字符串(将特殊字符进行导字处理)
     * @param str 指定字符串Str
     * @return 返回Sql字符串
     */
    public static String formatSqlStr(String str) {
        if (str == null) {
            // Null becomes the unquoted NULL keyword, so euqalStr(c, null) yields c=NULL.
            return NULL;
        }

        StringBuilder sb = new StringBuilder();
        sb.append('\'');

        char chs[] = str.toCharArray();
        for (char ch : chs) {
            switch (ch) {
                case '\b':      //退格符
                case '\f':      //换页符
                case '\n':      //换行符
                case '\r':      //回车符
                case '\t':      //横向制表符
                    sb.append(ch);
                    break;
                case '\'':      //单引号
                    // A single quote inside a SQL literal is written as two quotes. O'Neil becomes
                    // 'O''Neil'.
                    sb.append("''");
                    break;
                default:
                    // Any other character below a space is dropped from the literal. The five
                    // control characters above are kept as they are.
                    if (ch < ' ' && ch >= 0) {
                        continue;
                    }
                    sb.append(ch);
            }
        }

        sb.append('\'');
        return sb.toString();
    }

    /**
     * 创建查找Str (将'%'';'\'';' ;特殊字符进行导字处理,前后带'',带模糊查找'%')
     * @param str 查找Str
     * @return 返回Str
     */
    public static String createSearchStr(String str) {
        return createSearchStr(str, false, false);
    }

    /**
     * 创建查找Str (将'%'';'\'';' ;特殊字符进行导字处理,前面带'',后边带'',后面带模糊查找'%')
     * @param str 查找Str
     * @return 返回Str
     */
    public static String createPrefixSearchStr(String str) {
        return createSearchStr(str, true, false);
    }

    /**
     * 创建查找Str (将'%'';'\'';' ;特殊字符进行导字处理,前面带'',后边带'',前面带模糊查找'%')
     * @param str 查找Str
     * @return 返回Str
     */
    public static String createSuffixSearchStr(String str) {
        return createSearchStr(str, false, true);
    }

    /**
     * 创建查找Str (将'%'';'\'';' ;特殊字符进行导字处理)
     * @param str 查找Str
     * @param bPrefix 是否在前面增加'',不增加模糊查找
     * @param bSuffix 是否在后面增加'',不增加模糊查找
     * @return 返回Str
     */
    public static String createSearchStr(String str, boolean bPrefix,
                                         boolean bSuffix) {
        if (str == null) {
            // A null search matches any non-null value. It carries no ESCAPE clause and is not
            // trimmed.
            return "'%'";
        }

        // Leading and trailing whitespace is removed here, unlike in formatSqlStr.
        char chs[] = str.trim().toCharArray();

        StringBuilder sb = new StringBuilder();
        // bPrefix drops the leading %, and bSuffix drops the trailing %.
        // createPrefixSearchStr("ab_") gives 'ab\_%' ESCAPE '\'.
        sb.append(bPrefix ? "'" : "'%");

        for (char ch : chs) {
            switch (ch) {
                case '\b':      //退格符
                case '\f':      //换页符
                case '\n':      //换行符
                case '\r':      //回车符
                case '\t':      //横向制表符
                    sb.append(ch);
                    break;
                case '\'':      //单引号
                    sb.append("''");
                    break;
                case '_':
                    // Underscore, percent and backslash are escaped with a backslash so they match
                    // literally under the ESCAPE clause below.
                    sb.append("\\_");
                    break;
                case '%':
                    sb.append("\\%");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                default:
                    if (ch < ' ' && ch >= 0) {
                        continue;
                    }
                    sb.append(ch);
            }
        }

        sb.append(bSuffix ? "'" : "%'");
        // The backslashes added above only act as escapes because of this ESCAPE clause. Without
        // it, a value such as a_b would match any character in place of the underscore.
        sb.append(" " + ESCAPE + " '\\'");
        return sb.toString();
    }

    /**
     * 构建单表查询字符串(如果where、groupby、orderBy为null则不增加相关语句)
     * @param tbName 表名
     * @param cols 列名(数组)
     * @param whereStr where语句
     * @param groupStr groupby语句
     * @param orderStr orderBy语句
     * @return 查询sql的Str
     */
    public static String buildQuery(String tbName, String[] cols,
                                    String whereStr, String groupStr, String orderStr) {
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT + " ");

        // Null cols selects *. An empty array leaves nothing between SELECT and FROM.
        if (cols != null) {
            for (int i = 0; i < cols.length; i++) {
                if (i != 0) {
                    sb.append(',');
                }
                sb.append(cols[i]);
            }
        } else {
            sb.append('*');
        }

        sb.append(" " + FROM + " " + tbName);

        if (whereStr != null) {
            sb.append(" " + WHERE + " " + whereStr);
        }

        if (groupStr != null) {
            sb.append(" " + GROUP_BY + " " + groupStr);
        }

        if (orderStr != null) {
            sb.append(" " + ORDER_BY + " " + orderStr);
        }

        return sb.toString();
    }

    /**
     * 构建单表子查询字符串(如果where、groupby、orderBy为null则不增加相关语句)
     * @param tbName 表名
     * @param col 列名(单列)
     * @param whereStr where语句
     * @param groupStr groupby语句
     * @param orderStr orderBy语句
     * @return 查询sql的Str
     */
    public static String buildSubQuery(String tbName, String col,
                                       String whereStr, String groupStr, String orderStr) {
        StringBuilder sb = new StringBuilder();
        // The parentheses let the result be embedded directly, for example after IN.
        sb.append("(" + SELECT + " ");
        sb.append(col);

        sb.append(" " + FROM + " " + tbName);

        if (whereStr != null) {
            sb.append(" " + WHERE + " " + whereStr);
        }

        if (groupStr != null) {
            sb.append(" " + GROUP_BY + " " + groupStr);
        }

        if (orderStr != null) {
            sb.append(" " + ORDER_BY + " " + orderStr);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * 创建求和函数sql语句
     * @param str SUM中的参数
     * @param asCol as后的参数
     * @return SUM sql
     */
    public static String funcSum(String str, String asCol) {
        return FUNC_SUM_NAME + "(" + str + ") " + AS + " " + asCol;
    }

    /**
     * 创建求平均值函数sql语句
     * @param str AVG中的参数
     * @param asCol as后的参数
     * @return AVG sql
     */
    public static String funcAvg(String str, String asCol) {
        return FUNC_AVG_NAME + "(" + str + ") " + AS + " " + asCol;
    }

    /**
     * 创建求最大值函数sql语句
     * @param str MAX中的参数
     * @param asCol as后的参数
     * @return MAX sql
     */
    public static String funcMax(String str, String asCol) {
        return FUNC_MAX_NAME + "(" + str + ") " + AS + " " + asCol;
    }

    /**
     * 创建求最小值函数sql语句
     * @param str MIN中的参数
     * @param asCol as后的参数
     * @return MIN sql
     */
    public static String funcMin(String str, String asCol) {
        return FUNC_MIN_NAME + "(" + str + ") " + AS + " " + asCol;
    }

    /**
     * 创建计数函数sql语句
     * @param str COUNT中的参数
     * @param asCol as后的参数
     * @return COUNT sql
     */
    public static String funcCount(String str, String asCol) {
        return FUNC_COUNT_NAME + "(" + str + ") " + AS + " " + asCol;
    }

    /**
     * 构造WhereAnd字符串
     * @param andStr and字符串
     * @return 带AND Str
     */
    public static String andWhereStr(String andStr) {
        // Returns an empty string for null so the result can be concatenated directly.
        return (andStr == null) ? "" : " " + AND + " " + andStr;
    }

    /**
     * 构造WhereOr字符串
     * @param orStr or字符串
     * @return 带OR Str
     */
    public static String orWhereStr(String orStr) {
        // Returns an empty string for null so the result can be concatenated directly.
        return (orStr == null) ? "" : " " + OR + " " + orStr;
    }

    /**
     * 构造WhereAnd字符串
     * @param whereStrs and字符串
     * @return 如字符串数组为null则返回null
     */
    public static String andWhereStrs(String[] whereStrs) {
        if (whereStrs == null || whereStrs.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int solveWhereCnt = 0;

        for (String str : whereStrs) {
            if (str == null) {
                continue;
            }

            if (solveWhereCnt > 0) {
                sb.append(" " + AND + " ");
            }

            sb.append(str);
            ++solveWhereCnt;
        }

        // Null entries are skipped. If all entries are null, the result is null, which buildQuery
        // treats as no WHERE clause. {"a=1", null, "b=2"} gives a=1 AND b=2. No parentheses are
        // added, so an OR result joined with AND needs them from the caller.
        return (solveWhereCnt == 0) ? null : sb.toString();
    }

    /**
     * 构造WhereOr字符串
     * @param whereStrs or字符串
     * @return 如字符串数组为null则返回null
     */
    public static String orWhereStrs(String[] whereStrs) {
        if (whereStrs == null || whereStrs.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int solveWhereCnt = 0;

        for (String str : whereStrs) {
            if (str == null) {
                continue;
            }

            if (solveWhereCnt > 0) {
                sb.append(" " + OR + " ");
            }

            sb.append(str);
            ++solveWhereCnt;
        }

        // Same skipping rule as andWhereStrs. Wrap the result in parentheses before combining it
        // with AND.
        return (solveWhereCnt == 0) ? null : sb.toString();
    }

    /**
     * 构造相等字符串,字符串按String处理
     * @param columnName 字段名
     * @param value 字段值
     * @return 字段相等字符串
     */
    public static String euqalStr(String columnName, String value) {
        return euqalStr(columnName, value, true);
    }

    /**
     * 构造相等字符串
     * @param columnName 字段名
     * @param value 字段值
     * @param bIsStr 是否是字符串(字符串则进行导字处理)
     * @return 字段相等字符串
     */
    public static String euqalStr(String columnName, String value, boolean bIsStr) {
        // When bIsStr is false, the value is inserted as written, so it must already be valid SQL.
        return columnName + "=" + (bIsStr ? formatSqlStr(value) : value);
    }

    /**
     * 执行SQL语句
     * @param stat Statement
     * @param cmdStr sql
     * @return true(有ResultSet）,false(更新记录数或无结果)
     * @throws SQLException 数据库异常
     */
    public static boolean execute(Statement stat, String cmdStr) throws SQLException {
        // The JDBC result is true when the statement produced a ResultSet, and false for an update
        // count or no result.
        return stat.execute(echoSql(ECHO_TYPE.EXECUTE, cmdStr));
    }

    /**
     * 执行查询SQL语句
     * @param stat Statement
     * @param querySql sql
     * @return ResultSet
     * @throws SQLException 数据库异常
     */
    public static ResultSet fullQuery(Statement stat, String querySql) throws SQLException {
        return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, querySql));
    }

    /**
     * 基础单表查询（无分页)
     * @param stat Statement
     * @param tbName 表名
     * @param cols 列名(数组)
     * @param whereStr where语句
     * @param groupStr groupby语句
     * @param orderStr orderBy语句
     * @return ResultSet
     * @throws SQLException 数据库异常
     */
    public static ResultSet query(Statement stat, String tbName, String[] cols,
                                  String whereStr, String groupStr, String orderStr)
            throws SQLException {
        String queryStr = buildQuery(tbName, cols, whereStr, groupStr, orderStr);
        return stat.executeQuery(echoSql(ECHO_TYPE.QUERY, queryStr));
    }

    /**
     * 基础单表查询(分页)
     * @param stat Statement
     * @param tbName 表名
     * @param cols 列名(数组)
     * @param whereStr where语句
     * @param groupStr groupby语句
     * @param orderStr orderBy语句
     * @param rowNumColName rowNum列名(查询的别名）
     * @param pageCur 当前页数
     * @param pageSize 每页的条数
     * @return ResultSet
     * @throws SQLException 数据库异常
     */
    public static ResultSet pageQuery(Statement stat, String tbName, String[] cols,
                                      String whereStr, String groupStr, String orderStr, String rowNumColName,
                                      int pageCur, int pageSize) throws SQLException {
        // 从指定表中查询记录
        String simpleQuery = buildQuery(tbName, cols, whereStr, groupStr, orderStr);
        // 行号按查询的排序编号，OVER() 不保证沿用子查询的顺序
        String rowNumFunc = orderStr == null ? COL_ROWNUM_OVER_FUNC : "ROW_NUMBER() OVER(" + ORDER_BY + " " + orderStr + ")";

        // 表名改成:  (simpleQuery) t) t
        String finalQuery = SELECT + " * " + FROM + "(" + SELECT + " " +
                rowNumFunc + " " + AS + " " + rowNumColName + "," +
                PAGE_TABLE_RENAME + ".* " +
                FROM + "(" + simpleQuery + ")" + PAGE_TABLE_RENAME + ")" +
                WHERE + " " + rowNumColName + "<=" + (pageCur + 1) * pageSize + " " +
                AND + " " + rowNumColName + ">" + pageCur * pageSize + " " +
                ORDER_BY + " " + rowNumColName;
        // pageCur is zero-based. With pageCur 2 and pageSize 10, the outer filter keeps row
        // numbers 21 to 30. The result set starts with the rowNumColName column, followed by the
        // columns of the inner query.
        return fullQuery(stat, finalQuery);
    }

    /**
     * 插入记录
     * @param stat Statement
     * @param tbName 表名
     * @param values Sql记录
     * @return 更新的记录数
     * @throws SQLException 数据库异常
     */
    public static int insert(Statement stat, String tbName, DBValPair[] values)
            throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(INSERT + " " + INTO + " " + tbName + "(");

        // 拼结Sql字段Str
        for (int i = 0; i < values.length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(values[i].colName);      // 默认不作转义处理
        }

        sb.append(")" + VALUES + "(");

        // 拼结SqlValue字段Str
        for (int i = 0; i < values.length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(getDBValPairVal(values[i]));
        }

        sb.append(")");

        return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
    }

    /**
     * 插入多条记录
     * @param stat Statement
     * @param tbName 表名
     * @param values Sql多记录
     * @return 更新的记录数
     * @throws SQLException 数据库异常
     */
    public static int insert(Statement stat, String tbName, DBMulValPair[] values)
            throws SQLException {
        StringBuilder sb = new StringBuilder();

        // The row count is the longest value list of any column. Shorter lists are padded by
        // getDBMulValPairVal.
        int maxRows = 0;
        sb.append(INSERT + " " + INTO + " " + tbName + "(");

        // 拼结Sql字段Str
        for (int i = 0; i < values.length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(values[i].colName);     // 默认不作转义处理

            // 获取对象记录数最大的记录
            if (maxRows < values[i].colValues.size()) {
                maxRows = values[i].colValues.size();
            }
        }

        // When every list is empty, or values is empty, nothing is sent to the database and 0 is
        // returned.
        if (maxRows == 0) {
            return 0;
        }

        sb.append(")" + VALUES);

        // 拼结SqlValue字段Str
        for (int row = 0; row < maxRows; row++) {
            // Produces one multi-row VALUES clause, (..),(..), so all rows go in a single
            // statement.
            sb.append((row > 0) ? ",(" : "(");

            for (int i = 0; i < values.length; i++) {
                if (i != 0) {
                    sb.append(',');
                }

                sb.append(getDBMulValPairVal(values[i], row));
            }

            sb.append(")");
        }

        return stat.executeUpdate(echoSql(ECHO_TYPE.INSERT, sb.toString()));
    }

    /**
     * 更新记录
     * @param stat Statement
     * @param tbName 表名
     * @param values 更新SqlValue
     * @param whereStr where语句
     * @return 更新的记录数
     * @throws SQLException 数据库异常
     */
    public static int update(Statement stat, String tbName, DBValPair[] values,
                             String whereStr) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(UPDATE + " " + tbName + " " + SET + " ");

        // 拼结SqlValue字段Str
        for (int i = 0; i < values.length; i++) {
            if (i != 0) {
                sb.append(',');
            }

            sb.append(values[i].colName);      // 默认不作转义处理
            sb.append("=");
            sb.append(getDBValPairVal(values[i]));
        }

        // A null whereStr omits WHERE, so every row of the table is updated.
        if (whereStr != null) {
            sb.append(" " + WHERE + " " + whereStr);
        }

        return stat.executeUpdate(echoSql(ECHO_TYPE.UPDATE, sb.toString()));
    }

    /**
     * 删除记录
     * @param stat Statement
     * @param tbName 表名
     * @param whereStr where语句
     * @return 删除的记录数
     * @throws SQLException 数据库异常
     */
    public static int delete(Statement stat, String tbName, String whereStr)
            throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(DELETE + " " + FROM + " " + tbName);

        // A null whereStr omits WHERE, so every row of the table is deleted.
        if (whereStr != null) {
            sb.append(" " + WHERE + " " + whereStr);
        }

        return stat.executeUpdate(echoSql(ECHO_TYPE.DELETE, sb.toString()));
    }

    /**
     * 查询记录数
     * @param stat Statement
     * @param tbName 表名
     * @param whereStr where语句
     * @return 查询的记录数
     * @throws SQLException 数据库异常
     */
    public static long count(Statement stat, String tbName, String whereStr)
            throws SQLException {
        ResultSet rs = query(stat, tbName, COUNT_COLS, whereStr, null, null);

        try {
            // COUNT always returns one row. The fallback of 0 covers an empty result set.
            return rs.next() ? rs.getLong(CNT_COLUMN) : 0;
        } finally {
            // Only the ResultSet is closed. The Statement stays open for the caller.
            rs.close();
        }
    }

    /**
     * 查询记录数
     * @param stat Statement
     * @param tbName 表名
     * @param column 要统计的列
     * @param whereStr where语句
     * @return 查询的记录数
     * @throws SQLException 数据库异常
     */
    public static long count(Statement stat, String tbName, String column,
                             String whereStr) throws SQLException {
        String[] cols = new String[] { funcCount(column, CNT_COLUMN)};

        ResultSet rs = query(stat, tbName, cols, whereStr, null, null);

        try {
            return rs.next() ? rs.getLong(CNT_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }

    /**
     * 查询最大值
     * @param stat Statement
     * @param tbName 表名
     * @param column 要统计的列
     * @param whereStr where语句
     * @return 查询的最大值
     * @throws SQLException 数据库异常
     */
    public static long max(Statement stat, String tbName, String column,
                           String whereStr) throws SQLException {
        String[] cols = new String[] { funcMax(column, MAX_COLUMN)};

        ResultSet rs = query(stat, tbName, cols, whereStr, null, null);

        try {
            // MAX over no rows is SQL NULL, which getLong reports as 0. An empty set and a maximum
            // of 0 look the same.
            return rs.next() ? rs.getLong(MAX_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }

    /**
     * 查询最小值
     * @param stat Statement
     * @param tbName 表名
     * @param column 要统计的列
     * @param whereStr where语句
     * @return 查询的最小值
     * @throws SQLException 数据库异常
     */
    public static long min(Statement stat, String tbName, String column,
                           String whereStr) throws SQLException {
        String[] cols = new String[] { funcMin(column, MIN_COLUMN)};

        ResultSet rs = query(stat, tbName, cols, whereStr, null, null);

        try {
            // As with max, an empty set and a minimum of 0 both return 0.
            return rs.next() ? rs.getLong(MIN_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }

    /**
     * 查询和值
     * @param stat Statement
     * @param tbName 表名
     * @param column 要统计的列
     * @param whereStr where语句
     * @return 列的值
     * @throws SQLException 数据库异常
     */
    public static double sum(Statement stat, String tbName, String column,
                             String whereStr) throws SQLException {
        String[] cols = new String[] { funcSum(column, SUM_COLUMN)};

        ResultSet rs = query(stat, tbName, cols, whereStr, null, null);

        try {
            // SUM over no rows is SQL NULL, which getDouble reports as 0.
            return rs.next() ? rs.getDouble(SUM_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }

    /**
     * 查询平均值
     * @param stat Statement
     * @param tbName 表名
     * @param column 要统计的列
     * @param whereStr where语句
     * @return 列的值
     * @throws SQLException 数据库异常
     */
    public static double avg(Statement stat, String tbName, String column,
                             String whereStr) throws SQLException {
        String[] cols = new String[] { funcAvg(column, AVG_COLUMN)};

        ResultSet rs = query(stat, tbName, cols, whereStr, null, null);

        try {
            // AVG over no rows is SQL NULL, which getDouble reports as 0.
            return rs.next() ? rs.getDouble(AVG_COLUMN) : 0;
        } finally {
            rs.close();
        }
    }

    /**
     * 获取DBValPair中value转化为Str
     * @param valuePair DBValPair
     * @return Value Str
     */
    private static String getDBValPairVal(DBValPair valuePair) {
        return getValString(valuePair.colValue);
    }

    /**
     * 获取DBMulValPair中指定行的value转化为Str
     * @param valuesPair DBMulValPair
     * @param row 指定行
     * @return Value Str
     */
    private static String getDBMulValPairVal(DBMulValPair valuesPair, int row) {
        int size = valuesPair.colValues.size();

        if (size <= row) {
            // Rows beyond this column's list reuse its first value, and an empty list gives NULL.
            // For example, a column with one value in a three-row insert repeats that value in all
            // three rows.
            return (size > 0) ? getDBMulValPairVal(valuesPair, 0) : NULL;
        }

        DBMulValPair.ColValue value = valuesPair.colValues.get(row);
        return getValString(value.colObj);
    }

    /**
     * 转化ValueList数值转成SQL的值
     * @param val ValueList数值
     * @return SQL的值的值
     */
    private static String getValString(Object val) {
        if (val == null) {
            return NULL;
        }

        if (val instanceof Boolean) {
            // Booleans are written as 1 and 0.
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
            // SqlString content goes into the statement unquoted, so it can carry an expression or
            // a function call.
            return ((DBValPair.SqlString) val).sql;
        }

        if (val instanceof DBValPair.SqlTimestamp) {
            return toDateTimeString(((DBValPair.SqlTimestamp) val).toDate());
        }

        // Date, Time and Timestamp all reach the same method. The format is chosen there from the
        // runtime type.
        if (val instanceof Date) {
            return toDateTimeString((Date) val);
        }

        if (val instanceof Time) {
            return toDateTimeString((Time) val);
        }

        if (val instanceof Timestamp) {
            return toDateTimeString((Timestamp) val);
        }

        if (val instanceof java.util.Date) {
            return toDateTimeString((java.util.Date) val);
        }

        // Any other type is written as its toString() text, quoted and escaped.
        return formatSqlStr(val.toString());
    }

    /**
     * 时间参数转String
     * @param date Date
     * @return 返回YYYY-MM-DD HH:MM:SS（Time 返回 HH:MM:SS）
     */
    public static String toDateTimeString(java.util.Date date) {
        if (date == null) {
            return NULL;
        }

        // Time prints as HH:MM:SS via its own toString().
        if (date instanceof Time) {
            return "'" + date + "'";
        }

        // Fields are taken in the default time zone of the JVM.
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        StringBuilder sb = new StringBuilder("'");

        sb.append(c.get(Calendar.YEAR)).append("-");
        // Calendar months are zero-based, hence the +1.
        appendXX(sb, c.get(Calendar.MONTH) + 1).append("-");
        appendXX(sb, c.get(Calendar.DAY_OF_MONTH));

        // java.sql.Date keeps only the date part. Other dates, including Timestamp, keep whole
        // seconds, and fractions are dropped.
        if (date instanceof Date) {
            return sb.append("'").toString();
        }

        sb.append(' ');
        appendXX(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
        appendXX(sb, c.get(Calendar.MINUTE)).append(':');
        return appendXX(sb, c.get(Calendar.SECOND)).append("'").toString();
    }

    /**
     * 填充2位数字
     * @param sb StringBuilder
     * @param num 数字
     * @return StringBuilder
     */
    private static StringBuilder appendXX(StringBuilder sb, int num) {
        // Pads single digits only: 7 becomes 07 and 12 stays 12. The year is not padded.
        if (num >= 10) {
            sb.append(num);
        } else {
            sb.append('0').append(num);
        }

        return sb;
    }

    /**
     * 控制台输出Sql命令
     * @param type ECHO_TYPE
     * @param sqlStr sql字符串
     * @return 返回 sqlStr
     */
    private static String echoSql(short type, String sqlStr) {
        // Prints only in debug mode. The SQL is returned unchanged either way, so callers can wrap
        // it inline.
        if (ConstFramework.getDebug()) {
            System.out.print("[DB2SQL-");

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
                default:
                    break;
            }

            System.out.print("]");
            System.out.println(sqlStr);
        }

        return sqlStr;
    }

}
