/*
 * A singleton over a private SharedPreferences file that reads a JSON-encoded list of schemes back
 * as a set.
 */
package com.jalvebex.chudian.toolkit

import android.content.Context

import com.google.gson.reflect.TypeToken

import tv.miroro.basis.router.Router
import tv.miroro.zues.utils.JsonUtils

class SpManager {

    companion object {
        private val instance: SpManager = SpManager()

        fun getInstance() = instance

    }

    /**
     * Needs Router.application() to be set up before getInstance is first called.
     */
    private val prefs =
            Router.application().getSharedPreferences("com_jalvebex_chudian_prefs",
                    Context.MODE_PRIVATE)

    /**
     * Returns an empty set when the key is missing or empty, or when the JSON gives null or an
     * empty list. The HashSet removes duplicates and does not keep the order.
     */
    fun readSchemeList(): Set<String> {
        val collection = HashSet<String>()
        val listJsonStr = prefs.getString("pre_key_scheme_list", "")
        if (!listJsonStr.isNullOrEmpty()) {
            val list = JsonUtils.fromJson(listJsonStr,
                    object : TypeToken<List<String>>() {
                    }.type) as List<String>?
            if (list != null && list.isNotEmpty()) {
                collection.addAll(list)
            }
        }
        return collection
    }


}
