package com.jalvono.common.storage;

/**
 * The game's part of the server config.
 */
public interface IGameData<GD extends IGameData> {

    boolean isInitial();

    /** Derives the parsed fields after Gson has filled the object. */
    void postProcess();

    /** Takes the values that the server config leaves out from the initial game data. */
    void setLostValues(GD initial);
}
