package com.caldavia.framework2.resource;

import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.database.DBConn;
import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBPool;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.memcache.MemConn;
import com.caldavia.framework2.memcache.MemPool;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class ResPack {
    
    /**
     * 创建资源包（不要直接使用此基类）<br>
     * 请使用：使用 ResServlet 派生当前处理页面的资源，当前处理页面为外部控制页面；<br>
     */
    public ResPack() {
        // 记录开始时间用于 debug
        timeStamp = System.currentTimeMillis();
    }
    
    private final long timeStamp;
    
    /**
     * <h1>释放资源</h1>
     * <p>记得在请求资源使用结束时调用此函数</p>
     */
    public void disposeRes () {
        
        printMsg("dispose resources...");
        
        // 清空变量缓存池
        if (varPool != null) {
            varPool.clear();
        }
        
        // 关闭未关闭的 Statement
        if (dbStatPool != null) {
            int cnt = 0;
            Set<String> keys = dbStatPool.keySet();
            for (String key : keys) {
                DBStat.close(dbStatPool.get(key));
                cnt++;
            }
            dbStatPool = null;
            printMsg("dispose " + cnt + " statement(s)...");
        }

        // 关闭未关闭的 Connection
        if (dbConnPool != null) {
            int cnt = 0;
            Set<String> keys = dbConnPool.keySet();
            for (String key : keys) {
                DBConn.close(dbConnPool.get(key));
                cnt++;
            }
            dbConnPool = null;
            printMsg("dispose " + cnt + " connection(s)...");
        }
        
        // 显示释放资源花费的时间
        long costTime = System.currentTimeMillis() - timeStamp;
        printMsg("cost time " + costTime + " ms");
    }
    
    /***********
     * 自定义变量 *
     ***********/
    /**
     * 自定义参数存储池
     */
    private HashMap<String, Object> varPool = null;

    /**
     * 获取自定义参数存储池，在不需要使用时自动构造
     * @return 变量存储池
     */
    private HashMap<String, Object> getVarPool() {
        if (varPool == null) {
            varPool = new HashMap<String, Object>();
        }
        return varPool;
    }
    
    /**
     * 检查是否有此变量
     * @param key 变量名
     * @return true 如果存在此变量，否则返回 false
     */
    public boolean hasVar(String key) {
        return (getVarPool().containsKey(key));
    }
    
    /**
     * 移除变量
     * @param key 变量名
     * @return 被移除的变量对象
     */
    public Object removeVar(String key) {
        return getVarPool().remove(key);
    }
    
    /**
     * 加入指定变量
     * @param key 变量名
     * @param obj 变量对象
     * @return 旧的变量对象（如果存在）
     */
    public Object putVar(String key, Object obj) {
        return getVarPool().put(key, obj);
    }
        
    /**
     * 清除所有自定义变量
     */
    public void clearVars() {
        getVarPool().clear();
    }
    
    /**
     * 获取变量对象
     * @param key 变量名
     * @return 变量对象
     */
    public Object getVar(String key) {
        return getVarPool().get(key);
    }
    
    /**
     * 获取 布尔型 变量的值，如果变量的值不是可转换为 布尔型 的值，返回默认值
     * @param key 变量名
     * @param defaultVal 默认值
     * @return 
     */
    public boolean getVarBoolean(String key, boolean defaultVal) {
        Object obj = getVar(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Boolean) {
            return ((Boolean) obj);
        }
        if (obj instanceof Number) {
            return (((Number) obj).longValue() != 0);
        }
        if (obj instanceof String) {
            try {
                return Boolean.parseBoolean((String) obj);
            } catch (Exception ex) {
                return defaultVal;
            }
        }
        return defaultVal;
    }
    
    /**
     * 获取 Char 型 变量的值，如果变量的值不是可转换为 Char 型 的值，返回默认值
     * @param key 变量名
     * @param defaultVal 默认值
     * @return 
     */
    public char getVarChar(String key, char defaultVal) {
        Object obj = getVar(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return ((char) ((Number) obj).intValue());
        }
        if (obj instanceof String) {
            try {
                String str = (String) obj;
                return (str.isEmpty() ? defaultVal : str.charAt(0));
            } catch (Exception ex) {
                return defaultVal;
            }
        }
        return defaultVal;
    }

    /**
     * 获取 Byte 型 变量的值，如果变量的值不是可转换为 Byte 型 的值，返回默认值
     * @param key 变量名
     * @param defaultVal 默认值
     * @return 
     */
    public byte getVarByte(String key, byte defaultVal) {
        Object obj = getVar(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return (((Number) obj).byteValue());
        }
        if (obj instanceof String) {
            try {
                return Byte.parseByte((String) obj);
            } catch (Exception ex) {
                return defaultVal;
            }
        }
        return defaultVal;
    }
    
    /**
     * 获取 Short 型 变量的值，如果变量的值不是可转换为 Short 型 的值，返回默认值
     * @param key 变量名
     * @param defaultVal 默认值
     * @return 
     */
    public short getVarShort(String key, short defaultVal) {
        Object obj = getVar(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return (((Number) obj).shortValue());
        }
        if (obj instanceof String) {
            try {
                return Short.parseShort((String) obj);
            } catch (Exception ex) {
                return defaultVal;
            }
        }
        return defaultVal;
    }
    
    /**
     * 获取 Int 型 变量的值，如果变量的值不是可转换为 Int 型 的值，返回默认值
     * @param key 变量名
     * @param defaultVal 默认值
     * @return 
     */
    public int getVarInt(String key, int defaultVal) {
        Object obj = getVar(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return (((Number) obj).intValue());
        }
        if (obj instanceof String) {
            try {
                return Integer.parseInt((String) obj);
            } catch (Exception ex) {
                return defaultVal;
            }
        }
        return defaultVal;
    }

    /**
     * 获取 Long 型 变量的值，如果变量的值不是可转换为 Long 型 的值，返回默认值
     * @param key 变量名
     * @param defaultVal 默认值
     * @return 
     */
    public long getVarLong(String key, long defaultVal) {
        Object obj = getVar(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return (((Number) obj).longValue());
        }
        if (obj instanceof String) {
            try {
                return Long.parseLong((String) obj);
            } catch (Exception ex) {
                return defaultVal;
            }
        }
        return defaultVal;
    }
    
    /**
     * 获取 Float 型 变量的值，如果变量的值不是可转换为 Float 型 的值，返回默认值
     * @param key 变量名
     * @param defaultVal 默认值
     * @return 
     */
    public float getVarFloat(String key, float defaultVal) {
        Object obj = getVar(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return (((Number) obj).floatValue());
        }
        if (obj instanceof String) {
            try {
                return Float.parseFloat((String) obj);
            } catch (Exception ex) {
                return defaultVal;
            }
        }
        return defaultVal;
    }
    
    /**
     * 获取 Double 型 变量的值，如果变量的值不是可转换为 Double 型 的值，返回默认值
     * @param key 变量名
     * @param defaultVal 默认值
     * @return 
     */
    public double getVarDouble(String key, double defaultVal) {
        Object obj = getVar(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return (((Number) obj).doubleValue());
        }
        if (obj instanceof String) {
            try {
                return Double.parseDouble((String) obj);
            } catch (Exception ex) {
                return defaultVal;
            }
        }
        return defaultVal;
    }
    
    /**
     * 获取 String 型 变量的值，如果变量的值不是可转换为 String 型 的值，返回默认值
     * @param key 变量名
     * @param defaultVal 默认值
     * @return 
     */
    public String getVarString(String key, String defaultVal) {
        Object obj = getVar(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        return obj.toString();
    }
    
    /***********
     * 自定义变量 *
     * 结束
     ***********/
    
    
    /***********
     * 数据源连接 *
     ***********/
    
    /**
     * 获取 Memcache 连接
     * @param memName 连接名/地址名
     * @return 
     */
    public MemConn getMemConn(String memName) {
        return MemPool.getConn(memName);
    }
    
    private HashMap<String, DBStat> dbStatPool;
    
    /**
     * 获取 DB 连接，并同时返回此连接的一个构造好的 statement
     * <br>多次对同一名称的资源重复调用不影响性能，可以安心的在任何地方使用此函数获取连接。但如果手动将某 Statement 关闭，则手动重新
     * 调用此函数获取 Statement 来替代此 Statement，其他未被手动关闭的 Statement 则可能会出现 ResultSet 错误。
     * @param dbName 连接名/地址名
     * @return 
     * @throws com.caldavia.framework2.database.DBException 
     */
    public DBStat getDBStat(String dbName) throws DBException {
        if (dbStatPool == null) {
            dbStatPool = new HashMap<String, DBStat>();
        }
        if (dbStatPool.containsKey(dbName)) {
            DBStat statOld = dbStatPool.get(dbName);
            if (statOld != null && !statOld.isClosed()) {
                return statOld;
            }
            else {
                dbStatPool.remove(dbName);
            }
        }
        DBStat stat = DBPool.getNewStat(dbName);
        if (stat != null) {
            dbStatPool.put(dbName, stat);
        }
        return stat;
    }
    
    private HashMap<String, DBConn> dbConnPool;
    
    /**
     * 获取 DB 连接
     * <br>多次对同一名称的资源重复调用不影响性能，可以安心的在任何地方使用此函数获取连接。
     * @param dbName 连接名/地址名
     * @return 
     * @throws com.caldavia.framework2.database.DBException 
     */
    public DBConn getDBConn(String dbName) throws DBException {
        if (dbConnPool == null) {
            dbConnPool = new HashMap<String, DBConn>();
        }
        if (dbConnPool.containsKey(dbName)) {
            DBConn connOld = dbConnPool.get(dbName);
            if (connOld != null && !connOld.isClosed()) {
                return connOld;
            }
            else {
                dbConnPool.remove(dbName);
            }
        }
        DBConn conn = DBPool.getNewConn(dbName);
        if (conn != null) {
            dbConnPool.put(dbName, conn);
        }
        return conn;
    }
    
    /***********
     * 数据源连接 *
     * 结束
     ***********/
    
    /**
     * <h1>打印debug信息</h1>
     * <p>debug信息将会打印到控制台</p>
     * @param msg 信息文本
     */
    public void printMsg(String msg) {
        if (ConstFramework.getDebug()) {
            System.out.println((new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]")).format(new Date()) + msg);
        }
    }

    // 字符编码
        
    /**
     * 获取字符编码。
     * @return 字符编码
     */
    public Charset getCharset() {
        return ConstFramework.getCharset();
    }
    
    /**
     * 获取字符编码名称。
     * @return 字符编码名称
     */
    public String getCharsetName() {
        return getCharset().name();
    }
    
}
