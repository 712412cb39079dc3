/*
 * Filters levels by lock state: free only, locked only, or both.
 */
package com.jalvono.ftdunlim.storage.sto;

public enum LockFilter {
  ONLY_FREE,
  ONLY_LOCKED,
  ANY
}
