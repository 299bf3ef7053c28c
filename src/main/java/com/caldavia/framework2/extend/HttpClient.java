/*
 * Sends GET or POST requests through HttpURLConnection and returns a response object instead of
 * throwing on IOException. request sets timeouts and headers, writes an optional UTF-8 body with a
 * fixed length, then reads the body from either the normal or the error stream, decoding it with
 * the charset named in Content-Type. A logged IOException leaves code -1 and text null.
 */
package com.caldavia.framework2.extend;

import com.caldavia.framework2.tool.ToolStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HTTP客户端, 基于 java.net.URL.
 * 不保存单次请求的状态, 一个实例可由多个线程共用.
 */
public class HttpClient {

    /**
     * Milliseconds: 10 s to connect, 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * 响应: 状态码和按响应的字符编码(默认UTF-8)解码的文本.
     * 读写失败时状态码为 -1, 文本为 null.
     */
    public static class HttpClientResponse {
        public int code = -1;
        public String text = null;
    }

    /**
     * GET请求.
     *
     * @param url 地址
     * @param headers 请求头, 可为null
     * @return 响应, 不为null
     */
    public HttpClientResponse get(String url, Map<String, String> headers) {
        return request("GET", url, headers, null);
    }

    /**
     * POST请求, 正文以UTF-8发送.
     *
     * @param url 地址
     * @param body 正文
     * @return 响应, 不为null
     */
    public HttpClientResponse write(String url, String body) {
        // A null body becomes empty, so a POST always sends a body and the JSON Content-Type.
        return request("POST", url, null, body == null ? "" : body);
    }

    private HttpClientResponse request(String method, String url, Map<String, String> headers, String body) {
        HttpClientResponse response = new HttpClientResponse();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only write passes a body; GET leaves output off.
            if (body != null) {
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Fixed-length mode sends a Content-Length of exactly data.length bytes and
                // streams without buffering the whole body.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Statuses 400 and above carry their body on the error stream; getInputStream would
            // throw there.
            InputStream in = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
            // Empty rather than null when there is no stream, e.g. a 404 with no body, so null
            // text only signals a failure.
            String text = "";
            if (in != null) {
                try {
                    text = ToolStream.read(in, getCharset(conn.getContentType()));
                } finally {
                    in.close();
                }
            }
            // Both fields are set only after reading succeeds, so a failure part-way leaves the
            // defaults.
            response.text = text;
            response.code = code;
        } catch (IOException ex) {
            Logger.getLogger(HttpClient.class.getName()).log(Level.WARNING, null, ex);
        }
        return response;
    }

    private static Charset getCharset(String contentType) {
        if (contentType != null) {
            // E.g. "text/html; charset=\"ISO-8859-1\"" yields ISO-8859-1 after stripping quotes;
            // an unknown or malformed name stops the search and falls back to UTF-8.
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(param.substring(8).replace("\"", "").trim());
                    } catch (IllegalArgumentException ex) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

}
