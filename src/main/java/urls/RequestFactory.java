package urls;

import com.jalvono.common.storage.ServerInfo;

import servers.ServerSelector;

/**
 * Builds request URLs on the game's servers: address of the server, then base and path.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    /**
     * The setting that points every server of the game at one host:port of this machine (the
     * game-server stand-in, stubs/gameserver), e.g. -Dftd.server=127.0.0.1:8765. Unset, the
     * servers' own hosts are used.
     */
    public static final String SERVER_PROPERTY = "ftd.server";

    /** ip:port/name, the server part of a URL after its scheme. */
    public static String buildAddress(String ip, String port, String name) {
        String server = System.getProperty(SERVER_PROPERTY, "");
        StringBuilder address = new StringBuilder(server.length() > 0 ? server : ip);
        if (server.length() == 0 && port != null && port.length() > 0) {
            address.append(':').append(port);
        }
        if (name != null) {
            address.append(name);
        }
        return address.toString();
    }

    /** The URL of path under base on the server (https on port 443); null without a server. */
    public static String buildUrl(String base, String path, ServerInfo server) {
        if (server == null) {
            return null;
        }
        String scheme = "443".equals(server.getPort()) && System.getProperty(SERVER_PROPERTY, "").length() == 0 ? "https://" : "http://";
        return scheme + buildAddress(server.getIp(), server.getPort(), server.getName()) + base + path;
    }

    /** The URL of path under base on the selector's current server; null without a server. */
    public static String buildUrl(String base, String path, ServerSelector selector) {
        return buildUrl(base, path, selector != null ? selector.current : null);
    }

    public static String buildServerUrl(String base, String path, ServerInfo server) {
        return buildUrl(base, path, server);
    }

    public static String buildStatUrl(String base, String path, ServerInfo server) {
        return buildUrl(base, path, server);
    }

    public static String buildResourceUrl(String base, String path, ServerSelector selector) {
        return buildUrl(base, path, selector);
    }

    public static String createRequest(String base, String path, ServerSelector selector) {
        return buildUrl(base, path, selector);
    }
}
