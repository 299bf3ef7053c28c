/*
 * Sends real mail through ToolMail to an in-process GreenMail server with SMTP and SMTPS listeners
 * on local ports, then reads back what the server received. One server serves the whole class: it
 * starts before any test, its mailboxes are emptied before each test so that received(count) can
 * check exact totals, and it stops after all tests. For SMTPS the JVM-wide default SSLContext is
 * replaced by one that accepts any certificate, and the old one is restored at the end. The tests
 * cover charset and content type, attachments, named configurations, background sends with
 * callbacks, and SMTPS sends leaving no settings behind for later plain ones.
 */
package com.caldavia.framework2.tool;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolMailTest {

    static GreenMail mail;
    static SSLContext oldSsl;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server pick its port; config() reads the bound port back from the
        // running server.
        ServerSetup smtp = new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
        ServerSetup smtps = new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS);
        smtp.setServerStartupTimeout(30000);
        smtps.setServerStartupTimeout(30000);
        mail = new GreenMail(new ServerSetup[] {smtp, smtps});
        // Login me with password pw matches the user name and password that config() passes, so a
        // send with any other password is expected to fail.
        mail.setUser("me@localhost", "me", "pw");
        mail.start();
        // ssl=true connects through javax.net.ssl.SSLSocketFactory.getDefault(): trust GreenMail's own certificate
        oldSsl = SSLContext.getDefault();
        SSLContext trustAll = SSLContext.getInstance("TLS");
        // Both check methods are empty, so every certificate chain is accepted, including the one
        // GreenMail presents.
        trustAll.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) { }
            public void checkServerTrusted(X509Certificate[] chain, String type) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        SSLContext.setDefault(trustAll);
    }

    @AfterAll
    static void stop() {
        SSLContext.setDefault(oldSsl);
        mail.stop();
    }

    @BeforeEach
    void purge() throws Exception {
        // Emptying the mailboxes resets the received count to zero, so each test counts only its
        // own messages.
        mail.purgeEmailFromAllMailboxes();
    }

    static ToolMail.Config config(boolean ssl, String password) {
        int port = (ssl ? mail.getSmtps() : mail.getSmtp()).getPort();
        return new ToolMail.Config("me", password, "127.0.0.1", String.valueOf(port), "me@localhost", ssl, "张三", "GBK");
    }

    /**
     * Asserts the exact number of messages and returns the newest one: count 2 returns
     * messages[1].
     */
    static MimeMessage received(int count) {
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(count, messages.length);
        return messages[count - 1];
    }

    // getContent() would reach javax.mail's mailcap handlers on the class path, so decode by hand
    static String text(Part part) throws Exception {
        // US-ASCII is the MIME default charset for text without a charset parameter.
        String charset = new ContentType(part.getContentType()).getParameter("charset");
        // Part.getInputStream already undoes the transfer encoding, so only the charset still has
        // to be applied.
        return new String(part.getInputStream().readAllBytes(), charset == null ? "US-ASCII" : charset);
    }

    @Test
    void sendsPlainAndHtmlInTheConfigCharset() throws Exception {
        assertTrue(ToolMail.send(config(false, "pw"), "to@localhost", "你好 subject", "正文 body"));
        MimeMessage m = received(1);
        // The subject is compared after decoding, so the non-ASCII text must come back unchanged
        // after encoding and decoding.
        assertEquals("你好 subject", m.getSubject());
        InternetAddress from = (InternetAddress) m.getFrom()[0];
        assertEquals("me@localhost", from.getAddress());
        assertEquals("张三", from.getPersonal());
        assertEquals("to@localhost", m.getAllRecipients()[0].toString());
        // The body is expected in the Config charset, GBK, and not in the platform default
        // charset.
        assertTrue(m.getContentType().startsWith("text/plain; charset=GBK"), m.getContentType());
        assertEquals("正文 body", text(m));

        assertTrue(ToolMail.send(config(false, "pw"), "to@localhost", "html", "<b>粗</b>", ToolMail.SUBTYPE_HTML));
        m = received(2);
        assertTrue(m.getContentType().startsWith("text/html; charset=GBK"), m.getContentType());
        assertEquals("<b>粗</b>", text(m));
    }

    @Test
    void attachesTheFilesThatExist(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("a.txt"), "attached").toFile();
        // The array holds a file that exists, a null and a path with no file behind it; only the
        // first is expected as an attachment.
        File[] files = {file, null, dir.resolve("missing.txt").toFile()};
        assertTrue(ToolMail.send(config(false, "pw"), "to@localhost", "files", "see 附件", null, 0, files));
        // Builds the multipart directly from the raw data source, for the same reason text()
        // avoids getContent().
        Multipart parts = new MimeMultipart(received(1).getDataHandler().getDataSource());
        // Two parts are expected: the body text and a.txt, with the null entry and the missing
        // file skipped.
        assertEquals(2, parts.getCount());
        assertEquals("see 附件", text(parts.getBodyPart(0)));
        Part attachment = parts.getBodyPart(1);
        assertEquals("a.txt", attachment.getFileName());
        assertEquals("attached", text(attachment));
    }

    @Test
    void namedConfigsAndBackgroundSends() throws Exception {
        ToolMail.Config config = config(false, "pw");
        assertTrue(ToolMail.init("toolMailTest", config));
        // With the extra false, the existing entry is kept: init reports false, and get below
        // still returns the first, non-SSL config.
        assertFalse(ToolMail.init("toolMailTest", config(true, "pw"), false));
        assertTrue(ToolMail.has("toolMailTest"));
        assertSame(config, ToolMail.get("toolMailTest"));
        // copy returns a new Config with only the personal name replaced; a null name keeps 张三,
        // and an unknown config name gives null.
        ToolMail.Config copy = ToolMail.copy("toolMailTest", "李四");
        assertNotSame(config, copy);
        assertEquals("李四", copy.personal);
        assertEquals(config.port, copy.port);
        assertEquals("张三", ToolMail.copy("toolMailTest", null).personal);
        assertNull(ToolMail.copy("nobody"));

        CompletableFuture<Boolean> sent = new CompletableFuture<>();
        // doSend reports its result through the callback; completing a future with it lets the
        // test wait at most 10 seconds.
        ToolMail.doSend("toolMailTest", "to@localhost", "background", "body", null, 0, null, sent::complete);
        assertTrue(sent.get(10, TimeUnit.SECONDS));
        assertEquals("background", received(1).getSubject());

        CompletableFuture<Boolean> refused = new CompletableFuture<>();
        // The wrong password is expected to be refused by the server, and the callback receives
        // false.
        ToolMail.doSend(config(false, "wrong"), "to@localhost", "refused", "body", null, 0, null, refused::complete);
        assertFalse(refused.get(10, TimeUnit.SECONDS));
        // unlimited retry of an address that can't be parsed still calls back
        CompletableFuture<Boolean> unparseable = new CompletableFuture<>();
        ToolMail.doSend(config, "to@localhost\"", "unparseable", "body", null, ToolMail.NOLIMIT_RETRY, null, unparseable::complete);
        assertFalse(unparseable.get(10, TimeUnit.SECONDS));
        // Only the background send from the start of this test arrived; the refused and
        // unparseable sends produced no message.
        received(1);

        // remove returns true only for the first removal; after that, sending by the removed name
        // returns false.
        assertTrue(ToolMail.remove("toolMailTest"));
        assertFalse(ToolMail.remove("toolMailTest"));
        assertFalse(ToolMail.has("toolMailTest"));
        assertFalse(ToolMail.send("toolMailTest", "to@localhost", "no config", "body"));
    }

    @Test
    void sslSendLeavesLaterPlainSessionsAlone() throws Exception {
        // With ssl true, config() uses the SMTPS port, so this message travels over TLS.
        assertTrue(ToolMail.send(config(true, "pw"), "to@localhost", "over smtps", "body", null, 0));
        assertEquals("over smtps", received(1).getSubject());
        // The test expects the SMTPS send to leave no socket factory system property behind, so
        // the plain send that follows opens a plain connection.
        assertNull(System.getProperty("mail.smtp.socketFactory.class"));
        assertTrue(ToolMail.send(config(false, "pw"), "to@localhost", "plain", "body", null, 0));
        assertEquals("plain", received(2).getSubject());
    }
}
