/*
 * Tests AppDetailsActivity against a local test backend, on a signed-in session. Each test first
 * restarts the app signed in, optionally after placing packages on the device, and then opens the
 * details screen for an app id. The tests check the rendered fields and the state of the install
 * button, what tapping Download queues in the DownloadManager, and the not-found dialog for an id
 * the catalog lacks.
 */
package com.quametia.store

import android.app.DownloadManager
import android.content.DialogInterface
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/**
 * AppDetailsActivity for an app id.
 */
class AppDetailsTest : AppTest() {

    @Test
    fun showsTheAppAndDownloadEnqueuesItsApk() {
        restartSignedIn("jane")
        val details = details("com.example.notes")
        // button() waits until the app name is filled in, so the assertions below see the loaded
        // details.
        val button = details.button()

        assertEquals("Notes", details.findViewById<TextView>(R.id.app_name_tv).text.toString())
        assertEquals("Version: 1.0.0\nSize: 5.0 MB", details.findViewById<TextView>(R.id.app_info_tv).text.toString())
        assertEquals("3.5", details.findViewById<TextView>(R.id.app_rating_value).text.toString())
        assertEquals(app.getString(R.string.download), button.text.toString())

        button.performClick()
        // The download starts asynchronously, so the test waits for the label change and does not
        // check right after the click.
        AppHost.waitFor { button.text.toString().takeIf { it == app.getString(R.string.downloading) } }
        assertFalse(button.isEnabled)
        // The first queued download must be the app's: its description holds the app id, as
        // DownloadManagerClient.enqueue sets it.
        app.getSystemService(DownloadManager::class.java).query(DownloadManager.Query()).use {
            assertTrue(it.moveToFirst())
            assertEquals("com.example.notes", it.getString(it.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)))
            assertEquals(backend.baseUrl + "files/com.example.notes.apk", it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI)))
            // Only the end of the path is checked, because the external files directory differs
            // between runs.
            assertTrue(it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/apks/com_example_notes_1.0.0.apk"))
        }
    }

    @Test
    fun installedAppOffersOpenAndAnOlderOneUpdate() {
        // Installed before the restart so that the app reads these packages when it starts.
        installOnDevice("com.example.notes", 10)
        installOnDevice("com.example.calendar", 5)
        restartSignedIn("jane")
        assertEquals(app.getString(R.string.open_app), details("com.example.notes").button().text.toString())
        assertEquals(app.getString(R.string.update_available), details("com.example.calendar").button().text.toString())
    }

    @Test
    fun unknownAppShowsNotFoundAndClosesTheScreen() {
        restartSignedIn("jane")
        val details = details("com.example.unknown")
        // The not-found dialog loads asynchronously; tapping its positive button must then finish
        // the details screen.
        AppHost.waitFor { dialogTexts().takeIf { app.getString(R.string.app_not_found) in it } }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.waitFor { details.isFinishing.takeIf { it } }
    }
}
