/*
 * Picks a database name string for a game controller, while reporting itself as a first launch.
 * getDatabaseName checks its cases in order. First, the concern email domain when the inherited
 * launch check fails and a promo is active. Next, a configured "db" value when no controller is
 * given. Then the package id plus "-k" when the wrapped check reports first launch. Last, a choice
 * keyed on the hints-limit ratio.
 */
package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.template.GameStateBase;

import strings.StringSource;

public final class DbNameProvider extends LaunchCheck {
    public final LaunchCheck fallback;
    public final LevelLoadTask owner;

    /**
     * Always true, unlike the inherited check that getDatabaseName reaches through super in its
     * first branch.
     */
    @Override
    public final boolean isFirstLaunch() {
        return true;
    }

    public DbNameProvider(LevelLoadTask outer, LaunchCheck wrapped) {
        super(outer, 25);
        owner = outer;
        fallback = wrapped;
    }

    public final String  getDatabaseName(GameController gameController) {
        if (!super.isFirstLaunch() && owner.presenter.isPromoActive()) {
            return gameController.getGameData().getConcernEmail().substring(gameController.getGameData().getConcernEmail().indexOf('@'));
        }

        if (gameController == null) {
            StringSource stringSource = ((GameApplication)owner.presenter.gameState).stringProvider;
            String name = stringSource.configStore.lookup("db");
            if (name != null) {
                return name;
            }
            return stringSource.missedText;
        }

        GameStateBase stateManagerImpl = gameController.gameState;
        if (fallback.isFirstLaunch()) {
            return ((GameApplication)stateManagerImpl).idSource.getPackageId() + "-k";
        }

        // Integer division of the hint limit by the base limit. 10 over 10 gives 1 and an empty
        // name, 5 over 10 gives 0 and the package id, and -10 over 10 gives -1 and the db2 value.
        // 20 over 10 gives 2, which falls through to "d".
        switch (gameController.getHintsLimit() / gameController.getBaseHintsLimit()) {
            case -1:
                StringSource stringSource = ((GameApplication) stateManagerImpl).stringProvider;
                String name = stringSource.configStore.lookup("db2");
                if (name != null) {
                    return name;
                }
                return stringSource.missedText;
            case 0:
                return ((GameApplication)stateManagerImpl).idSource.getPackageId();
            case 1:
                ((GameApplication) stateManagerImpl).adConfig.getClass();
                return "";
        }
        return "d";
    }
}
