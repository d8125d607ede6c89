/*
 * A chat header card whose nested Meta holds two strings and, for order cards, the order's state.
 */
package tv.miroro.play.data.bean

/**
 * The card on top of a play chat: type 1 a listing to order from, type 2 an order (targetKey is
 * its id, meta.orderState its state).
 */
data class RemixBean(var type: Int? = null, var targetKey: String? = null, var cover: String? = null,
                     var name: String? = null, var meta: Meta? = null) {

    data class Meta(var leftStr: String? = null, var rightStr: String? = null, var orderState: Int? = null)
}
