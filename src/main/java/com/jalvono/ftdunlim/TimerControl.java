package com.jalvono.ftdunlim;

/**
 * Timer state queries plus reset, the only method here that changes state.
 */
public interface TimerControl {
  public long getElapsed();
  public long getStartTime();
  public void reset();
  boolean isPaused();
  boolean isRunning();
}
