/*
 * Holds one language's key-to-text strings; get returns "?" for any key never stored, copyTo
 * replaces another map's entries with this one's, and json builds a JSON object of the same pairs.
 */
package com.caldavia.framework2.lang;

import com.caldavia.framework2.json.JSONObject;

import java.util.HashMap;

public class LangMap {
    
    private static final String UNKNOW = "?";
    
    private final HashMap<String, String> langPack;
    
    public LangMap() {
        this.langPack = new HashMap<>();
    }
    
    public void clear() {
        langPack.clear();
    }
    
    public void put(String key, String value) {
        langPack.put(key, value);
    }
    
    public String get(String key) {
        // A key stored with a null value still returns null here, since only an absent key yields
        // the placeholder.
        return langPack.containsKey(key) ? langPack.get(key) : UNKNOW;
    }
    
    public void copyTo(LangMap newMap) {
        newMap.clear();
        for (String key: langPack.keySet()) {
            newMap.put(key, langPack.get(key));
        }
    }
    
    public JSONObject json() {
        JSONObject obj = new JSONObject();
        for (String key: langPack.keySet()) {
            obj.put(key, langPack.get(key));
        }
        return obj;
    }
    
}
