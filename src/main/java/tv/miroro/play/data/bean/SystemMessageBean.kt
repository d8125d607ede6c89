/*
 * A page of system messages with its breakpoint; each Item's type decides which kind of target its
 * targetKey opens.
 */
package tv.miroro.play.data.bean

data class SystemMessageBean(var items: List<Item>? = null, var breakpoint: String? = null) {

    /**
     * type 1 opens a main-app target, 2 the play page, 3 a play target.
     */
    data class Item(var createdTime: Long? = null, var content: String? = null, var type: Int = 0, var targetKey: String? = null)
}
