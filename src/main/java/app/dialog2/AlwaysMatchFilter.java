/*
 * Linkify match filter that accepts every match, whatever its text or position.
 */
package app.dialog2;

import android.text.util.Linkify;

public final class AlwaysMatchFilter implements Linkify.MatchFilter {
    @Override
    public final boolean acceptMatch(CharSequence charSequence, int start, int end) {
        return true;
    }
}
