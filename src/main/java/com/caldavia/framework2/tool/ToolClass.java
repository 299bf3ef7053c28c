package com.caldavia.framework2.tool;

/**
 * 类工具.
 */
public class ToolClass {

    /**
     * 判断是否为该类或其子类.
     *
     * @param cls 类
     * @param base 基类
     * @return cls 是 base 或其子类
     */
    public static boolean baseOfClass(Class<?> cls, Class<?> base) {
        return base.isAssignableFrom(cls);
    }

}
