package tv.miroro.play.ui.main.popup

/**
 * targetKeys maps each filter targetKey to the targetKey of its chosen item, or null when that filter
 * has nothing selected.
 */
interface OnSelectListener {
    fun onSelect(targetKeys: MutableMap<String, String?>, hasChanged: Boolean, selectedCount: Int)
}
