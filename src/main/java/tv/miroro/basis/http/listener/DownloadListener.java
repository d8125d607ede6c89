/*
 * Contract for HttpImpl.download, which delivers all four calls on the main thread.
 */
package tv.miroro.basis.http.listener;

import java.io.File;

/**
 * Hears one download: onStart, onProgress (0-100) while bytes arrive, then onSuccess with the
 * written file or onFailure.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onSuccess(File file);

    void onFailure(int code, String msg, Throwable t);
}
