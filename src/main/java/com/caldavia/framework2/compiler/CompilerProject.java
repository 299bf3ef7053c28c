/*
 * Compiles a source directory in place and packs the result into a jar or war. Setters called
 * before compile fill the manifest's main attributes or the fields of a CompilerBasic instance.
 * compile points the compiler at src, runs it and deletes source files by extension from src. It
 * then makes sure the output's parent directory exists, packs pack with CompilerPacker and finally
 * deletes pack. src and pack are changed and removed by compile; with the constructors that take
 * no pack argument, they are the same directory.
 */
package com.caldavia.framework2.compiler;

import com.caldavia.framework2.tool.ToolFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.Deflater;

/**
 * 高级工程编译器<br>
 * 使用CompilerPacker打包
 *
 */
public class CompilerProject {

    /**
     * 编译器通过源文件扩展名判断哪些文件要删除<br>
     * 在编译后会根据这些扩展名删除源磁盘源文件<br>
     * 该变量是CompilerBasic中的同名数组变量的引用
     */
    private static final String[] EXT_SOURCE = CompilerBasic.EXT_SOURCE;

    /**
     * 中间编译目录名
     */
    protected static final String DIR_CLASSES = "classes";

    /**
     * 编译器对象
     */
    public final CompilerBasic compiler;
    /**
     * 包含jar包高级配置的对象
     */
    protected final Manifest manifest;
    /**
     * 源码目录
     */
    protected final File src;
    /**
     * 打包成jar的目录<br>
     * 默认此对象等同于src<br>
     * 也可以使用独立目录
     */
    protected final File pack;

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
     * Without a manifest argument, a fresh empty Manifest is used; without a pack argument, the
     * source directory is also the pack directory.
     */
    public CompilerProject(File src) {
        this.compiler = new CompilerBasic();
        this.manifest = new Manifest();
        this.src = src;
        this.pack = src;
    }

    public CompilerProject(File src, Manifest manifest) {
        this.compiler = new CompilerBasic();
        this.manifest = manifest;
        this.src = src;
        this.pack = src;
    }

    public CompilerProject(File src, File pack) {
        this.compiler = new CompilerBasic();
        this.manifest = new Manifest();
        this.src = src;
        this.pack = pack;
    }

    public CompilerProject(File src, File pack, Manifest manifest) {
        this.compiler = new CompilerBasic();
        this.manifest = manifest;
        this.src = src;
        this.pack = pack;
    }

    /**
     * These setters ignore null or empty values, so an empty project property leaves the attribute
     * unset.
     */
    public void setManifestVersion(String version) throws CompilerException {
        if (version != null && !version.isEmpty()) {
            setManifest(Attributes.Name.MANIFEST_VERSION.toString(), version);
        }
    }

    public void setMainClass(String mainClass) throws CompilerException {
        if (mainClass != null && !mainClass.isEmpty()) {
            setManifest(Attributes.Name.MAIN_CLASS.toString(), mainClass);
        }
    }

    public void setCreateBy(String createBy) throws CompilerException {
        if (createBy != null && !createBy.isEmpty()) {
            setManifest("Created-By", createBy);
        }
    }

    public void setClassPath(String classPath) throws CompilerException {
        if (classPath != null && !classPath.isEmpty()) {
            setManifest(Attributes.Name.CLASS_PATH.toString(), classPath);
        }
    }

    public void setClassPath(String[] classPath) throws CompilerException {
        setClassPath(Arrays.asList(classPath));
    }

    /**
     * Joins the entries with single spaces, as the Class-Path attribute expects; [lib/a.jar,
     * lib/b.jar] gives "lib/a.jar lib/b.jar". Unlike the String overload, an empty list still sets
     * an empty value.
     */
    public void setClassPath(List<String> classPath) throws CompilerException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < classPath.size(); ++i) {
            if (i > 0) {
                sb.append(" ");
            }
            sb.append(classPath.get(i));
        }
        setManifest(Attributes.Name.CLASS_PATH.toString(), sb.toString());
    }

    /**
     * MANIFEST文件中设置自定内容<br>
     * 通过这个API添加其它属性
     *
     * @param name 属性名
     * @param value 属性值
     * @throws CompilerException 编译异常
     */
    public void setManifest(String name, String value) throws CompilerException {
        // putValue replaces any existing value under the same name. The manifest is the object
        // given to the constructor, so a caller holding it sees the change.
        manifest.getMainAttributes().putValue(name, value);
    }

    public void setDebug(int debug) throws CompilerException {
        // The setters from here on only store values on compiler; they take effect at the next
        // compile call.
        compiler.debug = debug;
    }

    public void setEncode(String encode) throws CompilerException {
        compiler.encode = encode;
    }

    public void setSource(String source) throws CompilerException {
        compiler.source = source;
    }

    public void setTarget(String target) throws CompilerException {
        compiler.target = target;
    }

    public void addClassJar(String path) throws CompilerException {
        compiler.addClassJar(path);
    }

    public void addClassJar(File file) throws CompilerException {
        compiler.addClassJar(file);
    }

    public void addClassDir(String path) throws CompilerException {
        compiler.addClassDir(path);
    }

    public void addClassDir(File file) throws CompilerException {
        compiler.addClassDir(file);
    }

    /**
     * 编译整个项目
     *
     * @param out 普通消息流
     * @param err 错误消息流
     * @param packFile 输出的打包文件
     * @throws CompilerException 编译异常
     */
    public void compile(InputStream in, OutputStream out, OutputStream err, File packFile) throws CompilerException {
        // Clears dest and the earlier source list before adding src, so a second call does not
        // carry over sources from the first.
        compiler.dest = null;
        if (compiler.sources != null) {
            compiler.sources.clear();
        }
        compiler.addSource(src);

        //开始编译
        compiler.compile(in, out, err);

        //删除原始的源代码文件
        deleteSourceFile(src);

        //判断packFile的上层目录是否存在
        //不存在则新建，新建失败抛异常
        //已存在但不是目录则抛异常
        //存在且是目录则不管
        File parentFile = packFile.getAbsoluteFile().getParentFile();
        // The parent must exist before CompilerPacker opens a FileOutputStream on packFile.
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                throw new CompilerException("create pack file parent dir failed");
            }
        } else if (!parentFile.isDirectory()) {
            throw new CompilerException("pack file parent file is not dir");
        }

        // pack is written after the source files are removed from src. When pack equals src or
        // contains it, as in the war layout, the archive holds classes and resources but no
        // sources.
        packToFile(packFile, pack);
        //删除打包目录，删除失败抛出异常
        if (!ToolFile.deleteFile(pack)) {
            throw new CompilerException("delete pack file failed");
        }
    }

    protected void packToFile(File jarFile, File packDir) throws CompilerException {
        // Copies stored and level onto a fresh CompilerPacker for each pack.
        CompilerPacker packer = new CompilerPacker();
        packer.stored = stored;
        packer.level = level;
        packer.pack(jarFile, packDir, manifest);
    }

    /**
     * Walks the tree and deletes each file whose lower-cased name ends with an entry of
     * EXT_SOURCE; directories themselves are kept, and an upper-case name matches a lower-case
     * extension.
     */
    protected static void deleteSourceFile(File file) throws CompilerException {
        if (file.isDirectory()) {
            //不进入指向目录的符号链接
            File[] files = Files.isSymbolicLink(file.toPath()) ? new File[0] : file.listFiles();
            // Null from listFiles means the directory could not be read, and the walk stops with
            // an exception.
            if (files == null) {
                throw new CompilerException("list dir " + file.getName() + " failed");
            }
            for (File fi : files) {
                deleteSourceFile(fi);
            }
        } else {
            String name = file.getName().toLowerCase();
            for (String ext : EXT_SOURCE) {
                //如果文件名以某个源代码扩展名结束
                if (name.endsWith(ext)) {
                    //如果不成功删除该文件
                    if (!file.delete()) {
                        throw new CompilerException("delete source file " + file.getName() + " failed");
                    }
                }
            }
        }
    }

}
