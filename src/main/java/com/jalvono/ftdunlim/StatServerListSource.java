package com.jalvono.ftdunlim;

import java.util.List;

/**
 * The statistic servers, for the server selector that the funnel tracker sends to: those of the
 * game data, else the application's own list.
 */
public final class StatServerListSource implements servers.ServerListSource {
    public final GameApplication host;

    public StatServerListSource(GameApplication host) {
        this.host = host;
    }

    @Override
    public final List getServers() {
        List list = ((GameData) this.host.activeGameConfig.getGameData()).getStatServers();
        if (list == null) {
            list = this.host.getStatisticServers();
        }
        return list;
    }
}
