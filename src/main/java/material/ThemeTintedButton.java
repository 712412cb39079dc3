/*
 * Button that can tint itself from theme colors. setUseMaterialThemeColors applies a four-state
 * tint list keyed by enabled and checked, built once and cached in tintList. onAttachedToWindow
 * reapplies it when the flag is set but no button tint is present.
 */
package material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.V_2;
import theme.ColorConverter;

public final class ThemeTintedButton extends V_2 {
    /**
     * Each row pairs with the same index in the colors array built below, and the first matching
     * row wins, so the order must stay in step.
     */
    public static final int[][] STATE_SETS = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built lazily and cached, so later calls reuse the colors resolved on the first call.
        if (this.tintList == null) {
            int[] colors = new int[4];
            // Colors resolved from theme attributes
            int checkedColor = ColorConverter.getThemeColor(2130968877, this);
            int uncheckedColor = ColorConverter.getThemeColor(2130968897, this);
            int baseColor = ColorConverter.getThemeColor(2130968920, this);
            // Rows follow STATE_SETS: enabled-checked blends the checked color at 1.0 and
            // enabled-unchecked blends the unchecked color at 0.54. Both disabled rows use the
            // unchecked color at 0.38.
            colors[0] = ColorConverter.blend(1.0f, baseColor, checkedColor);
            colors[1] = ColorConverter.blend(0.54f, baseColor, uncheckedColor);
            colors[2] = ColorConverter.blend(0.38f, baseColor, uncheckedColor);
            colors[3] = ColorConverter.blend(0.38f, baseColor, uncheckedColor);
            this.tintList = new ColorStateList(STATE_SETS, colors);
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the theme tint when the flag is on but the button has no tint list at attach
        // time.
        if (this.useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useColors) {
        this.useMaterialThemeColors = useColors;
        if (useColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off clears any tint, not only the theme one.
            setButtonTintList(null);
        }
    }

    public ThemeTintedButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
