package context;

import android.app.Activity;

/**
 * Holds the main activity for the tasks, dialogs and requests that need it as their context (the
 * activity kinds 26 and 27 of the merged app/tasks/TaggedHolder).
 */
public final class ActivityContextHolder implements ContextProvider {
    public final Activity value;

    public ActivityContextHolder(Activity activity) {
        this.value = activity;
    }

    public Activity getValue() {
        return value;
    }

    @Override
    public Object getContext() {
        return value;
    }
}
