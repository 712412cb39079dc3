/*
 * Each test starts a fresh HttpServer with two fixed handlers and loads URLs through
 * DispatchTask.loadRequest. It then waits on a latch until the callback gives the body. /plain
 * answers JSON as it is, /zipped answers the base64 text of a one-entry zip, and any other path
 * gets the server's 404 reply.
 */
package app.ftdunlim.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The HTTP client hands the body to its callback, unpacks a base64 zip body when asked to, and
 * answers null when the request fails. A server on the loopback interface stands in for the
 * game's servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatchTaskTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is read back from the bound address
        // once the server has started.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/plain", exchange -> reply(exchange, "{\"count\":3}".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/zipped", exchange -> reply(exchange, Base64.encode(zip("{\"serverVersion\":7}"), Base64.DEFAULT)));
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // The exact length is sent first, so the whole body has to be written before the stream is
        // closed.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Packs the text as the single entry config.json of an in-memory zip; closing the stream
     * finishes the archive before its bytes are taken.
     */
    private static byte[] zip(String text) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("config.json"));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * The callback may run on another thread, so the body passes through an AtomicReference. A
     * callback that is not called within 20 seconds fails the assertion rather than returning
     * null.
     */
    private static String load(String url, boolean zipped) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> body = new AtomicReference<>();
        new DispatchTask(0, '\0').loadRequest(url, response -> {
            body.set(response);
            done.countDown();
        }, zipped, false);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return body.get();
    }

    @Test
    public void bodiesReachTheCallback() throws Exception {
        assertEquals("{\"count\":3}", load(base + "/plain", false));
        // The expected body is the text inside the zip, so the client has to base64-decode the
        // reply and then unpack it; the handler ignores the query part.
        assertEquals("{\"serverVersion\":7}", load(base + "/zipped?zipb64=true", true));
    }

    @Test
    public void aFailedRequestAnswersNull() throws Exception {
        // Both a 404 and a null URL must still reach the callback, and with null.
        assertNull(load(base + "/missing", false));
        assertNull(load(null, false));
    }
}
