/*
 * Records calls to T's public methods as tab-separated text lines and replays them by reflection
 * on another instance. record picks the first public method of clazz whose name, arity and
 * argument types fit, then writes each argument as typeName=escaped value. replay splits each
 * line, finds the method whose name, arity and type prefixes match, decodes the values and invokes
 * it. Strings, primitives, wrappers and their one-dimensional arrays are converted here; other
 * types go through the subclass's parseObj and parseStr.
 */
package com.caldavia.framework2.extend;

import com.caldavia.framework2.tool.ToolStr;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动作记录器: 把对 T 的公开方法的调用记录为文本, 并在另一个 T 上重放.
 * <p>每行一个调用: 方法名, 然后每个参数为 "参数类型名=值", 以制表符分隔;
 * 值经 URL 编码, null 记为 "!", 数组记为 ",元素1,元素2..." (元素同样编码).</p>
 * <p>基本类型, 其包装类, String 以及它们的数组由本类转换, 其余类型交给 parseObj/parseStr.</p>
 */
public abstract class ActionRecorder<T> {

    /**
     * Types converted directly; wrap maps primitives to these wrappers before the lookup.
     */
    private static final List<Class<?>> BASIC = Arrays.<Class<?>>asList(String.class, Boolean.class, Character.class,
            Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class);

    private final Class<T> clazz;
    private final ArrayList<String> lines = new ArrayList<>();

    public ActionRecorder(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * 参数转文本 (本类不能转换的类型)
     */
    public abstract String parseObj(Object obj);

    /**
     * 文本转回类型为 c 的参数 (本类不能转换的类型)
     */
    public abstract Object parseStr(String str, Class<?> c);

    /**
     * 记录一次调用, 按方法名, 参数个数及参数类型选择方法
     */
    public void record(String name, Object... args) throws NoSuchMethodException {
        methodLoop:
        for (Method method : clazz.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length) {
                continue;
            }
            for (int i = 0; i < types.length; i++) {
                // A null argument fits any reference parameter but no primitive; otherwise
                // primitive parameters are compared through their wrapper, so an Integer fits int.
                if (args[i] == null ? types[i].isPrimitive() : !wrap(types[i]).isInstance(args[i])) {
                    continue methodLoop;
                }
            }
            StringBuilder sb = new StringBuilder(name);
            for (int i = 0; i < types.length; i++) {
                // The declared parameter type, not the argument's runtime type, goes into the
                // line, which lets replay pick the same overload.
                sb.append('\t').append(types[i].getName()).append('=').append(escape(toText(types[i], args[i])));
            }
            lines.add(sb.toString());
            return;
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    /**
     * 记录的文本, 每行一个调用
     */
    public String getText() {
        return String.join("\n", lines);
    }

    /**
     * 载入记录的文本 (替换已有的记录)
     */
    public void load(String text) {
        lines.clear();
        // Accepts both \n and \r\n line ends and drops blank lines.
        for (String line : text.split("\r?\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
    }

    /**
     * 在目标上依次重放记录的调用
     */
    public void replay(T target) throws ReflectiveOperationException {
        lineLoop:
        for (String line : lines) {
            String[] fields = line.split("\t");
            methodLoop:
            for (Method method : clazz.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // Type-name prefixes, not just name and arity, decide the overload, so set(int)
                // and set(long) stay apart.
                if (!method.getName().equals(fields[0]) || types.length != fields.length - 1) {
                    continue;
                }
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String prefix = types[i].getName() + "=";
                    if (!fields[i + 1].startsWith(prefix)) {
                        continue methodLoop;
                    }
                    args[i] = fromText(types[i], unescape(fields[i + 1].substring(prefix.length())));
                }
                method.invoke(target, args);
                continue lineLoop;
            }
            // Reached only when no method on clazz matches the line's name, arity and type
            // prefixes.
            throw new NoSuchMethodException(line);
        }
    }

    private String toText(Class<?> type, Object value) {
        if (value == null) {
            return null;
        } else if (type.isArray() && BASIC.contains(wrap(type.getComponentType()))) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < Array.getLength(value); i++) {
                // Each element is escaped on its own and prefixed with a comma, so {1,2} becomes
                // ",1,2" and an empty array becomes ""; the whole string is escaped again in
                // record.
                sb.append(',').append(escape(toText(type.getComponentType(), Array.get(value, i))));
            }
            return sb.toString();
        } else {
            return BASIC.contains(wrap(type)) ? String.valueOf(value) : parseObj(value);
        }
    }

    private Object fromText(Class<?> type, String text) throws ReflectiveOperationException {
        Class<?> c = wrap(type);
        if (text == null) {
            return null;
        } else if (type.isArray() && BASIC.contains(wrap(type.getComponentType()))) {
            // Limit -1 keeps trailing empty strings; the first item is the empty text before the
            // leading comma, hence length minus one elements. E.g. ",1,2" splits to "", "1", "2"
            // and fills a two-element array, while "" gives zero elements.
            String[] items = text.split(",", -1);
            Object array = Array.newInstance(type.getComponentType(), items.length - 1);
            for (int i = 1; i < items.length; i++) {
                Array.set(array, i - 1, fromText(type.getComponentType(), unescape(items[i])));
            }
            return array;
        } else if (!BASIC.contains(c)) {
            return parseStr(text, type);
        } else if (c == String.class) {
            return text;
        } else if (c == Character.class) {
            // A char is recorded through String.valueOf as a single character, so the first char
            // is the value.
            return text.charAt(0);
        } else {
            // Every wrapper in BASIC other than Character has a static valueOf(String), e.g.
            // Integer.valueOf("5"); for primitive targets the returned wrapper is unboxed by
            // invoke or Array.set.
            return c.getMethod("valueOf", String.class).invoke(null, text);
        }
    }

    // 基本类型取其包装类
    private static Class<?> wrap(Class<?> type) {
        // Reads element 0 of a new one-element primitive array, which Array.get boxes, so int
        // gives Integer.class.
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
    }

    private static String escape(String text) {
        // "!" marks null; URL encoding turns a literal "!" into "%21", so the marker cannot clash
        // with data, and it also encodes tabs and commas that act as separators.
        return text == null ? "!" : ToolStr.URLEncode(text);
    }

    private static String unescape(String text) {
        try {
            return "!".equals(text) ? null : URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
