/*
 * Shows a recording overlay and drives a VoiceRecorder from the touch events of a press-to-talk
 * button, which are passed in through onPressToSpeakBtnTouch. A press starts recording and a
 * 30-second countdown. Sliding above the button switches the hint to release-to-cancel, and
 * lifting there cancels. Lifting elsewhere, or the countdown running out, stops the recording and,
 * when the output file is non-empty, hands its path and length to the callback. A press without
 * microphone or storage permission, or within two seconds of the last accepted press, is ignored
 * for the whole gesture. Detaching from the window cancels the timer and releases the recorder.
 */
package tv.miroro.athena.widget.keyboardpanel;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import java.io.File;

import tv.miroro.athena.R;
import tv.miroro.athena.utils.VoiceRecorder;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class VoiceRecorderView extends RelativeLayout {
    private Context context;
    private ImageView iconView;
    private TextView hintText;
    private FrescoThumbnailView waveView;
    private TextView timeText;
    /**
     * Time of the last accepted press, used for the two-second gap between presses.
     */
    private long lastPressTime = 0;
    /**
     * Whether the current gesture started a recording; MOVE, UP and other actions do nothing to
     * the recording when it is false.
     */
    private boolean pressAccepted = true;
    private VoiceRecorderCallback callback;
    private VoiceRecorder recorder;
    private CountDownTimer recordTimer;
    private PermissionChecker permissionChecker = new DoubleChecker();
    /**
     * Set once the countdown has already finished the recording, so the later finger lift does not
     * finish it a second time.
     */
    private boolean timeout;

    public VoiceRecorderView(Context context) {
        this(context, null, 0);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.im_chat_voice_record_view, this, true);
        waveView = findViewById(R.id.iv_record_view_wave);
        iconView = findViewById(R.id.iv_record_view_image);
        hintText = findViewById(R.id.tv_record_view_hint);
        waveView.setAnim(true);
        waveView.loadResource(R.drawable.im_record_wave);
        timeText = findViewById(R.id.tv_record_time);

        recorder = new VoiceRecorder();
        // 30 is the same limit the countdown in startTimer uses.
        recorder.setMaxDuration(30);
    }

    private void startRecording() {
        try {
            setVisibility(VISIBLE);
            showMoveUpToCancelHint();
            // onDetachedFromWindow sets recorder to null, so it is created again here if the view
            // records after being reattached.
            if (recorder == null) {
                recorder = new VoiceRecorder();
            }
            recorder.startRecord2(this.context);

            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.cancelRecord();
            T.show(this.context, R.string.im_record_view_failed);
            setVisibility(GONE);
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }
        }
    }

    private void cancelRecording() {
        setVisibility(GONE);
        recorder.cancelRecord();
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        timeText.setText("");
    }

    private void finishRecording() {
        setVisibility(GONE);

        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        // stopRecord2 result: -1 and -2 map to the file-error and failure messages, and 0 is
        // rejected as too short. Any other length goes on to the file check below.
        int length = recorder.stopRecord2();
        if (length == -1) {
            T.show(context, R.string.im_record_view_file_error);
        } else if (length == -2) {
            T.show(context, R.string.im_record_view_failed);
        } else if (length >= 0 && length < 1) {
            T.show(context, context.getString(R.string.im_record_view_length_error, 1));
        } else {
            // getVoiceFile returns "" when no output file exists, and a File for "" does not
            // exist, so that case takes the failure branch.
            String filePath = getVoiceFile();
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory() && file.length() > 0) {
                if (callback != null) {
                    callback.onRecordFinished(getVoiceFile(), length);
                }
            } else {
                T.show(context, R.string.im_record_view_failed);
                return;
            }
        }

        timeText.setText("");
    }

    public void showMoveUpToCancelHint() {
        hintText.setTextColor(context.getResources().getColor(R.color.im_kas_gray));
        hintText.setText(R.string.im_record_view_moveup_to_cancel);
        hintText.setBackgroundColor(Color.TRANSPARENT);
        iconView.setImageResource(R.drawable.im_record_proceed);
    }

    public void showReleaseToCancelHint() {
        hintText.setTextColor(context.getResources().getColor(R.color.im_white));
        hintText.setText(R.string.im_record_view_release_to_cancel);
        hintText.setBackgroundResource(R.drawable.im_record_view_hint_background);
        iconView.setImageResource(R.drawable.im_record_cancel);
    }

    public String getVoiceFile() {
        File file = recorder.getOutputFile();
        // Returns an empty string rather than null when there is no usable output file.
        return (file != null && file.exists() && !file.isDirectory()) ? file.getAbsolutePath() : "";
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, VoiceRecorderCallback recorderCallback) {
        // A disabled button still consumes the touch, but nothing is recorded.
        if (!v.isEnabled()) {
            return true;
        }
        this.callback = recorderCallback;
        TextView button = (TextView) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The microphone is checked first and storage second; when either is missing, the
                // whole gesture is rejected.
                if (!permissionChecker.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                    pressAccepted = false;
                    T.show(context, R.string.im_permission_audio_denied);
                } else if (!permissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    pressAccepted = false;
                    T.show(context, R.string.im_permission_external_storage_denied);
                } else {
                    long pressTime = System.currentTimeMillis();
                    // With the last accepted press at 10000 ms, a press at 11500 gives 1500, which
                    // is not over 2000, so it is rejected; a press at 12100 gives 2100 and is
                    // accepted.
                    if (pressTime - lastPressTime > 2000) {
                        lastPressTime = pressTime;
                        pressAccepted = true;
                        v.setPressed(true);
                        startRecording();
                        timeout = false;
                        button.setText(R.string.im_chat_voice_release_stop);
                    } else {
                        pressAccepted = false;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressAccepted) {
                    // Y is relative to the button, so a negative value means the finger is above
                    // its top edge.
                    if (event.getY() < 0) {
                        showReleaseToCancelHint();
                    } else {
                        showMoveUpToCancelHint();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP: {
                if (pressAccepted) {
                    if (event.getY() < 0) {
                        cancelRecording();
                    } else {
                        // If the countdown already finished the recording, lifting only resets the
                        // button.
                        if (!timeout) {
                            finishRecording();
                        }
                    }
                }
                v.setPressed(false);
                button.setText(R.string.im_chat_voice_press_say);
                return true;
            }
            // Any other action, such as ACTION_CANCEL, ends the gesture the same way as ACTION_UP.
            default: {
                if (pressAccepted) {
                    if (event.getY() < 0) {
                        cancelRecording();
                    } else {
                        if (!timeout) {
                            finishRecording();
                        }
                    }
                }
                v.setPressed(false);
                button.setText(R.string.im_chat_voice_press_say);
                return true;
            }
        }
    }

    private void startTimer() {
        if (recordTimer == null) {
            // Runs for 30 s and ticks once a second; it is created only when no timer is already
            // running.
            recordTimer = new CountDownTimer(30 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed whole seconds: with 27000 ms left, (30000 - 27000) / 1000 = 3.
                    int left = (int) ((30 * 1000 - millisUntilFinished) / 1000);
                    timeText.setText(context.getString(R.string.im_record_view_record_time_format, left));
                }

                @Override
                public void onFinish() {
                    T.show(context, context.getString(R.string.im_voice_record_max_hint, 30));
                    // Set before finishRecording, so the finger lift that follows skips finishing
                    // again.
                    timeout = true;
                    finishRecording();
                }
            };

            recordTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both are stopped so a detached view does not keep the timer or recorder running;
        // startRecording creates a new recorder if needed.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recorder != null) {
            recorder.cancelRecord();
            recorder.release();
            recorder = null;
        }
    }

    public interface VoiceRecorderCallback {
        void onRecordFinished(String filePath, int length);
    }

}
