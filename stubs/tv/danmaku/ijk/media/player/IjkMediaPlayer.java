/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (native, not served on Maven
 * Central). A plain player that decodes and renders nothing: it reads the file it is given (file://
 * uri or path), takes the duration from a WAV header or else from the size at 128 kbit/s, reports
 * prepared (and starts, unless the player option start-on-prepared is 0), then while started
 * reports the share played (0-100) through OnBufferingUpdateListener and completion at the end. A
 * missing or unreadable file reports MEDIA_ERROR_UNKNOWN/MEDIA_ERROR_IO. Events run on the main
 * looper.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final long TICK_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> options = new HashMap<>();
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnErrorListener onError;

    private String path;
    private long duration;
    private long position;
    private long startedAt;
    private boolean prepared;
    private boolean playing;

    public static void native_profileEnd() {
    }

    /**
     * Options are only stored here, and nothing reads them except the player category's
     * start-on-prepared. In ijkplayer they are passed on to its native ffmpeg-based core and
     * change how it plays.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + "/" + name, value);
    }

    @Override
    public void setDataSource(String path) {
        this.path = path;
    }

    @Override
    public void prepareAsync() {
        final String source = path;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    duration = readDuration(source);
                } catch (IOException e) {
                    if (onError != null) {
                        onError.onError(IjkMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                    return;
                }
                prepared = true;
                position = 0;
                if (onPrepared != null) {
                    onPrepared.onPrepared(IjkMediaPlayer.this);
                }
                Long startOnPrepared = options.get(OPT_CATEGORY_PLAYER + "/start-on-prepared");
                if (prepared && (startOnPrepared == null || startOnPrepared != 0)) {
                    start();
                }
            }
        });
    }

    private static long readDuration(String source) throws IOException {
        if (source == null) {
            throw new IOException("no data source");
        }
        File file = source.startsWith("file:") ? new File(Uri.parse(source).getPath()) : new File(source);
        if (!file.isFile()) {
            throw new IOException("not found: " + file);
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[44];
            if (in.read(head) == 44 && new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    && new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                long byteRate = readUInt32LE(head, 28);
                long dataSize = readUInt32LE(head, 40);
                if (byteRate > 0) {
                    return dataSize * 1000 / byteRate;
                }
            }
            return in.length() * 1000 / 16000;
        }
    }

    private static long readUInt32LE(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            position = Math.min(duration, position + now - startedAt);
            startedAt = now;
            if (onBufferingUpdate != null) {
                onBufferingUpdate.onBufferingUpdate(IjkMediaPlayer.this, duration > 0 ? (int) (position * 100 / duration) : 100);
            }
            if (position >= duration) {
                playing = false;
                if (onCompletion != null) {
                    onCompletion.onCompletion(IjkMediaPlayer.this);
                }
            } else {
                handler.postDelayed(this, Math.min(TICK_MS, duration - position));
            }
        }
    };

    @Override
    public void start() {
        if (!prepared) {
            throw new IllegalStateException("start before prepared");
        }
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, Math.min(TICK_MS, Math.max(0, duration - position)));
        }
    }

    @Override
    public void stop() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public void seekTo(long msec) {
        position = Math.max(0, Math.min(duration, msec));
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    public void reset() {
        stop();
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        path = null;
        duration = 0;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        onPrepared = null;
        onCompletion = null;
        onBufferingUpdate = null;
        onError = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * No video is drawn, so the display, the surface and the screen-on flag are all ignored.
     * ijkplayer renders onto the surface it is given.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdate = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    /**
     * The video-size, info and rendering listener setters just drop the listener, so none of these
     * events is ever sent. ijkplayer does report video size changes and info events.
     */
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    @Override
    public void setOnVideoRenderingListener(OnVideoRenderingListener listener) {
    }
}
