/*
 * Builds the IM settings screen and routes its three clickable views through one onClick. Back
 * finishes the host activity, and the blacklist row hands off to the router's Play service. The
 * clear-history row opens a confirmation dialog whose width is the screen width minus two margins.
 * Confirming hides that dialog and runs clearChatHistory, which shows a loading dialog, clears
 * group history for the stored uid if one exists, shows a success toast and hides the loader.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.play_fragment_im_settings.*
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.play.R
import tv.miroro.play.kotlin.KtExtention
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.ui.im.core.PlayImManager
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

/**
 * IM-设置Fragment
 */
class PlayIMSettingsFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_im_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The synthetic view properties resolve against the layout inflated in onCreateView, so
        // the view wiring has to happen here and not earlier.
        tvTitle.setText(R.string.play_im_settings)
        ivBack.setOnClickListener(this)
        rlBlackList.setOnClickListener(this)
        rlClearHistory.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // A null view gives a null id, which matches no branch, so the click is ignored.
        val id = v?.id
        when (id) {
            R.id.ivBack -> {
                activity?.finish()
            }
            R.id.rlBlackList -> {
                // The Play service is looked up on every click; if the router returns null, the
                // safe call skips opening the blacklist.
                val play = Router.getInstance().getService(Play::class.java)
                play?.openBlackList(activity)
            }
            R.id.rlClearHistory -> {
                context!!.let {
                    val alert = SweetAlertDialog(it)
                            .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                                override fun onClick(sweetAlertDialog: SweetAlertDialog?) {
                                    sweetAlertDialog?.dismiss()
                                }
                            })
                            .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                                override fun onClick(sweetAlertDialog: SweetAlertDialog?) {
                                    // The confirmation is hidden first, then the clearing runs on
                                    // the same click callback.
                                    sweetAlertDialog?.hideDialog()
                                    clearChatHistory()
                                }
                            })
                            .setCancelText(it.getString(R.string.im_cancel))
                            .setConfirmText(it.getString(R.string.im_confirm))
                            .setContentText(it.getString(R.string.im_settings_clear_history_hint))
                    // Width is the screen width minus the horizontal margin on both sides, e.g.
                    // 1080 − 2 × 40 = 1000 px, and height wraps content; this is set before
                    // show().
                    alert.window?.setLayout(KtExtention.getScreenSize().x - KtExtention.getDimenPixelSizeById(R.dimen.im_alert_margin_h) * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
                    alert.show()
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 清除聊天记录.
     */
    private fun clearChatHistory() {
        // Paired with showLoading(false) at the end of this method, after the clear and the toast.
        showLoadingDialog(true, R.string.im_settings_clear_progress)

        val data = Router.getInstance().getService(Data::class.java)
        // The uid comes from the Data service with "" as default; a missing service or an empty
        // uid skips the clear.
        val uid = data?.getString("uid", "")
        if (!uid.isNullOrEmpty()) {
            PlayImManager.getInstance().clearGroupHistory(uid)
        }

        // Shown on every call, including when no uid was found and nothing was cleared.
        T.show(R.string.im_settings_clear_success)
        showLoading(false)
    }
}
