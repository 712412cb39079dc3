/*
 * Adds starting skip and hint counts to the storage defaults provider; GameParamsSTO reads them
 * when it resets or initialises.
 */
package com.jalvono.ftdunlim.storage.sto;

import com.jalvono.common.storage.IDefaultValuesProviderSTO;

public interface GameParamsDefaultValuesProvider extends IDefaultValuesProviderSTO {
  
  public int getInitialSkipsCount();
  public int getInitialHintsCount();
}
