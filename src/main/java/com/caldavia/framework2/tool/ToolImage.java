/*
 * Image helpers using ImageIO: encode to JPEG after forcing an RGB copy when needed, and decode
 * bytes to an image, returning null on IOException.
 */
package com.caldavia.framework2.tool;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 图片工具.
 */
public class ToolImage {

    /**
     * 复制为新的RGB图片.
     *
     * @param img 图片
     * @return RGB图片
     */
    public static BufferedImage toNewRGB(BufferedImage img) {
        BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        try {
            // Drawing onto an opaque RGB canvas drops alpha; transparent pixels come out black,
            // since the new image starts with all pixels zero.
            g.drawImage(img, 0, 0, null);
        } finally {
            // Disposed in finally so the graphics context is released even if drawing fails.
            g.dispose();
        }
        return rgb;
    }

    /**
     * 图片转为JPEG数据.
     *
     * @param img 图片
     * @return JPEG数据, 失败时为null
     */
    public static byte[] toDataJpg(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Images of any other type, such as those with alpha, are first redrawn into
            // TYPE_INT_RGB before JPEG encoding.
            ImageIO.write(img.getType() == BufferedImage.TYPE_INT_RGB ? img : toNewRGB(img), "jpg", out);
            return out.toByteArray();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * 图片数据转为图片.
     *
     * @param data 图片数据
     * @return 图片, 失败时为null
     */
    public static BufferedImage fromData(byte[] data) {
        try {
            // ImageIO.read returns null when no reader recognises the data, so null means either
            // an unknown format or a read failure.
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException ex) {
            return null;
        }
    }

}
