package tv.miroro.play.data.bean

/**
 * An entry of the home lists: type "20" is a game-mate (targetKey is its gamemateId).
 */
data class CommonBean(var type: String? = null, var targetKey: String? = null, var name: String? = null,
                      var cover: String? = null, var meta: Meta? = null)
