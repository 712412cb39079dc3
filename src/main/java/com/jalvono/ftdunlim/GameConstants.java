/*
 * Shared game constants. Because this is an interface, every field is implicitly public static
 * final and is set once when the interface is initialized, and implementing classes such as
 * MilestoneConfig can use the fields without qualification. The three seed fields take their
 * values from static helper methods; the other fields are literal tables, feature keys and product
 * prices.
 */
package com.jalvono.ftdunlim;

import levels.LevelStats;
import billing.ProductPrice;

public interface GameConstants {
    LevelStats defaultRange = new LevelStats(0, 2);
    /** The found-difference appearing mode when none is stored: choice 1, the normal one. */
    int defaultAppearingMode = 1;
    /** The timed mode when none is stored: choice 1, no time limit ("0"). */
    int defaultTimedMode = 1;
    /** The tutorial type when the config cannot be read: choice 1, as for GameData's default type 0. */
    int defaultTutorialType = 1;
    /**
     * Set by initSeedM() during interface initialization, so its value is 1; seedN is likewise 1
     * and seedO is 5.
     */
    int seedM = initSeedM();
    int seedN = initSeedN();
    /**
     * GameSessionStats sends per-level lose, skip and complete events only when the current level
     * equals one of these values, so levels such as 21 or 26 produce no level event.
     */
    int[] levelNumbers = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 25, 30, 40, 50, 75, 100, 150, 200, 300, 500, 1000, 1500, 2000, 2500, 3000, 3500, 3900, 4000, 4100, 4500, 5000};
    int[] hintLevels = new int[]{1, 2, 3, 4, 5, 7, 10, 15, 16, 20, 50, 100, 500};
    int seedO = initSeedO();
    int[] levelSequence = new int[]{3841, 3845, 3705, 3717, 2615, 3669, 3261, 3774, 3842, 2967, 3732, 1628, 3432, 2358, 3491, 2713, 3797, 1662, 3785, 1950};
    String[] encodedStrings = new String[]{"Z^^U^}VYUp|f\u007f|~P.`'UVFR", "PWWYUWG.W[__TUq]UWGSW\u007f", "!BYPz{#%AwG\"#ze`|]oQ\"", "|PHH\u007fHp {Owst,`^{j.SQ3Mz", "zvTQWh.l!SJ^Wb_*A_~MmwOK", "Si`Xc.*.KnN)vHOLO6_6TUJQw", "},&b|pZvlSzC@AR:xOBD#", "X\"|wG!Oo\u007fX[DFB$/uF/RCN", "VW#\u007fA-%x%cX> ZWP@\u007f:c\"", "nDO&U|9qdTtA|W!SLfSuyQ", "{~>W#lD! XC%^ys P!]!Y", "sPZ\u007fCSdp vqx@$XsEM[Ds", ":zVf!!|qf\u007fgQaWTf@[VtA", "]TKJWHiRN~JtBkYQIH(`lSs}", "\u007fsdF}Wb }Sv$c,aYZYZx", "x{M}oT Dr%&'T%]A,xswC", "SVIAO,|nmn{*ow][st/X|vV]w", "F}W}!DY_GJO_OL"};
    /**
     * defaultFeatures holds a single entry from this list, common_access_pack.
     */
    String[] featureNames = new String[]{"all_features", "ads_off", "unlim_skip", "unlim_hint", "nbo_user", "common_access_pack"};
    String[] defaultFeatures = new String[]{"common_access_pack"};
    /**
     * The second argument is the displayed price times 1,000,000, so 5.99 USD becomes 5990000L and
     * 1.09 USD becomes 1090000L.
     */
    ProductPrice skuAllFeatures = new ProductPrice("5.99 USD", 5990000L, "USD");
    ProductPrice skuAdsOff = new ProductPrice("3.99 USD", 3990000L, "USD");
    ProductPrice skuUnlimHint = new ProductPrice("1.99 USD", 1990000L, "USD");
    ProductPrice skuUnlimSkip = new ProductPrice("1.99 USD", 1990000L, "USD");
    ProductPrice skuCommonAccessPack = new ProductPrice("1.09 USD", 1090000L, "USD");

    /**
     * Static interface method; it runs while the fields are being initialized and always returns
     * 1.
     */
    static  int initSeedM() {
        return 1;
    }

    static  int initSeedN() {
        return 1;
    }

    static   int initSeedO() {
        return 5;
    }
}
