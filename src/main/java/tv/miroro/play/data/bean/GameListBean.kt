/*
 * Holds one game list page; count defaults to zero, while items and breakpoint may be null.
 */
package tv.miroro.play.data.bean

import java.util.ArrayList

data class GameListBean(var count:Int=0,var items:ArrayList<CommonBean>?,var breakpoint:String?)
