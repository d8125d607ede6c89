/*
 * Implements the chat input bar. It switches between a text mode, with the edit field, emoji,
 * extended and send buttons, and a voice mode, which shows a press-to-talk label. User actions are
 * reported to a single ChatPrimaryMenuListener. onClick has branches only for the voice, keyboard
 * and send buttons; the emoji and extended buttons are exposed through getters. Entering voice
 * mode first checks the recording and storage permissions and requests them, after a rationale
 * dialog, when any are missing. A text watcher keeps the send button hidden while the field holds
 * only whitespace and reports each single typed "@" with its screen x position, while touches on
 * the voice label go straight to the listener.
 */
package tv.miroro.athena.widget.keyboardpanel;

import android.Manifest;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;

import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.widget.edittext.PastedEditText;
import tv.miroro.zues.widget.spanny.Spanny;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * 主菜单
 */
public class ChatPrimaryMenu extends LinearLayout implements View.OnClickListener {
    /**
     * Values for setModeEmoji: EMOJI_EMOJI selects the emoji icon, and any other value selects the
     * keyboard icon.
     */
    public static final int EMOJI_EMOJI = 1;            //表情标识
    public static final int EMOJI_KEYBOARD = 2;         //键盘标识

    private Context context;
    /**
     * Used to test for permissions before deciding whether to request them.
     */
    private PermissionChecker permissionChecker = new DoubleChecker();
    private ImageView voiceButton;
    private ImageView keyboardButton;
    private TextView voiceInputText;
    private PastedEditText editText;
    private ImageView emojiButton;
    private ImageView extendedButton;
    private TextView sendButton;
    private ChatPrimaryMenuListener listener;

    public ChatPrimaryMenu(Context context) {
        this(context, null);
    }

    public ChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.im_chat_primary_menu, this, true);
        voiceButton = findViewById(R.id.iv_btn_voice);
        keyboardButton = findViewById(R.id.iv_btn_keyboard);
        voiceInputText = findViewById(R.id.tv_voice_input);
        editText = findViewById(R.id.et_text_input);
        editText.setListener(new PastedEditText.Listener() {
            @Override
            public void onPaste() {
                // The whole field is trimmed and rebuilt, not only the pasted part. CSEmojiManager
                // turns the text into a Spanny sized to the current text size, and
                // setTextKeepState puts it back while keeping the field's selection state.
                String text = editText.getText().toString().trim();
                Spanny spanny = CSEmojiManager.getInstance().buildSpannable(ChatPrimaryMenu.this.context, text, (int) editText.getTextSize(), null);
                editText.setTextKeepState(spanny);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Send action takes the same path as the send button, but only when
                // the trimmed text is non-empty. Returning false leaves the action unconsumed.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    if (v.getText().toString().trim().length() > 0) {
                        onClick(sendButton);
                    }
                }
                return false;
            }
        });
        emojiButton = findViewById(R.id.iv_btn_emoji);
        extendedButton = findViewById(R.id.iv_btn_extended);
        sendButton = findViewById(R.id.tv_btn_send);
        voiceButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        extendedButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // a single "@" typed: report its screen x position
                if (count == 1) {
                    CharSequence seq = s.subSequence(start, start + 1);
                    if (seq.toString().equals("@") && null != listener) {
                        // The width of the text from its start up to and including the "@". With
                        // the field at screen x 40, a left padding of 12 and a measured width of
                        // 100, locationX is 12 + 40 + 100 = 152.
                        float length = editText.getPaint().measureText(s.subSequence(0, start + 1).toString());
                        int[] location = new int[2];
                        editText.getLocationOnScreen(location);
                        int locationX = (int) (editText.getPaddingLeft() + location[0] + length);
                        listener.onMentionTrigger(s, start, locationX);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and hides the send button.
                if (s.toString().trim().length() == 0) {
                    sendButton.setVisibility(GONE);
                } else {
                    sendButton.setVisibility(VISIBLE);
                }
            }
        });

        voiceInputText.setOnTouchListener((View v, MotionEvent event) -> {
            // With no listener set, the touch is left unconsumed.
            return null != listener && listener.onVoiceTouch(v, event);
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.iv_btn_voice) {
            // The same three permissions are checked here and requested below; if all are held,
            // voice mode starts at once.
            if (permissionChecker.hasPermission(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                setModeVoice();
                if (listener != null) {
                    listener.onVoiceModeSelected();
                }
            } else {
                // Otherwise AndPermission requests them. In the rationale dialog, confirming calls
                // notify.execute to go on with the request and cancelling calls notify.cancel to
                // stop it. A grant follows the same path as the held case, while a denial leaves
                // the bar in its current mode.
                AndPermission.with(getContext())
                        .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .rationale(new Rationale<List<String>>() {
                            @Override
                            public void showRationale(Context context, List<String> permissions, RequestExecutor notify) {
                                // Permission names are turned into readable labels and joined one
                                // per line into the message.
                                List<String> strings = Permission.transformText(context, permissions);
                                String message = context.getString(R.string.im_permissions_rationale,
                                        TextUtils.join("\n", strings));

                                SweetAlertDialog alertDialog = new SweetAlertDialog(ChatPrimaryMenu.this.context);
                                alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        alertDialog.dismissWithAnimation();
                                        notify.cancel();
                                    }
                                })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                alertDialog.dismissWithAnimation();
                                                notify.execute();
                                            }
                                        })
                                        .setCancelText(ChatPrimaryMenu.this.context.getString(R.string.im_cancel))
                                        .setConfirmText(ChatPrimaryMenu.this.context.getString(R.string.im_permissions_continue))
                                        .setContentText((CharSequence) message)
                                        .setCanceledOnTouchOutside(false);
                                alertDialog.show();
                            }
                        })
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                setModeVoice();
                                if (listener != null) {
                                    listener.onVoiceModeSelected();
                                }
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                T.show(ChatPrimaryMenu.this.context, R.string.im_permissions_audio);
                            }
                        })
                        .start();
            }
        } else if (vId == R.id.iv_btn_keyboard) {
            setModeKeyboard();
            if (listener != null) {
                listener.onKeyboardModeSelected();
            }
        } else if (vId == R.id.tv_btn_send) {
            if (listener != null) {
                // The trimmed text is sent and the field cleared only when a listener is set; with
                // no listener the text stays in place.
                String text = editText.getText().toString().trim();
                listener.onSendText(text);
                // Clearing the field fires afterTextChanged, which hides the send button again.
                editText.setText("");
            }
        }
    }

    /**
     * 设置语音留言模式
     */
    public void setModeVoice() {
        // Voice mode hides every text control, including the send button, and shows only the
        // keyboard toggle and the press-to-talk label.
        voiceButton.setVisibility(GONE);
        keyboardButton.setVisibility(VISIBLE);
        editText.setVisibility(GONE);
        voiceInputText.setVisibility(VISIBLE);
        emojiButton.setVisibility(GONE);
        extendedButton.setVisibility(GONE);
        sendButton.setVisibility(GONE);
    }

    /**
     * 设置键盘模式
     */
    public void setModeKeyboard() {
        voiceButton.setVisibility(VISIBLE);
        keyboardButton.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        voiceInputText.setVisibility(GONE);
        emojiButton.setVisibility(VISIBLE);
        // Entering text mode always resets the emoji button to its emoji icon.
        emojiButton.setImageResource(R.drawable.im_emoji);
        extendedButton.setVisibility(VISIBLE);
        // The send button follows the same blank-text rule as the text watcher.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            sendButton.setVisibility(GONE);
        } else {
            sendButton.setVisibility(VISIBLE);
        }
        // Moves focus back to the field; this method does not open the soft keyboard itself.
        editText.requestFocus();
    }

    /**
     * 设置表情/键盘模式
     */
    public void setModeEmoji(int mode) {
        // Only the icon changes; visibility and input mode are left as they are.
        if (mode == EMOJI_EMOJI) {
            emojiButton.setImageResource(R.drawable.im_emoji);
        } else {
            emojiButton.setImageResource(R.drawable.im_keyboard);
        }
    }

    /**
     * 获取监听聚焦的视图
     */
    public EditText getFocusView() {
        return editText;
    }

    /**
     * 获取表情按钮
     */
    public View getImojiButton() {
        return emojiButton;
    }

    /**
     * 获取扩展菜单按钮
     */
    public View getExtendedButton() {
        return extendedButton;
    }

    public void setChatPrimaryMenuListener(ChatPrimaryMenuListener listener) {
        // Only one listener is kept: a later call replaces the earlier one, and null stops all
        // callbacks.
        this.listener = listener;
    }

    public interface ChatPrimaryMenuListener {
        void onVoiceModeSelected();

        void onKeyboardModeSelected();

        void onSendText(String content);

        /**
         * location is the index of the "@" in s, and x is its right edge in screen pixels, as
         * computed in onTextChanged.
         */
        void onMentionTrigger(CharSequence s, int location, int x);

        /**
         * Returning true consumes the touch on the voice label.
         */
        boolean onVoiceTouch(View view, MotionEvent event);
    }

}
