/*
 * Mutable list of order details with a breakpoint string; both may be null.
 */
package tv.miroro.play.data.bean

data class OrderListBean(
        var items: java.util.ArrayList<tv.miroro.play.data.bean.OrderDetailBean>?,
        var breakpoint: String?
)
