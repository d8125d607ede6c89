/*
 * Renders a voice message row. initView inflates the sent or received voice layout by view type
 * and looks up the row's views. setupCustomView then fills them from the message's
 * VoiceMessageBody on each bind: the duration, a bubble width that grows with the clip, the text
 * for the download or playback state, and the unread dot. It also attaches a VoicePlayer click
 * listener for that message. initView must have run before setupCustomView can touch the views.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.athena.utils.VoicePlayer;
import tv.miroro.zues.utils.AppUtils;

/**
 * 聊天界面语音消息
 * 消息体：VoiceMessageBody
 */
@SuppressLint("ViewConstructor")
public class VoiceMessageRow extends BaseMessageRow {

    private View contentLayout;
    private TextView durationText;
    private TextView stateText;
    private View unreadDot;

    public VoiceMessageRow(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public void initView(int viewType) {
        int res = -1;
        // 5 is a clip this user sent, 6 one received
        if (viewType == 5) {
            res = R.layout.im_item_message_voice_to;
        } else if (viewType == 6) {
            res = R.layout.im_item_message_voice_from;
        }
        // Any other view type inflates nothing, and the row's view fields stay unset.
        if (res == -1) {
            return;
        }
        LayoutInflater.from(mContext).inflate(res, this, true);
        mTime = findViewById(R.id.tv_time);
        mAvatar = findViewById(R.id.msg_image);
        mNickName = findViewById(R.id.tv_nickname);
        contentLayout = findViewById(R.id.ll_content);
        durationText = findViewById(R.id.tv_duration);
        stateText = findViewById(R.id.tv_voice_state);
        unreadDot = findViewById(R.id.iv_unread);
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }
        VoiceMessageBody body = (VoiceMessageBody) mMessage.mMessageBody;
        // E.g. a 12 s clip shows 12".
        durationText.setText(body.mDuration + "\"");
        // the bubble grows with the clip, up to 30 s
        int seconds = Math.max(1, Math.min(30, body.mDuration));
        // E.g. 12 s gives at least 60 + 48 = 108 dp; 0 or less counts as 1 s (64 dp), and 45 s is
        // capped at 30 s (180 dp).
        contentLayout.setMinimumWidth(AppUtils.dp2px(mContext, 60.0F + seconds * 4.0F));
        // 1 downloading, 2 download failed, 4 playing; 0 and 3 idle
        switch (body.mFileState) {
            case 1:
                stateText.setText(R.string.im_loading_more);
                break;
            case 2:
                stateText.setText(R.string.im_record_view_file_error);
                break;
            case 4:
                stateText.setText(R.string.im_voice_playing);
                break;
            default:
                stateText.setText("");
                break;
        }
        // findViewById gives null when the inflated layout has no iv_unread view.
        if (unreadDot != null) {
            unreadDot.setVisibility(mMessage.mListened ? GONE : VISIBLE);
        }
        // A new listener is made for each bind and holds the message bound now, so a reused row
        // never plays the clip of its previous message.
        contentLayout.setOnClickListener(new VoicePlayer.VoicePlayClickListener(mContext, mMessage));
    }
}
