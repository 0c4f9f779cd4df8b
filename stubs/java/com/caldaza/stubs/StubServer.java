package com.caldaza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import okio.Okio;

/**
 * Stand-in for the maker's ads and config server, for runs: serves the files of its folder for
 * GET ("{{host}}" in a .json file becomes the address it was reached at), answers POST and PUT
 * with 200, and prints what came.
 */
public class StubServer {

    /**
     * Starts on the loopback address; port 0 takes a free one (see getAddress().getPort()).
     */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                byte[] body = new byte[0];
                String path = exchange.getRequestURI().getPath();
                if ("GET".equals(exchange.getRequestMethod())) {
                    File file = new File(folder, path);
                    if (!file.isFile()) {
                        code = 404;
                    } else if (path.endsWith(".json")) {
                        String host = exchange.getRequestHeaders().getFirst("Host");
                        body = new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("{{host}}", host).getBytes("UTF-8");
                    } else {
                        body = Files.readAllBytes(file.toPath());
                    }
                } else {
                    String request = Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8();
                    System.out.println("stub server got " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + request);
                }
                exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
