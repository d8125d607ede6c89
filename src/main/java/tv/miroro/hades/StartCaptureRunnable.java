/*
 * Calls captureScreen on the CSScreenCapture assigned to screenCapture, which must be set before
 * the runnable runs.
 */
package tv.miroro.hades;

import tv.miroro.zues.utils.KasLog;

class StartCaptureRunnable implements Runnable {
    CSScreenCapture screenCapture;

    @Override
    public void run() {
        KasLog.debug("CSScreenCapture", "start startCapture");
        screenCapture.captureScreen();
    }
}
