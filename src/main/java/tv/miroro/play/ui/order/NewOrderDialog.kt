/*
 * Pops up an incoming order taken from a KasImMessage's PlayMessageBody. It shows the order,
 * counts down until it closes itself, and lets the user accept, refuse, or open order management.
 * The dialog owns a NewOrderPresenter that carries the current order id and sends accept or reject
 * calls, which come back through showAcceptResult and showRejectResult. Bus events can replace the
 * order shown or close the dialog. The presenter is attached and the bus subscription is
 * registered in onViewCreated, and onDestroyView undoes both and also disposes the countdown.
 */
package tv.miroro.play.ui.order

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.play_dialog_new_order.*
import tv.miroro.athena.model.im.KasImMessage
import tv.miroro.athena.model.messagebody.PlayMessageBody
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.play.R
import tv.miroro.play.data.event.Event
import tv.miroro.play.kotlin.dpToPx
import tv.miroro.play.kotlin.formatCountdown
import tv.miroro.play.kotlin.getStringOrDefault
import tv.miroro.play.ui.base.BaseDialog
import tv.miroro.widget.res.Res
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.utils.T

class NewOrderDialog : BaseDialog(), View.OnClickListener {

    companion object {
        /**
         * The message travels as a Serializable argument under the key "msg", which
         * initFromArguments reads back.
         */
        fun newInstance(msg: KasImMessage): NewOrderDialog {
            val dialog = NewOrderDialog()
            val bundle = Bundle()
            bundle.putSerializable("msg", msg)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var presenter: NewOrderPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = NewOrderPresenter()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touching outside does not close it, so an order cannot be dismissed by accident.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_new_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivClose.setOnClickListener(this)
        tvManage.setOnClickListener(this)
        tvRefuse.setOnClickListener(this)
        tvAccept.setOnClickListener(this)
        presenter?.attachView(this)
        BusProvider.register(this)

        initFromArguments()
    }

    private fun initFromArguments() {
        val msg = arguments?.getSerializable("msg") as KasImMessage?
        if (msg == null) {
            this.dismissAllowingStateLoss()
            return
        }
        initUi(msg)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the 300 by 250 dp size is applied again each time the dialog
        // becomes visible.
        setWindowLayout(dpToPx(300f), dpToPx(250f), -1, -1)
    }

    override fun onDestroyView() {
        presenter?.detachView()
        countDownDisposable?.dispose()
        countDownDisposable = null
        BusProvider.unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: Event) {
        // Events that arrive while the dialog is inactive are dropped.
        if (isInactive()) return
        // 6 carries an order message to show, 8 closes the dialog
        if (event.what == 6) {
            val msg = event.obj as? KasImMessage ?: return
            // A new order message reuses the open dialog; initUi replaces the shown order, the
            // order id and the countdown.
            initUi(msg)
        } else if (event.what == 8) {
            this.dismissAllowingStateLoss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> this.dismissAllowingStateLoss()
            R.id.tvManage -> {
                Router.services().get(Play::class.java)?.openOrderManager(activity)
                this.dismissAllowingStateLoss()
            }
            R.id.tvRefuse -> presenter?.rejectOrder()
            R.id.tvAccept -> presenter?.acceptOrder()
        }
    }

    /**
     * A successful refusal closes the dialog. A failed one shows the server message, or a default
     * text, and leaves the dialog open so the user can try again.
     */
    fun showRejectResult(success: Boolean, code: Int, msg: String?) {
        if (success) {
            T.show(R.string.play_reject_order_success)
            this.dismissAllowingStateLoss()
        } else {
            T.show(getStringOrDefault(msg, R.string.play_reject_order_failure))
        }
    }

    /**
     * On success the order id kept in the presenter opens the order detail and the dialog closes.
     * Failures other than code 5201 only show a message and keep the dialog open.
     */
    fun showAcceptResult(success: Boolean, code: Int, msg: String?) {
        if (success) {
            T.show(R.string.play_accept_order_success)
            val play = Router.services().get(Play::class.java)
            play?.openOrderDetail(activity, presenter?.orderId)
            this.dismissAllowingStateLoss()
        } else {
            T.show(getStringOrDefault(msg, R.string.play_accept_order_failure))
            // with error code 5201 the order page is still opened
            if (code == 5201) {
                Router.services().get(Play::class.java)?.openOrderDetail(activity, presenter?.orderId)
                this.dismissAllowingStateLoss()
                return
            }
        }
    }

    /**
     * Holds the running countdown so that a new order or onDestroyView can stop it before it can
     * dismiss the dialog.
     */
    private var countDownDisposable: Disposable? = null

    /**
     * Each failed lookup, whether message, body or order info is missing, closes the dialog
     * instead of showing partial data.
     */
    private fun initUi(msg: KasImMessage?) {
        if (msg == null) {
            this.dismissAllowingStateLoss()
            return
        }
        val body = msg.mMessageBody as? PlayMessageBody
        if (body == null) {
            this.dismissAllowingStateLoss()
            return
        }
        val order = body.orderInfo
        if (order == null) {
            this.dismissAllowingStateLoss()
            return
        }
        // The order id is set before any button can act on it, so accept and reject always target
        // the order shown.
        presenter?.orderId = order.id
        // The previous countdown is stopped first; otherwise its ticks would keep overwriting
        // tvTime and could close the dialog for the new order.
        countDownDisposable?.dispose()
        countDownDisposable = null
        tvTitle?.apply {
            text = order.meta?.name ?: ""
        }
        // cancelTime is in milliseconds and becomes whole seconds here, for example 5000 becomes
        // 5.
        val cancelTime = (order.meta?.cancelTime ?: 0L) / 1000
        tvTime?.apply {
            text = Router.appContext().getString(R.string.play_order_cannel_count_down, formatCountdown(cancelTime))
        }
        // counts the remaining seconds down and closes the dialog when none are left
        countDownDisposable = Flowable.intervalRange(1, cancelTime, 1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    // The range emits 1 to cancelTime, one value per second after a one-second
                    // delay. With 5 seconds the text starts at 5, the ticks 1 to 4 show 4 down to
                    // 1, and tick 5 closes the dialog.
                    if (cancelTime - it == 0L) {
                        this.dismissAllowingStateLoss()
                    } else {
                        tvTime?.apply {
                            this.text = Router.appContext().getString(R.string.play_order_cannel_count_down, formatCountdown(cancelTime - it))
                        }
                    }
                }, Consumer<Throwable> {
                    // errors are ignored
                })
        ivImage?.apply {
            loadView(order.icon, Res.defaultImage())
        }
        tvTop?.apply {
            text = order.title
        }
        tvBottom?.apply {
            text = order.desc
        }
    }
}
