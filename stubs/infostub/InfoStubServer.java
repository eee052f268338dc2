/*
 * Stand-in for the app's own info server, which can't be reached from here. On loopback only, it
 * answers GET /info with the JSON of a data file, the app's start-up info:
 *   {"show_pic_num": <number>, "live_data": [{"title", "imageUrl", "videoId"}, ...]}
 * Any other path gets 404. Start: java stubs/infostub/InfoStubServer.java <port> <data file>, then
 * set the app's youtube_info preference info_url to http://127.0.0.1:<port>/info.
 */
package infostub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class InfoStubServer {
    public static final String PATH = "/info";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Info server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /**
     * Serves the data file on a loopback port (0 picks a free one) until the server is stopped.
     */
    public static HttpServer start(int port, String dataFile) throws IOException {
        byte[] info = Files.readAllBytes(Paths.get(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, info));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, byte[] info) throws IOException {
        boolean found = exchange.getRequestURI().getPath().equals(PATH);
        byte[] body = found ? info : "{\"error\": \"not found\"}".getBytes();
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
