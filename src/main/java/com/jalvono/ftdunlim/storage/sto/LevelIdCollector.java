/*
 * Collects level ids added one at a time into a plain list, an existence list, or both, as chosen
 * by the collection mode at construction. For existence entries it asks the application, reached
 * through the levels status object, whether each level is present. Present levels get the default
 * stats, and other levels get the cached status.
 */
package com.jalvono.ftdunlim.storage.sto;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameConstants;

import java.util.ArrayList;

import levels.LevelEntry;
import levels.LevelEntryList;
import levels.LevelStats;

public final class LevelIdCollector  {
  
  public final LevelsStatusSTO levelsStatus;
  
  public final ArrayList<Integer> levelIds;
  
  public LevelEntryList levelExistence;
  
  /**
   * ONLY_IDS_LIST leaves levelExistence null, and ONLY_IDS_WITH_EXISTANCE leaves levelIds null.
   * ALL, and any other value including null, builds both.
   */
  public LevelIdCollector(LevelsStatusSTO levelsStatus, CollectionMode collectionMode) {
    this.levelsStatus = levelsStatus;
    if (collectionMode == CollectionMode.ONLY_IDS_LIST) {
      levelIds = new ArrayList<Integer>();
      levelExistence = null;
    } else if (collectionMode == CollectionMode.ONLY_IDS_WITH_EXISTANCE) {
      levelIds = null;
      levelExistence = new LevelEntryList();
    } else {
      levelIds = new ArrayList<Integer>();
      levelExistence = new LevelEntryList();
    }
  }
  
  /**
   * Duplicates are not filtered, so adding the same id twice appends it twice to each active
   * container.
   */
  public final void addLevelId(int levelId) {
    if (levelIds != null)
      levelIds.add(levelId);
    if (levelExistence != null) {
      // The level checker must be a GameApplication; any other type makes this cast throw
      // ClassCastException.
      GameApplication app = (GameApplication)LevelsStatusSTO.levelCheckerOf(levelsStatus);
      // levels already present get the default status, others the cached one
      LevelStats status;
      if (app.hasLevel(levelId))
        status = GameConstants.defaultRange;
      else
        status = app.getCachedLevelStatus(levelId);
      LevelEntry entry = new LevelEntry(levelId, status);
      // Entries and ids are appended in step, so the same index refers to the same level in both
      // lists.
      levelExistence.entries.add(entry);
      levelExistence.ids.add(levelId);
    }
  }
}
