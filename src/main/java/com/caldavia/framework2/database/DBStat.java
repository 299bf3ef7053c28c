/*
 * Wraps a JDBC Statement so that every SQLException reaches callers as a DBException, and carries
 * a short type code that is passed unchanged to each DBResult it builds. Callers construct it with
 * a non-null Statement, run SQL through execute, executeUpdate or executeQuery, read the outcome,
 * then close it. Every operation reaches the driver through the synchronized getOrigin accessor.
 * The static close helper gives null-safe cleanup that never throws.
 */
package com.caldavia.framework2.database;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Statement操作类（抽象自java.sql.Statement）
 */
public class DBStat
{
    /**
     * Never null after construction, because both constructors reject a null Statement.
     */
    private Statement stat;
    /**
     * Defaults to 0 with the one-argument constructor; this class only stores it and forwards it
     * to DBResult.
     */
    private short type;
    
    /**
     * 构造函数
     * @param stat
     * @throws DBException 
     */
    public DBStat(Statement stat) throws DBException
    {
        if(stat == null) throw new DBException("statement is null");
        this.stat = stat;
        this.type = 0;
    }
    
    /**
     * 构造函数
     * @param stat
     * @param type
     * @throws DBException 
     */
    public DBStat(Statement stat, short type) throws DBException
    {
        if(stat == null) throw new DBException("statement is null");
        this.stat = stat;
        this.type = type;
    }
    
    /**
     * 获取Statement对象
     * @return Statement对象
     */
    public synchronized Statement getOrigin()
    {
        return this.stat;
    }
    
    /**
     * 获取类型
     * @return 
     */
    public short getType()
    {
        return this.type;
    }
    
    /**
     * statement是否关闭
     * @return 是否关闭
     */
    public boolean isClosed() throws DBException
    {
        try
        {
            return this.getOrigin().isClosed();
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
        catch(AbstractMethodError ex)
        {
            // A driver whose Statement has no isClosed implementation throws AbstractMethodError,
            // so the statement is treated as open and close still calls the driver.
            return false;
        }
    }
    
    /**
     * 关闭
     * @throws DBException
     */
    public void close() throws DBException
    {
        // Skipping an already closed statement avoids asking the driver to close it a second time.
        if(this.isClosed() == false)
        {
            try
            {
                this.getOrigin().close();
            }
            catch(SQLException ex)
            {
                throw new DBException(ex);
            }
        }
    }
    
    /**
     * 执行sql
     * @param sql
     * @return 返回是结果集还是更新计数
     * @throws DBException
     */
    public boolean execute(String sql) throws DBException
    {
        try
        {
            // Per JDBC, true means getResultSet holds the result and false means getUpdateCount
            // does.
            return this.getOrigin().execute(sql);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 返回查询结果
     * @return 结果集
     * @throws DBException
     */
    public DBResult getResultSet() throws DBException
    {
        try
        {
            // JDBC returns null here when the current result is an update count or there are no
            // more results, and that null is wrapped as is.
            return new DBResult(this.getOrigin().getResultSet(), this.type);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 返回更新计数
     * @return 更新计数
     */
    public int getUpdateCount() throws DBException
    {
        try
        {
            // JDBC returns -1 when the current result is a result set or there are no more
            // results.
            return this.getOrigin().getUpdateCount();
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 更新记录
     * @param sql 待执行的语句
     * @return 更新行数
     * @throws DBException 
     */
    public int executeUpdate(String sql) throws DBException
    {
        try
        {
            return this.getOrigin().executeUpdate(sql);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 执行查询语句
     * @param sql 待执行的查询语句
     * @return 查询结果
     * @throws DBException 
     */
    public DBResult executeQuery(String sql) throws DBException
    {
        try
        {
            return new DBResult(this.getOrigin().executeQuery(sql), this.type);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 关闭statement
     * @param stat 要关闭的statement
     */
    public static void close(DBStat stat)
    {
        try
        {
            // Any DBException from isClosed or close is discarded, so this can sit in a finally
            // block without masking an earlier exception.
            if(stat != null && stat.isClosed() == false) stat.close();
        }
        catch(DBException ex) { }
    }
}
