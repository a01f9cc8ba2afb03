/*
 * Holds the shared-data table's name, provider URI, column names and create/drop SQL, used
 * together by schema setup and provider queries.
 */
package com.quametia.data.providers.shared

import android.net.Uri

object SharedDataDB {

    const val TABLE_NAME = "shared_data"

    val CONTENT_URI: Uri = Uri.parse("content://com.quametia.data.providers.UPContentProvider/$TABLE_NAME")

    const val USERNAME = "username"

    const val TOKEN = "token"

    const val BASE_URL = "baseUrl"

    /**
     * IF NOT EXISTS lets this statement run again without error when the table is already present.
     */
    const val CREATE_DB_TABLE =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (_id INTEGER PRIMARY KEY AUTOINCREMENT, $USERNAME TEXT NOT NULL, $TOKEN TEXT NOT NULL, $BASE_URL TEXT NOT NULL)"

    const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
}
