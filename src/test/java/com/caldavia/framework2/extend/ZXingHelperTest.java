/*
 * Round-trips QR codes, EAN-13, EAN-8 and Code 128 through ZXingHelper, decoding straight from the
 * rendered BufferedImage. It also checks the check-digit builders and that bad digits, bad check
 * digits, an unknown charset or an image with no code give null instead of throwing.
 */
package com.caldavia.framework2.extend;

import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.BarcodeFormat;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class ZXingHelperTest {

    @Test
    void encodesAndDecodesCodes() {
        // Each correction value still gives a 200-pixel-wide image that decodes to the same mixed
        // text with multibyte characters.
        for (int correction : new int[]{0, 15, 25, 30}) {
            BufferedImage qr = ZXingHelper.encodeQRCode("二维码 QR 42", 200, correction);
            assertEquals(200, qr.getWidth());
            assertEquals("二维码 QR 42", ZXingHelper.decodeQRCode(qr));
        }
        // A charset given on both sides lets non-UTF-8 text round-trip.
        BufferedImage gbk = ZXingHelper.encodeQRCode("中文", 200, 30, "GBK");
        assertEquals("中文", ZXingHelper.decodeQRCode(gbk, "GBK"));

        // The mod-10 digit is appended: the digits weighted 1,3,1,3… sum to 89, and 10 - 9 = 1
        // gives the final digit.
        String ean13 = ZXingHelper.createStrEAN13("400638133393");
        assertEquals("4006381333931", ean13);
        assertEquals(ean13, ZXingHelper.decodeBarcode(ZXingHelper.encodeEAN13(ean13, 300, 80)));
        // For EAN-8 the weights start at 3: 27+6+9+8+15+0+21 = 86, so the check digit is 4.
        String ean8 = ZXingHelper.createStrEAN8("9638507");
        assertEquals("96385074", ean8);
        assertEquals(ean8, ZXingHelper.decodeBarcode(ZXingHelper.encodeEAN8(ean8, 200, 80)));
        BufferedImage code128 = ZXingHelper.encodeBarcode("Code-128 #42", 300, 80, BarcodeFormat.CODE_128);
        assertEquals("Code-128 #42", ZXingHelper.decodeBarcode(code128));
    }

    @Test
    void checkDigitsAndFailures() {
        assertNull(ZXingHelper.createMod10Char("12a4"));
        assertNull(ZXingHelper.createMod10Char(null));
        assertNull(ZXingHelper.createStrEAN13("12345"));
        assertNull(ZXingHelper.createStrEAN8(null));
        // The encoders verify the check digit, so the correct 1 replaced by 2 is refused with
        // null.
        assertNull(ZXingHelper.encodeEAN13("4006381333932", 300, 80));   // wrong check digit
        assertNull(ZXingHelper.encodeEAN8("96385075", 200, 80));
        assertNull(ZXingHelper.encodeQRCode("x", 200, 30, "no-such-charset"));
        BufferedImage blank = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        assertNull(ZXingHelper.decodeQRCode(blank));
        assertNull(ZXingHelper.decodeBarcode(blank));
    }
}
