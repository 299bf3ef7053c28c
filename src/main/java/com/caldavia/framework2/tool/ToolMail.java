package com.caldavia.framework2.tool;

import com.caldavia.framework2.constant.ConstFramework;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.Security;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class ToolMail {
    public static final String SUBTYPE_PLAIN = "plain";
    public static final String SUBTYPE_HTML = "html";

    /**
     * The number of retries after the first attempt, not the total attempt count.
     */
    public static final int DEFAULT_RETRY = 3;
    /**
     * Any negative value means send retries until it succeeds and never returns false.
     */
    public static final int NOLIMIT_RETRY = -1;

    public interface Listener {
        /**
         * ok is exactly the boolean the matching send returned.
         */
        public void callback(boolean ok);
    }

    public static class Config {
        public String username;
        public String password;
        public String personal;
        public String address;
        public String server;
        public String port;
        public boolean ssl;
        /**
         * The no-arg constructor keeps this default, so copies and bare configs always start with
         * a charset.
         */
        public Charset charset = ConstFramework.getCharset();

        /**
         * create a new javax.mail.Session
         * @return javax.mail.Session
         */
        public Session getNewSession() {
            final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

            // Use the following if you need SSL

            Properties props = (Properties) System.getProperties().clone();
            props.setProperty("mail.smtp.host", server);
            if (ssl) {
                // This sets a plain JSSE socket factory, so with ssl the connection is encrypted
                // from the start rather than upgraded later.
                props.setProperty("mail.smtp.socketFactory.class", SSL_FACTORY);
            }
            String usePort = port;
            if (usePort == null || usePort.isEmpty()) {
                // With no port given, 465 is used for implicit SSL and 25 for plain SMTP.
                usePort = ssl ? "465" : "25";
            }
            // With fallback off, a failed socket-factory connection fails the attempt instead of
            // retrying on a plain socket.
            props.setProperty("mail.smtp.socketFactory.fallback", "false");
            props.setProperty("mail.smtp.port", usePort);
            props.setProperty("mail.smtp.socketFactory.port", usePort);
            // Authentication is always requested; the Authenticator below supplies the
            // credentials.
            props.put("mail.smtp.auth", "true");

            return Session.getInstance(props,
                    new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                            // This reads the Config fields when the server asks for credentials,
                            // so changes to username or password after the session is built still
                            // apply.
                            return new PasswordAuthentication(username, password);
                        }
                    });
        }

        public Config() {
        }

        public Config(String username, String password, String server) {
            this.username = username;
            this.password = password;
            this.server = server;
            this.port = null;
            // With this constructor the sender address is taken to be the login name.
            this.address = username;
            this.ssl = false;
            this.personal = null;
            this.charset = ConstFramework.getCharset();
        }

        public Config(String username, String password, String server, String port) {
            this.username = username;
            this.password = password;
            this.server = server;
            this.port = port;
            this.address = username;
            this.ssl = false;
            this.personal = null;
            this.charset = ConstFramework.getCharset();
        }

        public Config(String username, String password, String server, String port, String address) {
            this.username = username;
            this.password = password;
            this.server = server;
            this.port = port;
            this.address = address;
            this.ssl = false;
            this.personal = null;
            this.charset = ConstFramework.getCharset();
        }

        public Config(String username, String password, String server, String port, String address, boolean ssl) {
            this.username = username;
            this.password = password;
            this.server = server;
            this.port = port;
            this.address = address;
            this.ssl = ssl;
            this.personal = null;
            this.charset = ConstFramework.getCharset();
        }

        public Config(String username, String password, String server, String port, String address, boolean ssl, String personal) {
            this.username = username;
            this.password = password;
            this.server = server;
            this.port = port;
            this.address = address;
            this.ssl = ssl;
            this.personal = personal;
            this.charset = ConstFramework.getCharset();
        }

        public Config(String username, String password, String server, String port, String address, boolean ssl, String personal, String charsetName) {
            this.username = username;
            this.password = password;
            this.server = server;
            this.port = port;
            this.address = address;
            this.ssl = ssl;
            this.personal = personal;
            // A null name gives the framework charset. An unknown or illegal name makes
            // Charset.forName throw here, before any mail is sent.
            this.charset = charsetName == null ? ConstFramework.getCharset() : Charset.forName(charsetName);
        }

        public Config(String username, String password, String server, String port, String address, boolean ssl, String personal, Charset charset) {
            this.username = username;
            this.password = password;
            this.server = server;
            this.port = port;
            this.address = address;
            this.ssl = ssl;
            this.personal = personal;
            // A null charset falls back to the framework default, so later charset.name() calls in
            // send have a value.
            this.charset = charset == null ? ConstFramework.getCharset() : charset;
        }
    }

    /**
     * A single pool shared by every caller in the JVM and read by doSend worker threads.
     */
    private final static HashMap<String, ToolMail.Config> configPool = new HashMap<>();

    /**
     * caches configName exists
     *
     * @param configName String
     * @return boolean
     */
    public static boolean has(String configName) {
        return configPool.containsKey(configName);
    }

    /**
     * fetch config from cache
     *
     * @param configName String
     * @return Config
     */
    public static ToolMail.Config get(String configName) {
        return configPool.get(configName);
    }

    /**
     * copy an existing config as return
     *
     * @param configName String
     * @return Config newly
     */
    public static Config copy(String configName) {
        // The copy is shallow field by field; Charset is immutable, so sharing it is harmless.
        Config configOld = get(configName);
        if (configOld != null) {
            Config configNew = new Config();
            configNew.username = configOld.username;
            configNew.password = configOld.password;
            configNew.server = configOld.server;
            configNew.port = configOld.port;
            configNew.address = configOld.address;
            configNew.ssl = configOld.ssl;
            configNew.personal = configOld.personal;
            configNew.charset = configOld.charset;
            return configNew;
        }
        return null;
    }

    /**
     * copy an existing config as return and change personal
     *
     * @param configName  String
     * @param personalNew String
     * @return Config newly
     */
    public static Config copy(String configName, String personalNew) {
        Config configNew = copy(configName);
        if (configNew != null) {
            // The old personal goes in as the default value for ToolStr.nullToDefault.
            configNew.personal = ToolStr.nullToDefault(personalNew, configNew.personal);
        }
        return configNew;
    }

    /**
     * remove config from cache
     * return false cause not exists
     *
     * @param configName String
     * @return boolean
     */
    public static boolean remove(String configName) {
        // Returns false when the name was never stored, leaving the pool unchanged.
        if (configPool.containsKey(configName)) {
            configPool.remove(configName);
            return true;
        }
        return false;
    }

    /**
     * init config with configName
     *
     * @param configName String
     * @param config     ToolMail.Config
     * @return boolean
     */
    public static boolean init(String configName, Config config) {
        // Same as init with overwrite set to true, so an existing entry is always replaced.
        return init(configName, config, true);
    }

    /**
     * init config with configName
     *
     * @param configName String
     * @param config     ToolMail.Config
     * @param overwrite  boolean whether configName can overwrite
     * @return boolean
     */
    public static boolean init(String configName, Config config, boolean overwrite) {
        // check exists
        if (configPool.containsKey(configName) && !overwrite) {
            // Without overwrite, an existing entry is kept and false is returned. A null config is
            // stored like any other, so has() is then true while send(configName) returns false.
            return false;
        } else {
            configPool.put(configName, config);
        }
        return true;
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with configName
     *
     * @param configName     String
     * @param email          String
     * @param title          String
     * @param content        String
     */
    public static void doSend(String configName, String email, String title, String content) {
        // SUBTYPE_PLAIN here and null in the Config overloads end the same, because send maps a
        // null subtype to plain.
        doSend(configName, email, title, content, SUBTYPE_PLAIN, DEFAULT_RETRY, null, null);
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with configName
     *
     * @param configName     String
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     */
    public static void doSend(String configName, String email, String title, String content, String messageSubtype) {
        doSend(configName, email, title, content, messageSubtype, DEFAULT_RETRY, null, null);
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with configName
     *
     * @param configName     String
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     */
    public static void doSend(String configName, String email, String title, String content, String messageSubtype, int retry) {
        doSend(configName, email, title, content, messageSubtype, retry, null, null);
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with configName fetch config from configPool
     *
     * @param configName     String
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     * @param files          File[]
     */
    public static void doSend(String configName, String email, String title, String content, String messageSubtype, int retry, File[] files) {
        doSend(configName, email, title, content, messageSubtype, retry, files, null);
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with configName fetch config from configPool
     *
     * @param configName     String
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     * @param files          File[]
     */
    public static void doSend(String configName, String email, String title, String content, String messageSubtype, int retry, File[] files, final Listener listener) {
        // Each call starts its own thread with no pool or limit, and the listener runs on that
        // thread, not the caller's.
        new Thread(new Runnable() {
            public void run() {
                // The config is looked up by name only when this thread runs, so an init or remove
                // between doSend and thread start decides which config is used. A missing name
                // gives callback(false).
                boolean success = send(configName, email, title, content, messageSubtype, retry, files);
                if (listener != null) {
                    listener.callback(success);
                }
            }
        }).start();
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with config object
     *
     * @param config         config object
     * @param email          String
     * @param title          String
     * @param content        String
     */
    public static void doSend(final Config config, String email, String title, String content) {
        doSend(config, email, title, content, null, DEFAULT_RETRY, null, null);
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with config object
     *
     * @param config         config object
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     */
    public static void doSend(final Config config, String email, String title, String content, String messageSubtype) {
        doSend(config, email, title, content, messageSubtype, DEFAULT_RETRY, null, null);
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with config object
     *
     * @param config         config object
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     */
    public static void doSend(final Config config, String email, String title, String content, String messageSubtype, int retry) {
        doSend(config, email, title, content, messageSubtype, retry, null, null);
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with config object
     *
     * @param config         config object
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     * @param files          File[]
     */
    public static void doSend(final Config config, String email, String title, String content, String messageSubtype, int retry, File[] files) {
        doSend(config, email, title, content, messageSubtype, retry, files, null);
    }

    /**
     * a seperate thread sending mail with messageSubtype scheme
     * with config object
     *
     * @param config         config object
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     * @param files          File[]
     */
    public static void doSend(final Config config, String email, String title, String content, String messageSubtype, int retry, File[] files, final Listener listener) {
        new Thread(new Runnable() {
            public void run() {
                // A null config throws inside send rather than returning false, so the thread dies
                // and the listener is never called. Only MessagingException is turned into a
                // result.
                boolean success = send(config, email, title, content, messageSubtype, retry, files);
                if (listener != null) {
                    listener.callback(success);
                }
            }
        }).start();
    }

    /**
     * init a Messsage exists ToolMail.Config that set
     * with configName
     *
     * @param configName String
     * @param email      String
     * @param title      String
     * @param content    String
     * @return boolean
     */
    public static boolean send(String configName, String email, String title, String content) {
        return send(configName, email, title, content, null, DEFAULT_RETRY, null);
    }

    /**
     * init a Messsage exists ToolMail.Config that set
     * with configName
     *
     * @param configName     String
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @return boolean
     */
    public static boolean send(String configName, String email, String title, String content, String messageSubtype) {
        return send(configName, email, title, content, messageSubtype, DEFAULT_RETRY, null);
    }

    /**
     * init a Messsage exists ToolMail.Config that set
     * with configName
     *
     * @param configName     String
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     * @return boolean
     */
    public static boolean send(String configName, String email, String title, String content, String messageSubtype, int retry) {
        return send(configName, email, title, content, messageSubtype, retry, null);
    }

    /**
     * init a Messsage exists ToolMail.Config that set
     * with configName fetch config from configPool
     *
     * @param configName     String
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     * @return boolean
     */
    public static boolean send(String configName, String email, String title, String content, String messageSubtype, int retry, File[] files) {
        // An unknown name returns false with no attempt and no retry.
        ToolMail.Config config = configPool.get(configName);
        if (config == null) {
            return false;
        }
        return send(config, email, title, content, messageSubtype, retry, files);
    }

    /**
     * init a Messsage exists ToolMail.Config that set
     * with config object
     *
     * @param config  ToolMail.Config
     * @param email   String
     * @param title   String
     * @param content String
     * @return boolean
     */
    public static boolean send(ToolMail.Config config, String email, String title, String content) {
        return send(config, email, title, content, null, DEFAULT_RETRY, null);
    }

    /**
     * init a Messsage exists ToolMail.Config that set
     * with config object
     *
     * @param config         ToolMail.Config
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @return boolean
     */
    public static boolean send(ToolMail.Config config, String email, String title, String content, String messageSubtype) {
        return send(config, email, title, content, messageSubtype, DEFAULT_RETRY, null);
    }

    /**
     * init a Messsage exists ToolMail.Config that set
     * with config object
     *
     * @param config         ToolMail.Config
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     * @return boolean
     */
    public static boolean send(ToolMail.Config config, String email, String title, String content, String messageSubtype, int retry) {
        return send(config, email, title, content, messageSubtype, retry, null);
    }

    /**
     * init a Messsage exists ToolMail.Config that set
     * with config object
     *
     * @param config         ToolMail.Config
     * @param email          String
     * @param title          String
     * @param content        String
     * @param messageSubtype String
     * @param retry          int
     * @return boolean
     */
    public static boolean send(ToolMail.Config config, String email, String title, String content, String messageSubtype, int retry, File[] files) {
        // config must not be null; the session is created before the try, so its failure is not
        // retried.
        MimeMessage msg = new MimeMessage(config.getNewSession());
        try {
            // With a null address no From header is set here at all.
            if (config.personal != null && config.address != null) {
                try {
                    // The display name is encoded in the config charset. If that charset is
                    // unsupported, the sender falls back to the bare address and the display name
                    // is dropped.
                    msg.setFrom(new InternetAddress(config.address, config.personal, config.charset.name()));
                } catch (UnsupportedEncodingException ex) {
                    msg.setFrom(new InternetAddress(config.address));
                }
            } else if (config.address != null) {
                msg.setFrom(new InternetAddress(config.address));
            }
            // Set To:
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email, false));
            // Set Subject:
            msg.setSubject(title == null ? "" : title, config.charset.name());
            // Any non-null files array, even an empty one, switches to multipart, and the text
            // part is always added first.
            if (files != null) {
                MimeMultipart multipart = new MimeMultipart();
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setText(content == null ? "" : content, config.charset.name(), messageSubtype == null ? SUBTYPE_PLAIN : messageSubtype);
                multipart.addBodyPart(messageBodyPart);
                for (File file : files) {
                    // Null or missing files are skipped silently, so the mail still goes out with
                    // whatever attachments remain.
                    if (file == null || !file.exists()) continue;
                    // create and fill an attachment part
                    messageBodyPart = new MimeBodyPart();
                    DataSource source = new FileDataSource(file);
                    messageBodyPart.setDataHandler(new DataHandler(source));
                    // Only the file name is sent, not its path.
                    messageBodyPart.setFileName(file.getName());
                    multipart.addBodyPart(messageBodyPart);
                }
                // set the message content with content and files
                msg.setContent(multipart);
            } else {
                // set the message content whith only content
                msg.setText(content == null ? "" : content, config.charset.name(), messageSubtype == null ? SUBTYPE_PLAIN : messageSubtype);
            }
            // Set Date:
            msg.setSentDate(new Date());
            // Send message
            Transport.send(msg);
            return true;
        } catch (MessagingException ex) {
            // Failures are logged only in debug mode; otherwise retries and the final false are
            // silent.
            if (ConstFramework.getDebug()) {
                Logger.getLogger(ToolMail.class.getName()).log(Level.SEVERE, null, ex);
            }
            // AddressException is tested before the retry count, so a bad address returns false at
            // once even with retries left.
            if (ex instanceof AddressException) {
                // an address that can't be parsed fails each retry alike
                return false;
            } else if (retry > 0) {
                // A positive retry counts extra attempts after the first, so DEFAULT_RETRY of 3
                // allows up to 4 sends; each attempt builds a new Session and message.
                return send(config, email, title, content, messageSubtype, retry - 1, files);
            } else if (retry < 0) {
                // one attempt per call, so that a lasting failure doesn't grow the stack
                while (!send(config, email, title, content, messageSubtype, 0, files)) {
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
