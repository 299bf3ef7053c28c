/*
 * Runs a small embedded Jetty server with two servlets in the framework's style. PageServlet
 * renders HelloPage as HTML, and CmdServlet answers ajax commands looked up by class name, with
 * Square as the only command. Each servlet builds a ResServlet from the request and response and
 * returns the solver that handles it. start wires both servlets into one context, lets the caller
 * add more and then starts the server; port reads the bound port back, and main blocks on the
 * running server.
 */
package com.caldavia.framework2.example;

import com.caldavia.framework2.ajax.AjaxCmdBasicBase;
import com.caldavia.framework2.ajax.AjaxCmdException;
import com.caldavia.framework2.page.PageBase;
import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.framework2.servlet.ServletAjaxCmdSolver;
import com.caldavia.framework2.servlet.ServletBase;
import com.caldavia.framework2.servlet.ServletPageSolver;
import com.caldavia.framework2.servlet.ServletSolver;

import java.io.PrintWriter;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * 示例: 在嵌入的 Jetty 中注册一个页面 (/) 和一个 Json 命令 (/cmd/Square?n=7).
 */
public class ExampleServer {

    public static void main(String[] args) throws Exception {
        // join blocks until the server stops; the hook for extra servlets adds nothing here.
        start(8080, ctx -> { }).join();
    }

    /**
     * 在 127.0.0.1:port 上启动 (port 为 0 时任选空闲端口), 注册示例的 servlet, 再由 more 注册其它的.
     */
    public static Server start(int port, Consumer<ServletContextHandler> more) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // The server binds to the loopback address only, so other hosts cannot reach it.
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/");
        ctx.addServlet(PageServlet.class, "/");
        ctx.addServlet(CmdServlet.class, ServletAjaxCmdSolver.DEFAULT_URL + ServletAjaxCmdSolver.URL_PATTERN);
        // The caller's servlets are added before setHandler and start, while the context can still
        // take them.
        more.accept(ctx);
        server.setHandler(ctx);
        server.start();
        return server;
    }

    public static int port(Server server) {
        // The first connector is the one start added; once started it reports the actual port,
        // including the one chosen when port 0 was asked for.
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static class PageServlet extends ServletBase<ResServlet> {
        @Override
        protected ResServlet createRes(HttpServletRequest request, HttpServletResponse response) {
            return new ResServlet(request, response);
        }

        @Override
        protected ServletSolver getSolver(ResServlet res) {
            // Every request to the page servlet is answered with a new HelloPage.
            return new ServletPageSolver<ResServlet>(res) {
                @Override
                protected PageBase getPage() {
                    return new HelloPage();
                }
            };
        }
    }

    public static class HelloPage extends PageBase<ResServlet> {
        @Override
        public String getPageTitle() {
            return "framework2";
        }

        @Override
        public void printPageBody(PrintWriter cursor) {
            // The relative link resolves against / to the Square command with n = 7.
            cursor.print("<h1>Hello</h1><p><a href=\"cmd/Square?n=7\">cmd/Square?n=7</a></p>");
        }
    }

    public static class CmdServlet extends ServletBase<ResServlet> {
        @Override
        protected ResServlet createRes(HttpServletRequest request, HttpServletResponse response) {
            return new ResServlet(request, response);
        }

        @Override
        protected ServletSolver getSolver(ResServlet res) {
            return new ServletAjaxCmdSolver<ResServlet>(res) {
                @Override
                protected Class<?> forName(String className) throws ClassNotFoundException {
                    // Command names map to nested classes of ExampleServer, so Square resolves to
                    // ExampleServer$Square.
                    return Class.forName(ExampleServer.class.getName() + "$" + className);
                }
            };
        }
    }

    /** 计算参数 n 的平方 */
    public static class Square extends AjaxCmdBasicBase<ResServlet> {
        private long n;

        @Override
        protected void doCheck() throws AjaxCmdException {
            // Long.MIN_VALUE is the default value, so any case where getParam falls back to it is
            // rejected with error code 1, and so is an explicit n of Long.MIN_VALUE.
            n = getRes().getParam("n", Long.MIN_VALUE);
            if (n == Long.MIN_VALUE) {
                throw new AjaxCmdException(1, "n must be a number");
            }
        }

        @Override
        protected void doSolve() throws AjaxCmdException {
            // For n = 7 the result holds square 49; n*n is long arithmetic, so any |n| above
            // 3037000499 wraps around.
            put("square", n * n);
        }
    }
}
