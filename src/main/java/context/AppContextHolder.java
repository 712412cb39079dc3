package context;

import android.content.Context;

/**
 * Holds the application context for the stores, the HTTP client and the trackers.
 */
public class AppContextHolder implements ContextProvider {

    public Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }

    @Override
    public Object getContext() {
        return this.context;
    }
}
