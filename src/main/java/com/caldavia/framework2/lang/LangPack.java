/*
 * Loads translated strings per locale: a List.txt index maps locale names to resource files of
 * key=value lines, and each file is read into a LangMap. The map lookups choose a pack by exact
 * locale, then by the subclass's alternative locale, then by the root pack, which the constructor
 * always creates.
 */
package com.caldavia.framework2.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LangPack {

    private static final String FILE_LIST = "List.txt";
    private static final String DEFAULT = "default";
    private final HashMap<Locale, LangMap> langPack = new HashMap<>();

    /**
     * Language files are resolved as resources relative to the given class.
     *
     * @param c class used to look up the language resources
     */
    public LangPack(Class c) {
        // Caches maps by file name, so several locales listing the same file share one LangMap and
        // that file is read once; it lives only during construction.
        HashMap<String, LangMap> fileMap = new HashMap<>();
        try {
            InputStream in = c.getResourceAsStream(FILE_LIST);
            if (in != null) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (line.trim().isEmpty()) {
                            continue;
                        }
                        if (line.trim().startsWith("#")) {
                            continue;
                        }
                        // Lines without '=' are ignored; the split is at the first '=', and both
                        // sides are trimmed.
                        int index = line.indexOf("=");
                        if (index < 0) {
                            continue;
                        }
                        String langName = line.substring(0, index).trim();
                        String fileName = line.substring(index + 1).trim();
                        // The name "default" stands for Locale.ROOT, the final fallback.
                        Locale locale = DEFAULT.equals(langName) ? Locale.ROOT : convertLocale(langName);
                        if (fileMap.containsKey(fileName)) {
                            langPack.put(locale, fileMap.get(fileName));
                        } else {
                            LangMap localeMap = readLangMap(c, fileName);
                            // A file that cannot be found yields null and leaves that locale
                            // unmapped, so lookups for it fall through.
                            if (localeMap != null) {
                                langPack.put(locale, localeMap);
                                fileMap.put(fileName, localeMap);
                            }
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } catch (IOException ex) {
            // A read failure is logged and construction goes on; locales loaded before the error
            // remain.
            Logger.getLogger(LangPack.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Guarantees a root entry, so both map methods always return a LangMap even when List.txt
        // is absent.
        if (!langPack.containsKey(Locale.ROOT)) {
            langPack.put(Locale.ROOT, new LangMap());
        }
        fileMap.clear();
    }

    private LangMap readLangMap(Class c, String name) throws IOException {
        InputStream in = c.getResourceAsStream(name);
        if (in != null) {
            LangMap langMap = new LangMap();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    if (line.trim().startsWith("#")) {
                        continue;
                    }
                    int index = line.indexOf("=");
                    if (index < 0) {
                        continue;
                    }
                    // Unlike List.txt entries, key and value are not trimmed, so spaces around '='
                    // become part of them; a later duplicate key replaces the earlier one.
                    String key = line.substring(0, index);
                    String value = line.substring(index + 1);
                    langMap.put(key, value);
                }
            } finally {
                in.close();
            }
            return langMap;
        }
        return null;
    }
    
    /**
     * Hook for subclasses giving a locale tried after the requested ones and before the root pack;
     * returning null, as here, skips that step.
     */
    protected Locale alternative() {
        return null;
    } 

    /**
     * Matching is exact Locale equality, so a request for fr_CA with only fr loaded falls through
     * to the alternative or root pack.
     */
    public LangMap map(Locale locale) {
        if (locale != null && langPack.containsKey(locale)) {
            return langPack.get(locale);
        }
        Locale alternativeLocale = alternative();
        if (alternativeLocale != null && langPack.containsKey(alternativeLocale)) {
            return langPack.get(alternativeLocale);
        }
        return langPack.get(Locale.ROOT);
    }

    /**
     * Walks the locales in the enumeration's order, such as a request's preferred languages, and
     * returns the first loaded one; the enumeration is consumed.
     */
    public LangMap map(Enumeration<Locale> locales) {
        if (locales != null) {
            while (locales.hasMoreElements()) {
                Locale locale = locales.nextElement();
                if (locale != null && langPack.containsKey(locale)) {
                    return langPack.get(locale);
                }
            }
        }
        Locale alternativeLocale = alternative();
        if (alternativeLocale != null && langPack.containsKey(alternativeLocale)) {
            return langPack.get(alternativeLocale);
        }
        return langPack.get(Locale.ROOT);
    }
    
    /**
     * Splits on up to two underscores: "en_US" gives language "en" and country "US", "ja_JP_JP"
     * adds variant "JP", and "de" gives only the language.
     */
    public static Locale convertLocale(String str) {
        int index1 = str.indexOf('_');
        int index2 = str.indexOf('_', index1+1);
        String language = index1>=0?str.substring(0, index1):str;
        String country = index1>=0?(index2>=0?str.substring(index1+1, index2):str.substring(index1+1)):"";
        String variant = index2>=0?str.substring(index2+1):"";
        return new Locale(language, country, variant);
    }
}
