package prefs;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A store of values in one SharedPreferences file. Writes go into one pending editor until
 * commit() or apply() hands them to the file; reads go straight to {@link #preferences}.
 */
public class PrefsStore {

    public final SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private final Map<String, Integer> pendingInts = new HashMap<>();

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
    public synchronized void putInt(int value, String key) {
        this.pendingInts.put(key, value);
        editor().putInt(key, value);
    }

    /** Value first, then key, as all callers write it. */
    public void putLong(long value, String key) {
        editor().putLong(key, value);
    }

    /** Adds value to the stored int under key (0 when none). */
    public synchronized void addInt(int value, String key) {
        Integer base = this.pendingInts.get(key);
        int sum = (base != null ? base : this.preferences.getInt(key, 0)) + value;
        this.pendingInts.put(key, sum);
        editor().putInt(key, sum);
    }

    public synchronized void remove(String key) {
        this.pendingInts.put(key, 0);
        editor().remove(key);
    }

    /** Writes the pending changes at once; true when they reached the file. */
    public synchronized boolean commit() {
        SharedPreferences.Editor pending = editor();
        this.editor = null;
        this.pendingInts.clear();
        return pending.commit();
    }

    /** Writes the pending changes in the background. */
    public synchronized void apply() {
        SharedPreferences.Editor pending = editor();
        this.editor = null;
        this.pendingInts.clear();
        pending.apply();
    }
}
