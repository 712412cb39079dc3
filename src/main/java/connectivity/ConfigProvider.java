package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;

import context.ContextProvider;
import listeners.NetworkChangeListener;

/**
 * Follows the device's connectivity: answers whether a network is up and tells registered
 * listeners when it comes or goes.
 */
public class ConfigProvider {

    /** Network types: 1 = no connection, 2 = connected. */
    public static final int TYPE_NONE = 1;
    public static final int TYPE_CONNECTED = 2;

    public final ContextProvider contextProvider;
    /** The platform callback registered for each listener. */
    public final HashMap<NetworkChangeListener, ConnectivityManager.NetworkCallback> callbacks = new HashMap<>();

    public ConfigProvider(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    /** TYPE_CONNECTED when the context's device has a connected network, else TYPE_NONE. */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info != null && info.isConnected()) {
                return TYPE_CONNECTED;
            }
        } catch (Exception e) {
        }
        return TYPE_NONE;
    }

    public boolean isConnected() {
        return getNetworkType((Context) this.contextProvider.getContext()) == TYPE_CONNECTED;
    }

    public boolean isAvailable() {
        return isConnected();
    }

    /** Tells the listener of each network that comes or goes (API 24 and later). */
    public void register(final NetworkChangeListener listener) {
        if (Build.VERSION.SDK_INT < 24 || this.callbacks.containsKey(listener)) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) ((Context) this.contextProvider.getContext())
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listener.onStateChanged(TYPE_CONNECTED);
            }

            @Override
            public void onLost(Network network) {
                listener.onStateChanged(TYPE_NONE);
            }
        };
        cm.registerDefaultNetworkCallback(callback);
        this.callbacks.put(listener, callback);
    }
}
