package com.cyritro.updateserver;

import com.cyritro.binfile.BinFileException;
import com.cyritro.zone.model.ZoneRules;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the time zone database update server that DefaultDatabaseUpdater downloads from
 * (the real server can't be had). Plain Java, not part of the app's behaviour: it serves
 * GET /version (the version in the served file's VERS header, as a plain integer) and
 * GET /tad-tz.appdb (the file). Point the app at it with the "update_server_url" preference or
 * the update_server_url string.
 *
 * Run: java -cp <classes> com.cyritro.updateserver.UpdateServer [host] [port] [file]
 * (defaults: localhost 8080 stubs/update-server/tad-tz.appdb; port 0 picks a free one).
 */
public class UpdateServer {

    private final HttpServer server;
    private final byte[] database;
    private final int version;

    public UpdateServer(String host, int port, File file) throws IOException, BinFileException {
        database = Files.readAllBytes(file.toPath());
        version = new ZoneRules(new ByteArrayInputStream(database)).getHeader().getVersion();
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/version", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, String.valueOf(version).getBytes("UTF-8"));
            }
        });
        server.createContext("/tad-tz.appdb", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, database);
            }
        });
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getVersion() {
        return version;
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        File file = new File(args.length > 2 ? args[2] : "stubs/update-server/tad-tz.appdb");
        UpdateServer server = new UpdateServer(host, port, file);
        server.start();
        System.out.println(String.format("Serving version %d of %s at http://%s:%d",
                server.getVersion(), file, host, server.getPort()));
    }
}
