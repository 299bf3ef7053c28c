/*
 * Stores and reads two integer counters and text strings on an M1 card through the DecardM1
 * reader, using keys that are different for each card and each sector. Every public card method
 * follows the same steps. It opens the reader with DecardM1.init and reads the card serial. It
 * authenticates each sector it touches with a key from getSectorKey, works on that sector, and
 * calls DecardM1.exit in a finally block. create must run on a card first: it authenticates with
 * the static default key A, clears the data blocks, and rewrites every sector trailer with the
 * derived keys that all the other methods then use. Sector 0 blocks 1 and 2 hold the counters, and
 * sectors 1 to 15 hold strings across their first three blocks.
 */
package com.caldavia.framework2.extend;

import com.decard.api.DecardException;
import com.decard.api.DecardM1;
import com.decard.api.DecardParam;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <b>钱包卡</b>
 *
 * <p><b>Wallet Card</b></p>
 * <p>M1 CARD</p>
 *
 */
public class WalletCard {
    
    /**
     * Secret mixed into the MD5 input when deriving each sector's key A.
     */
    private final String passwordA;
    /**
     * Null when the one-argument constructor is used; valGet, valDec and strGet then switch to key
     * A, and a 'B' key is derived from an empty secret.
     */
    private final String passwordB;
    
    public String getPasswordA() {
        return this.passwordA;
    }
    
    public String getPasswordB() {
        return this.passwordB;
    }
    
    // FFFFFFFFFFFF
    private static byte[] defaultKeyA = DecardParam.hex2Bytes("FFFFFFFFFFFF");
    /**
     * Static, so it is shared by every instance; only create uses defaultKeyA, to authenticate
     * cards that still carry their initial keys.
     */
    private static byte[] defaultKeyB = DecardParam.hex2Bytes("FFFFFFFFFFFF");
    /**
     * Charset that strSet encodes with and strGet decodes with, so both must agree for text to
     * round-trip.
     */
    private static Charset defaultCharset = Charset.forName("UTF-8");
    
    public static byte[] getDefaultKeyA() {
        return defaultKeyA;
    }
    
    public static byte[] getDefaultKeyB() {
        return defaultKeyB;
    }
    
    /**
     * Parses the hex text with DecardParam.hex2Bytes, then stores the result through the byte
     * overload.
     */
    public static void setDefaultKeyA(String defaultKeyA) {
        setDefaultKeyA(DecardParam.hex2Bytes(defaultKeyA));
    }
    
    /**
     * Keeps the given array reference itself, so later changes to that array change the key used.
     */
    public static void setDefaultKeyA(byte[] defaultKeyA) {
        WalletCard.defaultKeyA = defaultKeyA;
    }
    
    public static void setDefaultKeyB(String defaultKeyB) {
        setDefaultKeyB(DecardParam.hex2Bytes(defaultKeyB));
    }
    
    public static void setDefaultKeyB(byte[] defaultKeyB) {
        WalletCard.defaultKeyB = defaultKeyB;
    }
    
    /**
     * Charset.forName throws for names the JVM does not know, leaving the previous charset in
     * place.
     */
    public static void setDefaultCharset(String charset) {
        defaultCharset = Charset.forName(charset);
    }
    
    public static void setDefaultCharset(Charset charset) {
        defaultCharset = charset;
    }
    
    public WalletCard(String passwordA, String passwordB) {
        this.passwordA = passwordA;
        this.passwordB = passwordB;
    }
    
    /**
     * Without passwordB, reads and decrements authenticate with key A.
     */
    public WalletCard(String passwordA) {
        this.passwordA = passwordA;
        this.passwordB = null;
    }
    
    // 根据给定的卡的唯一编号, 第几个扇区, 哪种KEY, 主密钥, 得到这个扇区这个KEY的实际密码
    private byte[] getSectorKey(byte[] sn, int secnum, char type) {
        // Any type other than 'A' selects passwordB.
        String passwdStr = (type == 'A') ? this.passwordA : this.passwordB;
        // String.getBytes() with no argument uses the platform default charset, not
        // defaultCharset.
        byte[] passwd = passwdStr == null ? new byte[0] : passwdStr.getBytes();
        
        // 扇区号 + 密钥类型 + 卡的唯一编号 + 主密钥, 然后执行MD5运算
        byte[] data = new byte[2 + sn.length + passwd.length];
        // Input layout: for a 4-byte serial and a 6-byte secret, data is 12 bytes: sector, type
        // char, serial bytes 2-5, secret bytes 6-11.
        data[0] = (byte) secnum;
        data[1] = (byte) type;
        
        System.arraycopy(sn, 0, data, 2, sn.length);
        System.arraycopy(passwd, 0, data, 2 + sn.length, passwd.length);
        
        byte[] md5 = md5(data);
        // 得到 md5 的前6个字节当作实际的 KEY
        byte[] key = new byte[6];
        // Keeps the first 6 of the 16 digest bytes, the same length as the 12-hex-digit default
        // keys.
        System.arraycopy(md5, 0, key, 0, key.length);
        
        return key;
    }
    
    public void create() throws DecardException {
        DecardM1.init();
        try {
            // The serial is part of the key input, so the same passwords give different keys on
            // different cards.
            byte[] sn = DecardM1.card();
            byte[] empty = DecardParam.hex2Bytes("00000000000000000000000000000000");
            
            // Sectors 0 to 15, four blocks each; block number = sector * 4 + offset, and offset 3
            // is the trailer that changeB3 rewrites.
            for (int i = 0; i < 16; i++) {
                byte[] sectorKeyA = this.getSectorKey(sn, i, 'A');
                byte[] sectorKeyB = this.getSectorKey(sn, i, 'B');
                
                // 先使用默认密码验证
                DecardM1.authenticationPass(defaultKeyA, 'A', i);
                
                // 清空数据块(0扇区0块除外)
                if (i != 0) {
                    DecardM1.write(i * 4 + 0, empty);
                }
                DecardM1.write(i * 4 + 1, empty);
                DecardM1.write(i * 4 + 2, empty);
                
                DecardM1.Control.BlockInfo blockInfo = new DecardM1.Control.BlockInfo();
                blockInfo.keyA = DecardParam.bytes2Hex(sectorKeyA);
                blockInfo.keyB = DecardParam.bytes2Hex(sectorKeyB);
                blockInfo.block0 = 6; // A:R;B:R/W/In/Dec
                blockInfo.block1 = 6; // A:R;B:R/W/In/Dec
                blockInfo.block2 = 6; // A:R;B:R/W/In/Dec
                blockInfo.block3 = 3; // 设置密钥
                // From here on, sector i is opened with the derived keys, as every other method
                // does.
                DecardM1.changeB3(i, blockInfo);
            }
            
            // 初始化1#和2#值块
            DecardM1.authenticationPass(this.getSectorKey(sn, 0, 'B'), 'B', 0);
            DecardM1.initval(1, 0);
            DecardM1.initval(2, 0);
        } finally {
            // Runs even when authentication or a write throws, so the reader is always released.
            DecardM1.exit();
        }
    }
    
    // --------------------------------------------------------------------------------
    
    // 设置0扇区1号值块
    public void valSet(int val) throws DecardException {
        this.valSet(val, 1);
    }
    
    // 设置0扇区2号值块
    public void valSet2(int val) throws DecardException {
        this.valSet(val, 2);
    }
    
    /**
     * blockIndex is 1 or 2 from the public wrappers, so the target block is 1 or 2 of sector 0.
     */
    private void valSet(int val, int blockIndex) throws DecardException {
        DecardM1.init();
        try {
            byte[] sn = DecardM1.card();
            
            int secnum = 0;
            char type = 'B';
            
            // Always uses key B; create set these blocks to access 6 with its B-side rights.
            DecardM1.authenticationPass(this.getSectorKey(sn, secnum, type), type, secnum);
            
            DecardM1.initval(secnum * 4 + blockIndex, val);
        } finally {
            DecardM1.exit();
        }
    }
    
    // --------------------------------------------------------------------------------
    
    // 增加0扇区1号值块
    public void valInc(int val) throws DecardException {
        this.valInc(val, 1);
    }
    
    // 增加0扇区2号值块
    public void valInc2(int val) throws DecardException {
        this.valInc(val, 2);
    }
    
    private void valInc(int val, int blockIndex) throws DecardException {
        DecardM1.init();
        try {
            byte[] sn = DecardM1.card();
            
            int secnum = 0;
            char type = 'B';
            
            DecardM1.authenticationPass(this.getSectorKey(sn, secnum, type), type, secnum);
            
            // Adds val to the stored counter on the card itself.
            DecardM1.increment(secnum * 4 + blockIndex, val);
        } finally {
            DecardM1.exit();
        }
    }
    
    // --------------------------------------------------------------------------------
    
    // 减少0扇区1号值块
    public void valDec(int val) throws DecardException {
        this.valDec(val, 1);
    }
    
    // 减少0扇区2号值块
    public void valDec2(int val) throws DecardException {
        this.valDec(val, 2);
    }
    
    private void valDec(int val, int blockIndex) throws DecardException {
        DecardM1.init();
        try {
            byte[] sn = DecardM1.card();
            
            int secnum = 0;
            // Decrements are allowed with key A when no passwordB was given.
            char type = (this.passwordB == null) ? 'A' : 'B';
            
            DecardM1.authenticationPass(this.getSectorKey(sn, secnum, type), type, secnum);
            
            DecardM1.decrement(secnum * 4 + blockIndex, val);
        } finally {
            DecardM1.exit();
        }
    }
    
    // --------------------------------------------------------------------------------
    
    // 读取0扇区1号值块
    public int valGet() throws DecardException {
        return this.valGet(1);
    }
    
    // 读取0扇区2号值块
    public int valGet2() throws DecardException {
        return this.valGet(2);
    }
    
    private int valGet(int blockIndex) throws DecardException {
        int rtnVal = 0;
        
        DecardM1.init();
        try {
            byte[] sn = DecardM1.card();
            
            int secnum = 0;
            char type = (this.passwordB == null) ? 'A' : 'B';
            
            DecardM1.authenticationPass(this.getSectorKey(sn, secnum, type), type, secnum);
            
            // The value read is returned only after exit has run in finally.
            rtnVal = DecardM1.readval(secnum * 4 + blockIndex);
        } finally {
            DecardM1.exit();
        }
        
        return rtnVal;
    }
    
    // --------------------------------------------------------------------------------
    
    public String strGet(int secnum) throws DecardException {
        return this.strGet(secnum, 1);
    }
    
    public String strGet(int secnum, int width) throws DecardException {
        String rtnVal = null;
        
        // Sector 0 is reserved for the counters. The last sector read, secnum + width - 1, must
        // not pass 15: secnum 14 with width 2 reaches 15 and is allowed, width 3 reaches 16 and
        // returns null without using the reader.
        if (secnum < 1 || width < 1 || (secnum + width - 1) > 15) {
            return rtnVal;
        }
        
        DecardM1.init();
        try {
            byte[] sn = DecardM1.card();
            
            char type = (this.passwordB == null) ? 'A' : 'B';
            
            // 读取内容到流
            byte[] data = new byte[width * 3 * 16];
            // Each sector gives 3 data blocks of 16 bytes, so width 2 reads 96 bytes.
            byte[] buff = new byte[16];
            for (int i = 0; i < width; i++) {
                // Keys differ per sector, so each sector is authenticated before its blocks are
                // read.
                DecardM1.authenticationPass(this.getSectorKey(sn, secnum + i, type), type, secnum + i);
                
                for (int j = 0; j < 3; j++) {
                    DecardM1.read((secnum + i) * 4 + j, buff);
                    // Destination offset example: i = 1, j = 2 gives 48 + 32 = 80.
                    System.arraycopy(buff, 0, data, (i * 3 * 16) + (j * 16), buff.length);
                }
            }
            
            // 将无用的填充部份截去
            for (int i = 0; i < data.length; i++) {
                // The first zero byte ends the text, matching strSet's zero padding. A zero in
                // byte 0 gives an empty string, and with no zero the whole buffer is decoded.
                if (data[i] == 0) {
                    byte[] newData = new byte[i];
                    System.arraycopy(data, 0, newData, 0, i);
                    data = newData;
                    break;
                }
            }
            
            rtnVal = new String(data, defaultCharset);
        } finally {
            DecardM1.exit();
        }
        
        return rtnVal;
    }
    
    // --------------------------------------------------------------------------------
    
    public void strSet(int secnum, String str) throws DecardException {
        this.strSet(secnum, str, 1);
    }
    
    public void strSet(int secnum, String str, int width) throws DecardException {
        // An invalid range returns silently and writes nothing.
        if (secnum < 1 || width < 1 || (secnum + width - 1) > 15) {
            return;
        }
        
        DecardM1.init();
        try {
            byte[] sn = DecardM1.card();
            
            // Writes always use key B, whatever passwordB holds.
            char type = 'B';
            
            // 准备要写入的内容
            byte[] data = new byte[width * 3 * 16];
            byte[] buff = new byte[16];
            
            // 将字符串按长度补齐
            byte[] strBytes = str.getBytes(defaultCharset);
            for (int i = 0; i < data.length; i++) {
                // Bytes past width * 48 are dropped; shorter text is padded with zeros.
                data[i] = (i < strBytes.length) ? strBytes[i] : (byte) 0;
            }
            
            // 写内容到卡
            for (int i = 0; i < width; i++) {
                DecardM1.authenticationPass(this.getSectorKey(sn, secnum + i, type), type, secnum + i);
                
                for (int j = 0; j < 3; j++) {
                    // Same offset layout as strGet, so strings read back in the same order they
                    // were written.
                    System.arraycopy(data, (i * 3 * 16) + (j * 16), buff, 0, buff.length);
                    DecardM1.write((secnum + i) * 4 + j, buff);
                }
            }
        } finally {
            DecardM1.exit();
        }
    }
    
    // --------------------------------------------------------------------------------
    
    public void beep() throws DecardException {
        // 100 ms by default.
        this.beep(100);
    }
    
    public void beep(int ms) throws DecardException {
        DecardM1.init();
        try {
            DecardM1.beep(ms);
        } finally {
            DecardM1.exit();
        }
    }
    
    private static byte[] md5(byte[] data){
        try {
            // Returns the 16-byte digest; if MD5 is unavailable it logs the error and returns
            // null.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(WalletCard.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
}
