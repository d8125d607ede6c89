package tv.miroro.zues.widget.photoview.hugephoto;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import java.io.File;

/**
 * 图片加载回调。
 */
public interface Callback {
    /**
     * 加载开始。
     * 可能在子线程中触发本方法。
     *
     * @see Callback#onLoaded(File, boolean)
     * @see Callback#onFullLoaded(File, boolean)
     */
    @WorkerThread
    void onStart();

    /**
     * 加载进度更新。
     * 可能在子线程中触发本方法。
     *
     * @param progress 进度
     */
    @WorkerThread
    void onProgress(int progress);

    /**
     * 加载完成。
     * 可能在主线程中触发本方法。
     *
     * @param image 图片源文件。
     * @param isGif true if 图片源文件是gif, else false。
     */
    @UiThread
    void onLoaded(File image, boolean isGif);

    /**
     * 大图全部加载完成。
     * 可能在子线程中触发本方法。
     *
     * @param image 图片源文件。
     * @param isGif true if 图片源文件是gif, else false。
     */
    @WorkerThread
    void onFullLoaded(File image, boolean isGif);

    /**
     * 加载结束。
     * 可能在子线程中触发本方法。
     */
    @WorkerThread
    void onFinish();
}
