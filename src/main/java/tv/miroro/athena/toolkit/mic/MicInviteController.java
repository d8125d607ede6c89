/*
 * Collects incoming share messages that carry a mic-room invitation, keeps them in a capped,
 * newest-first queue with one entry per sender, and either shows MicInviteListDialog or posts an
 * IMMessageEvent so other code can refresh. The host screen is supplied through setActivity, and
 * every UI step first checks that this activity exists and is not finishing. Accepting an invite
 * calls ImApi.agreeMicInvite, then enters the returned room, drops that invite and may start a
 * two-minute timer that can clear the remaining queue. All state lives in the single shared
 * instance, so callers reach it only through getInstance.
 */
package tv.miroro.athena.toolkit.mic;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.im.KasImUser;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.dialog.MicInviteListDialog;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Record;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

/**
 * 麦频道邀请处理：
 * <p>
 * 1、邀请消息先放入队列，最多保留 50 条，超过时删除最久的一条；
 * <p>
 * 2、同一用户的邀请只保留最晚收到的一条；
 * <p>
 * 3、接受邀请后先调用上麦接口，成功后根据返回的 micRoomId、mc、targetKey 进入麦频道。
 */

public class MicInviteController {
    /**
     * The lint warning is suppressed because this process-wide singleton keeps a reference to an
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static final MicInviteController sInstance = new MicInviteController();
    // Activity 引用，每次使用时判断 Activity 是否已经被销毁，如果已经被销毁，则放弃操作
    private FragmentActivity activity;
    /**
     * While this count is non-zero, showInviteList posts an event instead of opening the dialog;
     * addPendingCount adds signed increments to it.
     */
    private int pendingCount;

    /**
     * Only invites whose mic game id equals this value, or is "-1", are queued; an empty value
     * never matches.
     */
    private String currentGameId = "";
    /**
     * 麦邀请消息队列，最多保留 50 条邀请消息
     */
    private final LinkedList<KasImMessage> inviteMessages = new LinkedList<>();
    /**
     * 麦邀请消息，msgId 自增
     */
    private final AtomicLong msgIdCounter = new AtomicLong();
    /**
     * 定时清除邀请消息的任务
     */
    private Disposable timeoutTask;

    public static MicInviteController getInstance() {
        return sInstance;
    }

    /**
     * The screen the invitation dialogs show over; the app hands over each activity it resumes.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void onShareMessage(final KasImMessage msg) {
        if (isActivityInvalid()) {
            return;
        }
        // 只处理麦邀请消息
        if (null != msg
                && msg.mMessageBody instanceof ShareMessageBody) {
            NavItem item = ((ShareMessageBody) msg.mMessageBody).mItem;
            if (null == item) return;
            KasImUser from = msg.mFrom;
            if (null == from || Utils.isEmpty(from.mId)) {
                return;
            }
            // Either the wildcard id "-1" or a non-empty id equal to currentGameId passes; any
            // other invite is dropped without a dialog.
            if ("-1".equals(item.getMicGameId())
                    || (!Utils.isEmpty(item.getMicGameId()) && item.getMicGameId().equals(currentGameId))) {
                CSFeedbackMgr.getInstance().markDot("61");
                // Ids count up from 1 in arrival order, so a newer invite always has the larger
                // id.
                msg.mMsgId = msgIdCounter.addAndGet(1);
                // 如果队列中有相同 ID 的，将先存在的删掉，保留较晚收到的麦邀请
                for (Iterator<KasImMessage> it = inviteMessages.iterator(); it.hasNext(); ) {
                    KasImUser fromUser = it.next().mFrom;
                    if (from.mId.equals(fromUser.mId)) {
                        it.remove();
                    }
                }
                // The head holds the newest invite. With 50 queued, the tail (the oldest) is
                // removed before the new one goes to the head, so the size stays at 50.
                if (inviteMessages.size() >= 50) {
                    inviteMessages.removeLast();
                    inviteMessages.addFirst(msg);
                } else {
                    inviteMessages.addFirst(msg);
                }
                showInviteList();
            }
        }
    }

    /**
     * Returns the live queue itself, so any change the caller makes to it changes the controller's
     * state.
     */
    public List<KasImMessage> getInviteMessages() {
        return inviteMessages;
    }

    public void addPendingCount(int incr) {
        this.pendingCount += incr;
    }

    /**
     * Differs from dismissInvites only in the feedback key it records.
     */
    public void clearInvites() {
        inviteMessages.clear();
        CSFeedbackMgr.getInstance().markDot("66");
    }

    public void dismissInvites() {
        inviteMessages.clear();
        CSFeedbackMgr.getInstance().markDot("67");
    }

    public void onInviteClicked(KasImMessage message) {
        if (isActivityInvalid()) {
            return;
        }
        CSFeedbackMgr.markSingleDot("1003", "1003", "116");
        Record record = Router.services().get(Record.class);
        if (null != record) {
            record.showUserInfo(activity, message.mFrom.mId);
        }
    }

    /**
     * Expects a ShareMessageBody with a non-null NavItem, because the body is cast and read
     * without a check.
     */
    public void acceptInvite(final KasImMessage msg) {
        if (null == msg) return;
        CSFeedbackMgr.getInstance().markDot("62");
        NavItem item = ((ShareMessageBody) msg.mMessageBody).mItem;
        ImApi.agreeMicInvite(
                item.getTargetKey(),
                item.getMc(),
                new Callback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // A null response, a non-zero code or a missing data object all go to
                        // onFailure, so every failure reaches the same toast path.
                        if (null == res) {
                            onFailure(-1, "", null);
                            return;
                        }
                        int code = res.optInt("code", -1);
                        String message = res.optString("message", "");
                        JSONObject data = res.optJSONObject("data");
                        if (code == 0 && null != data) {
                            CSFeedbackMgr.getInstance().markDot("63");
                            String micRoomId = data.optString("micRoomId", "");
                            String mc = data.optString("mc", "");
                            String targetKey = data.optString("targetKey", "");
                            joinMicRoom(msg, micRoomId, mc, targetKey);
                        } else {
                            onFailure(code, message, null);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message, @Nullable Throwable extra) {
                        CSFeedbackMgr.getInstance().markDot("64");
                        if (isActivityInvalid()) {
                            return;
                        }
                        // With no network, the no-network text replaces any server message.
                        // Otherwise an empty server message falls back to the generic join-failure
                        // text.
                        if (!AppUtils.isNetworkAvailable()) {
                            message = Utils.getAppContext().getString(R.string.im_s_no_available_network);
                        } else if (Utils.isEmpty(message)) {
                            message = Utils.getAppContext().getString(R.string.im_mic_invite_join_fail);
                        }
                        T.show(activity, message);
                    }

                    @Override
                    public void onStart() {
                    }
                }
        );
    }

    /**
     * 没有挂起计数且队列不为空时弹出麦邀请列表，否则发送事件通知
     */
    private void showInviteList() {
        if (isActivityInvalid()) {
            return;
        }
        // Opens the dialog only when nothing is pending and the queue has entries. An empty queue
        // also posts the event, so listeners can clear their view.
        if (pendingCount == 0 && inviteMessages.size() > 0) {
            new MicInviteListDialog().show(activity.getSupportFragmentManager(), "micinviteList");
        } else {
            BusProvider.post(new IMMessageEvent(10, null));
        }
    }

    /**
     * 进入连麦房间，移除对应的邀请消息；如果队列中还有邀请消息，启动定时器，到时后按条件清空队列
     *
     * @param message  要删除的邀请消息
     * @param micRoomId 要进入的上麦房间 ID
     * @param mc        麦房间 MC
     * @param targetKey 麦房间 targetKey
     */
    private void joinMicRoom(KasImMessage message, String micRoomId, String mc, String targetKey) {
        // Enters the room before the accepted invite is removed, then refreshes the list from the
        // smaller queue.
        ChatManager.getBridge().enterMicRoom(activity, micRoomId, mc, targetKey);
        inviteMessages.remove(message);
        showInviteList();

        // Any earlier timer is cancelled first, so at most one delayed check exists.
        cancelTimeout();
        if (inviteMessages.size() > 0) {
            // Two minutes later, on the main thread, the remaining invites are cleared only if the
            // Record service reports that recording is active; otherwise the queue is left as it
            // is.
            timeoutTask = RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 2L, TimeUnit.MINUTES,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityInvalid()) {
                                return;
                            }
                            Record record = Router.services().get(Record.class);
                            boolean isVoice = null != record && record.isRecording();
                            if (isVoice) {
                                inviteMessages.clear();
                                showInviteList();
                            }
                        }
                    });
        }
    }

    private void cancelTimeout() {
        if (null != timeoutTask) {
            timeoutTask.dispose();
            timeoutTask = null;
        }
    }

    private boolean isActivityInvalid() {
        return null == activity || activity.isFinishing();
    }
}
