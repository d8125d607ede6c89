/*
 * Immutable holder for ids, slogan, image list, game info and a voice key, URL and length; every
 * field except voiceLength may be null.
 */
package tv.miroro.play.data.bean

data class OrderEditInfo(
        val gamemateId: String?,
        val uid: String?,
        val slogan: String?,
        val images: java.util.ArrayList<tv.miroro.play.data.bean.ImageBean>?,
        val game: tv.miroro.play.data.bean.OrderGameInfo?,
        val voiceKey: String?,
        val voiceUrl: String?,
        val voiceLength: Int)
