/*
 * Runnable that GameFragment posts with a fraction and a mode. Modes 0 and 1 turn the fraction
 * into an alpha for all of the fragment's images; any other mode scales the hint icon and fades it
 * as it shrinks.
 */
package com.jalvono.ftdunlim;

public final class AlphaScaleRunnable implements Runnable {

    public final GameFragment game;
    public final float value;
    public final int type;

    public AlphaScaleRunnable(GameFragment game, float value, int type) {
        this.type = type;
        this.game = game;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // The fraction maps onto 0..255 and is truncated, so 0.5 gives 127.
                int imageAlpha = (int) (this.value * 255.0F);
                GameFragment.setImageAlphaAll(this.game, imageAlpha);
                return;
            case 1:
                int imageAlpha2 = (int) (this.value * 255.0F);
                GameFragment.setImageAlphaAll(this.game, imageAlpha2);
                return;
            default:
                float v = this.value;
                GameFragment game2 = this.game;
                try {
                    // Any error here, such as a null hintIcon, is ignored.
                    game2.hintIcon.setScaleX(v * 1.0F);
                    game2.hintIcon.setScaleY(1.0F * v);
                    // Below 0.65 the alpha follows the scale: v = 0.3 gives (0.3 + 0.35) * 255 =
                    // 165. From 0.65 up, the alpha is left as it was last set.
                    if (v < 0.65F) {
                        game2.hintIcon.setImageAlpha((int) ((v + 0.35000002F) * 255.0F));
                    }
                } catch (Exception e) {
                }
                return;
        }
    }
}
