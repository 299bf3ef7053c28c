package com.caldavia.framework2.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompilerBasicTest {

    @TempDir
    Path tmp;

    static Path write(Path file, String text, Charset cs) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.write(file, text.getBytes(cs));
    }

    static String javap(Path cls) {
        StringWriter sw = new StringWriter();
        java.util.spi.ToolProvider.findFirst("javap").orElseThrow().run(new PrintWriter(sw), new PrintWriter(sw), "-v", "-p", cls.toString());
        return sw.toString();
    }

    @Test
    void compileWithOptionsClassDirsAndJars() throws Exception {
        Charset utf8 = Charset.forName("UTF-8");
        Path dep = tmp.resolve("dep");
        CompilerBasic.compile(null, null, null, "-d", dep.toString(),
                write(tmp.resolve("d/dep/Dep.java"), "package dep; public class Dep { public static String x() { return \"D\"; } }", utf8).toString());
        Path libJar = CompilerProjectTest.libJar(tmp.resolve("libs/lib.jar"));
        write(tmp.resolve("libs/readme.txt"), "not a jar", utf8);
        write(tmp.resolve("src/app/App.java"), "package app; public class App { public static String hi() { String s = \"你好\"; return s + dep.Dep.x() + lib.Lib.v(); } }", Charset.forName("GBK"));
        Path out = tmp.resolve("out");
        write(out.resolve("stale.txt"), "old", utf8);

        CompilerBasic c = new CompilerBasic();
        c.encode = "GBK";
        c.source = "1.8";
        c.target = "1.8";
        c.debug = CompilerBasic.DEBUG_LINES | CompilerBasic.DEBUG_VARS;
        c.dest = out.toString();
        c.addClassDir(dep.toFile());
        c.addClassJar(tmp.resolve("libs").toFile());
        c.addSource(tmp.resolve("src").toFile());
        c.compile(null, new ByteArrayOutputStream(), new ByteArrayOutputStream());

        assertFalse(Files.exists(out.resolve("stale.txt")));
        try (URLClassLoader cl = new URLClassLoader(new URL[] {out.toUri().toURL(), dep.toUri().toURL(), libJar.toUri().toURL()}, null)) {
            assertEquals("你好DL", cl.loadClass("app.App").getMethod("hi").invoke(null));
        }
        String v = javap(out.resolve("app/App.class"));
        assertTrue(v.contains("major version: 52") && v.contains("LineNumberTable") && v.contains("LocalVariableTable"), v);
        assertFalse(v.contains("SourceFile"), v);

        c.debug = CompilerBasic.DEBUG_NONE;
        c.compile(null, new ByteArrayOutputStream(), new ByteArrayOutputStream());
        v = javap(out.resolve("app/App.class"));
        assertFalse(v.contains("LineNumberTable") || v.contains("LocalVariableTable"), v);

        CompilerBasic bad = new CompilerBasic();
        bad.addSource(write(tmp.resolve("bad/Bad.java"), "class Bad { int x = ; }", utf8).toFile());
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        assertThrows(CompilerException.class, () -> bad.compile(null, new ByteArrayOutputStream(), err));
        assertTrue(err.toString().contains("error"), err.toString());
    }
}
