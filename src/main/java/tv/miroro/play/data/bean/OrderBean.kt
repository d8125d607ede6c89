/*
 * Holds one order with its two user records, evaluation and a Meta of timing and name-value info
 * rows; every field is nullable and mutable.
 */
package tv.miroro.play.data.bean

data class OrderBean(var orderId: String? = "",
                     var state: Int? = -100,
                     var role: Int? = 0,
                     var player: UserBean? = null,
                     var gamemate: UserBean? = null,
                     var evaluation: Evaluation? = null,
                     var meta: Meta? = null) {

    /**
     * Meta has no default values, so every field must be passed when constructing it, unlike the
     * enclosing class and OrderInfoItem.
     */
    data class Meta(var orderInfo: List<OrderInfoItem>?,
                    var remainCancelTime: Long?,
                    var remainFinishTime: Long?,
                    var forbidApplyTime: Long?,
                    var appealToast: String?)

    data class OrderInfoItem(var name: String? = "", var value: String? = "")
}
