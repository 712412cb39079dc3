/*
 * Turns taps on a zoomable game image into zoom steps and game actions. A double tap moves the
 * ZoomAttacher's scale up to medium, then max, then back to min, around the tap point. A confirmed
 * single tap is mapped from screen pixels into level coordinates and, in the playing step states,
 * tested against the zones of unfound items. A hit records the find, raises charge and drives
 * tutorial and hide-found offers at fixed found counts. A miss lowers charge, counts the miss and
 * shows a dialog after three quick misses.
 */
package app.gesture;

import com.jalvono.ftdunlim.R;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.dialog.DialogHelper;
import prefs.PrefsStore;

import com.jalvono.ftdunlim.GameApplication;
import com.jalvono.ftdunlim.GameController;
import com.jalvono.ftdunlim.GameFragment;
import com.jalvono.ftdunlim.GameSessionStats;
import com.jalvono.ftdunlim.ItemFoundSteps;
import com.jalvono.ftdunlim.UiUpdateRunnable;
import com.jalvono.ftdunlim.storage.LevelItem;
import com.jalvono.ftdunlim.storage.LevelItemZone;
import com.jalvono.ftdunlim.template.GameStateBase;

import zoom.ZoomAttacher;

/**
 * @see TouchHandler
 * @see ScaleAnimation
 */
public final class TapGestureListener
        implements GestureDetector.OnDoubleTapListener {

	public final ZoomAttacher zoomView;

	public TapGestureListener(ZoomAttacher zoomView) {
		super();

		this.zoomView = zoomView;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {

		// Can sometimes happen when getX() and getY() is called
		try {


			ZoomAttacher zv = zoomView;
			float scale = zv.getCurrentScale();
			float x = e.getX();
			float y = e.getY();

			// Scales below medium go to medium, scales from medium up to just below max go to max,
			// and anything at or above max returns to min. With min 1, medium 2 and max 3, a scale
			// of 2.5 goes to 3 and a scale of 3 goes to 1.
			if (scale < zv.mediumScale) {
				zv.zoomTo(zv.mediumScale, x, y, true);

			} else if (scale >= zv.mediumScale && scale < zv.maxScale) {
				zv.zoomTo(zv.maxScale, x, y, true);

			} else {
				zv.zoomTo(zv.minScale, x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e1) {

			// Ok
		}
		// The double tap is reported as consumed even when the exception skipped the zoom.
		return true;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {

		return false;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {

		ZoomAttacher view = zoomView;

		// Bounds are prepared first so the display rect reflects the current draw matrix.
		view.prepareBounds();
		RectF bounds = view.getDisplayRect(view.getDrawMatrix());

		float xt = e.getX();
		float yt = e.getY();

		// Taps outside the displayed image, or with no rect, fall through to return false.
		if (bounds != null && bounds.contains(xt, yt)) {

			// Fractions across the displayed image, independent of zoom: left 100, width 400 and
			// tap x 300 give i = 0.5.
			float i = (xt - bounds.left) / bounds.width();
			float j = (yt - bounds.top) / bounds.height();

			GameFragment fr = zoomView.gameFragment;
			// Without a fragment nothing happens, but the tap still counts as consumed.
			if (fr != null) {
			ImageView iv = view.imageView;
			final float chargeStep = fr.chargeStep;

			// Only taps on one of the fragment's two game images are tested for items.
			if (iv == fr.leftImage || iv == fr.rightImage) {

				// && binds tighter than ||, so this accepts stepState 7, or stepState 6 only while
				// the tutorial state is 2.
				if (fr.stepState == 7
						|| fr.stepState == 6
						&& GameFragment.getTutorialState() == 2) {

					// Converts the fraction to level units: i = 0.5 on a level 2000 wide gives fx
					// 1000.
					int fx = (int) (fr.level.getW() * i);
					int fy = (int) (fr.level.getH() * j);

					// Pick the nearest unfound item whose zone contains the tap
					LevelItem hitItem;
					try {
						float bestDistance = Float.MAX_VALUE;
						hitItem = null;
						for (LevelItem item : fr.level.getItems()) {
							if (item.isFound()) {
								continue;
							}
							LevelItemZone zone = new LevelItemZone(item.getX(), item.getY(), fr.getScaledRadius(item, true));
							float zoneDx = (float) fx - zone.getX();
							float zoneDy = (float) fy - zone.getY();
							float distance = (float) Math.sqrt(zoneDy * zoneDy + zoneDx * zoneDx);
							// A hit needs the distance to be within the zone radius; among
							// overlapping zones the closest centre wins, and because the
							// comparison is strict, an exact tie keeps the earlier item in the
							// list.
							if (distance <= zone.getR() && distance < bestDistance) {
								bestDistance = distance;
								hitItem = item;
							}
						}
					} catch (Exception e1) {
						// Any failure during the search is treated like a tap on empty space.
						hitItem = null;
					}

					if (hitItem != null) {
						boolean charged = false;
						// In step 6 only the tutorial item counts. Any other item plays the tap
						// sound, shortens a running arrow delay to 0.1 and returns without
						// recording a find.
						if (fr.stepState == 6) {
							if (hitItem == fr.tutorialItem) {
								charged = true;
								fr.arrowDelayTimer = 0f;
								fr.arrowPhaseTimer = 0f;
								fr.arrowPhase = 0f;
								fr.hintArrow.setVisibility(View.INVISIBLE);
								fr.tutorialStepTimeout = 1f;
								if (fr.listener != null) {
									fr.listener.onResult(24, null);
								}
							} else {
								fr.playSound(fr.soundTap);
								if (fr.arrowDelayTimer > 0f) {
									fr.arrowDelayTimer = 0.1f;
								}
								return true;
							}
						}

						// A hit resets the hint idle time and adds chargeStep, capped at 20.
						if (fr.isChargeEnabled()) {
							fr.hintIdleTime = 0f;

							fr.charge += chargeStep;
							if (fr.charge > 20) {
								fr.charge = 20;
							}
						}

						// The find is recorded before reading the count, so foundCount already
						// includes this item.
						fr.onItemFound(hitItem);
						int foundCount = fr.level.getFoundCount();
						if (fr.isTutorialContext()) {
							switch (foundCount) {
							case 2:
								fr.logHideEvent(ItemFoundSteps.STEP_2ND_ITEM_FOUND);
								break;
							case 3:
								fr.logHideEvent(ItemFoundSteps.STEP_3RD_ITEM_FOUND);
								break;
							case 6:
								fr.logHideEvent(ItemFoundSteps.STEP_6TH_ITEM_FOUND);
								break;
							case 7:
								fr.logHideEvent(ItemFoundSteps.STEP_7TH_ITEM_FOUND);
								break;
							case 10:
								fr.logHideEvent(ItemFoundSteps.STEP_10TH_ITEM_FOUND);
								break;
								}
						}
						// Set only when the tutorial item was hit, so redrawing happens only on
						// that tutorial step.
						if (charged) {
							fr.drawFoundItemsOnBack(true);
							fr.drawAllItems(true, true);
						}
						// On the fifth find the hide-found offer depends on the level threshold
						// from the active game data; a threshold of zero or less becomes
						// Integer.MAX_VALUE, so the condition can never hold.
						if (foundCount == 5) {
							int level = fr.statsTracker.currentLevel;
							int levelThreshold = ((GameApplication) fr.getData().gameState).getActiveGameData().doOfferHideFoundFromLevel();
							if (levelThreshold <= 0) {
								levelThreshold = Integer.MAX_VALUE;
							}
							boolean limitCondition = level >= levelThreshold;
							if (limitCondition) {
								// The asked flag is set before acting, so the offer is made only
								// once while the flag stays set. Variant 3 only logs; other
								// variants open the offer with tip 11.
								if (!((GameApplication) fr.getData().gameState).isTruthSet("hide_found_asked_to_try")) {
									((GameApplication) fr.getData().gameState).setTruth("hide_found_asked_to_try");
									if (fr.tutorialVariant == 3) {  // only for emulated onboarding
										if (fr.isTutorialContext()) {
											fr.logTutorialEvent(ItemFoundSteps.STEP_5TH_ITEM_FOUND, "yes_emul");
										}
									} else {
										fr.inFoundOffer = true;
										fr.notifyTutorialTip(11);
									}
								}
							} else {
								if (fr.isTutorialContext()) {
									fr.logTutorialEvent(ItemFoundSteps.STEP_5TH_ITEM_FOUND, "postpone_emul");
								}
							}
						}
						// On the ninth find the same threshold rule applies, now keyed on whether
						// the player agreed to try.
						if (foundCount == 9) {
							int level = fr.statsTracker.currentLevel;
							int levelThreshold = ((GameApplication) fr.getData().gameState).getActiveGameData().doOfferHideFoundFromLevel();
							if (levelThreshold <= 0) {
								levelThreshold = Integer.MAX_VALUE;
							}
							boolean limitCondition = level >= levelThreshold;
							if (limitCondition) {
								if (((GameApplication) fr.getData().gameState).isTruthSet("hide_found_agreed_to_try")) {
									// Clears the agreed flag by writing false under the prefixed
									// key and committing, then variant 3 shows tip 12 and other
									// variants only log.
									PrefsStore store = (PrefsStore) ((GameApplication) fr.getData().gameState).prefProvider;
									String key = "k_p_u_truth_".concat("hide_found_agreed_to_try");
									PrefsStore prefs = store;
									prefs.putBoolean(key, false);
									prefs.commit();
									if (fr.tutorialVariant == 3) {
										fr.inFoundOffer = true;
										fr.notifyTutorialTip(12);
									} else {
										if (fr.isTutorialContext()) {
											fr.logTutorialEvent(ItemFoundSteps.STEP_9TH_ITEM_FOUND, "off_emul");
										}
									}
								} else {
									if (fr.isTutorialContext()) {
										if (fr.tutorialVariant == 3) {
											fr.logTutorialEvent(ItemFoundSteps.STEP_9TH_ITEM_FOUND, "yes_emul");
										} else {
											fr.logTutorialEvent(ItemFoundSteps.STEP_9TH_ITEM_FOUND, "no_emul");
										}
									}
								}
							} else {
								if (fr.isTutorialContext()) {
									fr.logTutorialEvent(ItemFoundSteps.STEP_9TH_ITEM_FOUND, "postpone_emul");
								}
							}
						}
						if (fr.isAfterTutorialHinting()) {
							fr.afterTutorialTimer = 0f;
						}
						// Each find resets the offer timer to 7. The pending offer ends after more
						// than five finds, or when the found item is the tutorial target.
						if (fr.tutorialOfferPending) {
							fr.offerTimer = 7f;
							if (foundCount > 5) {
								fr.tutorialOfferPending = false;
							}
							if (fr.tutorialOfferPending && hitItem == fr.getTutorialTargetItem()) {
								fr.tutorialOfferPending = false;
							}
						}

					} else {
						// A miss always plays the tap sound. In step 6 it only shortens a running
						// arrow delay; otherwise the penalties below apply.
						fr.playSound(fr.soundTap);
						if (fr.stepState == 6) {
							if (fr.arrowDelayTimer > 0f) {
								fr.arrowDelayTimer = 0.1f;
							}
						} else {

							if (fr.isChargeEnabled()) {
								// Charge drops by half a step with a floor of 10: charge 11 and
								// step 4 give 9, which is raised to 10.
								fr.charge -= chargeStep / 2f;
								if (fr.charge < 10) {
									fr.charge = 10;
								}
							}

							if (fr.tutorialOfferPending) {
								// Each miss takes 2.3333333 off a pending offer's timer.
								fr.offerTimer -= 2.3333333f;
							}

							GameSessionStats stats = fr.statsTracker;
							if (!stats.disabled) {
								stats.missesDone++;
							}

							// Three misses in quick succession show a dialog
							if (System.currentTimeMillis() - fr.lastMissTime < 2100L) {
								// A miss within 2100 ms of the previous one extends the streak,
								// and a slower miss restarts it at 1. Misses at 0, 1.5 s and 3 s
								// give streak 1, 2, 3, which shows the dialog and resets the
								// streak to 0.
								if (++fr.missStreak >= 3) {
									fr.missStreak = 0;
									DialogHelper dialogs = ((GameApplication) fr.getData().gameState).adSdk;
									GameStateBase app = (GameApplication) fr.getData().gameState;
									String title = app.stringProvider.getString(R.string.game_misses_title);
									GameStateBase app1 = (GameApplication) fr.getData().gameState;
									String message = app1.stringProvider.getString(R.string.game_misses_message);
									UiUpdateRunnable action = new UiUpdateRunnable(fr, 8);
									GameStateBase app2 = (GameApplication) fr.getData().gameState;
									dialogs.showOneButton(title, message, action, app2.stringProvider.getString(R.string.dialog_close));
								}
							} else {
								fr.missStreak = 1;
							}

							// Stamped after every counted miss, so each gap is measured from the
							// latest miss.
							fr.lastMissTime = System.currentTimeMillis();
						}
					}
				}
			}
			}
			// Taps inside the image are consumed whether or not any game action ran.
			return true;
		} else {
			return false;
		}
	}
} // class TapGestureListener implements OnDoubleTapListener
