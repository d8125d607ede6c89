package tv.miroro.play.data.event

/**
 * A play bus event: 1 conversations changed, 2 history map, 3 refresh the message list, 4 group
 * cleared, 5 image state (obj: clientKey), 6 new order (obj: KasImMessage), 7 start-now request,
 * 8 close the new-order popup, 9 close the agreement popup, 10 OrderInfo, 11 Pair(orderId,
 * Evaluation), 13 reload, 21 close the chat.
 */
class Event(val what: Int, val obj: Any?)
