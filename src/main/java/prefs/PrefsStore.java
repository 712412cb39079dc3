package prefs;

import android.content.SharedPreferences;

/**
 * A store of values in one SharedPreferences file. Writes go into one pending editor until
 * commit() or apply() hands them to the file; reads go straight to {@link #preferences}.
 */
public class PrefsStore {

    public final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PrefsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private synchronized SharedPreferences.Editor editor() {
        if (this.editor == null) {
            this.editor = this.preferences.edit();
        }
        return this.editor;
    }

    public String getString(String key) {
        return this.preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    /** Value first, then key, as all callers write it. */
    public void putInt(int value, String key) {
        editor().putInt(key, value);
    }

    /** Value first, then key, as all callers write it. */
    public void putLong(long value, String key) {
        editor().putLong(key, value);
    }

    /** Adds value to the stored int under key (0 when none). */
    public void addInt(int value, String key) {
        editor().putInt(key, this.preferences.getInt(key, 0) + value);
    }

    public void remove(String key) {
        editor().remove(key);
    }

    /** Writes the pending changes at once; true when they reached the file. */
    public synchronized boolean commit() {
        SharedPreferences.Editor pending = editor();
        this.editor = null;
        return pending.commit();
    }

    /** Writes the pending changes in the background. */
    public synchronized void apply() {
        SharedPreferences.Editor pending = editor();
        this.editor = null;
        pending.apply();
    }
}
