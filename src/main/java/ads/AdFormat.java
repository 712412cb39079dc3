/*
 * Ties each ad format to the lowercase string key held in key.
 */
package ads;

public enum AdFormat {
    INTERSTITIAL("interstitial"),
    REWARDED_VIDEO("rewarded_video"),
    BANNER("banner"),
    DIALOG("dialog"),
    LIST("list");

    public final String key;

    AdFormat(String str) {
        this.key = str;
    }
}
