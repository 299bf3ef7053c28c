/*
 * Starts one server wired with each kind of solver: the generic pipeline, page rendering, ajax
 * commands and fragments loaded by class name, captcha, file download with byte ranges, multipart
 * upload, language strings and a language script, and the cache filter. Each is then checked over
 * HTTP. Setup creates a SQLite database and a data file in a temporary directory before the server
 * starts, because the commands and the download read them. The nested command classes are loaded
 * through the URL path, so their names and package must match what the tests request.
 */
package com.caldavia.framework2.servlet;

import static java.net.http.HttpRequest.BodyPublishers.ofString;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldavia.framework2.ajax.AjaxCmdBasicBase;
import com.caldavia.framework2.ajax.AjaxCmdDBBase;
import com.caldavia.framework2.ajax.AjaxCmdException;
import com.caldavia.framework2.ajax.AjaxDomBasicBase;
import com.caldavia.framework2.ajax.AjaxDomDBBase;
import com.caldavia.framework2.ajax.AjaxDomException;
import com.caldavia.framework2.constant.ConstUrlBase;
import com.caldavia.framework2.database.DBPool;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.json.JSONArray;
import com.caldavia.framework2.lang.LangPack;
import com.caldavia.framework2.page.PageBase;
import com.caldavia.framework2.resource.ResServlet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.servlet.DispatcherType;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee8.servlet.FilterHolder;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServletTest {

    static final String DB = "servlettest";
    /**
     * Counts disposeRes calls on /pipe, so the pipeline test can check that every request releases
     * its resources, failures included.
     */
    static final AtomicInteger DISPOSED = new AtomicInteger();
    static final LangPack PLAIN = new LangPack(ServletTest.class);
    /**
     * ALT names French as its alternative; with Accept-Language de it answers Salut while PLAIN
     * answers Hello.
     */
    static final LangPack ALT = new LangPack(ServletTest.class) {
        @Override
        protected Locale alternative() {
            return Locale.FRENCH;
        }
    };
    /**
     * Prefixes the stylesheet and script URLs given with it; other URLs on the page stay as
     * written.
     */
    static final ConstUrlBase BASE = new ConstUrlBase() {
        public String jointBaseCss(String url) {
            return "/css/" + url;
        }

        public String jointBaseJs(String url) {
            return "/js/" + url;
        }
    };

    @TempDir
    static Path dir;
    static Web web;

    @BeforeAll
    static void start() throws Exception {
        DBPool.init(DB, "jdbc:sqlite:" + dir.resolve("t.db"));
        DBStat st = DBPool.getNewStat(DB);
        st.executeUpdate("create table t5(id integer, name text)");
        // Rows go in out of id order, so the "order by id" queries prove sorting by returning a
        // then b.
        st.executeUpdate("insert into t5 values (2,'b'),(1,'a')");
        st.close();
        // 16 bytes, which the range tests below split up.
        Files.writeString(dir.resolve("data.txt"), "0123456789abcdef");
        web = new Web(ctx -> {
            ctx.addServlet(Web.holder((q, p) -> new ResServlet(q, p) {
                @Override
                public void disposeRes() {
                    super.disposeRes();
                    DISPOSED.incrementAndGet();
                }
            }, res -> new ServletSolver<ResServlet>(res) {
                @Override
                public void doSolve() throws ServletException {
                    if (res.hasParam("fail")) {
                        throw new ServletException("fail");
                    }
                    // A fail parameter throws before printing, and doException writes the message
                    // instead.
                    res.getWriter().print(res.getParam("s"));
                }

                @Override
                public void doException(ServletException ex) {
                    res.getWriter().print("caught " + ex.getMessage());
                }

                @Override
                protected long getCacheTime() {
                    // With no ct parameter the default -1 gives the no-cache headers that the
                    // pipeline test checks.
                    return res.getParam("ct", -1L);
                }
            }), "/pipe");
            ctx.addServlet(Web.holder(res -> new ServletPageSolver<ResServlet>(res) {
                @Override
                protected PageBase getPage() {
                    // A null page turns into a 404.
                    return res.hasParam("none") ? null : new PageBase<ResServlet>() {
                        @Override
                        public void doInit() {
                            addCssFile("a.css");
                            addCssFile(BASE, "b.css?x=1");
                            // a.css is added twice but appears once in the output.
                            addCssFile("a.css");
                            addCssCode("p{}");
                            addJsFile("c.js");
                            addJsFile(BASE, "d.js");
                            addJsCode("f()");
                        }

                        @Override
                        public String getPageTitle() {
                            return "T";
                        }

                        @Override
                        public void printPageBody(PrintWriter cursor) {
                            cursor.print("<p>" + getRes().getParam("b") + "</p>");
                        }
                    };
                }
            }), "/page");
            ctx.addServlet(Web.holder(res -> new ServletAjaxCmdSolver<ResServlet>(res) {
                @Override
                protected Class<?> forName(String className) throws ClassNotFoundException {
                    // The class name taken from the path is prefixed with the package, so
                    // servlet/ServletTest$Hi loads the nested class Hi.
                    return Class.forName("com.caldavia.framework2." + className);
                }
            }), "/c/*");
            ctx.addServlet(Web.holder(res -> new ServletAjaxDomSolver<ResServlet>(res) {
                @Override
                protected Class<?> forName(String className) throws ClassNotFoundException {
                    return Class.forName("com.caldavia.framework2." + className);
                }
            }), "/d/*");
            ctx.addServlet(Web.holder(res -> new ServletCaptchaSolver<ResServlet>(res) {
                @Override
                protected String getCaptchaSessionName() {
                    // The captcha text is stored under this session key, which /peek reads back.
                    return "cap";
                }
            }), "/cap");
            ctx.addServlet(Web.text(res -> res.getSession("cap")), "/peek");
            ctx.addServlet(Web.holder(res -> new ServletDownloadSolver<ResServlet>(res) {
                @Override
                protected File getFile() {
                    return dir.resolve("data.txt").toFile();
                }

                @Override
                protected boolean hasAttachment() {
                    return true;
                }

                @Override
                protected String getRename() {
                    // Without as, the parameter is null, and the file's own name is used.
                    return res.getParam("as");
                }
            }), "/dl");
            ServletHolder up = Web.holder(res -> new ServletUploadSolver<ResServlet>(res) {
                final StringBuilder sb = new StringBuilder();

                @Override
                protected boolean multiple() {
                    // Only with multi are all parts handled; otherwise only the first reaches
                    // partSolve.
                    return res.hasParam("multi");
                }

                @Override
                protected void partSolve(PartWrap part) {
                    try {
                        sb.append(part.getName(res) + "|" + part.getFileName(res) + "|" + part.getSize() + "|"
                                + new String(part.getInputStream().readAllBytes(), UTF_8) + ";");
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }

                @Override
                protected void endSolve() {
                    res.getWriter().print(sb);
                }
            });
            // The servlet needs a multipart config to parse parts; the temporary directory serves
            // as its location.
            up.getRegistration().setMultipartConfig(new MultipartConfigElement(dir.toString()));
            ctx.addServlet(up, "/up");
            ctx.addServlet(Web.text(res -> res.getLangStr(ALT, res.getParam("k")) + "|" + res.getLangStr(PLAIN, res.getParam("k"))), "/lang");
            ctx.addServlet(new ServletHolder(new ServletLangJsBase<ResServlet>() {
                @Override
                protected ResServlet createRes(HttpServletRequest request, HttpServletResponse response) {
                    return new ResServlet(request, response);
                }

                @Override
                protected LangPack getLangPack() {
                    return PLAIN;
                }
            }), ServletLangJsBase.DEFAULT_URL);
            // The default cache time gives max-age=604800, seven days; the /live filter overrides
            // it with CACHE_NONE.
            ctx.addFilter(new FilterHolder(new FilterCacheBase() { }), "/static/*", EnumSet.of(DispatcherType.REQUEST));
            ctx.addFilter(new FilterHolder(new FilterCacheBase() {
                @Override
                protected long getCacheTime() {
                    return CACHE_NONE;
                }
            }), "/live/*", EnumSet.of(DispatcherType.REQUEST));
            ctx.addServlet(Ok.class, "/static/*");
            ctx.addServlet(Ok.class, "/live/*");
        });
    }

    @AfterAll
    static void stop() throws Exception {
        web.close();
        DBPool.destroy(DB);
    }

    /**
     * A fixed "ok" body, so the filter tests see only the headers the filters add.
     */
    public static class Ok extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print("ok");
        }
    }

    public static class Hi extends AjaxCmdBasicBase<ResServlet> {
        @Override
        protected void doCheck() throws AjaxCmdException {
            if (getRes().hasParam("bad")) {
                // The code and message of this exception become the JSON reply's code and msg.
                throw new AjaxCmdException(3, "bad");
            }
        }

        @Override
        protected void doSolve() {
            put("hi", getRes().getParam("n"));
        }
    }

    public static class Rows extends AjaxCmdDBBase<ResServlet> {
        @Override
        protected String getDatabase() {
            // A db parameter picks an unregistered name, which produces the "not init" error.
            return getRes().getParam("db", DB);
        }

        @Override
        protected void doSolve(DBStat stat) throws com.caldavia.framework2.database.DBException {
            DBResult rs = stat.executeQuery("select name from t5 order by id");
            JSONArray rows = new JSONArray();
            while (rs.next()) {
                rows.put(rs.getString("name"));
            }
            put("rows", rows);
        }
    }

    public static class Dom extends AjaxDomBasicBase<ResServlet> {
        @Override
        protected void doCheck() throws AjaxDomException {
            if (getRes().hasParam("bad")) {
                // The exception's message is sent as the fragment itself.
                throw new AjaxDomException("<i>bad</i>");
            }
        }

        @Override
        protected String doSolve() {
            return "<b>" + getRes().getParam("n") + "</b>";
        }
    }

    public static class DomRows extends AjaxDomDBBase<ResServlet> {
        @Override
        protected String getDatabase() {
            return getRes().getParam("db", DB);
        }

        @Override
        protected String doSolve(DBStat stat) throws com.caldavia.framework2.database.DBException {
            DBResult rs = stat.executeQuery("select name from t5 order by id");
            StringBuilder sb = new StringBuilder("<ul>");
            while (rs.next()) {
                sb.append("<li>").append(rs.getString("name")).append("</li>");
            }
            return sb.append("</ul>").toString();
        }
    }

    static String h(HttpResponse<?> r, String name) {
        return r.headers().firstValue(name).orElse(null);
    }

    static long date(HttpHeaders h, String name) {
        // Parses an HTTP date into epoch seconds, so Expires can be compared with Last-Modified.
        return ZonedDateTime.parse(h.firstValue(name).get(), DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
    }

    static Map<String, Object> json(String text) {
        return new JSONObject(text).toMap();
    }

    @Test
    void pipeline() throws Exception {
        // Five requests follow, including the failing ones, and each must dispose once.
        int before = DISPOSED.get();
        HttpClient c = Web.client();
        String form = "application/x-www-form-urlencoded";
        // %C3%A9 decodes as UTF-8 by default, giving é.
        HttpResponse<String> r = c.send(web.req("/pipe", "Content-Type", form).POST(ofString("s=%C3%A9")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals("é", r.body());
        assertEquals("text/html;charset=utf-8", h(r, "Content-Type"));
        assertEquals(List.of("no-cache"), r.headers().allValues("Cache-Control"));
        assertEquals("no-cache", h(r, "Pragma"));
        assertEquals(0, date(r.headers(), "Expires"));
        // A Charset header of ISO-8859-1 reads the same two bytes as two Latin-1 characters, and
        // the expected text is built that way.
        r = c.send(web.req("/pipe", "Content-Type", form, "Charset", "ISO-8859-1").POST(ofString("s=%C3%A9")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(new String("é".getBytes(UTF_8), ISO_8859_1), r.body());
        r = web.get(c, "/pipe?s=x&ct=60000");
        assertEquals(List.of("max-age=60"), r.headers().allValues("Cache-Control"));
        // ct=60000 gives max-age=60 and an Expires 60 seconds after Last-Modified, so the cache
        // time is taken in milliseconds.
        assertEquals(60, date(r.headers(), "Expires") - date(r.headers(), "Last-Modified"));
        assertEquals("caught fail", web.body("/pipe?fail=1"));
        // An unknown Charset also ends in doException, with the encoding exception's class name
        // leading the message.
        assertTrue(web.body("/pipe", "Charset", "bogus").startsWith("caught java.io.UnsupportedEncodingException"));
        assertEquals(before + 5, DISPOSED.get());
    }

    @Test
    void page() throws Exception {
        // Each file URL gets a v=2 parameter, after & when it already has a query; style code ends
        // the head, and scripts follow the body; the b parameter decodes to 中.
        assertEquals("<!DOCTYPE html><html><head><meta charset=\"UTF-8\" /><title>T</title>"
                + "<link rel=\"stylesheet\" href=\"a.css?v=2\" type=\"text/css\"/>"
                + "<link rel=\"stylesheet\" href=\"/css/b.css?x=1&v=2\" type=\"text/css\"/>"
                + "<style type=\"text/css\">p{}</style></head><body><p>中</p>"
                + "<script src=\"c.js?v=2\" type=\"text/javascript\"></script>"
                + "<script src=\"/js/d.js?v=2\" type=\"text/javascript\"></script>"
                + "<script type=\"text/javascript\">f()</script></body></html>", web.body("/page?b=%E4%B8%AD"));
        assertEquals(404, web.get(Web.client(), "/page?none=1").statusCode());
    }

    @Test
    void commands() throws Exception {
        // $ names a nested class in the path.
        String p = "/c/servlet/ServletTest$";
        assertEquals(Map.of("code", 0, "hi", "7"), json(web.body(p + "Hi?n=7")));
        assertEquals(Map.of("code", 3, "msg", "bad"), json(web.body(p + "Hi?bad=1")));
        // An unknown class gives code -1 with the full class name as msg; a class that is not a
        // command is "not accept", and no name at all is "path missing".
        assertEquals(Map.of("code", -1, "msg", "com.caldavia.framework2.servlet.Nope"), json(web.body("/c/servlet/Nope")));
        assertEquals(Map.of("code", -1, "msg", "ajax name not accept"), json(web.body("/c/servlet/ServletTest")));
        assertEquals(Map.of("code", -1, "msg", "ajax name path missing"), json(web.body("/c")));
        assertEquals(Map.of("code", 0, "rows", List.of("a", "b")), json(web.body(p + "Rows")));
        // A database name that was never initialised gives code -1 instead of an HTTP error.
        assertEquals(Map.of("code", -1, "msg", "Database config not init"), json(web.body(p + "Rows?db=none")));
    }

    @Test
    void fragments() throws Exception {
        String p = "/d/servlet/ServletTest$";
        assertEquals("<b>7</b>", web.body(p + "Dom?n=7"));
        assertEquals("<i>bad</i>", web.body(p + "Dom?bad=1"));
        // Hi is a command, not a fragment class, so the fragment servlet refuses it.
        assertEquals("ajax name not accept", web.body(p + "Hi"));
        assertEquals("ajax name path missing", web.body("/d"));
        assertEquals("<ul><li>a</li><li>b</li></ul>", web.body(p + "DomRows"));
        assertEquals("Database config not init", web.body(p + "DomRows?db=none"));
    }

    @Test
    void captcha() throws Exception {
        HttpClient c = Web.client();
        HttpResponse<byte[]> r = c.send(web.req("/cap").build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/gif", h(r, "Content-Type"));
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.body()));
        assertEquals(100, img.getWidth());
        String code = web.get(c, "/peek").body();
        assertTrue(code.matches("[A-HJ-NP-Z]{4}"), code);
        assertEquals(code, web.get(c, "/peek").body());
        assertEquals("null", web.body("/peek"));
    }

    @Test
    void download() throws Exception {
        HttpResponse<String> r = web.get(Web.client(), "/dl");
        assertEquals(200, r.statusCode());
        assertEquals("0123456789abcdef", r.body());
        assertEquals("text/plain", h(r, "Content-Type"));
        // The type comes from the file, and the attachment name is the file's own name.
        assertEquals("attachment; filename=\"data.txt\"", h(r, "Content-Disposition"));
        r = web.get(Web.client(), "/dl?as=%E6%8A%A5%E5%91%8A.txt", "Range", "bytes=5-9");
        assertEquals(206, r.statusCode());
        // The range is inclusive: 5 through 9 is 5 bytes, sent with 206.
        assertEquals("56789", r.body());
        assertEquals("bytes 5-9/16", h(r, "Content-Range"));
        // The renamed file name goes out as raw UTF-8 bytes, so the header is re-read from Latin-1
        // characters as UTF-8.
        assertEquals("attachment; filename=\"报告.txt\"", new String(h(r, "Content-Disposition").getBytes(ISO_8859_1), UTF_8));
        r = web.get(Web.client(), "/dl", "Range", "bytes=10-99");
        assertEquals(206, r.statusCode());
        assertEquals("abcdef", r.body());
        // An end beyond the file is clipped to the last byte, 15.
        assertEquals("bytes 10-15/16", h(r, "Content-Range"));
        // An open end runs to the end of the file.
        assertEquals("3456789abcdef", web.body("/dl", "Range", "bytes=3-"));
        r = web.get(Web.client(), "/dl", "Range", "bytes=-4");
        assertEquals("cdef", r.body());
        // A suffix range of 4 gives the last four bytes, 12 to 15.
        assertEquals("bytes 12-15/16", h(r, "Content-Range"));
    }

    @Test
    void upload() throws Exception {
        // The file part names a Windows path, and getFileName returns only 测试.txt; 内容 is 6 bytes
        // in UTF-8, which is the size reported.
        String body = "--XB\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nhello\r\n"
                + "--XB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\tmp\\测试.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n内容\r\n--XB--\r\n";
        String[] type = {"Content-Type", "multipart/form-data; boundary=XB"};
        HttpClient c = Web.client();
        assertEquals("title|null|5|hello;file|测试.txt|6|内容;", c.send(web.req("/up?multi=1", type)
                .POST(ofString(body, UTF_8)).build(), HttpResponse.BodyHandlers.ofString()).body());
        // Without multi, only the first part is handled.
        assertEquals("title|null|5|hello;", c.send(web.req("/up", type)
                .POST(ofString(body, UTF_8)).build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    @Test
    void languages() throws Exception {
        String al = "Accept-Language";
        assertEquals("你好|你好", web.body("/lang?k=hi", al, "zh-CN"));
        assertEquals("你好|你好", web.body("/lang?k=hi", al, "zh-TW"));
        // de is not available, so the zh-CN entry with q=0.8 answers for both packs.
        assertEquals("你好|你好", web.body("/lang?k=hi", al, "de, zh-CN;q=0.8"));
        assertEquals("Salut|Hello", web.body("/lang?k=hi", al, "de"));
        // A missing key prints as ? in both packs.
        assertEquals("?|?", web.body("/lang?k=bye", al, "zh-CN"));
        HttpResponse<String> r = web.get(Web.client(), ServletLangJsBase.DEFAULT_URL, al, "zh-CN");
        // The script assigns the pack as JSON with non-ASCII characters escaped, and is cached for
        // seven days.
        assertEquals("window.langPack={\"hi\":\"\\u4f60\\u597d\"};", r.body());
        assertEquals("text/javascript;charset=UTF-8", h(r, "Content-Type"));
        assertEquals("max-age=604800", h(r, "Cache-Control"));
    }

    @Test
    void cacheFilter() throws Exception {
        HttpResponse<String> r = web.get(Web.client(), "/static/a.css");
        assertEquals("ok", r.body());
        assertEquals(List.of("max-age=604800"), r.headers().allValues("Cache-Control"));
        // The Expires header falls 604800 seconds after Last-Modified, which matches max-age.
        assertEquals(604800, date(r.headers(), "Expires") - date(r.headers(), "Last-Modified"));
        r = web.get(Web.client(), "/live/a.css");
        assertEquals(List.of("no-cache"), r.headers().allValues("Cache-Control"));
        assertEquals("no-cache", h(r, "Pragma"));
        assertEquals(0, date(r.headers(), "Expires"));
    }
}
