/*
 * Promo placements on screens, each with a short code. A code's suffix follows the last word of
 * the name, e.g. GAME_WIN_SCREEN_BANNER is ws_b and MAIN_MENU_NOTICE is mm_no.
 */
package ads;

public enum PromoPlacement {
    LEVEL_PACKS_LIST_BANNER("pl_b"),
    GAME_WIN_SCREEN_BANNER("ws_b"),
    GAME_WIN_SCREEN_INTERSTITIAL("ws_i"),
    GAME_DEFAULT_REWARDED_VIDEO("def_rv"),
    GAME_DEFAULT_BANNER("def_b"),
    IN_GAME_TEXT_DIALOG("ig_td"),
    END_PACK_TEXT_DIALOG("ep_td"),
    EXIT_GAME_TEXT_DIALOG("eg_td"),
    ADS_OFF_APPS_LIST("aoa_li"),
    COINS_FOR_APPS_LIST("cfa_li"),
    MAIN_MENU_NOTICE("mm_no"),
    NEW_VER_NOTICE("nv_no"),
    MORE_LEVELS_LIST_BUTTON("ml_lb"),
    MAIN_MENU_BANNER("mm_b");

    public final String code;

    PromoPlacement(String str) {
        this.code = str;
    }
}
