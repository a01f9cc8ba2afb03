/*
 * Tests UPContentProvider through the app's ContentResolver, on its messaging and shared-data
 * URIs, as other apps reach it, plus the CleanDataReceiver broadcast. messaging builds one set of
 * messaging credentials, and count and row read results back through queries. The tests cover the
 * one-row-per-table rule, updates and deletes by row or by selection, projections, MIME types,
 * unknown paths and clearing the app's data.
 */
package com.quametia.store

import android.app.ActivityManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import com.quametia.data.providers.messaging.MessagingDBUtils
import com.quametia.data.providers.shared.SharedDataDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * UPContentProvider as other apps use it through a ContentResolver, and the broadcast
 * that clears the app's data.
 */
class SharedDataProviderTest : AppTest() {

    private val resolver get() = app.contentResolver

    private fun messaging(username: String, password: String) = ContentValues().apply {
        put("server_url", "https://messaging.example")
        put("username", username)
        put("password", password)
    }

    /**
     * Every query cursor is closed by use once its count is read.
     */
    private fun count(uri: Uri) = resolver.query(uri, null, null, null, null)!!.use { it.count }

    @Test
    fun eachTableHoldsOneRowThatOtherAppsReadWriteAndDelete() {
        // Inserting a second row leaves only one, and it holds the values of the later insert.
        resolver.insert(MessagingDBUtils.CONTENT_URI, messaging("anna", "first1"))
        val rowUri = resolver.insert(MessagingDBUtils.CONTENT_URI, messaging("jane", "secret1"))!!
        assertEquals(1, count(MessagingDBUtils.CONTENT_URI))
        assertEquals("jane", row(rowUri, "username"))

        assertEquals(1, resolver.update(rowUri, ContentValues().apply { put("password", "secret2") }, null, null))
        assertEquals("secret2", row(MessagingDBUtils.CONTENT_URI, "password"))
        // Using the id one past the only row matches nothing, so 0 rows are updated.
        assertEquals(0, resolver.update(ContentUris.withAppendedId(MessagingDBUtils.CONTENT_URI, ContentUris.parseId(rowUri) + 1),
            ContentValues().apply { put("password", "other") }, null, null))
        // The table URI with a selection reaches the same row that the row URI does.
        assertEquals(1, resolver.update(MessagingDBUtils.CONTENT_URI, ContentValues().apply { put("password", "secret3") }, "username = ?", arrayOf("jane")))
        assertEquals("secret3", row(rowUri, "password"))

        assertEquals(1, resolver.delete(rowUri, null, null))
        // Once the row is deleted, row gives null for the empty table.
        assertNull(row(MessagingDBUtils.CONTENT_URI, "username"))

        resolver.insert(SharedDataDB.CONTENT_URI, ContentValues().apply {
            put("username", "jane")
            put("token", "token1")
            put("baseUrl", "https://api.example")
        })
        assertEquals("token1", row(SharedDataDB.CONTENT_URI, "token"))
        // Deleting by the table URI with no selection removes the one row.
        assertEquals(1, resolver.delete(SharedDataDB.CONTENT_URI, null, null))
        assertEquals(0, count(SharedDataDB.CONTENT_URI))
    }

    @Test
    fun otherAppsReadTheColumnsTheyName() {
        resolver.insert(MessagingDBUtils.CONTENT_URI, messaging("jane", "secret1"))
        // The cursor holds just the named columns, in the order they were asked for.
        resolver.query(MessagingDBUtils.CONTENT_URI, arrayOf("username", "password"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf("username", "password"), it.columnNames.toList())
            assertEquals(listOf("jane", "secret1"), listOf(it.getString(0), it.getString(1)))
        }
    }

    @Test
    fun typesNameTheTableAndUnknownPathsAreRefused() {
        // The table URI gets the "dir" type and a URI with an id gets the "item" type. Each type
        // ends in the table's own provider name.
        assertEquals("vnd.android.cursor.dir/com.quametia.data.messaging_provider", resolver.getType(MessagingDBUtils.CONTENT_URI))
        assertEquals("vnd.android.cursor.item/com.quametia.data.shared_data_provider",
            resolver.getType(ContentUris.withAppendedId(SharedDataDB.CONTENT_URI, 1)))
        // An unknown path is refused differently depending on the call. getType throws
        // IllegalArgumentException and query throws IllegalStateException.
        val unknown = Uri.parse("content://com.quametia.data.providers.UPContentProvider/accounts")
        assertThrows(IllegalArgumentException::class.java) { resolver.getType(unknown) }
        assertThrows(IllegalStateException::class.java) { resolver.query(unknown, null, null, null, null) }
    }

    @Test
    fun cleanDataBroadcastClearsTheAppsData() {
        // The intent is explicit, naming the receiver's class. waitFor lets the broadcast run
        // before Robolectric's ActivityManager shadow is checked.
        app.sendBroadcast(Intent().setClassName(app, CleanDataReceiver::class.java.name))
        AppHost.waitFor { true }
        assertTrue(shadowOf(app.getSystemService(ActivityManager::class.java)).isApplicationUserDataCleared)
    }
}
