/*
 * Serves tables of one SQLite database through Android's ContentProvider API, routing every URI
 * through uriMatcher to a table and, for the numeric /# forms, to an _id filter. onCreate must run
 * first, because it opens the writable database that every other method shares through the
 * nullable db. insert empties the table before adding, so each table keeps at most one row.
 */
package com.quametia.data.providers

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.content.Context
import android.net.Uri

class UPContentProvider : ContentProvider() {
    /**
     * Base paths map to whole-table codes, and their /# forms, which match only a numeric last
     * segment, map to item codes; any other URI gives NO_MATCH.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(PROVIDER_NAME, "vpn", VPN)
        addURI(PROVIDER_NAME, "vpn/#", VPN_ID)
        addURI(PROVIDER_NAME, "messaging", MESSAGING)
        addURI(PROVIDER_NAME, "messaging/#", MESSAGING_ID)
        addURI(PROVIDER_NAME, "shared_data", SHARED_DATA)
        addURI(PROVIDER_NAME, "shared_data/#", SHARED_DATA_ID)
    }
    /**
     * Null until onCreate succeeds; while it is null, insert returns null and update and delete
     * return -1.
     */
    private var db: SQLiteDatabase? = null

    override fun onCreate(): Boolean {
        val ctx = context ?: return false
        val dbHelper = DatabaseHelper(ctx)
        db = dbHelper.writableDatabase
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        val queryBuilder = SQLiteQueryBuilder()
        // An unmatched URI makes getTableName throw IllegalStateException here, before any SQL
        // runs.
        queryBuilder.tables = getTableName(uri)

        when (uriMatcher.match(uri)) {
            // For .../messaging/7, pathSegments is [messaging, 7], giving _id=7, which the builder
            // ANDs with the caller's selection.
            VPN_ID, MESSAGING_ID, SHARED_DATA_ID -> queryBuilder.appendWhere("$ID=${uri.pathSegments[1]}")
        }

        // The three trailing nulls are groupBy, having and sortOrder, so the caller's sortOrder is
        // not applied.
        return queryBuilder.query(
            db,
            projection,
            selection,
            selectionArgs,
            null,
            null,
            null,
        )
    }

    override fun getType(uri: Uri): String? {
        // Whole-table URIs get the cursor.dir MIME type and item URIs get cursor.item; unmatched
        // URIs throw IllegalArgumentException.
        return when (uriMatcher.match(uri)) {
            VPN -> "vnd.android.cursor.dir/com.quametia.data.vpn_provider"
            VPN_ID -> "vnd.android.cursor.item/com.quametia.data.vpn_provider"
            MESSAGING -> "vnd.android.cursor.dir/com.quametia.data.messaging_provider"
            MESSAGING_ID -> "vnd.android.cursor.item/com.quametia.data.messaging_provider"
            SHARED_DATA -> "vnd.android.cursor.dir/com.quametia.data.shared_data_provider"
            SHARED_DATA_ID -> "vnd.android.cursor.item/com.quametia.data.shared_data_provider"
            else -> throw IllegalArgumentException("Unsupported URI: $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = getTableName(uri)
        // Each table holds a single row, so existing data is replaced.
        db?.delete(table, null, null)
        // A null db and a failed SQLiteDatabase.insert both give -1, which falls through to the
        // null return.
        val rowId = db?.insert(table, "", values) ?: -1L

        // AUTOINCREMENT ids start at 1 and are not reused, so replacing the one row gives
        // .../shared_data/1 and then .../shared_data/2; observers are told of that row URI.
        if (rowId > 0) {
            val _uri = ContentUris.withAppendedId(uri, rowId)
            context?.contentResolver?.notifyChange(_uri, null)
            return _uri
        }

        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // -1 stays for an unmatched URI or a null db, which sets it apart from a delete that
        // matched 0 rows.
        var count = -1
        when (uriMatcher.match(uri)) {
            VPN, MESSAGING, SHARED_DATA -> count = db?.delete(getTableName(uri), selection, selectionArgs) ?: -1
            VPN_ID, MESSAGING_ID, SHARED_DATA_ID -> {
                val id = uri.pathSegments[1]
                count = db?.delete(getTableName(uri), "$ID=$id", selectionArgs) ?: -1
            }
        }

        // Observers of the URI are notified even when nothing matched or nothing was removed.
        context?.contentResolver?.notifyChange(uri, null)

        return count
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        var count = -1

        // update follows the same matching and -1 rules as delete but sends no change
        // notification.
        when (uriMatcher.match(uri)) {
            VPN, MESSAGING, SHARED_DATA -> {
                count = db?.update(getTableName(uri), values, selection, selectionArgs) ?: -1
            }

            VPN_ID, MESSAGING_ID, SHARED_DATA_ID -> {
                val id = uri.pathSegments[1]
                count = db?.update(
                    getTableName(uri),
                    values,
                    "$ID=$id",
                    selectionArgs,
                ) ?: -1
            }
        }
        return count
    }

    /**
     * Each table serves both its whole-table code and its item code; error() throws
     * IllegalStateException for anything else.
     */
    private fun getTableName(uri: Uri) = when (uriMatcher.match(uri)) {
        VPN, VPN_ID -> "vpn"
        MESSAGING, MESSAGING_ID -> "messaging"
        SHARED_DATA, SHARED_DATA_ID -> "shared_data"
        else -> error("Wrong table name")
    }

    private class DatabaseHelper(context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase?) {
            db?.execSQL(
                "CREATE TABLE IF NOT EXISTS messaging " +
                    "($ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "server_url TEXT NOT NULL, " +
                    "username TEXT NOT NULL, " +
                    "password TEXT NOT NULL)",
            )
            db?.execSQL(
                "CREATE TABLE IF NOT EXISTS shared_data " +
                    "($ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "username TEXT NOT NULL, " +
                    "token TEXT NOT NULL, " +
                    "baseUrl TEXT NOT NULL)",
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Only the exact 1-to-2 pair is handled; any other pair leaves the schema unchanged.
            if (oldVersion == 1 && newVersion == 2) {
                migrate1to2(db)
            }
        }

        /**
         * Drops vpn along with any rows it held and adds shared_data, the same table a new
         * database gets.
         */
        private fun migrate1to2(db: SQLiteDatabase) {
            db.execSQL("DROP TABLE IF EXISTS vpn")
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS shared_data " +
                    "($ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "username TEXT NOT NULL, " +
                    "token TEXT NOT NULL, " +
                    "baseUrl TEXT NOT NULL)",
            )
        }
    }

    companion object {
        /**
         * Authority under which all six URI patterns are registered; it is public so content URIs
         * can be built against it.
         */
        const val PROVIDER_NAME = "com.quametia.data.providers.UPContentProvider"
        const val ID = "_id"
        private const val VPN = 1
        private const val VPN_ID = 2
        private const val MESSAGING = 3
        private const val MESSAGING_ID = 4
        private const val SHARED_DATA = 5
        private const val SHARED_DATA_ID = 6
        private const val DATABASE_NAME = "up_providers_db"
        private const val DATABASE_VERSION = 2
    }
}
