/*
 * Renders an order-style chat message with an accept and a refuse button. initView inflates one of
 * two layouts by row type and binds the base-class views and both buttons. setupCustomView must
 * run after initView; it reads the PlayMessageBody's order state and sets each button's
 * visibility, text, styling and enabled flag. A click on the left button calls refuseOrder, which
 * only changes the order state locally. A click on the right button calls agreeOrder, which calls
 * PlayApi and applies the returned state. Both paths post event 3 after a successful state change.
 */
package tv.miroro.play.ui.im.message

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.facebook.drawee.span.SimpleDraweeSpanTextView
import org.json.JSONObject
import tv.miroro.athena.model.messagebody.PlayMessageBody
import tv.miroro.athena.widget.message.BaseMessageRow
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.play.R
import tv.miroro.play.data.event.Event
import tv.miroro.play.kotlin.getColorById
import tv.miroro.play.kotlin.getStringOrDefault
import tv.miroro.play.ui.im.core.PlayImManager
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

@SuppressLint("ViewConstructor")
class PlayMessageRow(context: Context, type: Int) : BaseMessageRow(context, type), View.OnClickListener {
    /**
     * These lateinit views are assigned only when initView inflates a layout for type 100 or 101,
     * so setupCustomView relies on one of those types.
     */
    private lateinit var contentView: SimpleDraweeSpanTextView
    private lateinit var leftButton: TextView
    private lateinit var rightButton: TextView
    /**
     * Cached by setupCustomView so a later click acts on the body bound most recently.
     */
    private var messageBody: PlayMessageBody? = null

    override fun initView(type: Int) {
        // 100: outgoing message layout, 101: incoming message layout
        val layoutResId: Int = when (type) {
            100 -> R.layout.play_item_message_play_to
            101 -> R.layout.play_item_message_play_from
            else -> -1
        }

        // Any other type leaves the row empty and the lateinit views unassigned.
        if (layoutResId == -1) {
            return
        }

        LayoutInflater.from(mContext).inflate(layoutResId, this, true)

        mTime = findViewById(R.id.tv_time) as TextView

        mAvatar = findViewById(R.id.msg_image) as FrescoThumbnailView

        mNickName = findViewById(R.id.tv_nickname) as TextView

        contentView = findViewById(R.id.msg_content) as SimpleDraweeSpanTextView

        leftButton = findViewById(R.id.tv_left_button) as TextView

        rightButton = findViewById(R.id.tv_right_button) as TextView

        leftButton?.setOnClickListener(this)
        rightButton?.setOnClickListener(this)
    }

    override fun setupCustomView() {
        // The cast throws if the body is not a PlayMessageBody, and the !! throws if it carries no
        // orderInfo.
        val body = mMessage.mMessageBody as PlayMessageBody
        messageBody = body
        val orderInfo = body.orderInfo!!
        contentView?.setText(R.string.play_im_start_now)
        // State 1 enables both buttons, 2 shows only a disabled accepted label and -1000 a
        // disabled refused label; any other state leaves the buttons as the previous binding set
        // them.
        when (orderInfo.getState()) {
            1 -> {
                leftButton?.apply {
                    setVisibility(View.VISIBLE)
                    setText(R.string.im_refuse)
                    setBackgroundResource(R.drawable.play_message_bg_play_btn_gray_stroke)
                    setEnabled(true)
                }
                rightButton?.apply {
                    setVisibility(View.VISIBLE)
                    setText(R.string.im_agree)
                    setTextColor(getColorById(R.color.play_white))
                    setBackgroundResource(R.drawable.play_message_bg_play_btn_blue_solid)
                    setEnabled(true)
                }
            }
            2 -> {
                leftButton?.apply {
                    // INVISIBLE rather than GONE, so the button still takes up layout space.
                    setVisibility(View.INVISIBLE)
                    setEnabled(false)
                }
                rightButton?.apply {
                    setVisibility(View.VISIBLE)
                    setText(R.string.play_im_accept_start_now)
                    setTextColor(getColorById(R.color.play_white))
                    setBackgroundResource(R.drawable.play_message_bg_play_btn_blue_solid)
                    setEnabled(false)
                }
            }
            -1000 -> {
                leftButton?.apply {
                    setVisibility(View.INVISIBLE)
                    setEnabled(false)
                }
                rightButton?.apply {
                    setVisibility(View.VISIBLE)
                    setText(R.string.play_im_reject_start_now)
                    setTextColor(getColorById(R.color.play_white))
                    setBackgroundResource(R.drawable.play_message_bg_play_btn_gray_solid)
                    setEnabled(false)
                }
            }
            else->{}
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.tv_left_button) {
            refuseOrder(messageBody)
        } else if (id == R.id.tv_right_button) {
            agreeOrder(messageBody)
        }
    }

    private fun agreeOrder(messageBody: PlayMessageBody?) {
        if (null == messageBody) {
            return
        }
        val orderInfo = messageBody.orderInfo
        if (orderInfo?.getId() != null) {
            PlayApi.agreeStartNow(orderInfo.getId()!!, object : JsonCallbackWrapper() {
                override fun onSuccess(msg: String?, json: JSONObject?) {
                    // If the row was detached before the response arrived, the result is dropped,
                    // including the state update.
                    if (!ViewCompat.isAttachedToWindow(this@PlayMessageRow)) {
                        return
                    }

                    val data = json?.optJSONObject("data")
                    data?.let {
                        val remainFinishTime = it.optLong("remainFinishTime", 0L)
                        // Missing fields default to state 2 and a remainFinishTime of 0. For
                        // example, data of {"state":2,"remainFinishTime":300} sets state 2 and
                        // 300, then posts events 3 and 10 carrying the order info.
                        val state = it.optInt("state", 2)
                        messageBody.orderInfo?.setState(state)
                        messageBody.orderInfo?.getMeta()?.setRemainFinishTime(remainFinishTime)
                        BusProvider.post(Event(3, null))
                        BusProvider.post(Event(10, messageBody.orderInfo))
                    } ?: run { onFailure(-1, "", msg) }
                }

                override fun onFailure(code: Int, msg: String?, extra: String?) {
                    if (!ViewCompat.isAttachedToWindow(this@PlayMessageRow)) {
                        return
                    }
                    T.show(getStringOrDefault(msg, R.string.play_operation_failure))
                    // Code 5201 removes this message through PlayImManager and posts event 3; any
                    // other code only shows the toast.
                    if (code == 5201) {
                        PlayImManager.getInstance().saveMessage(mMessage)
                        BusProvider.post(Event(3, null))
                    }
                }

                // Left empty, so nothing happens when the request starts.
                override fun onStart() {

                }
            })
        }
    }

    private fun refuseOrder(messageBody: PlayMessageBody?) {
        // Unlike agreeOrder, this makes no network call and checks attachment before doing
        // anything.
        if (!ViewCompat.isAttachedToWindow(this) || null == messageBody) {
            return
        }
        val orderInfo = messageBody.orderInfo
        // -1000 is the state that setupCustomView renders as the disabled refused label on its
        // next binding.
        orderInfo?.setState(-1000)
        BusProvider.post(Event(3, null))
    }
}
