package com.jalvebex.chudian

import tv.miroro.basis.router.Router
import tv.miroro.zues.utils.AppUtils

object AppConstants {

    /**
     * Built once when the object is first touched, so it needs Router.application() to be available by then;
     * it never changes afterwards.
     */
    private val userAgent: String =
            "Android Chudian/" + AppUtils.getVersionName(Router.application())

    fun getUserAgent(): String {
        return userAgent
    }

}
