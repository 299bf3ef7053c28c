/*
 * Wraps ExampleServer's Jetty for servlet tests and gives an HTTP client for it. The constructor
 * starts the server with the caller's servlet registrations. holder and text turn lambdas into
 * ServletBase servlets, and req, get and body send requests to the server's port. close stops the
 * server, so an instance fits try-with-resources.
 */
package com.caldavia.framework2.servlet;

import com.caldavia.framework2.example.ExampleServer;
import com.caldavia.framework2.resource.ResServlet;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;

/** The example's Jetty with the test's servlets, and an HTTP client for it. */
public class Web implements AutoCloseable {

    public interface Body {
        /**
         * Computes what a text servlet prints for one request; it may throw, and the text servlet
         * rethrows that as a ServletException.
         */
        Object apply(ResServlet res) throws Exception;
    }

    public final Server server;

    public Web(Consumer<ServletContextHandler> more) throws Exception {
        server = ExampleServer.start(0, more);
    }

    public static <RC extends ResServlet> ServletHolder holder(BiFunction<HttpServletRequest, HttpServletResponse, RC> create,
            Function<RC, ServletSolver> solver) {
        // Each request goes through create for its ResServlet, and solver then gives the
        // ServletSolver that handles it.
        return new ServletHolder(new ServletBase<RC>() {
            @Override
            protected RC createRes(HttpServletRequest request, HttpServletResponse response) {
                return create.apply(request, response);
            }

            @Override
            protected ServletSolver getSolver(RC res) {
                return solver.apply(res);
            }
        });
    }

    public static ServletHolder holder(Function<ResServlet, ServletSolver> solver) {
        return holder(ResServlet::new, solver);
    }

    /** A ServletSolver that prints what body answers. */
    public static ServletHolder text(BiFunction<HttpServletRequest, HttpServletResponse, ResServlet> create, Body body) {
        return holder(create, res -> new ServletSolver<ResServlet>(res) {
            @Override
            public void doSolve() throws ServletException {
                try {
                    res.getWriter().print(body.apply(res));
                } catch (Exception ex) {
                    // Any failure in body, checked or not, surfaces as a ServletException from
                    // doSolve.
                    throw new ServletException(ex);
                }
            }
        });
    }

    public static ServletHolder text(Body body) {
        return text(ResServlet::new, body);
    }

    public static HttpClient client() {
        // Each call builds a client with its own cookie store; the version is fixed at HTTP/1.1.
        return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).cookieHandler(new CookieManager()).build();
    }

    public HttpRequest.Builder req(String path, String... headers) {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + ExampleServer.port(server) + path));
        // HttpRequest.Builder.headers rejects an empty array, so with no headers the builder is
        // returned as is; headers go as name/value pairs.
        return headers.length > 0 ? b.headers(headers) : b;
    }

    public HttpResponse<String> get(HttpClient client, String path, String... headers) throws Exception {
        return client.send(req(path, headers).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Body of a GET by a fresh client (no cookies). */
    public String body(String path, String... headers) throws Exception {
        // Using a fresh client means no cookies or session from earlier requests are sent.
        return get(client(), path, headers).body();
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
