package com.caldavia.framework2.database;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * 数据对值对，用于更新或插入数据表的记录
 */
public class DBValPair {
	/**
	 * 字段名称
	 */
	protected String colName;
	/**
	 * 字段值
	 */
	protected Object colValue;
	
	/**
	 * 各类型的空值常量
	 */
	public static abstract class NULL {
		public static final Boolean BOOLEAN = null;
		public static final Byte BYTE = null;
		public static final Character CHAR = null;
		public static final Short SHORT = null;
		public static final Integer INT = null;
		public static final Long LONG = null;
		public static final Float FLOAT = null;
		public static final Double DOUBLE = null;
		public static final String STRING = null;
		public static final java.util.Date DATE = null;
		public static final Date SQL_DATE = null;
		public static final Time SQL_TIEM = null;
		public static final Timestamp SQL_TIEMSTAMP = null;
	}
	
	/**
	 * 表示直接SQL语句的字符串
	 */
	public static class SqlString {
		/**
		 * SQL语句
		 */
		public String sql;
		
		/**
		 * 构造函数
		 * 
		 * @param sql SQL语句
		 */
		public SqlString(String sql) {
			this.sql = sql;
		}
	}
	/**
	 * 表示时间戳的对象
	 */
	public static class SqlTimestamp {
		/**
		 * 时间戳
		 */
		public long ts;
		
		/**
		 * 构造函数
		 * 
		 * @param ts 时间戳
		 */
		public SqlTimestamp(long ts) {
			this.ts = ts;
		}
		
		/**
		 * 转换成Java标准日期对象
		 * 
		 * @return Java标准日期对象
		 */
		public java.util.Date toDate() {
			return new java.util.Date(ts);
		}
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Object value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final String value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Boolean value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Byte value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Character value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Short value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Integer value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Long value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Float value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Double value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Date value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Time value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final Timestamp value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final java.util.Date value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final SqlString value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param name 字段名称
	 * @param value 字段值
	 */
	public DBValPair(final String name, final SqlTimestamp value) {
		this.colName = name;
		this.colValue = value;
	}
	
	/**
	 * 获取字段名称
	 * 
	 * @return 字段名称
	 */
	public String getColName() {
		return colName;
	}
	
	/**
	 * 获取字段值
	 * 
	 * @return 字段值
	 */
	public Object getColValue() {
		return colValue;
	}
}
