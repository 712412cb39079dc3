/*
 * Runs the play screen: it chooses, downloads or loads a level and then lets the player find the
 * level's items on a picture shown in two image views. When an item is found it is drawn with a
 * ring, or, in appearing mode 3, faded out through the trail list. The constructor starts a worker
 * thread that runs UiUpdateRunnable type 9. updateFrame advances the timers, fades and per-state
 * work, choosing its branch by ChoiceMapper.ordinal of stepState, which setState assigns. A
 * tutorial state machine stored in GameParamsSTO steps through handleTutorialAction and
 * dispatchTutorialState, while the menu hint and skip counters are refreshed on the UI thread.
 * trailEntries is shared between threads under trailLock, and the per-session level id sets are
 * created lazily under levelSetsLock.
 */
package com.jalvono.ftdunlim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ad.manager.StringHolder;
import ads.manager.AdManager;
import counters.LevelCompletedTask;
import dialogaction.DialogAction;
import dialogs.PromptSpec;
import app.dialog2.AccessDialog;
import app.dialog2.LevelLockedDialog;
import enums.ChoiceMapper;
import levels.LevelEntryList;
import listeners.AttacherListener;
import levels.LevelPick;
import levels.LevelStats;
import network.FailReason;
import payloads.AccessInfo;
import payloads.LevelCounts;
import payloads.LevelData;
import payloads.OfferInfo;
import payloads.ResultData;
import payloads.TimerInfo;
import payloads.TutorialInfo;
import prefs.PrefsStore;
import tasks.TaskCallback;
import store.AppHolder;
import zoom.ZoomAttacher;

import com.google.gson.Gson;
import com.jalvono.common.funnel.FunnelTracker;
import com.jalvono.ftdunlim.storage.Level;
import com.jalvono.ftdunlim.storage.LevelItem;
import com.jalvono.ftdunlim.storage.sto.DownloadState;
import com.jalvono.ftdunlim.storage.sto.GameParamsSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsProgressSTO;
import com.jalvono.ftdunlim.storage.sto.LevelsStatusSTO;
import com.jalvono.ftdunlim.storage.sto.LockFilter;
import com.jalvono.ftdunlim.template.BaseTemplateFragment;
import com.jalvono.ftdunlim.template.DialogCallbackRunnable;
import com.jalvono.ftdunlim.template.DownloadCallback;
import com.jalvono.ftdunlim.template.DownloadQueue;
import com.jalvono.ftdunlim.template.DownloadTask;
import com.jalvono.ftdunlim.template.ResultHandler;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class GameFragment extends BaseTemplateFragment<GameController, MainActivity> {

    /**
     * Target frame spacing for 40 frames per second: 1000 / 40 = 25 ms, and FRAME_STEP_MS splits
     * it into steps of 25 / 5 = 5 ms.
     */
    public static final int FRAME_DELAY_MS = 1000 / 40;
    public static final int FRAME_STEP_MS = FRAME_DELAY_MS / 5;
    /**
     * Per-item tile images, indexed by LevelItem.getIdx() in drawItemBitmap. releaseBitmaps clears
     * the array.
     */
    public Bitmap[] tileBitmaps;
    /**
     * Tracks whether the notice panel currently shows the second hint. setSecondHintVisible sets
     * it, and startLevel clears it before each new level.
     */
    public boolean secondHintVisible;
    /**
     * The canvas the found-item rings and hint pulses are painted on. drawFoundItemsOnBack
     * repaints it from backgroundBitmap, and releaseBitmaps nulls it along with backBufferCanvas.
     */
    public Canvas backCanvas;
    public boolean firstHintVisible;
    /**
     * Canvas for the picture with item tiles. drawAllItems repaints the background and tiles here,
     * and drawItemBitmap writes each tile at the item's top-left corner.
     */
    public Canvas frontCanvas;
    /**
     * Item the tutorial tap step points at, taken from getTutorialTargetItem when tutorial state 2
     * is entered. The arrow position and the auto-find on back or next both use it.
     */
    public LevelItem tutorialItem;
    /**
     * Screen position for the tutorial tip, in pixels relative to the visible image rectangle,
     * computed in dispatchTutorialState and sent with tip type 2.
     */
    public int hintX;
    /**
     * Buffer canvases that highlightItem draws rings onto. releaseBitmaps detaches their bitmaps
     * and clears them together with backCanvas and frontCanvas.
     */
    public Canvas backBufferCanvas;
    public int hintY;
    public Canvas frontBufferCanvas;
    public ImageView hintArrow;
    /**
     * Zoom controllers for the two image views, built by createZoomAttacher. Tutorial state 4 and
     * startHintAnimation reset both to scale 1.
     */
    public ZoomAttacher frontZoomAttacher;
    public ZoomAttacher backZoomAttacher;
    public TextView firstCounterBadge;
    public TextView secondCounterBadge;
    public Button hintButton;
    public TextView actionText;
    public ImageView hintIcon;
    /**
     * A fading offer shown during play. While the flag is set, updateFrame counts foundOfferTimer
     * down, fades the view over the last 1.5 s and posts UiUpdateRunnable type 10 when it reaches
     * zero.
     */
    public boolean foundOfferActive;
    public float foundOfferTimer;
    /**
     * Set from GameController.getPlayedCount(false) when play begins. Menu icon pulses run only
     * while it equals 2.
     */
    public int hintLimit;
    public ViewGroup overlayGroup;
    /**
     * Unpaused play time gathered towards the next menu icon pulse. updateCounterPulse resets it
     * to 0 each time the threshold is passed.
     */
    public float pulseAccum;
    public ViewGroup loadingGroup;
    public ViewGroup hintGroup;
    public Button hintNextButton;
    public ImageView hintImage;
    public TextView hintText;
    /**
     * Countdown before the deferred tutorial offer (code 26) is sent to the handler. It is set to
     * 7.0 and reduced only on frames where every other condition of that check already holds.
     */
    public float offerTimer;
    /**
     * Time left in the current hint blink. Each blink lasts 0.6, and drawHintPulse derives the
     * ring scale from it.
     */
    public float hintPulseTimer;
    public CircleProgressDrawable firstTimerDrawable;
    public CircleProgressDrawable secondTimerDrawable;
    /**
     * Item the hint animation pulses around. Found-item handling hides the hint when this item is
     * found.
     */
    public LevelItem highlightedItem;
    /**
     * Set true when loadLevel starts a load.
     */
    public boolean levelLoading;
    /**
     * Countdown and its starting value for the timed transitions. setState loads both with the
     * same number, and updateFrame uses the ratio of the two as a view alpha.
     */
    public float levelTimerSec;
    public float levelTimerMax;
    /**
     * True while completed levels are being replayed. Replay uses the replay lists, skips progress
     * saving and keeps finished levels in the set of type 4.
     */
    public boolean replayMode;
    public volatile boolean renderRequested;
    public TextView loadingDotsText;
    /**
     * Per-session id sets, reached only through getLevelSetStrict so that the type-to-set mapping
     * stays in one place. Each starts null and is created on first add.
     */
    public Set skippedLevelIds;
    /**
     * Shared session statistics, taken from the application in onActivityCreated. Most logging and
     * the pause/resume handling read its ready, started and disabled flags.
     */
    public GameSessionStats statsTracker;
    public Set downloadFailedLevelIds;
    public long lastUpdateTime;
    public Set loadFailedLevelIds;
    public int loadRetryCount;
    public Set replayedLevelIds;
    /**
     * Download tries in this play session. onActivityCreated resets it to 0, and
     * tryIncrementDownloadAttempt limits it.
     */
    public int downloadAttempts;
    public int levelId;
    public int initCounter;
    public Level level;
    /**
     * SoundPool and the ids returned by its load calls in onCreate. playSound checks an id against
     * soundTap and soundWin to decide whether it must wait for a load flag.
     */
    public SoundPool soundPool;
    public Paint strokePaint;
    public int soundTap;
    public Paint bitmapPaint;
    public int soundItemFound;
    public Paint fadePaint;
    public int soundWin;
    /**
     * The first non-null menu given to updateHintCounterMenu, updateSkipCounterMenu or
     * animateMenuItem is kept here and reused afterwards.
     */
    public Menu menu;
    public int soundHint;
    /**
     * Screen size used to stretch rings: the shorter side's axis is scaled by the ratio of long
     * side to short side.
     */
    public float screenWidth;
    public float screenHeight;
    /**
     * Size class of the level. Tier 1 or 2 selects the radius limits in getScaledRadius, and any
     * other value leaves radii unchanged.
     */
    public int levelSizeTier;
    public ImageView closeImage;
    /**
     * Found-item display mode read from the controller. Mode 2 uses the smaller ring scale of 0.5,
     * and mode 3 fades found items through trailEntries instead of keeping rings.
     */
    public int appearingMode;
    public ImageView leftImage;
    /**
     * Seconds played on a timed level. It advances only during unpaused play and can be restored
     * from the saved passed time when the level starts.
     */
    public float timedElapsed;
    public ImageView rightImage;
    public Bitmap backgroundBitmap;
    /**
     * Raw state value. Every switch on it goes through ChoiceMapper.ordinal, but a few checks
     * compare the raw numbers 6, 7 and 10 directly.
     */
    public int stepState = 1;
    /**
     * Packed ARGB colours: -65536 is opaque red, -16776961 opaque blue and -1 opaque white.
     */
    public final int redColor = -65536;
    public final int blueColor = -16776961;
    public final int whiteColor = -1;
    public final int highlightColor = -1;
    public final Matrix transformMatrix = new Matrix();
    public final Matrix inverseMatrix = new Matrix();
    /**
     * Delays, in milliseconds, before the notice panel posts its follow-up runnable: 4 s for the
     * second hint and 6 s for the first.
     */
    public final long secondHintDelayMs = 4000L;
    public final long firstHintDelayMs = 6000L;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * fragment.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Blink state of the hint pulse. The animation stops once hintBlinkCount passes 4, which is
     * after five 0.6 s blinks.
     */
    public int hintBlinkCount = 0;
    public boolean hintActive = false;
    public boolean soundTapLoaded = false;
    public boolean soundWinLoaded = false;
    /**
     * Timed-mode limit in seconds. A negative value means the level is untimed, and setState and
     * onResume take it from GameUtils.getTimedLimit.
     */
    public int timedLimit = -1;
    /**
     * Last whole second already pushed to the timer display, so the display is updated once per
     * second rather than every frame.
     */
    public int lastShownSecond = 0;
    /**
     * Set in onPause and cleared in onResume. While set, timed play, stats time, offers and pulses
     * do not advance.
     */
    public boolean inBackground = false;
    /**
     * Tutorial arrow timers. The delay counts down before the arrow appears, then the phase timer
     * steps arrowPhase 1, 2, 3 through the gesture images.
     */
    public float arrowDelayTimer = 0.0F;
    public float arrowPhaseTimer = 0.0F;
    public float arrowPhase = 0.0F;
    /**
     * Selects the tutorial gesture animation for state 3: 0 is the pinch variant and 1 the
     * double-tap variant. handleTutorialAction also logs by it.
     */
    public int tutorialVariant = 0;
    /**
     * While positive, a tutorial step ends by itself when the countdown passes zero, through
     * handleTutorialAction(null, 1).
     */
    public float tutorialStepTimeout = 0.0F;
    /**
     * Hinting after the tutorial: the timer restarts at 0 when play begins, and each time it
     * reaches the 10 s interval one item is highlighted.
     */
    public float afterTutorialTimer = 0.0F;
    public float afterTutorialInterval = 10.0F;
    public final float afterTutorialDelay = 5.0F;
    /**
     * True while the offer to hide found items is open. Play timers, counter pulses and the
     * after-tutorial hints pause for it.
     */
    public boolean inFoundOffer = false;
    /**
     * Menu icon pulse schedule: at most 5 pulses, with the wait growing by ×1.1 each time, so 15,
     * 16.5, 18.15, 19.965 and 21.96 s.
     */
    public int pulseCount = 0;
    public final int maxPulseCount = 5;
    public float pulseThreshold = 15.0F;
    public final float pulseGrowth = 1.1F;
    /**
     * Stops the fade-in branch of updateFrame from asking the tutorial question again while the
     * handler shows it. setState clears it when that state is entered again.
     */
    public boolean offerAsked = false;
    /**
     * Set when the tutorial offer is deferred until after the player has been playing. Play clears
     * it when the offer is finally sent.
     */
    public boolean tutorialOfferPending = false;
    /**
     * Seconds until the next menu counter refresh. The first refresh comes after 5 s, and each
     * later one after 10 s.
     */
    public float counterRefreshTimer = 5.0F;
    public long touchDownTime = -1L;
    public long touchUpTime = -1L;
    public long lastZoomTime = -1L;
    /**
     * Frame rate read by the tutorial swipe to scale its speed. Being volatile, a write made on
     * another thread is seen by the next read.
     */
    public volatile int measuredFps = 0;
    public volatile long fpsWindowStart = 0L;
    public volatile int frameCount = 0;
    public volatile long lastFrameTime = -1L;
    public volatile boolean renderEnabled = true;
    public volatile int renderCounter = 0;
    /**
     * Cached tutorial type, where 0 means not resolved yet. See getTutorialType.
     */
    public int tutorialType = 0;
    /**
     * Guards the lazy creation of the four id sets in getLevelSetStrict.
     */
    public final Object levelSetsLock = new Object();
    /**
     * Time of the first updateFrame call on an attached fragment; -1 until then.
     */
    public long firstFrameTime = -1L;
    /**
     * Loading indicator phase. updateFrame cycles it through 1, 2 and 3, picking dotsOne, dotsTwo
     * or dotsThree.
     */
    public int dotsPhase = 1;
    public final String dotsNone = "";
    public final String dotsOne = " ";
    public final String dotsTwo = "  ";
    public final String dotsThree = "   ";
    /**
     * Keeps showExitOffer to one prompt until setState clears the flag again.
     */
    public boolean exitOfferShown = false;
    /**
     * Fading found items for appearing mode 3. Each LevelRecord holds an item, a start time and a
     * ring scale, and every read or change of the list holds trailLock.
     */
    public final Object trailLock = new Object();
    public final LinkedList trailEntries = new LinkedList<>();
    public ImageView infoImage;
    public AttacherListener frontAttacherListener;
    public AttacherListener backAttacherListener;
    /**
     * Game loop clock (UiUpdateRunnable type 9): when the loop started (−1 before), the last whole
     * second counted, the sleep owed from frames that ran long, the last failed frame post and the
     * end of the last frame step (type 15, −1 before the first).
     */
    public volatile long loopStartTime = -1L;
    public volatile long lastSecond = 0L;
    public volatile long sleepDebtMs = 0L;
    public volatile long frameFailTime = -1L;
    public volatile long lastFrameEndTime = -1L;
    /**
     * Tap charge: a find adds chargeStep (up to 20), a miss takes half of it (down to 10); it is
     * used only while chargeStep is positive. A find clears hintIdleTime.
     */
    public float charge = 10.0F;
    public float chargeStep = 0.0F;
    public float hintIdleTime = 0.0F;
    /**
     * Quick misses: a miss within 2.1 s of the previous one (lastMissTime) extends missStreak, and
     * three in a row bring up the help dialog.
     */
    public long lastMissTime = 0L;
    public int missStreak = 0;
    /**
     * Set while a skip of the current level has been asked for: the next skip press skips it.
     * Set while a level restart runs (MainActivityTasks restart).
     */
    public boolean skipPending = false;
    public boolean restartPending = false;
    /**
     * Hint counter behind the hint menu badge. updateHintCounterMenu reads whether it is full or
     * counting, its count, start time and period.
     */
    public final HintCounter firstCounter;
    /**
     * Skip counter behind the skip menu badge, read the same way by updateSkipCounterMenu.
     */
    public final SkipController skipController;
    /**
     * Cleared in onDestroyView.
     */
    public boolean viewActive;
    public final Thread workerThread;

    public GameFragment() {
        new Random(System.currentTimeMillis());
        this.firstCounter = new HintCounter(this, 24);
        this.skipController = new SkipController(this);
        this.setState(1);
        this.viewActive = true;
        // The loop thread starts as soon as the fragment object exists, before onCreate runs and
        // before any view is inflated.
        this.workerThread = new Thread(new UiUpdateRunnable(this, 9));
        this.workerThread.start();
    }

    /**
     * Turns the stored tutorial state into a label for analytics: -1 gives not_started, 99
     * finished, 100 declined, any other value in_progress, and a failure to read the state gives
     * error.
     */
    public static String getTutorialStateLabel() {
        try {
            int tutorialState = ((GameParamsSTO) AppHolder.gameParams.getSto()).getTutorialState();
            if (tutorialState != -1) {
                if (tutorialState != 99) {
                    if (tutorialState != 100) {
                        return "in_progress";
                    }
                    return "declined";
                }
                return "finished";
            }
            return "not_started";
        } catch (Exception ignored) {
            return "error";
        }
    }

    /**
     * Reads the stored tutorial state without catching anything, so a missing store throws to the
     * caller.
     */
    public static int getTutorialState() {
        return ((GameParamsSTO) AppHolder.gameParams.getSto()).getTutorialState();
    }

    /**
     * Builds the zoom controller for one image view: zoom is turned on, scaling is fixed to FIT_XY
     * and the zoom range is set to 1, 2.15 and 3.3 before the fragment is linked in.
     */
    public static ZoomAttacher createZoomAttacher(GameFragment fragment, ImageView imageView) {
        ZoomAttacher zoomAttacher = new ZoomAttacher(imageView);
        zoomAttacher.zoomEnabled = true;
        zoomAttacher.update(zoomAttacher.imageView.getDrawable());
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
        if (scaleType != null) {
            switch (scaleType) {
                case MATRIX:
                    throw new IllegalStateException("Matrix scale type is not supported");
                default:
                    if (scaleType != zoomAttacher.scaleType) {
                        zoomAttacher.scaleType = scaleType;
                        // zoomEnabled was set to true above, so this branch refreshes from the
                        // drawable and the manual matrix reset below is not reached from here.
                        if (zoomAttacher.zoomEnabled) {
                            zoomAttacher.update(zoomAttacher.imageView.getDrawable());
                            break;
                        }
                        Matrix matrix = zoomAttacher.transformMatrix;
                        matrix.reset();
                        matrix.postRotate(0.0F);
                        zoomAttacher.applyMatrix();
                        zoomAttacher.setImageMatrix(zoomAttacher.getDrawMatrix());
                        zoomAttacher.prepareBounds();
                    }
                    break;
            }
        }
        // Each check sees the new value together with the others' current values, so the three
        // limits are applied in the order min, medium, max.
        ZoomAttacher.checkZoomLevels(1.0F, zoomAttacher.mediumScale, zoomAttacher.maxScale);
        zoomAttacher.minScale = 1.0F;
        ZoomAttacher.checkZoomLevels(1.0F, 2.15F, zoomAttacher.maxScale);
        zoomAttacher.mediumScale = 2.15F;
        ZoomAttacher.checkZoomLevels(zoomAttacher.minScale, 2.15F, 3.3F);
        zoomAttacher.maxScale = 3.3F;
        zoomAttacher.gameFragment = fragment;
        return zoomAttacher;
    }

    /**
     * Applies the same alpha to both image views. A failure, such as the views not yet being
     * found, is ignored.
     */
    public static void setImageAlphaAll(GameFragment fragment, int alpha) {
        try {
            fragment.leftImage.setImageAlpha(alpha);
            fragment.rightImage.setImageAlpha(alpha);
        } catch (Exception ignored) {}
    }

    /**
     * Records entry into a tutorial step in the tutorial funnel, with no extra parameters, using
     * the step's id, name and priority.
     */
    public final void logTutorialEnter(ItemFoundSteps step) {
        try {
            GameApplication app = (GameApplication) this.getData().gameState;
            app.funnelTracker.recordStep(app.getTutorialKey(), step.id, step.name, null, null, null, null, step.priority);
        } catch (Exception ignored) {}
    }

    /**
     * Falls back to a level from the play-after-skip lists. First it looks for one that is ready,
     * excluding the sets of types 3 and 1; then it looks for any candidate, excluding 3, 2 and 1,
     * and downloads it when online. If neither works, a type 3 load error is shown.
     */
    public final void playSkippedLevel(int imagesSet, boolean wasChosenButOffline) {
        GameController vm = (GameController) this.getData();
        HashSet levelSet = this.getLevelSet(3, 1);
        LevelsStatusSTO levelsStatus = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        DownloadState anyState = DownloadState.ANY;
        LockFilter anyFilter = LockFilter.ANY;
        LevelPick pick = vm.createLevelPick(levelsStatus.getLevelIdsForPlayAfterSkip(true, anyState, Boolean.TRUE, anyFilter), levelSet);
        int pickedId = pick.levelId;
        // Only a pick that is ready can be loaded straight away. A null format table falls back to
        // format 0.
        if (pickedId > 0 && pick.isReady()) {
            LevelStats formats = pick.formats;
            this.loadLevel(pickedId, formats != null ? formats.pickFormat(imagesSet) : 0, false, true);
            return;
        }
        GameController vm2 = (GameController) this.getData();
        // Second pass: the FALSE variant of the list, with the sets of types 3, 2 and 1 excluded,
        // gives a level to download.
        HashSet levelSet2 = this.getLevelSet(3, 2, 1);
        LevelEntryList levelIdsForPlayAfterSkip = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                .getLevelIdsForPlayAfterSkip(true, anyState, Boolean.FALSE, anyFilter);
        GameController.removeExcludedFrom(levelIdsForPlayAfterSkip, null);
        int downloadId = vm2.createLevelPick(levelIdsForPlayAfterSkip, levelSet2).levelId;
        if (downloadId > 0) {
            if (this.getData().isOnline()) {
                // Download kind 2 marks the download as following a skip (afterSkip in
                // downloadLevel).
                this.downloadLevel(2, downloadId, imagesSet, true);
                return;
            }
            // A level was chosen but cannot be fetched offline, and the error message reports
            // this.
            wasChosenButOffline = true;
        } else {
            this.getLevelSet(1);
            // With no candidate left at all, the set of type 1 is emptied so those levels can be
            // chosen again on the next try.
            Set failedSet = this.getLevelSetStrict(1, false);
            if (failedSet != null) {
                failedSet.clear();
            }
            // The remembered dialog choices are cleared, so the next startLevel that reaches the
            // locked-level dialogs asks again instead of reusing a choice.
            LevelLockedDialog.defaultChoice = 0;
            LevelLockedDialog.openCount = 0;
            AccessDialog.defaultChoice = 0;
            AccessDialog.openCount = 0;
        }
        boolean online = this.getData().isOnline();
        LevelPlayState levelError = new LevelPlayState();
        levelError.type = 3;
        levelError.online = online;
        levelError.wasChosenButOffline = wasChosenButOffline;
        this.showLevelLoadError(levelError);
    }

    /**
     * Records a tutorial step event with a how parameter such as byAction, byBack or byRevNext in
     * the tutorial funnel.
     */
    public final void logTutorialEvent(ItemFoundSteps step, String how) {
        try {
            HashMap params = new HashMap<>();
            FunnelTracker.putParam("how", 1, how, params);
            GameApplication app = (GameApplication) this.getData().gameState;
            app.funnelTracker.recordFunnelEvent(app.getTutorialKey(), step.id, step.name, params, null, null, step.priority);
        } catch (Exception ignored) {}
    }

    /**
     * Per-frame work. It runs only while the fragment is added, animates the loading dots, and
     * then does the work of the current state. View changes are posted to the UI thread as
     * runnables.
     */
    public final void updateFrame(float delta, boolean redraw) {
        if (this.isAdded()) {
            if (this.firstFrameTime < 0L) {
                this.firstFrameTime = System.currentTimeMillis();
            }
            TextView dotsView = this.loadingDotsText;
            // One step per frame: phase 1, 2 and 3 pick the three dot texts, and the phase wraps
            // back to 1 after 3.
            if (dotsView != null) {
                int phase = this.dotsPhase;
                dotsView.setText(phase == 1 ? this.dotsOne : phase == 2 ? this.dotsTwo : phase == 3 ? this.dotsThree : this.dotsNone);
                if (++this.dotsPhase > 3) {
                    this.dotsPhase = 1;
                }
            }
            // stepState is switched through ChoiceMapper.ordinal, so these case labels are ordinals,
            // not the raw values passed to setState. setState switches the same way, so a new
            // state needs matching cases in both switches, written in ordinal terms.
            switch (ChoiceMapper.ordinal(this.stepState)) {
                // Only the counter pie drawables are advanced in this state.
                case 1: {
                    CircleProgressDrawable firstDrawable = this.firstTimerDrawable;
                    if (firstDrawable != null) {
                        try {
                            firstDrawable.advance();
                        } catch (Exception ignored) {}
                    }
                    CircleProgressDrawable secondDrawable = this.secondTimerDrawable;
                    if (secondDrawable != null) {
                        try {
                            secondDrawable.advance();
                        } catch (Exception ignored) {}
                    }
                    break;
                }
                // Fade-out: alpha is levelTimerSec / levelTimerMax clamped to [0, 1], so with the
                // 0.5 that setState loads for this ordinal, 0.25 s left gives alpha 0.5. After the
                // timer goes negative, type 12 is posted on every frame while either image still
                // has alpha.
                case 2: {
                    CircleProgressDrawable firstDrawable = this.firstTimerDrawable;
                    if (firstDrawable != null) {
                        try {
                            firstDrawable.advance();
                        } catch (Exception ignored) {}
                    }
                    CircleProgressDrawable secondDrawable = this.secondTimerDrawable;
                    if (secondDrawable != null) {
                        try {
                            secondDrawable.advance();
                        } catch (Exception ignored) {}
                    }
                    try {
                        float timer = this.levelTimerSec;
                        if (timer < 0.0F) {
                            if (this.leftImage.getAlpha() > 0.0F || this.rightImage.getAlpha() > 0.0F) {
                                this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 12));
                            }
                        } else {
                            float alpha = Math.min(Math.max(timer / this.levelTimerMax, 0.0F), 1.0F);
                            this.getActivity().runOnUiThread(new AlphaScaleRunnable(this, alpha, 0));
                        }
                        this.levelTimerSec -= delta;
                    } catch (Exception ignored) {}
                    break;
                }
                // Fade-in: alpha is 1 − timer / max, so with 0.33 loaded and 0.11 left it is about
                // 0.67. When the countdown ends, the tutorial rules below pick the next state.
                case 4: {
                    if (!this.offerAsked) {
                        try {
                            float timer = this.levelTimerSec;
                            if (timer < 0.0F) {
                                // This post runs before the next state is chosen, so the UI update
                                // happens once as the fade-in ends.
                                this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 0));
                                if (this.isTutorialPending()) {
                                    // Tutorial type 4 on a fresh tutorial (state −1) during
                                    // first-time events asks whether to show the tutorial. It asks
                                    // at once, or, when configured to ask after the player gets
                                    // stuck, it defers the question with a 7 s offerTimer.
                                    if (this.getTutorialType() == 4) {
                                        if (getTutorialState() == -1) {
                                            if (this.statsTracker.firstTimeEvents) {
                                                GameApplication app = (GameApplication) this.getData().gameState;
                                                if (app.getActiveGameData().isTutorialShowAskEnable()) {
                                                    if (!app.getActiveGameData().isTutorialShowAskAfterGetStuck()) {
                                                        // The question goes out only when no dialogs are
                                                        // pending. After that, offerAsked keeps this branch
                                                        // idle and the state stays here until
                                                        // onTutorialAnswer moves it on.
                                                        if (this.getData().pendingCount <= 0) {
                                                            ResultHandler handler = this.listener;
                                                            if (handler != null) {
                                                                this.offerAsked = true;
                                                                handler.onResult(26, null);
                                                            } else {
                                                                this.setState(7);
                                                            }
                                                        } else {
                                                            this.setState(7);
                                                        }
                                                    } else {
                                                        this.tutorialOfferPending = true;
                                                        this.offerTimer = 7.0F;
                                                        this.setState(7);
                                                    }
                                                } else {
                                                    this.setState(6);
                                                }
                                            } else {
                                                this.setState(7);
                                            }
                                        } else {
                                            // A tutorial already under way may have its tap target
                                            // found already, which advances that step without
                                            // setting up the next one.
                                            this.skipTutorialIfFound();
                                            this.setState(6);
                                        }
                                    } else if (this.getTutorialType() != 3 && this.getTutorialType() != 6 || getTutorialState() == -1) {
                                        this.setState(7);
                                    } else {
                                        this.skipTutorialIfFound();
                                        this.setState(6);
                                    }
                                } else {
                                    this.setState(7);
                                }
                            } else {
                                float alpha = Math.min(Math.max(1.0F - timer / this.levelTimerMax, 0.0F), 1.0F);
                                this.getActivity().runOnUiThread(new AlphaScaleRunnable(this, alpha, 1));
                            }
                            this.levelTimerSec -= delta;
                        } catch (Exception ignored) {}
                    }
                    break;
                }
                case 5: {
                    try {
                        this.updateTutorialAnimation(delta, redraw);
                    } catch (Exception ignored) {}
                    break;
                }
                case 6: {
                    // In play the trail is redrawn first when a redraw is due, so updateHintPulse
                    // knows whether the back canvas was already repainted this frame.
                    this.updateHintPulse(delta, redraw ? this.drawTrailFrame() : false, redraw);
                    CircleProgressDrawable firstDrawable = this.firstTimerDrawable;
                    if (firstDrawable != null) {
                        try {
                            firstDrawable.advance();
                        } catch (Exception ignored) {}
                    }
                    CircleProgressDrawable secondDrawable = this.secondTimerDrawable;
                    if (secondDrawable != null) {
                        try {
                            secondDrawable.advance();
                        } catch (Exception ignored) {}
                    }
                    try {
                        // Menu counters refresh every 10 s. The first refresh comes after the
                        // initial 5 s in counterRefreshTimer.
                        if ((this.counterRefreshTimer -= delta) <= 0.0F) {
                            this.counterRefreshTimer = 10.0F;
                            this.postCounterUpdate();
                        }
                    } catch (Exception ignored) {}
                    try {
                        // Session time and timed-mode time advance only in the foreground with no
                        // pending dialogs and no open found-item offer.
                        if (!this.inBackground && this.getData().pendingCount <= 0 && !this.inFoundOffer) {
                            GameSessionStats stats = this.statsTracker;
                            if (stats != null && stats.ready) {
                                stats.secondsTicks += delta;
                            }
                            if (this.timedLimit >= 0) {
                                float elapsed = this.timedElapsed += delta;
                                int elapsedSeconds = (int) elapsed;
                                // A new whole second has passed. For example, going from 2.97 to
                                // 3.01 makes elapsedSeconds 3 against the stored 2, so the timer
                                // display is posted once.
                                if (this.lastShownSecond - elapsedSeconds < 0) {
                                    this.lastShownSecond = elapsedSeconds;
                                    this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 3));
                                    // Reaching the limit exactly ends the timed level: the state
                                    // changes and type 1 is posted. Because the check runs once
                                    // per new second, it always sees each whole-second value.
                                    if (this.lastShownSecond == this.timedLimit) {
                                        this.setState(10);
                                        this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 1));
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                    if (this.foundOfferActive) {
                        float offerTime = this.foundOfferTimer - delta;
                        this.foundOfferTimer = offerTime;
                        if (offerTime <= 0.0F) {
                            this.foundOfferActive = false;
                            this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 10));
                        } else {
                            // The offer fades over its last 1.5 s. For example, 0.75 s left gives
                            // alpha 0.5, and anything above 1.5 stays fully visible.
                            float alpha = Math.min(Math.max(offerTime / 1.5F, 0.0F), 1.0F);
                            this.getActivity().runOnUiThread(new AlphaScaleRunnable(this, alpha, 2));
                        }
                    }
                    try {
                        if (this.isAfterTutorialHinting()) {
                            this.updateAfterTutorialHint(delta);
                        }
                        // Menu icon pulses run only while hintLimit, the played count taken when
                        // play began, equals 2.
                        if (this.hintLimit == 2) {
                            this.updateCounterPulse(delta);
                        }
                        // The deferred tutorial offer goes out once its 7 s have passed.
                        // offerTimer is reduced only on frames where every earlier condition
                        // holds, so pauses, dialogs and the found offer stop the countdown.
                        if (this.getTutorialType() != 1 && !this.replayMode
                                && this.levelId == ((GameApplication) this.getData().gameState).getTutorialLevelId()
                                && getTutorialState() == -1 && this.tutorialOfferPending && !this.inBackground
                                && this.getData().pendingCount <= 0 && !this.inFoundOffer
                                && (this.offerTimer -= delta) < 0.0F) {
                            this.tutorialOfferPending = false;
                            ResultHandler handler = this.listener;
                            if (handler != null) {
                                handler.onResult(26, null);
                            }
                        }
                    } catch (Exception ignored) {}
                    break;
                }
                case 8: {
                    if (redraw) {
                        this.drawTrailFrame();
                    }
                    CircleProgressDrawable firstDrawable = this.firstTimerDrawable;
                    if (firstDrawable != null) {
                        try {
                            firstDrawable.advance();
                        } catch (Exception ignored) {}
                    }
                    CircleProgressDrawable secondDrawable = this.secondTimerDrawable;
                    if (secondDrawable != null) {
                        try {
                            secondDrawable.advance();
                        } catch (Exception ignored) {}
                    }
                    try {
                        // When the countdown ends it is set to Float.MAX_VALUE, so type 11 is
                        // posted once and later subtractions never make it negative again.
                        if (this.levelTimerSec < 0.0F) {
                            this.levelTimerSec = Float.MAX_VALUE;
                            this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 11));
                        }
                        this.levelTimerSec -= delta;
                    } catch (Exception ignored) {}
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns a fresh union of the listed sets plus extraId. It is never null, and since
     * getLevelSet builds a new HashSet, adding extraId does not change the live sets.
     */
    public final HashSet getLevelSetWith(int extraId, int... types) {
        HashSet set = this.getLevelSet(types);
        if (set == null) {
            set = new HashSet<>();
        }
        set.add(extraId);
        return set;
    }

    /**
     * Unions the live sets of the given types into a new HashSet. The result is null, not empty,
     * when every listed set is absent or empty, so callers must check for null.
     */
    public final HashSet getLevelSet(int... types) {
        HashSet result = null;
        for (int type : types) {
            Set set = this.getLevelSetStrict(type, false);
            if (set != null && !set.isEmpty()) {
                if (result == null) {
                    result = new HashSet<>();
                }
                result.addAll(set);
            }
        }
        return result;
    }

    /**
     * Returns the live set for a type, mapped through ChoiceMapper.ordinal; any other value gives
     * null. A set is created under levelSetsLock only when create is true, so with create false
     * the result may be null. The sets are backed by a concurrent map, so members can be added and
     * read from different threads.
     */
    public final Set getLevelSetStrict(int type, boolean create) {
        switch (ChoiceMapper.ordinal(type)) {
            case 0:
                // Checked once without the lock and again inside it, so concurrent first adds
                // still create only one set.
                if (this.skippedLevelIds == null && create) {
                    synchronized (this.levelSetsLock) {
                        if (this.skippedLevelIds == null) {
                            this.skippedLevelIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
                        }
                    }
                }
                return this.skippedLevelIds;
            case 1:
                if (this.downloadFailedLevelIds == null && create) {
                    synchronized (this.levelSetsLock) {
                        if (this.downloadFailedLevelIds == null) {
                            this.downloadFailedLevelIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
                        }
                    }
                }
                return this.downloadFailedLevelIds;
            case 2:
                if (this.loadFailedLevelIds == null && create) {
                    synchronized (this.levelSetsLock) {
                        if (this.loadFailedLevelIds == null) {
                            this.loadFailedLevelIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
                        }
                    }
                }
                return this.loadFailedLevelIds;
            case 3:
                if (this.replayedLevelIds == null && create) {
                    synchronized (this.levelSetsLock) {
                        if (this.replayedLevelIds == null) {
                            this.replayedLevelIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
                        }
                    }
                }
                return this.replayedLevelIds;
            default:
                return null;
        }
    }

    /**
     * Charge is in use only when chargeStep is positive.
     */
    public final boolean isChargeEnabled() {
        return this.chargeStep > 0.0F;
    }

    /**
     * Ring scale relative to the item radius: 0.5 in appearing mode 2 and 0.82 in every other
     * mode.
     */
    public final float getItemRadius() {
        if (this.appearingMode == 2) {
            return 0.5F;
        }
        return 0.82F;
    }

    /**
     * Finds the first trail entry for an item, matched either as the same object or by equal
     * getIdx(). Returns null when the item has no entry. Callers hold trailLock.
     */
    public final LevelRecord findTrailEntry(LevelItem item) {
        for (LevelRecord entry : (LinkedList<LevelRecord>) this.trailEntries) {
            LevelItem entryItem = entry.item;
            if (entryItem != item && entryItem.getIdx() != item.getIdx()) {
                continue;
            }
            return entry;
        }
        return null;
    }

    /**
     * Adjusts an item radius by size tier. For touch, small radii are raised (tier 1 to at least
     * 55, tier 2 to at least 74); for drawing, large radii are capped (tier 1 at 96, tier 2 at
     * 128). For example, tier 2 with radius 150 is drawn at 128, and other tiers are returned
     * unchanged.
     */
    public final int getScaledRadius(LevelItem item, boolean forTouch) {
        int radius = item.getR();
        if (forTouch) {
            int tier = this.levelSizeTier;
            if (tier == 1 && radius < 55) {
                radius = 55;
            } else if (tier == 2 && radius < 74) {
                radius = 74;
            }
        }
        if (!forTouch) {
            int tier = this.levelSizeTier;
            if (tier == 1 && radius > 96) {
                return 96;
            }
            if (tier == 2 && radius > 128) {
                return 128;
            }
        }
        return radius;
    }

    public final LevelItem findHintItem() {
        LevelItem item = null;
        try {
            // A missing configuration or an index outside the item list is caught and leaves item
            // null, which the fallback below handles.
            item = (LevelItem) this.level.getItems().get(((GameApplication) this.getData().gameState).getActiveGameData().getTutorialLevelItemIdToHint());
        } catch (Exception ignored) {}
        if (item == null || item.isFound()) {
            // fall back to the first item that is not found yet
            for (LevelItem candidate : this.level.getItems()) {
                if (!candidate.isFound()) {
                    return candidate;
                }
            }
        }
        // If every item is already found, the configured item is returned even though it is found;
        // null comes back only when the lookup above failed.
        return item;
    }

    /**
     * Counts the levels shown in dialogs: free and locked initial-play levels excluding the sets
     * of types 3 and 2, all playable levels, play-after-skip levels excluding 3, 2 and 1, and
     * replay levels excluding 3, 2, 1 and 4.
     */
    public final LevelCounts buildLevelCounts() {
        int freeCount = GameController.countInitialPlayLevels(this.getLevelSet(3, 2), LockFilter.ONLY_FREE);
        int lockedCount = GameController.countInitialPlayLevels(this.getLevelSet(3, 2), LockFilter.ONLY_LOCKED);
        int playableCount = GameController.countPlayableLevels();
        HashSet skipSet = this.getLevelSet(3, 2, 1);
        LevelsStatusSTO levelsStatus = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        DownloadState anyState = DownloadState.ANY;
        LockFilter anyFilter = LockFilter.ANY;
        // The returned list is trimmed in place by removeExcludedIds, so its size after trimming
        // is the count.
        List<Integer> levelIdsForPlayAfterSkipAsIntArray = levelsStatus.getLevelIdsForPlayAfterSkipAsIntArray(true, anyState, null, anyFilter);
        GameController.removeExcludedIds(skipSet, levelIdsForPlayAfterSkipAsIntArray);
        int skippedCount = levelIdsForPlayAfterSkipAsIntArray.size();
        GameController vm = (GameController) this.getData();
        HashSet replaySet = this.getLevelSet(3, 2, 1, 4);
        List<Integer> levelIdsForReplayAsIntArray = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                .getLevelIdsForReplayAsIntArray(true, anyState, null, vm.isReplayOfCompletedAllowed(), anyFilter);
        GameController.removeExcludedIds(replaySet, levelIdsForReplayAsIntArray);
        int replayCount = levelIdsForReplayAsIntArray.size();
        return new LevelCounts(freeCount, lockedCount, playableCount, skippedCount, replayCount);
    }

    /**
     * Resolved once and cached; 0 means not resolved yet. The type already started, read from
     * saved params, wins. Failing that, the config type (or GameConstants.defaultTutorialType) is
     * saved as started, so later config changes do not switch a player's tutorial.
     */
    public final int getTutorialType() {
        if (this.tutorialType == 0) {
            GameApplication app = (GameApplication) this.getData().gameState;
            int type = 0;
            try {
                int startedTutorialType = ((GameParamsSTO) AppHolder.gameParams.getSto()).getStartedTutorialType();
                // The saved value is an ordinal, so each candidate type is mapped back through
                // ChoiceMapper.ordinal and compared with it.
                for (int candidate : ChoiceMapper.values(6)) {
                    if (ChoiceMapper.ordinal(candidate) == startedTutorialType) {
                        type = candidate;
                        break;
                    }
                }
            } catch (Exception ignored) {}
            int fallback = GameConstants.defaultTutorialType;
            if (type == 0) {
                try {
                    int configTutorialType = app.getActiveGameData().getTutorialType();
                    type = fallback;
                    for (int candidate : ChoiceMapper.values(6)) {
                        if (ChoiceMapper.ordinal(candidate) == configTutorialType) {
                            type = candidate;
                            break;
                        }
                    }
                    ((GameParamsSTO) AppHolder.gameParams.getSto()).setStartedTutorialType(ChoiceMapper.ordinal(type));
                    app.saveGameParams();
                } catch (Exception ignored) {}
            }
            this.tutorialType = type != 0 ? type : fallback;
        }
        return this.tutorialType;
    }

    /**
     * True when some downloaded, non-embedded initial-play level with the given lock filter is
     * ready to load, excluding excludedId and the set of type 3. prefetchNextLevels uses it.
     */
    public final boolean hasInitialLevel(int excludedId, LockFilter filter) {
        HashSet levelSet = this.getLevelSetWith(excludedId, 3);
        GameController vm = (GameController) this.getData();
        LevelPick pick = vm.createLevelPick(((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                .getLevelIdsForInitialPlay(true, DownloadState.MARKED_AS_DOWNLOADED_NOT_EMBEDDED, Boolean.TRUE, filter), levelSet);
        return pick.levelId > 0 && pick.isReady();
    }

    /**
     * True when a non-embedded replay level other than excludedId is ready, excluding the sets of
     * types 3, 2, 1 and 4.
     */
    public final boolean hasReplayLevel(int excludedId) {
        HashSet levelSet = this.getLevelSetWith(excludedId, 3, 2, 1, 4);
        GameController vm = (GameController) this.getData();
        boolean replayAllowed = this.getData().isReplayOfCompletedAllowed();
        LevelsStatusSTO levelsStatus = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
        LevelPick pick = vm.pickLevel(levelsStatus.getLevelIdsForReplay(true, DownloadState.ANY_BUT_NOT_EMBEDDED,
                Boolean.TRUE, replayAllowed, LockFilter.ANY), levelSet, false);
        return pick.levelId > 0 && pick.isReady();
    }

    /**
     * Allows getDownloadAdditionalAttempts() successful increments. With an allowance of 2,
     * attempts 0 → 1 and 1 → 2 return true, 2 → 3 returns false, and later calls return false
     * without incrementing.
     */
    public final boolean tryIncrementDownloadAttempt() {
        int attempts = this.downloadAttempts;
        int allowedAttempts = this.getData().getGameData().getDownloadAdditionalAttempts();
        if (attempts > allowedAttempts) {
            return false;
        }
        return !(++this.downloadAttempts > this.getData().getGameData().getDownloadAdditionalAttempts());
    }

    /**
     * True when items should be hinted after the tutorial on the tutorial level outside replay:
     * the tutorial finished; a type other than 1 was declined (state 100); or type 1, 2 or 5 has
     * not started (state −1).
     */
    public final boolean isAfterTutorialHinting() {
        int tutorialLevelId = ((GameApplication) this.getData().gameState).getTutorialLevelId();
        return this.isTutorialFinished()
                || this.getTutorialType() != 1 && !this.replayMode && this.levelId == tutorialLevelId && getTutorialState() == 100
                || this.getTutorialType() == 1 && !this.replayMode && this.levelId == tutorialLevelId && getTutorialState() == -1
                || (this.getTutorialType() == 2 || this.getTutorialType() == 5) && !this.replayMode && this.levelId == tutorialLevelId && getTutorialState() == -1;
    }

    /**
     * True when the front zoom is clearly below scale. The 0.001 tolerance keeps float noise at a
     * matching scale from counting as below.
     */
    public final boolean isZoomBelow(float scale) {
        return this.frontZoomAttacher.getCurrentScale() < scale && Math.abs(this.frontZoomAttacher.getCurrentScale() - scale) > 0.001F;
    }

    /**
     * True on the tutorial level outside replay for any tutorial type except 1.
     */
    public final boolean isTutorialContext() {
        return this.getTutorialType() != 1 && !this.replayMode
                && this.levelId == ((GameApplication) this.getData().gameState).getTutorialLevelId();
    }

    /**
     * Same tutorial-level test, with the tutorial also stored as finished (state 99).
     */
    public final boolean isTutorialFinished() {
        return this.getTutorialType() != 1 && !this.replayMode
                && this.levelId == ((GameApplication) this.getData().gameState).getTutorialLevelId()
                && getTutorialState() == 99;
    }

    /**
     * Same tutorial-level test, with the tutorial neither finished (99) nor declined (100).
     */
    public final boolean isTutorialPending() {
        return this.getTutorialType() != 1 && !this.replayMode
                && this.levelId == ((GameApplication) this.getData().gameState).getTutorialLevelId()
                && getTutorialState() != 99 && getTutorialState() != 100;
    }

    /**
     * Handles one found item: it marks and saves progress, reports first-time statistics,
     * completes the level once all items are found, sends the timer info (code 5) and then shows
     * the find as a ring or a trail fade.
     */
    public final void onItemFound(LevelItem item) {
        item.setFound(true);
        if (!this.replayMode) {
            GameController presenter = (GameController) this.getData();
            // Progress is saved only when markDiffAsFound reports a change, so an item found again
            // causes no write. Replays never write progress.
            if (((LevelsProgressSTO) AppHolder.levelsProgress.getSto()).markDiffAsFound(this.levelId, item.getIdx())) {
                GameApplication app = (GameApplication) presenter.gameState;
                try {
                    app.statusStorage.save(AppHolder.levelsProgress);
                } catch (Exception ignored) {}
            }
        }
        GameSessionStats stats = this.statsTracker;
        int foundCount = this.level.getFoundCount();
        if (stats.ready) {
            stats.diffsFound++;
            // A detailed find event is sent only for the first ten finds on the levels listed in
            // GameConstants.levelNumbers, and only while first-time events are on.
            if (stats.firstTimeEvents && foundCount >= 1 && foundCount <= 10) {
                boolean trackedLevel = false;
                int[] trackedLevels = GameConstants.levelNumbers;
                for (int index = 0; index < trackedLevels.length; index++) {
                    if (stats.currentLevel == trackedLevels[index]) {
                        trackedLevel = true;
                    }
                }
                if (trackedLevel) {
                    try {
                        // The event nests as find_v1 → by_item_num and by_level_num_N → found_K →
                        // time bucket and hints used, with both groups sharing the same inner map.
                        HashMap params = new HashMap<>();
                        params.put("with_time", stats.getTimeBucket());
                        params.put("with_hints", "" + stats.hintsUsed);
                        HashMap foundParams = new HashMap<>();
                        foundParams.put("found_" + foundCount, params);
                        HashMap groupParams = new HashMap<>();
                        groupParams.put("by_item_num", foundParams);
                        groupParams.put("by_level_num_" + stats.currentLevel, foundParams);
                        HashMap eventParams = new HashMap<>();
                        eventParams.put("find_v1", groupParams);
                        stats.analytics.reportEventWithParams("stat_gameplay", eventParams);
                    } catch (Exception ignored) {}
                }
            }
        }
        // Once the last item is found, the hint is hidden, the win sound plays and the level is
        // marked completed (saved only if the status changed), or in replay it is added to the set
        // of type 4 so this session does not offer it again.
        if (this.level.isAllItemsFound()) {
            this.hideHint();
            this.playSound(this.soundWin);
            if (!this.replayMode) {
                GameController presenter = (GameController) this.getData();
                if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).markAsFullyCompleted(this.levelId)) {
                    ((GameApplication) presenter.gameState).saveLevelsStatus();
                }
            } else {
                this.addToLevelSet(4, this.levelId);
            }
            if (!this.replayMode) {
                LevelCompletedTask completedTask = new LevelCompletedTask(this, this.levelId, 10);
                new EmptyAsyncTask(completedTask, null).start();
            }
            this.setState(9);
        } else {
            // A non-final find ends the hint only when it was the hinted item.
            if (this.highlightedItem == item) {
                this.hideHint();
            }
            this.playSound(this.soundItemFound);
        }
        if (this.level != null && this.listener != null) {
            int limit = this.timedLimit;
            // Remaining time is max(0, limit − whole seconds played), or −1 when untimed. For
            // example, a limit of 60 with 12.7 s played gives 48.
            int remainingSeconds = limit < 0 ? -1 : Math.max(0, limit - (int) this.timedElapsed);
            ResultHandler handler = this.listener;
            int foundNow = this.level.getFoundCount();
            int itemsCount = this.level.getItems().size();
            handler.onResult(5, new TimerInfo(foundNow, itemsCount, remainingSeconds));
        }
        // In appearing mode 3 the item gets a trail entry with ring scale 0.82 and fades out in
        // drawTrailFrame; in other modes a ring is drawn at once.
        if (this.appearingMode != 3) {
            this.highlightItem(item, true);
        } else {
            synchronized (this.trailLock) {
                this.trailEntries.add(new LevelRecord(item, System.currentTimeMillis(), 0.82F));
            }
        }
    }

    /**
     * Posts UiUpdateRunnable type 4 to the UI thread. Any failure, such as having no activity, is
     * ignored.
     */
    public final void postCounterUpdate() {
        try {
            this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 4));
        } catch (Exception ignored) {}
    }

    /**
     * Refreshes the hint menu badge: hints earned while the counter was running are credited, the
     * timer text is shown or hidden, the pie drawable is created on first use, and its colours
     * follow the count.
     */
    public final void updateHintCounterMenu(Menu newMenu) {
        if (this.isAdded()) {
            if (this.menu == null) {
                this.menu = newMenu;
            }
            Menu currentMenu = this.menu;
            if (currentMenu != null) {
                MenuItem item = currentMenu.findItem(R.id.action_hint);
                TextView countText = (TextView) item.getActionView().findViewById(R.id.menu_counter_count);
                TextView timerText = (TextView) item.getActionView().findViewById(R.id.menu_counter_timer);
                HintCounter counter = this.firstCounter;
                if (!counter.isFull()) {
                    if (counter.isCounting()) {
                        // Whole periods since the counter started become hints. For example, 7,500
                        // ms with a 3,000 ms period credits 2.
                        long elapsed = System.currentTimeMillis() - counter.getStartTime();
                        try {
                            long earned = elapsed / counter.getPeriod();
                            this.getData().addHints((int) earned, 2);
                        } catch (Exception ignored) {}
                    }
                    try {
                        this.getActivity().runOnUiThread(new CounterShowRunnable(this, timerText, countText, 0));
                    } catch (Exception ignored) {}
                } else {
                    try {
                        this.getActivity().runOnUiThread(new CounterHideRunnable(timerText, countText, 0));
                    } catch (Exception ignored) {}
                }
                // The pie drawable is created once and set as the timer text's background. Later
                // calls only recolour it.
                if (this.firstTimerDrawable == null) {
                    CircleProgressDrawable drawable = this.firstTimerDrawable = new CircleProgressDrawable(counter, this.getActivity().getColor(R.color.counter_hint_pie));
                    timerText.setBackground(drawable);
                }
                // Colour by count: 0 gives fill none and track one; 1 gives fill one and track
                // two; 2 gives fill two and track full; 3 or more give fill full and track full.
                int count = counter.getCount();
                int fillColorId = R.color.counter_fill_one;
                int trackColorId;
                if (count != 0) {
                    trackColorId = R.color.counter_fill_two;
                    if (count != 1) {
                        fillColorId = R.color.counter_fill_full;
                        if (count != 2) {
                            trackColorId = R.color.counter_fill_full;
                        } else {
                            trackColorId = R.color.counter_fill_full;
                            fillColorId = R.color.counter_fill_two;
                        }
                    }
                } else {
                    trackColorId = R.color.counter_fill_one;
                    fillColorId = R.color.counter_fill_none;
                }
                CircleProgressDrawable drawable = this.firstTimerDrawable;
                int fillColor = this.getActivity().getColor(fillColorId);
                int trackColor = this.getActivity().getColor(trackColorId);
                drawable.fillColor = fillColor;
                drawable.trackColor = trackColor;
                // Together with the check below, this leaves running equal to whether the counter
                // is counting.
                this.firstTimerDrawable.running = false;
                if (counter.isCounting()) {
                    CircleProgressDrawable runningDrawable = this.firstTimerDrawable;
                    if (!runningDrawable.running) {
                        runningDrawable.running = true;
                    }
                }
            }
        }
    }

    /**
     * Same refresh for the skip badge, except that the timer is hidden in replay and the colours
     * are not changed.
     */
    public final void updateSkipCounterMenu(Menu newMenu) {
        if (this.isAdded()) {
            if (this.menu == null) {
                this.menu = newMenu;
            }
            Menu currentMenu = this.menu;
            if (currentMenu != null) {
                MenuItem item = currentMenu.findItem(R.id.action_skip);
                TextView countText = (TextView) item.getActionView().findViewById(R.id.menu_counter_count);
                TextView timerText = (TextView) item.getActionView().findViewById(R.id.menu_counter_timer);
                SkipController controller = this.skipController;
                if (!controller.isFull() && !this.replayMode) {
                    if (controller.isCounting()) {
                        long elapsed = System.currentTimeMillis() - controller.getStartTime();
                        try {
                            long earned = elapsed / controller.getPeriod();
                            this.getData().addSkips((int) earned, 2);
                        } catch (Exception ignored) {}
                    }
                    try {
                        this.getActivity().runOnUiThread(new CounterShowRunnable(this, timerText, countText, 1));
                    } catch (Exception ignored) {}
                } else {
                    try {
                        this.getActivity().runOnUiThread(new CounterHideRunnable(timerText, countText, 1));
                    } catch (Exception ignored) {}
                }
                if (this.secondTimerDrawable == null) {
                    CircleProgressDrawable drawable = this.secondTimerDrawable = new CircleProgressDrawable(controller, this.getActivity().getColor(R.color.counter_skip_pie));
                    timerText.setBackground(drawable);
                }
                this.secondTimerDrawable.running = false;
                if (controller.isCounting()) {
                    CircleProgressDrawable runningDrawable = this.secondTimerDrawable;
                    if (!runningDrawable.running) {
                        runningDrawable.running = true;
                    }
                }
            }
        }
    }

    @Override
    public final int getState() {
        return R.id.nav_play;
    }

    /**
     * Sets up the tutorial step now stored: it places the arrow or tip, sets the arrow delays and
     * zoom, notifies the handler with tip code 23 and records the step entry in the funnel.
     */
    public final void dispatchTutorialState() {
        int state = getTutorialState();
        switch (state) {
            case 1:
                this.notifyTutorialTip(state);
                this.logTutorialEnter(ItemFoundSteps.STEP_1_ENTER_GOAL);
                return;
            case 2: {
                this.arrowDelayTimer = 1.0F;
                Rect rect = new Rect();
                this.leftImage.getGlobalVisibleRect(rect);
                int rectWidth = rect.width();
                int rectHeight = rect.height();
                int levelWidth = this.level.getW();
                int levelHeight = this.level.getH();
                // The tip goes to the item's right edge, two item heights below its top, scaled
                // from level pixels to the visible image. For example, a level 960 wide shown 480
                // wide maps a right edge at 150 to 75 plus rect.left.
                int xLeft = (this.tutorialItem = this.getTutorialTargetItem()).getxLeft();
                int right = this.tutorialItem.getW() + xLeft;
                int below = this.tutorialItem.getyTop() + (int) (this.tutorialItem.getH() * 2.0F);
                this.hintX = (int) (right * ((float) rectWidth / levelWidth)) + rect.left;
                this.hintY = (int) (below * ((float) rectHeight / levelHeight)) + rect.top;
                this.highlightItem(this.tutorialItem, true);
                this.notifyTutorialTip(state);
                this.logTutorialEnter(ItemFoundSteps.STEP_2_ENTER);
                return;
            }
            case 3:
                this.arrowDelayTimer = 1.0F;
                this.notifyTutorialTip(state);
                this.logTutorialEnter(ItemFoundSteps.STEP_3_ENTER);
                return;
            case 4:
                this.arrowDelayTimer = 2.0F;
                // The zoom step starts from scale 1 on both images, with a 2 s arrow delay.
                this.frontZoomAttacher.zoomTo(1.0F, true);
                this.backZoomAttacher.zoomTo(1.0F, true);
                this.notifyTutorialTip(state);
                this.logTutorialEnter(ItemFoundSteps.STEP_4_ENTER);
                return;
            case 5:
                this.notifyTutorialTip(state);
                this.logTutorialEnter(ItemFoundSteps.STEP_5_ENTER);
                return;
            case 6:
                this.notifyTutorialTip(state);
                this.logTutorialEnter(ItemFoundSteps.STEP_6_ENTER);
                return;
            default:
                return;
        }
    }

    /**
     * Refreshes the counter display and both menu badges. Any failure is ignored.
     */
    @Override
    public final void run() {
        try {
            this.postCounterUpdate();
            this.updateHintCounterMenu(this.menu);
            this.updateSkipCounterMenu(this.menu);
        } catch (Exception ignored) {}
    }

    /**
     * Advances the stored tutorial state by one step, saves it and logs how the step was left:
     * action 3 is byBack, 2 is byRevNext and anything else is byAction. The next step is then set
     * up unless action is 4 or the tip was answered.
     */
    public final void handleTutorialAction(TutorialInfo tip, int action) {
        String how = "byAction";
        if (action == 3) {
            how = "byBack";
        } else if (action == 2) {
            how = "byRevNext";
        }
        switch (getTutorialState()) {
            case 1: {
                GameSessionStats stats = this.statsTracker;
                // The play timing of session stats restarts as the tutorial leaves its goal
                // screen.
                stats.startTime = System.currentTimeMillis();
                ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(2);
                ((GameApplication) this.getData().gameState).saveGameParams();
                this.logTutorialEvent(ItemFoundSteps.STEP_1_EVENT_GOAL, how);
                break;
            }
            case 2: {
                ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(3);
                ((GameApplication) this.getData().gameState).saveGameParams();
                this.logTutorialEvent(ItemFoundSteps.STEP_2_EVENT, how);
                // Leaving the tap step by back or next finds the target item for the player and
                // redraws both canvases with rings.
                if (action != 3 && action != 2) {
                    break;
                }
                try {
                    this.arrowDelayTimer = 0.0F;
                    this.arrowPhaseTimer = 0.0F;
                    this.arrowPhase = 0.0F;
                    this.hintArrow.setVisibility(4);
                    this.onItemFound(this.tutorialItem);
                    this.drawFoundItemsOnBack(true);
                    this.drawAllItems(true, true);
                } catch (Exception ignored) {}
                break;
            }
            case 3: {
                ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(4);
                ((GameApplication) this.getData().gameState).saveGameParams();
                if (action != 3 && action != 2) {
                    int variant = this.tutorialVariant;
                    // Only variant 2 logs the auto event when the step ends by action or timeout;
                    // variants 0 and 1 log nothing here.
                    if (variant == 0 || variant != 2) {
                        break;
                    }
                    this.logTutorialEvent(ItemFoundSteps.STEP_3_EVENT_AUTO, how);
                    break;
                }
                try {
                    this.arrowDelayTimer = 0.0F;
                    this.arrowPhaseTimer = 0.0F;
                    this.arrowPhase = 0.0F;
                    this.hintArrow.setVisibility(4);
                } catch (Exception ignored) {}
                int variant = this.tutorialVariant;
                // Back or next on variant 0 logs the step event, the auto entry and the auto event
                // with an "_e" suffix. Variant 1 logs only the auto event.
                if (variant == 0) {
                    this.logTutorialEvent(ItemFoundSteps.STEP_3_EVENT, how);
                    this.logTutorialEnter(ItemFoundSteps.STEP_3_ENTER_AUTO);
                    this.logTutorialEvent(ItemFoundSteps.STEP_3_EVENT_AUTO, how.concat("_e"));
                    break;
                }
                if (variant == 1) {
                    this.logTutorialEvent(ItemFoundSteps.STEP_3_EVENT_AUTO, how);
                }
                break;
            }
            case 4: {
                ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(5);
                ((GameApplication) this.getData().gameState).saveGameParams();
                this.logTutorialEvent(ItemFoundSteps.STEP_4_EVENT, how);
                break;
            }
            case 5: {
                ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(6);
                ((GameApplication) this.getData().gameState).saveGameParams();
                this.logTutorialEvent(ItemFoundSteps.STEP_5_EVENT, how);
                break;
            }
            case 6: {
                ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(99);
                ((GameApplication) this.getData().gameState).saveGameParams();
                this.logTutorialEvent(ItemFoundSteps.STEP_6_EVENT, how);
                GameSessionStats stats = this.statsTracker;
                // Finishing the tutorial restarts play timing and moves to setState(7).
                stats.startTime = System.currentTimeMillis();
                this.setState(7);
                // Trail fades restart from now, so items found during the tutorial fade over their
                // full 3.3 s after it ends.
                if (this.appearingMode == 3) {
                    synchronized (this.trailLock) {
                        Iterator iterator = this.trailEntries.iterator();
                        while (iterator.hasNext()) {
                            ((LevelRecord) iterator.next()).timestamp = System.currentTimeMillis();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        if (tip != null) {
            int tipAction = tip.kind;
            // Tip kinds 11 and 12 are the decline and agree answers to the hide-found offer.
            // Either closes the offer and returns before the next tutorial step is set up.
            if (tipAction == 11) {
                this.inFoundOffer = false;
                if (this.isTutorialFinished()) {
                    this.logTutorialEvent(ItemFoundSteps.HIDE_FOUND_DECLINE_EVENT, "no");
                }
                try {
                    HashMap params = new HashMap<>();
                    params.put("hideFoundTry", "decline");
                    if (this.isTutorialContext()) {
                        params.put("hideFoundTryTutorState", getTutorialStateLabel());
                    }
                    ((MainActivity) this.getActivity()).sendNestedEvent("stat_user_behaviour", params, "hideFoundOffer");
                } catch (Exception ignored) {}
                return;
            }
            if (tipAction == 12) {
                this.inFoundOffer = false;
                if (this.isTutorialFinished()) {
                    this.logTutorialEvent(ItemFoundSteps.HIDE_FOUND_AGREE_EVENT, "yes");
                }
                try {
                    HashMap params = new HashMap<>();
                    params.put("hideFoundContinue", "agree");
                    if (this.isTutorialContext()) {
                        params.put("hideFoundContinueTutorState", getTutorialStateLabel());
                    }
                    ((MainActivity) this.getActivity()).sendNestedEvent("stat_user_behaviour", params, "hideFoundOffer");
                } catch (Exception ignored) {}
                return;
            }
        }
        // Action 4 advances the state silently; skipTutorialIfFound and onDestroyView use it.
        if (action != 4) {
            this.dispatchTutorialState();
        }
    }

    public final void onHintsChanged() {
        this.postCounterUpdate();
    }

    /**
     * Shows one line of the play screen's messages.
     */
    public final void addMessage(Integer messageId) {
        GameApplication app = (GameApplication) this.getData().gameState;
        app.sendMessage(app.getString(messageId));
    }

    /**
     * Plays a loaded sound at the music stream's current volume ratio, only if sounds are enabled
     * in preferences. For example, volume 5 of 15 plays at 0.333. The tap and win sounds also wait
     * for their load flags.
     */
    public final void playSound(int soundId) {
        try {
            GameApplication app = (GameApplication) this.getData().gameState;
            PrefsStore settings = app.getPrefSettings();
            if (settings.preferences.getBoolean("key_pref_setting_sounds_enable", true)
                    && (soundId != this.soundTap || this.soundTapLoaded)
                    && (soundId != this.soundWin || this.soundWinLoaded)) {
                AudioManager audioManager = (AudioManager) this.getContext().getSystemService("audio");
                float volume = (float) audioManager.getStreamVolume(3) / audioManager.getStreamMaxVolume(3);
                // Priority 1, no loop (0) and normal rate 1.0.
                this.soundPool.play(soundId, volume, volume, 1, 0, 1.0F);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Invalidates both image views on the UI thread, whatever full is.
     */
    public final void postInvalidate(boolean full) {
        try {
            this.getActivity().runOnUiThread(() -> {
                this.leftImage.invalidate();
                this.rightImage.invalidate();
            });
        } catch (Exception ignored) {}
    }

    /**
     * Repaints the front canvas from the background and draws every unfound item tile, plus found
     * ones when includeFound is set. Rings on found items are added only when drawRings is set.
     */
    public final void drawAllItems(boolean includeFound, boolean drawRings) {
        try {
            this.frontCanvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, this.bitmapPaint);
            for (LevelItem item : this.level.getItems()) {
                if (!item.isFound()) {
                    this.drawItemBitmap(item, this.bitmapPaint);
                    continue;
                }
                if (includeFound) {
                    this.drawItemBitmap(item, this.bitmapPaint);
                }
            }
            if (drawRings) {
                for (LevelItem item : this.level.getItems()) {
                    if (item.isFound()) {
                        this.drawHighlightRing(item, null, this.frontCanvas, this.strokePaint, this.getItemRadius());
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Repaints the back canvas from the background and, if asked, rings every found item at the
     * current ring scale.
     */
    public final void drawFoundItemsOnBack(boolean drawRings) {
        try {
            this.backCanvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, this.bitmapPaint);
            if (drawRings) {
                for (LevelItem item : this.level.getItems()) {
                    if (item.isFound()) {
                        this.drawHighlightRing(item, this.backCanvas, null, this.strokePaint, this.getItemRadius());
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Adds a trail entry, stamped now, for every found item, with the given ring scale. onResume
     * uses it when switching into appearing mode 3.
     */
    public final void addFoundItemsToTrail(float scale) {
        synchronized (this.trailLock) {
            for (LevelItem item : this.level.getItems()) {
                if (item.isFound()) {
                    this.trailEntries.add(new LevelRecord(item, System.currentTimeMillis(), scale));
                }
            }
        }
    }

    /**
     * Picks the next level and starts it, trying sources in a fixed order and loading or
     * downloading the first that fits. In replay it uses the replay lists; otherwise it tries the
     * saved level, the configured sequence, downloaded free levels, free downloads, locked levels
     * and finally the play-after-skip fallback.
     */
    public final void startLevel() {
        Integer dialogButton = R.string.game_locked_free_button;
        Integer dialogMessage = R.string.game_locked_free_message;
        Integer dialogTitle = R.string.game_locked_free_title;
        boolean wasChosenButOffline = false;
        this.setSecondHintVisible(false);
        this.setFirstHintVisible(false);
        int imagesSet = this.getData().getPictureQuality();
        boolean replay = this.replayMode;
        boolean fallbackChosen = true;
        if (replay) {
            GameController vm = (GameController) this.getData();
            HashSet levelSet = this.getLevelSet(3, 2, 1, 4);
            boolean replayAllowed = this.getData().isReplayOfCompletedAllowed();
            LevelsStatusSTO levelsStatus = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
            DownloadState anyState = DownloadState.ANY;
            LockFilter anyFilter = LockFilter.ANY;
            // Replay picks exclude the sets of types 3, 2, 1 and 4, so failed levels and levels
            // replayed this session are not offered again.
            LevelPick pick = vm.createLevelPick(levelsStatus.getLevelIdsForReplay(true, anyState, null, replayAllowed, anyFilter), levelSet);
            int pickedId = pick.levelId;
            if (pickedId > 0) {
                if (pick.isReady()) {
                    LevelStats formats = pick.formats;
                    this.loadLevel(pickedId, formats != null ? formats.pickFormat(imagesSet) : 0, false, false);
                    return;
                }
                // Offline, a replay candidate that still needs downloading gives way to any ready
                // replay level already downloaded or embedded.
                if (this.getData().isOnline()) {
                    this.downloadLevel(3, pickedId, imagesSet, true);
                    return;
                }
                GameController vm2 = (GameController) this.getData();
                HashSet levelSet2 = this.getLevelSet(3, 2, 1, 4);
                boolean replayAllowed2 = this.getData().isReplayOfCompletedAllowed();
                LevelPick localPick = vm2.pickLevel(((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                        .getLevelIdsForReplay(true, DownloadState.MARKED_AS_DOWNLOADED_OR_EMBEDDED, Boolean.TRUE, replayAllowed2,
                        anyFilter), levelSet2, false);
                int localId = localPick.levelId;
                if (localId > 0 && localPick.isReady()) {
                    LevelStats formats = localPick.formats;
                    this.loadLevel(localId, formats != null ? formats.pickFormat(imagesSet) : 0, false, false);
                    return;
                }
                wasChosenButOffline = true;
            } else {
                // With no replay candidate left, the sets of types 1 and 4 are emptied so they can
                // be offered again, and the load error is shown.
                this.getLevelSet(1);
                this.getLevelSet(4);
                Set failedSet = this.getLevelSetStrict(1, false);
                if (failedSet != null) {
                    failedSet.clear();
                }
                Set replayedSet = this.getLevelSetStrict(4, false);
                if (replayedSet != null) {
                    replayedSet.clear();
                }
            }
            boolean online = this.getData().isOnline();
            LevelPlayState levelError = new LevelPlayState();
            levelError.type = 3;
            levelError.online = online;
            levelError.wasChosenButOffline = wasChosenButOffline;
            this.showLevelLoadError(levelError);
            return;
        }
        GameController presenter = (GameController) this.getData();
        Set excludedSet = this.getLevelSet(3);
        int currentLevelId = ((GameParamsSTO) AppHolder.gameParams.getSto()).getCurrentLevelId();
        LevelStats embeddedFormats = GameConstants.defaultRange;
        LevelPick resumePick;
        // The saved current level resumes first if it is set, not in the set of type 3 and still
        // playable. Embedded levels use the default format range and others the cached status.
        if (currentLevelId > 0 && (excludedSet == null || !excludedSet.contains(currentLevelId))
                && ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).isLevelResumePlayable(currentLevelId, true)) {
            GameApplication app = (GameApplication) presenter.gameState;
            LevelStats formats = this.getData().isLevelEmbedded(currentLevelId) ? embeddedFormats : app.getCachedLevelStatus(currentLevelId);
            resumePick = new LevelPick(currentLevelId, formats);
        } else {
            resumePick = GameController.emptyResult;
        }
        int resumeId = resumePick.levelId;
        if (resumeId > 0 && resumePick.isReady()) {
            LevelStats formats = resumePick.formats;
            this.loadLevel(resumeId, formats != null ? formats.pickFormat(imagesSet) : 0, true, false);
            return;
        }
        // When this app flag is set, the first configured sequence level that is uncompleted,
        // exists and has an available format is loaded.
        if (((GameApplication) this.getData().gameState).isTruthSet("do_p_l_by_s")) {
            List<Integer> levelSequence = ((GameApplication) this.getData().gameState).getActiveGameData().getLevelSequence();
            if (levelSequence != null && !levelSequence.isEmpty()) {
                for (Integer sequenceId : levelSequence) {
                    if (sequenceId != null && sequenceId.intValue() > 0) {
                        if (!GameController.isLevelCompleted(sequenceId)) {
                            if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).isLevelExists(sequenceId, true, null)) {
                                GameApplication app = (GameApplication) this.getData().gameState;
                                int sequenceLevelId = sequenceId;
                                LevelStats formats;
                                if (this.getData().isLevelEmbedded(sequenceLevelId)) {
                                    formats = embeddedFormats;
                                } else {
                                    formats = app.getCachedLevelStatus(sequenceLevelId);
                                }
                                if (formats != null && formats.isAvailable()) {
                                    this.loadLevel(sequenceId, formats.pickFormat(imagesSet), false, false);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        int playedCount = GameController.getPlayedCount(false);
        LockFilter onlyFree = LockFilter.ONLY_FREE;
        // A player who has never played gets any ready downloaded free level before the other
        // lists are tried.
        if (playedCount <= 0) {
            LevelPick existingPick = this.getData().nextDownloadedLevel(this.getLevelSet(3), onlyFree);
            int existingId = existingPick.levelId;
            if (existingId > 0 && existingPick.isReady()) {
                this.loadLevel(existingId, existingPick.getLevelId(imagesSet), false, false);
                return;
            }
        }
        GameController vm = (GameController) this.getData();
        HashSet loadSet = this.getLevelSet(3);
        LevelPick downloadedPick = vm.createLevelPick(((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                .getLevelIdsForInitialPlay(true,
                DownloadState.MARKED_AS_DOWNLOADED_NOT_EMBEDDED, Boolean.TRUE, onlyFree), loadSet);
        int downloadedId = downloadedPick.levelId;
        if (downloadedId > 0 && downloadedPick.isReady()) {
            this.loadLevel(downloadedId, downloadedPick.getLevelId(imagesSet), false, false);
            return;
        }
        boolean samePriorityToBeShownAsInitialExistingVsDownloading = this.getData().getGameData()
                .isSamePriorityToBeShownAsInitialExistingVsDownloading();
        DownloadState notEmbedded = DownloadState.ANY_BUT_NOT_EMBEDDED;
        LevelPick existingPick;
        LevelPick remotePick;
        // With equal priority online, downloaded and remote free candidates are merged into one
        // list, so a remote level can be picked even though a local one is ready.
        if (samePriorityToBeShownAsInitialExistingVsDownloading && this.getData().isOnline()) {
            existingPick = this.getData().nextDownloadedLevel(this.getLevelSet(3), onlyFree);
            GameController vm2 = (GameController) this.getData();
            HashSet downloadFailedSet = this.getLevelSet(2);
            LevelEntryList levelIdsForInitialPlay = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                    .getLevelIdsForInitialPlay(true, notEmbedded, Boolean.FALSE, onlyFree);
            GameController.removeExcludedFrom(levelIdsForInitialPlay, null);
            remotePick = vm2.createLevelPick(levelIdsForInitialPlay, downloadFailedSet);
            if (existingPick.levelId > 0 && existingPick.isReady() && remotePick.levelId > 0) {
                GameController vm3 = (GameController) this.getData();
                LevelEntryList combined = new LevelEntryList();
                combined.addAll((LevelEntryList) existingPick.source);
                combined.addAll((LevelEntryList) remotePick.source);
                LevelPick combinedPick = vm3.createLevelPick(combined, null);
                int combinedId = combinedPick.levelId;
                if (combinedId > 0) {
                    if (!combinedPick.isReady()) {
                        this.downloadLevel(1, combinedId, imagesSet, false);
                        return;
                    }
                    LevelStats formats = combinedPick.formats;
                    this.loadLevel(combinedId, formats != null ? formats.pickFormat(imagesSet) : 0, false, false);
                    return;
                }
            }
        } else {
            existingPick = null;
            remotePick = null;
        }
        if (existingPick == null) {
            existingPick = this.getData().nextDownloadedLevel(this.getLevelSet(3), onlyFree);
        }
        int existingId = existingPick.levelId;
        if (existingId > 0 && existingPick.isReady()) {
            this.loadLevel(existingId, existingPick.getLevelId(imagesSet), false, false);
            return;
        }
        // The remote pick is built here only if the same-priority branch above did not build it,
        // so the lists are not queried twice.
        if (remotePick == null) {
            GameController vm2 = (GameController) this.getData();
            HashSet downloadFailedSet = this.getLevelSet(2);
            LevelEntryList levelIdsForInitialPlay = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                    .getLevelIdsForInitialPlay(true, notEmbedded, Boolean.FALSE, onlyFree);
            GameController.removeExcludedFrom(levelIdsForInitialPlay, null);
            remotePick = vm2.createLevelPick(levelIdsForInitialPlay, downloadFailedSet);
        }
        int remoteId = remotePick.levelId;
        boolean remoteChosenButOffline;
        // remoteChosenButOffline records that a free level existed but could not be downloaded, so
        // later error messages can say so.
        if (remoteId > 0) {
            if (this.getData().isOnline()) {
                this.downloadLevel(1, remoteId, imagesSet, false);
                return;
            }
            remoteChosenButOffline = true;
        } else {
            remoteChosenButOffline = false;
        }
        GameController vm2 = (GameController) this.getData();
        HashSet loadFailedSet = this.getLevelSet(3);
        LockFilter onlyLocked = LockFilter.ONLY_LOCKED;
        LevelPick lockedPick = vm2.nextDownloadedLevel(loadFailedSet, onlyLocked);
        int lockedId = lockedPick.levelId;
        if (lockedId > 0 && lockedPick.isReady()) {
            // With free locked play on, the player is told once, through a one-button dialog that
            // shows the locked count, before a locked level loads.
            if (GameController.isFreeLockedPlayEnabled()) {
                if (!((GameParamsSTO) AppHolder.gameParams.getSto()).isNBOUserNotifiedAboutPlayForFreeLockedLevels()) {
                    int lockedCount = GameController.countInitialPlayLevels(this.getLevelSet(3, 2), onlyLocked);
                    GameApplication app = (GameApplication) this.getData().gameState;
                    app.adSdk
                            .showOneButton(app.stringProvider.getString(dialogTitle), app.getFormattedString(dialogMessage, lockedCount),
                            new ActionRunnable(this, lockedId, lockedPick, imagesSet), app.stringProvider.getString(dialogButton));
                    return;
                }
                this.loadLevel(lockedId, lockedPick.getLevelId(imagesSet), false, false);
                return;
            }
            // Otherwise a skip offer (code 21) appears when other playable levels exist, else a
            // locked-levels offer (code 22). A remembered LevelLockedDialog.defaultChoice of 1 plays the
            // locked level and 2 plays a skipped one. AccessDialog.defaultChoice 3 plays a skipped
            // one. Without a handler a skipped level is played.
            if (GameController.countPlayableLevels() > 0) {
                int choice = LevelLockedDialog.defaultChoice;
                if (choice == 1) {
                    this.loadLevel(lockedId, lockedPick.getLevelId(imagesSet), false, false);
                    return;
                }
                if (choice == 2) {
                    this.playSkippedLevel(imagesSet, remoteChosenButOffline);
                    return;
                }
                ResultHandler handler = this.listener;
                if (handler != null) {
                    LevelData offer = new LevelData(lockedId, lockedPick.getLevelId(imagesSet), remoteChosenButOffline, this.buildLevelCounts());
                    offer.isForDownload = false;
                    handler.onResult(21, offer);
                    return;
                }
                this.playSkippedLevel(imagesSet, remoteChosenButOffline);
                return;
            }
            if (AccessDialog.defaultChoice == 3) {
                this.playSkippedLevel(imagesSet, remoteChosenButOffline);
                return;
            }
            ResultHandler handler = this.listener;
            if (handler != null) {
                handler.onResult(22, new AccessInfo(lockedId, lockedPick.getLevelId(imagesSet), remoteChosenButOffline, this.buildLevelCounts()));
                return;
            }
            this.playSkippedLevel(imagesSet, remoteChosenButOffline);
            return;
        }
        GameController vm3 = (GameController) this.getData();
        HashSet downloadFailedSet = this.getLevelSet(2);
        LevelEntryList levelIdsForInitialPlay = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                .getLevelIdsForInitialPlay(true, notEmbedded, Boolean.FALSE, onlyLocked);
        GameController.removeExcludedFrom(levelIdsForInitialPlay, null);
        int lockedRemoteId = vm3.createLevelPick(levelIdsForInitialPlay, downloadFailedSet).levelId;
        // A locked level still to be downloaded follows the same rules, using download kind 1 in
        // place of a direct load.
        if (lockedRemoteId > 0) {
            if (this.getData().isOnline()) {
                if (GameController.isFreeLockedPlayEnabled()) {
                    if (!((GameParamsSTO) AppHolder.gameParams.getSto()).isNBOUserNotifiedAboutPlayForFreeLockedLevels()) {
                        int lockedCount = GameController.countInitialPlayLevels(this.getLevelSet(3, 2), onlyLocked);
                        GameApplication app = (GameApplication) this.getData().gameState;
                        app.adSdk
                                .showOneButton(app.stringProvider.getString(dialogTitle), app.getFormattedString(dialogMessage, lockedCount),
                                new UnlockLevelRunnable(this, lockedRemoteId, imagesSet), app.stringProvider.getString(dialogButton));
                        return;
                    }
                    this.downloadLevel(1, lockedRemoteId, imagesSet, true);
                    return;
                }
                if (GameController.countPlayableLevels() > 0) {
                    int choice = LevelLockedDialog.defaultChoice;
                    if (choice == 1) {
                        this.downloadLevel(1, lockedRemoteId, imagesSet, true);
                        return;
                    }
                    if (choice == 2) {
                        this.playSkippedLevel(imagesSet, remoteChosenButOffline);
                        return;
                    }
                    ResultHandler handler = this.listener;
                    if (handler != null) {
                        LevelData offer = new LevelData(lockedRemoteId, imagesSet, remoteChosenButOffline, this.buildLevelCounts());
                        offer.isForDownload = true;
                        handler.onResult(21, offer);
                        return;
                    }
                    this.playSkippedLevel(imagesSet, remoteChosenButOffline);
                    return;
                }
                if (AccessDialog.defaultChoice == 3) {
                    this.playSkippedLevel(imagesSet, remoteChosenButOffline);
                    return;
                }
                ResultHandler handler = this.listener;
                if (handler != null) {
                    handler.onResult(22, new AccessInfo(lockedRemoteId, imagesSet, remoteChosenButOffline, this.buildLevelCounts()));
                    return;
                }
                this.playSkippedLevel(imagesSet, remoteChosenButOffline);
                return;
            }
        } else {
            // When no locked remote level exists, the fallback reports whether a free remote was
            // chosen offline. When a locked remote exists but the device is offline,
            // fallbackChosen stays true.
            fallbackChosen = remoteChosenButOffline;
        }
        this.playSkippedLevel(imagesSet, fallbackChosen);
    }

    public final void onSkipsChanged() {
        this.postCounterUpdate();
    }

    /**
     * Stores the raw state and does the entry work for its ordinal. These cases must match the
     * ordinal cases of updateFrame.
     */
    public final void setState(int newState) {
        this.stepState = newState;
        switch (ChoiceMapper.ordinal(newState)) {
            case 2:
                // A 0.5 s fade-out, and the previous level's bitmaps are released.
                this.levelTimerMax = 0.5F;
                this.levelTimerSec = 0.5F;
                this.releaseBitmaps();
                return;
            case 4:
                this.levelTimerMax = 0.33F;
                this.levelTimerSec = 0.33F;
                // Timed play restarts from zero unless the saved passed time belongs to this
                // level. For example, a level paused at 23 s resumes at 23. The saved time is
                // cleared either way, so it is used only once.
                this.timedLimit = GameUtils.getTimedLimit(this.getData().getTimedMode());
                this.timedElapsed = 0.0F;
                this.lastShownSecond = 0;
                if (!this.replayMode) {
                    if (((GameParamsSTO) AppHolder.gameParams.getSto()).getPassedPeriodOfTimedLevel() > 0.0F) {
                        if (this.timedLimit >= 0) {
                            int timedLevelId = ((GameParamsSTO) AppHolder.gameParams.getSto()).getTimedLevelId();
                            int currentId = this.levelId;
                            if (timedLevelId == currentId) {
                                if (currentId != 0) {
                                    this.timedElapsed = ((GameParamsSTO) AppHolder.gameParams.getSto()).getPassedPeriodOfTimedLevel();
                                }
                            }
                        }
                        GameController presenter = (GameController) this.getData();
                        ((GameParamsSTO) AppHolder.gameParams.getSto()).setPassedTime(0, 0.0F);
                        ((GameApplication) presenter.gameState).saveGameParams();
                    }
                }
                // Resets offerAsked so the fade-in branch of updateFrame may ask the tutorial
                // question again.
                this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 3));
                this.offerAsked = false;
                return;
            case 5:
                // Entering the tutorial moves a fresh tutorial (−1) to step 1 before that step is
                // set up.
                if (((GameParamsSTO) AppHolder.gameParams.getSto()).getTutorialState() == -1) {
                    ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(1);
                    ((GameApplication) this.getData().gameState).saveGameParams();
                }
                this.dispatchTutorialState();
                return;
            case 6: {
                AdManager adManager = this.getData().crossView;
                if (adManager != null) {
                    adManager.interstitialLimitHit = true;
                }
                // Tutorial types 2, 3, 5 and 6 show the how-to-play offer (code 14) until the
                // how_to_play_shown preference is set. Types 3 and 6 pass perLevel, and types 5
                // and 6 pass withHide.
                if (this.isTutorialPending() && (this.getTutorialType() == 2 || this.getTutorialType() == 5 || this.getTutorialType() == 3 || this.getTutorialType() == 6)) {
                    boolean perLevel = this.getTutorialType() == 3 || this.getTutorialType() == 6;
                    boolean withHide = this.getTutorialType() == 5 || this.getTutorialType() == 6;
                    try {
                        if (!((PrefsStore) ((GameApplication) this.getData().gameState).prefProvider).preferences.getBoolean("how_to_play_shown", false)) {
                            ResultHandler handler = this.listener;
                            if (handler != null) {
                                handler.onResult(14, new OfferInfo(perLevel, withHide));
                            }
                        }
                    } catch (Exception ignored) {}
                }
                if (this.isAfterTutorialHinting()) {
                    this.afterTutorialTimer = 0.0F;
                }
                // Captured when play begins, so counter pulses depend on the played count at that
                // moment.
                this.hintLimit = GameController.getPlayedCount(false);
                break;
            }
            // Hides the hint, logs a skip and skip statistics, starts the next level, offers the
            // exit prompt and refreshes the counters.
            case 7:
                try {
                    this.hideHint();
                } catch (Exception ignored) {}
                try {
                    this.logLevelResult(this.statsTracker.currentLevel, "skip", false);
                } catch (Exception ignored) {}
                try {
                    GameSessionStats stats = this.statsTracker;
                    Level currentLevel = this.level;
                    stats.onLevelSkipped(currentLevel != null ? currentLevel.getFoundCount() : -1);
                } catch (Exception ignored) {}
                this.startLevel();
                this.exitOfferShown = false;
                this.showExitOffer();
                this.postCounterUpdate();
                break;
            case 8:
                // A 1.22 s countdown before updateFrame posts type 11, with the win logged and
                // counted.
                this.levelTimerMax = 1.22F;
                this.levelTimerSec = 1.22F;
                this.exitOfferShown = false;
                this.postCounterUpdate();
                try {
                    this.logLevelResult(this.statsTracker.currentLevel, "win", true);
                } catch (Exception ignored) {}
                try {
                    this.statsTracker.onLevelCompleted();
                } catch (Exception ignored) {}
                break;
            // The saved timed progress is cleared outside replay, and a loose result is logged
            // with the found count, or −1 without a level.
            case 9:
                try {
                    this.hideHint();
                } catch (Exception ignored) {}
                if (!this.replayMode) {
                    GameController presenter = (GameController) this.getData();
                    ((GameParamsSTO) AppHolder.gameParams.getSto()).setPassedTime(0, 0.0F);
                    ((GameApplication) presenter.gameState).saveGameParams();
                }
                try {
                    this.logLevelResult(this.statsTracker.currentLevel, "loose", false);
                } catch (Exception ignored) {}
                try {
                    GameSessionStats stats = this.statsTracker;
                    Level currentLevel = this.level;
                    stats.onLevelLost(currentLevel != null ? currentLevel.getFoundCount() : -1);
                } catch (Exception ignored) {}
                break;
            default:
                break;
        }
    }

    /**
     * Shows the first notice in the notice panel and schedules type 7 after 6 s. Passing false
     * only hides the panel.
     */
    public final void setFirstHintVisible(boolean visible) {
        this.firstHintVisible = visible;
        if (visible) {
            this.hintImage.setImageResource(R.drawable.hint_panel_first_image);
            this.hintText.setText(R.string.game_notice_first);
            this.hintNextButton.setVisibility(4);
            this.hintGroup.setVisibility(0);
            this.uiHandler.postDelayed(new UiUpdateRunnable(this, 7), this.firstHintDelayMs);
            return;
        }
        this.hintGroup.setVisibility(4);
    }

    /**
     * Draws an item's two-layer ring on up to two canvases. The oval is stretched on the shorter
     * screen axis: at 1080×1920, scaleX is about 1.78, so radius 40 at scale 0.82 gives half-axes
     * of about 58 by 33.
     */
    public final void drawHighlightRing(LevelItem item, Canvas canvas, Canvas canvas2, Paint paint, float scale) {
        try {
            float width = this.screenWidth;
            float height = this.screenHeight;
            float scaleX = 1.0F;
            float scaleY;
            if (width < height) {
                scaleY = 1.0F;
                scaleX = height / width;
            } else if (width > height) {
                scaleY = width / height;
            } else {
                scaleY = 1.0F;
            }
            float left = item.getX() - this.getScaledRadius(item, false) * scaleX * scale;
            float top = item.getY() - this.getScaledRadius(item, false) * scaleY * scale;
            float right = this.getScaledRadius(item, false) * scaleX * scale + item.getX();
            float bottom = this.getScaledRadius(item, false) * scaleY * scale + item.getY();
            RectF oval = new RectF(left, top, right, bottom);
            int levelWidth = this.level.getW();
            int baseStroke = 3;
            // Thicker strokes (5 instead of 3) only for level width 960.
            if (levelWidth != 720 && levelWidth == 960) {
                baseStroke = 5;
            }
            // During the tap tutorial step, with no step timeout left, the stroke is doubled and
            // the inner ring turns blue.
            int stroke = this.stepState == 6 && getTutorialState() == 2 && this.tutorialStepTimeout <= 0.0F ? (int) (baseStroke * 2.0F) : baseStroke;
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            float strokeWidth = stroke;
            // The outer layer is 4 × scale wider than the inner one, so it shows as a border
            // around it.
            paint.setStrokeWidth(4.0F * scale + strokeWidth);
            // The paint's alpha is kept across the colour changes, so fadePaint's fading alpha
            // applies to both layers.
            int alpha = paint.getAlpha();
            paint.setColor(Color.parseColor("#ffd5c50e"));
            paint.setColor(this.whiteColor);
            paint.setAlpha(alpha);
            if (canvas != null) {
                canvas.drawOval(oval, paint);
            }
            if (canvas2 != null) {
                canvas2.drawOval(oval, paint);
            }
            paint.setStrokeWidth(strokeWidth * scale);
            paint.setColor(this.redColor);
            if (this.stepState == 6 && getTutorialState() == 2 && this.tutorialStepTimeout <= 0.0F) {
                paint.setColor(this.blueColor);
            }
            paint.setAlpha(alpha);
            if (canvas != null) {
                canvas.drawOval(oval, paint);
            }
            if (canvas2 != null) {
                canvas2.drawOval(oval, paint);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Shows the second notice and schedules type 2 after 4 s. Passing false only hides the panel.
     */
    public final void setSecondHintVisible(boolean visible) {
        this.secondHintVisible = visible;
        if (visible) {
            this.hintImage.setImageResource(R.drawable.hint_panel_second_image);
            this.hintText.setText(R.string.game_notice_second);
            this.hintNextButton.setVisibility(4);
            this.hintGroup.setVisibility(0);
            this.uiHandler.postDelayed(new UiUpdateRunnable(this, 2), this.secondHintDelayMs);
            return;
        }
        this.hintGroup.setVisibility(4);
    }

    /**
     * Rings the item on both buffer canvases at the current ring scale, and optionally invalidates
     * the views.
     */
    public final void highlightItem(LevelItem item, boolean invalidate) {
        this.drawHighlightRing(item, this.backBufferCanvas, this.frontBufferCanvas, this.strokePaint, this.getItemRadius());
        if (invalidate) {
            this.postInvalidate(true);
        }
    }

    /**
     * Moves to setState(4), logs analytics, queues user messages and finally hands ResultData
     * (code 4) to the handler. message starts as a generic text and each error branch may replace
     * it; null leaves only the queued messages.
     */
    public final void showLevelLoadError(LevelPlayState levelError) {
        Integer comeBackLine = R.string.game_come_back;
        Integer updateDateLine = R.string.game_new_levels_date;
        Integer noSkippedLine = R.string.game_no_skipped;
        Integer skippedLine = R.string.game_skipped_waiting;
        Integer allPlayedLine = R.string.game_all_played;
        boolean wasChosenButOffline = levelError.wasChosenButOffline;
        boolean online = levelError.online;
        StringHolder failInfo = levelError.failInfo;
        int responseCode = levelError.responseCode;
        int reason = levelError.reason;
        int stage = levelError.stage;
        Integer tryLaterLine = R.string.game_try_later;
        Integer errorPrefix = R.string.game_error_prefix;
        this.setState(4);
        int type = levelError.type;
        if (type == 4 || type == 1 || type == 2 || type == 3) {
            try {
                int failedLevelId = levelError.levelId;
                boolean silent = levelError.silent;
                boolean notCompleted = !GameController.isLevelCompleted(failedLevelId);
                // Analytics run only outside replay and when not silent, and only for type 3 or a
                // level not yet completed.
                if (!((type == 3 ? false : !notCompleted) || this.replayMode || silent)) {
                    // The level number is the played count plus one. logLevelEnter returns true
                    // only for milestone numbers, so only those also get the failure event.
                    int levelNumber = GameController.getPlayedCount(false) + 1;
                    if (this.logLevelEnter(levelNumber, false, false)) {
                        HashMap params = new HashMap<>();
                        String what;
                        if (type == 4) {
                            what = "failLoad";
                            FunnelTracker.putParam("level", 1, "" + failedLevelId, params);
                            FunnelTracker.putParam("failOn", 2, "" + stage, params);
                            FunnelTracker.putParam("embedded", 3, "" + levelError.embedded, params);
                        } else {
                            what = "unkn";
                            if (type == 1) {
                                FunnelTracker.putParam("level", 1, "" + failedLevelId, params);
                                FunnelTracker.putParam("sResponse", 2, "" + responseCode, params);
                                FunnelTracker.putParam("reason", 3,
                                        reason != 0 ? "" + FailReason.code(reason) : "unkn", params);
                                FunnelTracker.putParam("isDwnRsn", 4, reason != 0 ? "" + FailReason.isDownloadFailure(reason) : what,
                                        params);
                                FunnelTracker.putParam("online", 5, "" + this.getData().isOnline(), params);
                                what = "failDownload";
                            } else if (type == 2) {
                                FunnelTracker.putParam("level", 1, "" + failedLevelId, params);
                                FunnelTracker.putParam("failOn", 2, "" + stage, params);
                                FunnelTracker.putParam("reason", 3, failInfo != null ? failInfo.text : "unkn", params);
                                what = "failNotPlAfDwn";
                            } else if (type == 3) {
                                what = "failNotChosen";
                                FunnelTracker.putParam("level", 1, "" + failedLevelId, params);
                                FunnelTracker.putParam("online", 2, "" + online, params);
                                FunnelTracker.putParam("wasChButOffline", 3, "" + wasChosenButOffline, params);
                            }
                        }
                        this.logLevelWhatEvent(levelNumber, what, params);
                    }
                }
            } catch (Exception ignored) {}
        }
        // The loading panel is hidden before the no-level message is queued.
        this.loadingGroup.setVisibility(4);
        this.addMessage(R.string.game_no_level_now);
        GameApplication app = (GameApplication) this.getData().gameState;
        String message = app.stringProvider.getString(R.string.game_no_level_started);
        if (type != 3) {
            try {
                ((MainActivity) this.getActivity())
                        .sendSimpleEvent("stat_game_behaviour", "levelError", "Error", GameUtils.getErrorTypeName(type));
            } catch (Exception ignored) {}
        }
        switch (ChoiceMapper.ordinal(type)) {
            case 0: {
                try {
                    ((MainActivity) this.getActivity())
                            .sendSimpleEvent("stat_game_behaviour", "levelError_".concat(GameUtils.getErrorTypeName(type)), "failReason", FailReason.name(reason));
                } catch (Exception ignored) {}
                // Network reasons give a message shaped as the error prefix, the reason code, a
                // slash, the response code and the network text, and send a nested event with the
                // same values.
                switch (ChoiceMapper.ordinal(reason)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        String prefix = ((GameApplication) this.getData().gameState).stringProvider.getString(errorPrefix);
                        int code = FailReason.code(reason);
                        GameApplication app2 = (GameApplication) this.getData().gameState;
                        message = prefix + code + "/" + responseCode + " " + app2.stringProvider.getString(R.string.game_error_network);
                        try {
                            HashMap params = new HashMap<>();
                            params.put("failNetworkReason", FailReason.name(reason));
                            params.put("failNetworkResponseCode", "" + responseCode);
                            params.put("failNetworkReasonAndResponseCode", FailReason.name(reason) + "_" + responseCode);
                            ((MainActivity) this.getActivity())
                                    .sendNestedEvent("stat_game_behaviour", params, "levelError_".concat(GameUtils.getErrorTypeName(levelError.type)));
                        } catch (Exception ignored) {}
                        break;
                    }
                    case 4:
                    case 5: {
                        // No store manager exists in this version of the game (nothing assigns one), so
                        // the store diagnostics of the older version have nothing to dump.
                        String dump = "--";
                        // The text embeds the reason code and the store dump as code(dump).
                        String prefix = ((GameApplication) this.getData().gameState).stringProvider.getString(errorPrefix);
                        int code = FailReason.code(reason);
                        GameApplication app2 = (GameApplication) this.getData().gameState;
                        message = prefix + code + "(" + dump + ") " + app2.stringProvider.getString(R.string.game_error_storage);
                        break;
                    }
                    // Unpack failures give the prefix, reason code and unpack text.
                    case 6: {
                        String prefix = ((GameApplication) this.getData().gameState).stringProvider.getString(errorPrefix);
                        int code = FailReason.code(reason);
                        GameApplication app2 = (GameApplication) this.getData().gameState;
                        message = prefix + code + " " + app2.stringProvider.getString(R.string.game_error_unpack);
                        break;
                    }
                    // Any other reason uses the plain download-failed text.
                    default: {
                        GameApplication app2 = (GameApplication) this.getData().gameState;
                        message = app2.stringProvider.getString(R.string.game_download_failed);
                        break;
                    }
                }
                break;
            }
            // Load failures after a download report the stage and level, with failInfo turned into
            // text.
            case 1: {
                GameApplication app2 = (GameApplication) this.getData().gameState;
                message = app2.stringProvider.getString(R.string.game_level_not_playable);
                try {
                    HashMap params = new HashMap<>();
                    params.put("failOnStage", "" + stage);
                    params.put("failOnLevel", "" + levelError.levelId);
                    params.put("failReason", "" + failInfo);
                    params.put("failOnStageOnLevel", stage + "_" + levelError.levelId);
                    params.put("failOnStageReason", stage + "_" + failInfo);
                    params.put("failOnStage_" + stage + "_reason", "" + failInfo);
                    ((MainActivity) this.getActivity())
                            .sendNestedEvent("stat_game_behaviour", params, "levelError_".concat(GameUtils.getErrorTypeName(type)));
                } catch (Exception ignored) {}
                break;
            }
            // No level to play. The queued lines depend on being online, in replay and having
            // skipped levels. A levels-over event is sent once per variant and level count, and
            // the final message is null unless a level was chosen while offline.
            case 2: {
                String updateDate = null;
                try {
                    updateDate = ((GameApplication) this.getData().gameState).stringProvider.formatDate(this.getData().getGameData().getExpectedUpdateDate());
                } catch (Exception ignored) {}
                String noneAvailable = "!a>0";
                if (online) {
                    GameApplication app2 = (GameApplication) this.getData().gameState;
                    int skippedCount = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getSkippedCount(true);
                    // Skipped levels left are offered next, so not all levels are played.
                    if (app2.loadLevelsMeta() == app2.getLevelsMeta() && skippedCount == 0) {
                        this.addMessage(allPlayedLine);
                        this.addMessage(tryLaterLine);
                        this.sendLevelsOverEvent("onlinei");
                    } else {
                        if (skippedCount > 0) {
                            this.addMessage(skippedLine);
                        } else {
                            this.addMessage(noSkippedLine);
                        }
                        if (updateDate != null) {
                            this.addMessage(updateDateLine);
                            this.addMessage(comeBackLine);
                        } else {
                            this.addMessage(R.string.next_levels_soon);
                            this.addMessage(comeBackLine);
                        }
                        this.addMessage(R.string.game_levels_over_footer);
                        this.sendLevelsOverEvent("online".concat(skippedCount > 0 ? "a>0" : noneAvailable));
                    }
                } else if (!this.replayMode) {
                    // Offline outside replay, levels that could be downloaded mean the network is
                    // needed. Otherwise all levels are played or the player waits for new ones.
                    HashSet downloadFailedSet = this.getLevelSet(2);
                    LevelsStatusSTO levelsStatus = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
                    Boolean notOnDevice = Boolean.FALSE;
                    DownloadState notEmbedded = DownloadState.ANY_BUT_NOT_EMBEDDED;
                    LockFilter anyFilter = LockFilter.ANY;
                    LevelEntryList levelIdsForInitialPlay = levelsStatus.getLevelIdsForInitialPlay(true, notEmbedded, notOnDevice, anyFilter);
                    GameController.removeExcludedFrom(levelIdsForInitialPlay, downloadFailedSet);
                    HashSet skipSet = this.getLevelSet(3, 2, 1);
                    LevelEntryList levelIdsForPlayAfterSkip = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                            .getLevelIdsForPlayAfterSkip(true, DownloadState.ANY, notOnDevice, anyFilter);
                    GameController.removeExcludedFrom(levelIdsForPlayAfterSkip, skipSet);
                    int initialCount = levelIdsForInitialPlay.ids.size();
                    if (levelIdsForPlayAfterSkip.ids.size() + initialCount > 0) {
                        this.addMessage(R.string.game_levels_need_network);
                        this.addMessage(tryLaterLine);
                        this.sendLevelsOverEvent("!o!r>0");
                    } else {
                        GameApplication app2 = (GameApplication) this.getData().gameState;
                        if (app2.loadLevelsMeta() == app2.getLevelsMeta()) {
                            this.addMessage(allPlayedLine);
                            this.addMessage(tryLaterLine);
                            this.sendLevelsOverEvent("!o!ri");
                        } else {
                            int skippedCount = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).getSkippedCount(true);
                            if (skippedCount > 0) {
                                this.addMessage(skippedLine);
                            } else {
                                this.addMessage(noSkippedLine);
                            }
                            if (updateDate != null) {
                                this.addMessage(updateDateLine);
                                this.addMessage(R.string.game_come_back_online);
                            } else {
                                this.addMessage(R.string.next_levels_soon);
                                this.addMessage(R.string.game_come_back_online);
                            }
                            this.addMessage(R.string.game_levels_over_footer);
                            this.sendLevelsOverEvent("!o!r!i".concat(skippedCount > 0 ? "a>0" : noneAvailable));
                        }
                    }
                } else {
                    // In replay, deprecated ids are subtracted from the available count to decide
                    // between need-network and no-replay-levels.
                    int levelCount = this.getData().getAvailableLevelsCount(true);
                    GameApplication app2 = (GameApplication) this.getData().gameState;
                    Set<Integer> levelsIds = app2.getLevelsMeta().getLevelsIds();
                    int unavailableCount = 0;
                    if (levelsIds != null) {
                        for (Integer id : levelsIds) {
                            if (app2.isDeprecatedLevel(id)) {
                                unavailableCount++;
                            }
                        }
                    }
                    int availableCount = levelCount - unavailableCount;
                    if (availableCount > 0) {
                        this.addMessage(R.string.game_levels_need_network);
                    } else {
                        this.addMessage(R.string.game_no_replay_levels);
                    }
                    this.addMessage(tryLaterLine);
                    this.sendLevelsOverEvent("!or".concat(availableCount > 0 ? "a>0" : noneAvailable));
                }
                if (wasChosenButOffline) {
                    GameApplication app2 = (GameApplication) this.getData().gameState;
                    message = app2.stringProvider.getString(R.string.game_chosen_but_offline);
                } else {
                    message = null;
                }
                break;
            }
            case 3: {
                String prefix = ((GameApplication) this.getData().gameState).stringProvider.getString(errorPrefix);
                GameApplication app2 = (GameApplication) this.getData().gameState;
                message = prefix + stage + " " + app2.stringProvider.getString(R.string.game_error_load);
                try {
                    HashMap params = new HashMap<>();
                    params.put("failOnStage", "" + stage);
                    params.put("failOnLevel", "" + levelError.levelId);
                    ((MainActivity) this.getActivity())
                            .sendNestedEvent("stat_game_behaviour", params, "levelError_".concat(GameUtils.getErrorTypeName(type)));
                } catch (Exception ignored) {}
                break;
            }
            default:
                break;
        }
        // The handler gets the counts, the message and the expected update date, if it could be
        // formatted.
        if (this.listener != null) {
            String updateDate = null;
            try {
                updateDate = ((GameApplication) this.getData().gameState).stringProvider.formatDate(this.getData().getGameData().getExpectedUpdateDate());
            } catch (Exception ignored) {}
            this.listener.onResult(4, new ResultData(this.buildLevelCounts(), message, updateDate));
        }
    }

    /**
     * Adds an id to the set of its type, creating the set when needed.
     */
    public final void addToLevelSet(int type, int id) {
        Set set = this.getLevelSetStrict(type, true);
        if (set != null) {
            set.add(id);
        }
    }

    /**
     * Shows the download panel and joins or starts a download. An active task left by a destroyed
     * view is reused if it has the same kind or the same id, a pending prefetch is adopted if
     * tryAssign accepts, and otherwise a new task becomes the active one.
     */
    public final void downloadLevel(int kind, int downloadLevelId, int imagesSet, boolean adoptPending) {
        this.setState(2);
        this.overlayGroup.setVisibility(0);
        this.loadingGroup.setVisibility(0);
        TextView titleView = (TextView) this.findView(R.id.game_loading_title);
        GameApplication app = (GameApplication) this.getData().gameState;
        titleView.setText(app.stringProvider.getString(R.string.game_downloading_level));
        TextView percentView = (TextView) this.findView(R.id.game_loading_percent);
        percentView.setText("0%");
        // Callers pass 1 for initial-play picks, 2 from playSkippedLevel and 3 for replay. Only
        // kind 2 sets force.
        boolean afterSkip = kind == 2;
        boolean embedded = this.getData().isLevelEmbedded(downloadLevelId);
        DownloadQueue queue = this.getData().downloadQueue;
        String filePrefix = ((GameApplication) this.getData().gameState).adConfig.levelFilePrefix;
        boolean replay = this.replayMode;
        DownloadProgressCallback progressCallback = new DownloadProgressCallback(this,
                percentView, titleView, 2);
        DownloadDoneCallback doneCallback = new DownloadDoneCallback(this, afterSkip);
        // Held while tasks are attached or replaced, the same lock onDestroyView holds while
        // detaching, so a task never keeps a callback to a destroyed view.
        synchronized (queue) {
            DownloadTask active = queue.activeTask;
            if (active != null) {
                boolean attached = false;
                // A task whose fragment is null was detached by onDestroyView, so this fragment
                // takes its progress and completion callbacks.
                if (active.gameFragment == null && active.taskType == kind) {
                    active.gameFragment = this;
                    active.responseHandler = progressCallback;
                    active.completionCallback = doneCallback;
                    attached = true;
                }
                if (attached) {
                    active.force = afterSkip;
                    active.keepOnFail = replay;
                    return;
                }
                if (active.gameFragment == null && active.taskId == downloadLevelId) {
                    active.gameFragment = this;
                    active.responseHandler = progressCallback;
                    active.completionCallback = doneCallback;
                    active.taskType = kind;
                    active.force = afterSkip;
                    active.keepOnFail = replay;
                    return;
                }
                DownloadTask pending = queue.pendingTask;
                // A pending prefetch becomes the active task when adopt accepts this request.
                // Otherwise a new task is created, replaces queue.activeTask and is started.
                if (pending == null || !pending.tryAssign(this, kind, afterSkip, replay, adoptPending, progressCallback, doneCallback)) {
                    DownloadTask task = queue.createTask(this, kind, filePrefix, downloadLevelId, afterSkip, replay, embedded, imagesSet, progressCallback, doneCallback);
                    queue.activeTask = task;
                    queue.enqueueWithCallback(task);
                    return;
                }
                DownloadTask adopted = queue.pendingTask;
                TaskCallback callback = adopted.onFinish;
                // The adopted task's finish callback is marked as a retry before the task moves
                // from pending to active.
                if (callback != null && callback instanceof DownloadCallback) {
                    ((DownloadCallback) callback).isRetry = true;
                }
                queue.activeTask = adopted;
                queue.pendingTask = null;
            } else {
                DownloadTask pending = queue.pendingTask;
                if (pending != null && pending.tryAssign(this, kind, afterSkip, replay, adoptPending, progressCallback, doneCallback)) {
                    DownloadTask adopted = queue.pendingTask;
                    TaskCallback callback = adopted.onFinish;
                    if (callback != null && callback instanceof DownloadCallback) {
                        ((DownloadCallback) callback).isRetry = true;
                    }
                    queue.activeTask = adopted;
                    queue.pendingTask = null;
                } else {
                    queue.enqueueWithCallback(queue.activeTask = queue.createTask(this, kind, filePrefix, downloadLevelId, afterSkip, replay, embedded, imagesSet, progressCallback, doneCallback));
                }
            }
        }
    }

    /**
     * Pulses a menu icon: scale to 2.5 over 500 ms and back (REVERSE, one repeat), then one full
     * turn over 600 ms.
     */
    public final void animateMenuItem(int itemId, Menu newMenu) {
        if (this.isAdded()) {
            if (this.menu == null) {
                this.menu = newMenu;
            }
            Menu currentMenu = this.menu;
            if (currentMenu != null) {
                View icon = currentMenu.findItem(itemId).getActionView().findViewById(R.id.menu_counter_icon);
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(icon, "scaleX", new float[]{2.5F});
                scaleXAnimator.setDuration(500L).setInterpolator(new LinearInterpolator());
                scaleXAnimator.setRepeatMode(2);
                scaleXAnimator.setRepeatCount(1);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(icon, "scaleY", new float[]{2.5F});
                scaleYAnimator.setDuration(500L).setInterpolator(new LinearInterpolator());
                scaleYAnimator.setRepeatMode(2);
                scaleYAnimator.setRepeatCount(1);
                AnimatorSet scaleSet = new AnimatorSet();
                scaleSet.playTogether(scaleXAnimator, scaleYAnimator);
                ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(icon, "rotation", new float[]{0.0F, 360.0F});
                rotationAnimator.setDuration(600L).setInterpolator(new LinearInterpolator());
                AnimatorSet sequence = new AnimatorSet();
                sequence.playSequentially(scaleSet, rotationAnimator);
                sequence.start();
            }
        }
    }

    /**
     * Starts five 0.6 s blinks around the hint item after zooming the front image back to 1. The
     * back canvas is cleared here only when no trail is active; rings are left off in appearing
     * mode 3.
     */
    public final void startHintAnimation(LevelItem item) {
        this.hintActive = true;
        this.hintBlinkCount = 0;
        this.hintPulseTimer = 0.6F;
        this.frontZoomAttacher.zoomTo(1.0F, true);
        if (this.trailEntries.size() == 0) {
            this.drawFoundItemsOnBack(this.appearingMode != 3);
        }
        if (item != null) {
            this.playSound(this.soundHint);
        }
    }

    /**
     * Sends a tutorial tip (code 23) with two time values per tip type. Type 2 also carries hintX
     * and hintY. For other types the second value is 2500 for type 1, 1500 for type 5, 0 for the
     * offer answers 11 and 12, and 3500 otherwise.
     */
    public final void notifyTutorialTip(int tipType) {
        try {
            ResultHandler handler = this.listener;
            if (handler != null) {
                if (tipType == 2) {
                    handler.onResult(23, new TutorialInfo(tipType, this.hintX, this.hintY, 5000L, 10000L));
                    return;
                }
                if (tipType == 3) {
                    handler.onResult(23, new TutorialInfo(tipType, 0, 100, -1, -1, 6000L, 11000L));
                    return;
                }
                if (tipType == 4) {
                    handler.onResult(23, new TutorialInfo(tipType, 4000L, 9000L));
                    return;
                }
                int duration = tipType != 11 && tipType != 12 ? tipType == 1 ? 2500 : tipType == 5 ? 1500 : 3500 : 0;
                handler.onResult(23, new TutorialInfo(tipType, 0L, duration));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Shows the loading panel and loads a level file on the thread pool. Embedded levels always
     * use format 2 from the embedded path; others come from the download cache as prefix + id +
     * format suffix.
     */
    public final void loadLevel(int loadLevelId, int format, boolean resumed, boolean afterSkip) {
        this.setState(3);
        this.overlayGroup.setVisibility(0);
        this.loadingGroup.setVisibility(0);
        TextView titleView = (TextView) this.findView(R.id.game_loading_title);
        GameApplication app = (GameApplication) this.getData().gameState;
        titleView.setText(app.stringProvider.getString(R.string.game_loading_level));
        // The image views are looked up again before loading, so later drawing targets the current
        // layout.
        this.leftImage = (ImageView) this.findView(R.id.game_left_image);
        this.rightImage = (ImageView) this.findView(R.id.game_right_image);
        this.levelLoading = true;
        boolean embedded = this.getData().isLevelEmbedded(loadLevelId);
        File imageFile;
        if (embedded) {
            if (format != 2) {
                format = 2;
            }
            String embeddedPath = ((GameApplication) this.getData().gameState).getEmbeddedLevelsPath();
            String fullPath = embeddedPath + GameApplication.getSeparator(3) + ((GameApplication) this.getData().gameState).adConfig.levelFilePrefix + loadLevelId + levels.LevelFormat.suffix(format);
            imageFile = new File(fullPath);
        } else {
            GameController presenter = (GameController) this.getData();
            File downloadDir = ((GameApplication) presenter.gameState).getCacheFile(DownloadQueue.CACHE_DIR_NAME);
            String fileName = ((GameApplication) this.getData().gameState).adConfig.levelFilePrefix + loadLevelId + levels.LevelFormat.suffix(format);
            imageFile = new File(downloadDir, fileName);
        }
        TextView percentView = (TextView) this.findView(R.id.game_loading_percent);
        percentView.setText("0%");
        GameController vm = (GameController) this.getData();
        LevelLoadCallback callback = new LevelLoadCallback(this, afterSkip, resumed, percentView, titleView);
        LevelLoadTask loadTask = new LevelLoadTask();
        loadTask.presenter = vm;
        loadTask.callback = callback;
        loadTask.progress = 0;
        loadTask.gson = new Gson();
        FileEntry request = new FileEntry();
        request.levelId = loadLevelId;
        request.file = imageFile;
        request.embedded = embedded;
        request.replay = this.replayMode;
        request.format = format;
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new FileEntry[]{request});
    }

    /**
     * Removes all trail entries under trailLock.
     */
    public final void clearTrail() {
        synchronized (this.trailLock) {
            this.trailEntries.clear();
        }
    }

    /**
     * Queues a prefetch. With no pending task, this one becomes pending. Otherwise only after-skip
     * requests (kind 5) add extras, and only while the pending task is not forced and the list
     * would hold at most 2: a list of size 1 grows to 2, while size 2 is left alone.
     */
    public final void queueLevelDownload(int kind, int downloadLevelId, int imagesSet) {
        boolean afterSkip = kind == 5;
        boolean embedded = this.getData().isLevelEmbedded(downloadLevelId);
        DownloadQueue queue = this.getData().downloadQueue;
        String filePrefix = ((GameApplication) this.getData().gameState).adConfig.levelFilePrefix;
        boolean replay = this.replayMode;
        SkipController callback = new SkipController(this);
        synchronized (queue) {
            DownloadTask pending = queue.pendingTask;
            if (pending == null) {
                queue.enqueueDownload(queue.pendingTask = queue.createTask(this, kind, filePrefix, downloadLevelId, afterSkip, replay, embedded, imagesSet, null, callback));
                return;
            }
            if (!afterSkip) {
                return;
            }
            if (!pending.force) {
                if (queue.taskList.size() + 1 > 2) {
                    return;
                }
                DownloadTask task = queue.createTask(this, kind, filePrefix, downloadLevelId, afterSkip, replay, embedded, imagesSet, null, callback);
                queue.taskList.add(task);
                queue.enqueueDownload(task);
            }
        }
    }

    /**
     * Finds the overlay, loading and notice views, hides them and wires button listeners 0 to 4.
     * statsTracker is set before startLevel because state changes log through it; the download
     * attempts, initCounter and replay mode are reset as well.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.statsTracker = ((GameApplication) this.getData().gameState).sessionStats;
        (this.hintButton = (Button) (this.overlayGroup = (ViewGroup) this.findView(R.id.game_overlay)).findViewById(R.id.game_next_button)).setVisibility(4);
        this.hintButton.setOnClickListener(new ButtonClickListener(this, 0));
        (this.hintIcon = (ImageView) this.overlayGroup.findViewById(R.id.game_access_icon)).setVisibility(4);
        (this.hintArrow = (ImageView) this.overlayGroup.findViewById(R.id.game_tutorial_arrow)).setVisibility(4);
        this.loadingDotsText = (TextView) this.overlayGroup.findViewById(R.id.game_loading_dots);
        (this.actionText = (TextView) this.overlayGroup.findViewById(R.id.game_author_text)).setOnClickListener(new ButtonClickListener(this, 1));
        (this.infoImage = (ImageView) this.overlayGroup.findViewById(R.id.game_level_info)).setOnClickListener(new ButtonClickListener(this, 2));
        (this.closeImage = (ImageView) this.overlayGroup.findViewById(R.id.game_close)).setOnClickListener(new ButtonClickListener(this, 3));
        this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 3));
        this.postCounterUpdate();
        (this.loadingGroup = (ViewGroup) this.findView(R.id.game_loading)).setVisibility(4);
        (this.hintGroup = (ViewGroup) this.findView(R.id.game_notice_panel)).setVisibility(4);
        this.hintImage = (ImageView) this.hintGroup.findViewById(R.id.game_notice_image);
        this.hintText = (TextView) this.hintGroup.findViewById(R.id.game_notice_text);
        (this.hintNextButton = (Button) this.hintGroup.findViewById(R.id.game_notice_next)).setOnClickListener(new ButtonClickListener(this, 4));
        this.downloadAttempts = 0;
        this.initCounter = 0;
        this.replayMode = false;
        this.startLevel();
    }

    /**
     * Up to 10 streams on the music stream (3), quality 0. The four sounds load here, and each
     * load returns the id used by playSound.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            (this.soundPool = new SoundPool(10, 3, 0)).setOnLoadCompleteListener(new SoundLoadListener(this));
            this.soundTap = this.soundPool.load(this.getContext(), R.raw.sound_tap, 1);
            this.soundItemFound = this.soundPool.load(this.getContext(), R.raw.sound_item_found, 1);
            this.soundWin = this.soundPool.load(this.getContext(), R.raw.sound_win, 1);
            this.soundHint = this.soundPool.load(this.getContext(), R.raw.sound_hint, 1);
        } catch (Exception ignored) {}
    }

    /**
     * Paints and the appearing mode are ready before the layout is inflated, because drawing can
     * start as soon as a level loads.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.strokePaint = new Paint();
        this.bitmapPaint = new Paint();
        this.fadePaint = new Paint();
        this.appearingMode = this.getData().getAppearingMode();
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    /**
     * Releases the sound pool after removing its listener, then the bitmaps.
     */
    @Override
    public final void onDestroy() {
        try {
            this.soundPool.setOnLoadCompleteListener(null);
            this.soundPool.release();
        } catch (Exception ignored) {}
        this.releaseBitmaps();
        super.onDestroy();
    }

    /**
     * Detaches this fragment from the active, pending and prefetch tasks under the queue lock, so
     * download callbacks stop reaching its views. downloadLevel can reattach a later fragment.
     */
    @Override
    public final void onDestroyView() {
        this.viewActive = false;
        DownloadQueue queue = this.getData().downloadQueue;
        synchronized (queue) {
            DownloadTask active = queue.activeTask;
            if (active != null && active.gameFragment == this) {
                active.gameFragment = null;
                active.responseHandler = null;
                active.completionCallback = null;
            }
            DownloadTask pending = queue.pendingTask;
            if (pending != null && pending.gameFragment == this) {
                pending.gameFragment = null;
                pending.responseHandler = null;
                pending.completionCallback = null;
            }
            ArrayList prefetching = queue.taskList;
            int size = prefetching.size();
            for (int index = 0; index < size; index++) {
                DownloadTask task = (DownloadTask) prefetching.get(index);
                if (task != null && task.gameFragment == this) {
                    task.gameFragment = null;
                    task.responseHandler = null;
                    task.completionCallback = null;
                }
            }
        }
        try {
            // A tutorial step left with time on its countdown is advanced silently (action 4), so
            // it is not resumed later.
            if (this.stepState == 6 && this.tutorialStepTimeout > 0.0F) {
                this.tutorialStepTimeout = 0.0F;
                this.handleTutorialAction(null, 4);
            }
        } catch (Exception ignored) {}
        super.onDestroyView();
    }

    /**
     * Flushes session statistics. Timed progress of the level in play (raw state 7) is saved as
     * whole seconds, for example 23.8 s as 23, so the level can resume its time; timed-out play
     * (state 10) clears it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.inBackground = true;
        GameSessionStats stats = this.statsTracker;
        if (stats.ready && stats.started) {
            stats.flushStats();
        }
        if (this.stepState == 7 && !this.replayMode && this.timedLimit >= 0 && (int) this.timedElapsed > 0) {
            GameController presenter = (GameController) this.getData();
            float passed = (int) this.timedElapsed;
            ((GameParamsSTO) AppHolder.gameParams.getSto()).setPassedTime(this.levelId, passed);
            ((GameApplication) presenter.gameState).saveGameParams();
        }
        if (this.stepState == 10 && !this.replayMode) {
            GameController presenter = (GameController) this.getData();
            ((GameParamsSTO) AppHolder.gameParams.getSto()).setPassedTime(0, 0.0F);
            ((GameApplication) presenter.gameState).saveGameParams();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.inBackground = false;
        GameSessionStats stats = this.statsTracker;
        // The pause flushed the session, so a level still in play starts timing again.
        if (stats.ready && !stats.started) {
            stats.resetSession(true);
        }
        this.postCounterUpdate();
        this.updateHintCounterMenu(this.menu);
        this.updateSkipCounterMenu(this.menu);
        if (this.stepState == 7) {
            // A timed-mode change made while paused restarts the timer under the new limit.
            if (this.timedLimit != GameUtils.getTimedLimit(this.getData().getTimedMode())) {
                this.timedLimit = GameUtils.getTimedLimit(this.getData().getTimedMode());
                this.timedElapsed = 0.0F;
                this.lastShownSecond = 0;
                this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 3));
            }
            try {
                if (this.appearingMode != this.getData().getAppearingMode()) {
                    // The ring scale is read before the mode changes, so trail entries added for
                    // mode 3 keep the previous mode's scale: 0.5 when coming from mode 2.
                    float radius = this.getItemRadius();
                    if (this.appearingMode == 3) {
                        this.clearTrail();
                    }
                    this.appearingMode = this.getData().getAppearingMode();
                    this.drawFoundItemsOnBack(true);
                    this.drawAllItems(true, true);
                    if (this.appearingMode == 3) {
                        this.addFoundItemsToTrail(radius);
                    }
                    this.postInvalidate(true);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Answer to the tutorial question: yes begins play with setState(6); no stores the tutorial as
     * declined (100) and moves to setState(7) unless already there.
     */
    public final void onTutorialAnswer(boolean accepted) {
        if (accepted) {
            this.setState(6);
        } else {
            ((GameParamsSTO) AppHolder.gameParams.getSto()).setTutorialState(100);
            ((GameApplication) this.getData().gameState).saveGameParams();
            if (this.stepState != 7) {
                this.setState(7);
            }
        }
        try {
            ((MainActivity) this.getActivity())
                    .sendSimpleEvent("stat_game_behaviour", "tutorialCall", "doShowTutorial", "" + accepted);
        } catch (Exception ignored) {}
    }

    /**
     * Sends the levels-over event once per key "l_o_<variant>_<level count>" stored in
     * preferences. For example, variant "!o!ri" with 37 levels uses key "l_o_!o!ri_37".
     */
    public final void sendLevelsOverEvent(String variant) {
        try {
            int levelCount = this.getData().getAvailableLevelsCount(false);
            String key = "l_o_" + variant + "_" + levelCount;
            if (!((PrefsStore) ((GameApplication) this.getData().gameState).prefProvider).preferences.contains(key)) {
                PrefsStore prefsStore = (PrefsStore) ((GameApplication) this.getData().gameState).prefProvider;
                prefsStore.putBoolean(key, true);
                prefsStore.commit();
                ((MainActivity) this.getActivity()).sendSimpleEvent("stat_game_behaviour", "levelsOver", variant, "" + levelCount);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Draws the hint pulse ring on one canvas with the same aspect stretch as drawHighlightRing,
     * but with fixed widths: an outer stroke + 6 then an inner blue stroke. The paint's alpha is
     * not restored.
     */
    public final void drawPulse(LevelItem item, float scale, Canvas canvas) {
        if (item != null) {
            try {
                float width = this.screenWidth;
                float height = this.screenHeight;
                float scaleX = 1.0F;
                float scaleY;
                if (width < height) {
                    scaleY = 1.0F;
                    scaleX = height / width;
                } else if (width > height) {
                    scaleY = width / height;
                } else {
                    scaleY = 1.0F;
                }
                float left = item.getX() - this.getScaledRadius(item, false) * scaleX * scale;
                float top = item.getY() - this.getScaledRadius(item, false) * scaleY * scale;
                float right = this.getScaledRadius(item, false) * scaleX * scale + item.getX();
                float bottom = this.getScaledRadius(item, false) * scaleY * scale + item.getY();
                RectF oval = new RectF(left, top, right, bottom);
                int levelWidth = this.level.getW();
                int stroke = 3;
                if (levelWidth != 720 && levelWidth == 960) {
                    stroke = 5;
                }
                this.strokePaint.setStyle(Paint.Style.STROKE);
                this.strokePaint.setAntiAlias(true);
                this.strokePaint.setStrokeWidth(stroke + 6);
                this.strokePaint.setColor(Color.parseColor("#ffd5c50e"));
                this.strokePaint.setColor(this.highlightColor);
                canvas.drawOval(oval, this.strokePaint);
                this.strokePaint.setStrokeWidth(stroke);
                this.strokePaint.setColor(this.blueColor);
                canvas.drawOval(oval, this.strokePaint);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Ends the hint animation. The back canvas is repainted only without a trail, since
     * drawTrailFrame repaints it otherwise.
     */
    public final void hideHint() {
        if (this.hintActive) {
            this.hintActive = false;
            try {
                if (this.trailEntries.size() == 0) {
                    this.drawFoundItemsOnBack(this.appearingMode != 3);
                }
                this.postInvalidate(false);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Draws an item's tile at its top-left on the front canvas. A missing tile or canvas is
     * ignored.
     */
    public final void drawItemBitmap(LevelItem item, Paint paint) {
        try {
            this.frontCanvas.drawBitmap(this.tileBitmaps[item.getIdx()], item.getxLeft(), item.getyTop(), paint);
        } catch (Exception ignored) {}
    }

    /**
     * Every 10 s of unpaused play while the after-tutorial state is 0, highlights one unfound item
     * if the config enables it. The timer advances only when the earlier conditions hold.
     */
    public final void updateAfterTutorialHint(float delta) {
        if (!this.inBackground) {
            if (this.getData().pendingCount > 0) {
                return;
            }
            if (!this.inFoundOffer && ((GameParamsSTO) AppHolder.gameParams.getSto()).getAfterTutorialState() == 0
                    && (this.afterTutorialTimer += delta) >= this.afterTutorialInterval) {
                this.afterTutorialTimer = 0.0F;
                if (((GameApplication) this.getData().gameState).getActiveGameData().isAfterTutorialHintingEnable()) {
                    LevelItem item = this.findHintItem();
                    if (item != null) {
                        this.highlightedItem = item;
                        this.startHintAnimation(item);
                    }
                }
            }
        }
    }

    /**
     * Index comes from config. An index outside the item list throws to the caller.
     */
    public final LevelItem getTutorialTargetItem() {
        return (LevelItem) this.level.getItems().get(((GameApplication) this.getData().gameState).getActiveGameData().getTutorialLevelItemIdToClick());
    }

    /**
     * Redraws the trail under trailLock: both canvases are cleared without rings, and found items
     * with entries are faded over 3.3 s. Returns whether anything was drawn; invalidation is
     * posted after the lock is released.
     */
    public final boolean drawTrailFrame() {
        boolean drawn;
        synchronized (this.trailLock) {
            drawn = false;
            boolean hasTrail;
            try {
                hasTrail = this.trailEntries.size() > 0;
            } catch (Exception ignored) {
                hasTrail = false;
            }
            if (hasTrail) {
                try {
                    this.drawFoundItemsOnBack(false);
                    this.drawAllItems(false, false);
                    for (LevelItem item : this.level.getItems()) {
                        if (!item.isFound()) {
                            this.drawItemBitmap(item, this.bitmapPaint);
                            continue;
                        }
                        LevelRecord entry = this.findTrailEntry(item);
                        if (entry != null) {
                            // fades the found item back in over 3.3 seconds
                            float progress = Math.max(0L, System.currentTimeMillis() - entry.timestamp) / 3300.0F;
                            if (progress >= 1.0F) {
                                // The entry is removed while iterating the item list, not
                                // trailEntries, so the removal does not disturb this loop.
                                this.trailEntries.remove(entry);
                                continue;
                            }
                            // Alpha falls linearly: at 1650 ms progress is 0.5, so alpha is 255 −
                            // 127 = 128.
                            int alpha = Math.max(0, Math.min(255, 255 - (int) (progress * 255.0F)));
                            this.fadePaint.setAlpha(alpha);
                            this.drawItemBitmap(item, this.fadePaint);
                            this.drawHighlightRing(item, this.backCanvas, this.frontCanvas, this.fadePaint, entry.progress);
                        }
                    }
                } catch (Exception ignored) {}
                drawn = true;
            }
        }
        if (drawn) {
            this.postInvalidate(true);
        }
        return drawn;
    }

    /**
     * Releases a level's drawing state. The canvases give up their bitmaps and are nulled first,
     * then the image views' bitmaps are recycled and cleared.
     */
    public final void releaseBitmaps() {
        try {
            Canvas backBuffer = this.backBufferCanvas;
            if (backBuffer != null) {
                backBuffer.setBitmap(null);
                this.backBufferCanvas = null;
                this.backCanvas = null;
            }
            Canvas frontBuffer = this.frontBufferCanvas;
            if (frontBuffer != null) {
                frontBuffer.setBitmap(null);
                this.frontBufferCanvas = null;
                this.frontCanvas = null;
            }
            Bitmap background = this.backgroundBitmap;
            if (background != null) {
                try {
                    this.backgroundBitmap = null;
                } catch (Exception ignored) {}
            }
            Bitmap[] tiles = this.tileBitmaps;
            if (tiles != null) {
                for (Bitmap tile : tiles) {
                    try {
                    } catch (Exception ignored) {}
                }
                this.tileBitmaps = null;
            }
        } catch (Exception ignored) {}
        ImageView left = this.leftImage;
        if (left != null) {
            try {
                Drawable drawable = left.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
                this.leftImage.setImageBitmap(null);
            } catch (Exception ignored) {}
        }
        ImageView right = this.rightImage;
        if (right != null) {
            try {
                Drawable drawable = right.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
                this.rightImage.setImageBitmap(null);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Counts down the blink. After the fifth blink the hint ends and one redraw is forced to erase
     * it. If the trail was drawn this frame the back canvas is already fresh, so only the pulse is
     * added.
     */
    public final void updateHintPulse(float delta, boolean trailDrawn, boolean redraw) {
        try {
            if (this.hintActive && this.highlightedItem != null) {
                float timer = this.hintPulseTimer -= delta;
                if (timer <= 0.0F) {
                    this.hintPulseTimer = 0.6F;
                    if (++this.hintBlinkCount > 4.0F) {
                        this.hintActive = false;
                        redraw = true;
                    }
                }
                if (redraw) {
                    if (trailDrawn) {
                        if (this.hintActive) {
                            this.drawHintPulse();
                            return;
                        }
                    } else {
                        this.drawFoundItemsOnBack(this.appearingMode != 3);
                        if (this.hintActive) {
                            this.drawHintPulse();
                        }
                        this.postInvalidate(false);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Logs how a milestone level ended (levels 1 to 10, 15, 20, 30 and 50) while stats are ready
     * and not disabled.
     */
    public final void logLevelHowEvent(String how, boolean won) {
        try {
            GameSessionStats stats = this.statsTracker;
            if (stats != null && stats.ready && !stats.disabled) {
                int levelNumber = stats.currentLevel;
                if (levelNumber >= 1 && levelNumber <= 100) {
                    LevelFunnelStep step;
                    if (levelNumber == 1) {
                        step = LevelFunnelStep.LEVEL_1_HOW;
                    } else if (levelNumber == 2) {
                        step = LevelFunnelStep.LEVEL_2_HOW;
                    } else if (levelNumber == 3) {
                        step = LevelFunnelStep.LEVEL_3_HOW;
                    } else if (levelNumber == 4) {
                        step = LevelFunnelStep.LEVEL_4_HOW;
                    } else if (levelNumber == 5) {
                        step = LevelFunnelStep.LEVEL_5_HOW;
                    } else if (levelNumber == 6) {
                        step = LevelFunnelStep.LEVEL_6_HOW;
                    } else if (levelNumber == 7) {
                        step = LevelFunnelStep.LEVEL_7_HOW;
                    } else if (levelNumber == 8) {
                        step = LevelFunnelStep.LEVEL_8_HOW;
                    } else if (levelNumber == 9) {
                        step = LevelFunnelStep.LEVEL_9_HOW;
                    } else if (levelNumber == 10) {
                        step = LevelFunnelStep.LEVEL_10_HOW;
                    } else if (levelNumber == 15) {
                        step = LevelFunnelStep.LEVEL_15_HOW;
                    } else if (levelNumber == 20) {
                        step = LevelFunnelStep.LEVEL_20_HOW;
                    } else if (levelNumber == 30) {
                        step = LevelFunnelStep.LEVEL_30_HOW;
                    } else if (levelNumber == 50) {
                        step = LevelFunnelStep.LEVEL_50_HOW;
                    } else {
                        step = null;
                    }
                    if (step != null) {
                        HashMap params = stats.buildFunnelEvents(won, true);
                        String eventName = step.name + "_" + how;
                        GameApplication app = (GameApplication) this.getData().gameState;
                        app.funnelTracker.recordStep(app.getExperimentKey(), step.id, step.name, "how", how, eventName, params, step.priority);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Pulses a menu icon on the growing schedule: the hint icon while hints remain, else the skip
     * icon only on the fifth pulse. With no pauses, pulses come at about 15, 31.5, 49.7, 69.6 and
     * 91.6 s.
     */
    public final void updateCounterPulse(float delta) {
        if (!this.inBackground) {
            if (this.getData().pendingCount > 0) {
                return;
            }
            if (!this.inFoundOffer) {
                float accum = this.pulseAccum += delta;
                float threshold = this.pulseThreshold;
                if (accum > threshold) {
                    this.pulseAccum = 0.0F;
                    int count = this.pulseCount;
                    int maxCount = this.maxPulseCount;
                    if (count < maxCount) {
                        this.pulseThreshold = threshold * this.pulseGrowth;
                        count++;
                        this.pulseCount = count;
                        if (this.firstCounter.getCount() > 0) {
                            this.animateMenuItem(R.id.action_hint, this.menu);
                            return;
                        }
                        if (this.pulseCount == maxCount) {
                            this.animateMenuItem(R.id.action_skip, this.menu);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs entry to a milestone level (1 to 10, 15, 20, 30, 50 and 100) with timer, hide and
     * loaded flags, adding "_br" when broken. A loaded entry also needs first-time stats. Returns
     * true only when an event was recorded.
     */
    public final boolean logLevelEnter(int levelNumber, boolean loaded, boolean broken) {
        try {
            if (loaded) {
                GameSessionStats stats = this.statsTracker;
                if (stats == null || !stats.firstTimeEvents || !stats.ready || stats.disabled) {
                    return false;
                }
            }
            if (levelNumber >= 1 && levelNumber <= 100) {
                LevelFunnelStep step;
                if (levelNumber == 1) {
                    step = LevelFunnelStep.LEVEL_1_ENTER;
                } else if (levelNumber == 2) {
                    step = LevelFunnelStep.LEVEL_2_ENTER;
                } else if (levelNumber == 3) {
                    step = LevelFunnelStep.LEVEL_3_ENTER;
                } else if (levelNumber == 4) {
                    step = LevelFunnelStep.LEVEL_4_ENTER;
                } else if (levelNumber == 5) {
                    step = LevelFunnelStep.LEVEL_5_ENTER;
                } else if (levelNumber == 6) {
                    step = LevelFunnelStep.LEVEL_6_ENTER;
                } else if (levelNumber == 7) {
                    step = LevelFunnelStep.LEVEL_7_ENTER;
                } else if (levelNumber == 8) {
                    step = LevelFunnelStep.LEVEL_8_ENTER;
                } else if (levelNumber == 9) {
                    step = LevelFunnelStep.LEVEL_9_ENTER;
                } else if (levelNumber == 10) {
                    step = LevelFunnelStep.LEVEL_10_ENTER;
                } else if (levelNumber == 15) {
                    step = LevelFunnelStep.LEVEL_15_ENTER;
                } else if (levelNumber == 20) {
                    step = LevelFunnelStep.LEVEL_20_ENTER;
                } else if (levelNumber == 30) {
                    step = LevelFunnelStep.LEVEL_30_ENTER;
                } else if (levelNumber == 50) {
                    step = LevelFunnelStep.LEVEL_50_ENTER;
                } else if (levelNumber == 100) {
                    step = LevelFunnelStep.LEVEL_100_ENTER;
                } else {
                    step = null;
                }
                if (step != null) {
                    boolean withTimer = !(this.timedLimit < 0);
                    boolean hideFound = this.appearingMode == 3;
                    HashMap params = new HashMap<>();
                    FunnelTracker.putParam("wTimer", 1, "" + withTimer, params);
                    FunnelTracker.putParam("hideDif", 2, "" + hideFound, params);
                    String loadedValue = "" + loaded;
                    FunnelTracker.putParam("loaded", 3, broken ? loadedValue + "_br" : loadedValue, params);
                    GameApplication app = (GameApplication) this.getData().gameState;
                    app.funnelTracker.recordFunnelEvent(app.getExperimentKey(), step.id, step.name, params, null, null, step.priority);
                    return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Animates the current tutorial step and ends it on timeout: state 2 taps the target, state 3
     * shows the zoom gesture and state 4 pulses the hint icon.
     */
    public final void updateTutorialAnimation(float delta, boolean redraw) {
        int state = getTutorialState();
        float speedFactor = 1.0F;
        if (state != 2) {
            if (state != 3) {
                if (state == 4) {
                    synchronized (this.trailLock) {
                        try {
                            // During state 4 the trail timestamps are kept at now, so found items
                            // stay fully visible until the step ends.
                            if (this.trailEntries.size() > 0) {
                                for (LevelItem item : this.level.getItems()) {
                                    if (item.isFound()) {
                                        LevelRecord entry = this.findTrailEntry(item);
                                        if (entry != null) {
                                            entry.timestamp = System.currentTimeMillis();
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                    this.updateHintPulse(delta, redraw ? this.drawTrailFrame() : false, redraw);
                    float timeout = this.tutorialStepTimeout;
                    if (timeout > 0.0F && (this.tutorialStepTimeout = timeout - delta) <= 0.0F) {
                        try {
                            this.hideHint();
                        } catch (Exception ignored) {}
                        this.handleTutorialAction(null, 1);
                        return;
                    }
                    float delay = this.arrowDelayTimer;
                    // Every 2.5 s the hint icon pulses, but only once the step has no timeout
                    // left.
                    if (delay > 0.0F && (this.arrowDelayTimer = delay - delta) <= 0.0F) {
                        this.arrowDelayTimer = 2.5F;
                        if (this.tutorialStepTimeout <= 0.0F) {
                            try {
                                this.animateMenuItem(R.id.action_hint, this.menu);
                            } catch (Exception ignored) {}
                        }
                    }
                }
            } else {
                float timeout = this.tutorialStepTimeout;
                if (timeout > 0.0F && (this.tutorialStepTimeout = timeout - delta) <= 0.0F) {
                    try {
                        this.hintArrow.setVisibility(4);
                    } catch (Exception ignored) {}
                    this.handleTutorialAction(null, 1);
                    return;
                }
                float delay = this.arrowDelayTimer;
                if (delay > 0.0F && (this.arrowDelayTimer = delay - delta) <= 0.0F) {
                    this.hintArrow.setVisibility(0);
                    this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 6));
                    Rect rect = new Rect();
                    this.rightImage.getGlobalVisibleRect(rect);
                    // The arrow is placed at half the right image's visible width, just above its
                    // top edge.
                    this.hintArrow.setX(rect.width() / 2);
                    View arrow = this.hintArrow;
                    arrow.setY(rect.top - arrow.getHeight());
                    int variant = this.tutorialVariant;
                    if (variant == 0) {
                        this.arrowPhaseTimer = 1.2F;
                    } else if (variant == 1) {
                        this.arrowPhaseTimer = 0.7F;
                    }
                    this.arrowPhase = 0.0F;
                }
                float phaseTimer = this.arrowPhaseTimer;
                if (phaseTimer > 0.0F) {
                    if ((this.arrowPhaseTimer = phaseTimer - delta) <= 0.0F) {
                        float phase = this.arrowPhase + 1.0F;
                        this.arrowPhase = phase;
                        if (phase == 1.0F) {
                            int variant = this.tutorialVariant;
                            if (variant == 0) {
                                this.arrowPhaseTimer = 2.0F;
                            } else if (variant == 1) {
                                this.arrowPhaseTimer = 0.5F;
                            }
                            if (variant == 0) {
                                try {
                                    this.hintArrow.setImageResource(R.drawable.tutorial_pinch_spread);
                                } catch (Exception ignored) {}
                            } else {
                                try {
                                    if (variant == 1) {
                                        this.hintArrow.setImageResource(R.drawable.tutorial_doubletap_tap);
                                    }
                                } catch (Exception ignored) {}
                            }
                        } else if (phase == 2.0F) {
                            int variant = this.tutorialVariant;
                            if (variant == 0) {
                                this.arrowDelayTimer = 1.5F;
                            } else if (variant == 1) {
                                this.arrowPhaseTimer = 2.0F;
                            }
                            if (variant == 0) {
                                try {
                                    this.hintArrow.setVisibility(4);
                                } catch (Exception ignored) {}
                            } else {
                                try {
                                    if (variant == 1) {
                                        this.hintArrow.setImageResource(R.drawable.tutorial_doubletap_zoomed);
                                    }
                                } catch (Exception ignored) {}
                            }
                        } else if (phase == 3.0F) {
                            this.arrowDelayTimer = 1.5F;
                            try {
                                this.hintArrow.setVisibility(4);
                            } catch (Exception ignored) {}
                        }
                    } else if (this.tutorialVariant == 1 && this.arrowPhase == 2.0F) {
                        // swipe gesture speed follows the measured frame rate
                        if (this.measuredFps > 0) {
                            // The swipe speed is scaled by 25 / fps, clamped to [0.33, 3]. At 50
                            // fps the factor is 0.5, and at 25 fps it is 1.
                            speedFactor = Math.min(Math.max(0.33F, 25.0F / this.measuredFps), 3.0F);
                        }
                        // During the first third of the 2 s phase (0.66 s) the arrow moves right
                        // by 6 × factor per frame, and after that left by 8 × factor.
                        if ((2.0F - this.arrowPhaseTimer) / 2.0F < 0.33F) {
                            View arrow = this.hintArrow;
                            arrow.setX(speedFactor * 6.0F + arrow.getX());
                            return;
                        }
                        View arrow = this.hintArrow;
                        arrow.setX(arrow.getX() - speedFactor * 8.0F);
                    }
                }
            }
        } else {
            float timeout = this.tutorialStepTimeout;
            if (timeout > 0.0F && (this.tutorialStepTimeout = timeout - delta) <= 0.0F) {
                try {
                    this.hintArrow.setVisibility(4);
                } catch (Exception ignored) {}
                this.handleTutorialAction(null, 1);
                return;
            }
            float delay = this.arrowDelayTimer;
            if (delay > 0.0F && (this.arrowDelayTimer = delay - delta) <= 0.0F) {
                this.hintArrow.setVisibility(0);
                this.getActivity().runOnUiThread(new UiUpdateRunnable(this, 5));
                Rect rect = new Rect();
                this.rightImage.getGlobalVisibleRect(rect);
                int rectWidth = rect.width();
                int rectHeight = rect.height();
                int levelWidth = this.level.getW();
                int levelHeight = this.level.getH();
                int centerX = this.tutorialItem.getW() / 2 + this.tutorialItem.getxLeft();
                int centerY = this.tutorialItem.getH() / 2 + this.tutorialItem.getyTop();
                // The arrow is placed at the target's centre scaled to the view, shifted left by a
                // quarter of its width and up by half its height. It then cycles press and release
                // every 0.5 s and hides for 2 s.
                float arrowX = (int) (centerX * ((float) rectWidth / levelWidth)) - this.hintArrow.getWidth() / 4;
                float arrowY = (int) (centerY * ((float) rectHeight / levelHeight)) + rect.top - this.hintArrow.getHeight() / 2;
                this.hintArrow.setX(arrowX);
                this.hintArrow.setY(arrowY);
                this.arrowPhaseTimer = 0.5F;
                this.arrowPhase = 0.0F;
            }
            float phaseTimer = this.arrowPhaseTimer;
            if (phaseTimer > 0.0F && (this.arrowPhaseTimer = phaseTimer - delta) <= 0.0F) {
                float phase = this.arrowPhase + 1.0F;
                this.arrowPhase = phase;
                if (phase == 1.0F) {
                    this.arrowPhaseTimer = 0.5F;
                    try {
                        this.hintArrow.setImageResource(R.drawable.tutorial_tap_pressed);
                    } catch (Exception ignored) {}
                } else if (phase == 2.0F) {
                    this.arrowPhaseTimer = 0.5F;
                    try {
                        this.hintArrow.setImageResource(R.drawable.tutorial_tap_finger);
                    } catch (Exception ignored) {}
                } else if (phase == 3.0F) {
                    this.arrowDelayTimer = 2.0F;
                    try {
                        this.hintArrow.setVisibility(4);
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * Logs a milestone level's result (levels 1 to 10, 15, 20, 30, 50 and 100) with the session's
     * funnel parameters, while stats are ready and not disabled.
     */
    public final void logLevelResult(int levelNumber, String what, boolean won) {
        try {
            GameSessionStats stats = this.statsTracker;
            if (stats != null && stats.ready && !stats.disabled && levelNumber >= 1 && levelNumber <= 100) {
                LevelFunnelStep step;
                if (levelNumber == 1) {
                    step = LevelFunnelStep.LEVEL_1_EVENT;
                } else if (levelNumber == 2) {
                    step = LevelFunnelStep.LEVEL_2_EVENT;
                } else if (levelNumber == 3) {
                    step = LevelFunnelStep.LEVEL_3_EVENT;
                } else if (levelNumber == 4) {
                    step = LevelFunnelStep.LEVEL_4_EVENT;
                } else if (levelNumber == 5) {
                    step = LevelFunnelStep.LEVEL_5_EVENT;
                } else if (levelNumber == 6) {
                    step = LevelFunnelStep.LEVEL_6_EVENT;
                } else if (levelNumber == 7) {
                    step = LevelFunnelStep.LEVEL_7_EVENT;
                } else if (levelNumber == 8) {
                    step = LevelFunnelStep.LEVEL_8_EVENT;
                } else if (levelNumber == 9) {
                    step = LevelFunnelStep.LEVEL_9_EVENT;
                } else if (levelNumber == 10) {
                    step = LevelFunnelStep.LEVEL_10_EVENT;
                } else if (levelNumber == 15) {
                    step = LevelFunnelStep.LEVEL_15_EVENT;
                } else if (levelNumber == 20) {
                    step = LevelFunnelStep.LEVEL_20_EVENT;
                } else if (levelNumber == 30) {
                    step = LevelFunnelStep.LEVEL_30_EVENT;
                } else if (levelNumber == 50) {
                    step = LevelFunnelStep.LEVEL_50_EVENT;
                } else if (levelNumber == 100) {
                    step = LevelFunnelStep.LEVEL_100_EVENT;
                } else {
                    step = null;
                }
                if (step != null) {
                    HashMap params = stats.buildFunnelEvents(won, true);
                    String eventName = step.name + "_" + what;
                    GameApplication app = (GameApplication) this.getData().gameState;
                    app.funnelTracker.recordStep(app.getExperimentKey(), step.id, step.name, "what", what, eventName, params, step.priority);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Prompts at most once until exitOfferShown is cleared: a rate dialog if due, else the promo
     * offer, else an interstitial from the ad manager.
     */
    public final void showExitOffer() {
        Integer promoTitleId = R.string.promo_title;
        Integer laterId = R.string.dialog_later;
        if (!this.exitOfferShown) {
            this.exitOfferShown = true;
            GameApplication app = (GameApplication) this.getData().gameState;
            String rateTitle = app.stringProvider.getString(R.string.rate_title);
            String rateMessage = app.stringProvider.getString(R.string.rate_message);
            String rateButton = app.stringProvider.getString(R.string.rate_positive);
            String rateLater = app.stringProvider.getString(laterId);
            String offerTitle = app.stringProvider.getString(promoTitleId);
            String offerMessage = app.stringProvider.getString(R.string.promo_message);
            String offerConfirm = app.stringProvider.getString(R.string.promo_positive);
            String offerLater = app.stringProvider.getString(laterId);
            String offerShareTitle = app.stringProvider.getString(promoTitleId);
            String offerShareText = app.stringProvider.getString(R.string.promo_thanks_message);
            PromptSpec offerTexts = new PromptSpec(offerTitle, offerMessage, offerConfirm, offerLater, offerShareTitle, offerShareText);
            GameController vm = (GameController) this.getData();
            GameController presenter = this.getData();
            if (vm.shouldShowRateDialog(true)) {
                ((GameApplication) vm.gameState).adSdk
                        .showThreeButton(rateTitle, rateMessage, new DialogAction(vm, null, presenter, 14),
                        new DialogCallbackRunnable(vm, null, true, presenter, 0), rateButton, rateLater, null);
                if (presenter != null) {
                    presenter.onDialogShown(1);
                }
            } else {
                if (vm.shouldShowOffer(true)) {
                    vm.showOffer(null, true, offerTexts, presenter);
                    return;
                }
                AdManager adManager = vm.crossView;
                if (adManager != null) {
                    try {
                        adManager.showInterstitial(presenter);
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * Same milestone mapping as logLevelResult, but without the stats checks and with the caller's
     * parameters.
     */
    public final void logLevelWhatEvent(int levelNumber, String what, HashMap params) {
        if (levelNumber >= 1 && levelNumber <= 100) {
            LevelFunnelStep step;
            if (levelNumber == 1) {
                step = LevelFunnelStep.LEVEL_1_EVENT;
            } else if (levelNumber == 2) {
                step = LevelFunnelStep.LEVEL_2_EVENT;
            } else if (levelNumber == 3) {
                step = LevelFunnelStep.LEVEL_3_EVENT;
            } else if (levelNumber == 4) {
                step = LevelFunnelStep.LEVEL_4_EVENT;
            } else if (levelNumber == 5) {
                step = LevelFunnelStep.LEVEL_5_EVENT;
            } else if (levelNumber == 6) {
                step = LevelFunnelStep.LEVEL_6_EVENT;
            } else if (levelNumber == 7) {
                step = LevelFunnelStep.LEVEL_7_EVENT;
            } else if (levelNumber == 8) {
                step = LevelFunnelStep.LEVEL_8_EVENT;
            } else if (levelNumber == 9) {
                step = LevelFunnelStep.LEVEL_9_EVENT;
            } else if (levelNumber == 10) {
                step = LevelFunnelStep.LEVEL_10_EVENT;
            } else if (levelNumber == 15) {
                step = LevelFunnelStep.LEVEL_15_EVENT;
            } else if (levelNumber == 20) {
                step = LevelFunnelStep.LEVEL_20_EVENT;
            } else if (levelNumber == 30) {
                step = LevelFunnelStep.LEVEL_30_EVENT;
            } else if (levelNumber == 50) {
                step = LevelFunnelStep.LEVEL_50_EVENT;
            } else if (levelNumber == 100) {
                step = LevelFunnelStep.LEVEL_100_EVENT;
            } else {
                step = null;
            }
            if (step != null) {
                try {
                    String eventName = step.name + "_" + what;
                    GameApplication app = (GameApplication) this.getData().gameState;
                    app.funnelTracker.recordStep(app.getExperimentKey(), step.id, step.name, "what", what, eventName, params, step.priority);
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Scales the pulse ring by blink parity: progress runs from 1 to 0, so even blinks shrink from
     * 1.7 to 0.85 and odd blinks grow from 0.85 to 1.7.
     */
    public final void drawHintPulse() {
        try {
            LevelItem item = this.highlightedItem;
            if (item != null) {
                float progress = this.hintPulseTimer / 0.6F;
                if (this.hintBlinkCount % 2 == 0) {
                    this.drawPulse(item, (progress + 1.0F) * 0.85F, this.backCanvas);
                    return;
                }
                this.drawPulse(item, (2.0F - progress) * 0.85F, this.backCanvas);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Records the level end in the tutorial funnel as step 400 with priority 3, with how and the
     * found count.
     */
    public final void logLevelEnd(int foundCount, String how) {
        try {
            HashMap params = new HashMap<>();
            FunnelTracker.putParam("how", 1, how, params);
            FunnelTracker.putParam("found", 2, "" + foundCount, params);
            GameApplication app = (GameApplication) this.getData().gameState;
            FunnelTracker tracker = app.funnelTracker;
            String funnelName = app.getTutorialKey();
            tracker.recordFunnelEvent(funnelName, 400, "levelEnd", params, null, null, 3);
        } catch (Exception ignored) {}
    }

    /**
     * In the tap step, a target already found moves the tutorial on silently. A failed target
     * lookup leaves the tutorial unchanged.
     */
    public final void skipTutorialIfFound() {
        LevelItem item = null;
        try {
            item = this.getTutorialTargetItem();
        } catch (Exception ignored) {}
        if (getTutorialState() == 2 && item != null && item.isFound()) {
            try {
                this.handleTutorialAction(null, 4);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Tutorial funnel steps that come from the tutorial popup's answers (MainActivity).
     */
    public final void trackTutorialStep(TutorialStep step, String how) {
        try {
            HashMap params = new HashMap<>();
            FunnelTracker.putParam("how", 1, how, params);
            GameApplication app = (GameApplication) this.getData().gameState;
            app.funnelTracker.recordFunnelEvent(app.getTutorialKey(), step.id, step.stepName, params, null, null, 2);
        } catch (Exception ignored) {}
    }

    /**
     * Records a tutorial step with hide set to yes in appearing mode 3 and no otherwise.
     */
    public final void logHideEvent(ItemFoundSteps step) {
        try {
            HashMap params = new HashMap<>();
            FunnelTracker.putParam("hide", 1, this.appearingMode == 3 ? "yes" : "no", params);
            GameApplication app = (GameApplication) this.getData().gameState;
            app.funnelTracker.recordFunnelEvent(app.getTutorialKey(), step.id, step.name, params, null, null, step.priority);
        } catch (Exception ignored) {}
    }

    /**
     * Queues a background download of a likely next level while online and with feature 6 on.
     * Replay looks for a replay level; otherwise it tries the sequence, then free, then locked
     * initial-play levels, and after a skip the play-after-skip lists.
     */
    public final void prefetchNextLevels(int currentId, boolean afterSkip) {
        int imagesSet;
        boolean replay;
        try {
            if (!this.getData().isFeatureEnabled(6) || !this.getData().isOnline()) {
                return;
            }
            imagesSet = this.getData().getPictureQuality();
            replay = this.replayMode;
        } catch (Exception ignored) {
            return;
        }
        LockFilter anyFilter = LockFilter.ANY;
        DownloadState notEmbedded = DownloadState.ANY_BUT_NOT_EMBEDDED;
        if (replay) {
            try {
                // A download is queued (kind 6) only when no other replay level is ready and the
                // first pick still needs downloading.
                if (!this.hasReplayLevel(currentId)) {
                    HashSet levelSet = this.getLevelSetWith(currentId, 3, 2, 1, 4);
                    GameController vm = (GameController) this.getData();
                    boolean replayAllowed = this.getData().isReplayOfCompletedAllowed();
                    LevelPick pick = vm.pickLevel(((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                            .getLevelIdsForReplay(true, notEmbedded, Boolean.FALSE, replayAllowed, anyFilter), levelSet, false);
                    int pickedId = pick.levelId;
                    if (pickedId > 0 && !pick.isReady()) {
                        this.queueLevelDownload(6, pickedId, imagesSet);
                        return;
                    }
                }
            } catch (Exception ignored) {}
        } else {
            try {
                if (((GameApplication) this.getData().gameState).isTruthSet("do_p_l_by_s")) {
                    List<Integer> levelSequence = ((GameApplication) this.getData().gameState).getActiveGameData().getLevelSequence();
                    if (levelSequence != null && !levelSequence.isEmpty()) {
                        for (Integer sequenceId : levelSequence) {
                            if (sequenceId != null && sequenceId.intValue() > 0 && sequenceId.intValue() != currentId) {
                                if (!GameController.isLevelCompleted(sequenceId)) {
                                    if (((LevelsStatusSTO) AppHolder.levelsStatus.getSto()).isLevelExists(sequenceId, true, null)) {
                                        Set loadFailedSet = this.getLevelSetStrict(3, false);
                                        // A sequence level on the device and not in the set of
                                        // type 3 will load locally, so nothing is prefetched. One
                                        // in that set is passed over for the next sequence entry.
                                        if (loadFailedSet != null ? !loadFailedSet.contains(sequenceId) : true) {
                                            return;
                                        }
                                    } else {
                                        Set downloadFailedSet = this.getLevelSetStrict(2, false);
                                        // A sequence level not on the device is queued unless the
                                        // set of type 2 holds it.
                                        if (downloadFailedSet != null ? !downloadFailedSet.contains(sequenceId) : true) {
                                            this.queueLevelDownload(4, sequenceId, imagesSet);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}
            try {
                LockFilter onlyFree = LockFilter.ONLY_FREE;
                if (!this.hasInitialLevel(currentId, onlyFree)) {
                    HashSet levelSet = this.getLevelSetWith(currentId, 2);
                    GameController vm = (GameController) this.getData();
                    LevelsStatusSTO levelsStatus = (LevelsStatusSTO) AppHolder.levelsStatus.getSto();
                    Boolean notOnDevice = Boolean.FALSE;
                    LevelEntryList levelIdsForInitialPlay = levelsStatus.getLevelIdsForInitialPlay(true, notEmbedded, notOnDevice, onlyFree);
                    GameController.removeExcludedFrom(levelIdsForInitialPlay, null);
                    LevelPick freePick = vm.createLevelPick(levelIdsForInitialPlay, levelSet);
                    int freeId = freePick.levelId;
                    // The free pick is queued if it still needs downloading; otherwise locked and
                    // after-skip levels are considered.
                    if (freeId > 0 && !freePick.isReady()) {
                        this.queueLevelDownload(4, freeId, imagesSet);
                    } else {
                        LockFilter onlyLocked = LockFilter.ONLY_LOCKED;
                        if (!this.hasInitialLevel(currentId, onlyLocked)) {
                            HashSet lockedSet = this.getLevelSetWith(currentId, 2);
                            GameController vm2 = (GameController) this.getData();
                            LevelEntryList lockedIdsForInitialPlay = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                                    .getLevelIdsForInitialPlay(true, notEmbedded, notOnDevice, onlyLocked);
                            GameController.removeExcludedFrom(lockedIdsForInitialPlay, null);
                            LevelPick lockedPick = vm2.createLevelPick(lockedIdsForInitialPlay, lockedSet);
                            int lockedId = lockedPick.levelId;
                            if (lockedId > 0 && !lockedPick.isReady()) {
                                this.queueLevelDownload(4, lockedId, imagesSet);
                            }
                        }
                        if (afterSkip) {
                            HashSet skipSet = this.getLevelSetWith(currentId, 3, 1);
                            GameController vm2 = (GameController) this.getData();
                            LevelPick localPick = vm2.pickLevel(((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                                    .getLevelIdsForPlayAfterSkipNotEmbedded(true, Boolean.TRUE, anyFilter), skipSet, true);
                            // After a skip, a download is queued (kind 5) only when no ready
                            // play-after-skip level exists on the device.
                            if (!(localPick.levelId > 0 && localPick.isReady())) {
                                HashSet skipSet2 = this.getLevelSetWith(currentId, 3, 2, 1);
                                GameController vm3 = (GameController) this.getData();
                                LevelEntryList levelIdsForPlayAfterSkip = ((LevelsStatusSTO) AppHolder.levelsStatus.getSto())
                                        .getLevelIdsForPlayAfterSkip(true, DownloadState.ANY,
                                        notOnDevice, anyFilter);
                                GameController.removeExcludedFrom(levelIdsForPlayAfterSkip, null);
                                LevelPick remotePick = vm3.createLevelPick(levelIdsForPlayAfterSkip, skipSet2);
                                int remoteId = remotePick.levelId;
                                if (remoteId > 0 && !remotePick.isReady()) {
                                    this.queueLevelDownload(5, remoteId, imagesSet);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}
