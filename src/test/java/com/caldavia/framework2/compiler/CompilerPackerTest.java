package com.caldavia.framework2.compiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompilerPackerTest {

    @TempDir
    Path tmp;

    /** Packs dir, checks entries, CRCs and contents against the folder, returns the compressed size of a.txt. */
    long packAndCheck(CompilerPacker packer, Path dir, Manifest mf, int method) throws Exception {
        File jar = tmp.resolve("out.jar").toFile();
        packer.pack(jar, dir.toFile(), mf);
        try (JarFile jf = new JarFile(jar)) {
            assertEquals("x.Y", jf.getManifest().getMainAttributes().getValue("Main-Class"));
            List<JarEntry> entries = Collections.list(jf.entries());
            Set<String> names = new TreeSet<>();
            for (JarEntry e : entries) {
                names.add(e.getName());
                if (!e.isDirectory() && !e.getName().startsWith("META-INF")) {
                    byte[] data = Files.readAllBytes(dir.resolve(e.getName()));
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    assertEquals(crc.getValue(), e.getCrc(), e.getName());
                    assertEquals(method, e.getMethod(), e.getName());
                    assertArrayEquals(data, jf.getInputStream(e).readAllBytes());
                }
            }
            assertEquals(Set.of("META-INF/MANIFEST.MF", "a.txt", "sub/", "sub/b.bin", "sub/empty/"), names);
            return jf.getEntry("a.txt").getCompressedSize();
        }
    }

    @Test
    void packFolderToJar() throws Exception {
        Path dir = tmp.resolve("dir");
        Files.createDirectories(dir.resolve("sub/empty"));
        Files.writeString(dir.resolve("a.txt"), "a".repeat(20000));
        Files.write(dir.resolve("sub/b.bin"), new byte[] {0, 1, 2, (byte) 0xff});
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "x.Y");

        CompilerPacker packer = new CompilerPacker();
        assertTrue(packAndCheck(packer, dir, mf, ZipEntry.DEFLATED) < 1000);
        packer.level = Deflater.NO_COMPRESSION;
        assertTrue(packAndCheck(packer, dir, mf, ZipEntry.DEFLATED) >= 20000);
        packer.stored = true;
        assertEquals(20000, packAndCheck(packer, dir, mf, ZipEntry.STORED));
    }
}
