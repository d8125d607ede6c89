/*
 * Shows a message that consists of a single emoji image, choosing the layout and side from the
 * view type. For body type "2", the drawable ids resolved through CSEmojiManager are stored on the
 * message body together with an mState value. Later binds reuse them, and an asynchronous result
 * can switch the row to a second drawable. Body type "1" is resolved again on every bind and
 * nothing is stored.
 */
package tv.miroro.athena.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.hermes.CSEmojiManager;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 纯表情消息列表行View
 *
 */
@SuppressLint("ViewConstructor")
public class EmojiMessageRow extends BaseMessageRow {

    private FrescoThumbnailView contentImage;
    private View contentLayout;
    private boolean isFromSender;

    public EmojiMessageRow(Context context, int viewType) {
        super(context, viewType);
    }

    @Override
    public void initView(int viewType) {
        // -1 marks an unknown viewType. Only 3 and 4 inflate a layout; for any other value the
        // view fields stay null.
        int res = -1;
        if (viewType == 3) {
            res = R.layout.im_item_message_emoji_to;
            isFromSender = false;
        } else if (viewType == 4) {
            res = R.layout.im_item_message_emoji_from;
            isFromSender = true;
        }
        if (res == -1) {
            return;
        }
        LayoutInflater.from(mContext).inflate(res, this, true);
        mTime = (TextView) findViewById(R.id.tv_time);
        mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
        mNickName = (TextView) findViewById(R.id.tv_nickname);
        contentImage = (FrescoThumbnailView) findViewById(R.id.msg_content);
        contentImage.setAnim(true);
        contentLayout = findViewById(R.id.ll_content);
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null) {
            return;
        }
        // The cast requires every message bound to this row to carry an EmojiMessageBody.
        final EmojiMessageBody messageBody = (EmojiMessageBody) mMessage.mMessageBody;

        contentLayout.setVisibility(VISIBLE);
        mAvatar.setVisibility(View.VISIBLE);

        String type = messageBody.mType;
        if (!Utils.isEmpty(type) && (type.equals("1") || type.equals("2"))) {
            if (type.equals("2")) {
                // mState 0 means the emoji is not yet resolved. The listener is created only when
                // mResultId is non-empty. When it fires, it moves the body to state 2 and posts an
                // IMMessageEvent, and the next bind then loads mResultDrawableId.
                if (messageBody.mState == 0) {// 表情未被解析
                    CSEmojiManager.showResultListener listener = null;
                    if (!Utils.isEmpty(messageBody.mResultId)) {
                        listener = new CSEmojiManager.showResultListener() {
                            @Override
                            public void onResult() {
                                messageBody.mState = 2;
                                BusProvider.post(new IMMessageEvent(4, null));
                            }
                        };
                    }
                    int[] ids = CSEmojiManager.getInstance().getResultDrawableIds(mContext,
                            messageBody.mText, messageBody.mResultId, listener, isFromSender);
                    // ids[0] is shown now and ids[1] is kept as the result drawable. For example,
                    // a first bind stores both and sets state 1, and later binds load ids[0] from
                    // mDrawableId. Once the listener sets state 2, binds load ids[1] instead.
                    if (ids != null) {
                        contentImage.loadResource(ids[0]);
                        messageBody.mState = 1;
                        messageBody.mResultDrawableId = ids[1];
                        messageBody.mDrawableId = ids[0];
                    } else {
                        // When no ids come back, both slots get the unsupported-emoji drawable and
                        // state 2, so later binds load it directly without asking CSEmojiManager
                        // again.
                        messageBody.mState = 2;
                        messageBody.mResultDrawableId = R.drawable.im_unsupport_emoji;
                        messageBody.mDrawableId = R.drawable.im_unsupport_emoji;
                        contentImage.loadResource(R.drawable.im_unsupport_emoji);
                    }
                } else if (messageBody.mState == 1) {// 已解析,直接使用保存的drawable
                    contentImage.loadResource(messageBody.mDrawableId);
                } else if (messageBody.mState == 2) {// 结果表情已解析
                    contentImage.loadResource(messageBody.mResultDrawableId);
                }
            } else {
                // Type "1" passes no listener and stores nothing on the body, so the lookup
                // repeats on every bind.
                int[] ids = CSEmojiManager.getInstance().getResultDrawableIds(mContext,
                        messageBody.mText, messageBody.mResultId, null, isFromSender);
                if (ids != null) {
                    contentImage.loadResource(ids[0]);
                } else {
                    contentImage.loadResource(R.drawable.im_unsupport_emoji);
                }
            }
        }
    }
}
