/*
 * Loads one game-mate's listing for the gamemateId extra, fills the header, and wires the voice,
 * chat and order buttons to the loaded PlayDetailBean held in detail. Ordering goes through a time
 * picker, then creates an order from the picked day offset and time and opens its detail screen. A
 * failed or unreadable response shows the error view instead of the listing.
 */
package tv.miroro.play.ui.detail

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.jalvebex.miroro.widget.EmptyLoadingView
import com.jalvebex.miroro.widget.PageStatus
import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.play.R
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.PlayDetailBean
import tv.miroro.play.kotlin.getStringOrDefault
import tv.miroro.play.ui.order.OrderTimePicker
import tv.miroro.play.utils.PlayApi
import tv.miroro.play.utils.VoiceManager
import tv.miroro.widget.res.Res
import tv.miroro.widget.wheelview.common.WeekWheelData
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import java.util.Calendar

/**
 * A game-mate's listing (extra gamemateId): its voice clip, a chat, and an order for a picked time
 * today or tomorrow.
 */
class PlayDetailActivity : FragmentActivity() {

    private var gamemateId = ""
    /**
     * Stays null until getGamemateInfo succeeds with a parseable body, so every button handler
     * treats null as not yet loaded.
     */
    private var detail: PlayDetailBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_activity_play_detail)
        gamemateId = intent.getStringExtra("gamemateId") ?: ""
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvVoice).setOnClickListener {
            detail?.voice?.let { VoiceManager.getInstance().play(this, it, null) }
        }
        findViewById<View>(R.id.tvChat).setOnClickListener {
            val mate = detail?.gamemate ?: return@setOnClickListener
            Router.services().get(Play::class.java)?.openConversation(this, mate.uid, mate.nickname, mate.avatar, gamemateId, null)
        }
        findViewById<View>(R.id.tvOrder).setOnClickListener { pickTime() }
        PlayApi.getGamemateInfo(gamemateId, object : JsonCallbackWrapper() {
            override fun callSuccess(response: String?, json: JSONObject?) {
                // The reply can arrive after the screen has begun closing, and then it is ignored.
                if (isFinishing) return
                detail = JsonUtils.fromJson<Response<PlayDetailBean>>(response, object : TypeToken<Response<PlayDetailBean>>() {}.type)?.data
                // A body that does not parse or has no data is shown as a server error rather than
                // a load failure.
                detail?.let { show(it) } ?: findViewById<EmptyLoadingView>(R.id.emptyView).apply { visibility = View.VISIBLE; showView(PageStatus.SERVER_ERROR) }
            }

            override fun callFailure(code: Int, message: String?, extra: String?) {
                if (isFinishing) return
                findViewById<EmptyLoadingView>(R.id.emptyView).apply { visibility = View.VISIBLE; showView(PageStatus.LOAD_FAILED) }
            }
        })
    }

    private fun show(bean: PlayDetailBean) {
        findViewById<TextView>(R.id.tvTitle).text = bean.gamemate?.nickname
        findViewById<TextView>(R.id.tvName).text = bean.gamemate?.nickname
        findViewById<FrescoThumbnailView>(R.id.ivAvatar).loadView(bean.gamemate?.avatar, Res.defaultPlaceholder())
        // Null parts are dropped before joining, e.g. game "A", no area and rank "B" give "A B".
        findViewById<TextView>(R.id.tvGame).text = listOfNotNull(bean.gameName, bean.gameAreaName, bean.gameRankName).joinToString(" ")
        findViewById<TextView>(R.id.tvPrice).text = getString(R.string.play_str_unitprice, bean.price, bean.unit)
        findViewById<TextView>(R.id.tvSlogan).text = bean.slogan
    }

    private fun pickTime() {
        val days = arrayListOf(WeekWheelData(getString(R.string.play_str_today)), WeekWheelData(getString(R.string.play_str_tomorrow)))
        // The picker starts on today, at the current hour and minute 0.
        OrderTimePicker.newInstance(days, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0, object : OrderTimePicker.OnPickListener {
            override fun onPicked(dayIndex: Int, hour: Int, minute: Int) {
                // dayIndex is added as whole days, so picking index 1 and 21:30 at 23:10 gives
                // tomorrow at 21:30:00.000. Seconds and milliseconds are zeroed so the start falls
                // exactly on the minute.
                val start = Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, dayIndex)
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }
                // No order can be made before the listing has loaded, because its price is sent
                // with the order.
                val bean = detail ?: return
                // The start time is sent as epoch milliseconds in a string, and a missing price as
                // an empty string.
                PlayApi.createOrder(gamemateId, 1, bean.price ?: "", start.timeInMillis.toString(), null, object : JsonCallbackWrapper() {
                    override fun callSuccess(response: String?, json: JSONObject?) {
                        // The order id is read from the "data" field of the success body and
                        // passed to the order detail screen.
                        val orderId = json?.optString("data")
                        Router.services().get(Play::class.java)?.openOrderDetail(this@PlayDetailActivity, orderId)
                    }

                    override fun callFailure(code: Int, message: String?, extra: String?) {
                        T.show(getStringOrDefault(message, R.string.play_operation_failure))
                    }
                })
            }
        }).show(supportFragmentManager, "OrderTimePicker")
    }
}
