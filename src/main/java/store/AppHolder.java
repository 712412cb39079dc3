package store;

import com.jalvono.common.storage.STOWrapper;
import com.jalvono.ftdunlim.storage.sto.GameParamsDefaultValuesProvider;

/**
 * The registry of the game's storage slots, filled by GameApplication.onInit.
 */
public class AppHolder {

    public static STOWrapper gameParams;
    public static STOWrapper gameConfigs;
    public static STOWrapper levelsStatus;
    public static STOWrapper levelsProgress;
    /** The starting values that the game params take on a reset. */
    public static GameParamsDefaultValuesProvider defaultGameParams;
    /** The registry in use, set once the slots are filled. */
    public static AppHolder current;

    public final int kind;

    public AppHolder(int kind) {
        this.kind = kind;
    }
}
