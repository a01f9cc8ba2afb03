package com.quametia.store

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import com.quametia.store.common.UpStoreApp
import com.quametia.store.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * PackageInstallReceiver, registered by MainActivity, on the package manager's broadcasts.
 */
class PackageEventsTest : AppTest() {

    private fun packageEvent(action: String, uri: String) = app.sendBroadcast(Intent(action, Uri.parse(uri)))

    /**
     * Notes on the device and in My apps, with MainActivity's package receiver registered.
     */
    private fun notesInMyApps() {
        restartSignedIn("jane")
        installOnDevice("com.example.notes", 10)
        runBlocking { UpStoreApp.appContainer.provideSyncDeviceAppsWithServerUseCase()() }
        launch(MainActivity::class.java)
    }

    @Test
    fun addedPackageDropsItsApkAndJoinsMyApps() {
        startDownload("com.example.notes")
        val apk = completeDownload(DownloadManager.STATUS_SUCCESSFUL)
        installOnDevice("com.example.notes", 10)
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "package:com.example.notes")

        AppHost.waitFor { storedApps().takeIf { it == listOf("com.example.notes") } }
        assertFalse(apk.exists())
        assertEquals(-1, UpStoreApp.appContainer.provideCheckDownloadingUseCase()("com.example.notes"))
    }

    @Test
    fun removedPackageLeavesMyApps() {
        notesInMyApps()
        shadowOf(app.packageManager).removePackage("com.example.notes")
        packageEvent(Intent.ACTION_PACKAGE_REMOVED, "package:com.example.notes")
        AppHost.waitFor { storedApps().takeIf { it.isEmpty() } }
    }

    @Test
    fun updateKeepsTheAppInMyApps() {
        notesInMyApps()
        // An update's first broadcast: the old version goes, marked as replaced.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")).putExtra(Intent.EXTRA_REPLACING, true))
        // A later event, for another app, is handled after it.
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "package:com.example.chat")
        AppHost.waitFor { storedApps().takeIf { "com.example.chat" in it } }
        assertEquals(listOf("com.example.chat", "com.example.notes"), storedApps().sorted())
    }

    @Test
    fun uriOfAnotherSchemeIsIgnored() {
        restartSignedIn("jane")
        installOnDevice("com.example.notes", 10)
        launch(MainActivity::class.java)
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "file:com.example.notes")
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "package:com.example.chat")
        // The package: event after it is handled; the other one never was.
        AppHost.waitFor { storedApps().takeIf { it == listOf("com.example.chat") } }
    }
}
