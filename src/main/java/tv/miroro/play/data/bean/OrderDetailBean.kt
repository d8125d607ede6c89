/*
 * Holds order detail values as nullable fields, even numeric-looking ones such as price and count
 * typed as strings.
 */
package tv.miroro.play.data.bean

/**
 * Only evaluationState lacks a default, so every caller must supply it.
 */
data class OrderDetailBean(var orderId: String? = "", var state: String? = "", var gameName: String? = "",
                           var gameAreaName: String? = "", var gameRankName: String? = "", var price: String? = "",
                           var unitPrice: String? = "", var count: String? = "", var unit: String? = "",
                           var startTime: String? = "", var remainTimestamp: String? = "", var evaluationState: Int?)
