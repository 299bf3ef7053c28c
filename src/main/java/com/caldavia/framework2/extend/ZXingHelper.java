package com.caldavia.framework2.extend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.tool.ToolImage;

import java.awt.image.BufferedImage;
import java.util.HashMap;

public class ZXingHelper {
    
    // --------------------------------------------------------------------------------
    /**
     * 通用: 生成二维码
     * 类型: QRCode
     *
     * @param content 二维码内容
     * @param size 生成的二维码的宽高(二维码是正方形的, 故宽高相等)
     * @param correction 二维码的纠错等级(>=30: H, >=25: Q, >=15: M, 其余: L)
     * @return BufferedImage, 失败时返回 null
     */
    public static BufferedImage encodeQRCode(String content, int size, int correction) {
        // 使用默认编码
        return encodeQRCode(content, size, correction, ConstFramework.getCharsetName());
    }
    
    /**
     * 通用: 生成二维码
     * 类型: QRCode
     *
     * @param content 二维码内容
     * @param size 生成的二维码的宽高(二维码是正方形的, 故宽高相等)
     * @param correction 二维码的纠错等级(>=30: H, >=25: Q, >=15: M, 其余: L)
     * @param charsetName 二维码内容的编码
     * @return BufferedImage, 失败时返回 null
     */
    public static BufferedImage encodeQRCode(String content, int size, int correction, String charsetName) {
        // The content is encoded with charsetName and each byte is re-read as one ISO-8859-1 char.
        // Because zxing writes byte mode as ISO-8859-1, the original bytes reach the symbol
        // unchanged. An unknown charset name or null content lands in the catch and returns null.
        try {
            // 按指定编码取字节, 再以 ISO-8859-1 原样交给 zxing
            String formatContent = new String(content.getBytes(charsetName), "ISO-8859-1");
            
            // 纠错等级
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            // For example, correction 20 selects M, 29 selects Q, and any negative value selects
            // L.
            if (correction >= 30) {
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            } else if (correction >= 25) {
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            } else if (correction >= 15) {
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            } else {
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            }
            
            BitMatrix bitMatrix = new MultiFormatWriter().encode(formatContent, BarcodeFormat.QR_CODE, size, size, hints);
            return ToolImage.toNewRGB(MatrixToImageWriter.toBufferedImage(bitMatrix));
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * 通用: 解析二维码
     * 类型: QRCode
     *
     * @param img 二维码图片
     * @return 二维码内容, 失败时返回 null
     */
    public static String decodeQRCode(BufferedImage img) {
        return decodeQRCode(img, ConstFramework.getCharsetName());
    }
    
    /**
     * 通用: 解析二维码
     * 类型: QRCode
     *
     * @param img 二维码图片
     * @param charsetName 二维码内容的编码
     * @return 二维码内容, 失败时返回 null
     */
    public static String decodeQRCode(BufferedImage img, String charsetName) {
        try {
            // 将二维码图片转成二进制数据给 zxing
            LuminanceSource source = new BufferedImageLuminanceSource(img);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            
            // 字符集
            HashMap<DecodeHintType, Object> hints = new HashMap<>();
            // The hint only tells zxing how to read byte-mode data. It does not restrict decoding
            // to QR codes, because MultiFormatReader tries every format it supports.
            hints.put(DecodeHintType.CHARACTER_SET, charsetName);
            
            Result result = new MultiFormatReader().decode(bitmap, hints);
            
            return result.getText();
        } catch (Exception ex) {
            return null;
        }
    }
    
    // --------------------------------------------------------------------------------
    
    /**
     * 通用: 生成条形码
     * 类型: 自定义
     *
     * @param content 条形码内容
     * @param width 生成的条形码的宽度
     * @param height 生成的条形码的高度
     * @param format 条形码格式
     * @return BufferedImage, 失败时返回 null
     */
    public static BufferedImage encodeBarcode(String content, int width, int height, BarcodeFormat format) {
        try {
            // With null hints zxing uses its defaults. Content invalid for the format, such as an
            // EAN-13 string of the wrong length, with non-digits or with a wrong check digit,
            // makes encode throw, so null is returned.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, format, width, height, null);
            return ToolImage.toNewRGB(MatrixToImageWriter.toBufferedImage(bitMatrix));
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * 通用: 生成13位条形码(EAN-13)
     * 类型: EAN_13
     *
     * @param content 条形码内容
     * @param width 生成的条形码的宽度
     * @param height 生成的条形码的高度
     * @return BufferedImage, 失败时返回 null
     */
    public static BufferedImage encodeEAN13(String content, int width, int height) {
        return encodeBarcode(content, width, height, BarcodeFormat.EAN_13);
    }
    
    /**
     * 通用: 生成8位条形码(EAN-8)
     * 类型: EAN_8
     *
     * @param content 条形码内容
     * @param width 生成的条形码的宽度
     * @param height 生成的条形码的高度
     * @return BufferedImage, 失败时返回 null
     */
    public static BufferedImage encodeEAN8(String content, int width, int height) {
        return encodeBarcode(content, width, height, BarcodeFormat.EAN_8);
    }
    
    /**
     * 通用: 获取校验码
     * 类型: ALL
     *
     * @param str 除校验码外的数字内容
     * @return 返回校验码, 内容为 null 或含非数字字符时返回 null
     */
    public static String createMod10Char(String str) {
        if (str == null) {
            return null;
        }
        
        int evenSum = 0;
        int oddSum = 0;
        int remainder = 0;
        int checkDigit = 0;
        
        int ch = 0;
        int num = 0;
        for (int i = 0; i < str.length(); i++) {
            ch = str.charAt(i);
            num = 0;
            
            if (ch >= 48 && ch <= 57) {
                // 0-9
                num = ch - 48;
            } else {
                return null;
            }
            
            // Index 0 has weight 1 and odd indices have weight 3, which matches EAN-13 when the 12
            // digits are given left to right. Example: "400638133393" gives 20 + 3*23 = 89,
            // remainder 9, check digit 1.
            if (i % 2 == 0) {
                evenSum += num;
            } else {
                oddSum += num;
            }
        }
        oddSum *= 3;
        
        remainder = (evenSum + oddSum) % 10;
        // The outer % 10 turns remainder 0 into check digit 0 instead of 10. An empty string
        // yields "0".
        checkDigit = (10 - remainder) % 10;
        
        return Integer.toString(checkDigit);
    }
    
    /**
     * 通用: 根据7位内容创建8位码的全码
     * 类型: EAN_8
     *
     * @param str7 7位内容
     * @return 返回8位码的全码
     */
    public static String createStrEAN8(String str7) {
        if (str7 == null || str7.length() != 7) {
            return null;
        }
        
        // Five leading zeros align the 7 digits with the 12-digit weighting, so the last data
        // digit gets weight 3 as EAN-8 requires. Example: "9638507" gives check digit 4, making
        // "96385074". Only the length is checked here; digits are checked in createMod10Char.
        return str7 + createMod10Char("00000" + str7);
    }
    
    /**
     * 通用: 根据12位内容创建13位码的全码
     * 类型: EAN_13
     *
     * @param str12 12位内容
     * @return 返回13位码的全码
     */
    public static String createStrEAN13(String str12) {
        if (str12 == null || str12.length() != 12) {
            return null;
        }
        
        return str12 + createMod10Char(str12);
    }
    
    /**
     * 通用: 解析条形码
     * 类型: ALL
     *
     * @param img 条形码图片
     * @return 条形码内容, 失败时返回 null
     */
    public static String decodeBarcode(BufferedImage img) {
        try {
            // 将条形码图片转成二进制数据给 zxing
            LuminanceSource source = new BufferedImageLuminanceSource(img);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            
            // Null hints let MultiFormatReader try every supported format. An image with no
            // readable barcode throws and returns null.
            Result result = new MultiFormatReader().decode(bitmap, null);
            
            return result.getText();
        } catch (Exception ex) {
            return null;
        }
    }
    
    // --------------------------------------------------------------------------------
}
