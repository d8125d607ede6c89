/*
 * Describes one item: icon id, texts, image URL, count and a type string.
 */
package tv.miroro.play.data.bean

data class MineItemBean(var iconId: Int = 0,
                        var title: String? = null,
                        var desc: String? = null,
                        var imageUrl: String? = null,
                        var count: Int = 0,
                        var type: String? = null) {


    /**
     * Type codes are the strings "1" to "5"; the type field itself accepts any string.
     */
    companion object {
        const val ORDER = "1"
        const val INCOME = "3"
        const val RULE = "4"
        const val CUSTOMER="5"
        const val MANAGER="2"
    }
}
