/*
 * Stand-in for the player API server, which can't be had here. It serves the API's GET paths
 * from the JSON files under stubs/api (the path less the base URL's, plus ".json"), answers HEAD,
 * and keeps what is POSTed to it. It listens on this machine, at the port of the base URL it is
 * given (the library's an_player_api setting).
 */
package com.fenvitor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    /** One request the server got. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
            this.body = body;
        }
    }

    private final HttpServer server;
    private final String basePath;
    private final Path root = Paths.get("stubs", "api");
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean failing;

    private ApiServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        basePath = uri.getPath();
        server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(String baseUrl) throws IOException {
        return new ApiServer(baseUrl);
    }

    public static void main(String[] args) throws IOException {
        start(args[0]);
    }

    public void stop() {
        server.stop(0);
    }

    /** While failing, every request gets 503. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange, body);
        requests.add(request);
        String path = request.path.startsWith(basePath) ? request.path.substring(basePath.length()) : request.path;
        if (failing) {
            send(exchange, 503, "{\"error\": \"unavailable\"}".getBytes(StandardCharsets.UTF_8));
        } else if (request.method.equals("HEAD")) {
            exchange.sendResponseHeaders(200, -1);
        } else if (request.method.equals("POST")) {
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = root.resolve(path + ".json").normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        }
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
