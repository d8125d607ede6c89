/*
 * A compound view that records one voice clip and then plays it back, switching between a record
 * panel and a play panel. A click on the record button asks for audio and storage permissions,
 * starts a VoiceRecorder and a 60-second timer, and a second click stops it; stopRecord checks the
 * returned duration and the output file, reports them through VoiceRecorderCallback, then loads
 * the clip with goToPlay. Playback goes through the VoiceManager singleton, either by path (a clip
 * passed to goToPlay with fromedit true) or by Uri (a fresh recording), while a countdown timer
 * and a ValueAnimator update the remaining time and the waveform. The flag isHandled is false only
 * while recording, and canPlay is false from a play click until playback stops; the visibility of
 * the two panels decides which flag isRecordingOrPlay and toPauseStopRecord read.
 */
package tv.miroro.play.ui.apply

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.checker.DoubleChecker

import java.io.File

import tv.miroro.athena.utils.VoiceRecorder
import tv.miroro.play.R
import tv.miroro.play.kotlin.KtExtention
import tv.miroro.play.utils.VoiceManager
import tv.miroro.play.widget.VoicePlayAnimView
import tv.miroro.zues.utils.T
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

/**
 * des:录音控件
 */
class ApplyOrderVoiceView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Limits in seconds: stopRecord rejects durations from 0 to MIN_LENGTH - 1, and MAX_LENGTH
     * sets the recording timer to 60000 ms.
     */
    companion object {
        // 录音最小时长（秒）
        const val MIN_LENGTH = 5
        // 录音最大时长（秒）
        const val MAX_LENGTH = 60
    }

    // 录音倒计时器
    private var recordTimer: CountDownTimer? = null
    // 播放倒计时器
    private var playTimer: CountDownTimer? = null
    // 语音录制
    private var voiceRecorder: VoiceRecorder? = null
    // 点击录音的时间
    private var recordStartTime = 0L
    // 录音回调
    private var recordCallback: VoiceRecorderCallback? = null
    //当前语音的时长（秒）
    private var voiceTimeLength: Int = 0

    /**
     * Assigned once in initView, which runs from init, so the rest of the class dereferences them
     * with !!.
     */
    private var recordLayout: LinearLayout? = null
    private var playLayout: LinearLayout? = null
    private var tvRecordTime: TextView? = null
    private var tvRecordContent: TextView? = null
    private var tvPlayTime: TextView? = null
    private var ivRecord: ImageView? = null
    private var ivDelete: ImageView? = null
    private var ivPlay: ImageView? = null
    //录音或者播放的语音是新录制的还是上次编辑保存的
    private var fromEdit = false

    /**
     * Started by recordStatus(true), stopped by recordStatus(false) and set to null on detach,
     * after which recordStatus shows static images instead.
     */
    private var recordAnim: AnimationDrawable? = null
    private var recordLeftAnim: AnimationDrawable? = null
    private var recordRightAnim: AnimationDrawable? = null

    /**
     * One animator shared by every playback; its fraction from 0 to 1 scales the waveform view
     * over the clip length. It is set to null on detach, so later playback shows no waveform
     * animation.
     */
    private var voiceAnimator: ValueAnimator? = ValueAnimator.ofFloat(0f, 1f)

    private val permissionChecker = DoubleChecker()

    /**
     * canPlay true means the next play click starts playback; isHandled true means the recorder is
     * idle; voicePath empty means no clip is loaded and both play methods do nothing.
     */
    private var canPlay = true
    private var isHandled = true
    private var voicePath = ""


    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflated without attaching and added by addView at the end; the starting state shows
        // only the record panel with the timer hidden.
        val view = LayoutInflater.from(context).inflate(R.layout.play_view_apply_order_voice, this, false)
        ivPlay = view.findViewById(R.id.ivplay)
        ivDelete = view.findViewById(R.id.ivPlayDelete)
        ivRecord = view.findViewById(R.id.ivClickRecord)
        tvPlayTime = view.findViewById(R.id.tvplayTime)
        tvRecordContent = view.findViewById(R.id.tvRecordContent)
        tvRecordTime = view.findViewById(R.id.tvRecordTime)
        playLayout = view.findViewById(R.id.llPlayVoice)
        recordLayout = view.findViewById(R.id.llrecord)

        recordLayout!!.visibility = View.VISIBLE
        tvRecordTime!!.visibility = View.INVISIBLE
        tvRecordContent!!.text = context.getString(R.string.play_str_open_record)
        playLayout!!.visibility = View.GONE

        ivRecord!!.setOnClickListener(this)
        ivDelete!!.setOnClickListener(this)
        ivPlay!!.setOnClickListener(this)

        // The safe cast leaves the field null if the drawable is not an AnimationDrawable, and
        // recordStatus then falls back to a static image.
        recordAnim = ContextCompat.getDrawable(context, R.drawable.play_anim_recording) as? AnimationDrawable
        recordLeftAnim = ContextCompat.getDrawable(context, R.drawable.play_anim_recording_left) as? AnimationDrawable
        recordRightAnim = ContextCompat.getDrawable(context, R.drawable.play_anim_recording_left) as? AnimationDrawable

        addView(view)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClickRecord -> {
                //录音前点击触发的是开始录音，录音后点击触发的是停止录音
                if (isHandled) {
                    clickRecord()
                } else {
                    stopRecord()
                }
            }
            R.id.ivplay -> {
                //播放前点击触发的是播放语音，播放后点击触发的是停止播放
                if (canPlay) {
                    // Cleared before the asynchronous start, so a second click before playback
                    // begins goes to stopPlay.
                    canPlay = false
                    if (fromEdit) {
                        //播放上次编辑保存的语音
                        playFromPath()
                    } else {
                        //播放新录制的语音文件
                        playFromUri()
                    }
                } else {
                    stopPlay()
                }
            }
            R.id.ivPlayDelete -> {
                //删除前弹窗确认
                val dialog = SweetAlertDialog(context, 0)
                // On confirm the clip fields are reset, the player is released, the record panel
                // returns and the listener hears onRecordDeleted.
                dialog
                        .setCancelClickListener(SweetAlertDialog.OnSweetClickListener { _ -> dialog.dismiss() })
                        .setConfirmClickListener(SweetAlertDialog.OnSweetClickListener { _ ->
                            voiceTimeLength = 0
                            voicePath = ""
                            fromEdit = false
                            VoiceManager.getInstance().release()
                            recordStatus(false)
                            recordCallback?.onRecordDeleted()
                            dialog.dismiss()
                        })
                        .setCancelText(KtExtention.getStringById(R.string.play_str_cancel))
                        .setConfirmText(KtExtention.getStringById(R.string.play_str_delete))
                        .setConfirmColor("#FF5959")
                        .setContent(KtExtention.getStringById(R.string.play_str_sure_delete_voice))
                        .show()

            }

        }
    }

    /**
     * 停止播放
     */
    private fun stopPlay() {
        // Releases the player, restores the play icon and full length, and nulls the timer so
        // startPlayTimer builds a new one next time.
        VoiceManager.getInstance().release()
        playStatus(false, voiceTimeLength)
        playTimer?.let {
            it.cancel()
            playTimer = null
        }
        canPlay = true
    }

    /**
     * 播放上次编辑保存的语音
     */
    private fun playFromPath() {
        // If no clip is loaded, canPlay stays false from onClick, so the next click goes to
        // stopPlay, which sets it back to true.
        if (voicePath.isNotEmpty() && voiceTimeLength != 0) {
            VoiceManager.getInstance().play(context, voicePath, object : VoiceManager.OnPlayVoiceListener {
                override fun onError(msg: String) {
                    // Resetting canPlay lets a later click try playback again.
                    canPlay = true
                }

                override fun onStartDownload(hadDownload: Boolean) {
                }

                override fun onPlayStart() {
                    // Shows the pause icon and counts down from the stored clip length, not from
                    // the player's own duration.
                    playStatus(true, 0)
                    canPlay = false
                    startPlayTimer(voiceTimeLength)
                }

                override fun onPlayComplete() {
                    // Restores the idle play panel and drops the countdown when the player reports
                    // the end.
                    playStatus(false, voiceTimeLength)
                    canPlay = true
                    playTimer?.let {
                        it.cancel()
                        playTimer = null
                    }

                }
            })
        }
    }

    /**
     * 播放新录制的语音文件
     */
    private fun playFromUri() {
        if (voicePath.isNotEmpty() && voiceTimeLength != 0) {

            // The stored path is parsed as a Uri here, since new recordings reach goToPlay with
            // fromedit false.
            VoiceManager.getInstance().playUri(Uri.parse(voicePath), object : VoiceManager.OnPlayVoiceListener {
                override fun onError(msg: String) {
                    canPlay = true
                }

                override fun onStartDownload(hadDownload: Boolean) {
                }

                override fun onPlayStart() {
                    playStatus(true, 0)
                    canPlay = false
                    startPlayTimer(voiceTimeLength)
                }

                override fun onPlayComplete() {
                    playStatus(false, voiceTimeLength)
                    canPlay = true
                    playTimer?.let {
                        it.cancel()
                        playTimer = null
                    }

                }
            }, false)
        }
    }

    /**
     * Public entry for starting a recording: asks for microphone and storage access, shows a
     * rationale dialog when the library requests one, and shows a toast if access is denied.
     */
    fun clickRecord() {
        AndPermission
                .with(context)
                .permission(Permission.RECORD_AUDIO, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
                .rationale(Rationale { context, permissions, executor ->
                    val grantedMessage = Permission.transformText(context, permissions)
                    // The granted permission names are joined one per line into the rationale
                    // message.
                    val message = context.getString(tv.miroro.athena.R.string.im_permissions_rationale, TextUtils.join("\n", grantedMessage))
                    val weakDialog = SweetAlertDialog(context)
                    weakDialog.setCancelClickListener(SweetAlertDialog.OnSweetClickListener {
                        (weakDialog ?: return@OnSweetClickListener).dismissDialog()
                        // Cancel aborts the permission request; confirm at the later listener lets
                        // it continue.
                        executor.cancel()
                    })
                            .setConfirmClickListener(SweetAlertDialog.OnSweetClickListener {
                                (weakDialog ?: return@OnSweetClickListener).dismissDialog()
                                executor.execute()
                            })
                            .setCancelText(KtExtention.getStringById(tv.miroro.athena.R.string.im_cancel))
                            .setConfirmText(KtExtention.getStringById(tv.miroro.athena.R.string.im_permissions_continue))
                            .setContent(message)
                            .setCanceledOnTouchOutside(false)
                    weakDialog.show()
                })
                .onGranted(Action {
                    val currentTime = System.currentTimeMillis()
                    // Debounce: a grant within 2000 ms of the last start is ignored, e.g. a start
                    // at 10000 ms and a grant at 11500 ms gives 1500, so isHandled stays true and
                    // nothing records.
                    if (currentTime - recordStartTime > 2000) {
                        this@ApplyOrderVoiceView.recordStartTime = currentTime
                        isHandled = false
                        startRecord()
                    }
                })
                .onDenied(Action {
                    T.show(R.string.play_permissions_audio)
                })
                .start()
    }

    /**
     * 开始录音
     */
    private fun startRecord() {
        // The recorder is created once and reused; on any failure the state is rolled back to
        // idle, a failure toast is shown and the timer is dropped.
        try {
            if (voiceRecorder == null) {
                voiceRecorder = VoiceRecorder()
            }
            voiceRecorder!!.startRecord2(context)
            startRecordTimer()
            recordStatus(true)
        } catch (e: Exception) {
            e.printStackTrace()
            isHandled = true
            voiceRecorder!!.cancelRecord()
            recordStatus(false)
            T.show(context, tv.miroro.athena.R.string.im_record_view_failed)
            recordTimer?.let {
                it.cancel()
                recordTimer = null
            }
        }
    }

    private fun startRecordTimer() {
        // Built only when null; stopRecord and the failure path null it so each recording gets a
        // fresh 60-second timer.
        if (recordTimer == null) {
            recordTimer = object : CountDownTimer((MAX_LENGTH * 1000).toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Counts up from the remaining time: with 45000 ms left, (60000 - 45000) /
                    // 1000 shows 15 seconds.
                    val second = ((MAX_LENGTH * 1000 - millisUntilFinished) / 1000).toInt()
                    tvRecordTime!!.text = (KtExtention.formatCountdown(second.toLong()))
                }

                override fun onFinish() {
                    // At the limit the hint is shown and the recording is stopped the same way as
                    // a manual click.
                    T.show(context.getString(tv.miroro.athena.R.string.im_voice_record_max_hint, MAX_LENGTH))
                    isHandled = true
                    stopRecord()
                }
            }
            recordTimer!!.start()
        }
    }

    private fun startPlayTimer(timeLength: Int) {
        if (playTimer == null) {
            // Shows remaining seconds: with a 12-second clip and 8999 ms left, 8999 / 1000 shows
            // 8; onFinish is empty because onPlayComplete restores the panel.
            playTimer = object : CountDownTimer((timeLength * 1000).toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val second = (millisUntilFinished / 1000).toInt()
                    tvPlayTime!!.text = (KtExtention.formatCountdown(second.toLong()))
                }

                override fun onFinish() {

                }
            }
            playTimer!!.start()
            //音频播放动画
            voiceAnimator?.run {
                // Duration matches the clip so the fraction runs from 0 to 1 over playback; the
                // listener looks up the waveform view on each frame.
                duration = timeLength.toLong() * 1000
                addUpdateListener { valueAnimator ->
                    val path: VoicePlayAnimView? = findViewById(R.id.voicePlayAnimView)
                    path?.visibility = View.VISIBLE
                    path?.setScale(valueAnimator.animatedFraction)
                }
                start()
            }

        }
    }

    /**
     * 停止录音
     */
    private fun stopRecord() {
        // Marks the recorder idle and cancels the timer first, so its onFinish cannot call this
        // method again; with no recorder the method returns here.
        isHandled = true
        recordTimer?.let {
            it.cancel()
            recordTimer = null
        }
        var duration = -3
        voiceRecorder?.let {
            duration = it.stopRecord2()
        } ?: return

        // Negative codes from stopRecord2 are failures (-1 file error, -2 record failure) and a
        // duration of 0 to 4 is too short; e.g. 3 falls in 0..4 and is rejected, 5 is accepted.
        // Each rejection returns to the idle record panel.
        if (duration == -1) {
            T.show(tv.miroro.athena.R.string.im_record_view_file_error)
            recordStatus(false)
        } else if (duration == -2) {
            T.show(tv.miroro.athena.R.string.im_record_view_failed)
            recordStatus(false)
        } else if (duration in 0..MIN_LENGTH - 1) {
            T.show(context.getString(tv.miroro.athena.R.string.im_record_view_length_error, MIN_LENGTH))
            recordStatus(false)
        } else {
            val path = getRecordPath()
            val file = File(path)
            // Even with a valid duration the output file must exist, be a file and have content
            // before anything is reported.
            if (!file.exists() || file.isDirectory || file.length() <= 0) {
                T.show(tv.miroro.athena.R.string.im_record_view_failed)
                return
            }
            if (recordCallback != null) {
                recordCallback!!.onRecordFinished(getRecordPath(), duration)
            }
            // New recordings are loaded with fromedit false, so the play click uses playFromUri.
            goToPlay(getRecordPath(), duration, false)
        }
    }

    /**
     * @return 返回录音文件路径
     */
    private fun getRecordPath(): String {
        // Returns the recorder's output file path, or an empty string unless that file exists and
        // is not a directory; requires voiceRecorder to be set.
        var path = ""
        val file = voiceRecorder!!.getOutputFile()
        if (file != null && file.exists() && !file.isDirectory) {
            path = file.absolutePath
        }
        return path
    }

    /**
     * Resets both flags and stops every animation, timer and the recorder, so no callback touches
     * the view after it leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isHandled = true
        canPlay = true
        voiceAnimator?.run {
            cancel()
        }
        voiceAnimator = null
        recordAnim?.run {
            stop()
            recordAnim = null
        }

        recordLeftAnim?.run {
            stop()
            recordLeftAnim = null
        }

        recordRightAnim?.run {
            stop()
            recordRightAnim = null
        }

        recordTimer?.let {
            it.cancel()
            recordTimer = null
        }
        playTimer?.let {
            it.cancel()
            playTimer = null
        }

        voiceRecorder?.run {
            cancelRecord()
            release()
            voiceRecorder = null
        }
    }

    /**
     * 设置录音回调
     */
    fun setVoiceListener(listener: VoiceRecorderCallback) {
        recordCallback = listener
    }

    /**
     * onRecordFinished receives the file path and length in seconds only after stopRecord's checks
     * pass; onRecordDeleted follows the delete confirmation.
     */
    interface VoiceRecorderCallback {
        fun onRecordFinished(filePath: String, timeLength: Int)
        fun onRecordDeleted()
    }

    /**
     * 跳转到播放
     *
     * @param voiceFilePath 文件录音路径
     * @param voiceTimeLength 音频时长
     * @param fromedit 是否进入编辑详情
     */
    fun goToPlay(voiceFilePath: String, voiceTimeLength: Int, fromedit: Boolean) {
        // Public loader for a clip: stores it and shows the idle play panel; fromedit true makes
        // playback use VoiceManager.play with the path, false uses playUri.
        fromEdit = fromedit
        voicePath = voiceFilePath
        this.voiceTimeLength = voiceTimeLength
        playStatus(false, voiceTimeLength)
    }

    /**
     * Both branches show the play panel; the idle branch also cancels the waveform animator, shows
     * the full length and hides the waveform view, which the layout must contain because of the
     * !!.
     */
    fun playStatus(playing: Boolean, voiceTimeLength: Int) {
        if (playing) {
            //播放
            recordLayout!!.visibility = View.GONE
            playLayout!!.visibility = View.VISIBLE
            ivPlay!!.setImageResource(R.drawable.play_ic_pause_voice)
        } else {
            recordLayout!!.visibility = View.GONE
            playLayout!!.visibility = View.VISIBLE
            ivPlay!!.setImageResource(R.drawable.play_ic_play_voice)
            voiceAnimator?.run {
                cancel()
            }
            tvPlayTime!!.text = KtExtention.formatCountdown(voiceTimeLength.toLong())
            val path: VoicePlayAnimView? = findViewById(R.id.voicePlayAnimView)
            path!!.visibility = View.GONE

        }
    }

    /**
     * The recording branch starts each animation or sets a static fallback, shows the stop text
     * and the timer; the idle branch stops the animations and resets the icon, text and timer
     * text.
     */
    fun recordStatus(recording: Boolean) {
        if (recording) {
            //录音
            playLayout!!.visibility = View.GONE
            recordLayout!!.visibility = View.VISIBLE
            if (recordAnim != null) {
                ivRecord!!.setImageDrawable(recordAnim)
                recordAnim!!.start()
            } else {
                ivRecord!!.setImageResource(R.drawable.play_ic_start_recording_5)
            }

            if (recordLeftAnim != null) {
                val ivRecordLeft: ImageView? = findViewById(R.id.ivRecordLeft)
                ivRecordLeft!!.setImageDrawable(recordLeftAnim)
                recordLeftAnim!!.start()
            } else {
                val ivRecordLeft: ImageView? = findViewById(R.id.ivRecordLeft)
                ivRecordLeft!!.setImageResource(R.drawable.play_ic_record_left1)
            }

            if (recordRightAnim != null) {
                val ivRecordRight: ImageView? = findViewById(R.id.ivRecordRight)
                ivRecordRight!!.setImageDrawable(recordRightAnim)
                recordRightAnim!!.start()
            } else {
                val ivRecordRight: ImageView? = findViewById(R.id.ivRecordRight)
                ivRecordRight!!.setImageResource(R.drawable.play_ic_record_left1)
            }
            tvRecordContent!!.text = KtExtention.getStringById(R.string.play_str_stop_record)
            tvRecordTime!!.visibility = View.VISIBLE
        } else {
            recordAnim?.run {
                stop()
            }
            recordLeftAnim?.run {
                stop()
            }
            recordRightAnim?.run {
                stop()
            }
            ivRecord!!.clearAnimation()
            ivRecord!!.setImageResource(R.drawable.play_ic_start_record)
            tvRecordContent!!.text = (KtExtention.getStringById(R.string.play_str_open_record))
            tvRecordTime!!.visibility = View.INVISIBLE
            tvRecordTime!!.text = ""
            playLayout!!.visibility = View.GONE
            recordLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * 判断是否播放或者录制中，如果是，则暂停录制或播放
     */
    fun toPauseStopRecord() {
        // Panel visibility decides which state applies: a running recording goes through
        // stopRecord, which may still report a finished clip, and running playback goes through
        // stopPlay.
        if (recordLayout?.visibility == View.VISIBLE) {
            if (isHandled == false) {
                stopRecord()
            }
        } else if (playLayout?.visibility == View.VISIBLE) {
            if (!canPlay) {
                stopPlay()
            }
        }
    }

    /**
     * 判断是否正在播放或者录制中
     */
    fun isRecordingOrPlay(): Boolean {
        // True only while recording on the record panel or while canPlay is false on the play
        // panel.
        if (recordLayout?.visibility == View.VISIBLE) {
            return isHandled == false
        } else if (playLayout?.visibility == View.VISIBLE) {
            return !canPlay
        } else {
            return false
        }
    }
}
