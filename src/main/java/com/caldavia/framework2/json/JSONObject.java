/*
 * Wraps an org.json object and rethrows its failures as this package's unchecked JSONException. In
 * strict mode the getters defer to org.json's get methods; in lenient mode they use opt methods
 * with null, 0 or false fallbacks. Values put in are unwrapped to org.json types, and toString
 * escapes non-ASCII characters unless asked not to.
 */
package com.caldavia.framework2.json;

/**
 * JSON对象, 基于 org.json.
 * 宽松模式下, 缺少的键返回 null, 0 或 false, 数字可以读为字符串或布尔值.
 */
public class JSONObject {

    private final org.json.JSONObject map;

    /**
     * Fixed at construction; objects built with the no-argument constructor are always strict.
     */
    private final boolean lenient;

    public JSONObject() {
        this.map = new org.json.JSONObject();
        this.lenient = false;
    }

    public JSONObject(String text) {
        this(text, false);
    }

    /**
     * 解析JSON文本.
     *
     * @param text JSON文本
     * @param lenient 是否宽松读取
     */
    public JSONObject(String text, boolean lenient) {
        try {
            this.map = new org.json.JSONObject(text);
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex);
        }
        this.lenient = lenient;
    }

    public boolean has(String key) {
        return map.has(key);
    }

    public JSONObject put(String key, Object value) {
        try {
            map.put(key, unwrap(value));
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex);
        }
        return this;
    }

    public String getString(String key) {
        if (lenient) {
            Object value = map.opt(key);
            // JSON null and a missing key both give null; any other value, e.g. the number 12, is
            // returned as its text "12".
            return value == null || value == org.json.JSONObject.NULL ? null : value.toString();
        }
        try {
            return map.getString(key);
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex);
        }
    }

    public long getLong(String key) {
        if (lenient) {
            // optLong falls back to 0 when the key is missing or the value cannot be read as a
            // number.
            return map.optLong(key, 0L);
        }
        try {
            return map.getLong(key);
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex);
        }
    }

    public int getInteger(String key) {
        if (lenient) {
            return map.optInt(key, 0);
        }
        try {
            return map.getInt(key);
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex);
        }
    }

    public boolean getBoolean(String key) {
        if (lenient) {
            Object value = map.opt(key);
            // Numbers count as true unless zero, e.g. 0.0 gives false and 2 gives true; other
            // values go through optBoolean, which falls back to false.
            return value instanceof Number ? ((Number) value).doubleValue() != 0 : map.optBoolean(key, false);
        }
        try {
            return map.getBoolean(key);
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex);
        }
    }

    /**
     * 获取数组.
     *
     * @param key 键
     * @return 数组, 不存在时为null
     */
    public JSONArray getJsonArray(String key) {
        // Gives null both for a missing key and for a non-array value, in either mode.
        org.json.JSONArray array = map.optJSONArray(key);
        return array == null ? null : new JSONArray(array);
    }

    @Override
    public String toString() {
        return toString(false, false);
    }

    /**
     * 转为JSON文本.
     *
     * @param indent 是否缩进
     * @param unicode 是否保留非ASCII字符(否则转为\\uXXXX)
     * @return JSON文本
     */
    public String toString(boolean indent, boolean unicode) {
        // Indentation uses four spaces per level.
        return escape(indent ? map.toString(4) : map.toString(), unicode);
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            // Hands org.json the inner values so nested wrappers become nested JSON.
            return ((JSONObject) value).map;
        } else if (value instanceof JSONArray) {
            return ((JSONArray) value).array;
        }
        return value;
    }

    static String escape(String text, boolean unicode) {
        if (unicode) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Everything above '~' (0x7e) is escaped, including DEL; e.g. é becomes a
            // six-character u-escape with four lowercase hex digits, and a surrogate pair is
            // escaped as two separate units.
            if (c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
