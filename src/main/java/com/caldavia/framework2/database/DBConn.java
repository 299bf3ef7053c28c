/*
 * Holds one JDBC connection together with the url and credentials that opened it, so it can reopen
 * or clone itself. The constructor connects first, then works out the database type from the URL
 * prefix, falling back to the driver's product name. The type then decides how statements are
 * created. getNewDBStat is synchronized and reconnects when the connection reports closed.
 */
package com.caldavia.framework2.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 数据库连接（抽象自java.sql.Connection）.
 * <br>类型：1 MySQL/MariaDB，2 SQL Server，3 Oracle，4 DB2，5 SQLite，0 未知
 */
public class DBConn {

    private final String url;
    private final String user;
    private final String passwd;
    private final short type;
    /**
     * Volatile because getNewDBStat may replace it under its lock while isClosed and close read it
     * without locking.
     */
    private volatile Connection conn;

    /**
     * 构造函数（用户名和密码均为null时只用url连接）.
     *
     * @param url JDBC连接地址
     * @param user 用户名
     * @param passwd 密码
     * @throws DBException
     */
    public DBConn(String url, String user, String passwd) throws DBException {
        this.url = url;
        this.user = user;
        this.passwd = passwd;
        // Connect before type detection, since an unrecognised URL needs the live connection's
        // metadata.
        this.conn = connect();
        short t = getType(url);
        if (t == 0) {
            try {
                t = getType(conn.getMetaData().getDatabaseProductName());
            } catch (SQLException ex) {
                // Release the open connection before failing, since the caller never receives this
                // object to close it.
                close(this);
                throw new DBException(ex);
            }
        }
        this.type = t;
    }

    private Connection connect() throws DBException {
        try {
            // The URL-only overload is used only when both are null; one null with the other set
            // still goes to the three-argument call.
            if (user == null && passwd == null) {
                return DriverManager.getConnection(url);
            }
            return DriverManager.getConnection(url, user, passwd);
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

    /**
     * 由JDBC地址或数据库产品名判断类型.
     */
    private static short getType(String name) {
        // Lower-cased so "jdbc:MySQL:" and "MySQL" both map to 1; null becomes empty and falls
        // through to 0.
        String s = name == null ? "" : name.toLowerCase();
        if (s.startsWith("jdbc:mysql:") || s.startsWith("jdbc:mariadb:")
                || s.startsWith("mysql") || s.startsWith("mariadb")) {
            return 1;
        } else if (s.startsWith("jdbc:sqlserver:") || s.startsWith("jdbc:jtds:sqlserver:")
                || s.contains("sql server")) {
            // SQL Server product names are matched with contains rather than a prefix, e.g.
            // "Microsoft SQL Server".
            return 2;
        } else if (s.startsWith("jdbc:oracle:") || s.startsWith("oracle")) {
            return 3;
        } else if (s.startsWith("jdbc:db2:") || s.startsWith("db2")) {
            return 4;
        } else if (s.startsWith("jdbc:sqlite:") || s.startsWith("sqlite")) {
            return 5;
        }
        return 0;
    }

    /**
     * 关闭连接（忽略异常）.
     *
     * @param conn 要关闭的连接
     */
    public static void close(DBConn conn) {
        if (conn != null && conn.conn != null) {
            try {
                conn.conn.close();
            } catch (SQLException ex) { }
        }
    }

    /**
     * 以相同的地址、用户名和密码新建连接.
     *
     * @return 新连接
     * @throws DBException
     */
    public DBConn getClone() throws DBException {
        return new DBConn(url, user, passwd);
    }

    /**
     * 新建语句对象（连接已关闭时重新连接）.
     *
     * @return 语句对象
     * @throws DBException
     */
    public synchronized DBStat getNewDBStat() throws DBException {
        // Reconnects with the stored credentials; isClosed may itself throw DBException if the
        // check fails.
        if (isClosed()) {
            conn = connect();
        }
        try {
            // SQLite (type 5) gets a default forward-only statement; other types get scrollable,
            // read-only result sets.
            Statement stat = type == 5 ? conn.createStatement()
                    : conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            return new DBStat(stat, type);
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

    /**
     * 连接是否关闭.
     *
     * @return 是否关闭
     * @throws DBException
     */
    public boolean isClosed() throws DBException {
        try {
            return conn.isClosed();
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
}
