/*
 * Tracks the resumed activity through a weak reference, so the activity is not kept alive. After
 * register, resume stores the activity and pause clears it. getCurrentActivity therefore returns
 * null between a pause and the next resume. Other lifecycle events are ignored.
 */
package com.jalvebex.chudian.toolkit

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

class SimpleActivityManager : Application.ActivityLifecycleCallbacks {

    private var activityRef: WeakReference<Activity>? = null

    override fun onActivityPaused(activity: Activity?) {
        // Clearing on pause means a pausing activity is never reported, even before the next one
        // resumes.
        activityRef?.clear()
        activityRef = null
    }

    override fun onActivityResumed(activity: Activity?) {
        activityRef = WeakReference<Activity>(activity)
    }

    override fun onActivityStarted(activity: Activity?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {

    }


    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

    }

    fun getCurrentActivity() = activityRef?.get()

    fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(this)
    }

    companion object {
        private val instance = SimpleActivityManager()

        fun getInstance() = instance

    }
}
