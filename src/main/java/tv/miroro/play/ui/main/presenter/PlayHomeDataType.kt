/*
 * Gson type token for decoding the home index response as Response<PlayHomeBean>.
 */
package tv.miroro.play.ui.main.presenter

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.PlayHomeBean

internal class PlayHomeDataType : TypeToken<Response<PlayHomeBean>>()
