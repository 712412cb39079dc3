/*
 * Runs one of two delayed jobs that TutorialDialog posts on its Handler. Mode 0 is the repeating
 * pulse of the primary button. Mode 1 re-enables buttons that were disabled for a delay. Both jobs
 * check destroyed first and swallow any exception, so a run after the dialog is torn down does
 * nothing.
 */
package app.dialog2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

public final class BlinkTask implements Runnable {
    public final int mode;
    public final TutorialDialog tutorial;

    public BlinkTask(TutorialDialog tutorialDialog, int i) {
        this.mode = i;
        this.tutorial = tutorialDialog;
    }

    @Override
    public final void run() {
        int i = this.mode;
        TutorialDialog tutorialDialog = this.tutorial;
        switch (i) {
            case 0:
                // pulses the primary button, then schedules itself again
                try {
                    if (!tutorialDialog.destroyed) {
                        // The pulse plays only while the button is enabled and pulses remain. With
                        // blinksLeft at 10 there are at most 10 pulses, but rescheduling continues
                        // after they run out.
                        if (tutorialDialog.primaryButton.isEnabled() && tutorialDialog.blinksLeft > 0) {
                            tutorialDialog.blinksLeft--;
                            ObjectAnimator duration = ObjectAnimator.ofFloat(tutorialDialog.primaryButton, "scaleX", 1.65f).setDuration(400L);
                            duration.setInterpolator(new LinearInterpolator());
                            // Repeat mode 2 reverses the animation and repeat count 1 plays it
                            // once more. Each 400 ms growth to 1.65 scale therefore shrinks back,
                            // giving an 800 ms pulse that ends at the original size.
                            duration.setRepeatMode(2);
                            duration.setRepeatCount(1);
                            ObjectAnimator duration2 = ObjectAnimator.ofFloat(tutorialDialog.primaryButton, "scaleY", 1.65f).setDuration(400L);
                            duration2.setInterpolator(new LinearInterpolator());
                            duration2.setRepeatMode(2);
                            duration2.setRepeatCount(1);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playTogether(duration, duration2);
                            animatorSet.start();
                        }
                        if (tutorialDialog.handler != null) {
                            // Reposts the dialog's blinkTask field, which is the mode 0 instance.
                            // The chain stops once onDestroy sets destroyed or nulls the handler.
                            tutorialDialog.handler.postDelayed(tutorialDialog.blinkTask, 5000L);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                // re-enables the buttons that were disabled for the delay
                try {
                    if (!tutorialDialog.destroyed) {
                        // Only buttons flagged as delayed are re-enabled. The flags are not
                        // cleared here, so ButtonClickListener still sees them as true afterwards.
                        if (tutorialDialog.primaryDelayed) {
                            tutorialDialog.primaryButton.setEnabled(true);
                        }
                        if (tutorialDialog.secondaryDelayed) {
                            tutorialDialog.secondaryButton.setEnabled(true);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception unused2) {
                    return;
                }
        }
    }
}
