package imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import async.AsyncUtil;
import async.WriteCallback;
import config.ConfigSingleton;
import connect.ConnectCallback;
import display.BitmapDisplayer;
import format.StringBuilders;
import http.SocketConnector;
import http.SocketRequest;
import socket.AsyncSocket;
import text.StringHelper;

/**
 * Used two ways: as a socket connect callback (six-argument constructor) and as a holder of
 * decoding options (other constructors). The Object fields change meaning with the role.
 */
public final class BitmapLoadCallback implements ConnectCallback {

    public boolean useProxy;
    public Object loader;
    public Object callback;
    public final int retryCount;

    @Override
    public final void onConnectCompleted(Exception ex, AsyncSocket os) {
        SocketRequest decoder = (SocketRequest)this.decodeOptions;
        Uri uri = (Uri)this.uri;
        // Connect errors go straight to the wrapped callback, with no tunnel request and no
        // connectSocket call.
        if (ex != null) {
            ((ConnectCallback)this.callback).onConnectCompleted(ex, os);
            return;
        }
        // With a proxy, a CONNECT request naming the host, a colon and retryCount is written
        // first. The "\r\n\r\n" ends the header block. Writing continues in WriteCallback.
        if (useProxy) {
            String hostname = uri.getHost();
            String headers = StringHelper.appendAndFinish(uri.getHost(), "\r\n\r\n",
                    StringBuilders.concatWithNumber(retryCount, "CONNECT ", hostname, ":", " HTTP/1.1\r\nHost: "));
            // Throws NullPointerException before anything is written if the logger is null.
            decoder.logger.getClass();
            AsyncUtil.writeAll(os, headers.getBytes(), new WriteCallback(7, this, os));
            return;
        }
        ((SocketConnector)this.loader).connectSocket(os, decoder, uri, retryCount, (ConnectCallback)callback);
    }

    /**
     * Only valid on a decoding-options instance. decodeOptions must be a BitmapFactory.Options.
     */
    public final void setPreferredConfig(Bitmap.Config bitmapConfig) {
        if (bitmapConfig == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }

        // inPreferredConfig is merely a preference for the BitmapFactory.
        ((BitmapFactory.Options)this.decodeOptions).inPreferredConfig = bitmapConfig;
    }

    public final Comparable uri;
    public final Object decodeOptions;

    public BitmapLoadCallback(SocketConnector loader, ConnectCallback callback, boolean useProxy, SocketRequest decoder,
                    Uri uri, int retryCount) {
        this.loader = loader;
        this.callback = callback;
        this.useProxy = useProxy;
        this.decodeOptions = decoder;
        this.uri = uri;
        this.retryCount = retryCount;
    }

    /**
     * Copies references, so the source's BitmapFactory.Options is shared, not duplicated. A
     * socket-role source fails the casts, for example a Uri stored in uri is not a Boolean.
     */
    public BitmapLoadCallback(BitmapLoadCallback options) {
        callback = (ColorDrawable)options.callback;
        useProxy = options.useProxy;
        retryCount = options.retryCount;
        decodeOptions = (BitmapFactory.Options)options.decodeOptions;
        uri = (Boolean)options.uri;
        loader = (BitmapDisplayer)options.loader;
    }

    /**
     * Defaults: no error drawable, no proxy, retryCount 3, fresh decode options and no uri.
     */
    public BitmapLoadCallback() {
        callback = null;
        useProxy = false;
        retryCount = 3;
        decodeOptions = new BitmapFactory.Options();
        uri = null;
        loader = new ConfigSingleton(7);
    }
}
