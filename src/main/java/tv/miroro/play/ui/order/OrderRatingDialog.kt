/*
 * Shows a bottom-anchored dialog that either collects a star rating and text review for an order
 * or displays an existing one, chosen by the type argument. newInstance packs the type, order id
 * and evaluation into arguments, onCreate reads them back, and onViewCreated sets up the same
 * layout for one mode or the other. In entry mode the submit button calls submit. submit checks
 * the stars and text, sends them through PlayApi.addEvaluation, and on success posts the returned
 * evaluation on the event bus before dismissing.
 */
package tv.miroro.play.ui.order

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.Evaluation
import tv.miroro.play.data.event.Event
import tv.miroro.play.kotlin.getStringOrDefault
import tv.miroro.play.ui.base.BaseDialog
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.toolkit.simple.SimpleTextWatcher
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.T

class OrderRatingDialog : BaseDialog(), View.OnClickListener {

    /**
     * Only the value 2 switches to read-only viewing; any other value, including the default 1,
     * behaves as entry mode.
     */
    private var type = 1
    private var orderId = ""
    private var evaluation: Evaluation? = null

    companion object {

        /**
         * 创建实例
         *
         * @param type       1 评价  2 查看
         * @param orderId    订单ID
         * @param evaluation 评价
         */
        fun newInstance(type: Int, orderId: String?, evaluation: Evaluation?) = OrderRatingDialog().apply {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("orderId", orderId)
            bundle.putParcelable("evaluation", evaluation)
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing type falls back to 1 and a missing order id to an empty string, while
        // evaluation may stay null.
        type = arguments?.getInt("type", 1) ?: 1
        orderId = arguments?.getString("orderId", "") ?: ""
        evaluation = arguments?.getParcelable("evaluation")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Anchors the window to the bottom and stretches it to full width before it is shown;
        // onStart sets the width again from the display metrics.
        dialog.window?.let {
            val wl = it.attributes
            wl.gravity = Gravity.BOTTOM
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = wl
            it.setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_order_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        // In view mode an evaluation whose state is -1 gets the anonymous title; entry mode and
        // every other state use the plain rating title.
        if (type == 2) {
            if (evaluation?.state == -1) {
                requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.play_order_rating_anonymous)
            } else {
                requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.play_order_rating)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).setText(R.string.play_order_rating)
        }

        // Without an evaluation the bar starts at 5 stars; in view mode it becomes an indicator,
        // so the shown rating cannot be changed.
        val star = evaluation?.star ?: 5
        requireView().findViewById<RatingBar>(R.id.ratingBar).let {
            it.rating = star.toFloat()
            it.setIsIndicator(type == 2)
        }

        // View mode hides the input, the anonymity row and the submit button, and shows the stored
        // text only when it is non-empty.
        if (type == 2) {//查看
            requireView().findViewById<EditText>(R.id.etInput).visibility = View.GONE
            val content = evaluation?.content ?: ""
            if (content.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvContent).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvContent).let {
                    it.visibility = View.VISIBLE
                    it.text = content
                }
            }
            requireView().findViewById<LinearLayout>(R.id.llAnonymous).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSubmit).visibility = View.GONE
        } else {//评论
            requireView().findViewById<EditText>(R.id.etInput).let {
                it.hint = Router.getContext().getString(R.string.play_order_rating_hint, 100)
                it.visibility = View.VISIBLE
                // The length filter caps input at 100 characters, the same number formatted into
                // the hint and the limit toast.
                it.filters = arrayOf(InputFilter.LengthFilter(100))
                it.addTextChangedListener(object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        // Submit is enabled only when the trimmed text is non-empty, so
                        // whitespace-only input keeps it disabled. The limit toast shows on every
                        // change that leaves the trimmed text at 100 characters.
                        val content = s.toString().trim()
                        view?.findViewById<TextView>(R.id.tvSubmit)?.isEnabled = content.isNotEmpty()
                        if (content.length >= 100) {
                            T.show(Router.getContext().getString(R.string.play_order_rating_max_size, 100))
                        }
                    }
                })
            }

            requireView().findViewById<TextView>(R.id.tvContent).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llAnonymous).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSubmit).let {
                it.visibility = View.VISIBLE
                it.setOnClickListener(this)
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Sets the dialog width to the full display width in pixels and keeps whatever height the
        // window attributes already hold.
        val point = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(point)
        dialog!!.window?.setLayout(point.widthPixels, dialog!!.window!!.attributes.height)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                dismissAllowingStateLoss()
            }
            R.id.tvSubmit -> {
                submit()
            }
        }
    }

    fun submit() {
        // The rating is floored to a whole star count, so 3.5 is sent as 3. Any value below 1 is
        // rejected with a prompt before the text is read.
        val starF = requireView().findViewById<RatingBar>(R.id.ratingBar).rating
        val star = Math.floor(starF.toDouble())
        if (star.toInt() <= 0) {//请选择评价
            T.show(R.string.play_order_rating_title)
            return
        }

        // The text is sent exactly as typed, without trimming; only a completely empty field is
        // rejected here.
        val content: String = requireView().findViewById<EditText>(R.id.etInput)?.text?.toString() ?: ""
        if (content.isEmpty()) {
            T.show(R.string.play_order_rating_empty)
            return
        }

        val isAnonymous = requireView().findViewById<CheckBox>(R.id.cbAnonymous).isChecked
        PlayApi.addEvaluation(orderId, star.toInt(), content, isAnonymous, object : JsonCallbackWrapper() {
            override fun callFailure(code: Int, tip: String?, data: String?) {
                // Both callbacks return early once the dialog is destroyed, so no toast or
                // dismissal runs against a torn-down fragment.
                if (isDestroyed()) {
                    return
                }
                // On failure the dialog stays open, so the entered rating and text remain for
                // another attempt.
                T.show(tip.getStringOrDefault(R.string.play_order_rating_failure))
            }

            override fun callSuccess(data: String?, obj: JSONObject?) {
                if (isDestroyed()) {
                    return
                }
                T.show(R.string.play_order_rating_success)

                // The body is parsed as Response<Evaluation>. An Event with code 11, carrying the
                // order id paired with the new evaluation, is posted only when parsing succeeds
                // and data is present. The dialog is dismissed whether or not that event was
                // posted.
                JsonUtils.fromJson<Response<Evaluation>>(data, object : TypeToken<Response<Evaluation>>() {}.type)?.let {
                    it.data?.let { evaluation ->
                        val pair = Pair(orderId, evaluation)
                        BusProvider.post(Event(11, pair))
                    }
                }
                dismissAllowingStateLoss()
            }

            override fun callStart() {

            }
        })
    }
}
