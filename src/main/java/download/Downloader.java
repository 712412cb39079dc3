package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.jalvono.ftdunlim.template.DownloadTask;

import fileio.FileDownloader;
import fileio.StreamCloser;
import results.ResultCodes;
import tasks.ResponseHandler;
import tasks.TaskCallback;
import tasks.TaskResult;

/**
 * Downloads level packs one after another: fetches the task's URL into its zip file, reports the
 * progress, unpacks the pack and tells the task's callback how it ended, on the main thread.
 */
public final class Downloader {

    private static final int TIMEOUT_MS = 20000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadTemplate(final DownloadTask task, final ZipUnpacker unpacker, final TaskCallback callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = download(task, unpacker);
                final TaskResult result = new TaskResult(task, code == ResultCodes.OK, code);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(result);
                        }
                    }
                });
            }
        });
    }

    private int download(DownloadTask task, ZipUnpacker unpacker) {
        HttpURLConnection connection = null;
        try {
            if (task.url == null) {
                return ResultCodes.NETWORK_ERROR;
            }
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ResultCodes.HTTP_ERROR;
            }
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out;
            try {
                out = FileDownloader.openOutputStream(task.targetFile);
            } catch (IOException e) {
                StreamCloser.closeQuietly(in);
                return ResultCodes.STORAGE_ERROR;
            }
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    try {
                        out.write(buffer, 0, read);
                    } catch (IOException e) {
                        StreamCloser.closeQuietly(out);
                        task.targetFile.delete();
                        return ResultCodes.STORAGE_ERROR;
                    }
                    done += read;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            progress(task, percent);
                        }
                    }
                }
            } finally {
                StreamCloser.closeQuietly(in);
                StreamCloser.closeQuietly(out);
            }
        } catch (IOException e) {
            return ResultCodes.NETWORK_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        try {
            unpacker.unpack(task.targetFile, task.targetDir);
            return ResultCodes.OK;
        } catch (IOException e) {
            return ResultCodes.STORAGE_ERROR;
        } finally {
            File zip = task.targetFile;
            zip.delete();
        }
    }

    private void progress(final DownloadTask task, final int percent) {
        final ResponseHandler handler = task.responseHandler;
        if (handler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onProgress(percent);
                }
            });
        }
    }
}
