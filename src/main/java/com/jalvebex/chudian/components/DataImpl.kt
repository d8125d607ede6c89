/*
 * Backs Data with one MPreferencesImpl per instance. Strings can be written and read, but booleans
 * can only be read.
 */
package com.jalvebex.chudian.components

import android.app.Application

import tv.miroro.basis.preferences.MPreferencesImpl
import tv.miroro.basis.router.facade.business.Data

/**
 * Thin pass-through to MPreferencesImpl, whose methods have the same names as this interface's.
 */
class DataImpl : Data {

    private val preferences: MPreferencesImpl = MPreferencesImpl()

    override fun put(key: String, value: String) {
        preferences.putString(key, value);
    }

    override fun getString(key: String, defaultValue: String): String? {
        return preferences.getString(key, defaultValue);
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Nothing to set up, because the preferences object is created with the instance.
     */
    override fun init(application: Application) {

    }
}
