/*
 * A DataObj that also holds an ordered list. Positional getters reuse DataObj's keyed conversion
 * rules by wrapping the item in a temporary DataObj under the empty key. Keyed data and list data
 * are kept apart, so length and clear(items, keys) treat them independently.
 */
package com.caldavia.framework2.data;

import java.util.ArrayList;

/**
 * 按序号存取的数据列表,与DataObj的关键字数据并存
 * 取值的转换规则与DataObj中按关键字取值相同
 */
public class DataArr extends DataObj {
    //列表数据
    private final ArrayList<Object> items = new ArrayList<Object>();

    /**
     * 获取列表数据的个数(不含关键字数据)
     *
     * @return
     */
    public int length() {
        return items.size();
    }

    /**
     * 清空数据
     *
     * @param clearItems 是否清空列表数据
     * @param clearKeys 是否清空关键字数据
     */
    public void clear(boolean clearItems, boolean clearKeys) {
        // Clearing only the list leaves keyed values intact; the keyed part is emptied by
        // DataObj's own clear.
        if (clearItems) {
            items.clear();
        }
        if (clearKeys) {
            super.clear();
        }
    }

    /**
     * 在末尾添加一个数据,基本类型自动装箱(Boolean,Byte,Character...)
     *
     * @param dataObj
     * @return 当前添加后的data
     */
    public DataArr put(Object dataObj) {
        items.add(dataObj);
        return this;
    }

    /**
     * 获得序号对应的数据对象,越界时为null
     *
     * @param index
     * @return
     */
    public Object getObject(int index) {
        // An out-of-range index, negative or too large, gives null instead of throwing; e.g. index
        // 3 on a 3-item list returns null, and the typed getters then receive null.
        return (index >= 0 && index < items.size()) ? items.get(index) : null;
    }

    /**
     * 序号对应的数据, 放在关键字""下, 以便按DataObj的规则转换
     */
    private DataObj item(int index) {
        // A fresh DataObj per call keeps the lookup apart from this object's own keyed data, which
        // might also use the key "".
        return new DataObj().put("", getObject(index));
    }

    /**
     * 获得序号对应的布尔型数据
     */
    public boolean getBoolean(int index, boolean defaultVal) {
        return item(index).getBoolean("", defaultVal);
    }

    /**
     * 获得序号对应的字符型数据
     */
    public char getChar(int index, char defaultVal) {
        return item(index).getChar("", defaultVal);
    }

    /**
     * 获得序号对应的字节型数据
     */
    public byte getByte(int index, byte defaultVal) {
        return item(index).getByte("", defaultVal);
    }

    /**
     * 获得序号对应的短整型数据
     */
    public short getShort(int index, short defaultVal) {
        return item(index).getShort("", defaultVal);
    }

    /**
     * 获得序号对应的整型数据
     */
    public int getInt(int index, int defaultVal) {
        // As with the other typed getters, conversion and the fallback to defaultVal are decided
        // by DataObj.getInt on the wrapped item.
        return item(index).getInt("", defaultVal);
    }

    /**
     * 获得序号对应的长整型数据
     */
    public long getLong(int index, long defaultVal) {
        return item(index).getLong("", defaultVal);
    }

    /**
     * 获得序号对应的浮点型数据
     */
    public float getFloat(int index, float defaultVal) {
        return item(index).getFloat("", defaultVal);
    }

    /**
     * 获得序号对应的双浮点型数据
     */
    public double getDouble(int index, double defaultVal) {
        return item(index).getDouble("", defaultVal);
    }
}
