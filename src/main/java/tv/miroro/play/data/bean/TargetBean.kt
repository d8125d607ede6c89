package tv.miroro.play.data.bean

/**
 * A sort or filter option; type is set by the client to the targetKey of the filter it belongs to.
 */
data class TargetBean(var name: String? = null, var targetKey: String? = null, var type: String? = null)
