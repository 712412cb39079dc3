/*
 * Exposes one shared one-element int array through an abstract holder class.
 */
package app.ui.theme;

public abstract class StyleableIds {

    public static final int[] attrs = new int[]{
            2130968793
    };
}
