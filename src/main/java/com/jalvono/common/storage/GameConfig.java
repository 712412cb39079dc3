/*
 * Holds game settings: versions, promo messages, game data of type GD and two flags. serverVersion
 * starts at a sentinel, so an instance whose server version was never set reports itself invalid.
 * Equality compares every field, and isSame only delegates to equals.
 */
package com.jalvono.common.storage;

import com.jalvono.common.IMarkerGsonSerializable;

import java.util.List;

public class GameConfig<GD extends IGameData> implements IMarkerGsonSerializable {

    /**
     * Sentinel meaning no server version was set; a real version equal to this number would also
     * read as invalid.
     */
    public static final int INVALID_VERSION_NUMBER = -99911999;
    private boolean di = false;

    private List<PromoMessage> promoMessages;

    private int gameVersion;

    private int levelsVersion;

    private GD gameData;

    private boolean feOffBeRe;

    private String newPackageId;

    private int serverVersion = INVALID_VERSION_NUMBER;

    public GD getGameData() {
        return gameData;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public int getLevelsVersion() {
        return levelsVersion;
    }

    public String getNewPackageId() {
        return newPackageId;
    }

    public List<PromoMessage> getPromoMessages() {
        return promoMessages;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public boolean isDi() {
        return di;
    }

    public boolean isFeOffBeRe() {
        return feOffBeRe;
    }

    /**
     * The parameter is a raw type, so a GameConfig with any GD can be passed; the result is
     * exactly that of equals.
     */
    public boolean isSame(GameConfig gameConfig) {
        return equals(gameConfig);
    }

    /**
     * True once setServerVersion has stored any value other than the sentinel.
     */
    public boolean isValid() {
        return serverVersion != INVALID_VERSION_NUMBER;
    }

    public void setDi(boolean di) {
        this.di = di;
    }

    public void setFeOffBeRe(boolean feOffBeRe) {
        this.feOffBeRe = feOffBeRe;
    }

    public void setGameData(GD gameData) {
        this.gameData = gameData;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setLevelsVersion(int levelsVersion) {
        this.levelsVersion = levelsVersion;
    }

    public void setNewPackageId(String newPackageId) {
        this.newPackageId = newPackageId;
    }

    public void setServerVersion(int version) {
        this.serverVersion = version;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // GameConfig, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        GameConfig that = (GameConfig) o;

        if (feOffBeRe != that.feOffBeRe) return false;
        if (di != that.di) return false;
        if (gameVersion != that.gameVersion) return false;
        if (levelsVersion != that.levelsVersion) return false;
        if (serverVersion != that.serverVersion) return false;
        // Null-safe comparison: two nulls count as equal, while one null and one value do not.
        if (newPackageId != null ? !newPackageId.equals(that.newPackageId) : that.newPackageId != null)
            return false;
        if (promoMessages != null ? !promoMessages.equals(that.promoMessages) : that.promoMessages != null)
            return false;
        // gameData's own equals decides this check, so a GD without an equals override compares by
        // identity.
        if (gameData != null ? !gameData.equals(that.gameData) : that.gameData != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // 31-multiplier hash over the same eight fields that equals checks, so equal configs hash
        // alike; each boolean adds 1 or 0.
        int result = serverVersion;
        result = 31 * result + gameVersion;
        result = 31 * result + levelsVersion;
        result = 31 * result + (newPackageId != null ? newPackageId.hashCode() : 0);
        result = 31 * result + (di ? 1 : 0);
        result = 31 * result + (feOffBeRe ? 1 : 0);
        result = 31 * result + (promoMessages != null ? promoMessages.hashCode() : 0);
        result = 31 * result + (gameData != null ? gameData.hashCode() : 0);
        return result;
    }
}
