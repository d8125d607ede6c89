/*
 * A full-width popup that shows filters as a three-column grid. Each filter adds a full-width
 * title row followed by its items. Tapping an item, or calling toggleTarget, makes it the single
 * choice for its filter, or clears that choice if it was already chosen. selectedTargets holds the
 * live choices, and every dismissal reports them. notifySelectListener compares the choices with
 * reportedTargetKeys, updates that map, and passes it to the listener with a changed flag and the
 * count. The height is estimated from the number of filters and items, then capped.
 */
package tv.miroro.play.ui.main.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import tv.miroro.play.R
import tv.miroro.play.data.bean.FilterBean
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.play.kotlin.dpToPx
import tv.miroro.play.kotlin.getScreenSize
import tv.miroro.play.widget.CommonItemDecoration
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter

/**
 * A null filterList gives an empty grid and empty maps.
 */
class PlayHomeSelectPopup(context: Context, filterList: ArrayList<FilterBean>?) : PopupWindow(context), View.OnClickListener {
    val context: Context = context
    /**
     * Keyed by filter targetKey, holding the selected item or null; keys are set up front, so entries
     * are replaced and never added later.
     */
    private val selectedTargets = mutableMapOf<String, TargetBean?>()
    /**
     * The last targetKeys sent to the listener, per filter targetKey, used to tell whether a dismiss
     * changed anything.
     */
    private val reportedTargetKeys = mutableMapOf<String, String?>()
    private var selectListener: OnSelectListener? = null
    /**
     * Counts filters that have a choice, not items. It is refreshed only by updateSelectedCount.
     */
    private var selectedCount: Int = 0
    private var confirmView: TextView? = null
    private var resetView: TextView? = null
    var adapter: SelectAdapter? = null
        private set

    init {
        // A flat list in which type 0 is a filter title and type 1 is an item. Each title is
        // followed by its filter's items.
        val selectBeans = mutableListOf<SelectBean>()
        filterList?.forEach { filter ->
            selectBeans.add(SelectBean(0, filter.name, null))
            // A filter with a null targetKey still gets a title row but no map entry.
            filter.targetKey?.let {
                reportedTargetKeys[it] = null
                selectedTargets[it] = null
            }
            filter.items?.forEach {
                // Stamps each item with its filter's key. The click handler and toggleTarget use
                // this key to index selectedTargets. Items of a filter with a null targetKey get a
                // null type and can never be selected.
                it.type = filter.targetKey
                selectBeans.add(SelectBean(1, null, it))
            }
        }
        val rvView = LayoutInflater.from(context).inflate(R.layout.play_popup_play_home_select, null, false)
        contentView = rvView
        val rvSelect = rvView.findViewById<RecyclerView>(R.id.rv)
        val layoutManager = GridLayoutManager(context, 3)
        // title rows span the whole grid width
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Looks up the row type by adapter position. Title rows take all 3 columns and
                // every other row takes 1.
                return when (selectBeans[position].type) {
                    0 -> 3
                    else -> 1
                }
            }
        }
        rvSelect.layoutManager = layoutManager
        rvSelect.addItemDecoration(CommonItemDecoration(layoutManager, 15f.dpToPx()))
        adapter = SelectAdapter(selectBeans, object : OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                // Taps on title rows are ignored.
                val selectBean = selectBeans[position]
                if (selectBean.type == 1) {
                    selectBean.target?.let {
                        val targetKey = it.type
                        if (targetKey != null) {
                            // Tapping the current choice clears it, and tapping another item of
                            // the same filter replaces it. This leaves at most one choice per
                            // filter.
                            if (selectedTargets[targetKey] == it) {
                                selectedTargets[targetKey] = null
                            } else {
                                selectedTargets[targetKey] = it
                            }
                        }
                    }
                    updateSelectedCount()
                    // The whole list is rebound because the cell of the previous choice also
                    // changes colour.
                    adapter?.notifyDataSetChanged()
                }
            }

        })
        rvSelect.adapter = adapter
        confirmView = rvView.findViewById<TextView>(R.id.tvConfirm)
        resetView = rvView.findViewById<TextView>(R.id.tvReset)
        confirmView?.setOnClickListener(this)
        resetView?.setOnClickListener(this)
        // All entries start as null, so the confirm label starts with no count.
        updateSelectedCount()
        width = getScreenSize().x
        // Starts from 21dp plus 2 px. Each filter adds a 51dp title plus 42dp for each started row
        // of three items, and 40dp is added at the end. For example, filters with 4 and 3 items
        // give 2 and 1 rows, so 21 + 2×51 + 3×42 + 40 = 289dp, which is under the 366dp cap.
        var realHeight = 21f.dpToPx() + 2
        val maxHeight = 366f.dpToPx()
        val itemHeight = 42f.dpToPx()
        val titleH = 51f.dpToPx()
        filterList?.forEach {
            realHeight += titleH
            it.items?.let {
                val line = Math.ceil(it.size * 1.0 / 3)
                realHeight += line.toInt() * itemHeight
            }
        }
        realHeight += 40f.dpToPx()
        height = if (realHeight <= maxHeight) realHeight else maxHeight
        isOutsideTouchable = true
        // A focusable popup with a background drawable set is dismissed by outside touches, and
        // that dismissal also goes through dismiss() and reports.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        animationStyle = R.style.play_popup_vertical_animation
    }

    /**
     * Counts the non-null entries. For example, two filters with a choice give the label argument
     * "(2)", while zero gives the label without a count.
     */
    private fun updateSelectedCount(): Int {
        var count = 0
        selectedTargets.entries.forEach {
            if (it.value != null) {
                count++
            }
        }
        if (count == 0) confirmView?.text = context.getString(R.string.play_str_confirm_x, "") else confirmView?.text = context.getString(R.string.play_str_confirm_x, "($count)")
        selectedCount = count
        return count
    }

    /**
     * Confirm only dismisses, because choices are already applied live. Reset clears every filter
     * first, so the report sends all-null keys.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvConfirm -> {
                dismiss()
            }
            R.id.tvReset -> {
                selectedTargets.entries.forEach {
                    it.setValue(null)
                }
                adapter?.notifyDataSetChanged()
                // Recounted before dismiss() so that the reported count is 0.
                updateSelectedCount()
                dismiss()
            }
        }
    }

    /**
     * Every dismissal, including confirm, reset and outside touches, reports the current choices
     * to the listener.
     */
    override fun dismiss() {
        super.dismiss()
        notifySelectListener()
    }

    /**
     * The listener receives reportedTargetKeys itself, and this popup keeps changing that map on
     * later reports. hasChanged is true when any filter's chosen key differs from what was last
     * reported. For example, a filter that was reported as null and now has a choice is updated
     * and marks the report as changed.
     */
    private fun notifySelectListener() {
        var hasChanged = false
        selectedTargets.entries.forEach {
            val key = it.key
            val selected = it.value
            val reportedKey = reportedTargetKeys[key]
            // Compares the chosen item's own targetKey, not the filter key, with the value last
            // reported for that filter.
            if (reportedKey != selected?.targetKey) {
                reportedTargetKeys[key] = selected?.targetKey
                hasChanged = true
            }
        }
        // selectedCount is the value from the most recent updateSelectedCount call.
        selectListener?.onSelect(reportedTargetKeys, hasChanged, selectedCount)
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.selectListener = listener
    }

    /**
     * Toggles by the item's stamped filter key, as a tap does, but reports right away instead of
     * waiting for a dismiss. A null bean or a null type does nothing.
     */
    fun toggleTarget(targetBean: TargetBean?) {
        targetBean?.let {
            val type = targetBean.type
            if (type != null) {
                if (selectedTargets[type] != targetBean) {
                    selectedTargets[type] = targetBean
                } else {
                    selectedTargets[type] = null
                }
                updateSelectedCount()
                adapter?.notifyDataSetChanged()
                notifySelectListener()
            }
        }
    }

    fun updateWidth() {
        // Re-applies the full screen width, the same value that init sets.
        width = getScreenSize().x
    }

    /**
     * type 0 carries titleName for a title row, and type 1 carries target for an item row.
     */
    data class SelectBean(val type: Int, val titleName: String?, val target: TargetBean?)

    /**
     * Inner, so that binding can read the popup's selectedTargets.
     */
    inner class SelectAdapter(data: MutableList<SelectBean>, listener: OnItemClickListener) : CommonRecyclerViewAdapter<SelectBean>(data, R.layout.play_item_select_item, listener) {


        override fun bindItem(holder: CommonRecyclerViewAdapter.ViewHolder, item: SelectBean) {
            when (item.type) {
                0 -> {
                    holder.setText(R.id.tvTitle, item.titleName)
                }
                1 -> {
                    item.target?.let { bean ->
                        val tv = holder.getView(R.id.tvName) as TextView
                        tv.text = bean.name
                        // An item is drawn as selected when it equals the current choice of any
                        // filter.
                        if (selectedTargets.containsValue(item.target)) {
                            tv.setTextColor(ContextCompat.getColor(context, R.color.play_selected_green))
                            tv.setBackgroundResource(R.drawable.play_bg_home_select_selected)
                        } else {
                            tv.setTextColor(ContextCompat.getColor(context, R.color.play_second_black))
                            tv.setBackgroundResource(R.drawable.play_bg_home_select_normal)
                        }
                    }
                }
            }
        }

        /**
         * Type 0 rows use the title layout; all other rows use the item layout given to the
         * constructor.
         */
        override fun getLayoutId(viewType: Int): Int {
            if (viewType == 0) {
                return R.layout.play_item_select_title
            }
            return super.getLayoutId(viewType)
        }

        override fun getItemViewType(position: Int): Int {
            // The view type is the SelectBean type, with the superclass value used when there is
            // no item at that position.
            return super.getItem(position)?.type ?: super.getItemViewType(position)
        }
    }

    companion object {

    }

}
