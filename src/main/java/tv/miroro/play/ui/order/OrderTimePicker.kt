/*
 * Presents a bottom-anchored dialog with three wheels for picking a day, an hour and a
 * quarter-hour minute, and reports the choice to an OnPickListener. newInstance stores the day
 * list and initial selection in arguments and keeps the listener in a field. onCreate turns those
 * arguments into wheel indices, and onViewCreated builds the wheels and selects those indices.
 * Confirm dismisses the dialog and passes the day index, hour and minute value to the listener.
 */
package tv.miroro.play.ui.order

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.miroro.play.R
import tv.miroro.play.ui.base.BaseDialog
import tv.miroro.widget.wheelview.adapter.ArrayWheelAdapter
import tv.miroro.widget.wheelview.adapter.WeekWheelAdapter
import tv.miroro.widget.wheelview.common.WeekWheelData
import tv.miroro.widget.wheelview.widget.WheelView

class OrderTimePicker : BaseDialog(), View.OnClickListener {

    /**
     * Filled from the weekData argument in onCreate and used as the day wheel's data, so the day
     * index given to the listener points into the caller's list.
     */
    private val weekData = ArrayList<WeekWheelData>()
    private var dayWheel: WheelView<WeekWheelData>? = null
    private var hourWheel: WheelView<String>? = null
    private val hourStrings = ArrayList<String>()
    private var minuteWheel: WheelView<String>? = null
    private val minuteStrings = ArrayList<String>()
    private var pickListener: OnPickListener? = null
    /**
     * These hold wheel positions rather than raw values: for hours the position equals the hour,
     * but selectMinute is an index into minuteStrings.
     */
    private var selectDay: Int = 0
    private var selectHour: Int = 0
    private var selectMinute: Int = 0

    /**
     * Builds zero-padded labels: 24 hours from "00" to "23", and four minutes, "00", "15", "30"
     * and "45".
     */
    init {
        (0..23).forEach {
            val hour = if (it <= 9) "0$it" else it.toString()
            hourStrings.add(hour)
        }

        (0..59 step 15).forEach {
            val minute = if (it <= 9) "0$it" else it.toString()
            minuteStrings.add(minute)
        }
    }

    interface OnPickListener {
        /**
         * dayIndex and hour are wheel positions (the hour position equals the hour), while minute
         * is the parsed label, one of 0, 15, 30 or 45.
         */
        fun onPicked(dayIndex: Int, hour: Int, minute: Int)
    }

    companion object {
        fun newInstance(weekData: ArrayList<WeekWheelData>, selectDay: Int, selectHour: Int, selectMinute: Int, listener: OnPickListener?) = OrderTimePicker().apply {
            val bundle = Bundle()
            bundle.putSerializable("weekData", weekData)
            // Values outside these ranges are left out of the bundle, so onCreate reads them as 0;
            // a selectDay outside 0..1 is dropped the same way.
            if (selectDay in 0..1) {
                bundle.putInt("selectDay", selectDay)
            }
            if (selectHour in 0..23) {
                bundle.putInt("selectHour", selectHour)
            }
            if (selectMinute in 0..59) {
                bundle.putInt("selectMinute", selectMinute)
            }
            arguments = bundle
            // The listener is held only in this field, not in the arguments, so it is not restored
            // along with them.
            pickListener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // weekData is required: if the argument is missing or not a list, the !! throws here.
        weekData.addAll((arguments?.get("weekData") as? ArrayList<WeekWheelData>)!!)
        selectDay = arguments?.getInt("selectDay") ?: 0
        selectHour = arguments?.getInt("selectHour") ?: 0
        val minute = arguments?.getInt("selectMinute") ?: 0
        val minuteString = if (minute <= 9) "0$minute" else minute.toString()
        // Maps the minute to a wheel index. For 30, "30" is at index 2. For 20 there is no label,
        // so 20 / 15 gives 1, the "15" entry. For 5, "05" is also absent, giving 0.
        selectMinute = minuteStrings.indexOf(minuteString).takeIf { it >= 0 } ?: minute / 15
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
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
        return inflater.inflate(R.layout.play_dialog_order_time_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        dayWheel = view.findViewById(R.id.wvDay)
        hourWheel = view.findViewById(R.id.wvHour)
        minuteWheel = view.findViewById(R.id.wvMinute)

        // The day wheel does not loop, so its position stays within weekData; the hour and minute
        // wheels below loop around.
        dayWheel?.apply {
            val adapter = WeekWheelAdapter(context)
            setWheelAdapter(adapter)
            setWheelSize(3)
            setWheelData(weekData)
            setSkin(WheelView.Skin.None)
            val style = WheelView.WheelViewStyle().apply {
                selectedTextColor = Color.parseColor("#FF484848")
                textColor = Color.parseColor("#FF6B6B6B")
            }
            setStyle(style)

            setLoop(false)
            setWheelClickable(false)
            setSelection(selectDay)
        }

        hourWheel?.apply {
            ArrayWheelAdapter<String>(context).let {
                setWheelAdapter(it)
                setWheelSize(3)
                setWheelData(hourStrings)
                setSkin(WheelView.Skin.None)
                val style = WheelView.WheelViewStyle().apply {
                    selectedTextColor = Color.parseColor("#FF484848")
                    textColor = Color.parseColor("#FF6B6B6B")
                    strokeWidth = 1
                }
                setStyle(style)
                setLoop(true)
                setWheelClickable(false)

                setSelection(selectHour)
            }
        }

        minuteWheel?.apply {
            ArrayWheelAdapter<String>(context).let {
                setWheelAdapter(it)
                setWheelSize(3)
                setWheelData(minuteStrings)
                setSkin(WheelView.Skin.None)
                val style = WheelView.WheelViewStyle().apply {
                    selectedTextColor = Color.parseColor("#FF484848")
                    textColor = Color.parseColor("#FF6B6B6B")
                    strokeWidth = 1
                }
                setStyle(style)
                setLoop(true)
                setWheelClickable(false)

                setSelection(selectMinute)
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCancel -> {
                dismissAllowingStateLoss()
            }
            R.id.tvConfirm -> {
                // Dismisses first and then reads the current positions; the minute position is
                // turned back into its value through minuteStrings.
                dismissAllowingStateLoss()
                pickListener?.onPicked(dayWheel!!.currentPosition, hourWheel!!.currentPosition, minuteStrings[minuteWheel!!.currentPosition].toInt())
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Sets the width to the display's pixel width, matching the full-width layout from
        // onCreateDialog, and keeps the window's current height.
        val point = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(point)
        dialog!!.window?.setLayout(point.widthPixels, dialog!!.window!!.attributes.height)
    }
}
