/*
 * Records which differences the player has found in each level in one bit array, with a fixed
 * block of slots per level. initDefault must run before the other methods, because until then the
 * array is null and any access throws NullPointerException.
 */
package com.jalvono.ftdunlim.storage.sto;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.common.storage.DefaultSTO;
import com.jalvono.common.storage.IDefaultValuesProviderSTO;
import com.jalvono.ftdunlim.template.BitArray;

public class LevelsProgressSTO extends DefaultSTO implements IMarkerGsonSerializable {
    
  /**
   * Bit index is (levelId - 1) * 10 + diffIdx: level 3, difference 2 maps to 22. levelId is
   * 1-based, and a diffIdx of 10 or more would spill into the next level's slots.
   */
  static final int DIFFS_PER_LEVEL = 10; 
  
  BitArray differencesStatus;

  public LevelsProgressSTO() {
  }

  public LevelsProgressSTO(String STOName) {
    super(STOName, null);
  }

  @Override
  public void initDefault(IDefaultValuesProviderSTO defaultsProvider) {
    differencesStatus = new BitArray();
  }

  public boolean isDiffFound(int levelId, int diffIdx) {
    Boolean res = differencesStatus.getIdxValue((levelId - 1) * DIFFS_PER_LEVEL + diffIdx);
    // A null result from the array is treated as not found.
    return (res != null) ? res : false;
  }
  
  public boolean markDiffAsFound(int levelId, int diffIdx) {
    return differencesStatus.setIdxValue((levelId - 1) * DIFFS_PER_LEVEL + diffIdx, true, true);
  }

  public boolean markDiffAsUnfound(int levelId, int diffIdx) {
    return differencesStatus.setIdxValue((levelId - 1) * DIFFS_PER_LEVEL + diffIdx, false, false);
  }

  public void reset() {
    differencesStatus.clearData();
  }

  /**
   * Walks all ten slots of the level and clears only those that are set, leaving other levels
   * untouched.
   */
  public void resetLevel(int levelId) {
    for (int df = 0; df < DIFFS_PER_LEVEL; ++df)
      if (isDiffFound(levelId, df))
        markDiffAsUnfound(levelId, df);
  }
  
  @Override
  public boolean checkForUpgrade() {
    return false;
  }
}
