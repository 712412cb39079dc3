/*
 * Reads the device advertising ID, keeps its SHA-1 hex digest in the loader's adId, and can report
 * that digest once per install to the statistics server. It also tests the running SDK level
 * against an optional range. The report is guarded by the "k_n_i" preference flag and needs the
 * connectivity tracker to say the device is online.
 */
package ads.manager;

import ad.manager.AdManager;
import ad.manager.AdStateListener;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jalvono.common.storage.ServerInfo;
import com.jalvono.ftdunlim.AdConfig2;
import com.jalvono.ftdunlim.template.FTDLikeMainActivity;

import ads.StorageUtils;
import connectivity.ConfigProvider;
import prefs.PrefsStore;
import urls.RequestFactory;
import codec.ColorConverter;

public final class AdIdLoader extends AdManager {

    /**
     * Читает рекламный ID и, при первом вызове, отправляет его на сервер статистики
     * @param loader: AdIdLoader
     * @param sendStat: Boolean
     */
    public static void loadAdIdAndSendStat(AdIdLoader loader, boolean sendStat) {
        // The counter rises on every call, whether or not the ID can be read.
        loader.failureCount += 1;
        String adIdSub = null;
        // Any failure of the ID lookup or of hashing is swallowed, leaving adIdSub null.
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) loader.timer.getContext());
            adIdSub = StorageUtils.sha1Hex(idInfo.getId());
        }
        catch (Throwable ignored) {
        }
        // adId is overwritten on each call, so a failed read clears a value stored by an earlier
        // call.
        loader.adId = adIdSub;
        if (sendStat) {
            PrefsStore pref = loader.prefs;
            AdStateListener ai = loader.activity;
            try {
                if (!pref.preferences.getBoolean("k_n_i", false)) {
                    PrefsStore my = pref;
                    // The flag is committed before the connectivity check, so if the device is
                    // offline at this moment the report is not attempted again.
                    my.putBoolean("k_n_i", true);
                    if (my.commit() && ((ConfigProvider) ((FTDLikeMainActivity) ai).getConnectivityTracker()).isConnected()) {
                        ((AdConfig2) loader.appState).getClass();
                        // The relative path "new/<encoded package id>?adid=<digest>" is made
                        // absolute by buildStatUrl with the activity's server info.
                        String url = "new/" + ColorConverter.encode(((FTDLikeMainActivity) ai).getPackageId());
                        url = url + "?adid=" + loader.getAdId();
                        ServerInfo sinfo = ((FTDLikeMainActivity) ai).getServerInfo();
                        // The shared static request counter is post-incremented, so each report
                        // gets its own id.
                        loader.reportRequest(AdManager.nextRequestId++);
                        url = RequestFactory.buildStatUrl("", url, sinfo);
                        loader.requestClient.send(url, null, false, false);
                    }
                }
            }
            catch (Exception ignored) {
            }
        }
        String s = loader.adId;
        if ((s != null) && (s != null) && (!"null".equals(s))) {
            loader.adId.trim();
        }
    }


    /**
     * Проверяет, попадает ли текущая версия SDK в диапазон (min_so/max_so)
     * @param min_so: int (0 = любая)
     * @param max_so: int (0 = любая)
     * @return boolean (true = текущая версия SDK попадает в указанный диапазон)
     */
    public final boolean isSdkVersionInRange(int min_so, int max_so) {
        // Zero or a negative bound means no limit on that side, and set bounds are inclusive. For
        // min 21 and max 28 on SDK 30 the result is false, and with both bounds 0 it is always
        // true.
        boolean result = true;
        if ((min_so > 0) || (max_so > 0)) {

            int curr_sdk_version = Build.VERSION.SDK_INT;
            if ((min_so > 0) && (max_so > 0))
            {
                if ((curr_sdk_version < min_so) || (curr_sdk_version > max_so)) // вне диапазона
                {
                    result = false;
                }
            }
            else if (min_so > 0)
            {
                if (curr_sdk_version < min_so) // вне диапазона
                {
                    result = false;
                }
            }
            else if (max_so > 0)
            {
                if (curr_sdk_version > max_so) // вне диапазона
                {
                    result = false;
                }
            }
        }
        return result;
    }

}
