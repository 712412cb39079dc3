package com.jalvono.ftdunlim;

import java.util.List;

public final class ServerListProvider implements servers.ServerListSource {
    public final int mode;
    public final GameApplication host;

    public ServerListProvider(GameApplication host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * Mode 0 returns config servers, mode 2 the ad statistic servers, mode 3 the reward servers
     * (those of the built-in config when the game data has none); any other mode returns download
     * servers. When the game data returns null, the application's own list is used instead.
     */
    @Override
    public final List getServers() {
        List list;
        GameApplication app;
        switch (this.mode) {
            case 0:
                app = this.host;
                list = ((GameData) app.activeGameConfig.getGameData()).getConfigServers();
                if (list == null) {
                    list = app.getMultyGameServers();
                }
                break;
            case 2:
                list = this.host.getAdStatisticServers();
                break;
            case 3:
                app = this.host;
                list = ((GameData) app.activeGameConfig.getGameData()).getRewardServers();
                if (list == null) {
                    list = ((GameData) app.getGameData()).getRewardServers();
                }
                break;
            default:
                app = this.host;
                list = ((GameData) app.activeGameConfig.getGameData()).getDownloadServers();
                if (list == null) {
                    list = app.getDownloadServers();
                }
        }

        return list;
    }
}
