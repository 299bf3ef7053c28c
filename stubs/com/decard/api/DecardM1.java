// Stand-in for the Decard card reader SDK's com.decard.api.DecardM1: a reader holding one
// Mifare 1K (S50) card in memory (16 sectors of 4 blocks, keys in each sector's trailer).
// Keys are checked; access bits are kept in the trailer but not enforced.
package com.decard.api;

import java.security.SecureRandom;
import java.util.Arrays;

public class DecardM1 {

    public static class Control {

        public static class BlockInfo {
            public String keyA;
            public String keyB;
            public int block0;
            public int block1;
            public int block2;
            public int block3;
        }
    }

    private static final byte[][] blocks = new byte[64][16];
    private static boolean open;
    private static int authSector = -1;

    static {
        // block 0: a random UID and its check byte; every trailer: key A, access bits FF0780, key B
        new SecureRandom().nextBytes(blocks[0]);
        blocks[0][4] = (byte) (blocks[0][0] ^ blocks[0][1] ^ blocks[0][2] ^ blocks[0][3]);
        for (int s = 0; s < 16; s++) {
            byte[] trailer = blocks[s * 4 + 3];
            Arrays.fill(trailer, (byte) 0xFF);
            trailer[7] = 0x07;
            trailer[8] = (byte) 0x80;
            trailer[9] = 0x69;
        }
    }

    public static void init() {
        open = true;
    }

    public static void exit() {
        open = false;
        authSector = -1;
    }

    public static byte[] card() throws DecardException {
        check(open, "reader not open");
        authSector = -1;
        return Arrays.copyOf(blocks[0], 4);
    }

    public static void authenticationPass(byte[] key, char type, int sector) throws DecardException {
        check(open && sector >= 0 && sector < 16 && (type == 'A' || type == 'B'), "bad sector or key type");
        int at = type == 'A' ? 0 : 10;
        authSector = Arrays.equals(key, Arrays.copyOfRange(blocks[sector * 4 + 3], at, at + 6)) ? sector : -1;
        check(authSector == sector, "authentication failed");
    }

    public static void read(int block, byte[] buff) throws DecardException {
        // Reading a sector trailer here returns key A as stored, whereas a real Mifare card always
        // returns the key A bytes as zeros.
        System.arraycopy(block(block), 0, buff, 0, 16);
    }

    public static void write(int block, byte[] data) throws DecardException {
        check(block != 0, "block 0 is read-only");
        System.arraycopy(data, 0, block(block), 0, 16);
    }

    public static void initval(int block, int value) throws DecardException {
        putValue(block(block), block, value);
    }

    public static void increment(int block, int value) throws DecardException {
        putValue(block(block), block, readval(block) + value);
    }

    public static void decrement(int block, int value) throws DecardException {
        putValue(block(block), block, readval(block) - value);
    }

    // value block: value, ~value, value (4 bytes each, little-endian), then addr, ~addr, addr, ~addr
    public static int readval(int block) throws DecardException {
        byte[] b = block(block);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            check(b[i] == b[i + 8] && b[i] == (byte) ~b[i + 4], "not a value block");
            value |= (b[i] & 0xFF) << (8 * i);
        }
        return value;
    }

    // block codes are C1C2C3 (0..7); the trailer keeps them as bytes 6..8 of a Mifare trailer
    public static void changeB3(int sector, Control.BlockInfo info) throws DecardException {
        byte[] trailer = block(sector * 4 + 3);
        byte[] keyA = DecardParam.hex2Bytes(info.keyA);
        byte[] keyB = DecardParam.hex2Bytes(info.keyB);
        check(keyA.length == 6 && keyB.length == 6, "a key is 12 hex characters");
        int[] codes = {info.block0, info.block1, info.block2, info.block3};
        int c1 = 0, c2 = 0, c3 = 0;
        for (int i = 0; i < 4; i++) {
            c1 |= (codes[i] >> 2 & 1) << i;
            c2 |= (codes[i] >> 1 & 1) << i;
            c3 |= (codes[i] & 1) << i;
        }
        System.arraycopy(keyA, 0, trailer, 0, 6);
        trailer[6] = (byte) ((~c2 & 0xF) << 4 | (~c1 & 0xF));
        trailer[7] = (byte) (c1 << 4 | (~c3 & 0xF));
        trailer[8] = (byte) (c3 << 4 | c2);
        System.arraycopy(keyB, 0, trailer, 10, 6);
    }

    public static void beep(int ms) throws DecardException {
        check(open && ms >= 0, "reader not open");
    }

    private static byte[] block(int block) throws DecardException {
        check(open && block >= 0 && block < 64 && block / 4 == authSector, "block " + block + " not authenticated");
        return blocks[block];
    }

    private static void putValue(byte[] b, int block, int value) {
        for (int i = 0; i < 4; i++) {
            b[i] = b[i + 8] = (byte) (value >> (8 * i));
            b[i + 4] = (byte) ~b[i];
        }
        b[12] = b[14] = (byte) block;
        b[13] = b[15] = (byte) ~block;
    }

    private static void check(boolean ok, String message) throws DecardException {
        if (!ok) {
            throw new DecardException(message);
        }
    }
}
