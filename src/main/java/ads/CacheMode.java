/*
 * Two cache modes, each carrying the string key it is stored under.
 */
package ads;

public enum CacheMode {
    WITH_PRELOAD("withPreload"),
    AUTO_CACHE("autoCache");

    public final String key;

    CacheMode(String str) {
        this.key = str;
    }
}
