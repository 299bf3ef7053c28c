/*
 * Builds a javac command line from public settings and runs it with the platform's system Java
 * compiler. Callers set the option fields and use the add methods to gather class path entries and
 * source files, then call compile. Compile turns each setting into arguments in a fixed order and
 * appends the sources last. The add methods create their lists lazily, so a null list means
 * nothing was added. A missing compiler or a nonzero exit code becomes a CompilerException.
 */
package com.caldavia.framework2.compiler;

import com.caldavia.framework2.tool.ToolFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public class CompilerBasic {
    protected static final String[] EXT_SOURCE = new String[] {
        ".java", ".form"
    };

    /**
     * Zero keeps javac's default and one asks for no debug info, while the higher values are bit
     * flags that may be combined.
     */
    public static final int DEBUG_DEFAULT = 0;
    public static final int DEBUG_NONE = 1;
    public static final int DEBUG_SOURCE = 2;
    public static final int DEBUG_LINES = 4;
    public static final int DEBUG_VARS = 8;

    public int debug = DEBUG_DEFAULT;
    /**
     * Each of these settings is left out of the command line while null.
     */
    public String encode = null;
    public String source = null;
    public String target = null;
    public String dest = null;
    public ArrayList<String> classpath = null;
    public ArrayList<String> sources = null;

    public void addClassDir(String path) throws CompilerException {
        addClassDir(new File(path));
    }
    public void addClassDir(File file) throws CompilerException {
        // Only existing directories are added; plain files and missing paths are ignored without
        // error.
        if (file.isDirectory()) {
            if (classpath == null) {
                classpath = new ArrayList<String>();
            }
            classpath.add(file.getAbsolutePath());
        }
    }

    public void addClassJar(String path) throws CompilerException {
        addClassJar(new File(path));
    }
    public void addClassJar(File file) throws CompilerException {
        // Directories are walked recursively, and every file ending in .jar, in any letter case,
        // joins the class path.
        if (file.isDirectory()) {
            for (File subfile : file.listFiles()) {
                addClassJar(subfile);
            }
        } else if (file.getName().toLowerCase().endsWith(".jar")) {
            if (classpath == null) {
                classpath = new ArrayList<String>();
            }
            classpath.add(file.getAbsolutePath());
        }
    }

    public void addSource(String path) throws CompilerException {
        addSource(new File(path));
    }
    public void addSource(File file) throws CompilerException {
        // A null or missing path is skipped quietly, but a directory whose listing fails raises a
        // CompilerException.
        if ((file == null) || (!file.exists())) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                throw new CompilerException("list dir " + file.getName() + " failed");
            }
            for (File subfile : files) {
                addSource(subfile);
            }
        } else {
            String name = file.getName().toLowerCase();
            for (String ext : EXT_SOURCE) {
                // Only names ending in .java are collected, compared in lowercase so Foo.JAVA also
                // counts.
                if (ext.equals(".java") && name.endsWith(ext)) {
                    if (sources == null) {
                        sources = new ArrayList<String>();
                    }
                    sources.add(file.getAbsolutePath());
                }
            }
        }
    }

    private void solveOptionDebug(ArrayList<String> arguments) throws CompilerException {
        // Default adds no -g option, so javac keeps its own debug setting.
        if (debug == DEBUG_DEFAULT) {
            return;
        }

        if (debug == DEBUG_NONE) {
            arguments.add("-g:none");
            return;
        }

        // For example debug = 6 (DEBUG_SOURCE | DEBUG_LINES) yields -g:source,lines, and debug = 7
        // gives the same because the bit for one is not tested here.
        ArrayList<String> goptions = new ArrayList<String>();
        if ((debug & DEBUG_SOURCE) == DEBUG_SOURCE) {
            goptions.add("source");
        }
        if ((debug & DEBUG_LINES) == DEBUG_LINES) {
            goptions.add("lines");
        }
        if ((debug & DEBUG_VARS) == DEBUG_VARS) {
            goptions.add("vars");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("-g:");
        for (int i=0; i<goptions.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(goptions.get(i));
        }
        arguments.add(sb.toString());
    }

    private void solveOptionEncode(ArrayList<String> arguments) throws CompilerException {
        if (encode != null) {
            arguments.add("-encoding");
            arguments.add(encode);
        }
    }
    private void solveOptionSource(ArrayList<String> arguments) throws CompilerException {
        if (source != null) {
            arguments.add("-source");
            arguments.add(source);
        }
    }
    private void solveOptionTarget(ArrayList<String> arguments) throws CompilerException {
        if (target != null) {
            arguments.add("-target");
            arguments.add(target);
        }
    }
    private void solveOptionDest(ArrayList<String> arguments) throws CompilerException {
        if (dest != null) {
            // The destination is passed to ToolFile.deleteFile and then recreated with mkdirs, so
            // the directory named by -d exists when javac runs.
            File file = new File(dest);
            ToolFile.deleteFile(file);
            file.mkdirs();

            arguments.add("-d");
            arguments.add(dest);
        }
    }
    private void solveOptionClasspath(ArrayList<String> arguments) throws CompilerException {
        if ((classpath == null) || (classpath.isEmpty())) {
            return;
        }

        arguments.add("-classpath");
        StringBuilder sb = new StringBuilder();
        // Entries are joined with the platform path separator, so /lib and /x.jar become
        // /lib:/x.jar on Unix.
        for (int i=0; i<classpath.size(); i++) {
            if (i > 0) {
                sb.append(File.pathSeparator);
            }
            sb.append(classpath.get(i));
        }
        arguments.add(sb.toString());
    }

    public void compile(InputStream in, OutputStream out, OutputStream err) throws CompilerException {
        ArrayList<String> arguments = new ArrayList<String>();

        // The dest step runs here, before javac, so the output directory is reset even if
        // compilation then fails.
        solveOptionDebug(arguments);
        solveOptionEncode(arguments);
        solveOptionSource(arguments);
        solveOptionTarget(arguments);
        solveOptionDest(arguments);
        solveOptionClasspath(arguments);

        if (sources != null) {
            for (String s : sources) {
                arguments.add(s);
            }
        }

        compile(in, out, err, arguments.toArray(new String[0]));
    }

    public static void compile(InputStream in, OutputStream out, OutputStream err, String... arguments) throws CompilerException {
        // This is null when the runtime ships no javac, such as a plain JRE.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            throw new CompilerException("no system java compiler");
        }
        // Run returns javac's exit status, zero on success, and writes its messages to the given
        // streams, using the standard ones where a stream is null.
        if (compiler.run(in, out, err, arguments) != 0) {
            throw new CompilerException("compile failed");
        }
    }

}
