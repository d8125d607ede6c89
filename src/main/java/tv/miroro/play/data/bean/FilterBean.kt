/*
 * A named filter whose options are TargetBean entries under its targetKey.
 */
package tv.miroro.play.data.bean

data class FilterBean(var name: String? = null, var targetKey: String? = null, var items: List<TargetBean>? = null)
