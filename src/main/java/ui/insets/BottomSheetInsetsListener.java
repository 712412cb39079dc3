/*
 * Keeps a bottom sheet clear of the top system inset and switches the status bar icon appearance
 * while the sheet sits under that inset. The constructor derives a light-or-dark override from the
 * sheet's color. It takes the color from the behavior's drawable tint, else the view's background
 * tint, else the background drawable. setWindow records the window's existing light-status
 * setting, which updateInsets restores once the sheet leaves the inset. updateInsets runs on every
 * state change, move and layout.
 */
package ui.insets;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.Window;

import app.ads.rendering.TypedHolder;

import background.BottomSheetState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import graphics.ColorUtils;
import support.ColorConverter;
import viewcompat.ApiOWindowInsets;
import viewcompat.ApiRWindowInsets;
import viewcompat.ApiVWindowInsets;
import viewcompat.InsetsHost;
import viewcompat.LegacyWindowInsets;

public final class BottomSheetInsetsListener extends InsetsCallback {
   /**
    * Null when no color was found, in which case the window's own setting is kept under the inset
    * too.
    */
   public final Boolean lightStatusOverride;
   /**
    * Read when the window is set, and false until then.
    */
   public boolean lightStatusBars;
   public Window window;
   public final InsetsHost insetsHost;

   /**
    * The override is computed once here, so later color changes of the sheet are not picked up.
    */
   public BottomSheetInsetsListener(View insetsTarget, InsetsHost insetsProvider) {
      this.insetsHost = insetsProvider;
      BottomSheetState sheetState = BottomSheetBehavior.from(insetsTarget).k;
      ColorStateList tint;
      if (sheetState != null) {
         tint = sheetState.drawableState.tint;
      } else {
         tint = insetsTarget.getBackgroundTintList();
      }

      Integer color;
      if (tint != null) {
         color = tint.getDefaultColor();
      } else {
         ColorStateList backgroundTint = ColorUtils.colorStateListOf(insetsTarget.getBackground());
         if (backgroundTint != null) {
            color = backgroundTint.getDefaultColor();
         } else {
            color = null;
         }
      }

      Boolean light;
      if (color != null) {
         light = ColorConverter.isLight(color);
      } else {
         light = null;
      }

      this.lightStatusOverride = light;
   }

   public final void setWindow(Window window) {
      // Setting the same window again does nothing, and a null window is stored without reading
      // any setting.
      if (!(this.window == window)) {
         this.window = window;
         if (window != null) {
            View decorView = window.getDecorView();
            TypedHolder holder = new TypedHolder(decorView);
            int sdk = Build.VERSION.SDK_INT;
            // the controller implementation depends on the running API level
            this.lightStatusBars = (sdk >= 35 ? new ApiVWindowInsets(window, holder)
                  : sdk >= 30 ? new ApiRWindowInsets(window, holder)
                  : sdk >= 26 ? new ApiOWindowInsets(window, holder)
                  : new LegacyWindowInsets(window, holder)).isLightStatusBars();
         }
      }

   }

   @Override
   public void onStateChanged(int state, View bottomSheet) {
      this.updateInsets(bottomSheet);
   }

   @Override
   public void onSheetMove(View bottomSheet) {
      this.updateInsets(bottomSheet);
   }

   @Override
   public void onSheetLayout(View bottomSheet) {
      this.updateInsets(bottomSheet);
   }

   // While the sheet reaches under the top inset it gets top padding and the status bar follows the sheet color
   public final void updateInsets(View bottomSheet) {
      // Under the inset, the top padding equals the overlap: with an inset of 48 and the sheet top
      // at 10, the padding becomes 38.
      if (bottomSheet.getTop() < this.insetsHost.getTopInset()) {
         Window window = this.window;
         // Without a window, only the padding changes.
         if (window != null) {
            Boolean override = this.lightStatusOverride;
            boolean light;
            if (override != null) {
               light = override;
            } else {
               light = this.lightStatusBars;
            }

            View decorView = window.getDecorView();
            TypedHolder holder = new TypedHolder(decorView);
            int sdk = Build.VERSION.SDK_INT;
            (sdk >= 35 ? new ApiVWindowInsets(window, holder)
                  : sdk >= 30 ? new ApiRWindowInsets(window, holder)
                  : sdk >= 26 ? new ApiOWindowInsets(window, holder)
                  : new LegacyWindowInsets(window, holder)).setLightStatusBars(light);
         }

         bottomSheet.setPadding(bottomSheet.getPaddingLeft(), this.insetsHost.getTopInset() - bottomSheet.getTop(), bottomSheet.getPaddingRight(), bottomSheet.getPaddingBottom());
      } else if (bottomSheet.getTop() != 0) {
         Window window = this.window;
         if (window != null) {
            boolean light = this.lightStatusBars;
            View decorView = window.getDecorView();
            TypedHolder holder = new TypedHolder(decorView);
            int sdk = Build.VERSION.SDK_INT;
            (sdk >= 35 ? new ApiVWindowInsets(window, holder)
                  : sdk >= 30 ? new ApiRWindowInsets(window, holder)
                  : sdk >= 26 ? new ApiOWindowInsets(window, holder)
                  : new LegacyWindowInsets(window, holder)).setLightStatusBars(light);
         }

         bottomSheet.setPadding(bottomSheet.getPaddingLeft(), 0, bottomSheet.getPaddingRight(), bottomSheet.getPaddingBottom());
      }

   }
}
