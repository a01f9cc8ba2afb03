/*
 * Checks what follows a finished download. A success in the foreground shows Installing and starts
 * an install; a success in the background posts a notification instead; a failure offers Try again
 * and posts a notification that opens the app's details. startDownload, download and
 * completeDownload set up downloads and report them finished with a DownloadManager status,
 * optionally naming the app. The tests then read the details screen's install button, started
 * activities and posted notifications. Each completion changes only the app it names.
 */
package com.quametia.store

import android.app.DownloadManager
import android.content.Intent
import android.widget.Button
import com.quametia.store.app_details.AppDetailsActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * DownloadReceiver, registered by MainActivity, when the DownloadManager reports a download
 * complete.
 */
class DownloadTest : AppTest() {

    /**
     * Polls the install button until its text equals the given string resource; takeIf gives null
     * on any other label.
     */
    private fun AppDetailsActivity.buttonText(text: Int) =
        AppHost.waitFor { findViewById<Button>(R.id.install_app_btn).text.toString().takeIf { it == app.getString(text) } }

    @Test
    fun finishedDownloadIsInstalledInTheForeground() {
        val details = startDownload("com.example.notes")
        completeDownload(DownloadManager.STATUS_SUCCESSFUL)

        details.buttonText(R.string.installing)
        val install = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        // The install is a VIEW intent with the APK MIME type, aimed at a content URI whose file
        // name joins the package id, dots turned to underscores, with its version:
        // com.example.notes at 1.0.0 gives com_example_notes_1.0.0.apk.
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.quametia.data.provider/apks/com_example_notes_1.0.0.apk", install.data.toString())
    }

    @Test
    fun eachCompletionIsTakenForItsOwnDownload() {
        val notes = startDownload("com.example.notes")
        // maps is downloaded second, and only its completion is reported.
        download("com.example.maps")
        completeDownload(DownloadManager.STATUS_SUCCESSFUL, "com.example.maps")

        val install = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        // Only maps's APK, version 1.6.0, is installed; notes still shows Downloading and nothing
        // is notified.
        assertEquals("content://com.quametia.data.provider/apks/com_example_maps_1.6.0.apk", install.data.toString())
        assertEquals(app.getString(R.string.downloading), notes.findViewById<Button>(R.id.install_app_btn).text.toString())
        assertEquals(emptyList<Any>(), notifications())
    }

    @Test
    fun finishedDownloadInTheBackgroundPostsTheInstallNotification() {
        startDownload("com.example.notes")
        // The user leaves the app: every activity stops, and the process lifecycle follows.
        leaveApp()
        // Runs the main looper a second further after leaving, so the app's move to the background
        // is handled before the completion arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        completeDownload(DownloadManager.STATUS_SUCCESSFUL)

        val notification = AppHost.waitFor { notifications().firstOrNull() }
        assertEquals(app.getString(R.string.notification_title_app_installation), shadowOf(notification).contentTitle)
        // In the background no install activity starts; the notification is the only outcome.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun failedDownloadOffersRetryAndNotifies() {
        val details = startDownload("com.example.notes")
        completeDownload(DownloadManager.STATUS_FAILED)

        details.buttonText(R.string.try_again)
        val notification = AppHost.waitFor { notifications().firstOrNull() }
        // savedIntent is the intent wrapped in the notification's PendingIntent, read to see which
        // screen a tap opens.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertOpensDetails(opens, "com.example.notes")
    }

    @Test
    fun failureNotificationOpensTheAppThatFailedLast() {
        startDownload("com.example.notes")
        completeDownload(DownloadManager.STATUS_FAILED, "com.example.notes")
        val maps = download("com.example.maps")
        completeDownload(DownloadManager.STATUS_FAILED, "com.example.maps")

        maps.buttonText(R.string.try_again)
        // Two failures leave a single notification, and it opens maps, the app that failed last.
        val opens = shadowOf(notifications().single().contentIntent).savedIntent
        assertEquals("com.example.maps", opens.getStringExtra("app_id"))
    }

    @Test
    fun resultWithoutAnAppIdIsIgnoredByTheDetailsScreen() {
        val details = startDownload("com.example.notes")
        // A failure broadcast without an app id; the details screen keeps Downloading, since the
        // result names no app.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(DownloadReceiver.ACTION_DOWNLOAD_FAIL))
        AppHost.waitFor { true }
        assertEquals(app.getString(R.string.downloading), details.findViewById<Button>(R.id.install_app_btn).text.toString())
    }
}
