/*
 * Groups the home page sections: recommended games, order-taking users, game filters, posters,
 * entry buttons and star wall.
 */
package tv.miroro.play.data.bean

/**
 * None of the seven properties has a default.
 */
data class PlayHomeBean(
        var recommendGameList: ArrayList<TargetBean>?,//游戏列表
        var orderList: ArrayList<TargetBean>?,//接单用户列表
        var filterList: ArrayList<FilterBean>?,//游戏标签列表
        var poster: ArrayList<CommonBean>?,//海报
        var navItemList: ArrayList<CommonBean>?,//入口按钮
        var starWall: ArrayList<CommonBean>?,//明星墙
        var breakpoint: String?
) {
}
