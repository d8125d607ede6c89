package tv.miroro.basis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalvebex.chudian.utils.KasUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Starts the backend stand-in and points the app at it through the debug server setting.
 */
public final class StandInSetup {

    private StandInSetup() {
    }

    public static ApiServer start(ApiServer.Endpoints... parts) throws IOException {
        ApiServer server = ApiServer.start(parts);
        pointAt(server.baseUrl());
        return server;
    }

    /**
     * Stores server_type "Custom" with the given base and re-runs the start's server step.
     */
    public static void pointAt(String baseUrl) {
        // commit() stores synchronously, so the values are in place before initServer runs.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com_jalvebex_miroro_prefs", Context.MODE_PRIVATE).edit()
                .putString("server_type", "Custom")
                .putString("server_custom_url", baseUrl)
                .commit();
        KasUtil.INSTANCE.initServer();
    }

    /**
     * Runs main-thread work until done holds, for at most 20 s.
     */
    public static void await(BooleanSupplier done) {
        // The deadline is 20000 ms of wall-clock time, not Robolectric's main-looper clock.
        long end = System.currentTimeMillis() + 20000;
        // A condition that already holds returns at once, without idling the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to finish work they then post to
                // the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
