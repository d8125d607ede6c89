/*
 * Records microphone audio as AAC in an MPEG-4 file, under a voice directory on external storage,
 * or in the app cache when storage isn't mounted. startRecord2 sets up a fresh MediaRecorder and
 * file. stopRecord2 then returns the length in whole seconds or a negative code, and cancelRecord
 * stops and deletes the file. When a recording is under one second, the recorder is released a
 * second later through the handler instead of at once; release removes those pending tasks.
 */
package tv.miroro.athena.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.KasLog;

/**
 * 录制语音
 * 
 */
public class VoiceRecorder implements MediaRecorder.OnErrorListener {
	private MediaRecorder recorder;
    private File outputFile;
    private long startTime;
    /**
     * -100 means no start error; startRecord2 sets -1 when the directory can't be made and -2 when
     * prepare or start fails, and stopRecord2 returns any of these unchanged.
     */
    private int errorCode = -100;

    /**
     * Limit in seconds; values of zero or less skip setMaxDuration entirely.
     */
    private int maxDuration;
    /**
     * Used only for postDelayed; its callback consumes any message it receives.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    /**
     * 录制是否正在进行
     */
    private volatile boolean recording = false;
	
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
	    // Only the recorder is reset here; recording and errorCode keep their values.
	    if (mr != null) {
		    mr.reset();
        }
	}

    public void startRecord2(Context context) {
        KasLog.d("voice_recorder", "startRecord()<----");
        // State from any prior recording is cleared first so a failed start leaves no stale file,
        // time or flag.
        releaseMediaRecorder();
        outputFile = null;
        startTime = 0;
        errorCode = -100;
        recording = false;

        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/jalvebex/miroro/im/voice");
        } else {
            dir = new File(context.getApplicationContext().getCacheDir() + "/jalvebex/miroro/im/voice");
        }

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                errorCode = -1;
                KasLog.d("voice_recorder", "record voice, creating file directory failed");
                return;
            }
        }

        // The name is the current time in milliseconds with no file extension.
        String fileName = "voice_" + String.valueOf(System.currentTimeMillis());
        outputFile = new File(dir, fileName);

        try {
            recorder = new MediaRecorder();
            recorder.setOnErrorListener(this);
            recorder.reset();

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);

            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(outputFile.getAbsolutePath());

            // Example: maxDuration 60 becomes setMaxDuration(60000).
            if (maxDuration > 0) {
                recorder.setMaxDuration(maxDuration * 1000);
            }

            recorder.prepare();
            recorder.start();

            startTime = System.currentTimeMillis();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -2;
            releaseMediaRecorder();
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
            outputFile = null;
            recording = false;
            KasLog.d("voice_recorder", "record voice, prepare/start media record failed");
        }
        KasLog.d("voice_recorder", "startRecord()---->");
    }

	public void cancelRecord() {
        // Under one second after start, release is deferred by a second, and the task only
        // releases if recorder is still the same object, so a recording started meanwhile is left
        // alone.
        int length = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (length < 1) {
            final MediaRecorder pending = recorder;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recorder == pending) {
                        releaseMediaRecorder();
                        recording = false;
                    }
                }
            }, 1000);
        } else {
            releaseMediaRecorder();
            recording = false;
        }

        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
        outputFile = null;
        recording = false;
        KasLog.d("voice_recorder", "record voice, cancel record");
    }

    public int stopRecord2() {
        KasLog.d("voice_recorder", "stopRecord()<----" + "mError=" + errorCode);
        if (errorCode != -100) {
            return errorCode;
        }
        // Length truncates to whole seconds: 1999 ms gives 1, while 999 ms gives 0 and defers the
        // release.
        int length = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (length < 1) {
            final MediaRecorder pending = recorder;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recorder == pending) {
                        releaseMediaRecorder();
                        recording = false;
                    }
                }
            }, 1000);
        } else {
            releaseMediaRecorder();
            recording = false;
        }

        // Returns -1, the same code as a directory failure, when no file was produced.
        if (outputFile == null || !outputFile.exists() || outputFile.isDirectory()) {
            KasLog.d("voice_recorder", "record voice, voice file does not exists");
            return -1;
        }

        KasLog.d("voice_recorder", "record voice , file : " + outputFile.getAbsolutePath() + " length: " + length);
        KasLog.d("voice_recorder", "stopRecord()---->");
        return length;
    }
	
	/**
	 * The error listener is cleared first so onError cannot fire during teardown; stop sits in its
	 * own try because it throws when nothing was recorded, and reset and release must still run.
	 */
	private void releaseMediaRecorder() {
        KasLog.d("voice_recorder", "releaseMediaRecore()<----");
		if (recorder != null) {
			try {
				recorder.setOnErrorListener(null);
				recorder.stop();
			} catch (Exception e) {
                e.printStackTrace();
            }
			try {
				recorder.reset();
				recorder.release();
			} catch (Exception e) {
                e.printStackTrace();
            }
			recorder = null;
		}
        KasLog.d("voice_recorder", "releaseMediaRecore()---->");
	}

	/**
	 * Cancels any pending deferred release and drops the handler.
	 */
	public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setMaxDuration(int second) {
        maxDuration = second;
    }
}
