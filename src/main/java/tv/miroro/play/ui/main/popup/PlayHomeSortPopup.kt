/*
 * Shows a dropdown list of TargetBean names as wide as the screen, with the selected row's text in
 * green and the others in black. Tapping a row stores its index, redraws the list, passes the
 * position and bean to the listener given to setListener, and then dismisses the popup. The height
 * wraps the content for up to six items; with more items the height is fixed and the list scrolls.
 */
package tv.miroro.play.ui.main.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import kotlinx.android.synthetic.main.play_popup_play_home_sort.view.*
import tv.miroro.play.R
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.play.kotlin.dpToPx
import tv.miroro.play.kotlin.getScreenSize
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter

class PlayHomeSortPopup constructor(context: Context, data: ArrayList<TargetBean>) : PopupWindow(context) {
    /**
     * Starts at 0, so the first row is highlighted until a tap; bindViewAt compares each row's
     * position against this value.
     */
    var selectedIndex: Int = 0
    private var listener: OnSortListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.play_popup_play_home_sort, null, false)
        contentView = view
        view.apply {
            rv.layoutManager = LinearLayoutManager(context)
            rv.adapter = object : CommonRecyclerViewAdapter<TargetBean>(data, R.layout.play_item_sort_item, object : OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    selectedIndex = position
                    // Rebinds every row, so the row that was highlighted before turns black again
                    // and only the tapped row is green.
                    rv.adapter?.notifyDataSetChanged()
                    this@PlayHomeSortPopup.listener?.onSort(position, data[position])
                    dismiss()
                }
            }) {
                override fun bindViewAt(holder: ViewHolder?, bean: TargetBean?, position: Int) {
                    if (selectedIndex == position) {
                        holder?.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.play_selected_green))
                    } else {
                        holder?.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.play_first_black))
                    }
                    holder?.setText(R.id.tvName, bean?.name)
                }

                override fun bindView(holder: ViewHolder?, bean: TargetBean?) {
                }
            }
        }
        width = getScreenSize().x
        // With seven or more items the height is fixed at six 44dp rows plus 6, so the remaining
        // rows are reached by scrolling the list.
        height = if (data.size <= 6) WindowManager.LayoutParams.WRAP_CONTENT else dpToPx(44f) * 6 + 6
        isOutsideTouchable = true
        isFocusable = true
        // A fully transparent background, so only the inflated layout is drawn.
        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = R.style.play_popup_vertical_animation
    }

    fun setListener(listener: OnSortListener) {
        this.listener = listener
    }

    /**
     * The width is read only once, in init; calling this picks up the current screen width.
     */
    fun refreshWidth() {
        width = getScreenSize().x
    }
}
