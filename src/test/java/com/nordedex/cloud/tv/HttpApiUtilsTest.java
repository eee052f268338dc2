/*
 * Checks HttpApiUtils against a local echo server that runs for one test at a time. Each test gets
 * a connected client from request(), which always sends the X-Test header. It then calls get or
 * post, reads the status and getResponseContent, and disconnects. The GET test covers a 200 and a
 * 404. The POST test covers form encoding of the sent values.
 */
package com.nordedex.cloud.tv;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.nordedex.cloud.tv.utils.HttpApiUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * HttpApiUtils against a loopback server of the test's own: /echo answers with the method, the
 * X-Test header and the request body; /missing answers 404 with a body.
 */
public class HttpApiUtilsTest extends AppTestSupport {
    private HttpServer echo;
    private String base;

    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the system pick a free loopback port, so runs don't clash. A backlog of 0
        // takes the system default.
        echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            // The request body is read before answering, even for GET, where it is empty.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/echo");
            // For GET the echo is "GET sent\n" with nothing after it. The tests expect "GET sent",
            // so getResponseContent is expected to drop that line break.
            byte[] answer = (found ? exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + "\n" + body
                    : "no such page").getBytes(StandardCharsets.UTF_8);
            // The exact length is sent before the body. Closing the stream below then ends the
            // exchange.
            exchange.sendResponseHeaders(found ? 200 : 404, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        echo.start();
        base = AppTestSupport.address(echo);
    }

    @After
    public void stopEcho() {
        echo.stop(0);
    }

    /**
     * Each setting is applied before connect(). post=true turns on output, which post() needs for
     * writing the form body.
     */
    private HttpApiUtils request(String path, boolean post) throws Exception {
        HttpApiUtils http = new HttpApiUtils();
        http.setUrl(base + path);
        ContentValues headers = new ContentValues();
        headers.put("X-Test", "sent");
        http.setHeaders(headers);
        http.setTimeOut(5);
        http.setDoOutput(post);
        http.connect();
        return http;
    }

    @Test
    public void getReturnsTheBodyOrOnAnErrorStatusTheErrorBody() throws Exception {
        HttpApiUtils http = request("/echo", false);
        assertEquals(HttpApiUtils.httpOk, http.get());
        assertEquals("GET sent", http.getResponseContent());
        http.disconnect();

        // The 404 test pins two results: get() returns the status code itself, and the error
        // page's body is still readable as the response content.
        http = request("/missing", false);
        assertEquals(404, http.get());
        assertEquals("no such page", http.getResponseContent());
        http.disconnect();
    }

    @Test
    public void postSendsTheValuesFormEncoded() throws Exception {
        HttpApiUtils http = request("/echo", true);
        ContentValues values = new ContentValues();
        // The space becomes "+" and "&" becomes "%26", so a literal ampersand can't split the
        // pair.
        values.put("q", "a b&c");
        assertEquals(HttpApiUtils.httpOk, http.post(values));
        assertEquals("POST sentq=a+b%26c", http.getResponseContent());
        http.disconnect();
    }
}
