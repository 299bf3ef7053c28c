package com.caldavia.framework2.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 流工具.
 */
public class ToolStream {

    /**
     * 读取流直到结束.
     *
     * @param in 输入流
     * @param charset 字符编码
     * @return 文本
     * @throws IOException 读取失败
     */
    public static String read(InputStream in, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int read;
        while ((read = in.read(buff)) >= 0) {
            out.write(buff, 0, read);
        }
        return new String(out.toByteArray(), charset);
    }

}
