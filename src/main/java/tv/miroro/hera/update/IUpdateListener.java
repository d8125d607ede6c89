/*
 * Callbacks for download progress and failure, check results by status code, and cancellation.
 */
package tv.miroro.hera.update;

import tv.miroro.hera.model.UpdateResponse;

public interface IUpdateListener {
    void onProgress(int progress);

    void onFailed();

    void onResult(int status, UpdateResponse response);

    void onCancelChanged(boolean cancel);
}
