package com.caldavia.framework2.data;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 此类为数据的一个统一入口，提供了一系列的数据的宏定义，主要作为各层之间多个结构之间的数据传递
 *
 *
 */
public class DataObj {
    //数据源
    private final HashMap<String, Object> data = new HashMap<String, Object>();

    /**
     * 标记此接口的子类可以通过DataObj的obj2dat,dat2obj操作从中得到和赋值数据
     * 支持obj2dat,dat2obj的类包括基本类,String类,DataObj类及其子类,实现DataParse接口的类及其子类,数组,List类及其子类,Map类及其子类,在obj2dat中可能会遇到的其他类型视标记为DataParse类为目标类型
     * dat2obj目标类型可以为obj2dat转换后的类型,和可以通过强制类型转换间接转化的类型,若目标类型为DataParse类,需赋予目标类型的实例(非必须)
     * 若为DataParse类,只从public的非static字段中得到和赋值数据
     * 子类字段与父类字段有同名时,子类字段为先
     * 在DataParse类中关联的字段类型为DataParse类时,可以和相关类的实例数据互相转化,同样可以为List和数组,里面的类型也需为DataParse类
     * 同样在DataParse类中关联的字段可以为DataObj/DataArr类和及其子类的实例数据,但不能成为DataObj/DataArr中的一项数据
     * 同样在DataObj中可以包含实现该接口的类的实例数据,但不能成为DataArr中的一项数据
     * 一般对于obj2dat,只返回DataParse类,DataArr,DataObj的实例间的转换,基础转换用parseObj/parseArr来实现
     */
    public static interface DataParse {
    }

    /**
     * call对象的入口,允许对DataObj的成员包含对该类的引用,并通过call实现对当前对象数据的操作,功能上相当于数据类的方法
     *
     */
    public static abstract class DataCall {

        public DataCall() {
        }

        public abstract Object call(Object... args);
    }

    /**
     * 获取所有的数据的关键字
     *
     * @return
     */
    public Set<String> keys() {
        return data.keySet();
    }

    /**
     * 获取当前所有数据的个数
     *
     * @return
     */
    public int size() {
        return data.keySet().size();
    }

    /**
     * 获其中是否包含该key的数据
     *
     * @return
     */
    public boolean has(String key) {
        return data.containsKey(key);
    }

    /**
     * 打印当前对象值
     *
     * @return
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Object obj;
        sb.append("(size=").append(data.keySet().size()).append(")");
        int k = 0;
        for (String key : data.keySet()) {
            obj = data.get(key);
            if (k > 0) {
                sb.append(",");
            }
            sb.append(key).append("=");
            if (obj != null) {
                sb.append(obj.toString());
            } else {
                sb.append("null");
            }
            k++;
        }
        return sb.toString();
    }

    /**
     * 存入对应关键字的数据对象
     *
     * @param key
     * @param dataObj
     * @return 当前添加后的data
     */
    private DataObj putObj(String key, Object dataObj) {
        if (data.containsKey(key)) {
            data.remove(key);
        }
        data.put(key, dataObj);
        return this;
    }

    /**
     * 存入对应关键字的数据对象
     *
     * @param key
     * @param dataObj
     * @return 当前添加后的data
     */
    public DataObj put(String key, Object dataObj) {
        return putObj(key, dataObj);
    }

    /**
     * 存入对应关键字的boolean类型数据
     *
     * @param key
     * @param dataBoolean
     * @return 当前添加后的data
     */
    public DataObj put(String key, boolean dataBoolean) {
        return putObj(key, dataBoolean ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * 存入对应关键字的char类型数据
     *
     * @param key
     * @param dataChar
     * @return 当前添加后的data
     */
    public DataObj put(String key, char dataChar) {
        return putObj(key, new Character(dataChar));
    }

    /**
     * 存入对应关键字的byte类型数据
     *
     * @param key
     * @param dataByte
     * @return 当前添加后的data
     */
    public DataObj put(String key, byte dataByte) {
        return putObj(key, new Byte(dataByte));
    }

    /**
     * 存入对应关键字的整形数据
     *
     * @param key
     * @param dataShort
     * @return 当前添加后的data
     */
    public DataObj put(String key, short dataShort) {
        return putObj(key, new Short(dataShort));
    }

    /**
     * 存入对应关键字的整形数据
     *
     * @param key
     * @param dataInteger
     * @return 当前添加后的data
     */
    public DataObj put(String key, int dataInteger) {
        return putObj(key, new Integer(dataInteger));
    }

    /**
     * 存入对应关键字的长整型数据
     *
     * @param key
     * @param dataLong
     * @return 当前添加后的data
     */
    public DataObj put(String key, long dataLong) {
        return putObj(key, new Long(dataLong));
    }

    /**
     * 存入对应关键字的单精度数据
     *
     * @param key
     * @param dataFloat
     * @return 当前添加后的data
     */
    public DataObj put(String key, float dataFloat) {
        return putObj(key, new Float(dataFloat));
    }

    /**
     * 存入对应关键字的双精度数据
     *
     * @param key
     * @param dataDouble
     * @return 当前添加后的data
     */
    public DataObj put(String key, double dataDouble) {
        return putObj(key, new Double(dataDouble));
    }

    /**
     * 存入对应关键字的字符串数据
     *
     * @param key
     * @param dataString
     * @return 当前添加后的data
     */
    public DataObj put(String key, String dataString) {
        return putObj(key, dataString);
    }

    /**
     * 存入函数对象
     *
     * @param key
     * @param dataCall
     * @return 当前添加后的data
     */
    public DataObj put(String key, DataCall dataCall) {
        return putObj(key, dataCall);
    }

    /**
     * 获得关键字对应的指定数据对象
     *
     * @param key
     * @param c
     * @return
     */
    public <T> T get(String key, Class<T> c) {
        return get(key, c, false);
    }

    /**
     * 获得关键字对应的指定数据对象
     *
     * @param key
     * @param c
     * @param accurate 是精确转换还是可以接受基类
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> c, boolean accurate) {
        if (data.containsKey(key)) {
            Object obj = data.get(key);
            if (obj == null || c == null) {
                return null;
            }
            if (accurate) {
                if (c.equals(obj.getClass())) {
                    return (T) obj;
                }
            } else {
                if (baseOfClass(obj.getClass(), c)) {
                    return (T) obj;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 获得关键字对应的数据对象
     *
     * @param key
     * @return
     */
    public Object getObject(String key) {
        if (data.containsKey(key)) {
            return data.get(key);
        }
        return null;
    }

    /**
     * 获得关键字对应的布尔型数据
     *
     * @param key
     * @return
     */
    public boolean getBoolean(String key, boolean defaultVal) {
        Object obj = getObject(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else if (obj instanceof Number) {
            return (((Number) obj).longValue() != 0);
        } else if (obj instanceof String) {
            try {
                return Boolean.parseBoolean((String) obj);
            } catch (Exception ex) {
            }
        }
        return defaultVal;
    }

    /**
     * 获得关键字对应的字符型数据
     *
     * @param key
     * @return
     */
    public char getChar(String key, char defaultVal) {
        Object obj = getObject(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Character) {
            return (Character) obj;
        } else if (obj instanceof Number) {
            return (char) (((Number) obj).intValue());
        } else if (obj instanceof String) {
            String str;
            try {
                str = (String) obj;
                return str.isEmpty() ? defaultVal : str.charAt(0);
            } catch (Exception ex) {
            }
        }
        return defaultVal;
    }

    /**
     * 获得关键字对应的字节型数据
     *
     * @param key
     * @return
     */
    public byte getByte(String key, byte defaultVal) {
        Object obj = getObject(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return ((Number) obj).byteValue();
        } else if (obj instanceof String) {
            try {
                return Byte.parseByte((String) obj);
            } catch (Exception ex) {
            }
        }
        return defaultVal;
    }

    /**
     * 获得关键字对应的短整型数据
     *
     * @param key
     * @param defaultVal
     * @return
     */
    public short getShort(String key, short defaultVal) {
        Object obj = getObject(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return ((Number) obj).shortValue();
        } else if (obj instanceof String) {
            try {
                return Short.parseShort((String) obj);
            } catch (Exception ex) {
            }
        }
        return defaultVal;
    }

    /**
     * 获得关键字对应的整型数据
     *
     * @param key
     * @return
     */
    public int getInt(String key, int defaultVal) {
        Object obj = getObject(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        } else if (obj instanceof String) {
            try {
                return Integer.parseInt((String) obj);
            } catch (Exception ex) {
            }
        }
        return defaultVal;
    }

    /**
     * 获得关键字对应的长整型数据
     *
     * @param key
     * @return
     */
    public long getLong(String key, long defaultVal) {
        Object obj = getObject(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else if (obj instanceof String) {
            try {
                return Long.parseLong((String) obj);
            } catch (Exception ex) {
            }
        }
        return defaultVal;
    }

    /**
     * 获得关键字对应的浮点型数据
     *
     * @param key
     * @return
     */
    public float getFloat(String key, float defaultVal) {
        Object obj = getObject(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return ((Number) obj).floatValue();
        } else if (obj instanceof String) {
            try {
                return Float.parseFloat((String) obj);
            } catch (Exception ex) {
            }
        }
        return defaultVal;
    }

    /**
     * 获得关键字对应的双浮点型数据
     *
     * @param key
     * @return
     */
    public double getDouble(String key, double defaultVal) {
        Object obj = getObject(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof String) {
            try {
                return Double.parseDouble((String) obj);
            } catch (Exception ex) {
            }
        }
        return defaultVal;
    }

    /**
     * 获得关键字对应的字符串
     *
     * @param key
     * @return
     */
    public String getString(String key, String defaultVal) {
        Object obj = getObject(key);
        if (obj == null) {
            return defaultVal;
        }
        if (obj instanceof String) {
            return (String) obj;
        } else {
            return obj.toString();
        }
    }

    /**
     * 获得关键字对应的回调函数
     *
     * @param key
     * @return
     */
    public DataCall getCall(String key) {
        Object obj = getObject(key);
        if (obj == null) {
            return null;
        }
        if (obj instanceof DataCall) {
            return (DataCall) obj;
        } else {
            return null;
        }
    }

    /**
     * 删除一个数据
     *
     * @param key
     * @return
     */
    public Object remove(String key) {
        return data.remove(key);
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        data.clear();
    }

    /**
     * 把一个任意对象解析为DataObj--obj2dat
     *
     * @param obj
     * @return obj2dat
     */
    public static DataObj parseObj(Object obj) {
        return parseObj(obj, false);
    }

    /**
     * 把一个任意对象解析为DataObj(其子类也算)对象--obj2dat
     *
     * @param obj
     * @param parseArr (否,是)是否分析和转换数组
     * @return obj2dat
     */
    public static DataObj parseObj(Object obj, boolean parseArr) {
        return parse(obj, DataObj.class, parseArr);
    }

    /**
     * 把一个任意对象解析为DataArr(其子类也算)--obj2dat
     *
     * @param obj
     * @return obj2dat
     */
    public static DataArr parseArr(Object obj) {
        return parseArr(obj, true);
    }

    /**
     * 把一个任意对象解析为DataArr(其子类也算)--obj2dat
     *
     * @param obj
     * @param parseArr (否,是)是否分析和转换数组
     * @return obj2dat
     */
    public static DataArr parseArr(Object obj, boolean parseArr) {
        return parse(obj, DataArr.class, parseArr);
    }

    /**
     * 把一个任意对象解析为自定义的继承自DataObj的类
     *
     * @param obj
     * @param c
     * @return obj2dat
     */
    public static <T> T parse(Object obj, Class<T> c) {
        return parse(obj, c, false);
    }

    /**
     * 把一个任意对象解析为自定义的继承自DataObj的类
     *
     * @param obj
     * @param c
     * @param parseArr (否,是)是否分析和转换数组
     * @return obj2dat
     */
    public static <T> T parse(Object obj, Class<T> c, boolean parseArr) {
        Object o = obj2dat(obj, parseArr);
        return parseObject(o, c);
    }

    /**
     * 更新目标数据的数据--obj2dat
     *
     * @param obj
     * @param dat
     */
    public static void update(Object obj, DataObj dat) {
        update(obj, dat, false);
    }

    /**
     * 更新目标数据的数据--obj2dat
     *
     * @param obj
     * @param dat
     * @param parseArr (否,是)是否分析和转换数组
     */
    public static void update(Object obj, DataObj dat, boolean parseArr) {
        if (obj == null || dat == null) {
            return;
        }
        obj2dat(obj, dat, parseArr);
    }

    /**
     * 创建数据的实例数据--dat2obj
     *
     * @param obj
     * @param c
     * @return dat2obj
     */
    public static <T> T create(Object obj, Class<T> c) {
        return dat2obj(obj, c);
    }

    /**
     * 更新数据到目标数据实例--dat2obj
     *
     * @param dat
     * @param obj
     */
    public static void update(DataObj dat, Object obj) {
        if (obj == null || dat == null) {
            return;
        }
        dat2obj(dat, obj);
    }

    protected static Object obj2dat(Object obj, boolean parseArr) {
        if (obj == null) {
            return null;
        }
        Class o_c = obj.getClass();
        if (o_c.isArray()) {
            if (parseArr) {
                DataArr a = new DataArr();
                obj2dat(obj, a, parseArr);
                return a;
            } else {
                if (hasInterface(o_c.getComponentType(), DataParse.class)) {
                    int l = Array.getLength(obj);
                    Object arr = Array.newInstance(DataObj.class, l);
                    for (int i = 0; i < l; i++) {
                        Array.set(arr, i, obj2dat(Array.get(obj, i), parseArr));
                    }
                    return arr;
                } else {
                    return obj;
                }
            }
        } else if (hasInterface(o_c, DataParse.class)) {
            DataObj a = new DataObj();
            obj2dat(obj, a, parseArr);
            return a;
        } else if (hasInterface(o_c, List.class)) {
            @SuppressWarnings("unchecked")
            List listObj = (List) obj;
            @SuppressWarnings("unchecked")
            List newlistObj = (List) newInstance(o_c);
            if (newlistObj != null) {
                for (int i = 0; i < listObj.size(); i++) {
                    newlistObj.add(obj2dat(listObj.get(i), parseArr));
                }
                return newlistObj;
            } else {
                return listObj;
            }
        } else if (hasInterface(o_c, Map.class)) {
            @SuppressWarnings("unchecked")
            Map mapObj = (Map) obj;
            @SuppressWarnings("unchecked")
            Map newMapObj = (Map) newInstance(o_c);
            if (newMapObj != null) {
                for (Object key : mapObj.keySet()) {
                    newMapObj.put(key, obj2dat(mapObj.get(key), parseArr));
                }
                return newMapObj;
            } else {
                return mapObj;
            }
        } else {
            return obj;
        }
    }

    protected static void obj2dat(Object obj, DataObj dat, boolean parseArr) {
        if (obj == null || dat == null) {
            return;
        }
        Class o_c = obj.getClass();
        if (o_c.isArray()) {
            if (dat instanceof DataArr) {
                DataArr a = (DataArr) dat;
                a.clear(true, false);
                Class c = o_c.getComponentType();
                int l1 = Array.getLength(obj);
                for (int i = 0; i < l1; i++) {
                    if (boolean.class.equals(c)) {
                        a.put(Array.getBoolean(obj, i));
                    } else if (byte.class.equals(c)) {
                        a.put(Array.getByte(obj, i));
                    } else if (char.class.equals(c)) {
                        a.put(Array.getChar(obj, i));
                    } else if (short.class.equals(c)) {
                        a.put(Array.getShort(obj, i));
                    } else if (int.class.equals(c)) {
                        a.put(Array.getInt(obj, i));
                    } else if (long.class.equals(c)) {
                        a.put(Array.getLong(obj, i));
                    } else if (float.class.equals(c)) {
                        a.put(Array.getFloat(obj, i));
                    } else if (double.class.equals(c)) {
                        a.put(Array.getDouble(obj, i));
                    } else {
                        a.put(obj2dat(Array.get(obj, i), parseArr));
                    }
                }
            }
        } else if (!o_c.isArray()) {
            Field[] fs = o_c.getFields();
            for (Field f : fs) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && Modifier.isPublic(m)) {
                    String name = f.getName();
                    Class c = f.getType();
                    try {
                        if (boolean.class.equals(c)) {
                            dat.put(name, f.getBoolean(obj));
                        } else if (byte.class.equals(c)) {
                            dat.put(name, f.getByte(obj));
                        } else if (char.class.equals(c)) {
                            dat.put(name, f.getChar(obj));
                        } else if (short.class.equals(c)) {
                            dat.put(name, f.getShort(obj));
                        } else if (int.class.equals(c)) {
                            dat.put(name, f.getInt(obj));
                        } else if (long.class.equals(c)) {
                            dat.put(name, f.getLong(obj));
                        } else if (float.class.equals(c)) {
                            dat.put(name, f.getFloat(obj));
                        } else if (double.class.equals(c)) {
                            dat.put(name, f.getDouble(obj));
                        } else {
                            dat.put(name, obj2dat(f.get(obj), parseArr));
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(DataObj.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T dat2obj(Object dat, Class<T> c) {
        if (dat == null || c == null) {
            return null;
        }
        Class c_l = dat.getClass();
        if (c.isArray()) {
            Class c_t = c.getComponentType();
            if (dat instanceof DataArr) {
                DataArr ra = (DataArr) dat;
                Object obj = Array.newInstance(c_t, ra.length());
                dat2obj(dat, obj);
                return (T) obj;
            } else {
                if (c_l.isArray()) {
                    Class c_ll = c_l.getComponentType();
                    if (c_l.equals(c)) {
                        return (T) dat;
                    } else {
                        if (hasInterface(c_t, DataParse.class) && baseOfClass(c_ll, DataObj.class)) {
                            Object obj = Array.newInstance(c_t, Array.getLength(dat));
                            dat2obj(dat, obj);
                            return (T) obj;
                        }
                    }
                }
            }
        } else {
            if (hasInterface(c, DataParse.class) && dat instanceof DataObj) {
                T obj = newInstance(c);
                dat2obj(dat, obj);
                return obj;
            } else {
                return parseObject(dat, c);
            }
        }
        return null;
    }

    protected static void dat2obj(Object dat, Object obj) {
        if (dat == null || obj == null) {
            return;
        }
        Class c = obj.getClass();
        Class c_l = dat.getClass();
        if (c.isArray()) {
            Class c_t = c.getComponentType();
            if (dat instanceof DataArr) {
                DataArr ra = (DataArr) dat;
                int l1 = ra.length();
                int l2 = Array.getLength(obj);
                for (int i = 0; i < l2; i++) {
                    if (boolean.class.equals(c_t)) {
                        Array.setBoolean(obj, i, (i < l1) ? ra.getBoolean(i, false) : false);
                    } else if (byte.class.equals(c_t)) {
                        Array.setByte(obj, i, (i < l1) ? ra.getByte(i, (byte) 0) : ((byte) 0));
                    } else if (char.class.equals(c_t)) {
                        Array.setChar(obj, i, (i < l1) ? ra.getChar(i, ((char) 0)) : ((char) 0));
                    } else if (short.class.equals(c_t)) {
                        Array.setShort(obj, i, (i < l1) ? ra.getShort(i, (short) 0) : ((short) 0));
                    } else if (int.class.equals(c_t)) {
                        Array.setInt(obj, i, (i < l1) ? ra.getInt(i, 0) : 0);
                    } else if (long.class.equals(c_t)) {
                        Array.setLong(obj, i, (i < l1) ? ra.getLong(i, (long) 0) : ((long) 0));
                    } else if (float.class.equals(c_t)) {
                        Array.setFloat(obj, i, (i < l1) ? ra.getFloat(i, (float) 0) : ((float) 0));
                    } else if (double.class.equals(c_t)) {
                        Array.setDouble(obj, i, (i < l1) ? ra.getDouble(i, (double) 0) : ((double) 0));
                    } else {
                        Array.set(obj, i, (i < l1) ? dat2obj(ra.getObject(i), c_t) : null);
                    }
                }
            } else {
                if (c_l.isArray()) {
                    Class c_ll = c_l.getComponentType();
                    if (c_l.equals(c)) {
                        int l1 = Array.getLength(dat);
                        int l2 = Array.getLength(obj);
                        for (int i = 0; i < l2; i++) {
                            if (boolean.class.equals(c_t)) {
                                Array.setBoolean(obj, i, (i < l1) ? Array.getBoolean(dat, i) : false);
                            } else if (byte.class.equals(c_t)) {
                                Array.setByte(obj, i, (i < l1) ? Array.getByte(dat, i) : ((byte) 0));
                            } else if (char.class.equals(c_t)) {
                                Array.setChar(obj, i, (i < l1) ? Array.getChar(dat, i) : ((char) 0));
                            } else if (short.class.equals(c_t)) {
                                Array.setShort(obj, i, (i < l1) ? Array.getShort(dat, i) : ((short) 0));
                            } else if (int.class.equals(c_t)) {
                                Array.setInt(obj, i, (i < l1) ? Array.getInt(dat, i) : 0);
                            } else if (long.class.equals(c_t)) {
                                Array.setLong(obj, i, (i < l1) ? Array.getLong(dat, i) : ((long) 0));
                            } else if (float.class.equals(c_t)) {
                                Array.setFloat(obj, i, (i < l1) ? Array.getFloat(dat, i) : ((float) 0));
                            } else if (double.class.equals(c_t)) {
                                Array.setDouble(obj, i, (i < l1) ? Array.getDouble(dat, i) : ((double) 0));
                            } else {
                                Array.set(obj, i, (i < l1) ? dat2obj(Array.get(dat, i), c_t) : null);
                            }
                        }
                    } else {
                        if (hasInterface(c_t, DataParse.class) && baseOfClass(c_ll, DataObj.class)) {
                            int l1 = Array.getLength(dat);
                            int l2 = Array.getLength(obj);
                            for (int i = 0; i < l2; i++) {
                                Array.set(obj, i, (i < l1) ? dat2obj(Array.get(dat, i), c_t) : null);
                            }
                        }
                    }
                }
            }
        } else {
            if (hasInterface(c, DataParse.class)) {
                if (dat instanceof DataObj) {
                    DataObj d = (DataObj) dat;
                    Field f;
                    Class c_f;
                    for (String key : d.keys()) {
                        f = getField(c, key);
                        if (f != null) {
                            c_f = f.getType();
                            try {
                                if (boolean.class.equals(c_f)) {
                                    f.setBoolean(obj, d.getBoolean(key, false));
                                } else if (byte.class.equals(c_f)) {
                                    f.setByte(obj, d.getByte(key, (byte) 0));
                                } else if (char.class.equals(c_f)) {
                                    f.setChar(obj, d.getChar(key, ('\u0000')));
                                } else if (short.class.equals(c_f)) {
                                    f.setShort(obj, d.getShort(key, (short) 0));
                                } else if (int.class.equals(c_f)) {
                                    f.setInt(obj, d.getInt(key, 0));
                                } else if (long.class.equals(c_f)) {
                                    f.setLong(obj, d.getLong(key, (long) 0));
                                } else if (float.class.equals(c_f)) {
                                    f.setFloat(obj, d.getFloat(key, (float) 0));
                                } else if (double.class.equals(c_f)) {
                                    f.setDouble(obj, d.getDouble(key, (double) 0));
                                } else {
                                    f.set(obj, dat2obj(d.getObject(key), c_f));
                                }
                            } catch (IllegalArgumentException ex) {
                                Logger.getLogger(DataObj.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (IllegalAccessException ex) {
                                Logger.getLogger(DataObj.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }
        }
    }

    protected static boolean baseOfClass(Class c, Class baseclass) {
        Class superclass = c;
        while (superclass != null) {
            if (superclass.equals(baseclass) || hasInterface(superclass, baseclass)) {
                return true;
            }
            superclass = c.getSuperclass();
            c = superclass;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T parseObject(Object o, Class<T> c) {
        if (o == null) {
            return null;
        }
        if (!baseOfClass(o.getClass(), c)) {
            return null;
        }
        return (T) o;
    }

    protected static boolean hasInterface(Class c, Class i) {
        Class[] plist = c.getInterfaces();
        for (Class ci : plist) {
            if (i.equals(ci) || hasInterface(ci, i)) {
                return true;
            }
        }
        return c.getSuperclass() != null && hasInterface(c.getSuperclass(), i);
    }

    protected static <T> T newInstance(Class<T> c) {
        T obj = null;
        try {
            obj = c.newInstance();
        } catch (Exception ex) {
        }
        return obj;
    }

    protected static Field getField(Class c, String name) {
        Field f = null;
        try {
            f = c.getField(name);
        } catch (Exception ex) {
        }
        return f;
    }
}
