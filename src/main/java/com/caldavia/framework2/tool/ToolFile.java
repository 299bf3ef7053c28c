/*
 * Recursive file helpers built on java.io.File and java.nio.file.Files: a depth-first delete that
 * does not descend through symbolic links, and a copy that mirrors a directory tree into a target.
 */
package com.caldavia.framework2.tool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具.
 */
public class ToolFile {

    /**
     * 删除文件或目录(递归), 不进入指向目录的符号链接, 只删除链接本身.
     *
     * @param file 文件或目录
     * @return 是否删除, 不存在时为false
     */
    public static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // Symbolic links are not listed, so their targets survive; for plain files listFiles
        // returns null and the loop is skipped.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a child that fails to delete leaves the directory
                // non-empty, so the final delete returns false.
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 复制文件, 或将目录的内容复制到目录中.
     *
     * @param src 源文件或目录
     * @param dst 目标文件或目录
     * @throws IOException 复制失败
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // The contents of the source directory go inside dst, e.g. copying a/ holding x.txt to
            // b gives b/x.txt.
            dst.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyFile(child, new File(dst, child.getName()));
                }
            }
        } else {
            File parent = dst.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Existing target files are overwritten.
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

}
