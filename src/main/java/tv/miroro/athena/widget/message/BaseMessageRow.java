/*
 * Defines an abstract chat-list row. A subclass constructor calls initView, which inflates the
 * layout and assigns mAvatar, mTime and mNickName, and only then setupBaseListeners, which wires
 * the avatar click. Each bindView stores the message, its position and the adapter, then runs
 * setupBaseView for the shared time header, nickname and avatar, followed by the subclass's
 * setupCustomView. The nested Adapter lets a row read neighbouring messages and find its own
 * index, so it can compare times and request a redraw of itself.
 */
package tv.miroro.athena.widget.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;

/**
 * 消息列表行View基类
 *
 */
public abstract class BaseMessageRow extends RelativeLayout {

    protected FrescoThumbnailView mAvatar;

    protected TextView mTime;

    protected TextView mNickName;

    protected KasImMessage mMessage;

    protected Context mContext;

    protected int mPosition;

    protected Adapter mAdapter;

    /**
     * initView runs inside this superclass constructor, before a subclass's field initializers.
     * Subclass fields assigned there must therefore have no initializer, or they are overwritten
     * afterwards. The listener setup comes second because it needs mAvatar.
     */
    public BaseMessageRow(Context context, int viewType) {
        super(context);
        mContext = context;
        initView(viewType);
        setupBaseListeners();
    }

    public final void bindView(KasImMessage message, int position, Adapter adapter) {
        mMessage = message;
        mPosition = position;
        mAdapter = adapter;
        setupBaseView();
        setupCustomView();
    }

    public abstract void initView(int viewType);

    public void setupBaseView() {
        if (null == mMessage) {
            return;
        }

        // 消息时间
        if (mTime != null) {
            // The first row always shows its time. Later rows hide the time when the previous
            // message is in the same time section, so a run of messages in one section shows a
            // single header.
            if (mPosition == 0) {
                mTime.setVisibility(View.VISIBLE);
                mTime.setText(IMUtils.formatMessageTime(mMessage.mTime, true));
            } else {
                int position = mPosition - 1;
                KasImMessage message = mAdapter.getMessage(position);
                if (message != null && IMUtils.isSameTimeSection(message.mTime, mMessage.mTime)) {
                    mTime.setVisibility(View.GONE);
                } else {
                    mTime.setVisibility(View.VISIBLE);
                    mTime.setText(IMUtils.formatMessageTime(mMessage.mTime, true));
                }
            }
        }

        if (mNickName != null) {
            // The nickname is hidden for every row here; a subclass can show it again in
            // setupCustomView, which runs after this method.
            mNickName.setVisibility(GONE);
        }
        if (null != mAvatar) {
            mAvatar.loadViewIfNecessary(
                    mMessage.mFrom.mImage,
                    IMUtils.getDefaultAvatar(mMessage.mConversation),
                    Resize.avatar.size,
                    Resize.avatar.size);
        }

    }

    public abstract void setupCustomView();

    protected void setupBaseListeners() {
        if (null != mAvatar) {
            mAvatar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null == mMessage) {
                        return;
                    }
                    KasImUser user = mMessage.mFrom;
                    IMUserInfo userInfo = ChatSessionManager.getCurrentUser();
                    // Tapping one's own avatar or a system user's avatar does nothing. Any other
                    // sender opens the user page with a _fromView extra.
                    if (userInfo != null && !Utils.isEmpty(userInfo.uid) && userInfo.uid.equals(user.mId)) {
                        // 用户本身不跳转到个人页
                    } else {
                        if (ChatSessionManager.isSystemUser(user.mId)) {
                            return;
                        }
                        JSONObject extra = IMUtils.buildJson("_fromView", "35");
                        IMActivities.startUserPage(mContext, user.mId, extra);
                    }
                }
            });
        }
    }

    protected void refreshMessageRowUi() {
        if (null == mAdapter || mMessage == null) {
            return;
        }
        // indexOfMessage returns -1 when the message is not in the adapter; in that case the whole
        // list is refreshed instead of one item.
        int index = mAdapter.indexOfMessage(mMessage);
        if (index != -1) {
            mAdapter.notifyItemChanged(index);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public static abstract class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        protected abstract List<KasImMessage> getMessages();

        protected abstract KasImMessage getMessage(int i);

        protected abstract int indexOfMessage(KasImMessage message);
    }

}
