/*
 * Builds a NetBeans project into a jar or war by reading its nbproject settings and driving
 * CompilerProject. The constructor loads project.properties, then private.properties over it. It
 * also reads the type, name and source/test root keys from project.xml into a NetbeansProp.
 * compile picks the J2SE or web path from that type. Each path copies the sources (and for web,
 * the document root) into the Info temp directory and calls preSolve. It then configures a
 * CompilerProject from property values passed through the Info hooks, adds classpath entries
 * resolved by getClassPathFile, and compiles into the file named by getBuildFile.
 */
package com.caldavia.framework2.compiler;

import com.caldavia.framework2.extend.DomParser;
import com.caldavia.framework2.tool.ToolFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Netbeans IDE项目的编译器
 *
 */
public class CompilerNetbeans {

    /**
     * Supplies the project and temp directories the build works in, plus hooks for each value it
     * reads; the default hooks return their input unchanged, or null where a result is optional.
     */
    public static abstract class Info {

        /**
         * 获取Netbeans工程目录
         *
         * @return 工程目录
         */
        public abstract File getProjectDir();

        /**
         * 获取编译的临时文件目录
         *
         * @return 临时目录
         */
        public abstract File getTempDir();

        /**
         * 编译预处理API<br>
         * 在复制完文件到临时目录后，编译开始前调用此API<br>
         * 默认无实现，可由子类覆盖
         */
        public void preSolve() {
        }

        /**
         * 反查API<br>
         * 在getClassPathFile找不到类库文件时调用此API<br>
         * 可返回实际需要的File<br>
         * 根据需求可以不实现此方法
         *
         * @param file 找不到的项目类库文件
         * @return 修正的文件，默认返回null
         */
        public File searchClassPathFile(File file) {
            // A null result makes both build methods skip that classpath entry instead of adding
            // it to the compiler.
            return null;
        }

        /**
         * 获取额外的类路径列表<br>
         * 根据需求可以不实现此方法
         *
         * @return 类路径列表，默认返回null
         */
        public ArrayList<String> addClassPathFiles() {
            // Null means no extra entries; getClassPathList only appends a non-null list, after
            // the entries from javac.classpath.
            return null;
        }

        /**
         * 从项目路径获取相对路径的对应文件<br>
         *
         * @param refPath 相对路径
         * @return 对应文件
         */
        public File getProjectFile(String refPath) {
            // The path is joined as a string, so refPath is always taken below the project
            // directory; for example "src" under project /p gives /p/src.
            return new File(getProjectDir().getAbsolutePath() + File.separator + refPath);
        }

        /**
         * 获取临时目录下与项目输出文件同名的构建文件<br>
         *
         * @param projectValue 项目路径
         * @return 构建路径
         */
        public File getBuildFile(String projectValue) {
            // Only the last name segment of projectValue is kept, so a dist.jar value such as
            // dist/app.jar becomes <temp>/app.jar directly in the temp directory.
            return new File(getTempDir().getAbsolutePath() + File.separator + new File(projectValue).getName());
        }

        /**
         * 根据项目的MANIFEST.MF路径值获取实际的MANIFEST对象<br>
         *
         * @param refPath MANIFEST.MF路径值
         * @return 实际的MANIFEST对象
         * @throws java.io.IOException IO异常
         */
        public Manifest getProjectManifest(String refPath) throws IOException {
            File file = getProjectFile(refPath);
            // When the manifest file named by the project is absent, a new manifest carrying only
            // Manifest-Version 1.0 is returned, so the jar still gets a versioned manifest.
            if (file.isFile()) {
                FileInputStream in = new FileInputStream(file);
                try {
                    return new Manifest(in);
                } finally {
                    // The stream is closed in finally, so it is released even when parsing the
                    // manifest throws.
                    in.close();
                }
            }
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            return manifest;
        }

        /**
         * These four hooks return the raw property value; subclasses override them to adjust the
         * main class, encoding, Java level or classpath before they reach the compiler. The build
         * methods apply getTarget to both javac.source and javac.target.
         */
        public String getMainClass(String projectValue) {
            return projectValue;
        }

        public String getEncode(String projectValue) {
            return projectValue;
        }

        public String getTarget(String projectValue) {
            return projectValue;
        }

        public String getClassPath(String projectValue) {
            return projectValue;
        }

        public int getDebug() {
            return CompilerBasic.DEBUG_DEFAULT;
        }

        /**
         * 获取类路径对应的文件<br>
         * 相对路径按项目目录解析，文件不存在时调用searchClassPathFile
         *
         * @param classpath 类路径
         * @return 对应文件
         */
        public File getClassPathFile(String classpath) {
            // A relative entry such as lib/a.jar resolves to <project>/lib/a.jar. A path that does
            // not exist falls back to searchClassPathFile, whose null result tells the callers to
            // skip the entry.
            File file = new File(classpath);
            if (!file.isAbsolute()) {
                file = new File(getProjectDir().getAbsolutePath() + File.separator + file.getPath());
            }
            return file.exists() ? file : searchClassPathFile(file);
        }

    }

    /**
     * Project type identifiers compared with the type element of project.xml to choose between
     * compileJ2SE and compileWeb.
     */
    public static class TYPE {

        public static final String J2SE = "org.netbeans.modules.java.j2seproject";
        public static final String WEB = "org.netbeans.modules.web.project";
    }

    /**
     * project.properties文件信息<br>
     * 实现递归get<br>
     */
    public static class NetbeansProp {

        /**
         * Filled from project.xml by create; any field after a failing lookup stays null.
         */
        public String type = null;
        public String name = null;
        public String source = null;
        public String test = null;
        /**
         * Holds project.properties with private.properties loaded over it, so a private value wins
         * for a duplicate key.
         */
        public final Properties data = new Properties();

        public Set<String> names() {
            return data.stringPropertyNames();
        }

        public void set(String name, String value) {
            data.put(name, value);
        }

        /**
         * Returns the value with each ${name} replaced by the recursively expanded value of name,
         * and an empty string for an unknown key. For example, with a=x and b=${a}/y, get("b")
         * finds the marker at 0, appends get("a") = "x", moves index past the brace and appends
         * "/y", giving "x/y".
         */
        public String get(String name) {
            String origin_value = data.getProperty(name);
            if (origin_value == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            int index, start, end;
            // index marks the first character not yet copied; after each placeholder it moves to
            // just past its closing brace.
            for (index = 0; (start = (origin_value.indexOf("${", index))) >= 0; index = end + 1) {
                end = origin_value.indexOf("}", start);
                if (index < start) {
                    sb.append(origin_value.substring(index, start));
                }
                String subname = origin_value.substring(start + 2, end);
                sb.append(get(subname));
            }
            // Copies the text after the last placeholder, or the whole value when it has none.
            if (index < origin_value.length()) {
                sb.append(origin_value.substring(index));
            }
            return sb.toString();
        }

        /**
         * Either properties file may be null or absent and is then skipped; both are loaded before
         * the xml so that root ids can be expanded.
         */
        public static NetbeansProp create(File propFile, File privatePropFile, File xmlFile) throws IOException {
            NetbeansProp prop = new NetbeansProp();
            if (propFile != null && propFile.exists()) {
                FileInputStream in = new FileInputStream(propFile);
                try {
                    prop.data.load(in);
                } finally {
                    in.close();
                }
            }
            if (privatePropFile != null && privatePropFile.exists()) {
                FileInputStream in = new FileInputStream(privatePropFile);
                try {
                    prop.data.load(in);
                } finally {
                    in.close();
                }
            }
            if (xmlFile != null) {
                // The lookups run in order inside one try; any exception, such as get(0) on an
                // empty search result, ends them and prop is returned with the fields set so far.
                try {
                    DomParser dom = DomParser.create(xmlFile);
                    DomParser.NodeElement typeNode = dom.document.search("project type").get(0);
                    prop.type = typeNode.inner();
                    DomParser.NodeElement nameNode = dom.document.search("project configuration data name").get(0);
                    prop.name = nameNode.inner();
                    DomParser.NodeElement sourceNode = dom.document.search("project configuration data source-roots root").get(0);
                    // The root element's id attribute names a property, which get expands to the
                    // source directory path.
                    prop.source = prop.get(sourceNode.getAttrValue("id"));
                    DomParser.NodeElement testNode = dom.document.search("project configuration data test-roots root").get(0);
                    prop.test = prop.get(testNode.getAttrValue("id"));
                } catch (Exception e) {
                }
            }
            return prop;
        }
    }

    /**
     * Names of the nbproject layout and of the war layout, used to build the paths below.
     */
    public static final String DIR_INFO = "nbproject";
    public static final String DIR_INFO_SUB = "private";
    public static final String DIR_CLASSES = "classes";
    public static final String DIR_WEBINF = "WEB-INF";
    public static final String DIR_WEB = "web";
    public static final String DIR_LIB = "lib";
    public static final String FILE_XML = "project.xml";
    public static final String FILE_PROP = "project.properties";
    public static final String FILE_PROP_SUB = "private.properties";
    public final Info info;
    public final NetbeansProp prop;

    /**
     * Settings are read once here into the final prop field; they are not reloaded on later
     * compile calls.
     */
    public CompilerNetbeans(Info info) throws IOException {
        this.info = info;
        File dir = info.getProjectDir();
        File fileProp = new File(dir.getAbsolutePath() + File.separator + DIR_INFO + File.separator + FILE_PROP);
        File filePropSub = new File(dir.getAbsolutePath() + File.separator + DIR_INFO + File.separator + DIR_INFO_SUB + File.separator + FILE_PROP_SUB);
        File fileXml = new File(dir.getAbsolutePath() + File.separator + DIR_INFO + File.separator + FILE_XML);
        this.prop = NetbeansProp.create(fileProp, filePropSub, fileXml);
    }

    /**
     * 编译由info指定的工程项目<br>
     * 如果是J2SE项目，返回jar包文件<br>
     * 如果是Java EE/Web项目，返回war包文件<br>
     * 其它类型的项目，或错误的项目返回null
     *
     * @param out 普通消息流
     * @param err 错误消息流
     * @return 输出文件（jar/war）
     * @throws CompilerException 编译异常
     */
    public File compile(InputStream in, OutputStream out, OutputStream err) throws CompilerException {
        // equals on the constant tolerates a null type, so a missing or unknown type returns null
        // instead of throwing.
        if (TYPE.J2SE.equals(prop.type)) {
            return compileJ2SE(in, out, err, prop);
        }
        if (TYPE.WEB.equals(prop.type)) {
            return compileWeb(in, out, err, prop);
        }
        return null;
    }

    /**
     * 项目的javac.classpath加上info.addClassPathFiles()返回的额外类路径
     *
     * @param prop 项目信息
     * @return 类路径列表
     */
    private ArrayList<String> getClassPathList(NetbeansProp prop) {
        // javac.classpath is split on the platform path separator; for example, a.jar:b.jar on
        // Unix gives two entries, in that order.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(info.getClassPath(prop.get("javac.classpath")).split(File.pathSeparator)));
        ArrayList<String> extra = info.addClassPathFiles();
        if (extra != null) {
            list.addAll(extra);
        }
        return list;
    }

    /**
     * Sources are copied to <temp>/classes, which CompilerProject both compiles in and packs from.
     * The jar therefore holds the compiled classes and any non-source files copied from src.
     */
    public File compileJ2SE(InputStream in, OutputStream out, OutputStream err, NetbeansProp prop) throws CompilerException {
        try {
            File sourceDir = info.getProjectFile(prop.get("src.dir"));
            File sourceCopyDir = new File(info.getTempDir().getAbsolutePath() + File.separator + DIR_CLASSES);
            File buildJar = info.getBuildFile(prop.get("dist.jar"));

            ToolFile.copyFile(sourceDir, sourceCopyDir);
            // preSolve runs after the copy, so an Info subclass can edit the copied files before
            // they are compiled.
            info.preSolve();
            //编译准备工作
            Manifest manifest = info.getProjectManifest(prop.get("manifest.file"));
            CompilerProject c = new CompilerProject(sourceCopyDir, manifest);
            c.setDebug(info.getDebug());
            c.setEncode(info.getEncode(prop.get("source.encoding")));
            c.setSource(info.getTarget(prop.get("javac.source")));
            c.setTarget(info.getTarget(prop.get("javac.target")));

            String mainClass = prop.get("main.class");
            // main.class decides the jar kind. With it, the manifest gets Main-Class, and library
            // jars are copied to a lib folder beside the jar and listed in Class-Path. Without it,
            // only the manifest version is set.
            boolean hasMainClass = (mainClass != null && !mainClass.isEmpty());
            if (hasMainClass) {
                c.setMainClass(info.getMainClass(mainClass));
                c.setCreateBy("CaldaVia Compiler");
            } else {
                c.setManifestVersion("1.0");
                c.setCreateBy("CaldaVia Compiler");
            }

            ArrayList<String> classpath = getClassPathList(prop);
            ArrayList<String> mfclasspath = new ArrayList<>();
            // lib sits next to the output jar; for example, <temp>/app.jar gets <temp>/lib.
            File jarLibDir = new File(buildJar.getParent() + File.separator + "lib");
            for (String cp : classpath) {
                File cpFile = info.getClassPathFile(cp);
                if (cpFile == null) {
                    continue;
                }
                // Directory entries are only compiled against; they are never copied or listed in
                // the manifest.
                if (cpFile.isDirectory()) {
                    c.addClassDir(cpFile);
                } else {
                    c.addClassJar(cpFile);
                    if (hasMainClass) {
                        //MANIFEST的Class-Path始终使用'/'分隔
                        mfclasspath.add("lib/" + cpFile.getName());
                        if (!jarLibDir.exists()) {
                            jarLibDir.mkdirs();
                        }
                        ToolFile.copyFile(cpFile, new File(jarLibDir.getAbsolutePath() + File.separator + cpFile.getName()));
                    }
                }
            }
            // Class-Path is only set when at least one jar was found, so a project without
            // libraries gets no Class-Path attribute.
            if (hasMainClass && mfclasspath.size() > 0) {
                c.setClassPath(mfclasspath);
            }
            //开始编译
            c.compile(in, out, err, buildJar);
            // The returned file is the packed jar; CompilerProject.compile has already deleted the
            // copied classes directory.
            return buildJar;
        } catch (IOException ex) {
            // IO failures are logged with the stack trace and reported to the caller as a
            // CompilerException.
            Logger.getLogger(CompilerNetbeans.class.getName()).log(Level.SEVERE, null, ex);
            throw new CompilerException("io exception");
        }
    }

    /**
     * The document root is copied to <temp>/web and the sources into its WEB-INF/classes.
     * CompilerProject compiles that inner folder and packs the whole web copy into the war.
     */
    public File compileWeb(InputStream in, OutputStream out, OutputStream err, NetbeansProp prop) throws CompilerException {
        try {
            File webDir = info.getProjectFile(prop.get("web.docbase.dir"));
            File webCopyDir = new File(info.getTempDir().getAbsolutePath() + File.separator + DIR_WEB);
            File sourceDir = info.getProjectFile(prop.get("src.dir"));
            File sourceCopyDir = new File(webCopyDir.getAbsolutePath() + File.separator + DIR_WEBINF + File.separator + DIR_CLASSES);
            File buildWar = info.getBuildFile(prop.get("dist.war"));

            ToolFile.copyFile(webDir, webCopyDir);
            ToolFile.copyFile(sourceDir, sourceCopyDir);
            // As in the J2SE path, preSolve sees both copies before compilation starts.
            info.preSolve();
            //编译准备工作
            CompilerProject c = new CompilerProject(sourceCopyDir, webCopyDir);
            c.setDebug(info.getDebug());
            c.setEncode(info.getEncode(prop.get("source.encoding")));
            c.setSource(info.getTarget(prop.get("javac.source")));
            c.setTarget(info.getTarget(prop.get("javac.target")));

            ArrayList<String> classpath = getClassPathList(prop);
            // Platform libraries are split on the path separator the same way as javac.classpath.
            String[] j2eeclasspath = info.getClassPath(prop.get("j2ee.platform.classpath")).split(File.pathSeparator);
            File warLibDir = new File(webCopyDir.getAbsolutePath() + File.separator + DIR_WEBINF + File.separator + DIR_LIB);
            for (String cp : classpath) {
                File cpFile = info.getClassPathFile(cp);
                if (cpFile == null) {
                    continue;
                }
                if (cpFile.isDirectory()) {
                    c.addClassDir(cpFile);
                } else {
                    c.addClassJar(cpFile);
                    // Unlike the J2SE path, every library jar is bundled into WEB-INF/lib,
                    // whatever the main class setting.
                    if (!warLibDir.exists()) {
                        warLibDir.mkdirs();
                    }
                    ToolFile.copyFile(cpFile, new File(warLibDir.getAbsolutePath() + File.separator + cpFile.getName()));
                }
            }
            // Platform entries are added to the compiler only; they are not copied into
            // WEB-INF/lib.
            for (String cp : j2eeclasspath) {
                File cpFile = info.getClassPathFile(cp);
                if (cpFile == null) {
                    continue;
                }
                if (cpFile.isDirectory()) {
                    c.addClassDir(cpFile);
                } else {
                    c.addClassJar(cpFile);
                }
            }
            //开始编译
            c.compile(in, out, err, buildWar);
            return buildWar;
        } catch (IOException ex) {
            Logger.getLogger(CompilerNetbeans.class.getName()).log(Level.SEVERE, null, ex);
            throw new CompilerException("io exception");
        }
    }
}
