/*
 * Shows an order-agreement prompt for the IM message passed in its arguments: bindMessage copies
 * the message's order into the views and the presenter, and closes the dialog when the message has
 * no usable order. Refuse marks the order locally, posts an event and closes the dialog at once.
 * Accept hands off to the presenter, and the dialog stays open until onOperationResult reports
 * back. Between onViewCreated and onDestroyView the dialog is registered on the bus, so outside
 * events can rebind it or close it.
 */
package tv.miroro.play.ui.order

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.play_dialog_order_agree.*

import tv.miroro.athena.model.im.KasImMessage
import tv.miroro.athena.model.messagebody.PlayMessageBody
import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.im.client.bean.OrderInfo
import tv.miroro.play.R
import tv.miroro.play.data.event.Event
import tv.miroro.play.kotlin.dpToPx
import tv.miroro.play.kotlin.getStringById
import tv.miroro.play.kotlin.getStringOrDefault
import tv.miroro.play.ui.base.BaseDialog
import tv.miroro.widget.res.Res
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.utils.T as Toaster

class OrderAgreementDialog : BaseDialog(), View.OnClickListener {
  private var presenter : OrderAgreementPresenter?= null
  /**
   * Set only by bindMessage, and it is the same object the presenter holds; refuseOrder does
   * nothing while it is null.
   */
  private var orderInfo : OrderInfo? = null
  companion object{
    /**
     * The key "msg" must match the one loadMessage reads back.
     */
    fun newInstance(msg : KasImMessage) : OrderAgreementDialog {
      val dialog = OrderAgreementDialog()
      val bundle = Bundle()
      bundle.putSerializable("msg", msg)
      dialog.arguments = bundle
      return dialog
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Created here so it already exists when onViewCreated attaches it.
    presenter = OrderAgreementPresenter()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // Tapping outside does not close the dialog; only the buttons, a result or a bus event do.
    dialog.setCanceledOnTouchOutside(false)
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.play_dialog_order_agree,container,false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    ivClose.setOnClickListener(this)
    tvRefuse.setOnClickListener(this)
    tvAccept.setOnClickListener(this)
    presenter?.attachView(this)
    // Paired with the unregister call in onDestroyView, so events are delivered only while the
    // views exist.
    BusProvider.register(this)
    loadMessage()
  }

  private fun loadMessage() {
    // A missing entry yields null, which closes the dialog.
    val msg = arguments?.getSerializable("msg") as KasImMessage?
    if (msg != null) {
      bindMessage(msg)
    } else {
      dismissAllowingStateLoss()
    }
  }

  override fun onStart() {
    super.onStart()
    setWindowSize(dpToPx(300f),dpToPx(186f),-1,-1)
  }

  override fun onDestroyView() {
    BusProvider.unregister(this)
    presenter?.detachView()
    super.onDestroyView()
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.ivClose -> {
        dismissAllowingStateLoss()
      }
      R.id.tvRefuse -> {
        // Refuse closes the dialog without waiting for a server call, unlike accept.
        refuseOrder()
        dismissAllowingStateLoss()
      }
      R.id.tvAccept -> {
        presenter?.acceptOrder()
      }
    }
  }

  @Subscribe
  fun onEvent(event: Event) {
    // While isStateInvalid() returns true, events neither rebind nor close the dialog.
    if (isStateInvalid()) return
    // event 7 carries a message to show, event 9 closes the dialog
    if (event.what == 7) {
      // An obj that is not a KasImMessage is ignored and leaves the dialog as it is.
      bindMessage(event.obj as? KasImMessage ?: return)
    } else if (event.what == 9) {
      dismissAllowingStateLoss()
    }
  }

  private fun refuseOrder() {
    if (orderInfo != null) {
      // Changes only the shared OrderInfo in memory, then posts event 3 with no payload.
      orderInfo?.state = -1000
      BusProvider.post(Event(3, null))
    }
  }

  fun onOperationResult(success: Boolean, code: Int, msg : String?) {
    if (success) {
      Toaster.show(R.string.play_operation_success)
      dismissAllowingStateLoss()
    } else {
      // Other failure codes keep the dialog open and toast the server message through
      // getStringOrDefault, with the failure string as the default.
      var message = msg
      // 5201: the start-now agreement has expired
      if (code == 5201) {
        message = R.string.play_order_agree_start_now_expired.getStringById()
        dismissAllowingStateLoss()
      }
      Toaster.show(message.getStringOrDefault(R.string.play_operation_failure))
    }
  }

  /**
   * Only a PlayMessageBody with a non-null orderInfo is shown; any other message closes the
   * dialog.
   */
  private fun bindMessage(msg: KasImMessage?) {
    if (msg == null) {
      dismissAllowingStateLoss()
      return
    }
    val body = msg.mMessageBody
    if (body is PlayMessageBody) {
      val orderInfo = body.orderInfo
      if (orderInfo != null) {
        this.orderInfo = orderInfo
        // The id and the same OrderInfo reference are handed to the presenter, so acceptOrder
        // sends this order and later updates it.
        presenter?.orderId = orderInfo.id
        presenter?.orderInfo = orderInfo
        // Each synthetic view is touched through ?.let, so a null view skips its field instead of
        // throwing.
        tvTitle?.let {
          val app= Router.getApplication()
          it.text = app.getString(R.string.play_order_agree_title, msg.mFrom?.mName)
        }
        ivImage?.let {
          it.loadView(orderInfo.icon, Res.getPlaceholder())
        }
        tvTop?.let {
          it.text = orderInfo.title
        }
        tvBottom?.let {
          it.text = orderInfo.desc
        }
        return
      }
    }
    dismissAllowingStateLoss()
  }

}
