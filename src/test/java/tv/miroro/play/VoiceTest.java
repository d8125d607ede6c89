package tv.miroro.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.miroro.basis.StandInSetup.await;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.play.utils.VoiceManager;

/**
 * VoiceManager: a clip is downloaded through FileDownloader and played through kasPlayer; a
 * second tap stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends PlayTestBase {

    /**
     * A new list for each test instance, so the assertion sees only this test's callbacks.
     */
    private final List<String> events = new ArrayList<>();

    private final VoiceManager.OnPlayVoiceListener listener = new VoiceManager.OnPlayVoiceListener() {
        @Override
        public void onStartDownload(boolean hadDownload) {
            events.add("download " + hadDownload);
        }

        @Override
        public void onError(String msg) {
            events.add("error " + msg);
        }

        @Override
        public void onPlayStart() {
            events.add("start");
        }

        @Override
        public void onPlayComplete() {
            events.add("complete");
        }
    };

    @Test
    public void clipIsDownloadedPlayedAndStoppedBySecondTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.baseUrl() + "clips/voice-1";
        // An all-zero body served as audio/mp4, enough to create the voice file on disk.
        server.route("/clips/voice-1", call -> new ApiServer.Reply(200, "audio/mp4", new byte[64000])); // 4 s
        // Must come before the first play call, or the download has no service to bind to.
        bindDownloadService(app);

        VoiceManager.Companion.getInstance().play(app, url, listener);
        // the download's messages reach the main looper a few milliseconds late
        await(() -> {
            // Each poll advances the main looper by 20 ms so the download's and the player's
            // posted callbacks can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return events.contains("start");
        });
        // The clip is saved at the path IMUtils derives from the URL.
        assertTrue(new File(IMUtils.getVoiceFilePath(app, url)).exists());

        VoiceManager.Companion.getInstance().play(app, url, listener);
        // The first call gave "download false" and "start"; the second tap on the same URL adds
        // only "complete", with no new download or start.
        assertEquals("[download false, start, complete]", events.toString());
    }

    /**
     * FileDownloader's service runs in the ":filedownloader" process on a device; the system binds
     * it there. Robolectric binds no service itself, so the test hands the service's binder over.
     */
    private static void bindDownloadService(Application app) {
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Registers the binder from a service built by Robolectric for that component, so a later
        // bindService on this intent receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent));
    }
}
