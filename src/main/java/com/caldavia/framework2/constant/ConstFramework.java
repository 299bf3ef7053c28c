/*
 * Framework-wide constants: a resource version string, the UTF-8 charset and its name, and a debug
 * flag that is fixed to false.
 */
package com.caldavia.framework2.constant;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 框架常量.
 */
public class ConstFramework {

    /**
     * 资源版本号, 附加在css/js地址之后.
     */
    public static final String CODE_VERSION = "v=2";

    /**
     * 获取字符编码.
     *
     * @return 字符编码(UTF-8)
     */
    public static Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    /**
     * 获取字符编码名称.
     *
     * @return 字符编码名称
     */
    public static String getCharsetName() {
        // The name is taken from getCharset, so both stay in step; here it yields "UTF-8".
        return getCharset().name();
    }

    /**
     * 是否调试模式.
     *
     * @return 调试模式
     */
    public static boolean getDebug() {
        return false;
    }

}
