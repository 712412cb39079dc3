package ad.manager;

import ads.manager.AdIdLoader;

/**
 * Background load of the advertising id. The startup run (sendStat) also sends the first-start
 * stat and then fetches the server's ad config.
 */
public final class AdIdLoadTask implements Runnable {
    public final AdIdLoader loader;
    public final boolean sendStat;

    public AdIdLoadTask(AdIdLoader loader, boolean sendStat) {
        this.loader = loader;
        this.sendStat = sendStat;
    }

    @Override
    public void run() {
        AdIdLoader.loadAdIdAndSendStat(loader, sendStat);
        if (sendStat) {
            AdManager.requestConfig(loader);
        }
    }
}
