/*
 * Checks DataProp, a key-value store read from and written to properties-style text, files and
 * streams. load replaces any earlier content and trims keys and values. It splits each line only
 * at the first '=' and skips comments, blank lines, lines without '=', and entries with an empty
 * key or value. store writes key=value lines, in a chosen charset when one is set. With a
 * template, it keeps the template's comments, blank lines and order while putting in the current
 * values.
 */
package com.caldavia.framework2.data;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataPropTest {

    @Test
    void loadsSetsAndStoresInACharset(@TempDir Path dir) throws Exception {
        DataProp p = new DataProp();
        p.set("old", "gone");
        // Only name and url survive: "noequals" has no '=', "=nokey" has no key, "empty=" has no
        // value, and "url=a=b" keeps everything after the first '='.
        p.load("# comment\n\n  name = 名字 \nnoequals\n=nokey\nempty=\nurl=a=b\n");
        assertEquals(Set.of("name", "url"), p.names());
        assertEquals("名字", p.get("name"));
        assertEquals("a=b", p.get("url"));
        assertEquals("dv", p.get("old", "dv"));
        // set returns the previous value, null for a new key, and remove returns the value it took
        // out.
        assertNull(p.set("k", "v"));
        assertEquals("v", p.remove("k"));
        assertFalse(p.contains("k"));

        DataProp text = new DataProp();
        text.load(p.store());
        assertEquals("名字", text.get("name"));

        // store writes each entry as key=value with no spaces around '=', and the file must be
        // loaded with the same charset it was stored in.
        p.setCharset("GBK");
        File file = dir.resolve("p.properties").toFile();
        p.store(file);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "GBK").contains("name=名字\n"));
        DataProp fromFile = new DataProp();
        fromFile.setCharset("GBK");
        fromFile.load(file);
        assertEquals("名字", fromFile.get("name"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.store(out);
        DataProp fromStream = new DataProp();
        fromStream.setCharset("GBK");
        fromStream.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(p.names(), fromStream.names());
        assertEquals("a=b", fromStream.get("url"));
    }

    @Test
    void storeWithTemplateKeepsCommentsAndOrder(@TempDir Path dir) throws Exception {
        DataProp p = new DataProp();
        p.load("b=2\na=1\nnew=3");
        // Against this template, b and a take the loaded values and gone, which is not loaded,
        // gets an empty value. Lines with no key or no '=' are copied as they are, and new, absent
        // from the template, is appended at the end.
        String template = "# head\nb = x\n\n  # note\ngone=y\nloose line\na=z\n=v";
        List<String> expect = List.of("# head", "b=2", "", "  # note", "gone=", "loose line", "a=1", "=v", "new=3");
        assertEquals(expect, p.store(template).lines().toList());

        p.setCharset("UTF-16");
        Path src = dir.resolve("src.properties");
        Files.write(src, template.getBytes("UTF-16"));
        Path dest = dir.resolve("dest.properties");
        // The file pair and the stream pair read the template and write the result in the set
        // charset, here UTF-16, giving the same lines as the text form.
        p.store(src.toFile(), dest.toFile());
        assertEquals(expect, new String(Files.readAllBytes(dest), "UTF-16").lines().toList());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.store(new ByteArrayInputStream(template.getBytes("UTF-16")), out);
        assertEquals(expect, out.toString("UTF-16").lines().toList());
    }
}
