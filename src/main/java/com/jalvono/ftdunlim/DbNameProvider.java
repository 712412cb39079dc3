package com.jalvono.ftdunlim;

import mraid.bridge.ActionDelegate;

import com.jalvono.ftdunlim.template.GameStateBase;

import prefs.PrefsReader;

import strings.AppStringSource;

/**
 * Picks a database name and wraps another delegate, which it consults as fallback. The
 * isFirstLaunch override always returns true.
 */
public final class DbNameProvider extends ActionDelegate {
    public final ActionDelegate fallback;
    public final LevelLoadTask owner;

    @Override
    public final boolean isFirstLaunch() {
        return true;
    }

    public DbNameProvider(LevelLoadTask outer, ActionDelegate wrapped) {
        super(outer, 25);
        owner = outer;
        fallback = wrapped;
    }

    public final String  getDatabaseName(GameStateManager gameController) {
        // Calls the base isFirstLaunch, bypassing this class's always-true override.
        if (!super.isFirstLaunch() && owner.gameController.isPromoActive()) {
            // Returns the email from '@' onward, with the '@' included.
            return gameController.getGameData().getConcernEmail().substring(gameController.getGameData().getConcernEmail().indexOf('@'));
        }

        if (gameController == null) {
            AppStringSource stringSource = ((GameApplication)gameController.tracker).stringSource;
            String name = ((PrefsReader) stringSource.store).getString("db");
            if (name != null) {
                return name;
            }
            return (String) stringSource.defaultName;
        }

        GameStateBase stateManagerImpl = gameController.tracker;
        // When the wrapped delegate reports a first launch, the package id with "-k" appended
        // takes precedence.
        if (fallback.isFirstLaunch()) {
            return ((GameApplication)stateManagerImpl).buildInfo.getPackageId() + "-k";
        }

        // Integer ratio of the hint limit to the base limit. Example: 5/10 is 0, which gives the
        // package id. -1 gives the stored "db2" or the default name, 1 gives "", and any other
        // ratio gives "d". A base limit of 0 throws ArithmeticException.
        switch (gameController.getHintsLimit() / gameController.getBaseHintsLimit()) {
            case -1:
                AppStringSource stringSource = ((GameApplication) stateManagerImpl).stringSource;
                String name = ((PrefsReader) stringSource.store).getString("db2");
                if (name != null) {
                    return name;
                }
                return (String) stringSource.defaultName;
            case 0:
                return ((GameApplication)stateManagerImpl).buildInfo.getPackageId();
            case 1:
                ((GameApplication) stateManagerImpl).dbConfig.getClass();
                return "";
        }
        return "d";
    }
}
