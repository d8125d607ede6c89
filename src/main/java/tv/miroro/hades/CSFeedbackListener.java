/*
 * Callback reporting a platform name, a success flag and a message.
 */
package tv.miroro.hades;

public interface CSFeedbackListener {
    void onFeedback(String platform, boolean success, String message);
}
