/*
 * Holds a lazily built, insertion-ordered set of URL schemes, with the saved ones first and then
 * fixed entries.
 */
package com.jalvebex.chudian.toolkit

class GlobalConfig {

    private var schemes: MutableSet<String>? = null

    fun getSchemes(): Set<String> {
        // Built on the first call only, so preference changes made later are never seen.
        if (schemes == null) {
            schemes = LinkedHashSet()
            val list = SpManager.getInstance().readSchemeList()
            schemes?.addAll(list)
            schemes?.add("chushoutv://")
            schemes?.add("taobao://")
            schemes?.add("tmall://tmallclient")
            schemes?.add("tbopen://")
            schemes?.add("mqqapi")
            schemes?.add("weixin")
        }
        return schemes!!
    }

    companion object {
        private val instance: GlobalConfig = GlobalConfig()

        fun getInstance() = instance

    }
}
