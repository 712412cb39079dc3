/*
 * Checks that ServerSelector, fed a supplier of the server list, starts on a server and moves to
 * each other server once through next() until reset. An empty list leaves it without a server.
 * RequestFactory builds addresses and URLs from a server.
 */
package servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvono.common.storage.ServerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import urls.RequestFactory;

/**
 * The server selector moves through every server once before it gives up, and the request URLs
 * are built on its current server.
 */
public class ServerSelectorTest {

    private final ServerInfo first = new ServerInfo("srv1.example", "80", "/GameServer/rest/", 100);
    private final ServerInfo second = new ServerInfo("srv2.example", "443", "/GameServer/rest/", 100);

    @Test
    public void eachServerIsTriedOnceUntilReset() {
        // With two servers, one next() reaches the other, and the second next() returns false
        // because both were tried.
        ServerSelector selector = new ServerSelector(() -> Arrays.asList(first, second));
        ServerInfo start = selector.current;
        assertNotNull(start);
        assertTrue(selector.next());
        assertNotEquals(start, selector.current);
        HashSet<ServerInfo> seen = new HashSet<>(Arrays.asList(start, selector.current));
        assertEquals(2, seen.size());
        assertFalse(selector.next());
        selector.reset();
        assertNotNull(selector.current);
        assertTrue(selector.next());
    }

    @Test
    public void anEmptyListHasNoServer() {
        List<ServerInfo> none = new ArrayList<>();
        ServerSelector selector = new ServerSelector(() -> none);
        assertNull(selector.current);
        selector.select();
        assertNull(selector.current);
        assertFalse(selector.next());
        // With no current server, buildUrl returns null.
        assertNull(RequestFactory.buildUrl("", "config/x", selector));
    }

    @Test
    public void urlsUseTheServerAddress() {
        assertEquals("srv1.example:80/GameServer/rest/", RequestFactory.buildAddress("srv1.example", "80", "/GameServer/rest/"));
        // The test expects http for the port-80 server and https for the port-443 one; the prefix
        // path goes between the server path and the action.
        assertEquals("http://srv1.example:80/GameServer/rest/config/x?zipb64=true",
                RequestFactory.buildUrl("", "config/x?zipb64=true", first));
        assertEquals("https://srv2.example:443/GameServer/rest/android/v1/closeAd/y",
                RequestFactory.buildUrl("android/v1/", "closeAd/y", second));
    }
}
