/*
 * Plays downloaded voice-message audio through one shared MediaPlayer, and lets a chat view start,
 * stop or toggle that playback with a click. VoicePlayClickListener finds the local file for a
 * message's remote URL. If the file is absent, it downloads to a .tmp file first, then hands the
 * file to the singleton's play method. Download and playback steps write a numeric mFileState on
 * the message body, then post an IMMessageEvent through a handler so views can refresh. Starting a
 * new body resets the player and zeroes the previous body's state.
 */
package tv.miroro.athena.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.io.IOException;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.basis.http.listener.DownloadListener;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class VoicePlayer {
    /**
     * Created lazily by getInstance; release clears it, so the next call builds a fresh player
     * with no playing body.
     */
    private static VoicePlayer instance;
    /**
     * Created on the first play that finds a file and reused afterwards; releasePlayer is the only
     * place that nulls it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Body most recently passed to play; it stays set after stop, so its state can be reset when
     * the next body starts.
     */
    private VoiceMessageBody playingBody;

    /**
     * Double-checked creation: once the instance exists, the unlocked check returns it without
     * taking the lock.
     */
    public static VoicePlayer getInstance() {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.releasePlayer();
        }
        instance = null;
    }

    /**
     * Returns true once preparation has been queued; every false return also calls onPlayError
     * when a callback is given. onPlayStart fires right after prepareAsync, before the prepared
     * listener actually starts the audio.
     */
    private boolean play(final Context context, final VoiceMessageBody body, final VoicePlayCallback callback) {
        if (context != null && body != null) {
            final String path = IMUtils.getVoiceFilePath(context, body.mRemoteUrl);
            if (Utils.isEmpty(path)) {
                KasLog.e("VoicePlayer", "invalid path param!");
                if (callback != null) {
                    callback.onPlayError(body);
                }
                return false;
            }

            File file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                // resetPlayer never touches body state, so the body being replaced is zeroed here
                // before playingBody moves on.
                if (playingBody != null) {
                    playingBody.mFileState = 0;
                }
                playingBody = body;
                // Resetting puts a reused player back in the idle state, which setDataSource
                // requires.
                resetPlayer();

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();

                    // Audio routing is set only when the player is first created, not on each
                    // play.
                    AudioManager audioManager = (AudioManager)
                            context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(false);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }

                try {
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });

                    // The player is reset before onPlayComplete runs, so isPlaying already reports
                    // false inside that callback.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stop();
                            if (callback != null) {
                                callback.onPlayComplete(body);
                            }
                        }
                    });

                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepareAsync();

                    if (callback != null) {
                        callback.onPlayStart(body);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    KasLog.e("VoicePlayer", "use mediaplayer play voice : " + path + " failed");
                    stop();
                    if (callback != null) {
                        callback.onPlayError(body);
                    }
                    return false;
                }
            }
            KasLog.e("VoicePlayer", "voice file : " + path + " does not exists");
            if (callback != null) {
                callback.onPlayError(body);
            }
            return false;
        }

        if (callback != null) {
            callback.onPlayError(body);
        }
        return false;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop() {
        resetPlayer();
    }

    public VoiceMessageBody getPlayingBody() {
        return playingBody;
    }

    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Each play call reports through onPlayStart or onPlayError, and onPlayComplete can follow a
     * start once the audio ends.
     */
    interface VoicePlayCallback {
        void onPlayStart(VoiceMessageBody body);
        void onPlayComplete(VoiceMessageBody body);
        void onPlayError(VoiceMessageBody body);
    }

    /**
     * Bound to one message: a click on the message already playing stops it, and a click elsewhere
     * stops the current voice and plays this one, downloading it first if needed.
     */
    public static class VoicePlayClickListener implements View.OnClickListener {
        private VoiceMessageBody voiceBody;

        private Context context;
        private KasImMessage message;
        /**
         * Set from the download's onStart; clicks are ignored until onSuccess, onFailure or the
         * catch block clears it.
         */
        private boolean downloading = false;

        /**
         * Every what-1 message posts the refresh event, so callbacks deliver it on the handler's
         * looper instead of posting directly.
         */
        private WeakHandler handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    postEvent();
                }
                return false;
            }
        });

        public VoicePlayClickListener(Context context, KasImMessage message) {
            this.context = context;
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            if (this.message == null || downloading) {
                return;
            }

            // Any playing voice is stopped first; if it shares this message's remote URL, the
            // click acts as a toggle and only refreshes.
            if (VoicePlayer.getInstance().isPlaying()) {
                VoiceMessageBody body = VoicePlayer.getInstance().getPlayingBody();
                VoiceMessageBody vBody = (VoiceMessageBody)this.message.mMessageBody;
                if (body != null) {
                    body.mFileState = 0;
                }
                VoicePlayer.getInstance().stop();
                if (body.mRemoteUrl.equals(vBody.mRemoteUrl)) {
                    handler.sendEmptyMessage(1);
                    return;
                }
            }

            this.voiceBody = (VoiceMessageBody)this.message.mMessageBody;
            final String path = IMUtils.getVoiceFilePath(context, voiceBody.mRemoteUrl);
            final File localFile = new File(path);
            // For local path p, the download writes p.tmp and renames it to p on success, so a
            // half-written download never sits at the playable path.
            if (localFile.exists()) {
                playVoice(path);
            } else {
                final File tmpFile = new File(path + ".tmp");
                if (tmpFile.exists()) {
                    // A leftover .tmp from an earlier attempt is discarded so the download starts
                    // from an empty file.
                    tmpFile.delete();
                }

                try {
                    tmpFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    ImApi.downloadFile(voiceBody.mRemoteUrl, tmpFile, new DownloadListener() {
                        @Override
                        public void onStart() {
                            KasLog.d("VoicePlayClickListener", "donwload start");
                            downloading = true;
                            voiceBody.mFileState = 1;
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onProgress(int i) {
                            //progress
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Results that arrive once the activity is finishing are ignored.
                            if (isActivityFinished()) {
                                return;
                            }
                            KasLog.d("VoicePlayClickListener", "donwload success");
                            file.renameTo(localFile);
                            downloading = false;
                            voiceBody.mFileState = 3;
                            // Plays right away only when nothing else started playing during the
                            // download; otherwise it just refreshes so the other playback is not
                            // cut off.
                            if (!VoicePlayer.getInstance().isPlaying()) {
                                playVoice(localFile.getAbsolutePath());
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg, Throwable throwable) {
                            if (isActivityFinished()) {
                                return;
                            }
                            KasLog.d("VoicePlayClickListener", "donwload fail");
                            downloading = false;
                            voiceBody.mFileState = 2;
                            handler.sendEmptyMessage(1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    downloading = false;
                    voiceBody.mFileState = 2;
                    handler.sendEmptyMessage(1);
                    KasLog.e("VoicePlayClickListener", "download " + voiceBody.mRemoteUrl + " fail: " + e.toString());
                }
            }
        }

        /**
         * On start, the callbacks mark the message listened and queue it for saving; on completion
         * or error, they zero its state and refresh. The path argument is not used, because play
         * recomputes it from the body's URL.
         */
        private void playVoice(String path) {
            VoicePlayer.getInstance().play(context, this.voiceBody, new VoicePlayCallback() {
                @Override
                public void onPlayStart(VoiceMessageBody body) {
                    VoicePlayClickListener.this.message.mListened = true;
                    ChatSessionManager.getInstance().addUnsavedMessage(VoicePlayClickListener.this.message);
                    voiceBody.mFileState = 4;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onPlayComplete(VoiceMessageBody body) {
                    voiceBody.mFileState = 0;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onPlayError(VoiceMessageBody body) {
                    voiceBody.mFileState = 0;
                    handler.sendEmptyMessage(1);
                }
            });
        }

        /**
         * A null context counts as finished; any other context is cast to Activity.
         */
        private boolean isActivityFinished() {
            return context == null ||
                    ((Activity)context).isFinishing();
        }

        private void postEvent() {
            if (isActivityFinished()) {
                return;
            }
            BusProvider.post(new IMMessageEvent(4, null));
        }
    }
}
