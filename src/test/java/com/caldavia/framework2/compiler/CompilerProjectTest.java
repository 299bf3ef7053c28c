package com.caldavia.framework2.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompilerProjectTest {

    @TempDir
    Path tmp;

    static Path write(Path file, String text) throws IOException {
        return CompilerBasicTest.write(file, text, StandardCharsets.UTF_8);
    }

    /** lib.jar with lib.Lib.v() returning "L", built in a sibling folder of the jar. */
    static Path libJar(Path jar) throws Exception {
        Path src = jar.resolveSibling("libsrc");
        write(src.resolve("lib/Lib.java"), "package lib; public class Lib { public static String v() { return \"L\"; } }");
        new CompilerProject(src.toFile()).compile(null, new ByteArrayOutputStream(), new ByteArrayOutputStream(), jar.toFile());
        return jar;
    }

    static List<? extends ZipEntry> entries(Path jar) throws IOException {
        try (JarFile jf = new JarFile(jar.toFile())) {
            return Collections.list(jf.entries());
        }
    }

    static Attributes manifest(Path jar) throws IOException {
        try (JarFile jf = new JarFile(jar.toFile())) {
            return jf.getManifest().getMainAttributes();
        }
    }

    static String runJar(Path jar) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dstdout.encoding=UTF-8", "-Dsun.stdout.encoding=UTF-8", "-jar", jar.toString())
                .redirectErrorStream(true).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("java -jar timed out");
        }
        return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    @Test
    void compileDeletesSourcesAndPacksRunnableJar() throws Exception {
        Path dist = tmp.resolve("dist");
        Path lib = libJar(dist.resolve("lib/lib.jar"));
        Path src = tmp.resolve("src");
        write(src.resolve("app/Main.java"), "package app; public class Main { public static void main(String[] a) throws Exception {"
                + " System.out.println(\"ok \" + lib.Lib.v() + \" \" + new String(Main.class.getResourceAsStream(\"res.txt\").readAllBytes())); } }");
        write(src.resolve("app/Main.form"), "<?xml version=\"1.0\"?><Form/>");
        write(src.resolve("app/res.txt"), "res");

        CompilerProject p = new CompilerProject(src.toFile());
        p.setManifestVersion("1.0");
        p.setMainClass("app.Main");
        p.setClassPath(new String[] {"lib/lib.jar", "x.jar"});
        p.setCreateBy("tester");
        p.addClassJar(lib.toFile());
        p.stored = true;
        Path jar = dist.resolve("app.jar");
        p.compile(null, new ByteArrayOutputStream(), new ByteArrayOutputStream(), jar.toFile());

        assertFalse(Files.exists(src));
        List<? extends ZipEntry> entries = entries(jar);
        assertTrue(entries.stream().anyMatch(e -> e.getName().equals("app/Main.class")));
        assertTrue(entries.stream().anyMatch(e -> e.getName().equals("app/res.txt")));
        assertTrue(entries.stream().noneMatch(e -> e.getName().endsWith(".java") || e.getName().endsWith(".form")), entries.toString());
        assertTrue(entries.stream().filter(e -> !e.getName().startsWith("META-INF")).allMatch(e -> e.getMethod() == ZipEntry.STORED));
        Attributes mf = manifest(jar);
        assertEquals("app.Main", mf.getValue("Main-Class"));
        assertEquals("lib/lib.jar x.jar", mf.getValue("Class-Path"));
        assertEquals("tester", mf.getValue("Created-By"));
        assertEquals("ok L res", runJar(jar));
    }

    @Test
    void compileToBareFileNameKeepsLinkedFolder() throws Exception {
        Path shared = write(tmp.resolve("shared/Shared.java"), "public class Shared {}").getParent();
        write(shared.resolve("data.txt"), "data");
        Path src = tmp.resolve("src");
        write(src.resolve("app/A.java"), "package app; public class A {}");
        Files.createSymbolicLink(src.resolve("shared"), shared);
        File jar = new File("CompilerProjectTest-" + tmp.getFileName() + ".jar");
        try {
            new CompilerProject(src.toFile()).compile(null, new ByteArrayOutputStream(), new ByteArrayOutputStream(), jar);
            assertTrue(entries(jar.toPath()).stream().anyMatch(e -> e.getName().equals("app/A.class")));
        } finally {
            jar.delete();
        }
        assertFalse(Files.exists(src));
        assertTrue(Files.exists(shared.resolve("Shared.java")) && Files.exists(shared.resolve("data.txt")));
    }
}
