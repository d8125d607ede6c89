/*
 * Runs the app's instant-messaging client as a lazily created singleton and routes incoming
 * messages to the UI, dialogs and recording services. start() puts this manager's listeners and
 * helpers into ImClientConfig and initialises the client executor; release() tears it down and
 * drops the instance. Incoming messages reach the private handlers through the package-level
 * dispatch methods, and the handlers sort share messages by type into invitation dialogs,
 * mic-agree dialogs, level updates, the Record service or the per-room sort map. Outgoing images
 * go from sendLocalImage to sendImages, then uploadImage (compress, upload) and sendImageMessage,
 * with progress reported through each message's IMMessageListener. invitationCount and agreeCount
 * stop a second dialog of either kind from opening while one is counted; messages that arrive
 * meanwhile are queued in ChatSessionManager, and handleNextMessage drains that queue.
 */
package tv.miroro.athena;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.AnyThread;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.athena.model.database.IMDatabaseManager;
import tv.miroro.athena.model.event.IMErrorEvent;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.toolkit.ImHttp;
import tv.miroro.athena.toolkit.ImLog;
import tv.miroro.athena.toolkit.ImSigner;
import tv.miroro.athena.toolkit.antiaddiction.AntiAddictionHelper;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.athena.toolkit.bridge.PlayBridge;
import tv.miroro.athena.toolkit.http.IMBeanFactory;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.toolkit.mic.MicInviteController;
import tv.miroro.athena.ui.dialog.IMAgreeDialog;
import tv.miroro.athena.ui.dialog.IMInvitationDialog;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Record;
import tv.miroro.basis.router.facade.component.Upload;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserAssistantChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTencentChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImQqverifyNotifyMessage;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;
import tv.miroro.internal.core.utils.IOUtils;
import tv.miroro.nike.CSFeedbackMgr;
import tv.miroro.zues.ZuesConstants;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.toolkit.compressor.BitmapCompressor;
import tv.miroro.zues.toolkit.compressor.CompressResult;
import tv.miroro.zues.utils.ImageUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.fresco.ImageLoader;

/**
 * 聊天业务管理类
 */
public class ChatManager {
    private static final String TAG = "ChatManager";

    /**
     * Latest connection state, mapped from the client's status code in onConnectStatus and read
     * through getErrorEvent; destroy2 clears it, so it is null until the next status callback.
     */
    private static volatile IMErrorEvent errorEvent = null;

    /**
     * Host hooks for the current activity, level updates, contact display, verify notices and page
     * opening; showInvitation, handleMicAgree, reportLevel and several queued tasks call it
     * without a null check, so setBridge must run before messages arrive.
     */
    private static volatile IMBridge bridge;

    public static IMErrorEvent getErrorEvent() {
        return errorEvent;
    }

    /**
     * Becomes nonzero only after an invitation dialog is actually shown; while nonzero, further
     * share notices are only queued and signalled with bus event 8, and mic-agree messages go to
     * the pending queue.
     */
    private int invitationCount = 0;
    /**
     * Becomes nonzero only after the mic-agree dialog is shown; while nonzero, share notices are
     * queued without a dialog and further agree messages go to the pending queue.
     */
    private int agreeCount = 0;
    /**
     * Optional playback hooks; every use in this class checks it for null first.
     */
    private PlayBridge playBridge;
    /**
     * Set in start and cleared in destroy2; it is not tied to whether the client actually
     * connected.
     */
    private boolean running = false;
    /**
     * One counter per send type index 0 to 3, matching the mapping documented on
     * increaseSendCount.
     */
    private final int[] sendCounts = new int[4];
    private final AntiAddictionHelper antiAddictionHelper = new AntiAddictionHelper();


    /**
     * Volatile so the unsynchronised first check in getInstance sees a fully constructed manager.
     */
    private static volatile ChatManager instance;

    // 供 ChatManagerMessageListener 调用的包内入口
    static void dispatchTask(ChatManager manager, Runnable runnable) {
        manager.runTask(runnable);
    }

    static void dispatchMicRoomMessages(ChatManager manager, List<ImMessage> list) {
        manager.handleMicRoomMessages(list);
    }

    static void dispatchMessagesByType(ChatManager manager, Map<Integer, List<ImMessage>> map) {
        manager.handleMessagesByType(map);
    }

    static void dispatchAssistantMessage(ChatManager manager, ImUserAssistantChatMessage message,
                                         Map<String, ArrayList<KasImMessage>> map) {
        manager.handleAssistantMessage(message, map);
    }

    static void dispatchShareMessage(ChatManager manager, ImUserShareChatMessage message,
                                     Map<String, ArrayList<KasImMessage>> map) {
        manager.handleShareMessage(message, map);
    }

    static void dispatchTencentMessage(ChatManager manager, ImUserTencentChatMessage message,
                                       Map<String, ArrayList<KasImMessage>> map) {
        manager.handleTencentMessage(message, map);
    }

    public static IMBridge getBridge() {
        return bridge;
    }

    /**
     * The host's hooks; set by the app at its start.
     */
    public static void setBridge(IMBridge imBridge) {
        bridge = imBridge;
    }

    public void setPlayBridge(PlayBridge playBridge) {
        this.playBridge = playBridge;
    }

    /**
     * Starts the chat client for this manager: its listeners, logger, signer and HTTP executor go
     * into ImClientConfig (host, port, the IM api url and the client info are the app's), then
     * the client connects and logs in.
     */
    public void start() {
        // The message listener receives this instance through its manager field, while the state
        // and live-status listeners take it in their constructors.
        ChatManagerMessageListener messageListener = new ChatManagerMessageListener();
        messageListener.manager = this;
        ImClientConfig.setLogger(new ImLog());
        ImClientConfig.setMessageSigner(new ImSigner());
        ImClientConfig.setHttpExecutor(new ImHttp());
        ImClientConfig.setAppMessageListener(messageListener);
        ImClientConfig.setAppClientStateListener(new ChatManagerStateListener(this));
        ImClientConfig.setAppUserLiveStatusListener(new ChatManagerLiveStatusListener(this));
        // running becomes true before the executor is initialised, so isRunning already reports
        // true while the client is still connecting.
        running = true;
        // Called after every ImClientConfig setter, so the configuration is complete when the
        // executor is initialised.
        ImClientExecutor.init();
    }

    public static ChatManager getInstance() {
        // Double-checked locking: the outer check avoids locking on every call, and the inner
        // check stops two threads that both saw null from each building a manager.
        if (null == instance) {
            synchronized (ChatManager.class) {
                if (null == instance) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }


    public static void release() {
        // After release the next getInstance builds a fresh manager with zeroed counters and no
        // play bridge; the static bridge is kept.
        if (instance != null) {
            instance.destroy2();
            instance = null;
        }
    }

    private ChatManager() {
    }

    private void destroy2() {
        KasLog.d(TAG, "destroy() <----");
        // Clears the static error event as well, so getErrorEvent returns null until a new status
        // callback arrives.
        running = false;
        errorEvent = null;
        invitationCount = 0;
        agreeCount = 0;
        if (playBridge != null) {
            playBridge.stopPlayback();
        }

        KasLog.d(TAG, "ImClientExecutor.close()<----");
        ImClientExecutor.close();
        KasLog.d(TAG, "ImClientExecutor.close()---->");

        ChatSessionManager.destroy();
        KasLog.d(TAG, "destroy() ---->");
    }

    /**
     * Counts this session's sent messages by type: 0 text, 1 image, 2 voice, 3 share.
     */
    public void increaseSendCount(int type) {
        // Indices outside 0 to 3 are ignored without logging; for example, type 4 or -1 changes
        // nothing.
        if (type >= 0 && type < sendCounts.length) {
            sendCounts[type]++;
            KasLog.d(TAG, "sent messages of type " + type + ": " + sendCounts[type]);
        }
    }

    public boolean isRunning() {
        return running;
    }

    final void onConnectStatus(int code, String msg) {
        IMErrorEvent errorEvent;
        // Status codes map to event codes: 900 or 500 become 4, 901 becomes 2, 0 becomes 1 with no
        // message, 1000 becomes 5, and any other code becomes 6.
        if (code == 900 || code == 500) {
            KasLog.e(TAG, "im connect status : occurs error, error code=" + code + " error msg=" + msg);
            errorEvent = new IMErrorEvent(4, msg);
            setErrorEvent(errorEvent);
        } else if (code == 901) {
            KasLog.d(TAG, "im connect status : logining, error code=" + code + " error msg=" + msg);
            errorEvent = new IMErrorEvent(2, msg);
            setErrorEvent(errorEvent);
        } else if (code == 0) {
            KasLog.d(TAG, "im connect status : success , code=" + code);
            errorEvent = new IMErrorEvent(1, null);
            setErrorEvent(errorEvent);
        } else if (code == 1000) {
            KasLog.e(TAG, "im connect status : startLogin , code=" + code + " error msg=" + msg);
            errorEvent = new IMErrorEvent(5, msg);
            setErrorEvent(errorEvent);
        } else {
            KasLog.e(TAG, "im connect status : unknown error , code=" + code + " error msg=" + msg);
            errorEvent = new IMErrorEvent(6, msg);
            setErrorEvent(errorEvent);
        }

        // The event is posted on the main thread; a code-5 event (status 1000) then triggers
        // release, after the bus post, so subscribers see the event before the client closes.
        RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                    BusProvider.post(errorEvent);
                    if (errorEvent.code == 5) {
                        release();
                    }
                }
        );
    }

    final void onLiveStatusChanged(ImUserLiveStatusMessage message) {
        // Messages without a user are ignored, because a contact can only be built from one.
        if (message == null || message.getUser() == null) {
            return;
        }
        ImUser user = message.getUser();
        KasImContact contact = IMBeanFactory.createContact(user);
        // Online status is stored as 1 for online and 2 for offline.
        contact.mOnlineStatus = user.isOnline() ? 1 : 2;
        // The contact is built on the calling thread; storing and displaying it run on the task
        // executor, and showContact fires only for online users whose message carries the notify
        // flag.
        runTask(() -> {
            ChatSessionManager.getInstance().putContact(contact);
            if (playBridge != null) {
                playBridge.showContactPlayback(contact);
            }
            if (contact.mOnlineStatus == 1 && message.isNotify() && bridge != null) {
                bridge.showContact(contact);
            }
        });

    }

    public void setErrorEvent(IMErrorEvent errorEvent) {
        this.errorEvent = errorEvent;
    }

    private void handleShareNotice(KasImMessage message) {
        // The body is cast to ShareMessageBody, so only share messages may come here; type 6 items
        // also mark feedback dot "42".
        if (((ShareMessageBody) message.mMessageBody).mItem.getType() == 6) {
            CSFeedbackMgr.getInstance().markDot("42");
        }
        //有获麦消息，暂不处理通知
        if (agreeCount > 0) {
            ChatSessionManager.getInstance().addShareMessage(message);
        } else {
            showInvitation(message);
        }
    }

    /**
     * 展示邀请弹窗
     *
     * @param message KasImMessage
     */
    private void showInvitation(@Nullable KasImMessage message) {
        // The Record service may be absent; any one of the three recording states is enough to
        // suppress the invitation.
        Record record = Router.getInstance().getService(Record.class);
        boolean isRecording = record != null && record.isRecording();
        boolean isRemoteRecording = record != null && record.isRemoteRecording();
        boolean isBackgroundRecording = record != null && record.isBackgroundRecording();
        if (isRecording || isRemoteRecording || isBackgroundRecording) {
            // During recording, an open invitation is signalled with event 9, then the counter and
            // all queued share messages are cleared, so invitations received while recording are
            // dropped.
            if (invitationCount > 0) {
                BusProvider.post(new IMMessageEvent(9, null));
            }
            resetInvitation();
            return;
        }

        // A null message, as passed by handleNextMessage, just re-checks the existing share queue.
        if (message != null) {
            ChatSessionManager.getInstance().addShareMessage(message);
        }
        if (Utils.isEmpty(ChatSessionManager.getInstance().getShareMessages())) {
            return;
        }
        // The counter rises only when the current activity is a FragmentActivity and the dialog
        // was shown; otherwise the message stays queued and a later call tries again.
        if (invitationCount == 0) {
            Activity activity = getBridge().getCurrentActivity();
            if (activity instanceof FragmentActivity) {
                FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                new IMInvitationDialog().show(fragmentManager, "IMInvitationDialog");
                invitationCount++;
            }
        } else {
            BusProvider.post(new IMMessageEvent(8, null));
        }

    }

    /**
     * 重置连麦邀请弹窗
     */
    public void resetInvitation() {
        invitationCount = 0;
        ChatSessionManager.getInstance().clearShareMessages();
    }

    /**
     * 主播同意获麦
     *
     * @param message KasImMessage
     */
    private void handleMicAgree(KasImMessage message) {
        // The dot is marked before any gating, so it counts agree messages that end up queued or
        // dropped too.
        CSFeedbackMgr.markSingleDot("1003", "1003", "110");

        //有获麦消息，暂不处理通知
        if ((invitationCount > 0 || agreeCount > 0)) {
            ChatSessionManager.getInstance().addPendingMessage(message);
            return;
        }

        Record record = Router.getInstance().getService(Record.class);
        boolean isRecording = record != null && record.isRecording();
        boolean isRemoteRecording = record != null && record.isRemoteRecording();
        boolean isBackgroundRecording = record != null && record.isBackgroundRecording();
        // Unlike share notices, an agree message that arrives during recording is dropped without
        // being queued.
        if (isRecording || isRemoteRecording || isBackgroundRecording) {
            return;
        }

        Activity activity = getBridge().getCurrentActivity();
        if (activity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            IMAgreeDialog.newInstance(message).show(fragmentManager, "micRoomAgree");
            // The counter rises only when the dialog was shown, so with a non-fragment activity
            // the message is lost without retry.
            agreeCount++;
        }
    }

    public void resetAgree() {
        // Clears the pending agree queue as well as the counter.
        agreeCount = 0;
        ChatSessionManager.getInstance().clearPendingMessages();
    }

    public void handleNextMessage() {
        // Pending agree messages take precedence over queued invitations; handleMicAgree applies
        // its gate again, so if a counter is still nonzero (for example invitationCount 1), the
        // polled message goes straight back into the pending queue.
        KasImMessage message = ChatSessionManager.getInstance().pollPendingMessage();
        if (message != null) {
            handleMicAgree(message);
        } else {
            showInvitation(null);
        }
    }

    /**
     * 清除聊天记录
     *
     * @param chatRoomId 聊天室id
     */
    public void clearChatData(String chatRoomId, boolean flag) {
        // Messages are saved before the database conversations are cleared.
        ChatSessionManager.getInstance().saveMessages(false, true);
        //移除数据库聊天记录
        IMDatabaseManager.getInstance().clearConversations(chatRoomId, flag);
        //移除本地语音文件
        RxExecutor.post(null, EventThread.IO, () -> {
            // Voice files can sit under external storage or the app cache; both are checked, and
            // the shared cache and image directories are then deleted unconditionally.
            File fileExt = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/jalvebex/miroro/im/voice");
            File fileDir = new File(Utils.getContext().getCacheDir() + "/jalvebex/miroro/im/voice");
            if (fileExt.exists()) {
                IOUtils.delete(fileExt);
            }
            if (fileDir.exists()) {
                IOUtils.delete(fileDir);
            }
            IOUtils.delete(new File(ZuesConstants.Storage.CACHE_DIR));
            IOUtils.delete(new File(ZuesConstants.Storage.IMAGE_DIR));
        });
        // Reloads session data and settings, then posts events 3 and 6 so the UI refreshes.
        ChatSessionManager.getInstance().reload();
        ChatSessionManager.getInstance().getRootSettings();

        BusProvider.post(new IMMessageEvent(3, null));
        BusProvider.post(new IMMessageEvent(6, null));
    }

    /**
     * 群聊发送图片
     *
     * @param chatRoomId   聊天室id
     * @param inputImage   图片地址
     * @param callback     SimpleCallback
     */
    public void sendLocalImage(final String chatRoomId, final String inputImage, SimpleCallback callback) {
        // The image is first copied into IMAGE_DIR; on failure the callback gets code -1 and an
        // empty message, and nothing is sent.
        ImageLoader.download(inputImage, ZuesConstants.Storage.IMAGE_DIR, ((success, outputImage) -> {
            if (!success) {
                if (null != callback) {
                    callback.onFailure(-1, "", null);
                }
                return;
            }
            MediaBean mediaBean = new MediaBean();
            mediaBean.setOriginalPath(outputImage);

            // inJustDecodeBounds reads only the header size without allocating a bitmap, so
            // decodeFile returns null here and just fills outWidth and outHeight.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaBean.getOriginalPath(), options);
            int degree = ImageUtils.getRotationDegree(mediaBean.getOriginalPath());
            int width = options.outWidth;
            int height = options.outHeight;
            // With a 90 or 270 degree rotation tag, the displayed size is the stored size turned;
            // for example, a 4000x3000 file tagged 90 is recorded as width 3000 and height 4000.
            if (degree == 90 || degree == 270) {
                //宽高交换
                mediaBean.setWidth(height);
                mediaBean.setHeight(width);
            } else {
                mediaBean.setWidth(width);
                mediaBean.setHeight(height);
            }
            List<MediaBean> bitmaps = new ArrayList<>();
            bitmaps.add(mediaBean);
            // Sent as type 1, the chat-room path; onSuccess fires as soon as the upload has been
            // started, not when delivery completes.
            sendImages(chatRoomId, bitmaps, 1);
            if (null != callback) {
                callback.onSuccess();
            }
        }));
    }

    /**
     * 发送图片
     *
     * @param chatRoomId 聊天室id
     * @param sendList   本地图片路径资源存储的list
     */
    public void sendImages(final String chatRoomId, final List<MediaBean> sendList, int type) {
        // An empty room id or list sends nothing and gives no feedback.
        if (Utils.isEmpty(chatRoomId) || Utils.isEmpty(sendList)) {
            return;
        }
        IMUserInfo userInfo = ChatSessionManager.getUserInfo();
        // Without a logged-in user, the chat view is opened with null and nothing is sent.
        if (userInfo == null) {
            IMActivities.openChatFromView(null);
            return;
        }

        ArrayList<KasImMessage> sendMessages = new ArrayList<>();
        // Every image in one batch shares the same timestamp string.
        String ts = String.valueOf(System.currentTimeMillis());
        for (MediaBean inputImage : sendList) {
            KasImMessage message = KasImMessage.createImageSendMessage(chatRoomId, inputImage, ts, type);
            //上传图片
            uploadImage(message, userInfo);
            sendMessages.add(message);
        }
        Map<String, ArrayList<KasImMessage>> map = new HashMap<>();
        map.put(chatRoomId, sendMessages);
        // Type 2 messages go only to the playback history, type 1 to the chat session and bus
        // event 1; for any other type the images upload but appear nowhere locally.
        if (type == 2) {
            if (playBridge != null) {
                playBridge.showHistoryMessages(map);
            }
        } else if (type == 1) {
            ChatSessionManager.getInstance().onNewMessages(map);
            BusProvider.post(new IMMessageEvent(1, map));
        }
    }

    @SuppressLint("CheckResult")
    private void uploadImage(final KasImMessage message, final IMUserInfo userInfo) {
        // The body is cast to ImageMessageBody, so only image messages may be passed.
        ImageMessageBody mBody = (ImageMessageBody) message.mMessageBody;

        //compress bitmap
        BitmapCompressor.getInstance().compressFileAsync(mBody.mLocalPath, BitmapCompressor.defaultConfig)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<CompressResult<File>>) compressResult -> {
                    KasLog.d(TAG, "compress bitmap success , msg localId:" + message.mLocalId);
                    KasLog.d(TAG, "bitmap origin width:" + mBody.mWidth
                            + " compressed width:" + compressResult.getWidth());
                    KasLog.d(TAG, "bitmap origin height:" + mBody.mHeight
                            + " compressed height:" + compressResult.getHeight()
                            + " imageFormat:" + compressResult.getTag());

                    // Compression runs on an IO thread with results on the main thread; the body's
                    // size and local path are replaced by the compressed file's, so a later resend
                    // through sendImage uploads the compressed copy.
                    mBody.mWidth = compressResult.getWidth();
                    mBody.mHeight = compressResult.getHeight();
                    mBody.mLocalPath = compressResult.getData().getAbsolutePath();

                    //upload compressed image to qiniu
                    ImApi.uploadFile("13", userInfo.uid, compressResult.getData(), new Upload.UploadHandler() {
                        @Override
                        public void onStart() {
                            KasLog.d(TAG, "begin to upload group image to qiniu , msg localId:" + message.mLocalId);
                            IMMessageListener listener = message.getListener();
                            if (listener != null) {
                                listener.onListRefreshed();
                            }
                        }

                        @Override
                        public void onProgress(int percent) {
                            // Progress is capped at 95; for example, 98 is reported as 95.
                            if (percent >= 95) {
                                percent = 95;
                            }
                            IMMessageListener listener = message.getListener();
                            if (listener != null) {
                                listener.onListItemChanged(percent);
                            }
                        }

                        @Override
                        public void onSuccess(String mOriginUrl) {
                            KasLog.d(TAG, "upload image to qiniu success, msg localId:" + message.mLocalId);
                            // Keeping the uploaded URL lets sendImage skip the upload on a retry
                            // and go straight to the socket send.
                            mBody.mOriginUrl = mOriginUrl;
                            sendImageMessage(message);
                        }

                        @Override
                        public void onFailure(int code, String msg, Throwable throwable) {
                            KasLog.d(TAG, "upload image to qiniu failed, msg localId:" + message.mLocalId);
                            // State 3 marks a failed message; the codes passed to
                            // onListItemRemoved tell the failures apart: -1 upload, -2 socket
                            // send, -3 missing file, -4 compression.
                            mBody.mState = 3;
                            IMMessageListener listener = message.getListener();
                            if (listener != null) {
                                listener.onListItemRemoved(-1);
                            }
                        }
                    });

                }, (throwable) -> {
                    KasLog.d(TAG, "compressed bitmap failed, msg localId:" + message.mLocalId);
                    mBody.mState = 3;
                    IMMessageListener listener = message.getListener();
                    if (listener != null) {
                        listener.onListItemRemoved(-4);
                    }
                });
    }

    private void sendImageMessage(final KasImMessage message) {
        ImMessage imMessage = KasImMessage.createImageSendMessage(message);
        // If no socket message can be built, the method returns without changing the state or
        // notifying the listener.
        if (imMessage == null) {
            return;
        }
        //send image message to socket
        ImApi.sendImMessage(imMessage, new Callback<ImMessage>() {
            @Override
            public void onStart() {
                KasLog.d(TAG, "begin to send group image message to socket, msg localId:" + message.mLocalId);
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable) {
                KasLog.d(TAG, "group image message send to socket failed, msg localId:" + message.mLocalId);
                // The failure state and listener call are applied on the task executor, not on the
                // callback's thread.
                runTask(() -> {
                    ((ImageMessageBody) message.mMessageBody).mState = 3;
                    IMMessageListener listener = message.getListener();
                    if (listener != null) {
                        listener.onListItemRemoved(-2);
                    }
                });
            }

            @Override
            public void onSuccess(ImMessage result) {

            }
        });
    }

    /**
     * 失败图片点击重发
     *
     * @param message KasImMessage
     */
    public void sendImage(final KasImMessage message) {
        IMUserInfo userInfo = ChatSessionManager.getUserInfo();
        if (userInfo == null) {
            IMActivities.openChatFromView(null);
            return;
        }
        ImageMessageBody mBody = (ImageMessageBody) message.mMessageBody;
        // Marked as state 1 before branching; each failure path sets it back to 3.
        mBody.mState = 1;

        //如果原图已上传成功，直接发送到socket即可
        if (Utils.isEmpty(mBody.mOriginUrl)) {
            File file = new File(mBody.mLocalPath);
            //判断文件是否存在，不存在直接提示发送失败
            if (!file.exists() || file.isDirectory()) {
                mBody.mState = 3;
                IMMessageListener listener = message.getListener();
                if (listener != null) {
                    listener.onListItemRemoved(-3);
                }
                return;
            }
            uploadImage(message, userInfo);
        } else {
            sendImageMessage(message);
        }
    }

    public void reportLevel(int level) {
        // The level is passed to the bridge as the page type.
        bridge.openPageByType(Utils.getContext(), level);
    }

    private void runTask(Runnable runnable) {
        // Every deferred handler in this class runs on the shared DefaultTaskExecutor, so their
        // order relative to the calling thread is not fixed.
        DefaultTaskExecutor.getInstance().execute(runnable);
    }
/**************** 消息通知 ******************/

    /**
     * QQ group verify  notify
     *
     * @param message ImQqverifyNotifyMessage
     */
    final void onQqVerifyMessage(ImQqverifyNotifyMessage message) {
        KasLog.d(TAG, "receive qq auth message : " + message.toString());
        // The bridge is read when the task runs, not when the message arrives.
        runTask(() -> getBridge().onQqVerify(message.getContent()));
    }

    /**
     * 处理小助手
     *
     * @param message ImUserAssistantChatMessage
     * @param sortMap Map
     */
    private void handleAssistantMessage(ImUserAssistantChatMessage message, Map<String, ArrayList<KasImMessage>> sortMap) {
        NavItem navItem = message.getNavItem();
        // Messages without a nav item, or those IMUtils.shouldIgnore rejects, are dropped before
        // anything is added to the sort map.
        if (navItem == null || IMUtils.shouldIgnore(navItem)) {
            return;
        }
        KasLog.d(TAG, "receive system msg: " + message.toString());
        ChatSessionCore.addMessage(sortMap, KasImMessage.createSystemMsg(message));
    }

    /**
     * 处理腾讯消息
     *
     * @param message ImUserTencentChatMessage
     * @param sortMap Map
     */
    private void handleTencentMessage(ImUserTencentChatMessage message, Map<String, ArrayList<KasImMessage>> sortMap) {
        KasLog.d(TAG, "receive tencent msg:" + message.toString());
        ChatSessionCore.addMessage(sortMap, KasImMessage.createTencentMsg(message));
    }

    /**
     * 处理麦上消息
     *
     * @param list List
     */
    private void handleMicRoomMessages(List<ImMessage> list) {
        if (Utils.isEmpty(list)) {
            return;
        }
        // The Record service is looked up once per batch and captured by the task below.
        Record record = Router.getInstance().getService(Record.class);
        ImUserShareChatMessage predNavMsg = null;
        List<ImMessage> filterMsgs = new ArrayList<>();
        for (ImMessage msg : list) {
            if (msg instanceof ImUserShareChatMessage) {
                ImUserShareChatMessage chatMsg = (ImUserShareChatMessage) msg;
                NavItem navItem = chatMsg.getNavItem();
                // Nav type 700 only remembers the message, type 501 becomes a share notice unless
                // remote recording is on (then it is dropped), and every other message goes to
                // Record.
                if (navItem.getType() == 700) {
                    predNavMsg = chatMsg;
                } else if (navItem.getType() == 501) {
                    boolean isRemoteRecording = record != null && record.isRemoteRecording();
                    if (!isRemoteRecording) {
                        runTask(() -> handleShareNotice(KasImMessage.createShareMessage(chatMsg)));
                    }
                } else {
                    filterMsgs.add(msg);
                }
            } else {
                filterMsgs.add(msg);
            }
        }
        //等级消息，只处理最后一条
        if (predNavMsg != null) {
            int level = predNavMsg.getNavItem().getCurrentLevel();
            if (level > 0) {
                runTask(() -> getBridge().updateLevel(level));
            }
        }

        //其余消息交给 Record 处理
        if (!Utils.isEmpty(filterMsgs)) {
            // If there is no Record service, the collected messages are discarded.
            runTask(() -> {
                if (record != null) {
                    record.handleMessages(filterMsgs);
                }
            });
        }
    }

    /**
     * 麦上share消息
     *
     * @param message ImUserShareChatMessage
     * @param sortMap Map
     */
    private void handleShareMessage(final ImUserShareChatMessage message, Map<String, ArrayList<KasImMessage>> sortMap) {
        KasLog.d(TAG, "receive share msg: " + message.toString());
        Record record = Router.getInstance().getService(Record.class);
        // The variable named remoteRecording holds isBusy(), not isRemoteRecording().
        boolean remoteRecording = record != null && record.isBusy();
        KasImMessage shareMessage = KasImMessage.createShareMessage(message);
        int shareType = ((ShareMessageBody) shareMessage.mMessageBody).mItem.getType();
        // Dispatch is by the share body's item type: 6 only for messages with mMsgDirect 2,
        // rerouted through handleMicRoomMessages while busy; 7 and 12 are ignored while busy; 11
        // always goes to MicInviteController; 302 to 305 are dropped; unlisted types go into the
        // sort map.
        switch (shareType) {
            case 6:
                if (shareMessage.mMsgDirect == 2) {
                    if (remoteRecording) {
                        List<ImMessage> list = new ArrayList<>();
                        list.add(message);
                        handleMicRoomMessages(list);
                    } else {
                        runTask(() -> handleShareNotice(shareMessage));
                    }
                }
                break;
            case 7:
                if (!remoteRecording) {
                    runTask(() -> {
                        CSFeedbackMgr.getInstance().markDot("45");
                        handleMicAgree(shareMessage);
                    });
                }
                break;
            case 12:
                if (!remoteRecording) {
                    runTask(() -> {
                        CSFeedbackMgr.getInstance().markDot("68");
                        handleMicAgree(shareMessage);
                    });
                }
                break;
            case 11:
                runTask(() -> MicInviteController.getInstance().onShareMessage(shareMessage));
                break;
            case 302:
            case 303:
            case 304:
            case 305:
                break;
            case 700:
                // Case 700 reads the level from the original message's nav item, not from the
                // share body.
                int level = message.getNavItem().getCurrentLevel();
                if (level > 0) {
                    runTask(() -> getBridge().updateLevel(level));
                }
                break;
            case 600:
                runTask(() -> antiAddictionHelper.handleUserShare(message));
                break;
            default:
                ChatSessionCore.addMessage(sortMap, shareMessage);
                break;
        }
    }

    /**
     * 消息处理顶层派发整理
     *
     * @param messages Map
     */
    @AnyThread
    private void handleMessagesByType(final Map<Integer, List<ImMessage>> messages) {
        // Only the list under key 4 is used here, and only if a play bridge is set; other keys are
        // ignored by this method.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<ImMessage> playback = messages.get(4);
        if (!Utils.isEmpty(playback) && playBridge != null) {
            playBridge.showMessages(playback);
        }
    }
}
