/*
 * Holds the messaging table's name, provider URI, column names and create/drop SQL, so the schema
 * and provider queries share one set of strings.
 */
package com.quametia.data.providers.messaging

import android.net.Uri

object MessagingDBUtils {

    const val TABLE_NAME = "messaging"

    val CONTENT_URI: Uri = Uri.parse("content://com.quametia.data.providers.UPContentProvider/$TABLE_NAME")

    const val SERVER_URL = "server_url"

    const val USERNAME = "username"

    const val PASSWORD = "password"

    /**
     * Every column is NOT NULL, so an insert missing the server URL, username or password is
     * rejected.
     */
    const val CREATE_DB_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (_id INTEGER PRIMARY KEY AUTOINCREMENT, $SERVER_URL TEXT NOT NULL, $USERNAME TEXT NOT NULL, $PASSWORD TEXT NOT NULL)"

    const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
}
