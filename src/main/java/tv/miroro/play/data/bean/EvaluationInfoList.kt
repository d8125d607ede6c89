/*
 * A page of ratings with their count and the server's breakpoint value.
 */
package tv.miroro.play.data.bean

data class EvaluationInfoList(var count: Int = 0, var items: List<Evaluation>? = null, var breakpoint: String? = null)
