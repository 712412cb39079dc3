package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import ads.manager.PromoImageLoader;
import app.ads.rendering.TypedHolder;
import display.BitmapDisplayer;
import imageloader.BitmapLoadCallback;
import imageloader.Builder;
import imageloader.ImageLoaderConfig;
import imageloader.NamedThreadFactory;
import loading.ImageRequest;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images for the ad views (self-promo icons and banners, the coins-for-apps list): from the
 * memory cache, the disk cache, or downloaded into the disk cache, decoded off the main thread and
 * handed back on the main thread. An engine must be init with a configuration before use.
 * The request front (the constructor with a context) keeps three engines: mainLoader for image
 * addresses, secondLoader for bundled drawables and thirdLoader for local files.
 */
public class ImageLoader {
    public static final String DRAWABLE_SCHEME = "drawable://";

    public ImageLoaderConfig config;
    /** The key of the image last asked for in each view (by view id): only that one is shown. */
    public final Map<Integer, String> viewKeys = Collections.synchronizedMap(new HashMap<Integer, String>());
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Hands the requests to the config's executors. */
    public ExecutorService distributor;

    public ImageLoader mainLoader;
    public ImageLoader secondLoader;
    public ImageLoader thirdLoader;
    public BitmapLoadCallback displayOptions;

    public ImageLoader() {
    }

    /** The request front: three engines with the given configuration (the default one if null). */
    public ImageLoader(Context context, ImageLoaderConfig loaderSettings) {
        mainLoader = new PromoImageLoader();
        mainLoader.init(loaderSettings != null ? loaderSettings : new Builder(context).build());
        secondLoader = new PromoImageLoader();
        secondLoader.init(new Builder(context).build());
        thirdLoader = new PromoImageLoader();
        thirdLoader.init(new Builder(context).build());
        displayOptions = new BitmapLoadCallback(new BitmapLoadCallback());
        displayOptions.cacheInMemory = true;
    }

    /** A second init with a configuration already set changes nothing. */
    public synchronized void init(ImageLoaderConfig configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        }
        if (this.config == null) {
            this.config = configuration;
            this.distributor = Executors.newCachedThreadPool(new NamedThreadFactory(5, "uil-pool-d-"));
        }
    }

    private ImageLoaderConfig requireConfig() {
        ImageLoaderConfig configuration = this.config;
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
        return configuration;
    }

    /** Shows the requested image in the view that holder.target holds. */
    public void load(ImageRequest request, TypedHolder holder) {
        ImageView view = (ImageView) holder.target;
        if (request.sourceType == ImageRequest.SOURCE_RESOURCE) {
            secondLoader.displayImage(DRAWABLE_SCHEME + request.resId, view, displayOptions, null);
        } else if (request.uri != null && (request.uri.startsWith("http://") || request.uri.startsWith("https://"))) {
            mainLoader.displayImage(request.uri, view, displayOptions, null);
        } else {
            thirdLoader.displayImage(request.uri, view, displayOptions, null);
        }
    }

    /** Loads the image and tells the listener; nothing is shown. */
    public void loadImage(String uri, BitmapLoadCallback options, ImageLoadingListener listener) {
        submit(uri, null, options, listener);
    }

    /** Loads the image and shows it in the view, unless another image was asked for there since. */
    public void displayImage(String uri, ImageView view, BitmapLoadCallback options, ImageLoadingListener listener) {
        viewKeys.put(System.identityHashCode(view), uri);
        submit(uri, view, options, listener);
    }

    private void submit(final String uri, final ImageView view, final BitmapLoadCallback options, final ImageLoadingListener listener) {
        final ImageLoaderConfig configuration = requireConfig();
        final BitmapLoadCallback displayOptions = options != null ? options : configuration.decodeConfig;
        if (uri == null) {
            deliver(uri, null, view, displayOptions, listener);
            return;
        }
        Bitmap cached = configuration.memoryCache.get(uri);
        if (cached != null) {
            deliver(uri, cached, view, displayOptions, listener);
            return;
        }
        distributor.execute(new Runnable() {
            @Override
            public void run() {
                // Images already on disk (and bundled ones) go to the executor for cached images,
                // downloads to the other one.
                boolean onDisk = uri.startsWith(DRAWABLE_SCHEME) || configuration.diskCache.getFile(uri).isFile();
                (onDisk ? configuration.loadExecutor : configuration.taskExecutor).execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        try {
                            bitmap = decode(configuration, uri, displayOptions);
                            if (bitmap != null && displayOptions.cacheInMemory) {
                                configuration.memoryCache.put(uri, bitmap);
                            }
                        } catch (Exception e) {
                            bitmap = null;
                        }
                        deliver(uri, bitmap, view, displayOptions, listener);
                    }
                });
            }
        });
    }

    private Bitmap decode(ImageLoaderConfig configuration, String uri, BitmapLoadCallback options) throws Exception {
        BitmapFactory.Options decodeOptions = (BitmapFactory.Options) options.decodeOptions;
        if (uri.startsWith(DRAWABLE_SCHEME)) {
            int resId = Integer.parseInt(uri.substring(DRAWABLE_SCHEME.length()));
            BitmapFactory.Options resourceOptions = new BitmapFactory.Options();
            resourceOptions.inPreferredConfig = decodeOptions.inPreferredConfig;
            return BitmapFactory.decodeResource(configuration.resources, resId, resourceOptions);
        }
        File file = configuration.diskCache.getFile(uri);
        if (!file.isFile()) {
            try (InputStream stream = configuration.imageDownloader.openStream(uri)) {
                file = configuration.diskCache.save(uri, stream);
            }
        }
        return configuration.processor.decode(file, decodeOptions, configuration.maxWidth, configuration.maxHeight);
    }

    private void deliver(final String uri, final Bitmap bitmap, final ImageView view, final BitmapLoadCallback options, final ImageLoadingListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    Integer viewId = System.identityHashCode(view);
                    // The result is dropped when another image was asked for in this view since.
                    String wanted = viewKeys.get(viewId);
                    if (uri == null ? wanted != null || !viewKeys.containsKey(viewId) : !uri.equals(wanted)) {
                        return;
                    }
                    viewKeys.remove(viewId);
                    if (bitmap != null) {
                        ((BitmapDisplayer) options.loader).display(bitmap, view);
                    } else if (options.callback != null) {
                        view.setImageDrawable((ColorDrawable) options.callback);
                    }
                }
                if (listener != null) {
                    if (bitmap != null) {
                        listener.onLoadingComplete(bitmap);
                    } else {
                        listener.onLoadingFailed();
                    }
                }
            }
        });
    }

    /** Drops the pending displays and the images kept in memory. */
    public void release() {
        viewKeys.clear();
        if (config != null) {
            config.memoryCache.clear();
        }
        if (mainLoader != null) {
            mainLoader.release();
            secondLoader.release();
            thirdLoader.release();
        }
    }

    /** Stops the engine: pending loads are dropped; init is needed again before use. */
    public synchronized void destroy() {
        release();
        if (config != null) {
            config.taskExecutor.shutdownNow();
            config.loadExecutor.shutdownNow();
        }
        if (distributor != null) {
            distributor.shutdownNow();
        }
        if (mainLoader != null) {
            mainLoader.destroy();
            secondLoader.destroy();
            thirdLoader.destroy();
        }
        config = null;
        distributor = null;
    }
}
