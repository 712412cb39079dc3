package imageloader;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the stream of an image URI for the image loader: http(s) addresses over the network
 * (following up to 5 redirects), "file://" and plain paths from storage, "assets://" from the
 * app's assets.
 */
public final class ImageDownloader {
    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int READ_TIMEOUT_MS = 20000;
    public static final int MAX_REDIRECTS = 5;

    public final Context context;

    public ImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public InputStream openStream(String uri) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = connect(uri);
            int redirects = 0;
            while (connection.getResponseCode() / 100 == 3 && redirects < MAX_REDIRECTS) {
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                connection = connect(location);
                redirects++;
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                int code = connection.getResponseCode();
                connection.disconnect();
                throw new IOException("Image request failed with HTTP " + code + ": " + uri);
            }
            return new BufferedInputStream(connection.getInputStream(), 32 * 1024);
        }
        if (uri.startsWith("assets://")) {
            return context.getAssets().open(uri.substring("assets://".length()));
        }
        if (uri.startsWith("file://")) {
            return new FileInputStream(uri.substring("file://".length()));
        }
        return new FileInputStream(uri);
    }

    private HttpURLConnection connect(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        return connection;
    }
}
