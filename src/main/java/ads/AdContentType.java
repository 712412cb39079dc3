/*
 * Maps each ad content type to its string key; ANY and NULL_OR_EMPTY use uppercase keys.
 */
package ads;

public enum AdContentType {
    INTERSTITIAL("interstitial"),
    DIALOG("dialog"),
    IMAGE("image"),
    VIDEO("video"),
    ANY("ANY"),
    NULL_OR_EMPTY("NULL_OR_EMPTY");

    public final String key;

    AdContentType(String str) {
        this.key = str;
    }
}
