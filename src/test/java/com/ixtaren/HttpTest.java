/*
 * Robolectric tests of Http.SendDataByUrl and GameActivity.requestHttpGet against the JDK's
 * HttpServer on a free local port. The handler saves the method, Content-Type and body of the last
 * request in received. It answers "body of <path>", with status 200 for paths starting /ok and 404
 * otherwise, and stalls about 2 s for /ok/late. The tests expect engine results as HttpEvent(id,
 * state, body): 0 on connect, 1 with the body on success, and 2 with null on failure.
 */
package com.ixtaren;

import static mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines.all;
import static mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.locks.LockSupport;

import mobi.alsanex.mong.mgh.kiemhiep.mkh.EngineLines;
import mobi.alsanex.mong.mgh.kiemhiep.mkh.StartGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Against a server of the test's own on this machine: /ok answers 200, /ok/late 200 after 2 s, /missing 404. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private HttpServer server;
    private String base;
    private String received;

    @Before
    public void start() throws Exception {
        EngineLines.listen();
        StartGame.start();
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter and the (?s).* match read the whole request body as one string,
            // line breaks included.
            received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").findInLine("(?s).*");
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/ok/late")) {
                // Holds the answer for about 2 s, longer than the 1 s timeout the stalled-response
                // test gives.
                LockSupport.parkNanos(2_000_000_000L);
            }
            byte[] body = ("body of " + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.startsWith("/ok") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    @Test
    public void getDeliversConnectedThenTheBodyOnTheGlThread() throws Exception {
        // A last argument of 0 is expected to send a GET with Content-Type text/plain. The connect
        // event 0 must come before the body event 1.
        Http.SendDataByUrl(7, base + "/ok", null, 5, false, 0);
        assertTrue(heard("HttpEvent(7, 1, body of /ok)"));
        assertTrue(all().contains("HttpEvent(7, 0, null)\nHttpEvent(7, 1, body of /ok)"));
        assertTrue(received.startsWith("GET text/plain"));
    }

    @Test
    public void postSendsTheBodyWithItsContentType() throws Exception {
        // A last argument of 1 sends the bytes as a POST with application/json, and the handler
        // sees them unchanged.
        Http.SendDataByUrl(8, base + "/ok", "{\"a\":1}".getBytes(StandardCharsets.UTF_8), 5, false, 1);
        assertTrue(heard("HttpEvent(8, 1, body of /ok)"));
        assertEquals("POST application/json {\"a\":1}", received);
    }

    @Test
    public void badUrlOrErrorStatusDeliversFailure() throws Exception {
        // An unparsable URL and a 404 both end in state 2, and the 404 still reports connect 0
        // first.
        Http.SendDataByUrl(9, "not a url", null, 5, false, 0);
        assertTrue(heard("HttpEvent(9, 2, null)"));
        Http.SendDataByUrl(10, base + "/missing", null, 5, false, 0);
        assertTrue(heard("HttpEvent(10, 2, null)"));
        assertTrue(all().contains("HttpEvent(10, 0, null)"));
    }

    @Test
    public void aStalledResponseFailsAfterTheCallersTimeout() throws Exception {
        // A timeout of 1 against the 2 s stall must end in failure rather than the late body.
        Http.SendDataByUrl(11, base + "/ok/late", null, 1, false, 0);
        assertTrue(heard("HttpEvent(11, 2, null)"));
    }

    @Test
    public void plainGetAnswersTheBodyOnlyFor200() throws Exception {
        // requestHttpGet answers the body only for status 200 and null for the 404.
        assertEquals("body of /ok", GameActivity.requestHttpGet(base + "/ok"));
        assertNull(GameActivity.requestHttpGet(base + "/missing"));
    }
}
