/*
 * Chooses what a LevelIdCollector fills: a plain id list, existence entries, or both.
 */
package com.jalvono.ftdunlim.storage.sto;

public enum CollectionMode {
  ONLY_IDS_LIST,
  ONLY_IDS_WITH_EXISTANCE,
  ALL
}
