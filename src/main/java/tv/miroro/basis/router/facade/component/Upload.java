/*
 * Upload contract: upload sends one file under a type and a stored name, and reports the start,
 * the progress and then the outcome through UploadHandler. The handler's defaults chain so that an
 * implementer may override either callback set. When neither is overridden, every event ends in an
 * empty body and is dropped.
 */
package tv.miroro.basis.router.facade.component;

import java.io.File;

/**
 * Uploads a file; the handler hears the start, the progress and the uploaded file's url.
 */
public interface Upload {

    /**
     * @param type     what the file is for ("10" voice, "13" image, "16", "17" ...)
     * @param fileName the name it is stored under (callers pass the uid)
     */
    void upload(String type, String fileName, File input, UploadHandler handler);

    /**
     * Implemented with either of two method sets: onStart/onProgress/onSuccess/onFailure or
     * onUploadStart/onUploadProgress/onUploadSuccess/onUploadFailed. Uploads call the first set,
     * which passes on to the second unless it is overridden.
     */
    interface UploadHandler {
        default void onStart() {
            onUploadStart();
        }

        default void onProgress(int progress) {
            onUploadProgress(progress);
        }

        default void onSuccess(String url) {
            onUploadSuccess(url);
        }

        /**
         * Overriding onFailure skips onUploadFailed entirely, so pick one set per event. With both
         * overridden, only the first set runs unless it calls through.
         */
        default void onFailure(int code, String message, Throwable error) {
            onUploadFailed(code, message, error);
        }

        /**
         * The second set has empty bodies, so an event that neither set overrides is silently
         * ignored.
         */
        default void onUploadStart() {
        }

        default void onUploadProgress(int progress) {
        }

        default void onUploadSuccess(String url) {
        }

        default void onUploadFailed(int code, String message, Throwable error) {
        }
    }
}
