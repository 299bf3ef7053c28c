package com.caldavia.framework2.constant;

/**
 * 资源地址前缀, 由应用提供.
 */
public interface ConstUrlBase {

    /**
     * 拼接css地址.
     *
     * @param url 相对地址
     * @return 完整地址
     */
    String jointBaseCss(String url);

    /**
     * 拼接js地址.
     *
     * @param url 相对地址
     * @return 完整地址
     */
    String jointBaseJs(String url);

}
