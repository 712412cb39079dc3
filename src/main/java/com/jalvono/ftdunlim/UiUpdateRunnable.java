/*
 * Runnable for GameFragment's UI work, with the action picked by the type given at construction.
 * Most types are one-shot view changes or listener reports. Type 9 is a loop that runs while
 * viewActive holds and posts a type 15 frame to uiHandler. The renderEnabled flag passes control
 * between them: the loop clears it before posting, and the frame sets it again after updateFrame,
 * so no new frame is posted until the last one has run.
 */
package com.jalvono.ftdunlim;

import com.jalvono.ftdunlim.template.ResultHandler;

import payloads.TimerInfo;

public final class UiUpdateRunnable implements Runnable {

    public final GameFragment game;
    public final int type;

    public UiUpdateRunnable(GameFragment game, int type) {
        this.type = type;
        this.game = game;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Full opacity, the opposite of type 12.
                GameFragment.setImageAlphaAll(this.game, 255);
                return;
            case 1:
                try {
                    // Sends code 18 to the listener, and any error from it is ignored.
                    ResultHandler handler = this.game.listener;
                    if (handler != null) {
                        handler.onResult(18, null);
                    }
                } catch (Exception e) {
                }
                return;
            case 2:
                this.game.hintNextButton.setVisibility(0);
                return;
            case 3: {
                GameFragment game2 = this.game;
                try {
                    if (game2.level == null || game2.listener == null) {
                        return;
                    }
                    // A negative timedLimit means no limit and is reported as -1. Otherwise the
                    // time left is computed: a limit of 60 with 75.4 elapsed gives max(0, 60 - 75)
                    // = 0.
                    int timeLeft = game2.timedLimit;
                    if (timeLeft >= 0) {
                        timeLeft = Math.max(0, timeLeft - ((int) game2.timedElapsed));
                    } else {
                        timeLeft = -1;
                    }
                    // Reports code 16 with the found count, the item total and the time left.
                    game2.listener.onResult(16, new TimerInfo(game2.level.getFoundCount(), game2.level.getItems().size(), timeLeft));
                } catch (Exception e2) {
                }
                return;
            }
            case 4: {
                GameFragment game3 = this.game;
                try {
                    game3.getData().getClass();
                    // The indicator shows only when Nbo is not purchased, the ads settings ask for
                    // it and ads are enabled. 0 is VISIBLE and 4 is INVISIBLE.
                    boolean show = !GameController.isNboPurchased() && game3.getData().getAdsSettings().isShowAdIndicator() && game3.getData().isAdsEnabled();
                    game3.infoImage.setVisibility(show ? 0 : 4);
                } catch (Exception e3) {
                }
                return;
            }
            case 5:
                try {
                    this.game.hintArrow.setImageResource(R.drawable.tutorial_tap_finger);
                } catch (Exception e4) {
                }
                return;
            case 6:
                try {
                    // Any other tutorialVariant leaves the current icon in place.
                    switch (this.game.tutorialVariant) {
                        case 0:
                            this.game.hintArrow.setImageResource(R.drawable.tutorial_pinch_start);
                            break;
                        case 1:
                            this.game.hintArrow.setImageResource(R.drawable.tutorial_doubletap_start);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e5) {
                }
                return;
            case 7:
                this.game.hintNextButton.setVisibility(0);
                return;
            case 8:
                try {
                    GameFragment game8 = this.game;
                    game8.animateMenuItem(R.id.menu_need_ads, game8.menu);
                } catch (Exception e6) {
                }
                return;
            case 9: {
                GameFragment game4 = this.game;
                // A negative loopStartTime marks the first run, and the second counter starts from
                // 0 at that point.
                if (game4.loopStartTime < 0L) {
                    game4.loopStartTime = System.currentTimeMillis();
                    this.game.lastSecond = 0L;
                }
                while (this.game.viewActive) {
                    long now = System.currentTimeMillis();
                    GameFragment game5 = this.game;
                    long second = (now - game5.loopStartTime) / 1000L;
                    // Once per new second, the frame count becomes measuredFps and the counters
                    // and sleep debt reset. For example, 58 frames in a second gives measuredFps
                    // 58.
                    if (second > game5.lastSecond) {
                        game5.lastSecond = second;
                        this.game.sleepDebtMs = 0L;
                        GameFragment game6 = this.game;
                        game6.measuredFps = game6.frameCount;
                        this.game.frameCount = 0;
                        this.game.renderCounter = 0;
                    }
                    long sleepTimeMs;
                    // A new frame is posted only after the previous one has finished, and the loop
                    // then waits FRAME_DELAY_MS. Otherwise it polls at the larger of FRAME_STEP_MS
                    // and half of FRAME_DELAY_MS.
                    if (this.game.renderEnabled) {
                        this.game.renderEnabled = false;
                        sleepTimeMs = GameFragment.FRAME_DELAY_MS;
                        this.game.lastFrameTime = System.currentTimeMillis();
                        try {
                            this.game.uiHandler.post(new UiUpdateRunnable(this.game, 15));
                        } catch (Exception e7) {
                            // If the post fails, renderEnabled is set back so the next pass tries
                            // again.
                            this.game.frameFailTime = System.currentTimeMillis();
                            this.game.renderEnabled = true;
                        }
                    } else {
                        sleepTimeMs = Math.max(GameFragment.FRAME_STEP_MS, GameFragment.FRAME_DELAY_MS / 2);
                    }
                    try {
                        // Sleeps shorter than FRAME_STEP_MS are skipped.
                        if (sleepTimeMs >= GameFragment.FRAME_STEP_MS) {
                            Thread.sleep(sleepTimeMs);
                        }
                    } catch (InterruptedException e8) {
                        // When interrupted while a timed frame is allowed, the loop sleeps only
                        // what is left of the frame delay. An overrun, such as -4 ms left, adds 4
                        // to sleepDebtMs and starts the next pass.
                        if (this.game.renderEnabled && this.game.lastFrameTime > -1L) {
                            long now2 = System.currentTimeMillis();
                            GameFragment game10 = this.game;
                            long elapsed = now2 - game10.lastFrameTime;
                            long sleepTimeMs2 = GameFragment.FRAME_DELAY_MS - elapsed;
                            if (sleepTimeMs2 < 0L) {
                                long debt = game10.sleepDebtMs;
                                game10.sleepDebtMs = Math.abs(sleepTimeMs2) + debt;
                                continue;
                            }
                            // Debt is paid from the time left. With 10 ms left and a debt of 4,
                            // the loop sleeps 6 and clears the debt; with a debt of 15, it sleeps
                            // 0 and leaves 5.
                            if (game10.sleepDebtMs > 0L) {
                                if (sleepTimeMs2 >= this.game.sleepDebtMs) {
                                    sleepTimeMs2 -= this.game.sleepDebtMs;
                                    this.game.sleepDebtMs = 0L;
                                } else {
                                    this.game.sleepDebtMs -= sleepTimeMs2;
                                    sleepTimeMs2 = 0L;
                                }
                            }
                            if (sleepTimeMs2 >= GameFragment.FRAME_STEP_MS) {
                                try {
                                    // Only 96% of the time left is slept, so 10 ms becomes 9.
                                    Thread.sleep((int) (sleepTimeMs2 * 0.96F));
                                } catch (InterruptedException e9) {
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 10:
                try {
                    this.game.hintIcon.setVisibility(4);
                } catch (Exception e10) {
                }
                return;
            case 11: {
                GameFragment game12 = this.game;
                try {
                    // At level end, shows the hint button, may show the exit offer and then
                    // updates the counter. Errors in any step are ignored.
                    game12.hintButton.setVisibility(0);
                    if (!game12.getData().getAdsSettings().isCallEndLevelInterstitialAfterClickNextBttn()) {
                        game12.showExitOffer();
                    }
                    game12.postCounterUpdate();
                } catch (Exception e11) {
                }
                return;
            }
            case 12:
                GameFragment.setImageAlphaAll(this.game, 0);
                return;
            case 15: {
                // One frame of the game loop on the UI thread: the time since the previous frame
                // drives every timer, then the loop may post the next frame.
                GameFragment game15 = this.game;
                long frameStart = System.currentTimeMillis();
                // The first frame, with lastFrameEndTime still negative, gets a delta of 0. Later
                // frames get the seconds since the last frame, so 40 ms gives 0.04.
                float delta = game15.lastFrameEndTime < 0L ? 0.0F : (frameStart - game15.lastFrameEndTime) / 1000.0F;
                game15.lastFrameEndTime = frameStart;
                game15.frameCount++;
                game15.renderCounter++;
                try {
                    game15.updateFrame(delta, true);
                } finally {
                    // The finally block re-enables rendering even when updateFrame throws, so the
                    // loop keeps posting frames.
                    game15.renderEnabled = true;
                }
                return;
            }
            case 13:
                // Types 13 and 14, and any unlisted type, restart the level only while the first
                // hint shows.
                if (this.game.firstHintVisible) {
                    this.game.startLevel();
                }
                return;
            case 14:
                if (this.game.firstHintVisible) {
                    this.game.startLevel();
                }
                return;
            default:
                if (this.game.firstHintVisible) {
                    this.game.startLevel();
                }
                return;
        }
    }
}
