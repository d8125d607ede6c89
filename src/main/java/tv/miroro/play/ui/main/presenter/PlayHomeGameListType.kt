/*
 * Gson type token for decoding the game list response as Response<GameListBean>.
 */
package tv.miroro.play.ui.main.presenter

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.GameListBean

internal class PlayHomeGameListType : TypeToken<Response<GameListBean>>()
