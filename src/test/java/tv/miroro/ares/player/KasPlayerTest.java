/*
 * Drives kasPlayer through open, play, seek, stop, reopen and release on a real WAV file. Every
 * IPlayerCallback call is recorded as a string in events, so the order can be checked in one
 * assertion. Each step is followed by idle or idleFor on the main looper before events are read.
 */
package tv.miroro.ares.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KasPlayerTest {

    /**
     * Filled in call order, and cleared between the two playbacks.
     */
    private final List<String> events = new ArrayList<>();

    private final IPlayerCallback callback = new IPlayerCallback() {
        @Override public void onPrepared() { events.add("prepared"); }
        @Override public void onCompletion() { events.add("completion"); }
        @Override public void onStop() { events.add("stop"); }
        @Override public void onMediaError(int errorCode) { events.add("error " + errorCode); }
        @Override public void onStart() { events.add("play"); }
        @Override public void onBufferingUpdate(int percent) { events.add("progress " + percent); }
    };

    /** A one-second 8 kHz mono 8-bit WAV file. */
    private File wav() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.wav");
        // A 44-byte header plus 8000 one-byte samples. At 8000 samples per second that is one
        // second, which matches the 1000 ms duration asserted later.
        ByteBuffer b = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (36 + 8000). It is followed by a 16-byte fmt
        // chunk: PCM (1), one channel, 8000 Hz, 8000 bytes per second, 1-byte frames, 8 bits. The
        // data chunk of 8000 bytes comes last; its samples stay zero, so the clip is silent.
        b.put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    @Test
    public void playsALocalFileAndReportsEachStepInOrder() throws IOException {
        kasPlayer player = new kasPlayer();
        player.setCallback(callback);
        player.setDataSource(Uri.parse(wav().getAbsolutePath()));
        player.open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, player.getDuration());

        player.play();
        // Seeking to 500 ms of 1000 and then playing 200 ms more puts playback at 700 ms, which
        // fits the reported progress of 70.
        player.seekTo(500);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        player.stop();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Stopping before the end gives a stop callback and no completion.
        assertEquals("[prepared, play, progress 70, stop]", events.toString());

        events.clear();
        // Reopening after stop reuses the data source set earlier; only the last two events are
        // checked below.
        player.open();
        shadowOf(Looper.getMainLooper()).idle();
        player.play();
        // Two seconds covers the one-second clip, so playback reaches the end: the last progress
        // is 100 and completion follows it.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("completion", events.get(events.size() - 1));
        assertEquals("progress 100", events.get(events.size() - 2));

        player.release();
        assertEquals(0, player.getDuration());
    }
}
