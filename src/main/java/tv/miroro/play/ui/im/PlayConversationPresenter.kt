/*
 * Presenter for the single conversation with talkTo. It holds that ConversationLeaf from
 * PlayImManager and its message list, which the fragment renders by position. Older history is
 * prepended from PlayDbManger. Text and voice messages go out through ImApi, and images go through
 * ChatManager. A top card (RemixBean) is fetched from PlayApi and later patched by order updates.
 * Asynchronous callbacks check isViewAttached before touching the fragment, and reloadConversation
 * must run whenever the manager may hold a different leaf for talkTo.
 */
package tv.miroro.play.ui.im

import android.graphics.BitmapFactory
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import com.google.gson.reflect.TypeToken
import java.io.File
import org.json.JSONObject
import tv.miroro.athena.ChatManager
import tv.miroro.athena.ChatSessionManager
import tv.miroro.athena.model.im.ConversationLeaf
import tv.miroro.athena.model.im.KasImMessage
import tv.miroro.athena.model.messagebody.ImageMessageBody
import tv.miroro.athena.model.user.IMUserInfo
import tv.miroro.athena.toolkit.http.ImApi
import tv.miroro.athena.utils.IMUtils
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Record
import tv.miroro.basis.router.facade.component.Upload
import tv.miroro.basis.router.facade.listener.Callback
import tv.miroro.im.client.bean.OrderInfo
import tv.miroro.im.client.message.ImMessage
import tv.miroro.im.client.user.ImUser
import tv.miroro.internal.core.base.Objects
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.RemixBean
import tv.miroro.play.ui.base.BasePresenter
import tv.miroro.play.ui.im.core.PlayDbManger
import tv.miroro.play.ui.im.core.PlayImManager
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.utils.ImageUtils
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.KasLog
import tv.miroro.zues.utils.Utils

/**
 * @file PlayConversationPresenter
 *
 * @brief 私信 Presenter 类
 */
class PlayConversationPresenter(val talkTo: String, private val gamemateId: String?, private val orderId: String?) : BasePresenter<PlayConversationFragment>() {
    var conversation: ConversationLeaf = PlayImManager.getInstance().getConversation(talkTo)
    /**
     * This is the same list object as conversation.messageList, so prepending history here also
     * changes the conversation's own list.
     */
    var messages: MutableList<KasImMessage> = conversation.messageList
    var topContent: RemixBean? = null
    /**
     * Guard that allows only one getRemixInfo request at a time; both callSuccess and callFailure
     * reset it.
     */
    var loadingTopContent = false

    fun setMuted(muted: Boolean) {
        PlayApi.enterOrLeaveSingleChat(talkTo, muted)
    }

    fun loadUserInfo() {
        ImApi.getLatestUserInfo(talkTo, object : Callback<ImUser> {
            override fun onSuccess(user: ImUser?) {
                if (!isViewAttached()) {
                    return
                }
                if (user != null) {
                    getView()?.setTitle(user.nickname)
                    conversation.senderName = user.nickname
                    // The avatar is kept in conversation.title, next to the nickname stored in
                    // senderName.
                    conversation.title = user.avatar
                }
            }

            override fun onStart() {}
            override fun onFailure(i: Int, s: String?, throwable: Throwable?) {}
        })
    }

    fun reloadConversation() {
        // Re-fetches the leaf, marks it read, then rebinds messages so the alias follows the new
        // leaf's list.
        conversation = PlayImManager.getInstance().getConversation(talkTo)
        markAsRead()
        messages = conversation.messageList
    }

    fun loadTopContent() {
        if (loadingTopContent) return
        loadingTopContent = true
        PlayApi.getRemixInfo(talkTo, gamemateId, orderId, object : JsonCallbackWrapper() {
            override fun callSuccess(detail: String?, results: JSONObject?) {
                // The flag is reset before the attached check, so a detached view cannot leave
                // later loads blocked.
                loadingTopContent = false
                if (!isViewAttached()) return
                val response = JsonUtils.fromJson<Response<RemixBean>>(detail, object : TypeToken<Response<RemixBean>>() {}.type)
                if (response != null) {
                    val data = response.data
                    if (data != null) {
                        topContent = data
                        getView()?.bindOrderDetail(data)
                        return
                    }
                }
                // A null response or null data falls through to callFailure with code -1, which
                // only clears the flag; topContent keeps its previous value.
                callFailure(-1, response?.message, detail)
            }

            override fun callFailure(code: Int, message: String?, detail: String?) {
                loadingTopContent = false
            }

            override fun callStart() {
            }
        })
    }

    /**
     * 标记该对话的全部消息为已读
     *
     */
    fun markAsRead() {
        if (conversation.unreadCount > 0) {
            // Passes the negated unread count, so 3 unread messages gives -3.
            PlayImManager.getInstance().updateConversation(conversation, -conversation.unreadCount)
        }
    }

    /**
     * 该私信没有消息时删除它
     *
     */
    fun removeConversation() {
        PlayImManager.getInstance().removeIfEmpty(conversation)
    }

    /**
     * 加载更多消息
     *
     */
    fun loadHistoryMessages() {
        val data = Router.getInstance().getService(Data::class.java)
        val uid = data?.getString("uid", "")
        if (uid.isNullOrEmpty()) return
        // The oldest loaded message sits at index 0, and its mTime string is the paging cursor;
        // null is passed when nothing is loaded yet.
        val last = if (Utils.isEmpty(messages)) null else messages[0].mTime.toString()
        val list = PlayDbManger.getInstance().getMessageList(uid, talkTo, 15, last)
        // start is the size before prepending; for example, 20 messages shown plus 15 loaded tells
        // the view (20, 15). The database read still happens if the view has detached.
        val start = messages.size
        val loadCount = list.size
        if (!isViewAttached()) return
        if (loadCount > 0) {
            messages.addAll(0, list)
        }
        getView()?.onLoadMoreComplete(start, loadCount)
    }

    /**
     * 发送文本消息
     *
     * @param msg  消息体
     */
    fun sendTextMessage(msg: String?, relId: String?) {
        KasImMessage.createGamemateTextMessage(msg, talkTo, relId)?.let {
            sendMessage(it)
        }
    }

    /**
     * 发送语音消息
     *
     * @param path     文件路径
     * @param duration 时长
     */
    fun sendVoiceMessage(path: String?, duration: Int) {
        // Returns silently without a logged-in uid or a file path.
        val userInfo: IMUserInfo = ChatSessionManager.getUserInfo() ?: return
        val uid = userInfo.uid
        if (Utils.isEmpty(uid)) return
        if (Utils.isEmpty(path)) return
        val voiceFile = File(path)
        ImApi.uploadFile("10", uid, voiceFile, object : Upload.UploadHandler {
            override fun onSuccess(responce: String) {
                if (!isViewAttached()) return
                val folderPath = voiceFile.parent
                // On success, the local file is renamed within its folder to a name IMUtils
                // derives from the upload response, and the message is built from that response.
                val voicePath = folderPath + File.separator + IMUtils.getAudioFileName(responce)
                val voiceFileNew = File(voicePath)
                voiceFile.renameTo(voiceFileNew)
                val imMessage = KasImMessage.createGamemateVoiceSendMessage(responce, duration, talkTo)
                sendMessage(imMessage)
            }

            override fun onFailure(code: Int, message: String?, throwable: Throwable?) {
                // Failure is only logged; no message is sent.
                KasLog.e(getTag(), "voice file upload failed")
            }

            override fun onStart() {}
            override fun onProgress(progress: Int) {}
        })
    }

    /**
     * 发送图片
     */
    fun sendImages(result: List<MediaBean>) {
        result.forEach {
            // Only items missing a width or height are measured; inJustDecodeBounds reads the size
            // without decoding pixels.
            if (it.width == 0 || it.height == 0) {
                try {
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(it.originalPath, options)
                    val angle = ImageUtils.getRotateDegree(it.originalPath)
                    val width = options.outWidth
                    val height = options.outHeight
                    // A 4000x3000 file rotated by 90 is stored as width 3000 and height 4000.
                    if (angle == 90 || angle == 270) {
                        it.setWidth(height)
                        it.setHeight(width)
                    } else {
                        it.setWidth(width)
                        it.setHeight(height)
                    }
                } catch (e: java.lang.Exception) {
                    // On an exception the item is still sent with whatever dimensions it already
                    // had.
                    e.printStackTrace()
                }
            }
        }
        ChatManager.getInstance().sendImages(talkTo, result, 2)
    }

    fun updateImageMessageState(imageLocalId: String) {
        if (Utils.isEmpty(messages)) return
        // Scans the whole list, so every image message whose mLocalId matches gets the new state
        // and its own row refresh.
        for (i in 0 until messages.size) {
            val message = messages[i]
            if (message.mMessageBody is ImageMessageBody) {
                if (!Utils.isEmpty(message.mLocalId) && message.mLocalId == imageLocalId) {
                    (message.mMessageBody as ImageMessageBody).mState = 3
                    if (isViewAttached()) {
                        getView()?.notifyItemChanged(i)
                    }
                }
            }
        }
    }

    fun startRecord() {
        if (isViewAttached()) {
            Router.getInstance().getService(Record::class.java)?.startRecord(getView()?.activity, talkTo, 10)
        }
    }

    fun onOrderUpdated(order: OrderInfo) {
        val content = topContent
        if (content != null) {
            // Applies only when the card type is 2 and its targetKey matches the order id; the
            // view is updated even when meta is null and no state was stored.
            if (content.type == 2 && Objects.equal(order.id, content.targetKey)) {
                content.meta?.orderState = order.state
                getView()?.updateOrderStatus(order.state)
            }
        }
    }

    /**
     * 发送对方消息
     */
    private fun sendMessage(message: ImMessage) {
        // Every callback is empty, so the send result is never reported to the view.
        ImApi.sendImMessage(message, object : Callback<ImMessage> {
            override fun onSuccess(obj: ImMessage) {}
            override fun onStart() {}
            override fun onFailure(i: Int, s: String?, throwable: Throwable?) {}
        })
    }
}
