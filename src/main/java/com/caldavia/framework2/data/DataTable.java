/*
 * Encodes a two-dimensional table of typed cells, with optional string metadata and column names,
 * into a little-endian binary layout and decodes it again. Writer emits rows, cols, the metadata
 * section, the head section and then exactly rows*cols cells, each a type byte plus a fixed-size
 * value or a length-prefixed payload, into growable byte blocks or straight into an OutputStream.
 * Reader parses the whole layout from a byte array or stream into memory at construction.
 * FileReader scans a file once to record where each cell starts, then seeks back to decode cells
 * on demand. BytesConvert does the primitive-to-bytes work for all of them, and ObjectConvert
 * turns a decoded cell into whatever Java type a getter asks for.
 */
package com.caldavia.framework2.data;

import com.caldavia.framework2.constant.ConstFramework;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * 二进制类型数据表
 */
public class DataTable {
    /**
     * Booleans are written as 1 or 0, but bytes2boolean reads any byte other than 0 as true, so a
     * stored 2 also decodes to true.
     */
    private static final byte BYTE_TRUE = 1;
    private static final byte BYTE_FALSE = 0;
    /**
     * Written in place of a length prefix to mark a null string, byte array, date, metadata value
     * or head name; Writer also writes it as the head count when no head was appended, and both
     * readers then leave the head names null.
     */
    private static final int NULL_OBJECT_LENGTH = -1;
    /**
     * Count written for an empty metadata map or for appendHead(null); readers only build metadata
     * or head names for a count above zero, so 0 and -1 end the same way.
     */
    private static final int EMPTY_COUNT = 0;

    /**
     * Checked exception for the failures this file detects, carrying the kind in num and the text
     * in msg. No message is handed to the Exception superclass, so the inherited getMessage()
     * returns null and callers should read msg or toString() instead.
     */
    public static class DataTableException extends Exception {

        /**
         * The two end-of-data codes separate a byte array source (BYTE_ARRAY_REACH_END) from a
         * stream or file source (INPUT_STREAM_EOF); the others report misuse of Writer or
         * malformed input seen by the readers.
         */
        public enum NUM {
            IO_EXCEPTION,
            BYTE_ARRAY_REACH_END,
            INPUT_STREAM_EOF,
            HEAD_COUNT_NOT_MATCH,
            APPEND_HEAD_AFTER_START,
            TABLE_FULL,
            TABLE_NOT_FINISH,
            UNKNOW_TYPE,
            UNKNOW_HEAD_NAME,
            CELL_INDEX_OUT_OF_RANGE;
        }

        public NUM num;
        public String msg;

        /**
         * Takes its text from getDefaultMsg, so the one-argument form still has a readable
         * message.
         */
        public DataTableException(NUM num) {
            this.num = num;
            this.msg = getDefaultMsg(num);
        }

        /**
         * Used when wrapping an IOException, carrying that exception's message in place of the
         * default text; msg is null if the wrapped exception had none.
         */
        public DataTableException(NUM num, String msg) {
            this.num = num;
            this.msg = msg;
        }

        /**
         * Maps each code to a fixed English text used by the one-argument constructor.
         */
        public static String getDefaultMsg(NUM num) {
            switch (num) {
                case IO_EXCEPTION:
                    return "io expcetion";
                case BYTE_ARRAY_REACH_END:
                    return "read byte array reach end";
                case INPUT_STREAM_EOF:
                    return "input stream eof";
                case HEAD_COUNT_NOT_MATCH:
                    return "head count not match with column count";
                case APPEND_HEAD_AFTER_START:
                    return "can not append head after start table content";
                case TABLE_FULL:
                    return "table full";
                case TABLE_NOT_FINISH:
                    return "table not finish";
                case UNKNOW_TYPE:
                    return "unknow type";
                case UNKNOW_HEAD_NAME:
                    return "unknow head name";
                case CELL_INDEX_OUT_OF_RANGE:
                    return "cell index out of range";
                default:
                    return "unknow error";
            }
        }

        /**
         * Returns only msg, without the class name or the num code, so log output shows just the
         * text.
         */
        @Override
        public String toString() {
            return msg;
        }
    }

    /**
     * 类型
     */
    public static enum TYPE {
        /**
         * Declaration order fixes the ordinal written as each cell's type byte (BOOLEAN is 0
         * through DATE at 10), so reordering or inserting constants changes the binary format and
         * makes existing data decode as the wrong types.
         */
        BOOLEAN,
        BYTE,
        CHAR,
        SHORT,
        INT,
        LONG,
        FLOAT,
        DOUBLE,
        STRING,
        BYTES,
        DATE;

        /**
         * 变长类型
         */
        public static final int SIZE_VAR = -1;

        /**
         * 未知类型
         */
        public static final int SIZE_UNKNOW = 0;

        /**
         * 获取该数据类型转换成的二进制序号
         * 
         * @return 序号
         */
        public byte getOrdinal() {
            // Narrowing the ordinal to byte loses nothing while there are at most 127 constants;
            // this byte is what Writer puts before every cell.
            return (byte) this.ordinal();
        }

        /**
         * 获取数据类型所占字节数
         * 
         * @return byte 字节数
         */
        public int sizeof() {
            // Fixed types give their payload width, which readers use directly with no length
            // prefix; the three variable types give SIZE_VAR, telling readers to read a 4-byte
            // length first. DATE counts as variable even though its payload is 8 bytes, because
            // Writer writes it with a length prefix so that a null date can be stored as -1.
            switch (this) {
                case BOOLEAN:
                    return 1;
                case BYTE:
                    return 1;
                case CHAR:
                    return 2;
                case SHORT:
                    return 2;
                case INT:
                    return 4;
                case LONG:
                    return 8;
                case FLOAT:
                    return 4;
                case DOUBLE:
                    return 8;
                case STRING:
                    return SIZE_VAR;
                case BYTES:
                    return SIZE_VAR;
                case DATE:
                    return SIZE_VAR;
                default:
                    return SIZE_UNKNOW;
            }
        }

        /**
         * 获取数据类型所占字节数
         * 
         * @param type 类型
         * @return byte 字节数
         */
        public static int sizeof(TYPE type) {
            // A null type maps to SIZE_UNKNOW instead of throwing.
            return (type == null) ? SIZE_UNKNOW : type.sizeof();
        }

        /**
         * 获取二进制序号对应的类型
         * 
         * @param ordinal 二进制序号
         * @return 类型
         */
        public static TYPE getType(byte ordinal) {
            // Linear search over the constants; a byte with no matching ordinal, including any
            // negative byte, yields null, which both readers turn into UNKNOW_TYPE.
            TYPE[] values = TYPE.values();
            for (TYPE type : values) {
                if (type.ordinal() == ordinal)
                    return type;
            }
            return null;
        }
    }

    /**
     * 转换辅助类,一个类型两个方法
     */
    public static class BytesConvert {
        /**
         * 转换
         * 
         * @param val 数据
         * @return byte[] 二进制数据
         */
        public static byte[] boolean2bytes(boolean val) {
            // One byte holding BYTE_TRUE or BYTE_FALSE.
            byte[] data = new byte[TYPE.BOOLEAN.sizeof()];

            data[0] = (val) ? BYTE_TRUE : BYTE_FALSE;

            return data;
        }

        public static byte[] byte2bytes(byte val) {
            byte[] data = new byte[TYPE.BYTE.sizeof()];
            data[0] = val;

            return data;
        }

        public static byte[] char2bytes(char val) {
            byte[] data = new byte[TYPE.CHAR.sizeof()];

            for (int i = 0; i < data.length; i++) {
                // Stores the value little-endian, byte i holding bits 8i to 8i+7, so the character
                // A (0x0041) becomes {0x41, 0x00}; the same loop shape is used for every
                // fixed-width type below.
                data[i] = (byte) ((val >> i * 8) & 0xFF);
            }

            return data;
        }

        public static byte[] short2bytes(short val) {
            byte[] data = new byte[TYPE.SHORT.sizeof()];

            for (int i = 0; i < data.length; i++) {
                // The shift is done on the sign-extended int, but the 0xFF mask keeps only the
                // wanted byte, so (short) -2 becomes {0xFE, 0xFF}.
                data[i] = (byte) ((val >> i * 8) & 0xFF);
            }

            return data;
        }

        public static byte[] int2bytes(int val) {
            byte[] data = new byte[TYPE.INT.sizeof()];

            for (int i = 0; i < data.length; i++) {
                // Example: 0x01020304 yields {0x04, 0x03, 0x02, 0x01}, and -1 yields four 0xFF
                // bytes.
                data[i] = (byte) ((val >> i * 8) & 0xFF);
            }

            return data;
        }

        public static byte[] long2bytes(long val) {
            byte[] data = new byte[TYPE.LONG.sizeof()];

            for (int i = 0; i < data.length; i++) {
                // val is a long, so the shift is 64-bit and all eight bytes are reached; the
                // largest shift, for i = 7, is 56.
                data[i] = (byte) ((val >> i * 8) & 0xFF);
            }

            return data;
        }

        public static byte[] float2bytes(float val) {
            // Serializes the IEEE 754 bit pattern, so a float written here comes back bit for bit
            // through bytes2float, except that any NaN is first collapsed to the canonical NaN by
            // floatToIntBits.
            int valNum = Float.floatToIntBits(val);

            byte[] data = new byte[TYPE.FLOAT.sizeof()];

            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) ((valNum >> i * 8) & 0xFF);
            }

            return data;
        }

        public static byte[] double2bytes(double val) {
            // Same scheme as float2bytes but with the 64-bit pattern from doubleToLongBits, giving
            // 8 bytes.
            long valNum = Double.doubleToLongBits(val);

            byte[] data = new byte[TYPE.DOUBLE.sizeof()];

            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) ((valNum >> i * 8) & 0xFF);
            }

            return data;
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static boolean bytes2boolean(byte[] data) throws DataTableException {
            return bytes2boolean(data, 0);
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @param offset 偏移量
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static boolean bytes2boolean(byte[] data, int offset) throws DataTableException {
            // The range check turns a too-short array into BYTE_ARRAY_REACH_END instead of an
            // index exception; every offset-taking decoder below checks offset + width the same
            // way.
            if (offset + TYPE.BOOLEAN.sizeof() > data.length) {
                throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
            }

            // Any non-zero byte is true, matching the 1/0 written by boolean2bytes.
            return data[offset] != BYTE_FALSE;
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static byte bytes2byte(byte[] data) throws DataTableException {
            return bytes2byte(data, 0);
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @param offset 偏移量
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static byte bytes2byte(byte[] data, int offset) throws DataTableException {
            if (offset + TYPE.BYTE.sizeof() > data.length) {
                throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
            }

            return data[offset];
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static char bytes2char(byte[] data) throws DataTableException {
            return bytes2char(data, 0);
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @param offset 偏移量
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static char bytes2char(byte[] data, int offset) throws DataTableException {
            if (offset + TYPE.CHAR.sizeof() > data.length) {
                throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
            }

            char val = 0x00;

            for (int i = 0; i < TYPE.CHAR.sizeof(); i++) {
                // Masking with 0xFF undoes the sign extension of the byte before shifting: {0x41,
                // 0x00} gives 0x41 | 0x00 << 8, the character A. The compound |= narrows the int
                // result back to char.
                val |= ((char) data[offset + i] & 0xFF) << (i * 8);
            }

            return val;
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static short bytes2short(byte[] data) throws DataTableException {
            return bytes2short(data, 0);
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @param offset 偏移量
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static short bytes2short(byte[] data, int offset) throws DataTableException {
            if (offset + TYPE.SHORT.sizeof() > data.length) {
                throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
            }

            short val = 0x00;

            for (int i = 0; i < TYPE.SHORT.sizeof(); i++) {
                // The result is narrowed to 16 bits, so {0xFF, 0xFF} rebuilds (short) -1 and
                // {0xFE, 0xFF} rebuilds -2.
                val |= ((short) data[offset + i] & 0xFF) << (i * 8);
            }

            return val;
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static int bytes2int(byte[] data) throws DataTableException {
            return bytes2int(data, 0);
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @param offset 偏移量
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static int bytes2int(byte[] data, int offset) throws DataTableException {
            if (offset + TYPE.INT.sizeof() > data.length) {
                throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
            }

            int val = 0x00;

            for (int i = 0; i < TYPE.INT.sizeof(); i++) {
                // Without & 0xFF a byte such as 0x80 would widen to 0xFFFFFF80 and set the upper
                // bits; with it, {0x04, 0x03, 0x02, 0x01} rebuilds 0x01020304.
                val |= (data[offset + i] & 0xFF) << (i * 8);
            }

            return val;
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static long bytes2long(byte[] data) throws DataTableException {
            return bytes2long(data, 0);
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @param offset 偏移量
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static long bytes2long(byte[] data, int offset) throws DataTableException {
            if (offset + TYPE.LONG.sizeof() > data.length) {
                throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
            }

            long val = 0x00L;

            for (int i = 0; i < TYPE.LONG.sizeof(); i++) {
                // Both the cast to long and the 0xFFL mask are needed so bytes 4 to 7 shift within
                // 64 bits; an int shift by 32 or more would wrap around to the low bits.
                val |= ((long) data[offset + i] & 0xFFL) << (i * 8);
            }

            return val;
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static float bytes2float(byte[] data) throws DataTableException {
            return bytes2float(data, 0);
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @param offset 偏移量
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static float bytes2float(byte[] data, int offset) throws DataTableException {
            if (offset + TYPE.FLOAT.sizeof() > data.length) {
                throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
            }

            int val = 0x00;

            for (int i = 0; i < TYPE.FLOAT.sizeof(); i++) {
                // Rebuilds the int bit pattern exactly as bytes2int does, then reinterprets it as
                // a float.
                val |= (data[offset + i] & 0xFF) << (i * 8);
            }

            return Float.intBitsToFloat(val);
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static double bytes2double(byte[] data) throws DataTableException {
            return bytes2double(data, 0);
        }

        /**
         * 转换
         * 
         * @param data 二进制数据
         * @param offset 偏移量
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static double bytes2double(byte[] data, int offset) throws DataTableException {
            if (offset + TYPE.DOUBLE.sizeof() > data.length) {
                throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
            }

            long val = 0x00;

            for (int i = 0; i < TYPE.DOUBLE.sizeof(); i++) {
                // Rebuilds the 64-bit pattern as bytes2long does, then reinterprets it as a
                // double.
                val |= ((long) data[offset + i] & 0xFFL) << (i * 8);
            }

            return Double.longBitsToDouble(val);
        }

        /**
         * 截取数据
         * 
         * @param data 二进制数据
         * @param offset 偏移量
         * @param length 长度
         * @throws DataTableException 数据表操作异常
         * @return 数据
         */
        public static byte[] cutbytes(byte[] data, int offset, int length) throws DataTableException {
            // Asking for the whole array returns data itself rather than a copy, so writes through
            // the result also change data.
            if (offset == 0 && data.length == length) {
                return data;
            }

            // A range running past the end throws; for example a 10-byte array with offset 6 and
            // length 5 gives 11 > 10 and fails.
            if (offset + length > data.length) {
                throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
            }

            byte[] cutBytes = new byte[length];

            System.arraycopy(data, offset, cutBytes, 0, length);

            return cutBytes;
        }
    }

    /**
     * 对象转换辅助类
     */
    public static class ObjectConvert {
        /**
         * 数据转换时默认值
         */
        public static final boolean DEFAULT_BOOLEAN = false;
        public static final byte DEFAULT_BYTE = 0;
        public static final char DEFAULT_CHAR = 0;
        public static final short DEFAULT_SHORT = 0;
        public static final int DEFAULT_INT = 0;
        public static final long DEFAULT_LONG = 0L;
        public static final float DEFAULT_FLOAT = 0f;
        public static final double DEFAULT_DOUBLE = 0.0;

        /**
         * 转换
         * 
         * @param obj 对象
         * @return boolean 为true或false
         */
        public static boolean toBoolean(Object obj) {
            // Characters and numbers are true when non-zero, numbers being compared as double so
            // 0.0 and -0.0 are false; other types not listed below give false.
            if (obj == null)
                return DEFAULT_BOOLEAN;

            if (obj instanceof Boolean) {
                return (boolean) obj;
            }

            if (obj instanceof Character) {
                char val = (char) obj;
                return val != 0;
            }

            if (obj instanceof Number) {
                double val = ((Number) obj).doubleValue();
                return val != 0;
            }

            // A string is true whenever it is non-empty, so "false" and "0" both give true and
            // only "" gives false.
            if (obj instanceof String) {
                return !((String) obj).isEmpty();
            }

            return DEFAULT_BOOLEAN;
        }

        /**
         * 转换
         * 
         * @param obj 对象
         * @return byte 二进制数据
         */
        public static byte toByte(Object obj) {
            if (obj == null)
                return DEFAULT_BYTE;

            if (obj instanceof Boolean) {
                boolean val = (boolean) obj;
                // Booleans map to 1 or 0 in this and the other numeric converters.
                return (byte) (val ? 1 : 0);
            }

            if (obj instanceof Character) {
                // A char is cut to its low 8 bits, so a character above 0xFF keeps only its last
                // byte.
                return (byte) ((char) obj);
            }

            if (obj instanceof Number) {
                // byteValue narrows by keeping the low 8 bits: Integer 300 gives 44.
                return ((Number) obj).byteValue();
            }

            // The string must parse as a decimal byte between -128 and 127; "200" or "abc" throws
            // inside parseByte, the exception is dropped and DEFAULT_BYTE is returned.
            if (obj instanceof String) {
                try {
                    return Byte.parseByte((String) obj);

                } catch (Exception ex) {
                }
            }

            return DEFAULT_BYTE;
        }

        /**
         * 转换
         * 
         * @param obj 对象
         * @return char 字符型数据
         */
        public static char toCharacter(Object obj) {
            if (obj == null)
                return DEFAULT_CHAR;

            if (obj instanceof Boolean) {
                // Unlike the numeric converters, a boolean does not become 1 here; both true and
                // false give DEFAULT_CHAR.
                return DEFAULT_CHAR;
            }

            if (obj instanceof Character) {
                return (char) obj;
            }

            if (obj instanceof Number) {
                // Numbers go through intValue and a char cast, so 65 gives A and -1 gives the char
                // 0xFFFF.
                return (char) ((Number) obj).intValue();
            }

            // Only the first character of a string is used; an empty string gives DEFAULT_CHAR.
            if (obj instanceof String) {
                String str = (String) obj;
                if (str.isEmpty())
                    return DEFAULT_CHAR;
                return str.charAt(0);
            }

            return DEFAULT_CHAR;
        }

        /**
         * 转换
         * 
         * @param obj 对象
         * @return short 短整型数据
         */
        public static short toShort(Object obj) {
            if (obj == null)
                return DEFAULT_SHORT;

            if (obj instanceof Boolean) {
                boolean val = (boolean) obj;
                return (short) (val ? 1 : 0);
            }

            if (obj instanceof Character) {
                return (short) ((char) obj);
            }

            if (obj instanceof Number) {
                // shortValue keeps the low 16 bits, so 70000 gives 4464.
                return ((Number) obj).shortValue();
            }

            if (obj instanceof String) {
                try {
                    // Out-of-range or non-numeric text such as "40000" or "1.5" fails to parse and
                    // gives DEFAULT_SHORT.
                    return Short.parseShort((String) obj);
                } catch (Exception ex) {
                }
            }

            return DEFAULT_SHORT;
        }

        /**
         * 转换
         * 
         * @param obj 对象
         * @return int 整型数据
         */
        public static int toInteger(Object obj) {
            if (obj == null)
                return DEFAULT_INT;

            if (obj instanceof Boolean) {
                boolean val = (boolean) obj;
                return (val ? 1 : 0);
            }

            if (obj instanceof Character) {
                // A Character becomes its UTF-16 code unit, so A gives 65.
                return (((Character) obj).charValue());
            }

            if (obj instanceof Number) {
                return ((Number) obj).intValue();
            }

            if (obj instanceof String) {
                try {
                    // parseInt accepts only whole decimal numbers: "12" gives 12, while "1.5" or "
                    // 12" fall through to DEFAULT_INT.
                    return Integer.parseInt((String) obj);
                } catch (Exception ex) {
                }
            }

            return DEFAULT_INT;
        }

        /**
         * 转换
         * 
         * @param obj 对象
         * @return long 长整型数据
         */
        public static long toLong(Object obj) {
            if (obj == null)
                return DEFAULT_LONG;

            if (obj instanceof Boolean) {
                boolean val = (boolean) obj;
                return (val ? 1L : 0L);
            }

            if (obj instanceof Character) {
                return (((Character) obj).charValue());
            }

            if (obj instanceof Number) {
                // Fractional numbers are truncated toward zero by longValue, so 2.9 gives 2 and
                // -2.9 gives -2.
                return ((Number) obj).longValue();
            }

            if (obj instanceof String) {
                try {
                    return Long.parseLong((String) obj);
                } catch (Exception ex) {
                }
            }

            // A Date is neither a Number nor a String, so it reaches this branch and yields its
            // epoch milliseconds.
            if (obj instanceof Date) {
                return ((Date) obj).getTime();
            }

            return DEFAULT_LONG;
        }

        /**
         * 转换
         * 
         * @param obj 对象
         * @return float 单精度浮点型数据
         */
        public static float toFloat(Object obj) {
            if (obj == null)
                return DEFAULT_FLOAT;

            if (obj instanceof Boolean) {
                boolean val = (boolean) obj;
                return (val ? 1.0f : 0.0f);
            }

            if (obj instanceof Character) {
                return (((Character) obj).charValue());
            }

            if (obj instanceof Number) {
                // Integer inputs wider than 24 bits may lose their low digits in the float, for
                // example 16777217 becomes 16777216.
                return ((Number) obj).floatValue();
            }

            if (obj instanceof String) {
                try {
                    return Float.parseFloat((String) obj);
                } catch (Exception ex) {
                }
            }

            if (obj instanceof Date) {
                // Epoch milliseconds widened to float keep only about seven significant digits, so
                // nearby dates can map to the same float.
                return ((Date) obj).getTime();
            }

            return DEFAULT_FLOAT;
        }

        /**
         * 转换
         * 
         * @param obj 对象
         * @return double 双精度浮点型数据
         */
        public static double toDouble(Object obj) {
            if (obj == null)
                return DEFAULT_DOUBLE;

            if (obj instanceof Boolean) {
                boolean val = (boolean) obj;
                return (val ? 1.0 : 0.0);
            }

            if (obj instanceof Character) {
                return (((Character) obj).charValue());
            }

            if (obj instanceof Number) {
                return ((Number) obj).doubleValue();
            }

            if (obj instanceof String) {
                try {
                    // parseDouble also accepts forms such as "1e3" and "NaN", giving 1000.0 and
                    // NaN.
                    return Double.parseDouble((String) obj);
                } catch (Exception ex) {
                }
            }

            if (obj instanceof Date) {
                return ((Date) obj).getTime();
            }

            return DEFAULT_DOUBLE;
        }

        /**
         * 转换,使用类的toString()方法
         * 
         * @param obj 对象
         * @return String 字符串
         */
        public static String toString(Object obj) {
            // Null stays null here, unlike the primitive converters, which return a default.
            if (obj == null)
                return null;

            if (obj instanceof String) {
                return (String) obj;
            }

            // The class name "[B" identifies a byte[]; its bytes are decoded with the platform
            // default charset, not the charset of the table they came from.
            if (obj.getClass().getName().equals("[B")) {
                return new String((byte[]) obj);
            }

            if (obj instanceof Date) {
                return ((Date) obj).toString();
            }

            return obj.toString();
        }

        /**
         * 转换
         * 
         * @param obj 对象
         * @return byte[] 二进制数据
         */
        public static byte[] toBytes(Object obj) {
            // Null in, null out; classes not handled below also give null.
            if (obj == null)
                return null;

            if (obj instanceof Boolean) {
                boolean val = (boolean) obj;
                return BytesConvert.boolean2bytes(val);
            }

            if (obj instanceof Character) {
                return BytesConvert.char2bytes((char) obj);
            }

            if (obj instanceof Byte) {
                return BytesConvert.byte2bytes((byte) obj);
            }

            if (obj instanceof Short) {
                return BytesConvert.short2bytes((short) obj);
            }

            if (obj instanceof Integer) {
                return BytesConvert.int2bytes((int) obj);
            }

            if (obj instanceof Long) {
                return BytesConvert.long2bytes((long) obj);
            }

            if (obj instanceof Float) {
                return BytesConvert.float2bytes((float) obj);
            }

            if (obj instanceof Double) {
                return BytesConvert.double2bytes((double) obj);
            }

            // Strings are encoded with the platform default charset, which may differ from the
            // table charset used by Writer and the readers.
            if (obj instanceof String) {
                return ((String) obj).getBytes();
            }

            // A byte array is returned as the same object, not copied.
            if (obj.getClass().getName().equals("[B")) {
                return (byte[]) obj;
            }

            // A Date becomes its 8 epoch-millisecond bytes in the same little-endian layout Writer
            // uses for DATE cells.
            if (obj instanceof Date) {
                return BytesConvert.long2bytes(((Date) obj).getTime());
            }

            return null;
        }

        /**
         * 转换
         * 
         * @param obj 对象
         * @return Date 日期类
         */
        public static Date toDate(Object obj) {
            // Null stays null instead of becoming the epoch.
            if (obj == null) {
                return null;
            }

            // Goes through toLong, so a Date or a number is taken as epoch milliseconds, and an
            // unparsable string such as "abc" yields new Date(0).
            return new Date(toLong(obj));
        }
    }

    /**
     * Growable byte buffer built from separately allocated blocks, so appending never copies bytes
     * already stored; getBytes joins the filled part of every block into one array at the end.
     */
    public static class ByteBlocks {
        /**
         * One chunk of the buffer: data has a fixed capacity, and length counts how many leading
         * bytes of it are filled.
         */
        private class Block {
            public static final int DEFAULT_BLOCK_SIZE = 4096;
            public static final int MIN_BLOCK_SIZE = 512;
            public static final int MAX_BLOCK_SIZE = 65536;

            public int length;
            public byte[] data;

            public Block() {
                data = new byte[DEFAULT_BLOCK_SIZE];
                length = 0;
            }

            public Block(int size) {
                // Requested sizes are clamped to 512..65536, so new Block(100) gets 512 bytes and
                // new Block(100000) gets 65536.
                size = (size < MIN_BLOCK_SIZE) ? MIN_BLOCK_SIZE : size;
                size = (size > MAX_BLOCK_SIZE) ? MAX_BLOCK_SIZE : size;

                data = new byte[size];
                length = 0;
            }

            public int append(byte[] bytes) {
                return append(bytes, 0, bytes.length);
            }

            /**
             * Copies as many bytes as still fit and returns that count, letting the caller spill
             * the rest into a new block; len is also capped to the bytes available from pos.
             */
            public int append(byte[] bytes, int pos, int len) {
                int bytesLen, writeBytes;
                bytesLen = bytes.length - pos;
                bytesLen = (len > bytesLen) ? bytesLen : len;
                // Example: capacity 512, length 500 and 30 bytes requested gives writeBytes 12,
                // and length becomes 512.
                writeBytes = (length + bytesLen <= data.length) ? bytesLen : (data.length - length);

                System.arraycopy(bytes, pos, this.data, this.length, writeBytes);
                length += writeBytes;

                return writeBytes;
            }

        }

        private ArrayList<Block> blocks;
        private int blockSize;

        public ByteBlocks() {
            this.blocks = new ArrayList<ByteBlocks.Block>();
            blockSize = Block.DEFAULT_BLOCK_SIZE;
        }

        public ByteBlocks(int blockSize) {
            this.blocks = new ArrayList<ByteBlocks.Block>();
            this.blockSize = blockSize;
        }

        public void append(byte[] bytes) {
            append(bytes, 0, bytes.length);
        }

        public void append(byte[] bytes, int pos, int len) {
            // The first block is created lazily on the first append, using the size given to the
            // constructor, clamped by Block.
            if (blocks.isEmpty()) {
                blocks.add(new Block(blockSize));
            }

            Block block = blocks.get(blocks.size() - 1);

            int writeCnt = block.append(bytes, pos, len);

            // Continuing the example, 18 bytes remain, so a new block is added and takes them from
            // pos + 12; the loop keeps adding blocks until len bytes are written, so it relies on
            // pos + len lying within bytes.
            while (writeCnt < len) {
                block = new Block(blockSize);
                blocks.add(block);

                writeCnt += block.append(bytes, pos + writeCnt, len - writeCnt);
            }
        }

        /**
         * Sums the filled length of every block, which is the size getBytes will return.
         */
        public int getSize() {
            int count = 0;

            for (Block block : blocks) {
                count += block.length;
            }

            return count;
        }

        /**
         * Copies each block's first length bytes in order into one array; a buffer with no blocks
         * gives an empty array.
         */
        public byte[] getBytes() {
            int size = getSize();
            byte[] data = new byte[size];
            int count = 0;

            for (Block block : blocks) {
                System.arraycopy(block.data, 0, data, count, block.length);
                count += block.length;
            }

            return data;
        }
    }

    /**
     * 元信息
     */
    public static class MetaInfo {
        /**
         * Package-private map holding the entries; null keys and values are accepted by HashMap.
         */
        HashMap<String, String> infos;

        public MetaInfo() {
            this.infos = new HashMap<String, String>();
        }

        public String put(String key, String value) {
            return this.infos.put(key, value);
        }

        public String get(String key) {
            return this.infos.get(key);
        }

        public String remove(String key) {
            return this.infos.remove(key);
        }

        /**
         * Returns the map's live key set, so removing through it removes entries from this
         * metadata.
         */
        public Set<String> getKeys() {
            return this.infos.keySet();
        }

        /**
         * 获取二进制数据
         * 
         * @throws DataTableException 数据表操作异常
         * @return 二进制数据
         */
        protected byte[] getBytes() throws DataTableException {
            // Uses the framework-wide charset returned by ConstFramework.getCharset().
            return getBytes(ConstFramework.getCharset());
        }

        /**
         * 获取二进制数据
         * 
         * @throws DataTableException 数据表操作异常
         * @param charsetName 字符串编码
         * @return 二进制数据
         */
        protected byte[] getBytes(String charsetName) throws DataTableException {
            return getBytes(Charset.forName(charsetName));
        }

        /**
         * 获取二进制数据
         * 
         * @throws DataTableException 数据表操作异常
         * @param charset 字符串编码
         * @return 二进制数据
         */
        protected byte[] getBytes(Charset charset) throws DataTableException {
            // Writer passes its constructor's charset argument here unchanged, which may be null,
            // so this fallback also covers that path.
            if (charset == null) {
                charset = ConstFramework.getCharset();
            }

            ByteBlocks blocks = new ByteBlocks();

            // Layout: entry count, then for each entry a 4-byte key length and key bytes, then a
            // value length and value bytes, or -1 alone for a null value. Entries follow HashMap
            // iteration order. Example: {"a": "b"} in a one-byte-per-character charset takes 4 + 4
            // + 1 + 4 + 1 = 14 bytes.
            blocks.append(BytesConvert.int2bytes(this.infos.size()));

            for (String key : this.infos.keySet()) {
                byte[] keyBytes = key.getBytes(charset);
                blocks.append(BytesConvert.int2bytes(keyBytes.length));
                blocks.append(keyBytes);

                String value = this.infos.get(key);
                if (value != null) {
                    byte[] valueBytes = value.getBytes(charset);
                    blocks.append(BytesConvert.int2bytes(valueBytes.length));
                    blocks.append(valueBytes);
                } else {
                    // Only the length marker is written for a null value; readers restore it as
                    // null.
                    blocks.append(BytesConvert.int2bytes(NULL_OBJECT_LENGTH));
                }
            }

            return blocks.getBytes();
        }

        /**
         * Four zero bytes, read back as a metadata count of 0 so readers build no MetaInfo.
         */
        protected static byte[] getEmptyBytes() {
            return BytesConvert.int2bytes(EMPTY_COUNT);
        }
    }

    /**
     * 写入器
     */
    public static class Writer {
        /**
         * count is COUNT_UNSTART until the head section, or the -1 head marker, has been written;
         * from then on it counts cells written. These two states keep the head ahead of every cell
         * in the output.
         */
        private static final int COUNT_UNSTART = -1;
        private static final int COUNT_START = 0;

        private int blockSize;
        private int rows;
        private int cols;
        private int count;
        /**
         * Only one sink is used: bytes go to out when it was given, otherwise into data, which
         * append creates on first use.
         */
        private OutputStream out;
        private ByteBlocks data;
        private Charset charset;

        /**
         * Without an OutputStream the whole table is buffered in memory and finish returns it.
         */
        public Writer(int rows, int cols, MetaInfo meta) throws DataTableException {
            init(rows, cols, meta, ByteBlocks.Block.DEFAULT_BLOCK_SIZE, null, null);
        }

        public Writer(int rows, int cols, MetaInfo meta, int blockSize) throws DataTableException {
            init(rows, cols, meta, blockSize, null, null);
        }

        /**
         * With an OutputStream the header is written to it during construction, so an IOException
         * there surfaces from the constructor as IO_EXCEPTION.
         */
        public Writer(int rows, int cols, MetaInfo meta, OutputStream out) throws DataTableException {
            init(rows, cols, meta, ByteBlocks.Block.DEFAULT_BLOCK_SIZE, out, null);
        }

        public Writer(int rows, int cols, MetaInfo meta, Charset charset) throws DataTableException {
            init(rows, cols, meta, ByteBlocks.Block.DEFAULT_BLOCK_SIZE, null, charset);
        }

        public Writer(int rows, int cols, MetaInfo meta, int blockSize, Charset charset) throws DataTableException {
            init(rows, cols, meta, blockSize, null, charset);
        }

        public Writer(int rows, int cols, MetaInfo meta, OutputStream out, Charset charset) throws DataTableException {
            init(rows, cols, meta, ByteBlocks.Block.DEFAULT_BLOCK_SIZE, out, charset);
        }

        private void init(int rows, int cols, MetaInfo meta, int blockSize, OutputStream out, Charset charset) throws DataTableException {
            // Negative sizes are clamped to 0; the clamped values are what gets written and what
            // the cell limit and finish check against.
            this.rows = (rows >= 0) ? rows : 0;
            this.cols = (cols >= 0) ? cols : 0;
            this.count = COUNT_UNSTART;
            this.blockSize = blockSize;
            this.out = out;
            this.data = null;
            this.charset = (charset == null) ? ConstFramework.getCharset() : charset;

            // Header layout: rows and cols as 4-byte little-endian ints, then the metadata
            // section; the head section and the cells follow through appendHead and appendCell.
            append(BytesConvert.int2bytes(this.rows));

            append(BytesConvert.int2bytes(this.cols));

            if (meta != null) {
                // meta.getBytes receives the charset argument, not this.charset; it applies the
                // same fallback to a null charset, so both resolve to the same value.
                append(meta.getBytes(charset));
            } else {
                append(MetaInfo.getEmptyBytes());
            }
        }

        /**
         * Routes each piece of output to the one sink; an IOException is wrapped as IO_EXCEPTION
         * with the original message, and earlier pieces already written stay in the stream.
         */
        private void append(byte[] bytes) throws DataTableException {
            if (this.out == null) {
                if (this.data == null) {
                    this.data = new ByteBlocks(this.blockSize);
                }

                this.data.append(bytes);

            } else {
                try {
                    out.write(bytes);
                } catch (IOException ex) {
                    throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
                }
            }
        }

        /**
         * 添加一行表头
         * 
         * @param head 表头
         * @throws DataTableException 数据表操作异常
         */
        public void appendHead(String[] head) throws DataTableException {
            // Allowed only once and only before the first cell; after the head or any cell, count
            // is no longer COUNT_UNSTART and the call throws APPEND_HEAD_AFTER_START.
            if (this.count == COUNT_UNSTART) {
                if (head == null) {
                    // A null head is written as count 0, which readers treat as no head names.
                    append(BytesConvert.int2bytes(EMPTY_COUNT));

                } else {
                    // A non-null head must name exactly cols columns; with cols 3, a 2-name head
                    // throws HEAD_COUNT_NOT_MATCH before any of its bytes are written.
                    if (head.length != this.cols) {
                        throw new DataTableException(DataTableException.NUM.HEAD_COUNT_NOT_MATCH);
                    }

                    append(BytesConvert.int2bytes(head.length));

                    for (String name : head) {
                        // Each name is its encoded length plus bytes in the writer's charset; a
                        // null name is just the -1 marker.
                        if (name != null) {
                            byte[] nameBytes = name.getBytes(this.charset);
                            append(BytesConvert.int2bytes(nameBytes.length));
                            append(nameBytes);
                        } else {
                            append(BytesConvert.int2bytes(NULL_OBJECT_LENGTH));
                        }
                    }
                }

                this.count = COUNT_START;

            } else {
                throw new DataTableException(DataTableException.NUM.APPEND_HEAD_AFTER_START);
            }
        }

        /**
         * Each cell is its type byte followed by its payload; fixed-size types write the payload
         * with no length prefix, so a boolean cell takes 2 bytes and an int cell 5.
         */
        public void appendCell(boolean val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.BOOLEAN.getOrdinal()));
            append(BytesConvert.boolean2bytes(val));
        }

        public void appendCell(byte val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.BYTE.getOrdinal()));
            append(BytesConvert.byte2bytes(val));
        }

        public void appendCell(char val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.CHAR.getOrdinal()));
            append(BytesConvert.char2bytes(val));
        }

        public void appendCell(short val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.SHORT.getOrdinal()));
            append(BytesConvert.short2bytes(val));
        }

        public void appendCell(int val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.INT.getOrdinal()));
            append(BytesConvert.int2bytes(val));
        }

        public void appendCell(long val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.LONG.getOrdinal()));
            append(BytesConvert.long2bytes(val));
        }

        public void appendCell(float val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.FLOAT.getOrdinal()));
            append(BytesConvert.float2bytes(val));
        }

        public void appendCell(double val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.DOUBLE.getOrdinal()));
            append(BytesConvert.double2bytes(val));
        }

        /**
         * Variable cells write a 4-byte length before the bytes, or -1 alone for null; "ab" in a
         * one-byte-per-character charset takes 1 + 4 + 2 = 7 bytes.
         */
        public void appendCell(String val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.STRING.getOrdinal()));
            if (val != null) {
                byte[] strBytes = val.getBytes(this.charset);
                append(BytesConvert.int2bytes(strBytes.length));
                append(strBytes);
            } else {
                append(BytesConvert.int2bytes(NULL_OBJECT_LENGTH));
            }
        }

        /**
         * The array is written as given; an empty array is stored with length 0, which reads back
         * as an empty array, distinct from null's -1.
         */
        public void appendCell(byte[] val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.BYTES.getOrdinal()));
            if (val != null) {
                append(BytesConvert.int2bytes(val.length));
                append(val);
            } else {
                append(BytesConvert.int2bytes(NULL_OBJECT_LENGTH));
            }
        }

        /**
         * Stored as a variable-length cell with length 8 followed by epoch milliseconds, so a null
         * date can be recorded while readers still decode the payload with bytes2long.
         */
        public void appendCell(Date val) throws DataTableException {
            checkAppendCell();

            append(BytesConvert.byte2bytes(TYPE.DATE.getOrdinal()));
            if (val != null) {
                append(BytesConvert.int2bytes(TYPE.LONG.sizeof()));
                append(BytesConvert.long2bytes(val.getTime()));
            } else {
                append(BytesConvert.int2bytes(NULL_OBJECT_LENGTH));
            }
        }

        /**
         * Dispatches on the runtime class to the matching typed overload. Null becomes a null
         * BYTES cell, so a reader reports type BYTES for it whatever type the caller had in mind.
         * Any other class, such as char[], throws UNKNOW_TYPE before any byte is written or
         * counted.
         */
        public void appendCell(Object val) throws DataTableException {
            if (val == null) {
                appendCell((byte[]) null);

            } else if (val instanceof Boolean) {
                appendCell((boolean) val);

            } else if (val instanceof Byte) {
                appendCell((byte) val);

            } else if (val instanceof Character) {
                appendCell((char) val);

            } else if (val instanceof Short) {
                appendCell((short) val);

            } else if (val instanceof Integer) {
                appendCell((int) val);

            } else if (val instanceof Long) {
                appendCell((long) val);

            } else if (val instanceof Float) {
                appendCell((float) val);

            } else if (val instanceof Double) {
                appendCell((double) val);

            } else if (val instanceof String) {
                appendCell((String) val);

            } else if (val.getClass().getName().equals("[B")) {
                appendCell((byte[]) val);

            } else if (val instanceof Date) {
                appendCell((Date) val);

            } else {
                throw new DataTableException(DataTableException.NUM.UNKNOW_TYPE);
            }
        }

        /**
         * Runs before each cell's bytes. If no head was appended, it writes -1 as the head count
         * first so the layout stays parseable, then marks the table started.
         */
        private void checkAppendCell() throws DataTableException {
            if (this.count == COUNT_UNSTART) {
                append(BytesConvert.int2bytes(NULL_OBJECT_LENGTH));
                this.count = COUNT_START;
            }

            // Enforces the rows*cols limit: with rows 2 and cols 3 the seventh cell throws
            // TABLE_FULL. count is advanced before the cell's bytes are appended.
            if (this.count >= this.rows * this.cols) {
                throw new DataTableException(DataTableException.NUM.TABLE_FULL);
            }

            count++;
        }

        /**
         * 结束写入，返回写入字节数组
         * 
         * @throws DataTableException 数据表操作异常
         * @return 若直接使用byte[],则返回byte[]
         */
        public byte[] finish() throws DataTableException {
            // Makes sure the head section exists even when no cell was written, so a table with 0
            // rows and no appendHead still ends with the -1 head marker.
            if (this.count == COUNT_UNSTART) {
                append(BytesConvert.int2bytes(NULL_OBJECT_LENGTH));
                this.count = COUNT_START;
            }

            // Fewer cells than rows*cols throws TABLE_NOT_FINISH and leaves the writer as it was,
            // so more cells can be appended and finish called again.
            if (this.count != this.rows * this.cols) {
                throw new DataTableException(DataTableException.NUM.TABLE_NOT_FINISH);
            }

            // With an OutputStream this returns null and neither flushes nor closes out; the
            // caller owns the stream.
            if (this.out == null) {
                return this.data.getBytes();
            }

            return null;
        }
    }

    /**
     * 读取器
     */
    public static class Reader {
        /**
         * A decoded cell kept as its type and raw payload bytes; data is null for a null
         * variable-length value, and conversion to a Java value happens on each getObject call.
         */
        private static class CellData {
            public TYPE type;
            public byte[] data;

            public CellData(TYPE type, byte[] data) {
                this.type = type;
                this.data = data;
            }
        }

        private int rows;
        private int cols;
        private CellData[][] cellData;
        private String[] headNames;
        private MetaInfo meta;
        private Charset charset;
        /**
         * Position in the byte array source; it is not used when reading from a stream, which
         * tracks its own position.
         */
        private int readOffset;

        /**
         * Each constructor decodes the whole table at once; afterwards the source is not read
         * again, and a stream is left open, positioned just after the table's last byte.
         */
        public Reader(byte[] data) throws DataTableException {
            init(data, null, null);
        }

        public Reader(InputStream in) throws DataTableException {
            init(null, in, null);
        }

        public Reader(byte[] data, Charset charset) throws DataTableException {
            init(data, null, charset);
        }

        public Reader(InputStream in, Charset charset) throws DataTableException {
            init(null, in, charset);
        }

        /**
         * Exactly one of data and in is used, chosen by data being non-null; in array mode
         * readOffset advances, in stream mode the stream itself does.
         */
        private byte readByte(byte[] data, InputStream in) throws DataTableException {
            if (data != null) {
                if (readOffset >= data.length) {
                    throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
                }
                return data[readOffset++];
            }

            int readByte;

            try {
                readByte = in.read();
            } catch (IOException ex) {
                throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
            }

            if (readByte == -1) {
                throw new DataTableException(DataTableException.NUM.INPUT_STREAM_EOF);
            }

            return (byte) readByte;
        }

        private byte[] readBytes(byte[] data, InputStream in, int len) throws DataTableException {
            if (data != null) {
                // In array mode a -1 length yields null, while in stream mode any negative length
                // throws INPUT_STREAM_EOF.
                if (len == NULL_OBJECT_LENGTH)
                    return null;

                // Comparing len with data.length - readOffset, rather than readOffset + len with
                // data.length, keeps a huge declared length from overflowing int and passing the
                // check.
                if (len < 0 || len > data.length - readOffset) {
                    throw new DataTableException(DataTableException.NUM.BYTE_ARRAY_REACH_END);
                }

                byte[] val = new byte[len];
                System.arraycopy(data, readOffset, val, 0, len);
                readOffset += len;
                return val;
            }

            // Negative lengths are rejected before any buffer is sized from them.
            if (len < 0) {
                throw new DataTableException(DataTableException.NUM.INPUT_STREAM_EOF);
            }

            // Reads in chunks of at most 4096 bytes and lets ByteArrayOutputStream grow with the
            // data actually received, so a large declared length is not allocated before its bytes
            // exist. For len 10000 the requests are at most 4096, 4096 and 1808 bytes, and short
            // reads just loop.
            int chunkSize = Math.min(len, ByteBlocks.Block.DEFAULT_BLOCK_SIZE);
            ByteArrayOutputStream readData = new ByteArrayOutputStream(chunkSize);
            byte[] buffer = new byte[chunkSize];
            int remaining = len;

            while (remaining > 0) {
                int readCount;
                try {
                    readCount = in.read(buffer, 0, Math.min(remaining, buffer.length));
                } catch (IOException ex) {
                    throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
                }
                // End of stream before len bytes arrive throws INPUT_STREAM_EOF, and the partial
                // data is dropped.
                if (readCount == -1)
                    throw new DataTableException(DataTableException.NUM.INPUT_STREAM_EOF);
                readData.write(buffer, 0, readCount);
                remaining -= readCount;
            }

            return readData.toByteArray();
        }

        /**
         * In array mode bytes2int checks the range itself, so fewer than 4 remaining bytes throws
         * BYTE_ARRAY_REACH_END and readOffset is not advanced.
         */
        private int readInt(byte[] data, InputStream in) throws DataTableException {
            if (data != null) {
                int val = BytesConvert.bytes2int(data, readOffset);
                readOffset += TYPE.INT.sizeof();
                return val;
            }

            // Stream mode: data is null here, so readBytes pulls 4 bytes from the stream.
            byte[] readData = readBytes(data, in, TYPE.INT.sizeof());
            return BytesConvert.bytes2int(readData);
        }

        private void init(byte[] data, InputStream in, Charset charset) throws DataTableException {
            if (charset == null) {
                charset = ConstFramework.getCharset();
            }

            this.charset = charset;
            this.readOffset = 0;

            // Parse order mirrors Writer: rows, cols, metadata, head, then rows*cols cells.
            this.rows = readInt(data, in);
            this.cols = readInt(data, in);

            int metaCount = readInt(data, in);
            // A count of 0 or below leaves meta null, so getMetaKeys and getMetaValue return null.
            if (metaCount > 0) {
                this.meta = new MetaInfo();
                for (int count = 0; count < metaCount; count++) {
                    int metaKeyBytesLen = readInt(data, in);
                    String metaKey;
                    if (metaKeyBytesLen == NULL_OBJECT_LENGTH) {
                        metaKey = null;
                    } else {
                        byte[] metaKeyBytes = readBytes(data, in, metaKeyBytesLen);
                        metaKey = new String(metaKeyBytes, charset);
                    }

                    int metaValueBytesLen = readInt(data, in);
                    String metaValue;
                    if (metaValueBytesLen == NULL_OBJECT_LENGTH) {
                        metaValue = null;
                    } else {
                        byte[] metaValueBytes = readBytes(data, in, metaValueBytesLen);
                        metaValue = new String(metaValueBytes, charset);
                    }

                    this.meta.put(metaKey, metaValue);
                }
            }

            int headCount = readInt(data, in);
            // A head count of 0, or -1 when the writer wrote no head, leaves headNames null, so
            // every name-based getter throws UNKNOW_HEAD_NAME.
            if (headCount > 0) {
                ArrayList<String> names = new ArrayList<String>();
                for (int i = 0; i < headCount; i++) {
                    int headNameBytesLen = readInt(data, in);
                    if (headNameBytesLen == NULL_OBJECT_LENGTH) {
                        names.add(null);
                    } else {
                        byte[] headNameBytes = readBytes(data, in, headNameBytesLen);
                        names.add(new String(headNameBytes, charset));
                    }
                }
                // Names are collected in a list first, so a large declared count only grows
                // storage as names are actually read.
                this.headNames = names.toArray(new String[names.size()]);
            }

            // Negative sizes are rejected only now, after the header sections have been consumed.
            if (this.rows < 0 || this.cols < 0) {
                throw new DataTableException(DataTableException.NUM.CELL_INDEX_OUT_OF_RANGE);
            }

            // Computed in long so that, for example, 65536 rows by 65536 columns gives 4294967296
            // instead of wrapping to 0 in int arithmetic.
            long cellCount = (long) this.rows * this.cols;
            ArrayList<CellData> cells = new ArrayList<CellData>();

            for (long k = 0; k < cellCount; k++) {
                // Cells are read in row-major order into a list, which grows only as cells are
                // actually decoded.
                TYPE type = TYPE.getType(readByte(data, in));
                if (type == null)
                    throw new DataTableException(DataTableException.NUM.UNKNOW_TYPE);

                int size = type.sizeof();

                if (size == TYPE.SIZE_VAR) {
                    size = readInt(data, in);
                }

                byte[] cellBytes;
                // Only a variable type can reach -1 here, since fixed types take their positive
                // width from sizeof.
                if (size == NULL_OBJECT_LENGTH) {
                    cellBytes = null;
                } else {
                    cellBytes = readBytes(data, in, size);
                }

                cells.add(new CellData(type, cellBytes));
            }

            // When cellCount is 0 the outer dimension is 0, so a table with a million rows and 0
            // columns does not allocate a million empty rows.
            this.cellData = new CellData[(cellCount == 0) ? 0 : this.rows][this.cols];

            // Row-major placement: with cols 3, list index 4 goes to row 1, column 1. When cols is
            // 0 the list is empty, so the division never runs.
            for (int k = 0; k < cells.size(); k++) {
                this.cellData[k / this.cols][k % this.cols] = cells.get(k);
            }
        }

        /**
         * 获取表格行数
         * 
         * @return 行数
         */
        public int getRows() {
            return this.rows;
        }

        /**
         * 获取表格列数
         * 
         * @return 列数
         */
        public int getCols() {
            return this.cols;
        }

        /**
         * Returns null, not an empty set, when the table had no metadata entries.
         */
        public Set<String> getMetaKeys() {
            if (this.meta != null)
                return this.meta.getKeys();
            return null;
        }

        public String getMetaValue(String key) {
            if (this.meta != null)
                return this.meta.get(key);
            return null;
        }

        /**
         * 获取表格表头
         * 
         * @return 表头
         */
        public String[] getHeadNames() {
            return this.headNames;
        }

        /**
         * Case-insensitive match through toLowerCase on both sides; null names are skipped and the
         * first match wins, so with head {"Id", "ID"} the name "id" gives column 0.
         */
        private int getColByName(String name) throws DataTableException {
            if (headNames == null || name == null)
                throw new DataTableException(DataTableException.NUM.UNKNOW_HEAD_NAME);

            name = name.toLowerCase();

            for (int i = 0; i < headNames.length; i++) {
                if (headNames[i] != null)
                    if (name.equals(headNames[i].toLowerCase()))
                        return i;
            }

            throw new DataTableException(DataTableException.NUM.UNKNOW_HEAD_NAME);
        }

        public TYPE getType(int row, String name) throws DataTableException {
            return getType(row, getColByName(name));
        }

        /**
         * Bounds are checked against rows and cols before touching cellData.
         */
        public TYPE getType(int row, int col) throws DataTableException {
            if (row < 0 || row >= this.rows || col < 0 || col >= this.cols) {
                throw new DataTableException(DataTableException.NUM.CELL_INDEX_OUT_OF_RANGE);
            }

            return this.cellData[row][col].type;
        }

        public Object getObject(int row, String name) throws DataTableException {
            return getObject(row, getColByName(name));
        }

        public Object getObject(int row, int col) throws DataTableException {
            if (row < 0 || row >= this.rows || col < 0 || col >= this.cols) {
                throw new DataTableException(DataTableException.NUM.CELL_INDEX_OUT_OF_RANGE);
            }

            CellData cell = this.cellData[row][col];

            // Fixed types come back as boxed primitives decoded from the stored bytes; the value
            // is rebuilt on every call.
            switch (cell.type) {
                case BOOLEAN:
                    return BytesConvert.bytes2boolean(cell.data);

                case BYTE:
                    return BytesConvert.bytes2byte(cell.data);

                case CHAR:
                    return BytesConvert.bytes2char(cell.data);

                case SHORT:
                    return BytesConvert.bytes2short(cell.data);

                case INT:
                    return BytesConvert.bytes2int(cell.data);

                case LONG:
                    return BytesConvert.bytes2long(cell.data);

                case FLOAT:
                    return BytesConvert.bytes2float(cell.data);

                case DOUBLE:
                    return BytesConvert.bytes2double(cell.data);

                case STRING:
                    // STRING is decoded with this reader's charset, and BYTES returns the stored
                    // array itself, so changes made by the caller show up in later calls.
                    return (cell.data == null) ? null : new String(cell.data, this.charset);

                case BYTES:
                    return cell.data;

                case DATE:
                    return (cell.data == null) ? null : new Date(BytesConvert.bytes2long(cell.data));

                default:
                    throw new DataTableException(DataTableException.NUM.UNKNOW_TYPE);
            }
        }

        /**
         * Typed getters decode the cell with getObject and convert through ObjectConvert, so any
         * stored type can be read as any target: a STRING cell "12" read with getInt gives 12,
         * "1.5" gives 0, and a null cell gives the type's default.
         */
        public boolean getBoolean(int row, int col) throws DataTableException {
            return ObjectConvert.toBoolean(getObject(row, col));
        }

        public byte getByte(int row, int col) throws DataTableException {
            return ObjectConvert.toByte(getObject(row, col));
        }

        public char getCharacter(int row, int col) throws DataTableException {
            return ObjectConvert.toCharacter(getObject(row, col));
        }

        public short getShort(int row, int col) throws DataTableException {
            return ObjectConvert.toShort(getObject(row, col));
        }

        public int getInt(int row, int col) throws DataTableException {
            return ObjectConvert.toInteger(getObject(row, col));
        }

        public long getLong(int row, int col) throws DataTableException {
            return ObjectConvert.toLong(getObject(row, col));
        }

        public float getFloat(int row, int col) throws DataTableException {
            return ObjectConvert.toFloat(getObject(row, col));
        }

        public double getDouble(int row, int col) throws DataTableException {
            return ObjectConvert.toDouble(getObject(row, col));
        }

        public String getString(int row, int col) throws DataTableException {
            return ObjectConvert.toString(getObject(row, col));
        }

        /**
         * Re-encodes the decoded value with ObjectConvert.toBytes, so a STRING cell comes back in
         * the platform default charset, which may differ from the table charset.
         */
        public byte[] getBytes(int row, int col) throws DataTableException {
            return ObjectConvert.toBytes(getObject(row, col));
        }

        public Date getDate(int row, int col) throws DataTableException {
            return ObjectConvert.toDate(getObject(row, col));
        }

        /**
         * Name-based getters resolve the column with getColByName first, then behave like the
         * index-based ones.
         */
        public boolean getBoolean(int row, String name) throws DataTableException {
            return ObjectConvert.toBoolean(getObject(row, name));
        }

        public byte getByte(int row, String name) throws DataTableException {
            return ObjectConvert.toByte(getObject(row, name));
        }

        public char getCharacter(int row, String name) throws DataTableException {
            return ObjectConvert.toCharacter(getObject(row, name));
        }

        public short getShort(int row, String name) throws DataTableException {
            return ObjectConvert.toShort(getObject(row, name));
        }

        public int getInt(int row, String name) throws DataTableException {
            return ObjectConvert.toInteger(getObject(row, name));
        }

        public long getLong(int row, String name) throws DataTableException {
            return ObjectConvert.toLong(getObject(row, name));
        }

        public float getFloat(int row, String name) throws DataTableException {
            return ObjectConvert.toFloat(getObject(row, name));
        }

        public double getDouble(int row, String name) throws DataTableException {
            return ObjectConvert.toDouble(getObject(row, name));
        }

        public String getString(int row, String name) throws DataTableException {
            return ObjectConvert.toString(getObject(row, name));
        }

        public byte[] getBytes(int row, String name) throws DataTableException {
            return ObjectConvert.toBytes(getObject(row, name));
        }

        public Date getDate(int row, String name) throws DataTableException {
            return ObjectConvert.toDate(getObject(row, name));
        }
    }

    /**
     * Reads the same layout as Reader from a file but keeps only metadata, head names and the file
     * offset of each cell; values are read from the file on every access, so the file stays open
     * until close is called.
     */
    public static class FileReader {
        private int rows;
        private int cols;
        /**
         * For each cell, the file offset of its type byte.
         */
        private long[][] cellOffset;
        private String[] headNames;
        private MetaInfo meta;
        private RandomAccessFile file;
        private Charset charset;
        /**
         * Kept equal to the file pointer by hand after every seek, read and skip, because
         * checkLength measures the bytes left from here.
         */
        private long readOffset;

        /**
         * Passed as an offset to mean continue at the current position without seeking.
         */
        private static final int NONE_OFFSET = -1;

        /**
         * A missing file becomes IO_EXCEPTION; if parsing fails after the file opened, it is
         * closed before the exception is rethrown.
         */
        public FileReader(String path) throws DataTableException {
            try {
                init(new RandomAccessFile(path, "r"), null);
            } catch (FileNotFoundException ex) {
                throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
            } catch (DataTableException ex) {
                close();
                throw ex;
            }
        }

        public FileReader(String path, Charset charset) throws DataTableException {
            try {
                init(new RandomAccessFile(path, "r"), charset);
            } catch (FileNotFoundException ex) {
                throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
            } catch (DataTableException ex) {
                close();
                throw ex;
            }
        }

        public FileReader(File file) throws DataTableException {
            try {
                init(new RandomAccessFile(file, "r"), null);
            } catch (FileNotFoundException ex) {
                throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
            } catch (DataTableException ex) {
                close();
                throw ex;
            }
        }

        public FileReader(File file, Charset charset) throws DataTableException {
            try {
                init(new RandomAccessFile(file, "r"), charset);
            } catch (FileNotFoundException ex) {
                throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
            } catch (DataTableException ex) {
                close();
                throw ex;
            }
        }

        /**
         * NONE_OFFSET skips the seek so sequential reads continue where the last one ended.
         */
        private void seek(long pos) throws DataTableException {
            if (pos == NONE_OFFSET) {
                return;
            }

            try {
                this.file.seek(pos);
                this.readOffset = pos;
            } catch (IOException ex) {
                throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
            }
        }

        /**
         * readOffset advances even when read returns -1, but the EOF exception follows at once.
         */
        private byte readByte(long offset) throws DataTableException {
            seek(offset);

            int readByte;

            try {
                readByte = this.file.read();
                readOffset++;
            } catch (IOException ex) {
                throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
            }

            if (readByte == -1) {
                throw new DataTableException(DataTableException.NUM.INPUT_STREAM_EOF);
            }

            return (byte) readByte;
        }

        /**
         * Rejects a negative length or one longer than the bytes left after readOffset with
         * INPUT_STREAM_EOF, before any array of that size is allocated. Example: file length 100,
         * readOffset 90, len 20 throws.
         */
        private void checkLength(long len) throws DataTableException {
            long remaining;
            try {
                remaining = this.file.length() - this.readOffset;
            } catch (IOException ex) {
                throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
            }
            if (len < 0 || len > remaining) {
                throw new DataTableException(DataTableException.NUM.INPUT_STREAM_EOF);
            }
        }

        /**
         * Validates the length first, then reads byte by byte through RandomAccessFile.read.
         */
        private byte[] readBytes(long offset, int len) throws DataTableException {
            seek(offset);
            checkLength(len);

            byte[] readData = new byte[len];

            for (int i = 0; i < readData.length; i++) {
                int readByte;
                try {
                    readByte = this.file.read();
                } catch (IOException ex) {
                    throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
                }
                if (readByte == -1)
                    throw new DataTableException(DataTableException.NUM.INPUT_STREAM_EOF);
                readData[i] = (byte) readByte;
            }

            // readOffset is moved once after the loop, matching the len bytes consumed.
            readOffset += len;

            return readData;
        }

        private int readInt(long offset) throws DataTableException {
            seek(offset);

            // The seek has already happened, so readBytes continues at the current position.
            byte[] readData = readBytes(NONE_OFFSET, TYPE.INT.sizeof());
            return BytesConvert.bytes2int(readData);
        }

        /**
         * A single forward pass over the file, parsing the header sections as Reader does and
         * skipping each cell's payload after recording where it starts.
         */
        private void init(RandomAccessFile file, Charset charset) throws DataTableException {
            if (charset == null) {
                charset = ConstFramework.getCharset();
            }

            this.file = file;
            this.charset = charset;
            this.readOffset = 0;

            this.rows = readInt(NONE_OFFSET);
            this.cols = readInt(NONE_OFFSET);

            int metaCount = readInt(NONE_OFFSET);
            if (metaCount > 0) {
                this.meta = new MetaInfo();
                for (int count = 0; count < metaCount; count++) {
                    int metaKeyBytesLen = readInt(NONE_OFFSET);
                    String metaKey;
                    if (metaKeyBytesLen == NULL_OBJECT_LENGTH) {
                        metaKey = null;
                    } else {
                        byte[] metaKeyBytes = readBytes(NONE_OFFSET, metaKeyBytesLen);
                        metaKey = new String(metaKeyBytes, charset);
                    }

                    int metaValueBytesLen = readInt(NONE_OFFSET);
                    String metaValue;
                    if (metaValueBytesLen == NULL_OBJECT_LENGTH) {
                        metaValue = null;
                    } else {
                        byte[] metaValueBytes = readBytes(NONE_OFFSET, metaValueBytesLen);
                        metaValue = new String(metaValueBytes, charset);
                    }

                    this.meta.put(metaKey, metaValue);
                }
            }

            int headCount = readInt(NONE_OFFSET);
            if (headCount > 0) {
                // Each head name needs at least its 4-byte length, so a count larger than the
                // remaining bytes divided by 4 is rejected before the array is allocated: 100
                // remaining bytes allow at most 25 names.
                checkLength((long) headCount * TYPE.INT.sizeof());
                this.headNames = new String[headCount];
                for (int i = 0; i < headCount; i++) {
                    int headNameBytesLen = readInt(NONE_OFFSET);
                    if (headNameBytesLen == NULL_OBJECT_LENGTH) {
                        this.headNames[i] = null;
                    } else {
                        byte[] headNameBytes = readBytes(NONE_OFFSET, headNameBytesLen);
                        this.headNames[i] = new String(headNameBytes, charset);
                    }
                }
            }

            if (this.rows < 0 || this.cols < 0) {
                throw new DataTableException(DataTableException.NUM.CELL_INDEX_OUT_OF_RANGE);
            }

            long cellCount = (long) this.rows * this.cols;
            // Each cell needs at least its type byte, so rows*cols may not exceed the bytes left;
            // this bounds the size of cellOffset.
            checkLength(cellCount);

            // When cellCount is 0 the outer dimension is 0, avoiding empty rows for a 0-column
            // table.
            this.cellOffset = new long[(cellCount == 0) ? 0 : this.rows][this.cols];

            for (int i = 0; i < this.rows; i++) {
                for (int j = 0; j < this.cols; j++) {
                    // The recorded offset points at the type byte, where getType later seeks.
                    this.cellOffset[i][j] = readOffset;

                    TYPE type = TYPE.getType(readByte(NONE_OFFSET));
                    if (type == null)
                        throw new DataTableException(DataTableException.NUM.UNKNOW_TYPE);

                    int size = type.sizeof();

                    if (size == TYPE.SIZE_VAR) {
                        size = readInt(NONE_OFFSET);
                    }

                    // Null (-1) and empty payloads have nothing to skip; otherwise the payload is
                    // checked to lie within the file, skipped, and readOffset advanced to match.
                    if (size != NULL_OBJECT_LENGTH && size != 0) {
                        checkLength(size);
                        try {
                            this.file.skipBytes(size);
                        } catch (IOException ex) {
                            throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
                        }
                        this.readOffset += size;
                    }
                }
            }
        }

        public int getRows() {
            return this.rows;
        }

        public int getCols() {
            return this.cols;
        }

        public Set<String> getMetaKeys() {
            if (this.meta != null)
                return this.meta.getKeys();
            return null;
        }

        public String getMetaValue(String key) {
            if (this.meta != null)
                return this.meta.get(key);
            return null;
        }

        public String[] getHeadNames() {
            return this.headNames;
        }

        /**
         * Same case-insensitive, first-match lookup as in Reader; no head names means
         * UNKNOW_HEAD_NAME.
         */
        private int getColByName(String name) throws DataTableException {
            if (headNames == null || name == null)
                throw new DataTableException(DataTableException.NUM.UNKNOW_HEAD_NAME);

            name = name.toLowerCase();

            for (int i = 0; i < headNames.length; i++) {
                if (headNames[i] != null)
                    if (name.equals(headNames[i].toLowerCase()))
                        return i;
            }

            throw new DataTableException(DataTableException.NUM.UNKNOW_HEAD_NAME);
        }

        public TYPE getType(int row, String name) throws DataTableException {
            return getType(row, getColByName(name));
        }

        public TYPE getType(int row, int col) throws DataTableException {
            if (row < 0 || row >= this.rows || col < 0 || col >= this.cols) {
                throw new DataTableException(DataTableException.NUM.CELL_INDEX_OUT_OF_RANGE);
            }

            // Seeks to the cell's type byte and reads it, leaving the file pointer on the cell's
            // length prefix or payload.
            TYPE type = TYPE.getType(readByte(this.cellOffset[row][col]));
            if (type == null)
                throw new DataTableException(DataTableException.NUM.UNKNOW_TYPE);
            return type;
        }

        public Object getObject(int row, String name) throws DataTableException {
            return getObject(row, getColByName(name));
        }

        public Object getObject(int row, int col) throws DataTableException {
            if (row < 0 || row >= this.rows || col < 0 || col >= this.cols) {
                throw new DataTableException(DataTableException.NUM.CELL_INDEX_OUT_OF_RANGE);
            }

            // getType must run first: it positions the file so that readInt and readBytes with
            // NONE_OFFSET then read the length prefix and payload of this cell.
            TYPE type = getType(row, col);
            int size = type.sizeof();
            byte[] data;

            // A zero-length payload gives an empty array, since readBytes with length 0 reads
            // nothing.
            if (size == TYPE.SIZE_VAR) {
                size = readInt(NONE_OFFSET);
            }

            if (size == NULL_OBJECT_LENGTH) {
                data = null;
            } else {
                data = readBytes(NONE_OFFSET, size);
            }

            switch (type) {
                case BOOLEAN:
                    return BytesConvert.bytes2boolean(data);

                case BYTE:
                    return BytesConvert.bytes2byte(data);

                case CHAR:
                    return BytesConvert.bytes2char(data);

                case SHORT:
                    return BytesConvert.bytes2short(data);

                case INT:
                    return BytesConvert.bytes2int(data);

                case LONG:
                    return BytesConvert.bytes2long(data);

                case FLOAT:
                    return BytesConvert.bytes2float(data);

                case DOUBLE:
                    return BytesConvert.bytes2double(data);

                case STRING:
                    return (data == null) ? null : new String(data, this.charset);

                case BYTES:
                    return data;

                case DATE:
                    return (data == null) ? null : new Date(BytesConvert.bytes2long(data));

                default:
                    throw new DataTableException(DataTableException.NUM.UNKNOW_TYPE);
            }
        }

        /**
         * Typed getters go through getObject, so each call reads from the file again and converts
         * through ObjectConvert exactly as in Reader.
         */
        public boolean getBoolean(int row, int col) throws DataTableException {
            return ObjectConvert.toBoolean(getObject(row, col));
        }

        public byte getByte(int row, int col) throws DataTableException {
            return ObjectConvert.toByte(getObject(row, col));
        }

        public char getCharacter(int row, int col) throws DataTableException {
            return ObjectConvert.toCharacter(getObject(row, col));
        }

        public short getShort(int row, int col) throws DataTableException {
            return ObjectConvert.toShort(getObject(row, col));
        }

        public int getInt(int row, int col) throws DataTableException {
            return ObjectConvert.toInteger(getObject(row, col));
        }

        public long getLong(int row, int col) throws DataTableException {
            return ObjectConvert.toLong(getObject(row, col));
        }

        public float getFloat(int row, int col) throws DataTableException {
            return ObjectConvert.toFloat(getObject(row, col));
        }

        public double getDouble(int row, int col) throws DataTableException {
            return ObjectConvert.toDouble(getObject(row, col));
        }

        public String getString(int row, int col) throws DataTableException {
            return ObjectConvert.toString(getObject(row, col));
        }

        /**
         * Like Reader.getBytes, STRING cells are re-encoded in the platform default charset.
         */
        public byte[] getBytes(int row, int col) throws DataTableException {
            return ObjectConvert.toBytes(getObject(row, col));
        }

        public Date getDate(int row, int col) throws DataTableException {
            return ObjectConvert.toDate(getObject(row, col));
        }

        public boolean getBoolean(int row, String name) throws DataTableException {
            return ObjectConvert.toBoolean(getObject(row, name));
        }

        public byte getByte(int row, String name) throws DataTableException {
            return ObjectConvert.toByte(getObject(row, name));
        }

        public char getCharacter(int row, String name) throws DataTableException {
            return ObjectConvert.toCharacter(getObject(row, name));
        }

        public short getShort(int row, String name) throws DataTableException {
            return ObjectConvert.toShort(getObject(row, name));
        }

        public int getInt(int row, String name) throws DataTableException {
            return ObjectConvert.toInteger(getObject(row, name));
        }

        public long getLong(int row, String name) throws DataTableException {
            return ObjectConvert.toLong(getObject(row, name));
        }

        public float getFloat(int row, String name) throws DataTableException {
            return ObjectConvert.toFloat(getObject(row, name));
        }

        public double getDouble(int row, String name) throws DataTableException {
            return ObjectConvert.toDouble(getObject(row, name));
        }

        public String getString(int row, String name) throws DataTableException {
            return ObjectConvert.toString(getObject(row, name));
        }

        public byte[] getBytes(int row, String name) throws DataTableException {
            return ObjectConvert.toBytes(getObject(row, name));
        }

        public Date getDate(int row, String name) throws DataTableException {
            return ObjectConvert.toDate(getObject(row, name));
        }

        /**
         * Releases the file; cell reads after close fail with IO_EXCEPTION from the file
         * operations.
         */
        public void close() throws DataTableException {
            try {
                file.close();
            } catch (IOException ex) {
                throw new DataTableException(DataTableException.NUM.IO_EXCEPTION, ex.getMessage());
            }
        }
    }
}
