/*
 * Lists ad sources, each with a short code and two flags; fromCode turns a code back into its
 * constant.
 */
package ads;

public enum AdNetwork {
    SITE("si", false, false),
    SELF_GAME("sg", false, false),
    ADMOB("am", true, true),
    FLURRY("fl", true, true),
    TAPJOY("tj", true, true),
    LEADBOLT("lb", true, true),
    APPFLOOD("af", true, true),
    INMOBI("im", true, true),
    VUNGLE("vu", true, true),
    CHARTBOOST("cb", true, true),
    REVMOB("rm", true, true),
    MOBFOX("mf", true, true),
    MOPUB("mp", true, true),
    MOBCLIX("mc", true, true),
    ADBUDDIZ("ab", true, true),
    STARTAPP("sa", true, true),
    MMEDIA("mm", true, true),
    APPLOVIN("al", true, true),
    UPSIGHT("us", true, true),
    SMAATO("sm", true, true),
    OGURY("og", true, true),
    APPODEAL("ad", true, true),
    ADTOAPP("at", true, true),
    AMAZON("az", true, true),
    MYTARGET("mt", true, true),
    UNITY("un", true, true),
    FACEBOOK("fb", true, true),
    IRONSOURCE("is", true, true),
    FYBER("fy", true, true),
    CAS("cs", true, true),
    YANDEX("ya", true, true),
    __FAKE("_fk", true, true);

    public final String code;
    public final boolean hasRevenue;
    public final boolean isExternal;

    /**
     * Mind the parameter order: the second argument sets isExternal and the third sets hasRevenue.
     * SITE and SELF_GAME have both flags false, and every other constant has both true.
     */
    AdNetwork(String str, boolean external, boolean revenue) {
        this.code = str;
        this.isExternal = external;
        this.hasRevenue = revenue;
    }

    /**
     * Linear search over values() that compares codes exactly and case-sensitively. An unknown
     * code yields null, and so does a null argument, because code.equals(null) is false.
     */
    public static AdNetwork fromCode(String str) {
        for (AdNetwork adNetwork : values()) {
            if (adNetwork.code.equals(str)) {
                return adNetwork;
            }
        }
        return null;
    }
}
