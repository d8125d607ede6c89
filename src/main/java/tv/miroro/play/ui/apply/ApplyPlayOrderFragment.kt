/*
 * Drives a form for applying for, or editing, a play order: a game with an optional area and rank
 * held by the host activity, up to six images in a four-column grid, one recorded voice clip, and
 * a slogan of up to 20 characters. imageList backs both the grid adapter and the full-screen photo
 * pager, and a shared placeholder entry at its end shows the add cell. Submitting runs a fixed
 * chain: validation, then background compression, then one image upload at a time tracked by
 * uploadIndex, then the voice upload, and finally PlayApi.applyGamemate. In edit mode a presenter
 * loads the existing order and fillEditInfo fills the form before it is shown.
 */
package tv.miroro.play.ui.apply

import android.net.Uri
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.finalteam.rxgalleryfinal.bean.MediaBean

import java.io.File

import kotlinx.android.synthetic.main.play_fragment_apply_play_order.*

import org.json.JSONObject

import tv.miroro.athena.IMUiCommons
import tv.miroro.basis.http.listener.JsonCallbackWrapper
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Data
import tv.miroro.basis.router.facade.business.Main
import tv.miroro.basis.router.facade.component.Upload
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor
import tv.miroro.internal.core.utils.UriUtils
import tv.miroro.play.R
import tv.miroro.play.data.bean.ImageBean
import tv.miroro.play.data.bean.OrderEditInfo
import tv.miroro.play.data.event.MyPlayListEvent
import tv.miroro.play.kotlin.displayUrl
import tv.miroro.play.kotlin.getStringById
import tv.miroro.play.kotlin.getStringOrDefault
import tv.miroro.play.ui.base.BaseFragment
import tv.miroro.play.utils.PlayApi
import tv.miroro.zues.eventbus.BusProvider
import tv.miroro.zues.toolkit.compressor.BitmapCompressor
import tv.miroro.zues.toolkit.compressor.CompressConfig
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.Resize
import tv.miroro.zues.widget.photoview.MiroRoPhotoView
import tv.miroro.zues.widget.photoview.PhotoViewPager
import tv.miroro.zues.widget.photoview.ZoomHelper
import tv.miroro.zues.widget.spanny.Spanny

class ApplyPlayOrderFragment: BaseFragment(), View.OnClickListener {

    /**
     * Set in onCreate. The selected game, area and rank live on this activity, and this fragment
     * only reads and writes them there.
     */
    private var activity: ApplyPlayOrderActivity? = null
    private var imageAdapter: ImageAdapter? = null

    /**
     * Filled by the recorder callback or by edit info. Zero counts as "no recording" in
     * submitOrder and canExit.
     */
    private var voiceLength = 0
    private var isFromEdit = false
    private var zoomHelper: ZoomHelper? = null
    /**
     * Index in imageList of the image currently being uploaded. It is reset to 0 on an upload
     * failure and in uploadVoice, so every submission starts from the first image.
     */
    private var uploadIndex = 0

    /**
     * Sentinel entry that the grid renders as the add button. It is recognised by comparison with
     * this field, and refreshImageCount keeps it as the last element only while fewer than six
     * real images exist.
     */
    private  val placeholderBean = ImageBean("", null)
    /**
     * Real images plus, when there are fewer than six, the trailing placeholder. Grid positions
     * equal indices into this list, so click handlers index it directly.
     */
    private val imageList = ArrayList<ImageBean>()

    /**
     * Local recording path. It is empty when nothing has been recorded.
     */
    private var voicePath = ""
    /**
     * Server key of an existing clip, set from edit info. When it is non-empty, uploadVoice reuses
     * it instead of uploading a file.
     */
    private var voiceKey = ""
    private var voiceUrl = ""

    /**
     * Starts from the arguments and is replaced by the loaded edit info. It is sent with the
     * application so an existing order is targeted.
     */
    private var gamemateId = ""

    /**
     * Created on first use. In edit mode that happens in onViewCreated, and in every mode it
     * happens by onDestroyView at the latest.
     */
    private val editInfoPresent by lazy { EditOrderInfoPresent() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the fragment keeps its defaults: create mode and an empty gamemateId.
        arguments?.run {
            isFromEdit = getBoolean("fromEdit")
            gamemateId = getString("gamemateId", "")
        }
        // The host must be an ApplyPlayOrderActivity, otherwise this cast throws a
        // ClassCastException.
        activity = getActivity() as ApplyPlayOrderActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_apply_play_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In edit mode the form stays hidden until fillEditInfo or showStatus reveals it.
        if (isFromEdit) {
            scrollView.visibility = View.GONE
            editInfoPresent.attachView(this)
            editInfoPresent.loadEditInfo(gamemateId)
        } else {
            scrollView.visibility = View.VISIBLE
        }
        llGame.setOnClickListener(this)
        llArea.setOnClickListener(this)
        // The area and rank rows stay hidden until updateGameInfoViews finds a selection on the
        // activity.
        llArea.visibility = View.GONE
        llRank.setOnClickListener(this)
        llRank.visibility = View.GONE
        tvComplete.setOnClickListener(this)
        tvSubmitOrder.setOnClickListener(this)
        // Counters are formatted as current count and limit: six images, 20 slogan characters.
        tvImageNum.text = String.format(getString(R.string.play_order_solgan_num), "0", 6)
        tvSlogon.text = String.format(getString(R.string.play_order_solgan_num), "0", 20)
        backicon.setOnClickListener(this)
        tvNext.visibility = View.GONE
        tittlename.text = getString(R.string.play_apply_order_info)

        // The grid starts with the placeholder alone, so it shows a single add cell.
        imageList.add(placeholderBean)
        recycle.layoutManager = GridLayoutManager(context!!, 4)
        imageAdapter = ImageAdapter(object: ClickImage {
            override fun onImageAction(view: View, id: Int, position: Int) {
                if (id == R.id.ivImage) {
                    // Tapping a real image opens the zoom viewer. Tapping the placeholder opens
                    // the image chooser instead.
                    if(imageList[position] != placeholderBean){
                        // The viewer is looked up in the activity layout. If it is absent, the tap
                        // does nothing.
                        val photoViewPager = (context as ApplyPlayOrderActivity).findViewById<PhotoViewPager>(R.id.expand_image)
                        if (photoViewPager != null) {
                            if (!photoViewPager.isInited) {
                                photoViewPager.initView(context)
                            }
                            photoViewPager.setDownloadShow(false)
                            val photoAdapter1 = MyPhotoAdapter()
                            photoViewPager.adapter = photoAdapter1
                            photoViewPager.setBackClickListner(object : PhotoViewPager.BackClickListener {
                                override fun onBackClick() {
                                    val photoView = (photoViewPager.adapter as MyPhotoAdapter).primaryView
                                    photoView?.performViewClick()
                                }
                            })
                            // Each tap builds a fresh ZoomHelper that animates from the tapped
                            // cell's zoomLayout into the pager over allContent.
                            zoomHelper = ZoomHelper(allContent, photoViewPager)
                            zoomHelper?.startZoom(view)
                            // The placeholder is always last, so skipping it leaves each real
                            // image at the same index here as in imageList, and
                            // setCurrentItem(position) opens the tapped picture. Local paths are
                            // turned into file URIs.
                            val tempPicList = ArrayList<String>()
                            for(index in 0 until imageList.size){
                                if(imageList[index] != placeholderBean){
                                    if(imageList[index].fromLocal){
                                        tempPicList.add(Uri.parse(UriUtils.toFileUri(imageList[index].fullUrl)).toString())
                                    } else{
                                        tempPicList.add(imageList[index].fullUrl.toString())
                                    }
                                }
                            }
                            photoViewPager.setPicList(tempPicList)
                            photoViewPager.setCurrentItem(position)
                        }
                    } else {
                        // imageList.size still counts the placeholder, hence the +1. For example,
                        // three images plus the placeholder give size 4, so 6 - 4 + 1 = 3 more can
                        // be picked.
                        val dialog = ChooseImageDialog.newInstance(6 - imageList.size + 1)
                        dialog.show(childFragmentManager, "chooseImageDialog")
                        dialog.setSelectListener(object : ChooseImageDialog.OnSelectListener{
                            override fun onSelect(uri: Uri?) {
                                dialog.dismissAllowingStateLoss()

                                if (uri != null) {
                                    // The path must resolve, since the !! throws when UriUtils
                                    // cannot map the URI.
                                    val path = UriUtils.getPath(context!!, uri)!!
                                    val imageBean = ImageBean(path, null, fromLocal = true)
                                    // The new image is appended after the placeholder.
                                    // refreshImageCount then moves the placeholder back to the
                                    // end, or drops it once six are reached.
                                    imageList.add(imageBean)
                                    refreshImageCount()
                                }
                            }
                        })
                        dialog.setSelectMultiListener(object : ChooseImageDialog.onSelectMultiListener{
                            override fun onSelectMulti(lsit: MutableList<out MediaBean>) {
                                dialog.dismissAllowingStateLoss()
                                if (lsit.isNotEmpty()) {
                                    for(index in 0 until lsit.size){
                                        // Each picked MediaBean becomes a local ImageBean built
                                        // from its original path.
                                        val imageBean = ImageBean(lsit[index].originalPath, null, fromLocal = true)
                                        imageList.add(imageBean)
                                    }
                                    refreshImageCount()
                                }
                            }
                        })
                    }
                } else if (id == R.id.ivDelete) {
                    // Only real cells show the delete button, so this removes an image. The
                    // refresh that follows re-adds the placeholder when space frees up.
                    imageList.removeAt(position)
                    refreshImageCount()
                }
            }
        })
        recycle.adapter = imageAdapter
        // Deleting a recording also clears voiceKey and voiceUrl, so an edited order's existing
        // clip is no longer reused on submit.
        applyOrderVoice.setVoiceListener(object : ApplyOrderVoiceView.VoiceRecorderCallback{
            override fun onRecordFinished(voiceFilePath: String, length: Int) {
                voicePath = voiceFilePath
                voiceLength = length
            }

            override fun onRecordDeleted() {
                voicePath = ""
                voiceLength = 0
                voiceUrl = ""
                voiceKey = ""
            }
        })
        solgan.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                tvSlogon.text = String.format(getStringById(R.string.play_order_solgan_num), s?.length, 20)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Recording or playback is stopped whenever the fragment pauses.
        applyOrderVoice.toPauseStopRecord()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llGame -> {
                if (activity != null) {
                    // Audio is stopped before each navigation to a selection screen.
                    applyOrderVoice.toPauseStopRecord()
                    activity!!.goToSelectGame()
                }
            }
            R.id.llArea -> {
                if (activity != null) {
                    applyOrderVoice.toPauseStopRecord()
                    activity!!.goToSelectArea()
                }
            }
            R.id.llRank -> {
                if (activity != null) {
                    applyOrderVoice.toPauseStopRecord()
                    activity!!.goToSelectRank()
                }
            }
            R.id.backicon -> {
                if (activity != null) {
                    activity!!.back()
                }
            }
            R.id.tvSubmitOrder -> {
                submitOrder()
            }
            R.id.tvComplete -> {
                getActivity()!!.finish()
            }
        }
    }

    /**
     * 当页面选择了游戏
     */
    fun updateGameInfoViews() {
        // Reads the activity's selections. The game text changes only when a game is set, while
        // the area and rank rows are shown exactly when their bean is non-null and hidden
        // otherwise.
        val act = this.activity ?: return
        act.bean?.also {
            tvGame.text = it.name
        }
        act.beanArea?.also {
            llArea.visibility = View.VISIBLE
            tvArea.text = it.name
        } ?: run {
            llArea.visibility = View.GONE
        }
        act.beanRank?.also {
            llRank.visibility = View.VISIBLE
            tvRank.text = it.name
        } ?: run {
            llRank.visibility = View.GONE
        }

    }

    /**
     * 提交
     * 任意一项不满足，则不上报数据
     */
    fun submitOrder() {

        // Checks run in order and stop at the first failure: audio idle, logged in, real-name
        // verified, game chosen, at least one image, voice present, non-empty slogan.
        if (applyOrderVoice.isRecordingOrPlay()) {
            T.show("正在播放或录制音频")
            return
        }

        val userCenter = Router.services().get(Main::class.java)
        // This assumes the Main service is registered. If it is not, the expression is null and !!
        // throws.
        if (!userCenter?.checkLogin(context, null)!!) {//是否登录
            return
        }

        val dataService = Router.services().get(Data::class.java)
        val verifyName = dataService?.getString("mVerifyName", "")
        // A missing or empty stored "mVerifyName" sends the user to the verification page.
        if (verifyName.isNullOrEmpty()) {
            Router.services().get(Main::class.java)?.openVerifyPage(getActivity())
            T.show(getStringById(R.string.play_str_no_verifyname))
            return
        }

        val act = this.activity ?: return
        if (act.bean == null) { // 没选游戏
            T.show(getString(R.string.play_no_select_game))
            return
        }

        // The placeholder is removed so that only real images get compressed and uploaded. Every
        // later early return has to put it back, directly or through refreshImageCount.
        imageList.remove(placeholderBean)
        if (imageList.isEmpty()) { //没选图片
            T.show(getString(R.string.play_no_select_image))
            imageList.add(placeholderBean)
            return
        }

        // The voice requirement is met either by an existing server key from edit mode, or by a
        // local recording with a non-zero length.
        if (voiceKey.isEmpty() && (voicePath.isEmpty() || voiceLength == 0)) { //没选录音
            T.show(getString(R.string.play_no_select_voice))
            refreshImageCount()
            return
        }

        val solganStr = solgan.text.toString().trim()
        if (solganStr.isEmpty()) { //没选语录
            T.show(getString(R.string.play_no_set_solgan))
            refreshImageCount()
            return
        }


        // The uid falls back to an empty string when the Data service or the value is missing.
        val uid = Router.services().get(Data::class.java)?.getString("uid", "") ?: ""

        compressAndUpload(uid, solganStr)
    }

    /**
     * 离开界面时需要判断
     */
    fun canExit(): Boolean {
        // Returns true when leaving loses nothing: there is no activity, the form is hidden, or no
        // field was touched.
        if (activity == null) return true

        // The form is hidden after a successful submit, and also in edit mode before the data has
        // loaded.
        if (scrollView.visibility == View.GONE) { //订单提交成功
            return true
        }


        val solganStr = solgan.text.toString().trim()

        // A size of at most 1 means the grid holds only the placeholder. voiceKey is not consulted
        // here.
        if (activity!!.bean == null && imageList.size <=1
                && voicePath.isEmpty() && voiceLength == 0 && solganStr.isEmpty()) { //没有做任何编辑动作
            return true
        }

        return false
    }

    /**
     * 压缩+上传
     */
    fun compressAndUpload(uid: String, sologan: String) {
        // The loading dialog stays up until resetPendingState or a successful submit hides it.
        showLoadingDialog(true, getString(R.string.im_update_userinfo_ing), false)
        DefaultTaskExecutor.getInstance().execute(object: Runnable{
            override fun run() {
                // Runs on a worker thread. Each image without a url is compressed into a file,
                // falling back to the original file when the compressor returns null. Images that
                // already have a url are left untouched.
                for ((index, tempImageBean) in imageList.withIndex()) {
                    if (tempImageBean.url.isNullOrEmpty()) {
                        val result = BitmapCompressor.getInstance().compressFile(tempImageBean.fullUrl ?: "", compressConfig)
                        if (result != null){
                            imageList[index].file = result.data
                        } else {
                            imageList[index].file = File(tempImageBean.fullUrl ?: "")
                        }
                    }

                    // submitOrder guarantees at least one image, so this branch runs exactly once,
                    // after the last element, and starts the upload chain from this worker thread.
                    if(index == imageList.size - 1){
                        Router.logger().debug(logTag(), imageList.toString())
                        uploadNextImage(uid, sologan)
                    }
                }
            }
        })
    }

    /**
     * 压缩配置
     */
    private val compressConfig = CompressConfig.Builder()
            .maxBytes(5 * 1024 * 1024L)
            .build()

    /**
     * 上传下一张
     */
    fun uploadNextImage(uid: String, sologan: String) {
        // Uploads imageList[uploadIndex] if it has no url yet. Success moves to the next index,
        // and after the last index the chain continues with uploadVoice.
        if (imageList[uploadIndex].url.isNullOrEmpty()) {
            Router.services().get(Upload::class.java)?.upload("17", uid, imageList[uploadIndex].file, object: Upload.UploadHandler{
                override fun onUploadStart() {
                }

                override fun onUploadFailed(code: Int, message: String?, error: Throwable?) {
                    // Images that already succeeded keep their url, so a retry skips them and
                    // restarts scanning from index 0.
                    uploadIndex = 0
                    resetPendingState()
                    T.show("图片上传失败，请重试")
                }

                override fun onUploadSuccess(t: String?) {
                    Router.logger().debug(logTag(), "uploadImage ->${uploadIndex} t->$t")
                    if (!t.isNullOrEmpty()) {
                        // The returned value is stored as the url. This both marks the image as
                        // done for retries and supplies the value joined in submitOrderInfo.
                        imageList[uploadIndex].url = t ?: ""
                        // For example, with three images, success at index 2 (size - 1) moves on
                        // to the voice, while success at index 0 or 1 advances to the next image.
                        if(uploadIndex == imageList.size - 1){
                            uploadVoice(uid, sologan)
                        } else{
                            uploadIndex++
                            uploadNextImage(uid, sologan)
                        }
                    } else {
                        // An empty result is treated the same as a failed upload.
                        onUploadFailed(-1, "", null)
                    }
                }

                override fun onUploadProgress(progress: Int) {
                }
            })
        } else {
            // Images that already carry a url skip the network and go straight to the next index
            // or the voice.
            if(uploadIndex == imageList.size - 1){
                uploadVoice(uid, sologan)
            } else{
                uploadIndex++
                uploadNextImage(uid, sologan)
            }
        }
    }

    /**
     * 上传声音
     */
    fun uploadVoice(uid: String, sologan: String) {
        // Resetting here means the next submission starts again at the first image.
        uploadIndex = 0
        // An existing server clip is submitted without uploading a file.
        if (!voiceKey.isEmpty()) {
            submitOrderInfo(voiceKey, sologan)
            return
        }

        if (voicePath.isEmpty()) {
            T.show("录音上传失败，请重试")
            resetPendingState()
            return
        }

        val voiceFile = File(voicePath)
        Router.services().get(Upload::class.java)?.upload("16", uid, voiceFile, object: Upload.UploadHandler{
            override fun onUploadStart() {
            }

            override fun onUploadFailed(code: Int, message: String?, error: Throwable?) {
                Router.logger().debug(logTag(), "uploadVoice  code=$code msg=$message")
                T.show("录音上传失败，请重试")
                resetPendingState()
            }

            override fun onUploadSuccess(t: String?) {
                // The success value must be non-null, since t!! throws otherwise.
                submitOrderInfo(t!!, sologan)
            }

            override fun onUploadProgress(progress: Int) {

            }
        })
    }



    /**
     * 所有信息都上传完了，提交到后台
     */
    fun submitOrderInfo(voice: String, sologan: String) {
        Router.logger().debug(logTag(), "uploadAllMsg  VOICE->$voice solgan->$sologan")
        // Joins the image urls with commas and no trailing separator. For example, urls a, b, c
        // give "a,b,c".
        val spanny = Spanny()
        spanny.append("")
        for ((index, tempImageBean) in imageList.withIndex()) {
            spanny.append(tempImageBean.url)
            if (index != imageList.size - 1) {
                spanny.append(",")
            }
        }
        Router.logger().debug(logTag(), "uploadAllMsg  image->$spanny")

        // submitOrder has already required a game, and without one this throws before any request
        // is sent.
        val act = this.activity ?: throw NullPointerException()
        val gameId = act.bean?.id ?: throw NullPointerException()
        // The area and rank are optional and are passed as null when not selected.
        val areaId = act.beanArea?.id
        val rankId = act.beanRank?.id
        val images = spanny.toString()
        PlayApi.applyGamemate(gameId, areaId, rankId, images, voice, sologan, voiceLength,
                gamemateId, object : JsonCallbackWrapper() {
            override fun onCallStart() {
            }

            override fun onCallFailure(code: Int, msg: String?, alert: String?) {
                // Results that arrive after the fragment is finishing are ignored.
                if (isFinishing()) return
                resetPendingState()
                T.show(getStringOrDefault(msg, R.string.play_str_apply_order_failed))
            }

            override fun onCallSuccess(msg: String?, data: JSONObject?) {
                if (isFinishing()) return
                showLoading(false)
                // Swaps the form for the completion panel. The hidden scrollView also makes
                // canExit return true from now on.
                scrollView.visibility = View.GONE
                llComplete.visibility = View.VISIBLE

                // Posts a MyPlayListEvent so subscribers can react to the new application.
                BusProvider.post(MyPlayListEvent(1, null))
            }
        })
    }

    /**
     * Puts back the placeholder that submitOrder removed and hides the loading dialog after any
     * failure.
     */
    private fun resetPendingState() {
        refreshImageCount()
        showLoading(false)
    }

    /**
     * Restores the list invariant: at most one placeholder, placed last, and only when there are
     * fewer than six images. For example, six images show "6" out of 6 with no add cell, while
     * five images show "5" followed by the add cell.
     */
    fun refreshImageCount(){
        imageList.remove(placeholderBean)
        tvImageNum.text = String.format(getStringById(R.string.play_order_solgan_num), imageList.size, 6)
        if(imageList.size < 6){
            imageList.add(placeholderBean)
        }
        imageAdapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the presenter together with the view so its callbacks stop reaching the
        // destroyed layout.
        editInfoPresent.detachView()
    }

    /**
     * State 1 shows the empty view and hides the form, and state 2 hides the empty view. States 3
     * to 6 show that state with a reload action that requests the edit info again.
     */
    override fun showStatus(state: Int) {
        super.showStatus(state)
        when (state) {
            1 -> {
                emptyView.visibility = View.VISIBLE
                scrollView.visibility = View.GONE
                emptyView.showView(state)
            }
            2 -> {
                emptyView.visibility = View.GONE
            }
            3, 4, 5, 6 -> {
                emptyView.showView(state)
                emptyView.setReloadListener {
                    editInfoPresent.loadEditInfo(gamemateId)
                }
            }
        }
    }

    /**
     * 加载编辑订单信息
     */
    fun fillEditInfo(info: OrderEditInfo) {
        // The order of steps matters: the game, area and rank are written to the activity before
        // updateGameInfoViews reads them back.
        gamemateId = info.gamemateId ?: ""
        emptyView.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
        val act = this.activity ?: throw NullPointerException()

        //先填充游戏信息，再填其他信息
        act.bean = info.game
        // Only the first area and the first rank of the loaded game are used.
        info.game?.gameAreas?.let {
            if (!it.isNullOrEmpty()) {
                act.beanArea = info.game?.gameAreas?.get(0)
            }
        }
        info.game?.gameRanks?.let {
            if (!it.isNullOrEmpty()) {
                act.beanRank = info.game?.gameRanks?.get(0)
            }
        }

        voiceLength = info.voiceLength
        voiceKey = info.voiceKey ?: ""
        voiceUrl = info.voiceUrl ?: ""
        updateGameInfoViews()
        // The existing clip is loaded for playback only when both its key and its url are present.
        if (!voiceKey.isEmpty() && !voiceUrl.isEmpty()) {
            applyOrderVoice.goToPlay(voiceUrl, voiceLength, true)
        }

        solgan.setText(info.slogan)
        solgan.clearFocus()
        scrollView.smoothScrollTo(0, 0)

        // The images are replaced wholesale, and then the placeholder is appended if fewer than
        // six remain. Entries that already carry a url are not uploaded again on submit.
        imageList.clear()
        info.images?.let { imageList.addAll(it) }
        refreshImageCount()
    }


    /**
     * Binds one grid cell. The position captured at bind time is what the click callbacks report,
     * and clicks animate from zoomLayout.
     */
    inner class ViewHolder(view: View, private val clickListener: ClickImage): RecyclerView.ViewHolder(view) {
        private var imageView: FrescoThumbnailView = itemView.findViewById(R.id.ivImage)
        private var deleteView: ImageView = itemView.findViewById(R.id.ivDelete)
        private var faceView: TextView = itemView.findViewById(R.id.tvFace)
        private var zoomLayout: RelativeLayout = itemView.findViewById(R.id.zoomRl)

        fun bind(bean: ImageBean, position: Int) {
            // Visibility is reset on every bind because holders are recycled between real and
            // placeholder cells.
            faceView.visibility = View.GONE
            deleteView.visibility = View.VISIBLE
            imageView.setOnClickListener {
                clickListener.onImageAction(zoomLayout, R.id.ivImage, position)
            }
            if(bean == placeholderBean){
                imageView.loadResource(R.drawable.play_ic_order_image_add)
                deleteView.visibility = View.GONE
            } else {
                // tvFace is shown only on the cell at position 0.
                if(position == 0){
                    faceView.visibility = View.VISIBLE
                }
                if(bean.fromLocal){
                    imageView.loadLocalPath(bean.fullUrl, IMUiCommons.getPlaceholderBgRes(""), Resize.avatar.size, Resize.avatar.size)
                } else{
                    imageView.displayUrl(bean.fullUrl, Resize.avatar.size, Resize.avatar.size)
                }
            }
            deleteView.setOnClickListener {
                clickListener.onImageAction(zoomLayout, R.id.ivDelete, position)
            }
        }
    }

    inner class ImageAdapter(private val clickListener: ClickImage): RecyclerView.Adapter<ViewHolder>() {
        /**
         * The count includes the placeholder, so the add cell is a normal item.
         */
        override fun getItemCount(): Int = imageList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder = LayoutInflater.from(context).inflate(R.layout.play_item_order_apply_iamge, parent, false)
            return ViewHolder(holder, clickListener)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(imageList[position], position)
        }

    }

    interface ClickImage {
        /**
         * id is R.id.ivImage for a tap on the picture and R.id.ivDelete for the delete button, and
         * pos indexes imageList.
         */
        fun onImageAction(view: View, id: Int, pos: Int)
    }

    /**
     * Feeds the zoom viewer with one MiroRoPhotoView per real image, read live from imageList.
     */
    private inner class MyPhotoAdapter : PagerAdapter() {
        var primaryView: MiroRoPhotoView? = null
            private set

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Records the visible page so the viewer's back button can trigger its click, which exits
         * the zoom.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            primaryView = `object` as MiroRoPhotoView
        }

        override fun getCount(): Int {
            // Leaves out the trailing placeholder. For example, three images plus the placeholder
            // give 3 pages, while six images with no placeholder give 6.
            if(imageList[imageList.size - 1] == placeholderBean){
                return imageList.size - 1
            } else{
                return imageList.size
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = MiroRoPhotoView(context)
            val bean = imageList[position]
            if(bean.fromLocal){
                val uri = Uri.parse(UriUtils.toFileUri(bean.fullUrl))
                photoView.bindView(context, uri.toString())
            } else{
                photoView.bindView(context,bean.fullUrl)
            }
            container.addView(photoView)
            // Tapping a photo zooms back out to the grid cell at the same position.
            photoView.setViewClickListener {
                zoomHelper?.exitZoom(position)
            }
            return photoView
        }
    }

    companion object {
        /**
         * These bundle keys must match the ones onCreate reads.
         */
        fun newInstance(fromEdit: Boolean, gamemateId: String): ApplyPlayOrderFragment {
            val fragment = ApplyPlayOrderFragment()
            val bundle = Bundle()
            bundle.putBoolean("fromEdit", fromEdit)
            bundle.putString("gamemateId", gamemateId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
