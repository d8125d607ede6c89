/*
 * Shows a list of KasImMessage objects as RecyclerView rows and picks a row widget from each
 * message's type and direction. setMessages must run before the list is bound, because the
 * view-type and bind paths read the list with a non-null assertion. Until then, getItemCount
 * reports zero. getItemViewType turns type and direction into a row code, and onCreateViewHolder
 * hands that code to createRow. Each row's bindView receives the adapter itself, so rows can look
 * up other messages through getMessage and indexOfMessage.
 */
package tv.miroro.play.ui.im.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import tv.miroro.athena.model.im.KasImMessage
import tv.miroro.athena.widget.message.BaseMessageRow
import tv.miroro.athena.widget.message.EmojiMessageRow
import tv.miroro.athena.widget.message.ImageMessageRow
import tv.miroro.athena.widget.message.TextMessageRow
import tv.miroro.athena.widget.message.VoiceMessageRow
import tv.miroro.play.ui.im.message.PlayMessageRow

class PlayMessageAdapter(private val context: Context) : BaseMessageRow.Adapter<RecyclerView.ViewHolder>() {

    companion object

    private var messageList: List<KasImMessage>? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setMessages(messages: List<KasImMessage>) {
        this.messageList = messages
    }

    override fun getItemViewType(position: Int): Int {
        val message = messageList!![position]
        val msgType = message.mMsgType
        val msgDirect = message.mMsgDirect
        // 消息类型 + 方向 -> 行类型
        when (msgType) {
            // Direction 1 gives the odd code and any other direction gives the even one: a type-1
            // message with direction 1 becomes row 1, otherwise row 2. Type 6 ignores direction
            // and always becomes row 10.
            1 -> return if (msgDirect != 1) 2 else 1
            2 -> return if (msgDirect != 1) 4 else 3
            3 -> return if (msgDirect != 1) 6 else 5
            6 -> return 10
            7 -> return if (msgDirect != 1) 12 else 11
            10 -> return if (msgDirect != 1) 101 else 100
            else -> return -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An unknown message type yields -1, for which createRow returns null, so this assertion
        // throws.
        return ViewHolder(createRow(viewType)!!)
    }

    override fun getItemCount(): Int {
        return messageList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    fun bindViewHolder(holder: ViewHolder, position: Int) {
        val message = messageList!![position]
        (holder.itemView as BaseMessageRow)
                .bindView(message, position, this)
    }

    override fun getMessages(): List<KasImMessage> = messageList!!

    /**
     * A negative or out-of-range position, or an unset list, gives null rather than throwing.
     */
    override fun getMessage(position: Int): KasImMessage? = messageList?.run { if (position >= 0 && position < messageList!!.size) messageList!![position] else null }

    override fun indexOfMessage(message: KasImMessage?): Int {
        return if (messageList == null || message == null) {
            -1
        } else {
            // Matching uses the message's equality, and the result is -1 when no element matches.
            messageList!!.indexOf(message)
        }
    }


    private fun createRow(viewType: Int): BaseMessageRow? {
        var row: BaseMessageRow? = null
        when (viewType) {
            1, 2 -> row = TextMessageRow(context, viewType)
            3, 4 -> row = EmojiMessageRow(context, viewType)
            5, 6 -> row = VoiceMessageRow(context, viewType)
            10 -> row = TextMessageRow(context, viewType)
            11, 12 -> row = ImageMessageRow(context, viewType)
            100, 101 -> row = PlayMessageRow(context, viewType)
        }
        return row
    }
}
