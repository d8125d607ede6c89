/*
 * Receives a sort choice as a list position and its TargetBean.
 */
package tv.miroro.play.ui.main.popup

import tv.miroro.play.data.bean.TargetBean

interface OnSortListener {
    fun onSort(position: Int, targetBean: TargetBean)
}
