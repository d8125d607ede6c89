/*
 * Fetches encoded images through Fresco's pipeline, either to write them into a folder or to hand
 * an image file to a viewer callback. Both paths subscribe on one shared single-thread executor,
 * so saves and downloads run one at a time off the main thread. saveImage reports through deliver,
 * which always posts to the main thread. loadImage calls its Callback directly: on the caller's
 * thread for local or cached files, and from its subscriber otherwise.
 */
package tv.miroro.zues.widget.fresco;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tv.miroro.internal.core.utils.IOUtils;
import tv.miroro.internal.core.utils.UriUtils;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.widget.photoview.hugephoto.Callback;
import tv.miroro.zues.widget.photoview.hugephoto.ImageDownloadSubscriber;

/**
 * Fetches encoded images through Fresco's pipeline: saving them into a directory, or handing the
 * file to the photo viewer.
 */
public final class ImageLoader {

    /**
     * One worker thread serves everything, so a long save or download delays the ones queued after
     * it.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Used to post save results onto the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /**
     * Called on the main thread with the saved file's path, or false and null.
     */
    public interface ImageSaveListener {
        void onImageSaved(boolean isSuccess, String path);
    }

    /**
     * Saves the image at url (http, file uri or local path) into dir as
     * "&lt;time&gt;.&lt;extension&gt;".
     */
    public static void saveImage(String url, final String dir, final ImageSaveListener listener) {
        Uri uri = UriUtils.toUri(url);
        // A source that cannot be parsed fails at once, and the failure is still posted to the
        // main thread.
        if (uri == null) {
            deliver(listener, false, null);
            return;
        }
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline()
                .fetchEncodedImage(ImageRequest.fromUri(uri), null);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                // Intermediate results are ignored; only the finished one is written.
                if (!source.isFinished()) {
                    return;
                }
                CloseableReference<PooledByteBuffer> ref = source.getResult();
                // A finished source with no result counts as a failure.
                if (ref == null) {
                    deliver(listener, false, null);
                    return;
                }
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new PooledByteBufferInputStream(ref.get());
                    // The format read from the first bytes picks the file extension; an unknown
                    // format gives a name with no extension.
                    ImageFormat format = ImageUtils.getImageFormat(in);
                    File folder = new File(dir);
                    // Creates missing parent folders; if that fails, the IOException path reports
                    // failure.
                    if (!folder.exists() && !folder.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    // The name is the current time in milliseconds, e.g. 123456789 followed by the
                    // format's extension.
                    String name = String.valueOf(System.currentTimeMillis());
                    if (format != ImageFormat.UNKNOWN) {
                        name += "." + format.getFileExtension();
                    }
                    File file = new File(folder, name);
                    out = new FileOutputStream(file);
                    IOUtils.copy(in, out);
                    // Success is reported only after the whole copy has finished.
                    deliver(listener, true, file.getAbsolutePath());
                } catch (IOException e) {
                    deliver(listener, false, null);
                } finally {
                    // Streams and the pooled buffer reference are closed on every path, so the
                    // pipeline's memory is returned even after a failed write.
                    IOUtils.closeQuietly(in, out);
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
                // Fetch errors report false with a null path, the same as a write failure.
                deliver(listener, false, null);
            }
        }, EXECUTOR);
    }

    public static void download(String url, String dir, ImageSaveListener listener) {
        saveImage(url, dir, listener);
    }

    private static void deliver(final ImageSaveListener listener, final boolean success, final String path) {
        // With a null listener the result is dropped, though the fetch and the write still run.
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onImageSaved(success, path);
            }
        });
    }

    /**
     * A local file, or one already in the disk cache, is handed over at once through onLoaded;
     * anything else is downloaded with progress and handed over through onFullLoaded.
     */
    public static void loadImage(Uri uri, final Callback callback) {
        // Files already on disk skip the pipeline altogether.
        File local = localFile(uri);
        if (local != null) {
            callback.onLoaded(local, isGif(local));
            return;
        }
        ImageRequest request = ImageRequest.fromUri(uri);
        // Builds the same key the pipeline uses for the encoded image, so a hit finds a file that
        // was already downloaded.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        // Only a file-backed resource can be handed over as a File; any other resource, or a miss,
        // goes to the download.
        if (resource instanceof FileBinaryResource) {
            File cached = ((FileBinaryResource) resource).getFile();
            callback.onLoaded(cached, isGif(cached));
            return;
        }
        // onStart, and later onFinish, are called only on the download path; local and cached
        // files get neither.
        callback.onStart();
        Fresco.getImagePipeline().fetchEncodedImage(request, null).subscribe(new ImageDownloadSubscriber() {
            @Override
            protected void onProgress(int progress) {
                callback.onProgress(progress);
            }

            @Override
            protected void onDownloaded(File file, boolean isGif) {
                // onFinish follows onFullLoaded and also follows a failure, so the caller can
                // always end its progress display.
                callback.onFullLoaded(file, isGif);
                callback.onFinish();
            }

            @Override
            protected void onFailed(Throwable cause) {
                // The cause is not passed on, so the caller sees onFinish without onFullLoaded.
                callback.onFinish();
            }
        }, EXECUTOR);
    }

    private static File localFile(Uri uri) {
        if (uri == null || !(uri.getScheme() == null || "file".equals(uri.getScheme())) || uri.getPath() == null) {
            return null;
        }
        File file = new File(uri.getPath());
        // A missing path or a directory gives null, so the caller goes on to the cache.
        return file.isFile() ? file : null;
    }

    private static boolean isGif(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads the file's first bytes to test for GIF; any read error counts as not GIF.
            return ImageUtils.getImageFormat(in) == DefaultImageFormats.GIF;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
