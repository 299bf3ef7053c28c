/*
 * Wraps a hardware token reached through the ET299 JNI classes, and allows device calls only after
 * a static integrity check passes. When the class loads, the static initializer hashes the JNI
 * class files and the bundled native library resources against embedded MD5 and SHA-1 values. If
 * all of them match, it copies the native library files for the current OS into a directory taken
 * from java.library.path. It then stores the outcome in the shared static verify field. Each
 * instance holds a PID, a PIN and an admin flag, and every token* method checks verify before
 * calling its own IET299 handle. Each method turns an RTException into a false, null or 0 result
 * plus a debug message.
 */
package com.caldavia.framework2.crypto;

import ET299jni.CET299;
import ET299jni.ET299API;
import ET299jni.ET299Def;
import ET299jni.IET299;
import ET299jni.RTException;

import com.caldavia.framework2.constant.ConstFramework;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TokenET99
{
    /**
     * Chunk size for copying library resources to disk and for feeding resource bytes into the
     * digests.
     */
    private static final int BUFF_SIZE = 1024;

    /**
     * Fixed length of the pid and pin arrays: longer strings are truncated and shorter ones are
     * padded with zero bytes.
     */
    private static final int PID_PIN_BUFF_SIZE = 16;    // PID 和 PIN 缓冲区大小
    private static final int SN_SIZE = 8;               // SN 字节数
    private static final int PID_SIZE = 8;              // PID 字节数
    private static final int PIN_SIZE = 16;             // PIN 字节数
    private static final int RANDOM_SIZE = 16;          // 随机数字节数
    /**
     * tokenRead and tokenWrite split a transfer into device calls of at most this many bytes; 130
     * bytes, for example, go as 59, 59 and 12.
     */
    private static final int RW_BLOCK_SIZE = 59;        // 每次读写块字节数

    /**
     * Only VERIFY_PASS enables the device methods; every other state makes them return false, null
     * or 0 without touching the token.
     */
    private static final int VERIFY_PASS = 0;           // 校验通过
    private static final int VERIFY_NOT_INIT = 1;       // 未校验
    private static final int VERIFY_EXCEPTION = 2;      // 校验时发生异常
    private static final int VERIFY_CLASS_BROKEN = 3;   // 类被破坏
    private static final int VERIFY_LIBRARY_BROKEN = 4; // 库文件被修改

    //<editor-fold defaultstate="collapsed" desc="VAL 返回值">
    private static final class VAL
    {
        // ================无设备调用===================
        public static final int ET_SUCCESS = 0x00;              // 函数执行成功
        public static final int ET_ACCESS_DENY = 0x01;          // 访问被拒绝,权限不够
        public static final int ET_COMMUNICATIONS_ERROR = 0x02; // 通讯错误,没有打开设备
        public static final int ET_INVALID_PARAMETER = 0x03;    // 无效的参数,参数出错
        public static final int ET_NOT_SET_PID = 0x04;          // 没有设置PID
        public static final int ET_UNIT_NOT_FOUND = 0x05;       // 打开指定的设备失败
        public static final int ET_HARD_ERROR = 0x06;           // 硬件错误
        public static final int ET_UNKNOWN_ERROR = 0x07;        // 未知错误

        // ===============VERIFY机制调用================
        public static final int ET_PIN_ERR_MASK = 0x0f;        // 检测出错,低四位为剩余重试次数
        public static final int ET_PIN_ERR_MAX = 0xff;         // PinCode被锁死

        // ===============校验PIN的标识====================
        public static final int ET_VERIFY_USERPIN = 0;         // 验证UsePin,部分操作要验证UsePin才可操作
        public static final int ET_VERIFY_SOPIN = 1;           // 验证SoPin,可调用所有函数

        // ==============ET99读写数据区标识================
        public static final int ET_USER_WRITE_READ = 0;         // 有写权限
        public static final int ET_USER_READ_ONLY = 1;          // 没有写权限
    }
    //</editor-fold>

    private static final byte[] CET299_MD5 = hex2Bytes("a3b1b3e48a2a86b6f256bf1c17931288");
    /**
     * Expected MD5 digests of the JNI class files; doVerify requires each class to match both its
     * MD5 entry and its SHA-1 entry.
     */
    private static final byte[] ET299API_MD5 = hex2Bytes("39be71f1f5b009433f88c75530bb8688");
    private static final byte[] ET299DEF_MD5 = hex2Bytes("d1ac466a5246451eae1bc512cca58631");
    private static final byte[] IET299_MD5 = hex2Bytes("434731f013a1434a2adbfdf531557644");
    private static final byte[] RTEXCEPTION_MD5 = hex2Bytes("116411758ad94963128da36b3bf24b8d");

    /**
     * Expected digests of the bundled native library resources, checked by doVerify under the
     * resource names with the .32/.64 suffixes.
     */
    private static final byte[] LIB_WIN32_MD5 = hex2Bytes("34f738100724d22c73d4dbb9de6ee8d2");
    private static final byte[] LIB_WIN64_MD5 = hex2Bytes("ebfe2b04e44a14f785caafbe3abfc572");
    private static final byte[] LIB_LINUX32_MD5 = hex2Bytes("77649636fb1d11701e425641ab3c49a3");
    private static final byte[] LIB_LINUX64_MD5 = hex2Bytes("bedaf313cc9c5bcc70780119d68ebb3e");
    private static final byte[] LIB_MAC_MD5 = hex2Bytes("8692980af906d0dde720e64b2d7f7791");

    /**
     * SHA-1 counterparts of the class digests, compared only after the MD5 of the same stream
     * matches.
     */
    private static final byte[] CET299_SHA1 = hex2Bytes("63d5d9b6dcaa93a5c31695f4c65580db7e093bfa");
    private static final byte[] ET299API_SHA1 = hex2Bytes("057131ec78f0ec5aa4ca33b344823c20cd7f4e30");
    private static final byte[] ET299DEF_SHA1 = hex2Bytes("dacd6bb03632e2381a67c3a4c7a691965862d0b9");
    private static final byte[] IET299_SHA1 = hex2Bytes("5cf1ed267f1b0d6f1ee579f8c9f16cddfcab096c");
    private static final byte[] RTEXCEPTION_SHA1 = hex2Bytes("1b9b7822337fca7a9e0b09d6f8694314e897b05b");

    private static final byte[] LIB_WIN32_SHA1 = hex2Bytes("3b1c8c67988d38237ad45cca9a510767ae583094");
    private static final byte[] LIB_WIN64_SHA1 = hex2Bytes("4df2cde8136f895affb00f509badd78b0cbd4091");
    private static final byte[] LIB_LINUX32_SHA1 = hex2Bytes("f993248e65a97af3a256985b057936b0ae01ff10");
    private static final byte[] LIB_LINUX64_SHA1 = hex2Bytes("8d8f9289f87eabc4dda6d2f480bcd4bb8f96a0f6");
    private static final byte[] LIB_MAC_SHA1 = hex2Bytes("59eeabe554fe763f4c840f5cc64875c582455e3f");

    /**
     * Shared by all instances; it is written only by the static initializer and by setVerify.
     */
    private static int verify = VERIFY_NOT_INIT;

    static
    {
        // Verification runs before anything is copied, so libraries reach disk only when every
        // class and library digest matches; verify itself keeps VERIFY_NOT_INIT until the
        // assignment at the end of this block.
        int firstVerify = doVerify(true);
        if (firstVerify == VERIFY_PASS)
        {
            String[] libNames = getLibNames();
            String libDir = getLibDir();
            // A relative entry from java.library.path is resolved against the working directory
            // here.
            libDir = (new File(libDir)).getAbsolutePath();
            File libDirFile = new File(libDir);
            // An existing path is used only if it is a directory; a missing one is created; if a
            // plain file has that name, nothing is copied.
            if (libDirFile.exists() ? libDirFile.isDirectory() : libDirFile.mkdirs())
            {
                for (int i = 0; i < libNames.length; i++)
                {
                    // The copy overwrites any file already at this path.
                    String path = libDir + File.separator + libNames[i];
                    // Tries the plain resource name first, then the name with the JVM bit-width
                    // suffix.
                    InputStream is = getLibInputStream(libNames[i]);
                    try
                    {
                        byte[] buff = new byte[BUFF_SIZE];
                        FileOutputStream out;
                        int read;
                        try
                        {
                            out = new FileOutputStream(path);
                            try
                            {
                                while ((read = is.read(buff)) != -1)
                                {
                                    out.write(buff, 0, read);
                                }
                            }
                            finally
                            {
                                out.close();
                            }
                            echo("copy " + libNames[i] + " \"" + path + "\"");
                        }
                        catch (IOException ex)
                        {
                            // A failed copy is logged and the loop moves on to the next library
                            // name.
                            Logger.getLogger(TokenET99.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    finally
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException ex)
                        {
                            Logger.getLogger(TokenET99.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
            else
            {
                echo("library path \"" + libDir + "\" not exist");
            }
        }
        // The stored state depends only on the digest check; copy failures do not change it.
        verify = firstVerify;
    }

    /**
     * One native handle per instance; the synchronized blocks lock it, so they serialize calls
     * made through the same instance only.
     */
    private final IET299 et99 = new CET299();

    /**
     * Both arrays are 16 bytes long; tokenGenPid overwrites pid in place, and tokenGenAdminPin
     * overwrites pin when admin is set.
     */
    private byte[] pid, pin;
    /**
     * Selects the SO PIN over the user PIN in tokenVerify, and lets tokenGenAdminPin replace the
     * stored pin.
     */
    private boolean admin;

    public TokenET99(String pid, String pin, boolean admin)
    {
        // A null PID or PIN is turned into an empty string, so getPidPinBytes never receives null.
        this.pid = getPidPinBytes(pid == null ? "" : pid);
        this.pin = getPidPinBytes(pin == null ? "" : pin);
        this.admin = admin;
    }

    /**
     * Each char is cast to a byte, so only its low 8 bits survive: "ab" gives 0x61, 0x62 followed
     * by 14 zero bytes, and '中' (U+4E2D) gives 0x2D.
     */
    private static byte[] getPidPinBytes(String text)
    {
        byte[] data = new byte[PID_PIN_BUFF_SIZE];
        for (int i = 0; i < text.length() && i < PID_PIN_BUFF_SIZE; i++)
        {
            data[i] = (byte) text.charAt(i);
        }
        return data;
    }

    /**
     * Maps the RTException HResult codes 0 to 7 to messages; any other code, such as a PIN retry
     * value, maps to an empty string.
     */
    private static String getResultMessage(int result)
    {
        switch (result)
        {
            case VAL.ET_SUCCESS:
                return "函数执行成功";
            case VAL.ET_ACCESS_DENY:
                return "访问被拒绝,权限不够";
            case VAL.ET_COMMUNICATIONS_ERROR:
                return "通讯错误,没有打开设备";
            case VAL.ET_INVALID_PARAMETER:
                return "无效的参数,参数出错";
            case VAL.ET_NOT_SET_PID:
                return "没有设置 PID";
            case VAL.ET_UNIT_NOT_FOUND:
                return "打开指定的设备失败";
            case VAL.ET_HARD_ERROR:
                return "硬件错误";
            case VAL.ET_UNKNOWN_ERROR:
                return "未知错误";
            default:
                return "";
        }
    }

    /**
     * Returns a fresh copy of the first 8 of the 16 stored bytes, so changing the result does not
     * affect the instance.
     */
    public byte[] getPid()
    {
        byte[] data = new byte[PID_SIZE];
        System.arraycopy(this.pid, 0, data, 0, PID_SIZE);
        return data;
    }

    /**
     * Returns a fresh 16-byte copy of the stored pin.
     */
    public byte[] getPin()
    {
        byte[] data = new byte[PIN_SIZE];
        System.arraycopy(this.pin, 0, data, 0, PIN_SIZE);
        return data;
    }

    /**
     * Returns 0 both when verification did not pass and when FindToken fails, so 0 alone does not
     * tell these cases from finding no token.
     */
    public int tokenCount()
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                // One-element array used as an out-parameter that FindToken fills with the number
                // of tokens matching pid.
                int[] count = new int[]
                {
                    0
                };
                synchronized (et99)
                {
                    et99.FindToken(pid, count);
                }
                return count[0];
            }
            catch (RTException ex)
            {
                echo("tokenCount - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    public boolean tokenOpen(int index)
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                synchronized (et99)
                {
                    // index chooses among the tokens that match the same pid FindToken searches
                    // with.
                    et99.OpenToken(pid, index);
                }
                return true;
            }
            catch (RTException ex)
            {
                echo("tokenOpen - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public boolean tokenClose()
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                synchronized (et99)
                {
                    et99.CloseToken();
                }
                return true;
            }
            catch (RTException ex)
            {
                echo("tokenClose - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    // SN 为字符串表示
    public String tokenSN()
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                byte[] sn = new byte[SN_SIZE];
                synchronized (et99)
                {
                    et99.GetSN(sn);
                }
                // The 8 SN bytes become 16 lowercase hex characters.
                return bytes2Hex(sn);
            }
            catch (RTException ex)
            {
                echo("tokenSN - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    // true 为开灯，false 为关灯
    public boolean tokenLED(boolean on)
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                synchronized (et99)
                {
                    if (on)
                    {
                        et99.TurnOnLED();
                    }
                    else
                    {
                        et99.TurnOffLED();
                    }
                }
                return true;
            }
            catch (RTException ex)
            {
                echo("tokenLED - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    // 对操作者身份进行校验
    public boolean tokenVerify()
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                synchronized (et99)
                {
                    // Sends the stored pin as either the SO PIN or the user PIN, depending on
                    // admin.
                    et99.Verify(admin ? VAL.ET_VERIFY_SOPIN : VAL.ET_VERIFY_USERPIN, pin);
                }
                return true;
            }
            catch (RTException ex)
            {
                echo("tokenVerify - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    // 取消验证状态
    public boolean tokenReset()
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                synchronized (et99)
                {
                    et99.ResetSecurityState();
                }
                return true;
            }
            catch (RTException ex)
            {
                echo("tokenReset - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    // 设置 SO 和 User 的重试次数(0 到 15)及用户读写权限
    public boolean tokenSetup(int soRetry, int userRetry, boolean userReadOnly)
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                // Clamps both retry counts to 0..15, the range the low four bits can hold; for
                // example, 20 becomes 15 and -3 becomes 0.
                soRetry = Math.min(Math.max(soRetry, 0), 15);
                userRetry = Math.min(Math.max(userRetry, 0), 15);
                synchronized (et99)
                {
                    et99.SetupToken(soRetry, userRetry, userReadOnly ? VAL.ET_USER_READ_ONLY : VAL.ET_USER_WRITE_READ, 0);
                }
                return true;
            }
            catch (RTException ex)
            {
                echo("tokenSetup - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    // 读取数据
    public byte[] tokenRead(int offset, int length)
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                // Chunks build up here; if any chunk throws, the partial data is dropped and null
                // is returned.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Holding the lock across the whole loop keeps another call on this instance from
                // interleaving with the chunks.
                synchronized (et99)
                {
                    byte[] buff = new byte[RW_BLOCK_SIZE];
                    // Each pass reads min(remaining, 59) bytes at offset + count; offset 10 and
                    // length 100 read 59 bytes at 10, then 41 bytes at 69; a length of 0 or less
                    // returns an empty array.
                    for (int count = 0, read; count < length; count += read)
                    {
                        read = length - count;
                        read = read > buff.length ? buff.length : read;
                        et99.Read(offset + count, read, buff);
                        out.write(buff, 0, read);
                    }
                }
                return out.toByteArray();
            }
            catch (RTException ex)
            {
                echo("tokenRead - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    // 写入数据
    public boolean tokenWrite(int offset, byte[] data)
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                synchronized (et99)
                {
                    byte[] buff = new byte[RW_BLOCK_SIZE];
                    // count steps by the full block size, and the last pass sends only the
                    // remainder: 70 bytes go as 59 at offset, then 11 at offset + 59.
                    for (int count = 0; count < data.length; count += buff.length)
                    {
                        int write = data.length - count;
                        write = write > buff.length ? buff.length : write;
                        // buff is reused, so bytes past write may be left over from the previous
                        // chunk; only the first write bytes are passed to Write.
                        System.arraycopy(data, count, buff, 0, write);
                        // Chunks already written stay on the token if a later chunk throws; the
                        // method then returns false.
                        et99.Write(offset + count, write, buff);
                    }
                }
                return true;
            }
            catch (RTException ex)
            {
                echo("tokenWrite - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    // 生成随机数
    public byte[] tokenGenRandom()
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                byte[] buff = new byte[RANDOM_SIZE];
                synchronized (et99)
                {
                    et99.GenRandom(buff);
                }
                return buff;
            }
            catch (RTException ex)
            {
                echo("tokenGenRandom - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    // 用给定的种子字符串生成 PID 并设置
    public String tokenGenPid(String seedStr)
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                // The seed string is encoded with the framework charset and hashed by Digest; the
                // hash, not the raw string, is the seed passed to GenPid.
                byte[] seed = (new Digest()).update(seedStr.getBytes(ConstFramework.getCharset())).digest();
                synchronized (et99)
                {
                    // GenPid writes into this.pid, so later FindToken and OpenToken calls on this
                    // instance use the generated PID.
                    et99.GenPid(seed, seed.length, pid);
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < PID_SIZE; i++)
                {
                    // Each byte becomes one char; a negative byte sign-extends, so -1 becomes
                    // U+FFFF.
                    sb.append((char) pid[i]);
                }
                return sb.toString();
            }
            catch (RTException ex)
            {
                echo("tokenGenPid - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    // 用给定的种子字符串生成 AdminPin，如果是管理者方式登录，pin 会相应地更新
    public String tokenGenAdminPin(String seedStr)
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                byte[] buff = new byte[PIN_SIZE];
                byte[] seed = (new Digest()).update(seedStr.getBytes(ConstFramework.getCharset())).digest();
                synchronized (et99)
                {
                    // The generated SO PIN goes into a local buffer first; it is copied into pin
                    // only for an admin instance, so tokenVerify then uses it.
                    et99.GenSoPIN(seed, seed.length, buff);
                }
                if (admin)
                {
                    System.arraycopy(buff, 0, pin, 0, PIN_SIZE);
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < PIN_SIZE; i++)
                {
                    sb.append((char) buff[i]);
                }
                return sb.toString();
            }
            catch (RTException ex)
            {
                echo("tokenGenAdminPin - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    // 用给定的管理密码初始化用户密码
    public boolean tokenResetUserPin(String adminPinStr)
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                // The admin PIN string is padded or truncated to 16 bytes, the same way as the
                // constructor's PIN.
                byte[] adminPin = getPidPinBytes(adminPinStr);
                synchronized (et99)
                {
                    et99.ResetPIN(adminPin);
                }
                return true;
            }
            catch (RTException ex)
            {
                echo("tokenResetUserPin - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    // 修改用户密码
    public boolean tokenChangeUserPin(String oldpasswd, String newpasswd)
    {
        if (verify == VERIFY_PASS)
        {
            try
            {
                // Both strings are padded to 16 bytes; this.pin is left unchanged, so a later
                // tokenVerify still sends the PIN given at construction.
                byte[] oldpin = getPidPinBytes(oldpasswd);
                byte[] newpin = getPidPinBytes(newpasswd);
                synchronized (et99)
                {
                    et99.ChangeUserPIN(oldpin, newpin);
                }
                return true;
            }
            catch (RTException ex)
            {
                echo("tokenChangeUserPin - " + ex.HResult() + " : " + getResultMessage(ex.HResult()));
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * 根据操作系统，获取相应库文件名
     *
     * @return 当前系统的库文件名
     */
    private static String[] getLibNames()
    {
        // Matching is by case-insensitive substring of os.name; an unrecognised OS gets all three
        // names, so the static initializer tries to copy each one.
        String osname = System.getProperty("os.name");
        osname = osname == null ? "" : osname.toLowerCase();
        if (osname.indexOf("windows") >= 0)
        {
            return new String[]{"JET299AI20.dll"};
        }
        else if (osname.indexOf("linux") >= 0)
        {
            return new String[]{"libJET299ai20.so"};
        }
        else if (osname.indexOf("mac") >= 0)
        {
            return new String[]{"libJET299ai20.jnilib"};
        }
        else
        {
            return new String[]{"JET299AI20.dll", "libJET299ai20.so", "libJET299ai20.jnilib"};
        }
    }

    /**
     * 获取最适合存放本机库文件的路径
     *
     * @return 库文件存放路径
     */
    private static String getLibDir()
    {
        // Picks the first java.library.path entry that ends, case-insensitively, with the
        // OS-specific directory name; on Linux, "/usr/lib:/usr/lib/jni" yields "/usr/lib/jni".
        String osname = System.getProperty("os.name");
        String libpath = System.getProperty("java.library.path");
        String betterDir = null;
        osname = osname == null ? "" : osname.toLowerCase();
        String[] libpaths = libpath == null ? null : libpath.split(File.pathSeparator);

        if (osname.indexOf("windows") >= 0)
        {
            betterDir = "system32";
        }
        else if (osname.indexOf("linux") >= 0)
        {
            betterDir = "jni";
        }
        else if (osname.indexOf("mac") >= 0)
        {
            betterDir = "extensions";
        }

        if (libpaths != null)
        {
            if (betterDir != null)
            {
                for (String p : libpaths)
                {
                    if (p.toLowerCase().endsWith(betterDir))
                    {
                        return p;
                    }
                }
            }
            // With no preferred match, or on an unrecognised OS, the first path entry is used.
            return libpaths[0];
        }
        else
        {
            // Null only when java.library.path is not set.
            return null;
        }
    }

    private static InputStream getLibInputStream(String libName)
    {
        // 取不到时改取带位数后缀的库文件
        String arch = System.getProperty("sun.arch.data.model");
        // Resource names resolve relative to CET299's package, the same place doLibVerify reads
        // from.
        InputStream is = CET299.class.getResourceAsStream(libName);
        if (is == null)
        {
            // Without sun.arch.data.model the suffix defaults to 32; on a 64-bit JVM,
            // "libJET299ai20.so" falls back to "libJET299ai20.so.64", one of the names doVerify
            // checks.
            arch = arch == null ? "32" : arch;
            is = CET299.class.getResourceAsStream(libName + "." + arch);
        }
        return is;
    }

    /**
     * Reports only whether the last recorded state is VERIFY_PASS.
     */
    public static boolean getVerify()
    {
        return verify == VERIFY_PASS;
    }

    /**
     * Re-runs the full check only from PASS or NOT_INIT, so once a failure state is stored it
     * stays; libraries are not copied again.
     */
    public static void setVerify()
    {
        if (verify == VERIFY_PASS || verify == VERIFY_NOT_INIT)
        {
            verify = doVerify();
        }
    }

    /**
     * The no-argument form always includes the library resources.
     */
    private static int doVerify()
    {
        return doVerify(true);
    }

    /**
     * Checks the five JNI classes, then the five bundled libraries, and returns at the first
     * mismatch; a missing resource counts as a mismatch.
     */
    private static int doVerify(boolean verifyLib)
    {
        try
        {
            if (!doClassVerify(CET299.class, CET299_MD5, CET299_SHA1))
            {
                return VERIFY_CLASS_BROKEN;
            }
            else if (!doClassVerify(ET299API.class, ET299API_MD5, ET299API_SHA1))
            {
                return VERIFY_CLASS_BROKEN;
            }
            else if (!doClassVerify(ET299Def.class, ET299DEF_MD5, ET299DEF_SHA1))
            {
                return VERIFY_CLASS_BROKEN;
            }
            else if (!doClassVerify(IET299.class, IET299_MD5, IET299_SHA1))
            {
                return VERIFY_CLASS_BROKEN;
            }
            else if (!doClassVerify(RTException.class, RTEXCEPTION_MD5, RTEXCEPTION_SHA1))
            {
                return VERIFY_CLASS_BROKEN;
            }
            // With verifyLib false only the class files are checked.
            if (!verifyLib)
            {
                return VERIFY_PASS;
            }
            // 以下为库文件硬编码验证
            else if (!doLibVerify("JET299AI20.dll.32", LIB_WIN32_MD5, LIB_WIN32_SHA1))
            {
                return VERIFY_LIBRARY_BROKEN;
            }
            else if (!doLibVerify("JET299AI20.dll.64", LIB_WIN64_MD5, LIB_WIN64_SHA1))
            {
                return VERIFY_LIBRARY_BROKEN;
            }
            else if (!doLibVerify("libJET299ai20.so.32", LIB_LINUX32_MD5, LIB_LINUX32_SHA1))
            {
                return VERIFY_LIBRARY_BROKEN;
            }
            else if (!doLibVerify("libJET299ai20.so.64", LIB_LINUX64_MD5, LIB_LINUX64_SHA1))
            {
                return VERIFY_LIBRARY_BROKEN;
            }
            else if (!doLibVerify("libJET299ai20.jnilib", LIB_MAC_MD5, LIB_MAC_SHA1))
            {
                return VERIFY_LIBRARY_BROKEN;
            }
            else
            {
                return VERIFY_PASS;
            }
        }
        catch (IOException ex)
        {
            Logger.getLogger(TokenET99.class.getName()).log(Level.SEVERE, null, ex);
            // A read error while hashing maps to VERIFY_EXCEPTION rather than a broken state.
            return VERIFY_EXCEPTION;
        }
    }

    private static boolean doClassVerify(Class clazz, byte[] md5, byte[] sha1) throws IOException
    {
        // ET299jni.CET299, for example, becomes "ET299jni/CET299.class", read through the class's
        // own loader.
        String name = clazz.getName().replace('.', '/') + ".class";
        return doInputStreamVerify(clazz.getClassLoader().getResourceAsStream(name), md5, sha1);
    }

    private static boolean doLibVerify(String name, byte[] md5, byte[] sha1) throws IOException
    {
        return doInputStreamVerify(CET299.class.getResourceAsStream(name), md5, sha1);
    }

    /**
     * A single pass over the stream feeds both digests; the stream is closed in the finally block
     * even on a mismatch or an IOException.
     */
    private static boolean doInputStreamVerify(InputStream is, byte[] md5, byte[] sha1) throws IOException
    {
        if (is == null)
        {
            return false;
        }
        try
        {
            Digest md5Digest = new Digest(Digest.ALGORITHM.MD5);
            Digest sha1Digest = new Digest(Digest.ALGORITHM.SHA1);
            byte[] buff = new byte[BUFF_SIZE];
            for (int read; (read = is.read(buff)) != -1;)
            {
                md5Digest.update(buff, 0, read);
                sha1Digest.update(buff, 0, read);
            }
            // MD5 is compared first, and SHA-1 only when MD5 matches.
            if (!compareBytes(md5, md5Digest.digest()))
            {
                return false;
            }
            else if (!compareBytes(sha1, sha1Digest.digest()))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        finally
        {
            is.close();
        }
    }

    /**
     * A null array or a length difference counts as unequal before any byte is compared.
     */
    private static boolean compareBytes(byte[] expected, byte[] actual)
    {
        if (expected == null || actual == null || expected.length != actual.length)
        {
            return false;
        }
        for (int i = 0; i < expected.length; i++)
        {
            if (expected[i] != actual[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps 0..15 to '0'-'9' and 'a'-'f'; for example, 11 gives 'b'.
     */
    private static char getHexCh(int value)
    {
        if (value >= 0x0A)
        {
            return (char) ('a' - 10 + value);
        }
        else
        {
            return (char) ('0' + value);
        }
    }

    private static String bytes2Hex(byte[] data)
    {
        return bytes2Hex(data, 0, data.length);
    }

    private static String bytes2Hex(byte[] data, int start, int length)
    {
        StringBuilder sb = new StringBuilder();
        // The loop stops at index length, so the (0, data.length) call covers the whole array.
        for (int i = start; i < data.length && i < length; i++)
        {
            int unsigned = data[i];
            // Adds 256 to negative bytes: byte -1 becomes 255, which is written as "ff".
            unsigned = unsigned < 0 ? unsigned + 0x0100 : unsigned;
            sb.append(getHexCh(unsigned / 0x10));
            sb.append(getHexCh(unsigned % 0x10));
        }
        return sb.toString();
    }

    private static byte[] hex2Bytes(String hex)
    {
        if (hex == null)
        {
            return null;
        }
        hex = hex.toLowerCase();
        // Two characters make one byte, and an odd trailing character is ignored; "7f80" gives
        // 127, then 128 cast to byte, which is -128.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 0x10);
        }
        return bytes;
    }

    private static void echo(String msg)
    {
        // Output is printed with the [ET299] prefix only when the framework debug flag is on.
        if (ConstFramework.getDebug())
        {
            System.out.println("[ET299]"+msg);
        }
    }
}
