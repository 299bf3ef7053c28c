package com.caldavia.framework2.compiler;

import static com.caldavia.framework2.compiler.CompilerProjectTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompilerNetbeansTest {

    @TempDir
    Path tmp;

    CompilerNetbeans netbeans(Path proj, Path temp, String... extraClassPath) throws Exception {
        return new CompilerNetbeans(new CompilerNetbeans.Info() {
            public ArrayList<String> addClassPathFiles() {
                return extraClassPath.length == 0 ? null : new ArrayList<>(List.of(extraClassPath));
            }

            public File getProjectDir() {
                return proj.toFile();
            }

            public File getTempDir() {
                return temp.toFile();
            }
        });
    }

    static void project(Path proj, String type, String props, String privateProps) throws Exception {
        write(proj.resolve("nbproject/project.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><project xmlns=\"http://www.netbeans.org/ns/project/1\"><type>" + type
                + "</type><configuration><data xmlns=\"http://www.netbeans.org/ns/j2se-project/3\"><name>P</name><source-roots><root id=\"src.dir\"/></source-roots>"
                + "<test-roots><root id=\"test.src.dir\"/></test-roots></data></configuration></project>");
        write(proj.resolve("nbproject/project.properties"), "dist.dir=dist\nsrc.dir=src\ntest.src.dir=test\njavac.source=1.8\njavac.target=1.8\nsource.encoding=UTF-8\n"
                + "javac.classpath=${file.reference.lib1.jar}:missing.jar\n" + props);
        write(proj.resolve("nbproject/private/private.properties"), "file.reference.lib1.jar=libs/lib1.jar\n" + privateProps);
        libJar(proj.resolve("libs/lib1.jar"));
    }

    static Map<String, String> snapshot(Path dir) throws Exception {
        try (Stream<Path> s = Files.walk(dir)) {
            Map<String, String> m = new TreeMap<>();
            for (Path p : s.collect(Collectors.toList())) {
                m.put(dir.relativize(p).toString(), Files.isDirectory(p) ? "" : new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1));
            }
            return m;
        }
    }

    static Set<String> names(Path jar) throws Exception {
        return entries(jar).stream().map(e -> e.getName()).collect(Collectors.toSet());
    }

    @Test
    void j2seProjectToRunnableJar() throws Exception {
        Path proj = tmp.resolve("app");
        project(proj, CompilerNetbeans.TYPE.J2SE, "dist.jar=${dist.dir}/App.jar\nmain.class=app.Main\nmanifest.file=manifest.mf\n", "");
        write(proj.resolve("manifest.mf"), "Manifest-Version: 1.0\nX-COMMENT: Main-Class will be added automatically by build\n");
        write(proj.resolve("src/app/Main.java"), "package app; public class Main { public static void main(String[] a) throws Exception {"
                + " System.out.println(\"你好 \" + lib.Lib.v() + \" \" + new String(Main.class.getResourceAsStream(\"msg.txt\").readAllBytes())); } }");
        write(proj.resolve("src/app/msg.txt"), "hello");
        Map<String, String> before = snapshot(proj);
        Path temp = tmp.resolve("temp");

        File jar = netbeans(proj, temp).compile(null, new ByteArrayOutputStream(), new ByteArrayOutputStream());

        assertEquals(temp.resolve("App.jar").toFile(), jar);
        assertEquals(before, snapshot(proj));
        assertTrue(Files.exists(temp.resolve("lib/lib1.jar")));
        assertEquals(Set.of("META-INF/MANIFEST.MF", "app/", "app/Main.class", "app/msg.txt"), names(jar.toPath()));
        try (JarFile jf = new JarFile(jar); InputStream in = jf.getInputStream(jf.getEntry("app/Main.class"))) {
            assertEquals(52, in.readNBytes(8)[7]);
            Attributes mf = jf.getManifest().getMainAttributes();
            assertEquals("app.Main", mf.getValue("Main-Class"));
            assertEquals("lib/lib1.jar", mf.getValue("Class-Path"));
            assertNotNull(mf.getValue("X-COMMENT"));
        }
        assertEquals("你好 L hello", runJar(jar.toPath()));
    }

    @Test
    void j2seProjectWithoutManifestFileAndLibraryOnlyFromInfo() throws Exception {
        Path proj = tmp.resolve("app");
        project(proj, CompilerNetbeans.TYPE.J2SE, "dist.jar=${dist.dir}/App.jar\nmain.class=app.Main\n", "file.reference.lib1.jar=gone.jar\n");
        write(proj.resolve("src/app/Main.java"), "package app; public class Main { public static void main(String[] a) { System.out.println(lib.Lib.v()); } }");

        File jar = netbeans(proj, tmp.resolve("temp"), proj.resolve("libs/lib1.jar").toString())
                .compile(null, new ByteArrayOutputStream(), new ByteArrayOutputStream());

        assertEquals("L", runJar(jar.toPath()));
    }

    @Test
    void webProjectToWarAndUnknownTypeToNull() throws Exception {
        Path proj = tmp.resolve("web");
        Path servletApi = Path.of(javax.servlet.http.HttpServlet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        project(proj, CompilerNetbeans.TYPE.WEB, "dist.war=${dist.dir}/Web.war\nweb.docbase.dir=web\n",
                "j2ee.platform.classpath=" + servletApi + "\nfile.reference.lib1.jar=gone.jar\n");
        write(proj.resolve("src/app/Hello.java"), "package app; public class Hello extends javax.servlet.http.HttpServlet { public String v() { return lib.Lib.v(); } }");
        write(proj.resolve("src/app/msg.properties"), "a=b");
        write(proj.resolve("web/index.html"), "<html/>");
        write(proj.resolve("web/WEB-INF/web.xml"), "<web-app/>");
        Map<String, String> before = snapshot(proj);
        Path temp = tmp.resolve("temp");

        File war = netbeans(proj, temp, "libs/lib1.jar").compile(null, new ByteArrayOutputStream(), new ByteArrayOutputStream());

        assertEquals(temp.resolve("Web.war").toFile(), war);
        assertEquals(before, snapshot(proj));
        assertEquals(Set.of("META-INF/MANIFEST.MF", "index.html", "WEB-INF/", "WEB-INF/web.xml", "WEB-INF/classes/", "WEB-INF/classes/app/",
                "WEB-INF/classes/app/Hello.class", "WEB-INF/classes/app/msg.properties", "WEB-INF/lib/", "WEB-INF/lib/lib1.jar"), names(war.toPath()));

        Path other = tmp.resolve("other");
        project(other, "org.netbeans.modules.ant.freeform", "", "");
        assertNull(netbeans(other, tmp.resolve("temp2")).compile(null, null, null));
    }
}
