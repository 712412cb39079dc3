/*
 * Linkify transform filter that turns every matched text into an empty string, so each link keeps
 * only its scheme.
 */
package app.dialog2;

import android.text.util.Linkify;

import java.util.regex.Matcher;

public final class EmptyUrlTransformFilter implements Linkify.TransformFilter {
    @Override
    public final String transformUrl(Matcher matcher, String str) {
        return "";
    }
}
