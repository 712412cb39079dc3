/*
 * Names the conditions that start a preload, each with its camel-case string key.
 */
package ads;

public enum PreloadTrigger {
    BY_CUSTOM_LOGIC("byCustomLogic"),
    BY_TIME("byTime"),
    BY_END_LEVEL("byEndLevel"),
    BY_TIME_AND_END_LEVEL("byTimeAndEndLevel");

    public final String key;

    PreloadTrigger(String str) {
        this.key = str;
    }
}
