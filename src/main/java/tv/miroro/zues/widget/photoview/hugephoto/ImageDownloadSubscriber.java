/*
 * Acts as a Fresco DataSubscriber for encoded image bytes. It reports download progress as whole
 * percentages, then writes the finished bytes to a new file in the image cache directory. That
 * file is passed to onDownloaded with a gif flag, or an error goes to onFailed. Subclasses supply
 * these three hooks, and each may run on a worker thread. The finished flag is set before
 * onDownloaded and in onFailureImpl, so no progress is reported after either outcome.
 */
package tv.miroro.zues.widget.photoview.hugephoto;

import android.support.annotation.WorkerThread;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.miroro.internal.core.utils.IOUtils;
import tv.miroro.zues.ZuesConstants;
import tv.miroro.zues.utils.ImageUtils;

/**
 * 下载图片的{@link BaseDataSubscriber}。
 */

public abstract class ImageDownloadSubscriber extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {
    
    /**
     * Replaced with a new file on each completed result.
     */
    private File cacheFile;
    /**
     * volatile because it is written in one callback and read in onProgressUpdate, which may run on another
     * thread. Once true, progress reports stop.
     */
    private volatile boolean finished;
    /**
     * Starts at -1 so the very first update, even 0%, is reported.
     */
    private int lastProgress = -1;
    
    @WorkerThread
    protected abstract void onProgress(int progress);
    
    @WorkerThread
    protected abstract void onDownloaded(File file, boolean isGif);
    
    @WorkerThread
    protected abstract void onFailed(Throwable cause);
    
    public ImageDownloadSubscriber() {
        // mkdir creates only the last path component, so the parent directories must already exist
        // for the cache directory to be created.
        File file = new File(ZuesConstants.Storage.IMAGE_CACHE_DIR);
        if (!file.exists()) {
            file.mkdir();
        }
    }
    
    @Override
    public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        if (!finished) {
            // getProgress runs from 0 to 1 and is truncated, so 0.456 becomes 45. Repeated
            // identical percentages are dropped.
            int progress = (int) (dataSource.getProgress() * 100);
            if (progress != lastProgress) {
                lastProgress = progress;
                onProgress(lastProgress);
            }
        }
    }
    
    @Override
    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        // 完整图片下载好了， 保存在磁盘上
        CloseableReference<PooledByteBuffer> result = dataSource.isFinished() ? dataSource.getResult() : null;
        // Intermediate results from an unfinished data source yield null and are ignored. Only the
        // final bytes are saved.
        if (result != null) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = new PooledByteBufferInputStream(result.get());
                ImageFormat imageFormat = ImageUtils.getImageFormat(inputStream);
                if (imageFormat == ImageFormat.UNKNOWN) {
                    // The file name is the current time in milliseconds. When the format equals
                    // ImageFormat.UNKNOWN no extension is added; otherwise a dot and the format's extension
                    // follow.
                    cacheFile = new File(ZuesConstants.Storage.IMAGE_CACHE_DIR, System.currentTimeMillis() + "");
                } else {
                    // Millisecond names keep files separate across downloads. Two results saved
                    // within the same millisecond with the same format would map to the same file.
                    cacheFile = new File(ZuesConstants.Storage.IMAGE_CACHE_DIR, System.currentTimeMillis() + "." + imageFormat.getFileExtension());
                }
                outputStream = new FileOutputStream(cacheFile);
                IOUtils.copy(inputStream, outputStream);
                // Set before the callback, so progress updates that arrive during or after
                // onDownloaded are suppressed.
                finished = true;
                // Only DefaultImageFormats.GIF is reported as a gif.
                if (imageFormat == DefaultImageFormats.GIF) {
                    onDownloaded(cacheFile, true);
                } else {
                    onDownloaded(cacheFile, false);
                }
            } catch (IOException e) {
                // Only IOException is routed to onFailed, and in that case finished stays false.
                onFailed(e);
            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
                // Closing the reference releases the pooled buffer back to Fresco. This happens
                // whether the copy succeeded or failed.
                CloseableReference.closeSafely(result);
            }
        }
    }
    
    @Override
    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
        finished = true;
        // The data source's own failure cause is not passed on. Callers get a generic
        // RuntimeException.
        onFailed(new RuntimeException("onFailureImpl"));
    }
}
