package servers;

import com.jalvono.common.storage.ServerInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Picks the server that requests go to from a source's list, by weight, and moves on to an
 * untried one when a request fails.
 */
public class ServerSelector {

    private static final Random random = new Random();

    public final ServerListSource source;
    /** The server that requests go to now; null when the list is empty. */
    public ServerInfo current;
    private final HashSet<ServerInfo> tried = new HashSet<>();

    public ServerSelector(ServerListSource source) {
        this.source = source;
        this.current = pick();
        if (this.current != null) {
            this.tried.add(this.current);
        }
    }

    private List<ServerInfo> servers() {
        List<ServerInfo> servers = null;
        try {
            servers = this.source.getServers();
        } catch (Exception e) {
        }
        return servers != null ? servers : new ArrayList<ServerInfo>();
    }

    /** A server not tried yet, drawn by weight (servers of weight 0 or less count as 1). */
    private ServerInfo pick() {
        ArrayList<ServerInfo> candidates = new ArrayList<>();
        long total = 0;
        for (ServerInfo server : servers()) {
            if (server != null && !this.tried.contains(server)) {
                candidates.add(server);
                total += Math.max(1, server.getWeight());
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        long roll = (long) (random.nextDouble() * total);
        for (ServerInfo server : candidates) {
            roll -= Math.max(1, server.getWeight());
            if (roll < 0) {
                return server;
            }
        }
        return candidates.get(candidates.size() - 1);
    }

    /** Makes sure a server is chosen when the list has one. */
    public synchronized void select() {
        if (this.current == null) {
            this.current = pick();
            if (this.current != null) {
                this.tried.add(this.current);
            }
        }
    }

    /** Moves to a server not tried since the last reset; false when none is left. */
    public synchronized boolean next() {
        ServerInfo server = pick();
        if (server == null) {
            return false;
        }
        this.tried.add(server);
        this.current = server;
        return true;
    }

    /** Forgets the tried servers and draws the current one again. */
    public synchronized void reset() {
        this.tried.clear();
        this.current = pick();
        if (this.current != null) {
            this.tried.add(this.current);
        }
    }
}
