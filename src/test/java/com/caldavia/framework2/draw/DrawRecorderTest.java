/*
 * Checks DrawRecorder, which stores DrawBill calls as text by method name and arguments and
 * replays them on another bill. The first test records six calls and draws the same calls
 * directly. It then loads the text into a new recorder and requires the replay to match pixel for
 * pixel and end at the same cursor. The second test shows that calls with no matching DrawBill
 * method are refused when recorded, or, for loaded text, when replayed.
 */
package com.caldavia.framework2.draw;

import static org.junit.jupiter.api.Assertions.*;

import com.caldavia.framework2.extend.ZXingHelper;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class DrawRecorderTest {

    /**
     * Paints the image white, sets a black pen and wraps the image in a DrawBill of the same size;
     * DrawBillTest uses this helper too.
     */
    static DrawBill bill(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        return new DrawBill(g, img.getWidth(), img.getHeight());
    }

    @Test
    void recordedBillReplaysToTheSameImage() throws Exception {
        // 8-pixel modules: the recorder keeps images as JPEG, exact for 8x8 blocks of one colour
        BufferedImage qr = ZXingHelper.encodeQRCode("Order 42", 232, 0);
        DrawRecorder rec = new DrawRecorder();
        rec.record("size", 20.0, true);
        rec.record("printCenter", "收据\tNo.42");
        rec.record("print", new String[]{"Tea", "", "9.50"}, DrawBill.RIGHT);
        rec.record("line", '-');
        rec.record("printCenter", qr);
        rec.record("print", "a long line that wraps at the width", 0.0, 0.0, DrawBill.LEFT, false, 120.0);
        String text = rec.getText();
        // The text has one line per recorded call.
        assertEquals(6, text.split("\n").length);

        BufferedImage direct = new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB);
        DrawBill d = bill(direct);
        d.size(20, true);
        d.printCenter("收据\tNo.42");
        d.print(new String[]{"Tea", "", "9.50"}, DrawBill.RIGHT);
        d.line('-');
        d.printCenter(qr);
        d.print("a long line that wraps at the width", 0, 0, DrawBill.LEFT, false, 120);

        DrawRecorder loaded = new DrawRecorder();
        loaded.load(text);
        BufferedImage replayed = new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB);
        DrawBill r = bill(replayed);
        loaded.replay(r);
        // The replay must move the cursor exactly as the direct calls did.
        assertEquals(d.cursor, r.cursor);
        for (int y = 0; y < 500; y++) {
            for (int x = 0; x < 300; x++) {
                // The message names the pixel that differs.
                assertEquals(direct.getRGB(x, y), replayed.getRGB(x, y), x + "," + y);
            }
        }
    }

    @Test
    void callsWithoutAMatchingMethodAreRefused() {
        DrawRecorder rec = new DrawRecorder();
        assertThrows(NoSuchMethodException.class, () -> rec.record("print", "x", 1));   // int is no double
        assertThrows(NoSuchMethodException.class, () -> rec.record("nothing"));
        // A null argument gives no type to match a method by.
        assertThrows(NoSuchMethodException.class, () -> rec.record("line", (Object) null));
        // load accepts this line without checking it; the mismatch only shows up at replay.
        rec.load("move\tint=3\n");   // move takes a double
        BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        assertThrows(NoSuchMethodException.class, () -> rec.replay(bill(img)));
    }
}
