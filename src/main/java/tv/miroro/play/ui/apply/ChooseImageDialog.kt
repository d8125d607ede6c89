/*
 * Bottom-anchored dialog that lets the user cancel, take a photo with the camera (followed by
 * cropping) or pick images from the album. A cropped camera photo is measured with decodeImageSize
 * and must be at least 512 by 512. If it passes, it goes to the single-select listener. If it
 * fails, or there is no photo, a toast is shown and notifyOnSelect runs. A non-empty album result
 * is handed to the multi-select listener. The album limit `size` reaches the dialog only through
 * newInstance's arguments and is read in onCreate. Views are looked up once through
 * findCachedView, and that cache is emptied in onDestroyView.
 */
package tv.miroro.play.ui.apply

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.bean.MediaBean
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent

import tv.miroro.athena.ui.base.IMBaseDialog
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.utils.UriUtils
import tv.miroro.play.R
import tv.miroro.rxgalleryfinal.RxGalleryFinalManage
import tv.miroro.rxgalleryfinal.SimpleRxGalleryFinal
import tv.miroro.zues.utils.T

class ChooseImageDialog : IMBaseDialog() {
    /**
     * Receives accepted camera photos; if the same object also implements OnSelect, it is told
     * when no usable image came back.
     */
    private var selectListener: OnSelectListener? = null
    private var multiSelectListener: onSelectMultiListener? = null
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Stays 0 unless onCreate finds a "size" argument; it is passed unchanged to openAlbum.
     */
    private var size = 0;

    protected val logTag: String
        get() = javaClass.simpleName

    override fun initViews(root: View?) {}

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.play_dialog_choose_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(R.id.tvcancel) as TextView).setOnClickListener { dismissAllowingStateLoss() }
        (findCachedView(R.id.takephoto) as TextView).setOnClickListener {
            RxGalleryFinalManage.takePhoto(activity, false, object : SimpleRxGalleryFinal.RxGalleryFinalCropListener {
                override fun getHostActivity(): Activity {
                    return activity!!
                }

                override fun onLocalImage(localPath: Uri?) {}

                override fun onCropSuccess(path: Uri?) {
                    if (path != null) {
                        val file = path
                        val activity = getHostActivity()
                        //判断大小
                        val options = decodeImageSize(UriUtils.getPath(activity, file))
                        Router.logger().d(logTag, "path: $path")

                        // Either side being too small rejects the photo: a 400x800 image fails
                        // because 400 < 512, even though 800 passes. If the file can't be decoded,
                        // BitmapFactory leaves the bounds at -1, so it is rejected too.
                        if (minWidth > 0 && options[0] < minWidth || minHeight > 0 && options[1] < minHeight) {
                            // minWidth and minHeight are supplied to the format string in that
                            // order.
                            val notice = String.format(activity.getString(R.string.im_minsize_notify), minWidth, minHeight)
                            T.show(activity, notice)
                            notifyOnSelect()
                        } else {
                            val l = selectListener
                            if (null != l) {
                                l.onSelect(path)
                            }
                        }
                    } else {
                        T.show(getHostActivity(), R.string.im_get_photo_failure)
                        notifyOnSelect()
                    }
                }

                override fun onCropError(errorMessage: String) {}

                override fun onCropCancel() {}
            })
        }
        // One list instance is created per onViewCreated and handed to every openAlbum call made
        // from this view.
        var selectedImages = ArrayList<MediaBean>()
        (findCachedView(R.id.photoalbum) as TextView).setOnClickListener {
            RxGalleryFinalManage.openAlbum(activity, selectedImages, size, object : RxBusResultDisposable<ImageMultipleResultEvent>() {
                override fun onEvent(imageMultipleResultEvent: ImageMultipleResultEvent?) {
                    // A null event returns without a toast or notifyOnSelect, unlike the
                    // empty-result case below.
                    if (imageMultipleResultEvent == null)
                        return
                    val imageList = imageMultipleResultEvent.result
                    val l = multiSelectListener
                    // A missing multi listener and an empty or null result are both handled as a
                    // failure.
                    if (null != l && imageList != null && !imageList.isEmpty()) {
                        l.onSelectMulti(imageList)
                    } else {
                        T.show(activity, R.string.im_get_photo_failure)
                        notifyOnSelect()
                    }
                }
            })
        }
    }

    /**
     * inJustDecodeBounds makes decodeFile read only the image header, so no pixels are allocated;
     * the result is [width, height].
     */
    fun decodeImageSize(filePath: String?): IntArray {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }

    fun setSelectListener(l: OnSelectListener) {
        selectListener = l
    }

    fun setSelectMultiListener(l: onSelectMultiListener) {
        multiSelectListener = l
    }

    /**
     * 通知没有选择图片
     */
    private fun notifyOnSelect() {
        // A listener that implements only OnSelectListener gets no call when selection fails.
        if (selectListener is OnSelect) {
            (selectListener as OnSelect).onSelectConfirmed()
        }
    }

    override fun onStart() {
        super.onStart()
        val width: Int = ViewGroup.LayoutParams.MATCH_PARENT
        val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        val gravity: Int = Gravity.BOTTOM
        val animRes = R.style.im_share_alert_dialog_animation
        // Repeats what onCreateDialog already set on the window, except that the height here is
        // wrap_content.
        setLayout(width, height, gravity, animRes)
    }

    /**
     * Extends OnSelectListener so one object passed to setSelectListener can handle both the
     * success and the no-image cases.
     */
    interface OnSelect : OnSelectListener {
        /**
         * 没有选择图片时的回调
         */
        fun onSelectConfirmed()
    }

    interface OnSelectListener {

        fun onSelect(path: Uri?)
    }

    interface onSelectMultiListener {

        fun onSelectMulti(path: MutableList<out MediaBean>)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the cache so lookups after the view is recreated do not return views from the
        // destroyed hierarchy.
        clearCachedViews()
    }

    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var childView = viewCache!![resId]
        // With no current view, null is returned and nothing is cached; a null from findViewById
        // is stored as null, so the next call looks it up again.
        if (childView == null && view != null) {
            childView = view!!.findViewById(resId)
            viewCache!![resId] = childView
        }
        return childView
    }

    fun clearCachedViews() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {

            val wlp = window.attributes
            wlp.gravity = Gravity.BOTTOM
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = wlp
            window.setWindowAnimations(R.style.im_share_alert_dialog_animation)
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arg = arguments
        // Arguments are null when the dialog is constructed directly instead of through
        // newInstance, leaving size at 0.
        if (null != arg) {
            size = arg.getInt("size", 0)
        }

    }

    /**
     * Both limits are fixed at 512; the `> 0` guards in onCropSuccess would skip the check for a
     * value of 0 or less.
     */
    private val minWidth: Int
        get() = 512

    private val minHeight: Int
        get() = 512

    companion object {

        /**
         * Storing size in the arguments Bundle lets onCreate read it back, including when the
         * fragment is recreated.
         */
        fun newInstance(size: Int): ChooseImageDialog {
            val dialog = ChooseImageDialog()
            val args = Bundle()
            args.putInt("size", size)
            dialog.arguments = args
            return dialog
        }
    }


}
