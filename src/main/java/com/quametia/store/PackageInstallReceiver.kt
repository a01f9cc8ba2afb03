/*
 * Routes package added, removed and replaced broadcasts to the matching use case, keyed by the
 * package name from the intent's data URI. onReceive drops intents without data or without a
 * package: URI, then launches a coroutine on the injected dispatcher where the action picks the
 * use case. A new scope is made per broadcast and not kept, so onReceive returns before the use
 * case runs and nothing cancels it.
 */
package com.quametia.store

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.quametia.domain.use_case.AppInstalledUseCase
import com.quametia.domain.use_case.AppRemovedUseCase
import com.quametia.domain.use_case.AppUpdatedUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Broadcast receiver which listen the apk install, apk replace and apk remove event.
 */
class PackageInstallReceiver(
    private val appInstalledUseCase: AppInstalledUseCase,
    private val appRemovedUseCase: AppRemovedUseCase,
    private val appUpdatedUseCase: AppUpdatedUseCase,
    private val dispatcher: CoroutineDispatcher
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val data = intent.data
        // An intent with no data does nothing.
        data?.let { uri ->
            val appPackage = parseUri(uri)
            appPackage?.let { appId ->
                CoroutineScope(dispatcher).launch {
                    // Actions not listed fall through and are ignored.
                    when (intent.action) {
                        "android.intent.action.INSTALL_FAILURE" -> {
                            Log.d(TAG, "action install failure")
                        }
                        // During an update the platform also sends ADDED with EXTRA_REPLACING set.
                        // This branch does not check that extra, so appInstalledUseCase runs for
                        // updates too.
                        Intent.ACTION_PACKAGE_ADDED -> {
                            Log.d(TAG, "app is added: $appId")
                            appInstalledUseCase(appId)
                        }
                        // An update removes the old version with EXTRA_REPLACING set; the app
                        // stays installed, so it stays in My apps.
                        Intent.ACTION_PACKAGE_REMOVED -> if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                            Log.d(TAG, "app is removed: $appId")
                            appRemovedUseCase(appId)
                        }
                        // Sent only when an existing package is updated in place.
                        Intent.ACTION_PACKAGE_REPLACED -> {
                            Log.d(TAG, "app is replaced: $appId")
                            appUpdatedUseCase(appId)
                        }
                    }
                }
            }
        }
    }

    private fun parseUri(uri: Uri): String? {
        // Example: package:com.example.app has scheme package and scheme-specific part
        // com.example.app, which is returned. A null scheme makes the comparison non-true, giving
        // null.
        return if (uri.scheme?.startsWith(RECEIVER_SCHEME) != true) {
            // non-package installation
            // we don't care about other apk installation
            null
        } else {
            // package installation
            val appPackage = uri.schemeSpecificPart
            Log.d(TAG, "Application installed/removed/updated: $appPackage")
            return appPackage
        }
    }

    companion object {
        /**
         * Public so the same scheme string can be used elsewhere.
         */
        const val RECEIVER_SCHEME = "package"
        private const val TAG = "PackageInstallReceiver"
    }
}
