/*
 * Holds one player's detail: user, game, area, rank, price, stars, images, voice and text intros,
 * and reviews.
 */
package tv.miroro.play.data.bean

/**
 * imageUrls and evaluationInfo have no defaults, so every construction must pass them, even as
 * null.
 */
data class PlayDetailBean(
        var id:String? = "",
        var gamemate: UserBean? = null,
        var online: Boolean = false,
        var gameName: String? = "",//游戏名
        var gameAreaName: String? = "",//游戏大区
        var gameRankName: String? = "",//游戏段位
        var orderCount: String? = "",//接单数
        var price: String? = "",//价格
        var unit: String? = "",//单位
        var starCount: Float = 0f,//星级
        var imageUrls: MutableList<String>?,//图集
        var voice: String? = "",//简介语音
        var voiceLength:Long = 0,
        var slogan:String? = "",//简介文字
        var isSubscriber: Boolean = false,//是否订阅
        var evaluationInfo: EvaluationInfoList?
)
