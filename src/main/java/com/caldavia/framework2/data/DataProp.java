/*
 * Keeps string properties in a map and moves them to and from text as lines of the form
 * name=value. Every access to the map locks the map itself. The stream, file and string overloads
 * of load wrap their input in a Reader and pass it to the Reader overload, which replaces the
 * map's contents. The store overloads either write every entry, or merge the entries into a source
 * text: readBuff keeps the source's comment, blank and malformed lines, fills each key line from a
 * snapshot of the map and appends any keys not found, then writeBuff writes the result.
 */
package com.caldavia.framework2.data;

import com.caldavia.framework2.constant.ConstFramework;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DataProp {

    /**
     * This map is also the lock object, so subclass code that reads or writes it should
     * synchronize on it too.
     */
    protected final HashMap<String, String> props = new HashMap<>();

    /**
     * Only the stream and file overloads use this charset; the Reader, Writer and String overloads
     * ignore it.
     */
    private Charset charset = ConstFramework.getCharset();

    public void setCharset(String charsetName) {
        // Charset.forName throws for an unknown or unsupported name, and the old charset then
        // stays in place.
        charset = Charset.forName(charsetName);
    }

    public String getCharset() {
        return charset.name();
    }

    public String get(String name) {
        return get(name, null);
    }

    /**
     * A name that was stored with a null value also yields defaultVal, because the map lookup
     * returns null for it.
     */
    public String get(String name, String defaultVal) {
        synchronized (props) {
            String val = props.get(name);
            return val == null ? defaultVal : val;
        }
    }

    /**
     * Returns the previous value, or null if there was none; a null value is stored as given.
     */
    public String set(String name, String value) {
        synchronized (props) {
            return props.put(name, value);
        }
    }

    public boolean contains(String name) {
        synchronized (props) {
            return props.containsKey(name);
        }
    }

    public String remove(String name) {
        synchronized (props) {
            return props.remove(name);
        }
    }

    public Set<String> names() {
        synchronized (props) {
            // Returns a copy of the names, so the caller can iterate without holding the lock.
            return new HashSet<>(props.keySet());
        }
    }

    public void load(InputStream in) throws IOException {
        // The caller's stream is not closed here, and load(Reader) does not close it either.
        load(new InputStreamReader(in, charset));
    }

    public void load(File file) throws IOException {
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
        try {
            load(reader);
        } finally {
            reader.close();
        }
    }

    public void load(String str) throws IOException {
        StringReader reader = new StringReader(str);
        try {
            load(reader);
        } finally {
            reader.close();
        }
    }

    // 参数: Reader reader
    // 功能: 加载Reader
    // 说明: 加载前清空原数据,跳过注释行、空行以及名称或值为空的行
    public void load(Reader reader) throws IOException {
        // The map is cleared first, so an IOException partway through leaves only the lines read
        // so far. Each line is split at its first '=', so "a = b=c" becomes name "a" and value
        // "b=c". Lines such as "x=" are skipped. When a name repeats, the later line wins.
        BufferedReader in = new BufferedReader(reader);
        synchronized (props) {
            props.clear();
            String line = in.readLine();
            while (line != null) {
                if (line.trim().startsWith("#") || line.trim().isEmpty()) {
                    line = in.readLine();
                    continue;
                }
                int index = line.indexOf("=");
                if (index < 0) {
                    line = in.readLine();
                    continue;
                }
                String name = line.substring(0, index).trim();
                String value = line.substring(index + 1).trim();
                if (name.isEmpty() || value.isEmpty()) {
                    line = in.readLine();
                    continue;
                }
                props.put(name, value);
                line = in.readLine();
            }
        }
    }

    public void store(OutputStream out) throws IOException {
        // The stream stays open; store(Writer) flushes, so the bytes reach out.
        store(new OutputStreamWriter(out, charset));
    }

    public void store(File file) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), charset);
        try {
            store(writer);
        } finally {
            writer.close();
        }
    }

    public String store() throws IOException {
        StringWriter out = new StringWriter();
        try {
            store(out);
            return out.toString();
        } finally {
            out.close();
        }
    }

    public void store(Writer writer) throws IOException {
        BufferedWriter out = new BufferedWriter(writer);
        synchronized (props) {
            // Entries come out in HashMap order, not in the order they were added. A null value is
            // written as "name=", and load would skip that line when reading it back.
            for (String name : props.keySet()) {
                String value = props.get(name);
                out.write(name); // name
                out.write('='); // =
                out.write(value == null ? "" : value); // value
                out.newLine();
            }
        }
        out.flush();
    }

    /**
     * The source is read in full and closed before dest is opened.
     */
    public void store(InputStream src, OutputStream dest) throws IOException {
        InputStreamReader reader = new InputStreamReader(src, charset);
        ArrayList<String> buff;
        try {
            buff = readBuff(reader);
        } finally {
            reader.close();
        }
        OutputStreamWriter writer = new OutputStreamWriter(dest, charset);
        try {
            writeBuff(writer, buff);
        } finally {
            writer.close();
        }
    }

    public void store(File src, File dest) throws IOException {
        InputStreamReader reader = new InputStreamReader(new FileInputStream(src), charset);
        ArrayList<String> buff;
        try {
            buff = readBuff(reader);
        } finally {
            reader.close();
        }
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(dest), charset);
        try {
            writeBuff(writer, buff);
        } finally {
            writer.close();
        }
    }

    public String store(String src) throws IOException {
        StringReader reader = new StringReader(src);
        ArrayList<String> buff;
        try {
            buff = readBuff(reader);
        } finally {
            reader.close();
        }
        StringWriter writer = new StringWriter();
        try {
            writeBuff(writer, buff);
            return writer.toString();
        } finally {
            writer.close();
        }
    }

    /**
     * Neither the reader nor the writer is closed here.
     */
    public void store(Reader reader, Writer writer) throws IOException {
        writeBuff(writer, readBuff(reader));
    }

    private ArrayList<String> readBuff(Reader reader) throws IOException {
        // Working from a snapshot means the lock is not held while the reader is read.
        HashMap<String, String> copy = new HashMap<>();
        synchronized (props) {
            for (String name : props.keySet()) {
                copy.put(name, props.get(name));
            }
        }
        ArrayList<String> buff = new ArrayList<>();
        BufferedReader in = new BufferedReader(reader);
        String line = in.readLine();
        while (line != null) {
            if (line.trim().startsWith("#") || line.trim().isEmpty()) {
                buff.add(line);
                line = in.readLine();
                continue;
            }
            int index = line.indexOf("=");
            if (index < 0) {
                buff.add(line);
                line = in.readLine();
                continue;
            }
            String name = line.substring(0, index).trim();
            if (name.isEmpty()) {
                buff.add(line);
                line = in.readLine();
                continue;
            }
            String value = copy.get(name);
            // Spacing is normalised and values come from the map, so for a template "A = 1" with
            // props {A: x}, the output line is "A=x". A key that is not in props becomes "A=".
            buff.add(name + "=" + (value == null ? "" : value));
            line = in.readLine();
            // After its first use the name is gone from the snapshot, so a second "A=..." line in
            // the template becomes "A=".
            copy.remove(name);
        }
        // Keys that are not in the template are appended after its last line, in HashMap order.
        // Example: template "# c", "A=1", "B=2" with props {A: x, C: y} gives "# c", "A=x", "B=",
        // "C=y".
        if (!copy.isEmpty()) {
            for (String name : copy.keySet()) {
                String value = copy.get(name);
                buff.add(name + "=" + (value == null ? "" : value));
            }
        }

        return buff;
    }

    private void writeBuff(Writer writer, ArrayList<String> buff) throws IOException {
        BufferedWriter out = new BufferedWriter(writer);
        for (String buffLine : buff) {
            out.write(buffLine);
            out.newLine();
        }
        // The writer stays open; flushing pushes the buffered lines through to it.
        out.flush();
    }

}
