package app.update;

import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameData;

import java.util.List;

import servers.ServerListSource;

/**
 * The servers that update checks go to: those of the game config, else the built-in ones.
 */
public final class UpdateServerSource implements ServerListSource {

    public final GameApplication app;

    public UpdateServerSource(GameApplication app) {
        this.app = app;
    }

    @Override
    public List<ServerInfo> getServers() {
        List<ServerInfo> servers = ((GameData) this.app.activeGameConfig.getGameData()).getUpdateServers();
        if (servers != null) {
            return servers;
        }
        return this.app.getUpdateServers();
    }
}
