package prefs;

import android.content.Context;

import java.util.HashMap;

import context.ContextProvider;

/**
 * Opens the preference stores of the app, one {@link PrefsStore} per file name.
 */
public class PrefStoreFactory {

    private final ContextProvider contextProvider;
    private final HashMap<String, PrefsStore> stores = new HashMap<>();

    public PrefStoreFactory(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static PrefStoreFactory create(ContextProvider contextProvider) {
        return new PrefStoreFactory(contextProvider);
    }

    /** The store of the named preferences file; a trailing ".xml" of a file name is dropped. */
    public synchronized PrefsStore getStore(String name) {
        if (name.endsWith(".xml")) {
            name = name.substring(0, name.length() - 4);
        }
        PrefsStore store = this.stores.get(name);
        if (store == null) {
            Context context = (Context) this.contextProvider.getContext();
            store = new PrefsStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            this.stores.put(name, store);
        }
        return store;
    }
}
