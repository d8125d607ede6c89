/*
 * Drives the message list for one conversation, found in the constructor by filter and target id,
 * and keeps that conversation's message list, which it shares with the view through refreshView.
 * loadHistory reads older messages from the local database, puts them at the front of that list
 * and tells the view where they went. Text messages are sent directly through ImApi. Images go to
 * ChatManager once any missing dimensions are filled in, and voice clips are uploaded first and
 * then sent as a message that carries the returned URL. Most callbacks check isViewAttached before
 * touching the view, but refreshView and startRecord do not check it.
 */
package tv.miroro.athena.ui.fragment;

import android.graphics.BitmapFactory;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.base.IMBasePresenter;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Record;
import tv.miroro.basis.router.facade.component.Upload;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class IMMessageListPresenter extends IMBasePresenter<IMMessageListFragment> {

    /**
     * Used for the conversation lookup in the constructor; setShowAll only rewrites this field,
     * and conversation and messages keep the values found at construction.
     */
    public String messageFilter;

    public String targetId;

    /**
     * List taken from the conversation in the constructor; loadHistory inserts at index 0, so
     * index 0 holds the oldest loaded message and its time is the paging cursor.
     */
    public List<KasImMessage> messages;

    private ConversationLeaf conversation;

    public IMMessageListPresenter(String messageFilter, String targetId) {
        this.messageFilter = messageFilter;
        this.targetId = targetId;
        conversation = ChatSessionManager.getInstance().getConversation(messageFilter, targetId);
        messages = conversation.getMessages();
    }

    public ConversationLeaf getConversation() {
        return conversation;
    }

    public void refreshView() {
        view.bindConversation(conversation, messages);
    }

    public void setChatMuted(boolean isMuted) {
        ImApi.setMuted(targetId, isMuted);
        if (!isMuted && conversation != null) {
            conversation.onUnmuted();
        }
    }

    public void clearUnread() {
        if (conversation != null) {
            conversation.clearUnread();
        }
    }

    /**
     * Loads up to 15 messages older than the first one held, using its mTime as the cursor, or
     * null when the list is empty; e.g. 20 held with messages.get(0).mTime 1000 gives lastTime
     * "1000", and 15 results make the view receive (20, 15).
     */
    public void loadHistory() {
        IMUserInfo currentUser = ChatSessionManager.getCurrentUser();
        // With no current user the query runs with an empty id.
        String userid = currentUser == null ? "" : currentUser.mUserId;

        String lastTime = null;
        if (!Utils.isEmpty(messages)) {
            lastTime = String.valueOf(messages.get(0).mTime);
        }

        List<KasImMessage> olders = IMDatabaseManager.getInstance().loadMessages(userid, targetId, 15, lastTime);
        int oldSize = messages.size();
        int insertSize = olders.size();
        // When the view is detached, the rows just read are dropped and the list stays unchanged.
        if (isViewAttached()) {
            if (insertSize > 0) {
                messages.addAll(0, olders);
            }
            // Called even when nothing older was found, with insertSize 0.
            view.onHistoryLoaded(oldSize, insertSize);
        }
    }

    public void sendTextMessage(final String content, final String packageId) {
        sendMessage(KasImMessage.createTextSendMessage(content, targetId, packageId));
        // 文本类型加1
        ChatManager.getInstance().increaseSendCount(0);
    }

    /**
     * Fills in a width or height of zero by decoding only the image bounds, so no pixels are
     * loaded, and swaps the sides for 90 or 270 degree rotation; e.g. a 4000x3000 file rotated 90
     * becomes width 3000, height 4000.
     */
    public void sendImages(final List<MediaBean> medias) {
        for (MediaBean bean : medias) {
            if (bean.getWidth() == 0 || bean.getHeight() == 0) {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(bean.getOriginalPath(), opts);

                    int degree = ImageUtils.getRotateDegree(bean.getOriginalPath());
                    int rawWidth = opts.outWidth;
                    int rawHeight = opts.outHeight;

                    if (degree == 90 || degree == 270) {
                        bean.setWidth(rawHeight);
                        bean.setHeight(rawWidth);
                    } else {
                        bean.setWidth(rawWidth);
                        bean.setHeight(rawHeight);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        // The whole list is handed on, including beans whose size lookup failed.
        ChatManager.getInstance().sendImages(targetId, medias, 1);
        ChatManager.getInstance().increaseSendCount(1);
    }

    /**
     * Returns silently when there is no user, user id or path. The send count goes up before the
     * upload, so it counts attempts even when the upload then fails.
     */
    public void sendVoice(final String audioPath, final int duration) {
        IMUserInfo user = ChatSessionManager.getCurrentUser();
        if (user == null) {
            return;
        }
        final String uid = user.mUserId;

        if (Utils.isEmpty(uid)) {
            return;
        }

        if (Utils.isEmpty(audioPath)) {
            return;
        }
        ChatManager.getInstance().increaseSendCount(2);

        final File audioFile = new File(audioPath);
        ImApi.uploadFile("10", uid, audioFile, new Upload.UploadHandler() {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onSuccess(final String url) {
                // If the view has gone by the time the upload finishes, the file is neither
                // renamed nor sent.
                if (!isViewAttached()) {
                    return;
                }

                // 先修改文件名
                String audioFileName = audioFile.getParent();
                String shareFileName = IMUtils.getFileNameFromUrl(url);
                File shareFile = new File(audioFileName + File.separator + shareFileName);
                audioFile.renameTo(shareFile);

                ImMessage sendMsg = KasImMessage.createVoiceSendMessage(url, duration, targetId);
                sendMessage(sendMsg);
            }

            @Override
            public void onProgress(int status)
            {

            }

            @Override
            public void onFailure(int code, String errorMsg, Throwable e)
            {
                KasLog.e("IMMessageListPresenter", "voice file upload failed");
            }
        });
    }

    /**
     * Does nothing when no Record component is registered with the Router; view.getActivity needs
     * an attached view.
     */
    public void startRecord() {
        Record record = Router.getInstance().getComponent(Record.class);
        if (record != null) {
            record.start(view.getActivity(), targetId, 10);
        }
    }

    public void setShowAll(boolean isShowAll) {
        this.messageFilter = isShowAll ? "all" : "stranger";
    }

    /**
     * Success and failure are both ignored here, so the result of a send does not come back
     * through this presenter.
     */
    private void sendMessage(ImMessage msg) {
        ImApi.sendImMessage(msg, new Callback<ImMessage>() {
            @Override
            public void onSuccess(ImMessage returnMsg) {

            }

            @Override
            public void onFailure(int code, String errorMsg, Throwable e) {

            }

            @Override
            public void onStart() {

            }
        });

    }

    /**
     * Subtracts this conversation's unread count from the total only when mCountMode is 0; e.g.
     * total 12 and 5 here gives 7 in mode 0 and 12 in any other mode.
     */
    public void refreshUnreadCount() {
        int totalUnreadCount = ChatSessionManager.getInstance().getTotalUnreadCount();
        int suffixUnreadCount = this.conversation.unreadCount;
        if (this.conversation.mCountMode == 0) {
            totalUnreadCount -= suffixUnreadCount;
        }
        if (isViewAttached()) {
            view.updateUnreadCount(totalUnreadCount);
        }
    }

    /**
     * Scans every message and does not stop at the first match; each image message whose mLocalId
     * equals localChatId gets mState 3 and has its row refreshed by index.
     */
    public void updateImageState(String localChatId) {
        if (Utils.isEmpty(messages)) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            KasImMessage msg = messages.get(i);
            if (msg.mMessageBody instanceof ImageMessageBody) {
                if (!Utils.isEmpty(msg.mLocalId) && msg.mLocalId.equals(localChatId)) {
                    ImageMessageBody body = (ImageMessageBody) msg.mMessageBody;
                    body.mState = 3;
                    if (isViewAttached()) {
                        view.refreshItem(i);
                    }
                }
            }
        }
    }
}
