/*
 * Level filters that combine download marking with embedded status, including one that accepts any
 * level.
 */
package com.jalvono.ftdunlim.storage.sto;

public enum DownloadState {
  ANY_BUT_NOT_EMBEDDED,
  MARKED_AS_DOWNLOADED_OR_EMBEDDED,
  MARKED_AS_DOWNLOADED_NOT_EMBEDDED,
  ANY
}
