/*
 * Erases the app's own user data through ActivityManager on every broadcast delivered to it,
 * whatever the action, and logs the outcome.
 */
package com.quametia.store

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class CleanDataReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        clearApplicationData(context)
    }

    private fun clearApplicationData(context: Context) {
        Log.d(TAG, "clearApplicationData called")
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // True only when the system accepted the erase request. On false the data stays in place
        // and the failure is only logged.
        val succeeded = am.clearApplicationUserData()
        if (succeeded) {
            Log.d(TAG, "Successfully clear data")
        } else {
            Log.d(TAG, "Unable to clear data")
        }
    }

    companion object {
        private const val TAG = "CleanDataReceiver"
    }
}
