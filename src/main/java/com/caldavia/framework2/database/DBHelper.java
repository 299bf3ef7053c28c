package com.caldavia.framework2.database;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * <p><b>数据库操作工具类</b><br></p>
 * 部分函数操作的结果仅供参考
 */
public class DBHelper {
    
    private static final String ROWNUM_COLNAME = "RN";
    
	/**
	 * 获取数据库中的表描述信息
	 * @param stat DBStat 语句操作对象
	 * @return DBResult 表描述信息
	 * @throws DBException
	 */
	public static DBResult getTables(DBStat stat) throws DBException {
		return getTables(stat, null, null);
	}

	/**
	 * 获取数据库中的表描述信息
	 * @param stat DBStat 语句操作对象
	 * @param likeStr String
	 * @return DBResult 表描述信息
	 * @throws DBException
	 */
	public static DBResult getTables(DBStat stat, String likeStr) throws DBException {
		return getTables(stat, likeStr, null);
	}
	
	/**
	 * 获取数据库中的表描述信息
	 * @param stat DBStat 语句操作对象
	 * @param likeStr String 待匹模式
	 * @param dbOrOwner String 数据库名称或方案拥有者（类型5不使用）
	 * @return DBResult 表描述信息
	 * @throws DBException
	 */
	public static DBResult getTables(DBStat stat, String likeStr, String dbOrOwner) throws DBException {
	    try {
	        switch (stat.getType()) {
	        case 1:
	            return new DBResult(DBMyHelper.getTables(stat.getOrigin(), likeStr, dbOrOwner));
	        case 2:
	            return new DBResult(DBMSHelper.getTables(stat.getOrigin(), likeStr, dbOrOwner));	
	        case 3:
	            return new DBResult(DBOraHelper.getTables(stat.getOrigin(), likeStr, dbOrOwner));	
	        case 4:
                return new DBResult(DB2Helper.getTables(stat.getOrigin(), likeStr, dbOrOwner));
	        case 5:
	            return new DBResult(DBLiteHelper.getTables(stat.getOrigin(), likeStr));
            default:
                throw new DBException("statement type not supported");
	        }
	    } catch (SQLException ex) {
	        throw new DBException(ex);
	    }
	}

	/**
	 * 格式化SQL语句字符串<br>
	 * 空字符串转化为NULL，替换字符串内部char(39)字符即转化为两个char(39)字符,两边附上单引号
	 * @param stat DBStat 语句操作对象
	 * @param str String 待格式化字符串
	 * @return String 格式化后的字符串（包含引号）
	 * @throws DBException
	 */
	public static String formatSqlStr(DBStat stat, String str) throws DBException {
	    switch (stat.getType()) {
	    case 1:
	        return DBMyHelper.formatSqlStr(str);
	        
	    case 2:
	        return DBMSHelper.formatSqlStr(str);
	        
	    case 3:
	        return DBOraHelper.formatSqlStr(str);
	        
	    case 4:
	        return DB2Helper.formatSqlStr(str);
	        
        case 5:
            return DBLiteHelper.formatSqlStr(str);
            
	    default:
	        throw new DBException("statement type not supported");
	    }
	}
	
	/**
     * 生成搜索SQL字符串<br>
     * 1、如果为空则字符串1恒等（仅恒成立，不影响结果）<br>
     * 2、编码单引号
     * @param stat DBStat 语句操作对象
     * @param str String 搜索字段数据
     * @return String 生成的搜索SQL字符串
	 * @throws DBException 
     */
	public static String createSearchStr(DBStat stat, String str) throws DBException {
		return createSearchStr(stat, str, false, false);
	}
	
	/**
	 * 生成不带结尾符的前缀搜索SQL字符串<br>
	 * 1、如果为空则字符串1恒等（仅恒成立，不影响结果）<br>
	 * 2、编码单引号
	 * @param stat DBStat 语句操作对象 
	 * @param str String 搜索字段数据
	 * @return String 生成的搜索SQL字符串
	 * @throws DBException
	 */
	public static String createPrefixSearchStr(DBStat stat, String str) throws DBException {
        return createSearchStr(stat, str, true, false);
    }
	
	/**
	 * 生成不带结尾符的后缀搜索SQL字符串<br>
	 * 1、如果为空则字符串1恒等（仅恒成立，不影响结果）<br>
	 * 2、编码单引号
	 * @param stat DBStat 语句操作对象 
	 * @param str String 搜索字段数据
	 * @return String 生成的搜索SQL字符串
	 * @throws DBException
	 */
	public static String createSuffixSearchStr(DBStat stat, String str) throws DBException {
        return createSearchStr(stat, str, false, true);
    }
	
	/**
     * 生成搜索SQL字符串<br>
     * 1、如果为空则字符串1恒等（仅恒成立，不影响结果）<br>
     * 2、编码单引号
     * @param stat DBStat 语句操作对象
     * @param str String 搜索字段数据
     * @param prefix boolean 是否为前缀搜索
     * @param suffix boolean 是否为后缀搜索
     * @return String 生成的搜索SQL字符串
     * @throws DBException
     */
	public static String createSearchStr(DBStat stat, String str, boolean prefix, boolean suffix) throws DBException {
	    switch (stat.getType()) {
	    case 1:
	        return DBMyHelper.createSearchStr(str, prefix, suffix);
	        
	    case 2:
	        return DBMSHelper.createSearchStr(str, prefix, suffix);
	        
	    case 3:
	        return DBOraHelper.createSearchStr(str, prefix, suffix);
	        
	    case 4:
	        return DB2Helper.createSearchStr(str, prefix, suffix);
	        
        case 5:
            return DBLiteHelper.createSearchStr(str, prefix, suffix);
	        
	    default:
	        throw new DBException("statement type not supported");
	    }
	}
	
	/**
     * 生成结构化的查询语句字符串
     * @param stat DBStat 语句操作对象
     * @param tbName String 表名称(支持UNION多表查询)
     * @param colNames String[] 字段名称，可为null，一般默认*
     * @param whereStr String 查询条件字符串
     * @param groupStr String 分组规则字符串
     * @param orderStr String 排序规则字符串
     * @return String 生成的查询语句字符串
     * @throws DBException
     */
    public static String buildQuery(DBStat stat, String tbName, String[] colNames, String whereStr, String groupStr, String orderStr) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.buildQuery(tbName, colNames, whereStr, groupStr, orderStr, null);
                    
        case 2:
            return DBMSHelper.buildQuery(tbName, colNames, whereStr, groupStr, orderStr, null);
        
        case 3:
            return DBOraHelper.buildQuery(tbName, colNames, whereStr, groupStr, orderStr);
            
        case 4:
            return DB2Helper.buildQuery(tbName, colNames, whereStr, groupStr, orderStr);
            
        case 5:
            return DBLiteHelper.buildQuery(tbName, colNames, whereStr, groupStr, orderStr, null);
            
        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 生成结构化的子查询语句字符串
     * @param stat DBStat 语句操作对象
     * @param tbName String 表名称(支持UNION多表查询)
     * @param colName String 字段表达式（空值默认*）
     * @param whereStr String 查询条件字符串
     * @param groupStr String 分组规则字符串
     * @param orderStr String 排序规则字符串
     * @return String
     * @throws DBException
     */
    public static String buildSubQuery(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.buildSubQuery(tbName, colName, whereStr, groupStr, orderStr, null);
                    
        case 2:
            return DBMSHelper.buildSubQuery(tbName, colName, whereStr, groupStr, orderStr, null);
        
        case 3:
            return DBOraHelper.buildSubQuery(tbName, colName, whereStr, groupStr, orderStr);
            
        case 4:
            return DB2Helper.buildSubQuery(tbName, colName, whereStr, groupStr, orderStr);
            
        case 5:
            return DBLiteHelper.buildSubQuery(tbName, colName, whereStr, groupStr, orderStr, null);
            
        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 生成IN查询子表
     * @param stat DBStat 语句操作对象
     * @param nums boolean[] 检索数据
     * @return String 构造的IN查询子表
     * @throws DBException
     */
    public static String inList(DBStat stat, boolean[] nums) throws DBException {
        StringBuilder sb = new StringBuilder("(");
        if (nums == null || nums.length == 0) {
            sb.append(formatSqlStr(stat, null));
        } else {
            for (int i = 0; i < nums.length; i++) {
                if (i > 0)
                    sb.append(",");
                sb.append(nums[i]);
            }
        }
        return sb.append(")").toString();
    }
    
    /**
     * 生成IN查询子表<br>
     * 注意(32768,65535)范围内的类型转换问题
     * @param stat DBStat 语句操作对象
     * @param nums short[] 检索数据
     * @return String 构造的IN查询子表
     * @throws DBException
     */
    public static String inList(DBStat stat, short[] nums) throws DBException {
        StringBuilder sb = new StringBuilder("(");
        if (nums == null || nums.length == 0) {
            sb.append(formatSqlStr(stat, null));
        } else {
            for (int i = 0; i < nums.length; i++) {
                if (i > 0)
                    sb.append(",");
                sb.append(nums[i]);
            }
        }
        return sb.append(")").toString();
    }

    /**
     * 生成IN查询子表
     * @param stat DBStat 语句操作对象
     * @param nums int[] 检索数据
     * @return String 构造的IN查询子表
     * @throws DBException
     */
    public static String inList(DBStat stat, int[] nums) throws DBException {
        StringBuilder sb = new StringBuilder("(");
        if (nums == null || nums.length == 0) {
            sb.append(formatSqlStr(stat, null));
        } else {
            for (int i = 0; i < nums.length; i++) {
                if (i > 0)
                    sb.append(",");
                sb.append(nums[i]);
            }
        }
        return sb.append(")").toString();
    }
    
    /**
     * 生成IN查询子表
     * @param stat DBStat 语句操作对象
     * @param nums long[] 检索数据
     * @return String 构造的IN查询子表
     * @throws DBException
     */
    public static String inList(DBStat stat, long[] nums) throws DBException {
        StringBuilder sb = new StringBuilder("(");
        if (nums == null || nums.length == 0) {
            sb.append(formatSqlStr(stat, null));
        } else {
            for (int i = 0; i < nums.length; i++) {
                if (i > 0)
                    sb.append(",");
                sb.append(nums[i]);
            }
        }
        return sb.append(")").toString();
    }
    
    /**
     * 生成IN查询子表
     * @param stat DBStat 语句操作对象
     * @param nums float[] 检索数据
     * @return String 构造的IN查询子表
     * @throws DBException
     */
    public static String inList(DBStat stat, float[] nums) throws DBException {
        StringBuilder sb = new StringBuilder("(");
        if (nums == null || nums.length == 0) {
            sb.append(formatSqlStr(stat, null));
        } else {
            for (int i = 0; i < nums.length; i++) {
                if (i > 0)
                    sb.append(",");
                sb.append(nums[i]);
            }
        }
        return sb.append(")").toString();
    }
    
    /**
     * 生成IN查询子表
     * @param stat DBStat 语句操作对象
     * @param nums double[] 检索数据
     * @return String 构造的IN查询子表
     * @throws DBException
     */
    public static String inList(DBStat stat, double[] nums) throws DBException {
        StringBuilder sb = new StringBuilder("(");
        if (nums == null || nums.length == 0) {
            sb.append(formatSqlStr(stat, null));
        } else {
            for (int i = 0; i < nums.length; i++) {
                if (i > 0)
                    sb.append(",");
                sb.append(nums[i]);
            }
        }
        return sb.append(")").toString();
    }

    /**
     * 生成IN查询子表
     * @param stat DBStat 语句操作对象
     * @param strs String[] 待包含的字符串数组
     * @return String 构造的IN查询子表
     * @throws DBException
     */
    public static String inList(DBStat stat, String[] strs) throws DBException {
        StringBuilder sb = new StringBuilder("(");
        if (strs == null || strs.length == 0) {
            sb.append(formatSqlStr(stat, null));
        } else {
            for (int i = 0; i < strs.length; i ++) {
                if (i > 0)
                    sb.append(",");
                sb.append(formatSqlStr(stat, strs[i]));
            }
        }
        return sb.append(")").toString();
    }
    
    /**
     * 生成IN查询子表
     * @param stat DBStat 语句操作对象
     * @param list ArrayList &lt;String&gt; 待包含的字符串列表
     * @return String 构造的IN查询子表
     * @throws DBException
     */
    public static String inList(DBStat stat, ArrayList<String> list) throws DBException {
        StringBuilder sb = new StringBuilder("(");
        if (list == null || list.isEmpty()) {
            sb.append(formatSqlStr(stat, null));
        } else {
            for (int i = 0; i < list.size(); i ++) {
                if (i > 0)
                    sb.append(",");
                sb.append(formatSqlStr(stat, list.get(i)));
            }
        }
        return sb.append(")").toString();
    }

    /**
     * 生成SUM函数表达式
     * @param stat DBStat 语句操作对象
     * @param param String 函数参数
     * @param colName String 字段名称
     * @return String
     * @throws DBException
     */
    public static String funcSum(DBStat stat, String param, String colName) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.funcSum(param, colName);
                    
        case 2:
            return DBMSHelper.funcSum(param, colName);
        
        case 3:
            return DBOraHelper.funcSum(param, colName);
            
        case 4:
            return DB2Helper.funcSum(param, colName);
            
        case 5:
            return DBLiteHelper.funcSum(param, colName);
        
        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 生成AVG函数表达式
     * @param stat DBStat 语句操作对象
     * @param param String 函数参数
     * @param colName String 字段名称
     * @return String
     * @throws DBException
     */
    public static String funcAvg(DBStat stat, String param, String colName) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.funcAvg(param, colName);
                    
        case 2:
            return DBMSHelper.funcAvg(param, colName);
        
        case 3:
            return DBOraHelper.funcAvg(param, colName);
            
        case 4:
            return DB2Helper.funcAvg(param, colName);
            
        case 5:
            return DBLiteHelper.funcAvg(param, colName);
            
        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 生成MAX函数表达式
     * @param stat DBStat 语句操作对象
     * @param param String 函数参数
     * @param colName String 字段名称
     * @return String
     * @throws DBException
     */
    public static String funcMax(DBStat stat, String param, String colName) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.funcMax(param, colName);
                    
        case 2:
            return DBMSHelper.funcMax(param, colName);
        
        case 3:
            return DBOraHelper.funcMax(param, colName);
            
        case 4:
            return DB2Helper.funcMax(param, colName);
            
        case 5:
            return DBLiteHelper.funcMax(param, colName);
            
        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 生成MIN函数表达式
     * @param stat DBStat 语句操作对象
     * @param param String 函数参数
     * @param colName String 字段名称
     * @return String
     * @throws DBException
     */
    public static String funcMin(DBStat stat, String param, String colName) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.funcMin(param, colName);
                    
        case 2:
            return DBMSHelper.funcMin(param, colName);
            
        case 3:
            return DBOraHelper.funcMin(param, colName);
            
        case 4:
            return DB2Helper.funcMin(param, colName);
            
        case 5:
            return DBLiteHelper.funcMin(param, colName);
        
        default:
            throw new DBException("statement type not supported");
        }
    }

    /**
     * 生成COUNT函数表达式
     * @param stat DBStat 语句操作对象
     * @param param String 函数参数
     * @param colName String 字段名称
     * @return String
     * @throws DBException
     */
    public static String funcCount(DBStat stat, String param, String colName) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.funcCount(param, colName);
        
        case 2:
            return DBMSHelper.funcCount(param, colName);
            
        case 3:
            return DBOraHelper.funcCount(param, colName);
            
        case 4:
            return DB2Helper.funcCount(param, colName);
            
        case 5:
            return DBLiteHelper.funcCount(param, colName);
            
        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 拼接AND查询字符串<br>
     * 1、取非操作直接加NOT前缀<br>
     * 2、如果查询语句为空，则转为1=1恒成立条件
     * @param stat DBStat 语句操作对象
     * @param whereStr String 查询语句
     * @return String 生成的AND查询字符串
     * @throws DBException
     */
    public static String andWhereStr(DBStat stat, String whereStr) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.andWhereStr(whereStr);
                    
        case 2:
            return DBMSHelper.andWhereStr(whereStr);
        
        case 3:
            return DBOraHelper.andWhereStr(whereStr);
            
        case 4:
            return DB2Helper.andWhereStr(whereStr);
            
        case 5:
            return DBLiteHelper.andWhereStr(whereStr);
            
        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 拼接OR查询字符串<br>
     * 1、取非操作直接加NOT前缀<br>
     * 2、如果查询语句为空，则转为1=1恒成立条件
     * @param stat DBStat 语句操作对象
     * @param whereStr String 查询语句
     * @return String 生成的OR查询字符串
     * @throws DBException
     */
    public static String orWhereStr(DBStat stat, String whereStr) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.orWhereStr(whereStr);
                    
        case 2:
            return DBMSHelper.orWhereStr(whereStr);
            
        case 3:
            return DBOraHelper.orWhereStr(whereStr);
            
        case 4:
            return DB2Helper.orWhereStr(whereStr);

        case 5:
            return DBLiteHelper.orWhereStr(whereStr);

        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 拼接AND查询语句字符串
     * @param stat DBStat 语句操作对象
     * @param whereStrs String[] 查询语句
     * @return String 生成的AND查询字符串
     * @throws DBException
     */
    public static String andWhereStrs(DBStat stat, String[] whereStrs) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.andWhereStrs(whereStrs);
                    
        case 2:
            return DBMSHelper.andWhereStrs(whereStrs);
        
        case 3:
            return DBOraHelper.andWhereStrs(whereStrs);
            
        case 4:
            return DB2Helper.andWhereStrs(whereStrs);

        case 5:
            return DBLiteHelper.andWhereStrs(whereStrs);

        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 拼接OR查询语句字符串
     * @param stat DBStat 语句操作对象
     * @param whereStrs String[] 查询语句
     * @return String 生成的OR查询字符串
     * @throws DBException
     */
    public static String orWhereStrs(DBStat stat, String[] whereStrs) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.orWhereStrs(whereStrs);
                    
        case 2:
            return DBMSHelper.orWhereStrs(whereStrs);
        
        case 3:
            return DBOraHelper.orWhereStrs(whereStrs);
            
        case 4:
            return DB2Helper.orWhereStrs(whereStrs);

        case 5:
            return DBLiteHelper.orWhereStrs(whereStrs);

        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 生成比较字符串，两个比较数值全为空字符串、null或全为数字认为不需要引号<br>
     * 待比较的字符串将调用formatSqlStr进行格式化
     * @param stat DBStat 语句操作对象
     * @param valueA String 待比较字符串
     * @param valueB String 待比较字符串
     * @return String 比较语句
     * @throws DBException
     */
    public static String euqalStr(DBStat stat, String valueA, String valueB) throws DBException {
        switch (stat.getType()) {
        case 1:
            return DBMyHelper.euqalStr(valueA, valueB);
                    
        case 2:
            return DBMSHelper.euqalStr(valueA, valueB);
            
        case 3:
            return DBOraHelper.euqalStr(valueA, valueB);
            
        case 4:
            return DB2Helper.euqalStr(valueA, valueB);

        case 5:
            return DBLiteHelper.euqalStr(valueA, valueB);

        default:
            throw new DBException("statement type not supported");
        }
    }
    
    /**
     * 生成比较字符串<br>
     * 待比较的字符串将调用formatSqlStr进行格式化
     * @param stat DBStat 语句操作对象
     * @param valueA String 待比较字符串
     * @param valueB String 待比较字符串
     * @param bIsStr boolean 是否按字符串（带引号）比较
     * @return String 比较语句
     * @throws DBException
     */
    public static String euqalStr(DBStat stat, String valueA, String valueB, boolean bIsStr) throws DBException {
        switch (stat.getType()) {
            case 1:
                return DBMyHelper.euqalStr(valueA, valueB, bIsStr);
                        
            case 2:
                return DBMSHelper.euqalStr(valueA, valueB, bIsStr);
            
            case 3:
                return DBOraHelper.euqalStr(valueA, valueB, bIsStr);
                
            case 4:
                return DB2Helper.euqalStr(valueA, valueB, bIsStr);

            case 5:
                return DBLiteHelper.euqalStr(valueA, valueB, bIsStr);

            default:
                throw new DBException("statement type not supported");
        }
    }

    /**
     * 执行SQL语句
     * @param stat DBStat 语句操作对象
     * @param cmdStr String SQL语句
     * @return boolean 是否需要获取查询结果集（有数据返回）
     * @throws DBException
     */
    public static boolean execute(DBStat stat, String cmdStr) throws DBException {
        try {
            switch (stat.getType()) {
            case 1:
                return DBMyHelper.execute(stat.getOrigin(), cmdStr);
                
            case 2:
                return DBMSHelper.execute(stat.getOrigin(), cmdStr);
                
            case 3:
                return DBOraHelper.execute(stat.getOrigin(), cmdStr);
                
            case 4:
                return DB2Helper.execute(stat.getOrigin(), cmdStr);
                
            case 5:
                return DBLiteHelper.execute(stat.getOrigin(), cmdStr);
                
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
    
    /**
     * 执行查询语句
     * @param stat DBStat 语句操作对象
     * @param sqlStr String SQL查询语句
     * @return DBResult 查询结果集
     * @throws DBException
     */
    public static DBResult fullQuery(DBStat stat, String sqlStr) throws DBException {
        try {
            switch (stat.getType()) {
            case 1:
                return new DBResult(DBMyHelper.fullQuery(stat.getOrigin(), sqlStr), stat.getType());
                
            case 2:
                return new DBResult(DBMSHelper.fullQuery(stat.getOrigin(), sqlStr), stat.getType());
                
            case 3:
                return new DBResult(DBOraHelper.fullQuery(stat.getOrigin(), sqlStr), stat.getType());
                
            case 4:
                return new DBResult(DB2Helper.fullQuery(stat.getOrigin(), sqlStr), stat.getType());
                
            case 5:
                return new DBResult(DBLiteHelper.fullQuery(stat.getOrigin(), sqlStr), stat.getType());
            
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

    /**
     * 结构化查询
     * @param stat DBStat 语句操作对象
     * @param tbName String 表名称(支持UNION多表查询)
     * @param colNames String[] 字段名称，可为null，一般默认*
     * @param whereStr String 查询条件字符串
     * @param groupStr String 分组规则字符串
     * @param orderStr String 排序规则字符串
     * @return DBResult 查询结果集
     * @throws DBException
     */
    public static DBResult query(DBStat stat, String tbName, String[] colNames, String whereStr, String groupStr, String orderStr) throws DBException {
        try {
            switch (stat.getType()) {
            case 1:
                return new DBResult(DBMyHelper.query(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr, null), stat.getType());
                
            case 2:
                return new DBResult(DBMSHelper.query(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr, null), stat.getType());
            
            case 3:
                return new DBResult(DBOraHelper.query(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr), stat.getType());
                
            case 4:
                return new DBResult(DB2Helper.query(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr), stat.getType());
                
            case 5:
                return new DBResult(DBLiteHelper.query(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr, null), stat.getType());
                
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
    
    /**
     * 结构化分页查询
     * @param stat DBStat 语句操作对象
     * @param tbName String 表名称
     * @param colNames String[] 独立单字段名称集，可为null，一般默认*
     * @param whereStr String 查询条件字符串不包含WHERE
     * @param groupStr String 分组规则字符串不包含GROUP BY
     * @param orderStr String 排序规则字符串不包含ORDER BY
     * @param primaryCol String 主键字段，可为null，但此时无法保证结果集刷新的准确性
     * @param pageCur 当前页码（从0开始）
     * @param pageSize 页面大小
     * @return DBResult 查询结果集
     * @throws DBException
     */
    public static DBResult pageQuery(DBStat stat, String tbName, String[] colNames, String whereStr, String groupStr, String orderStr, String primaryCol, int pageCur, int pageSize) throws DBException {
        try {
            switch (stat.getType()) {
            case 1:
                return new DBResult(DBMyHelper.query(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr, pageCur * pageSize + "," + pageSize), stat.getType());
                
            case 2:
                return new DBResult(DBMSHelper.pageQuery(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr, primaryCol, pageCur, pageSize), stat.getType());
                
            case 3:
                return new DBResult(DBOraHelper.pageQuery(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr, ROWNUM_COLNAME, pageCur, pageSize), stat.getType());
                
            case 4:
                return new DBResult(DB2Helper.pageQuery(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr, ROWNUM_COLNAME, pageCur, pageSize), stat.getType());
                
            case 5:
                return new DBResult(DBLiteHelper.query(stat.getOrigin(), tbName, colNames, whereStr, groupStr, orderStr, pageCur * pageSize + "," + pageSize), stat.getType());

            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
    
	/**
	 * 表插入新记录
	 * @param stat DBStat 语句操作对象
	 * @param tbName String 表名称
	 * @param values DBValPair[] 字段数据数组
	 * @return int 插入成功返回0，若表存在自增列则返回最后一次插入记录的自增ID
	 * @throws DBException
	 */
	public static int insert(DBStat stat, String tbName, DBValPair[] values) throws DBException {
		try {
		    switch (stat.getType()) {
		    case 1:
		        return DBMyHelper.insert(stat.getOrigin(), tbName, values);
		            
		    case 2:
		        return DBMSHelper.insert(stat.getOrigin(), tbName, values);
		        
		    case 3:
		        return DBOraHelper.insert(stat.getOrigin(), tbName, values);
		        
		    case 4:
		        return DB2Helper.insert(stat.getOrigin(), tbName, values);
		        
		    case 5:
		        return DBLiteHelper.insert(stat.getOrigin(), tbName, values);
		        
		    default:
		        throw new DBException("statement type not supported");
		    }
		} catch (SQLException ex) {
		    throw new DBException(ex);
		}
	}
	
	/**
     * 表插入新记录
     * @param stat DBStat 语句操作对象
     * @param tbName String 表名称
     * @param values DBMulValPair[] 字段数据数组
     * @return int 插入成功返回0，若表存在自增列则返回最后一次插入记录的自增ID
     * @throws DBException
     */
    public static int insert(DBStat stat, String tbName, DBMulValPair[] values) throws DBException {
        try {
            switch (stat.getType()) {
            case 1:
                return DBMyHelper.insert(stat.getOrigin(), tbName, values);
                    
            case 2:
                return DBMSHelper.insert(stat.getOrigin(), tbName, values);
                
            case 3:
                return DBOraHelper.insert(stat.getOrigin(), tbName, values);
                
            case 4:
                return DB2Helper.insert(stat.getOrigin(), tbName, values);
                
            case 5:
                return DBLiteHelper.insert(stat.getOrigin(), tbName, values);
            
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

	/**
	 * 更新表中已有的记录
	 * @param stat DBStat 语句操作对象
	 * @param tbName String 表名称
	 * @param list ArrayList &lt;DBValPair&gt; 最终更新的字段集
	 * @param whereStr String 过滤条件，不支持绑定变量
	 * @return int 更新成功的记录条目，列表为空时返回0
	 * @throws DBException
	 */
	public static int update(DBStat stat, String tbName, ArrayList<DBValPair> list, String whereStr) throws DBException {
	    if (list != null && !list.isEmpty()) {
            DBValPair[] values = new DBValPair[list.size()];
            for (int i = 0; i < list.size(); i++) {
                values[i] = list.get(i);
            }
            return update(stat, tbName, values, whereStr);
	    }
	    return 0;
	}
	
	/**
	 * 更新表中已有的记录
	 * @param stat DBStat 语句操作对象
	 * @param tbName String 表名称
	 * @param values DBValPair[] 字段数据数组，不支持绑定变量
	 * @param whereStr String 过滤条件，不支持绑定变量
	 * @return int 更新成功的记录条目
	 * @throws DBException
	 */
    public static int update(DBStat stat, String tbName, DBValPair[] values, String whereStr) throws DBException {
        try {
            switch (stat.getType()) {
            case 1:
                return DBMyHelper.update(stat.getOrigin(), tbName, values, whereStr);
                    
            case 2:
                return DBMSHelper.update(stat.getOrigin(), tbName, values, whereStr);
                
            case 3:
                return DBOraHelper.update(stat.getOrigin(), tbName, values, whereStr);
                
            case 4:
                return DB2Helper.update(stat.getOrigin(), tbName, values, whereStr);
                
            case 5:
                return DBLiteHelper.update(stat.getOrigin(), tbName, values, whereStr);
                
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }

	/**
	 * 删除表中已有的记录
	 * @param stat DBStat 语句操作对象
	 * @param tbName String 表名称
	 * @param whereStr String 删除条件
     * @return int 删除成功的条目数
	 * @throws DBException
	 */
    public static int delete(DBStat stat, String tbName, String whereStr) throws DBException {
        try {
            switch (stat.getType()) {
            case 1:
                return DBMyHelper.delete(stat.getOrigin(), tbName, whereStr);
                    
            case 2:
                return DBMSHelper.delete(stat.getOrigin(), tbName, whereStr);
            
            case 3:
                return DBOraHelper.delete(stat.getOrigin(), tbName, whereStr);
                
            case 4:
                return DB2Helper.delete(stat.getOrigin(), tbName, whereStr);
            
            case 5:
                return DBLiteHelper.delete(stat.getOrigin(), tbName, whereStr);
            
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
	
	/**
	 * 统计表记录条目数（COUNT(*)）
	 * @param stat DBStat 语句操作对象
	 * @param tbName String 表名称
	 * @param whereStr String 查询条件
	 * @return long 符合条件的记录条目
	 * @throws DBException
	 */
	public static long count(DBStat stat, String tbName, String whereStr) throws DBException {
		try {
			switch (stat.getType()) {
			case 1:
				return DBMyHelper.count(stat.getOrigin(), tbName, whereStr);
						
			case 2:
			    return DBMSHelper.count(stat.getOrigin(), tbName, whereStr);
			
			case 3:
			    return DBOraHelper.count(stat.getOrigin(), tbName, whereStr);
			    
			case 4:
                return DB2Helper.count(stat.getOrigin(), tbName, whereStr);
                
			case 5:
			    return DBLiteHelper.count(stat.getOrigin(), tbName, whereStr);
			
			default:
			    throw new DBException("statement type not supported");
			}
		} catch (SQLException ex) {
		    throw new DBException(ex);
		}
	}
	
	/**
     * 统计表记录条目数（指定列名，即 COUNT(name)）
     * @param stat DBStat 语句操作对象
     * @param tbName String 表名称
     * @param cntColName String 统计列名称
     * @param whereStr String 查询条件
     * @return long 符合条件的记录条目
     * @throws DBException
     */
    public static long count(DBStat stat, String tbName, String cntColName, String whereStr) throws DBException {
        try {
            switch (stat.getType()) {
            case 1:
                return DBMyHelper.count(stat.getOrigin(), tbName, cntColName, whereStr);
                        
            case 2:
                return DBMSHelper.count(stat.getOrigin(), tbName, cntColName, whereStr);
            
            case 3:
                return DBOraHelper.count(stat.getOrigin(), tbName, cntColName, whereStr);
                
            case 4:
                return DB2Helper.count(stat.getOrigin(), tbName, cntColName, whereStr);
                
            case 5:
                return DBLiteHelper.count(stat.getOrigin(), tbName, cntColName, whereStr);
            
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
    }
	
	/**
	 * 获取表中某字段最大值
	 * @param stat DBStat 语句操作对象
	 * @param tbName String 表名称
	 * @param maxColName String 最大值计算字段
	 * @param whereStr String 查询条件
	 * @return long 表中某字段最大值（Long型）
	 * @throws DBException
	 */
	public static long max(DBStat stat, String tbName, String maxColName, String whereStr) throws DBException {
	    try {
	        switch (stat.getType()) {
	        case 1:
	            return DBMyHelper.max(stat.getOrigin(), tbName, maxColName, whereStr);
	                    
	        case 2:
	            return DBMSHelper.max(stat.getOrigin(), tbName, maxColName, whereStr);
	        
	        case 3:
                return DBOraHelper.max(stat.getOrigin(), tbName, maxColName, whereStr);
                
	        case 4:
                return DB2Helper.max(stat.getOrigin(), tbName, maxColName, whereStr);
	        
	        case 5:
	            return DBLiteHelper.max(stat.getOrigin(), tbName, maxColName, whereStr);
	        
	        default:
	            throw new DBException("statement type not supported");
	        }
	    } catch (SQLException ex) {
	        throw new DBException(ex);
	    }
	}
	
	/**
	 * 获取表中某字段最小值
	 * @param stat DBStat 语句操作对象
	 * @param tbName String 表名称
	 * @param minColName String 最小值计算字段
	 * @param whereStr String 查询条件
	 * @return long 表中某字段最小值（Long型）
	 * @throws DBException
	 */
	public static long min(DBStat stat, String tbName, String minColName, String whereStr) throws DBException {
	    try {
            switch (stat.getType()) {
            case 1:
                return DBMyHelper.min(stat.getOrigin(), tbName, minColName, whereStr);
                        
            case 2:
                return DBMSHelper.min(stat.getOrigin(), tbName, minColName, whereStr);
            
            case 3:
                return DBOraHelper.min(stat.getOrigin(), tbName, minColName, whereStr);
                
            case 4:
                return DB2Helper.min(stat.getOrigin(), tbName, minColName, whereStr);
            
            case 5:
                return DBLiteHelper.min(stat.getOrigin(), tbName, minColName, whereStr);
                
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
	}
	
	/**
	 * 获取表中某字段总和，统一以Double型返回
	 * @param stat DBStat 语句操作对象
	 * @param tbName String 表名称
	 * @param sumColName String 待统计列名称
	 * @param whereStr String 查询条件
	 * @return double 表中某字段总和
	 * @throws DBException
	 */
	public static double sum(DBStat stat, String tbName, String sumColName, String whereStr) throws DBException {
	    try {
            switch (stat.getType()) {
            case 1:
                return DBMyHelper.sum(stat.getOrigin(), tbName, sumColName, whereStr);
                        
            case 2:
                return DBMSHelper.sum(stat.getOrigin(), tbName, sumColName, whereStr);
            
            case 3:
                return DBOraHelper.sum(stat.getOrigin(), tbName, sumColName, whereStr);
                
            case 4:
                return DB2Helper.sum(stat.getOrigin(), tbName, sumColName, whereStr);
            
            case 5:
                return DBLiteHelper.sum(stat.getOrigin(), tbName, sumColName, whereStr);
            
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
	}
	
	/**
	 * 获取表中某字段均值
	 * @param stat DBStat 语句操作对象
	 * @param tbName String 表名称
	 * @param avgColName String 待计算均值字段
	 * @param whereStr String 查询条件
	 * @return double 表中某字段均值
	 * @throws DBException
	 */
	public static double avg(DBStat stat, String tbName, String avgColName, String whereStr) throws DBException {
        try {
            switch (stat.getType()) {
            case 1:
                return DBMyHelper.avg(stat.getOrigin(), tbName, avgColName, whereStr);
                        
            case 2:
                return DBMSHelper.avg(stat.getOrigin(), tbName, avgColName, whereStr);
            
            case 3:
                return DBOraHelper.avg(stat.getOrigin(), tbName, avgColName, whereStr);
                
            case 4:
                return DB2Helper.avg(stat.getOrigin(), tbName, avgColName, whereStr);
            
            case 5:
                return DBLiteHelper.avg(stat.getOrigin(), tbName, avgColName, whereStr);
            
            default:
                throw new DBException("statement type not supported");
            }
        } catch (SQLException ex) {
            throw new DBException(ex);
        }
	}
	
	/**
	 * 将日期对象转为数据库对应的字符串表示
	 * @param stat DBStat 语句操作对象
	 * @param date Date 待转化的日期对象
	 * @return String 对应的日期字符串
	 * @throws DBException 
	 */
	public static String toDateTimeString(DBStat stat, Date date) throws DBException {
	    switch (stat.getType()) {
        case 1:
            return DBMyHelper.toDateTimeString(date);
                    
        case 2:
            return DBMSHelper.toDateTimeString(date);
        
        case 3:
            return DBOraHelper.toDateTimeString(date);
            
        case 4:
            return DB2Helper.toDateTimeString(date);
        
        case 5:
            return DBLiteHelper.toDateTimeString(date);
        
        default:
            throw new DBException("statement type not supported");
        }
	}
	
	/**
     * 从结果集中根据指定列获取对象类型表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @return Object 对象类型表示（无记录返回null）
     * @throws DBException
     */
    public static Object queryColObject(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr) throws DBException {
        return queryColObject(stat, tbName, colName, whereStr, groupStr, orderStr, null);
    }
	
	/**
     * 从结果集中根据指定列获取对象类型表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal Object 无记录时的默认值
     * @return Object 对象类型表示（无记录返回defaultVal）
     * @throws DBException
     */
    public static Object queryColObject(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, Object defaultVal) throws DBException {
        Object rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                rtnVal = rs.getObject(colName);
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }
    
    /**
     * 从结果集中根据指定列获取字符串表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @return String 字符串表示（无记录返回null）
     * @throws DBException
     */
    public static String queryColString(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr) throws DBException {
        return queryColString(stat, tbName, colName, whereStr, groupStr, orderStr, null);
    }
    
    /**
     * 从结果集中根据指定列获取字符串表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal String 无记录时的默认值
     * @return String 字符串表示（无记录返回defaultVal）
     * @throws DBException
     */
    public static String queryColString(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, String defaultVal) throws DBException {
        String rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                rtnVal = rs.getString(colName);
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }
    
    /**
     * 从结果集中根据指定列获取布尔型（bit）表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal boolean 取空默认值
     * @return boolean 布尔型（bit）表示
     * @throws DBException
     */
    public static boolean queryColBoolean(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, boolean defaultVal) throws DBException {
        boolean rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                rtnVal = rs.getBoolean(colName);
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }

    /**
     * 从结果集中根据指定列获取字节表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal byte 取空默认值
     * @return byte 字节型表示
     * @throws DBException
     */
    public static byte queryColByte(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, byte defaultVal) throws DBException {
        byte rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                rtnVal = rs.getByte(colName);
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }
    
    /**
     * 从结果集中根据指定列获取短整型表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal short 取空默认值
     * @return short 短整型表示
     * @throws DBException
     */
    public static short queryColShort(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, short defaultVal) throws DBException {
        short rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                rtnVal = rs.getShort(colName);
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }

    /**
     * 从结果集中根据指定列获取整型数表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal integer 取空默认值
     * @return integer 整型数表示
     * @throws DBException
     */
    public static int queryColInteger(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, int defaultVal) throws DBException {
        int rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                rtnVal = rs.getInt(colName);
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }

    /**
     * 从结果集中根据指定列获取长整型数表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal long 取空默认值
     * @return long 长整型数表示
     * @throws DBException
     */
    public static long queryColLong(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, long defaultVal) throws DBException {
        long rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                rtnVal = rs.getLong(colName);
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }
    
    /**
     * 从结果集中根据指定列获取单精度浮点型数表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal float 取空默认值
     * @return float 单精度浮点型数表示
     * @throws DBException
     */
    public static float queryColFloat(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, float defaultVal) throws DBException {
        float rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                rtnVal = rs.getFloat(colName);
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }
    
    /**
     * 从结果集中根据指定列获取双精度浮点型数表示
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal double 取空默认值
     * @return double 双精度浮点型数表示
     * @throws DBException
     */
    public static double queryColDouble(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, double defaultVal) throws DBException {
        double rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                rtnVal = rs.getDouble(colName);
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }
    
    /**
     * 从结果集中根据指定列获取长整型表示时间
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @return long 长整型表示时间，当获取数据为空时默认为0
     * @throws DBException
     */
    public static long queryColTimestamp(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr) throws DBException {
        return queryColTimestamp(stat, tbName, colName, whereStr, groupStr, orderStr, 0L);
    }
    
    /**
     * 从结果集中根据指定列获取长整型表示时间
     * @param stat DBStat 数据库描述
     * @param tbName String 表名称
     * @param colName String 待查询字段
     * @param whereStr String 查询条件
     * @param groupStr String 分组条件
     * @param orderStr String 排序条件
     * @param defaultVal long 取空默认值
     * @return long 长整型表示时间，当获取数据为空时返回defaultVal
     * @throws DBException
     */
    public static long queryColTimestamp(DBStat stat, String tbName, String colName, String whereStr, String groupStr, String orderStr, long defaultVal) throws DBException {
        long rtnVal = defaultVal;
        DBResult rs = query(stat, tbName, new String[] {colName}, whereStr, groupStr, orderStr);
        try {
            if (rs.next()) {
                Timestamp timestamp = rs.getTimestamp(colName);
                if (timestamp != null) {
                    rtnVal = timestamp.getTime();
                }
            }
        } finally {
            rs.close();
        }
        return rtnVal;
    }
}
