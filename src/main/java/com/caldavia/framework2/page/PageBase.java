/*
 * Builds and prints a full HTML page for a servlet request. Subclasses supply the title and body
 * and may override hooks for doctype, language, favicon, body class, viewport and extra head or
 * body markup. Callers register stylesheet and script links and inline code before calling
 * printPage. Links are de-duplicated and get a version query appended, while inline code keeps
 * every entry in the order added. printPage reads the charset from the resource given to setRes,
 * so setRes must be called first.
 */
package com.caldavia.framework2.page;

import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.constant.ConstUrlBase;
import com.caldavia.framework2.resource.ResServlet;

import java.io.PrintWriter;
import java.util.ArrayList;

public abstract class PageBase<RC extends ResServlet> {
    
    
    /**
     * 当前页面的请求资源
     */
    private RC res;

    /**
     * 设置当前页面的请求资源
     */
    public void setRes(RC res) {
        // printPage calls getRes().getCharsetName(), so if this was never set the page print fails
        // with a NullPointerException right after the opening head tag.
        this.res = res;
    }

    /**
     * 获取当前页面的请求资源
     */
    public RC getRes() {
        return res;
    }
    
    /**
     * 在页面初始化后调用，用于初始化相关资源
     */
    public void doInit() {
        // empty
    }
    
    /**
     * 在页面显示后调用，用于释放相关资源
     */
    public void doDispose() {
        // empty
    }
    
    /**
     * 获取页面标题
     * @return 页面标题
     */
    public abstract String getPageTitle();

    /**
     * 重载此抽象函数显示页面正文
     * @param cursor 正文打印对象
     */
    public abstract void printPageBody(PrintWriter cursor);

    // css js 工作

    private ArrayList<String> cssFiles;
    /**
     * All four lists start as null and are created on the first add; printPage treats null as
     * "nothing registered" and skips that section.
     */
    private ArrayList<String> cssCode;

    private ArrayList<String> jsFiles;
    private ArrayList<String> jsCode;

    /**
     * 加入css链接
     * @param url 链接
     */
    public void addCssFile(String url) {
        if (cssFiles == null) {
            cssFiles = new ArrayList<String>();
        }
        // The list is scanned linearly, so registering the same URL twice prints one tag, placed
        // where the URL was first added.
        if (!cssFiles.contains(url)) {
            cssFiles.add(url);
        }
    }

    /**
     * 加入css链接（相对于url前缀）
     * @param urlBase url前缀
     * @param url 链接
     */
    public void addCssFile(ConstUrlBase urlBase, String url) {
        // The joined URL goes through the same duplicate check, so a prefixed path and the same
        // full URL added directly count as one entry.
        addCssFile(urlBase.jointBaseCss(url));
    }

    /**
     * 加入css代码
     * @param code 代码
     */
    public void addCssCode(String code) {
        if (cssCode == null) {
            cssCode = new ArrayList<String>();
        }
        // Inline code is not de-duplicated: adding the same snippet twice prints two style blocks.
        cssCode.add(code);
    }

    /**
     * 加入js链接
     * @param url 链接
     */
    public void addJsFile(String url) {
        if (jsFiles == null) {
            jsFiles = new ArrayList<String>();
        }
        if (!jsFiles.contains(url)) {
            jsFiles.add(url);
        }
    }

    /**
     * 加入js链接（相对于url前缀）
     * @param urlBase url前缀
     * @param url 链接
     */
    public void addJsFile(ConstUrlBase urlBase, String url) {
        addJsFile(urlBase.jointBaseJs(url));
    }

    /**
     * 加入js代码
     * @param code 代码
     */
    public void addJsCode(String code) {
        if (jsCode == null) {
            jsCode = new ArrayList<String>();
        }
        jsCode.add(code);
    }

    private static String fixVersionHref(String href, String version) {
        // The separator depends on whether a query already exists: "a.css" becomes "a.css?" plus
        // CODE_VERSION, and "a.css?x=1" becomes "a.css?x=1&" plus CODE_VERSION; the version
        // argument is not read.
        return (href + (href.indexOf('?') < 0 ? "?" : "&") + ConstFramework.CODE_VERSION);
    }
    
    private static String buildCssTag(String href) {
        return "<link rel=\"stylesheet\" href=\"" + fixVersionHref(href, ConstFramework.CODE_VERSION) + "\" type=\"text/css\"/>";
    }

    private static String buildCssCodeTag(String code) {
        // The code is written raw, with no escaping, so it must not contain a closing style tag.
        return "<style type=\"text/css\">" + code + "</style>";
    }

    private static String buildJavascriptTag(String src) {
        return "<script src=\"" + fixVersionHref(src, ConstFramework.CODE_VERSION) + "\" type=\"text/javascript\"></script>";
    }

    private static String buildJavaScriptCodeTag(String code) {
        return "<script type=\"text/javascript\">" + code + "</script>";
    }


    /////////////////////////
    // 需要重载的属性
    
    /**
     * 重载此函数指定 favicon 的链接
     * @return favicon 图标链接
     */
    protected String getIconHref() {
        return null;
    }

    /**
     * 重载此函数指定页面语言
     * @return 页面语言
     */
    protected String getHtmlLang() {
        return null;
    }

    /**
     * 重载此函数指定页面文档类型
     * @return 文档类型
     */
    protected String getDocType() {
        return null;
    }

    /**
     * 重载此函数指定 body 类名
     * @return 类名
     */
    protected String getBodyClassName() {
        return null;
    }

    /**
     * 重载此函数指定启用 WAP（触屏）版
     * @return 是否添加设置 WAP 版的 DOM
     */
    protected boolean setViewPort() {
        return false;
    }
    
    /**
     * 输出页面头的html内容，重载此函数输出 meta 及 script 标签等
     * @param cursor 正文打印对象
     */
    protected void printAddonHeadDom(PrintWriter cursor) {
        if (setViewPort()) {
            // The meta tag is printed only when setViewPort is overridden to return true;
            // subclasses that override this method must call it to keep that behaviour.
            cursor.print("<meta name=\"viewport\" content=\"user-scalable=no, initial-scale=1.0, maximum-scale=1.0, width=device-width\">");
        }
    }

    /**
     * 输出页面脚的html内容，重载此函数输出 meta 及 script。
     * @param cursor 正文打印对象
     */
    protected void printAddonBodyDom(PrintWriter cursor) {
        // empty
    }

    /////////////////////////
    
    /**
     * 显示页面
     * @param cursor 正文打印对象
     */
    public void printPage(PrintWriter cursor) {
        
        // !DOCTYPE html
        String docType = getDocType();
        // A null doctype falls back to the HTML5 form "<!DOCTYPE html>"; any other value is
        // printed after "DOCTYPE " as is.
        cursor.print("<!DOCTYPE " + (docType == null ? "html" : docType) + ">");
        
        // html
        String lang = getHtmlLang();
        cursor.print(lang == null ? "<html>" : ("<html lang=\"" + lang + "\">"));
        
        // head
        cursor.print("<head>");

        // meta
        cursor.print("<meta charset=\"" + getRes().getCharsetName() + "\" />");

        // title
        cursor.print("<title>" + getPageTitle() + "</title>");

        // favicon
        String iconHref = getIconHref();
        if (iconHref != null) {
            cursor.print("<link rel=\"shortcut icon\" href=\"" + iconHref + "\" />");
        }
        
        // css
        if (cssFiles != null) {
            // Linked stylesheets come before inline styles, so inline rules of equal specificity
            // win in the CSS cascade.
            for (String cssHref : cssFiles) {
                cursor.print(buildCssTag(cssHref));
            }
        }
        if (cssCode != null) {
            for (String codeStr : cssCode) {
                cursor.print(buildCssCodeTag(codeStr));
            }
        }
        
        // head DOM add
        printAddonHeadDom(cursor);
        
        // The addon head markup is printed after all CSS, just before the head closes.
        cursor.print("</head>");
        
        // body
        String bodyClassName = getBodyClassName();
        if (bodyClassName == null) {
            cursor.print("<body>");
        }
        else {
            cursor.print("<body class=\"" + bodyClassName + "\">");
        }
        
        // body content
        printPageBody(cursor);
        
        // js
        if (jsFiles != null) {
            // Scripts are printed after the page body, so the body's elements are already parsed
            // when these scripts run.
            for (String jsSrc : jsFiles) {
                cursor.print(buildJavascriptTag(jsSrc));
            }
        }
        if (jsCode != null) {
            for (String codeStr : jsCode) {
                // Inline scripts follow the linked files, so they can use anything those files
                // define.
                cursor.print(buildJavaScriptCodeTag(codeStr));
            }
        }
        
        // body DOM add
        printAddonBodyDom(cursor);
        
        cursor.print("</body>");  
        
        cursor.print("</html>");
    }
    
    
    /**
     * The text that goes after "<!DOCTYPE " for a WAP mobile page; a subclass can return it from
     * getDocType.
     */
    protected static final String WAP_DOCTYPE = "html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile10.dtd\"";
    
}
