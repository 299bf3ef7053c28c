/*
 * Wraps a JDBC ResultSet so that callers move the cursor and read column values, and every
 * SQLException reaches them as a DBException. Each operation goes through getOrigin to the one
 * result set fixed at construction, so the cursor position and the driver's wasNull flag are
 * shared by all calls. The two-argument getters call the matching one-argument getter first and
 * only then ask wasNull, so the read has to be the last one made before that check. When the type
 * field is 5, the date, time and timestamp getters read the column as text and convert it to
 * milliseconds through parseSQLiteDate instead of using the driver's own conversion.
 */
package com.caldavia.framework2.database;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ResultSet操作类（抽象自java.sql.ResultSet）
 */
public class DBResult
{
    /**
     * Assigned once by a constructor and never replaced, so every method in this class acts on the
     * same cursor and the same wasNull state.
     */
    private ResultSet rs;
    /**
     * Zero unless the two-argument constructor supplies another value; in this class only the
     * value 5 changes behaviour, and only in the date, time and timestamp getters.
     */
    private short type;
    
    /**
     * 构造函数
     * @param rs ResultSet对象
     * @throws DBException 
     */
    public DBResult(ResultSet rs) throws DBException
    {
        // Rejecting null here means getOrigin can never hand back null, so none of the other
        // methods checks before calling into the result set.
        if(rs == null) throw new DBException("result set is null");
        this.rs = rs;
        this.type = 0;
    }
    
    /**
     * 构造函数
     * @param rs ResultSet对象
     * @param type 类型
     * @throws DBException 
     */
    public DBResult(ResultSet rs, short type) throws DBException
    {
        if(rs == null) throw new DBException("result set is null");
        this.rs = rs;
        // Any short is accepted without a range check; values other than 5 behave exactly like the
        // default 0.
        this.type = type;
    }
    
    /**
     * 获取java.sql.ResultSet对象
     * @return java.sql.ResultSet对象
     */
    public synchronized ResultSet getOrigin()
    {
        // The lock covers only this field read and is released before the caller uses the result,
        // so calls made on the returned result set are not serialized by this method.
        return this.rs;
    }
    
    /**
     * 获取类型
     * @return 
     */
    public short getType()
    {
        // Returns the value given at construction, which is 0 when the one-argument constructor
        // was used.
        return this.type;
    }
    
    /**
     * 结果集对象是否关闭
     * @return result set是否关闭
     * @throws DBException 
     */
    public boolean isClosed() throws DBException
    {
        try
        {
            // Driver errors are rewrapped so that callers of this class only have to handle
            // DBException.
            return this.getOrigin().isClosed();
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
        catch(AbstractMethodError ex)
        {
            // A driver class with no implementation of isClosed raises AbstractMethodError when it
            // is invoked. That case is reported as still open, so close then always goes on to
            // call close on the result set.
            return false;
        }
    }
    
    /**
     * 关闭result set
     * @throws DBException 
     */
    public void close() throws DBException
    {
        // Closing is skipped when the result set already reports closed. If isClosed itself fails
        // with an SQLException, the DBException escapes before close is attempted.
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
     * 移动到第一条
     * @return 是否存在
     * @throws DBException 
     */
    public boolean first() throws DBException
    {
        try
        {
            // In JDBC, first and last need a scrollable result set, so on a forward-only one the
            // driver's SQLException comes back as DBException. Returns false when the result set
            // has no rows.
            return this.getOrigin().first();
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 移动到最后一条
     * @return 是否存在
     * @throws DBException 
     */
    public boolean last() throws DBException
    {
        try
        {
            // On an empty result set this returns false and leaves no current row, so any getter
            // called afterwards fails in the driver.
            return this.getOrigin().last();
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 移动到指定位置
     * @param row
     * @return 是否存在
     * @throws DBException 
     */
    public boolean absolute(int row) throws DBException
    {
        try
        {
            // Row numbers start at 1, and a negative value counts back from the end, so
            // absolute(-1) moves to the last row. A number past either end returns false and
            // leaves the cursor outside the rows.
            return this.getOrigin().absolute(row);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 移动到下一条
     * @return 是否存在
     * @throws DBException 
     */
    public boolean next() throws DBException
    {
        try
        {
            // The cursor starts before the first row, so next must succeed once before any getter
            // is called. It returns false after the last row, which ends the usual while(next())
            // loop.
            return this.getOrigin().next();
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 返回当前行号
     * @return 
     * @throws DBException 
     */
    public int getRow() throws DBException
    {
        try
        {
            // Returns 0 when there is no current row, for example before the first successful next
            // or after next has returned false.
            return this.getOrigin().getRow();
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列是否为空
     * @param columnLabel
     * @return 是否为空
     * @throws DBException 
     */
    public boolean isNull(String columnLabel) throws DBException
    {
        try
        {
            // The value is read and discarded because wasNull only answers for the column read
            // most recently. After this call, that most recent column is this one.
            this.getObject(columnLabel);
            return this.getOrigin().wasNull();
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列是否为空
     * @param columnIndex
     * @return 是否为空
     * @throws DBException 
     */
    public boolean isNull(int columnIndex) throws DBException
    {
        try
        {
            // Works the same way as the label form. JDBC column indexes begin at 1, so an index of
            // 0 or one above the column count makes the driver throw, and that surfaces as
            // DBException.
            this.getObject(columnIndex);
            return this.getOrigin().wasNull();
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public Object getObject(String columnLabel, Object defaultVal) throws DBException
    {
        try
        {
            Object o = this.getObject(columnLabel);
            // wasNull must come straight after the read of this column. If another getter ran
            // between the two, the choice of default would depend on that other column instead.
            return this.getOrigin().wasNull() ? defaultVal : o;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public Object getObject(int columnIndex, Object defaultVal) throws DBException
    {
        try
        {
            Object o = this.getObject(columnIndex);
            // With a null defaultVal this returns the same result as the one-argument getObject. A
            // non-null default replaces only SQL NULL.
            return this.getOrigin().wasNull() ? defaultVal : o;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public boolean getBoolean(String columnLabel, boolean defaultVal) throws DBException
    {
        try
        {
            boolean b = this.getBoolean(columnLabel);
            // JDBC reports SQL NULL as false, so wasNull is the only way to tell it apart from a
            // stored false. With defaultVal true, NULL yields true, while a stored false still
            // yields false.
            return this.getOrigin().wasNull() ? defaultVal : b;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public boolean getBoolean(int columnIndex, boolean defaultVal) throws DBException
    {
        try
        {
            boolean b = this.getBoolean(columnIndex);
            return this.getOrigin().wasNull() ? defaultVal : b;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public byte getByte(String columnLabel, byte defaultVal) throws DBException
    {
        try
        {
            byte b = this.getByte(columnLabel);
            // Example: a NULL column reads as 0 and wasNull is true, so getByte(col, (byte) -1)
            // returns -1, while a stored 0 returns 0.
            return this.getOrigin().wasNull() ? defaultVal : b;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public byte getByte(int columnIndex, byte defaultVal) throws DBException
    {
        try
        {
            byte b = this.getByte(columnIndex);
            return this.getOrigin().wasNull() ? defaultVal : b;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public short getShort(String columnLabel, short defaultVal) throws DBException
    {
        try
        {
            short s = this.getShort(columnLabel);
            return this.getOrigin().wasNull() ? defaultVal : s;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public short getShort(int columnIndex, short defaultVal) throws DBException
    {
        try
        {
            short s = this.getShort(columnIndex);
            return this.getOrigin().wasNull() ? defaultVal : s;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public int getInt(String columnLabel, int defaultVal) throws DBException
    {
        try
        {
            int i = this.getInt(columnLabel);
            // Worked case: for SQL NULL the inner getInt gives 0 and wasNull is true, so
            // getInt(col, -1) yields -1. For a stored 0, wasNull is false and 0 comes back.
            return this.getOrigin().wasNull() ? defaultVal : i;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public int getInt(int columnIndex, int defaultVal) throws DBException
    {
        try
        {
            int i = this.getInt(columnIndex);
            return this.getOrigin().wasNull() ? defaultVal : i;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public long getLong(String columnLabel, long defaultVal) throws DBException
    {
        try
        {
            long l = this.getLong(columnLabel);
            return this.getOrigin().wasNull() ? defaultVal : l;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public long getLong(int columnIndex, long defaultVal) throws DBException
    {
        try
        {
            long l = this.getLong(columnIndex);
            // A NULL column and a stored 0 read identically from getLong, so defaultVal is the
            // only sign of a missing value.
            return this.getOrigin().wasNull() ? defaultVal : l;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public float getFloat(String columnLabel, float defaultVal) throws DBException
    {
        try
        {
            float f = this.getFloat(columnLabel);
            // NULL reads as 0.0 from the driver. A default such as Float.NaN therefore marks a
            // missing value that a stored 0.0 would not.
            return this.getOrigin().wasNull() ? defaultVal : f;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public float getFloat(int columnIndex, float defaultVal) throws DBException
    {
        try
        {
            float f = this.getFloat(columnIndex);
            return this.getOrigin().wasNull() ? defaultVal : f;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public double getDouble(String columnLabel, double defaultVal) throws DBException
    {
        try
        {
            double d = this.getDouble(columnLabel);
            return this.getOrigin().wasNull() ? defaultVal : d;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public double getDouble(int columnIndex, double defaultVal) throws DBException
    {
        try
        {
            double d = this.getDouble(columnIndex);
            // Same read-then-check order as the other typed defaults. With defaultVal Double.NaN,
            // NULL gives NaN and a stored 0.0 gives 0.0.
            return this.getOrigin().wasNull() ? defaultVal : d;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException
     */
    public String getString(String columnLabel, String defaultVal) throws DBException
    {
        try
        {
            String s = this.getString(columnLabel);
            // getString already gives null for SQL NULL, so the default only replaces that null.
            // An empty string is not NULL and is returned unchanged.
            return this.getOrigin().wasNull() ? defaultVal : s;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException
     */
    public String getString(int columnIndex, String defaultVal) throws DBException
    {
        try
        {
            String s = this.getString(columnIndex);
            return this.getOrigin().wasNull() ? defaultVal : s;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public Date getDate(String columnLabel, Date defaultVal) throws DBException
    {
        try
        {
            Date ts = this.getDate(columnLabel);
            // When type is 5 the inner getDate reads this column with getString, which is still a
            // read of the same column, so the wasNull check stays valid in both branches. If the
            // text does not parse, DBException is thrown before the default can apply.
            return this.getOrigin().wasNull() ? defaultVal : ts;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public Date getDate(int columnIndex, Date defaultVal) throws DBException
    {
        try
        {
            Date ts = this.getDate(columnIndex);
            return this.getOrigin().wasNull() ? defaultVal : ts;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public Time getTime(String columnLabel, Time defaultVal) throws DBException
    {
        try
        {
            Time ts = this.getTime(columnLabel);
            // A stored value whose text does not parse raises DBException here rather than falling
            // back to defaultVal.
            return this.getOrigin().wasNull() ? defaultVal : ts;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public Time getTime(int columnIndex, Time defaultVal) throws DBException
    {
        try
        {
            Time ts = this.getTime(columnIndex);
            return this.getOrigin().wasNull() ? defaultVal : ts;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnLabel
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public Timestamp getTimestamp(String columnLabel, Timestamp defaultVal) throws DBException
    {
        try
        {
            Timestamp ts = this.getTimestamp(columnLabel);
            // For type 5, NULL reaches this line as null from the inner call, and wasNull then
            // picks defaultVal.
            return this.getOrigin().wasNull() ? defaultVal : ts;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值，为空时返回默认值
     * @param columnIndex
     * @param defaultVal
     * @return 指定列值或默认值
     * @throws DBException 
     */
    public Timestamp getTimestamp(int columnIndex, Timestamp defaultVal) throws DBException
    {
        try
        {
            Timestamp ts = this.getTimestamp(columnIndex);
            return this.getOrigin().wasNull() ? defaultVal : ts;
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或null
     * @throws DBException 
     */
    public Object getObject(String columnLabel) throws DBException
    {
        try
        {
            // Returns whatever Java type the driver maps the column to, and null for SQL NULL.
            return this.getOrigin().getObject(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或null
     * @throws DBException 
     */
    public Object getObject(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getObject(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或false
     * @throws DBException 
     */
    public boolean getBoolean(String columnLabel) throws DBException
    {
        try
        {
            // A label that matches no column makes the driver throw, which is reported as
            // DBException.
            return this.getOrigin().getBoolean(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或false
     * @throws DBException 
     */
    public boolean getBoolean(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getBoolean(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或0
     * @throws DBException 
     */
    public byte getByte(String columnLabel) throws DBException
    {
        try
        {
            return this.getOrigin().getByte(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或0
     * @throws DBException 
     */
    public byte getByte(int columnIndex) throws DBException
    {
        try
        {
            // JDBC numeric getters return 0 for SQL NULL, which is why the default-value forms
            // consult wasNull.
            return this.getOrigin().getByte(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或0
     * @throws DBException 
     */
    public short getShort(String columnLabel) throws DBException
    {
        try
        {
            return this.getOrigin().getShort(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或0
     * @throws DBException 
     */
    public short getShort(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getShort(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或0
     * @throws DBException 
     */
    public int getInt(String columnLabel) throws DBException
    {
        try
        {
            // In JDBC, when several columns share a label, the first matching column is the one
            // read.
            return this.getOrigin().getInt(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或0
     * @throws DBException 
     */
    public int getInt(int columnIndex) throws DBException
    {
        try
        {
            // Indexes begin at 1, and an index outside 1 to the column count is rejected by the
            // driver.
            return this.getOrigin().getInt(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或0
     * @throws DBException 
     */
    public long getLong(String columnLabel) throws DBException
    {
        try
        {
            return this.getOrigin().getLong(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或0
     * @throws DBException 
     */
    public long getLong(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getLong(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或0.0
     * @throws DBException 
     */
    public float getFloat(String columnLabel) throws DBException
    {
        try
        {
            return this.getOrigin().getFloat(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或0.0
     * @throws DBException 
     */
    public float getFloat(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getFloat(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或0.0
     * @throws DBException 
     */
    public double getDouble(String columnLabel) throws DBException
    {
        try
        {
            return this.getOrigin().getDouble(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或0.0
     * @throws DBException 
     */
    public double getDouble(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getDouble(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或null
     * @throws DBException 
     */
    public String getString(String columnLabel) throws DBException
    {
        try
        {
            // The label is the column label, so an alias given with AS in the query is what has to
            // be passed here.
            return this.getOrigin().getString(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或null
     * @throws DBException 
     */
    public String getString(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getString(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或null
     * @throws DBException 
     */
    public Date getDate(String columnLabel) throws DBException
    {
        try
        {
            // 类型5（SQLite）的日期以字符串读取后解析
            if(this.type == 5)
            {
                // The stored text decides which pattern parses it. A NULL column returns null
                // without reaching the parser.
                String s = this.getOrigin().getString(columnLabel);
                // The parsed milliseconds are wrapped unchanged, so for a time-only string the
                // date part is the epoch day in the JVM's default time zone.
                return s == null ? null : new Date(this.parseSQLiteDate(s));
            }
            // For every other type the driver converts the column itself.
            return this.getOrigin().getDate(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或null
     * @throws DBException 
     */
    public Date getDate(int columnIndex) throws DBException
    {
        try
        {
            if(this.type == 5)
            {
                // Same branch as the label form; the column is read once as text, so wasNull
                // afterwards refers to this read.
                String s = this.getOrigin().getString(columnIndex);
                return s == null ? null : new Date(this.parseSQLiteDate(s));
            }
            return this.getOrigin().getDate(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或null
     * @throws DBException 
     */
    public Time getTime(String columnLabel) throws DBException
    {
        try
        {
            if(this.type == 5)
            {
                String s = this.getOrigin().getString(columnLabel);
                // A full date-time string keeps its date part inside the Time object, because the
                // milliseconds are passed through as is.
                return s == null ? null : new Time(this.parseSQLiteDate(s));
            }
            return this.getOrigin().getTime(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或null
     * @throws DBException 
     */
    public Time getTime(int columnIndex) throws DBException
    {
        try
        {
            if(this.type == 5)
            {
                String s = this.getOrigin().getString(columnIndex);
                return s == null ? null : new Time(this.parseSQLiteDate(s));
            }
            return this.getOrigin().getTime(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnLabel
     * @return 指定列值或null
     * @throws DBException 
     */
    public Timestamp getTimestamp(String columnLabel) throws DBException
    {
        try
        {
            if(this.type == 5)
            {
                String s = this.getOrigin().getString(columnLabel);
                // Timestamps built this way carry whole seconds at most, because none of the
                // chosen patterns reads fractional seconds.
                return s == null ? null : new Timestamp(this.parseSQLiteDate(s));
            }
            return this.getOrigin().getTimestamp(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的值
     * @param columnIndex
     * @return 指定列值或null
     * @throws DBException 
     */
    public Timestamp getTimestamp(int columnIndex) throws DBException
    {
        try
        {
            if(this.type == 5)
            {
                String s = this.getOrigin().getString(columnIndex);
                // Returns null for a NULL column, matching what the driver's own getTimestamp
                // gives on the other branch.
                return s == null ? null : new Timestamp(this.parseSQLiteDate(s));
            }
            return this.getOrigin().getTimestamp(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的流
     * @param columnLabel 
     * @return 流
     * @throws DBException 
     */
    public Reader getCharacterStream(String columnLabel) throws DBException
    {
        try
        {
            // In JDBC, the returned stream should be read fully before another column is fetched
            // or the cursor moves, because the next getter call can close it. It is null for SQL
            // NULL.
            return this.getOrigin().getCharacterStream(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的流
     * @param columnIndex 
     * @return 流
     * @throws DBException 
     */
    public Reader getCharacterStream(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getCharacterStream(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的流
     * @param columnLabel 
     * @return 流
     * @throws DBException 
     */
    public InputStream getBinaryStream(String columnLabel) throws DBException
    {
        try
        {
            // The same rule applies here: consume the stream before the next getter or cursor
            // move. It returns null for SQL NULL.
            return this.getOrigin().getBinaryStream(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的流
     * @param columnIndex 
     * @return 流
     * @throws DBException 
     */
    public InputStream getBinaryStream(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getBinaryStream(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的数据
     * @param columnLabel 
     * @return byte数据
     * @throws DBException 
     */
    public byte[] getBytes(String columnLabel) throws DBException
    {
        try
        {
            // Returns null for a SQL NULL column, so callers must check before using the array
            // length.
            return this.getOrigin().getBytes(columnLabel);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * 获取指定列指定整行的数据
     * @param columnIndex 
     * @return byte数据
     * @throws DBException 
     */
    public byte[] getBytes(int columnIndex) throws DBException
    {
        try
        {
            return this.getOrigin().getBytes(columnIndex);
        }
        catch(SQLException ex)
        {
            throw new DBException(ex);
        }
    }
    
    private long parseSQLiteDate(String s) throws DBException
    {
        try
        {
            // The pattern is chosen from the shape of the text. Anything longer than 10 characters
            // uses the full date-time pattern. Otherwise a ':' after position 0 selects time-only,
            // as with "12:30:45" (length 8, ':' at index 2). Everything else uses the date-only
            // pattern, as with a 10-character dashed value. A longer string that does not follow
            // the space-separated layout fails to parse. A new formatter is built on every call,
            // so none is shared between calls.
            SimpleDateFormat sdf = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : s.indexOf(':') > 0 ? "HH:mm:ss" : "yyyy-MM-dd");
            // parse reads from the start of the text and may stop before the end, so anything
            // after the seconds, such as a fractional part, is ignored. The formatter's default
            // lenient mode and the JVM's default time zone decide the resulting milliseconds.
            return sdf.parse(s).getTime();
        }
        catch(ParseException ex)
        {
            // The ParseException is logged here because the DBException thrown next is built from
            // a message string alone.
            Logger.getLogger(DBResult.class.getName()).log(Level.SEVERE, null, ex);
            throw new DBException("parse SQLite datetime failed");
        }
    }
}
