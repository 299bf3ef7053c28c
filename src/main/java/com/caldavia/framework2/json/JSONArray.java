/*
 * Wraps an org.json array, storing this package's JSON wrappers as their inner org.json values and
 * rethrowing org.json failures as the unchecked JSONException.
 */
package com.caldavia.framework2.json;

/**
 * JSON数组, 基于 org.json.
 */
public class JSONArray {

    final org.json.JSONArray array;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    /**
     * Package-private so JSONObject can wrap an existing org.json array by reference.
     */
    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public JSONArray put(Object value) {
        array.put(JSONObject.unwrap(value));
        return this;
    }

    public int length() {
        return array.length();
    }

    public String getString(int index) {
        try {
            return array.getString(index);
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex);
        }
    }

}
