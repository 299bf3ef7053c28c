/*
 * Starts the example server once for the whole class, then fetches the home page and the Square
 * command over HTTP and checks the HTML prefix and the JSON replies. get sends each request from a
 * new client to the port the server reports, so it works only between start and stop. json turns a
 * reply into a map, so the comparisons do not depend on key order.
 */
package com.caldavia.framework2.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExampleServerTest {

    static Server server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server take any free port, which ExampleServer.port reads back later;
        // the empty lambda adds no setup of its own.
        server = ExampleServer.start(0, ctx -> { });
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static String get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:" + ExampleServer.port(server) + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    static Map<String, Object> json(String text) {
        return new JSONObject(text).toMap();
    }

    @Test
    void servesPageAndCommand() throws Exception {
        String page = get("/");
        assertTrue(page.startsWith("<!DOCTYPE html><html><head><meta charset=\"UTF-8\" /><title>framework2</title>"), page);
        assertTrue(page.contains("<h1>Hello</h1>"), page);
        // n=7 gives code 0 with square 49, while a non-numeric n and a missing n both give code 1
        // with the same message, so an absent parameter is treated like an unreadable one.
        assertEquals(Map.of("code", 0, "square", 49), json(get("/cmd/Square?n=7")));
        assertEquals(Map.of("code", 1, "msg", "n must be a number"), json(get("/cmd/Square?n=x")));
        assertEquals(Map.of("code", 1, "msg", "n must be a number"), json(get("/cmd/Square")));
    }
}
