/*
 * Shows a text chat message, drawing rich-text spans when the server sent recognized ones and
 * emoji-parsed plain text otherwise; message type 6 instead shows its text alone in the time line.
 * The row acts as Drawable.Callback for emoji drawables so their frames redraw and schedule on
 * contentText, and a long press on the text posts a copy/report event.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMCopyReportEvent;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.spanny.Spanny;

/**
 * 聊天界面文本消息
 * 消息体：TextMessageBody
 */
@SuppressLint("ViewConstructor")
public class TextMessageRow extends BaseMessageRow implements Drawable.Callback, View.OnLongClickListener {

    /**
     * 文字的默认字号
     */
    public static final int DEFAULT_TEXT_SIZE = 14;

    private SimpleDraweeSpanTextView contentText;
    private View contentLayout;

    public TextMessageRow(Context context, int type) {
        super(context, type);
    }

    @Override
    public void initView(int type) {
        int resLayoutId = -1;
        // Types 1 and 10 share the outgoing layout and type 2 uses the incoming one; any other
        // type inflates nothing.
        if (type == 1 || type == 10) {
            resLayoutId = R.layout.im_item_message_text_to;
        } else if (type == 2) {
            resLayoutId = R.layout.im_item_message_text_from;
        }

        if (resLayoutId == -1) {
            return;
        }

        LayoutInflater.from(mContext).inflate(resLayoutId, this, true);
        mTime = findViewById(R.id.tv_time);
        mAvatar = findViewById(R.id.msg_image);
        mNickName = findViewById(R.id.tv_nickname);
        contentText = findViewById(R.id.msg_content);
        contentLayout = findViewById(R.id.ll_content);
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }
        TextMessageBody messageBody = (TextMessageBody) mMessage.mMessageBody;

        // Message type 6 hides the bubble and avatar and shows mText in the time view.
        if (mMessage.mMsgType == 6) {
            contentLayout.setVisibility(GONE);
            mAvatar.setVisibility(GONE);
            mTime.setVisibility(VISIBLE);
            mTime.setText(messageBody.mText);
        } else {
            // Both views are made visible again because a row set up for type 6 has them hidden.
            contentLayout.setVisibility(VISIBLE);
            mAvatar.setVisibility(VISIBLE);

            // Only a list of exactly one element of type -1 counts as unrecognized, like an empty
            // list; for example a list of two elements takes the rich path even if both are -1.
            if (Utils.isEmpty(messageBody.mRichTextList) ||
                    (messageBody.mRichTextList.size() == 1 && messageBody.mRichTextList.get(0).mType == -1)) {
                // 当服务器返回的richText的type全部未识别时，则解析表情，走TextView
                contentText.setText(CSEmojiManager.getInstance().buildSpannable(mContext, messageBody.mText,
                        (int) contentText.getTextSize(), this));
            } else {
                // Recognized spans are built at DEFAULT_TEXT_SIZE in black, with contentText
                // passed so image spans can attach to it.
                Spanny spanny = new Spanny();
                RichTextHelper.appendRichText(mContext, spanny, messageBody.mRichTextList, DEFAULT_TEXT_SIZE,
                        ContextCompat.getColor(mContext, R.color.im_kas_black), contentText);
                contentText.setText(spanny);
            }
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // The null checks cover rows whose type inflated no layout, leaving contentText unset.
        if (contentText != null) {
            contentText.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
        if (contentText != null) {
            // The given time is absolute uptime, so it is turned into a delay; for example a time
            // of now plus 50 ms gives postDelayed of 50.
            contentText.postDelayed(runnable, l - SystemClock.uptimeMillis());
        }
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        if (contentText != null) {
            contentText.removeCallbacks(runnable);
        }
    }

    @Override
    protected void setupBaseListeners() {
        super.setupBaseListeners();
        // The long-press listener is added after the base listeners and only on the text view.
        contentText.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Direction 2 posts event code 101 and every other direction 100, each with the text view
        // and the sender id; returning true consumes the long press.
        if (mMessage.mMsgDirect == 2) {
            BusProvider.post(new IMCopyReportEvent(101, contentText, mMessage.mFrom.mId));
        } else {
            BusProvider.post(new IMCopyReportEvent(100, contentText, mMessage.mFrom.mId));
        }
        return true;
    }
}
