/*
 * Storage object that holds the game config and levels config as raw JSON strings, which callers
 * read and replace through plain getters and setters. The named constructor passes a null defaults
 * provider to DefaultSTO. Default initialisation sets nothing, so both strings stay null until a
 * setter runs, and checkForUpgrade always reports that no upgrade is needed.
 */
package com.jalvono.ftdunlim.storage.sto;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.common.storage.DefaultSTO;
import com.jalvono.common.storage.IDefaultValuesProviderSTO;

public class GameConfigsSTO extends DefaultSTO implements IMarkerGsonSerializable {

  private String gameConfigJsonData, levelsConfigJsonData;
  
  public GameConfigsSTO() {
  }

  public GameConfigsSTO(String STOName) {
    super(STOName, null);
  }
  
  public String getGameConfigJsonData() {
    return gameConfigJsonData;
  }

  public String getLevelsConfigJsonData() {
    return levelsConfigJsonData;
  }
  
  public void setGameConfigJsonData(String data) {
    gameConfigJsonData = data;
  }
  
  public void setLevelsConfigJsonData(String data) {
    levelsConfigJsonData = data;
  }

  /**
   * Deliberately empty: a freshly initialised object keeps both JSON strings null.
   */
  @Override
  public void initDefault(IDefaultValuesProviderSTO defaultsProvider) {
  }

  @Override
  public boolean checkForUpgrade() {
    return false;
  }

}
