/*
 * Helpers for the play module: routing a CommonBean by its type string, and copying a map into a
 * JSONObject.
 */
package tv.miroro.play.utils

import android.app.Activity
import android.content.Context
import org.json.JSONObject
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.business.Play
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.kotlin.getStringById
import tv.miroro.zues.utils.T

object PlayUtil {
    fun routeCommonBean(context: Context, bean: CommonBean?) {
        val type = bean?.type
        if (null != type) {
            // Only type "20" navigates, opening play detail with targetKey through the Play
            // service; "5", any other type or a null bean all end in the please-wait toast.
            when (type) {
                "5" -> {
                    T.show(getStringById(R.string.play_please_wait))
                    return
                }
                "20" -> {
                    val play = Router.instance().getService(Play::class.java)
                    if (null != play) {
                        play.openPlayDetail(context as? Activity, bean?.targetKey)
                    }
                    return
                }
            }
        }
        T.show(getStringById(R.string.play_please_wait))
    }

    /**
     * putOpt skips entries whose value is null; if a put throws, copying stops and the entries
     * already added are returned.
     */
    fun mapToJson(map: Map<String, *>?): JSONObject {
        val jsonObject = JSONObject()
        try {
            if (null != map) {
                for ((key, value) in map) {
                    jsonObject.putOpt(key, value)
                }
            }
        } catch (e: Exception) {

        }
        return jsonObject
    }

}
