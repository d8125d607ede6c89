package com.jalvebex.chudian.components

import android.app.Application

import tv.miroro.basis.preferences.MPreferencesImpl
import tv.miroro.basis.router.facade.business.Data

/**
 * Thin pass-through to MPreferencesImpl; the setter is b and the getters are a on that class.
 */
class DataImpl : Data {

    private val preferences: MPreferencesImpl = MPreferencesImpl()

    override fun put(key: String, value: String) {
        preferences.b(key, value);
    }

    override fun getString(key: String, defaultValue: String): String? {
        return preferences.a(key, defaultValue);
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.a(key, defaultValue);
    }

    /**
     * Nothing to set up here; the preferences object is created with the instance.
     */
    override fun init(application: Application) {

    }
}
