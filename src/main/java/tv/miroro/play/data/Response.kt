package tv.miroro.play.data

/**
 * The server's envelope: {"code":0,"message":"","data":...}.
 */
data class Response<T>(val code: Int = 0, val message: String? = null, val data: T? = null)
