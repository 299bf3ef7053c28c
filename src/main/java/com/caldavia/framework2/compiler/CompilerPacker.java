/*
 * Writes a directory tree into a jar file with java.util.jar. pack deletes any existing output,
 * opens a JarOutputStream with the optional manifest and hands each child of packDir to addFile.
 * addFile recurses into folders and writes one entry per directory and file, named relative to
 * packDir. The stored and level fields choose storage or deflate for file entries. getCRC32
 * supplies the checksum that a stored entry must carry before its data is written.
 */
package com.caldavia.framework2.compiler;

import com.caldavia.framework2.tool.ToolFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Deflater;

/**
 * JAR打包器<br>
 * 无法使用CompilerBasic的高级对象，但调用方便
 *
 */
public class CompilerPacker {

    /**
     * JAR文件压缩算法<br>
     * true为存储(stored)，false为压缩(deflated)
     */
    public boolean stored = false;

    /**
     * JAR压缩等级，若使用压缩有效，有效值为0/1/2/3/4/5/6/7/8/9<br>
     * 0为不压缩，9最高级压缩，默认为-1
     */
    public int level = Deflater.DEFAULT_COMPRESSION;

    /**
     * A missing or non-directory packDir still yields a jar that holds only the manifest, if one
     * is given.
     */
    public void pack(File jarFile, File packDir, Manifest manifest) throws CompilerException {
        if (jarFile.exists()) {
            if (!ToolFile.deleteFile(jarFile)) {
                throw new CompilerException("old jar file delete failed");
            }
        }

        try {
            JarOutputStream out;
            if (manifest == null) {
                out = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)));
            } else {
                out = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)), manifest);
            }
            try {
                // This sets the default method for entries that don't set their own; level only
                // affects deflated entries.
                out.setMethod(stored ? JarEntry.STORED : JarEntry.DEFLATED);
                out.setLevel(level);

                if (packDir != null && packDir.isDirectory()) {
                    File[] listFiles = packDir.listFiles();
                    // listFiles returns null when the directory cannot be read; this becomes an
                    // IOException and then a CompilerException.
                    if (listFiles == null) {
                        throw new IOException("list dir " + packDir + " failed");
                    }
                    for (File fi : listFiles) {
                        // Children start with an empty base path, so packDir itself is not an
                        // entry; packDir/com/A.class becomes com/A.class.
                        addFile(out, fi, "");
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(CompilerPacker.class.getName()).log(Level.SEVERE, null, ex);
            throw new CompilerException("io exception");
        }
    }

    private void addFile(JarOutputStream out, File file, String basePath) throws CompilerException {
        try {
            if (file.isDirectory()) {
                // JAR条目名称始终使用'/'分隔
                String name = basePath + file.getName() + "/";
                JarEntry entry = new JarEntry(name);
                // Directory entries are stored with zero sizes and CRC 0, because a stored entry
                // must declare these before putNextEntry and the stream checks them when the entry
                // closes.
                entry.setMethod(JarEntry.STORED);
                entry.setCompressedSize(0);
                entry.setSize(0);
                entry.setTime(file.lastModified());
                entry.setCrc(0);
                out.putNextEntry(entry);
                out.closeEntry();

                File[] listFiles = file.listFiles();
                if (listFiles == null) {
                    throw new IOException("list dir " + file + " failed");
                }
                for (File fi : listFiles) {
                    // The child base path ends with '/', so nested names build up as com/, then
                    // com/x/.
                    addFile(out, fi, name);
                }
            } else {
                String name = basePath + file.getName();
                JarEntry entry = new JarEntry(name);
                // Stored entries need size and CRC up front, which is why getCRC32 reads the whole
                // file once before it is read again for the data.
                if (stored) {
                    entry.setMethod(JarEntry.STORED);
                    entry.setCompressedSize(file.length());
                    entry.setSize(file.length());
                    entry.setTime(file.lastModified());
                    entry.setCrc(getCRC32(file));
                } else {
                    // For deflated entries the stream computes the sizes and CRC itself while
                    // writing.
                    entry.setMethod(JarEntry.DEFLATED);
                }
                out.putNextEntry(entry);
                try {
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                    try {
                        int c;
                        // Copies one byte at a time; the buffered streams on both sides keep this
                        // from being a system call per byte.
                        while ((c = in.read()) != -1) {
                            out.write(c);
                        }
                    } finally {
                        in.close();
                    }
                } finally {
                    // closeEntry runs even if reading fails, so the entry is finished before the
                    // exception reaches pack.
                    out.closeEntry();
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(CompilerPacker.class.getName()).log(Level.SEVERE, null, ex);
            throw new CompilerException("io exception");
        }
    }

    /**
     * Reads the whole file through a CheckedInputStream, which updates the CRC32 for every byte
     * read, then takes the final value; an empty file gives 0.
     */
    public static long getCRC32(File file) throws CompilerException {
        try {
            long checksum = 0L;
            CheckedInputStream cin = new CheckedInputStream(new FileInputStream(file), new CRC32());
            try {
                while (cin.read() != -1) {
                }
                checksum = cin.getChecksum().getValue();
            } finally {
                cin.close();
            }
            return checksum;
        } catch (IOException ex) {
            Logger.getLogger(CompilerPacker.class.getName()).log(Level.SEVERE, null, ex);
            throw new CompilerException("io exception");
        }
    }
}
