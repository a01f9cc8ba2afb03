/*
 * Tracks whether the observed lifecycle owner is stopped by setting a flag on start and stop
 * events, so other code can check foreground state.
 */
package com.quametia.data

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AppLifecycleObserver : LifecycleObserver {

    /**
     * Starts as true, so the owner counts as in the background until the first ON_START arrives.
     */
    var isInBackground: Boolean = true

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        Log.d("AppLifecycleObserver", "ON_START")
        isInBackground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        Log.d("AppLifecycleObserver", "ON_STOP")
        isInBackground = true
    }
}
