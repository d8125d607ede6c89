/*
 * Bundles display values for one entry; string fields default to empty and online defaults to
 * false.
 */
package tv.miroro.play.data.bean

data class Meta(var rightStr: String? = "", var gameName: String? = "", var gender: String? = "", var price: String? = "", var leftStr: String? = "", var age: String? = "", var online: Boolean = false, var url: String? = "")
