package servers;

import com.jalvono.common.storage.ServerInfo;

import java.util.List;

/**
 * Gives the servers that a kind of request may go to.
 */
public interface ServerListSource {

    List<ServerInfo> getServers();
}
