/*
 * A bottom-anchored, full-width dialog that hosts SetPriceContentFragment for one PlayListBean.
 * The bean and list index from its arguments are handed to the child fragment. The dialog
 * registers itself as that fragment's ClickListener, so a tap on ivClose dismisses it.
 */
package tv.miroro.play.ui.playlist

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.play.ui.base.BaseDialog

class SetPriceDialog : BaseDialog(), SetPriceContentFragment.ClickListener {


    private var priceFragment: SetPriceContentFragment? = null

    private var index = -1
    private var bean: PlayListBean? = null

    companion object {
        fun newInstance(bean: PlayListBean, index: Int): SetPriceDialog {
            val args = Bundle()
            args.putParcelable("bean", bean)
            args.putInt("index", index)
            val dialog = SetPriceDialog()
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            bean = it.getParcelable<Parcelable>("bean") as? PlayListBean
            // Defaults to -1 when absent; the value becomes the child fragment's position.
            index = it.getInt("index", -1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_dialog_view_set_price, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Taps outside the dialog do not cancel it.
        dialog?.setCanceledOnTouchOutside(false)
        val window = dialog?.window
        window?.apply {
            val params = attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
            setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bean?.let {
            // Without a bean no content fragment is added, and the dialog stays empty.
            priceFragment = SetPriceContentFragment.newInstance(it, index)
            priceFragment?.setClickListener(this)
            // The child goes into R.id.content of this dialog's layout. commitAllowingStateLoss
            // lets the add go ahead even after state was saved.
            childFragmentManager.beginTransaction().add(R.id.content, priceFragment!!, "SetPriceContentFragment").show(priceFragment!!).commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The same size, gravity and animation as in onCreateDialog are applied again here through
        // BaseDialog.setWindowLayout.
        setWindowLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.im_share_alert_dialog_animation)
    }

    override fun onResult(actionId: Int?) {
        if (actionId == R.id.ivClose) {
            // Any action id other than ivClose is ignored.
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
