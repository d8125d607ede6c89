/*
 * A user's id, nickname, avatar and gender, all nullable strings.
 */
package tv.miroro.play.data.bean

data class UserBean(var uid: String? = null, var nickname: String? = null, var avatar: String? = null, var gender: String? = null)
