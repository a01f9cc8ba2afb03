/*
 * Adds name-based column reads to Cursor: each looks up the column's index by name, then calls the
 * matching index-based getter.
 */
package com.quametia.data.extensions

import android.database.Cursor

fun Cursor.getString(columnName: String): String? {
    val columnIndex = getColumnIndex(columnName)
    return getString(columnIndex)
}

fun Cursor.getInt(columnName: String): Int? {
    val columnIndex = getColumnIndex(columnName)
    return getInt(columnIndex)
}

fun Cursor.getLong(columnName: String): Long? {
    val columnIndex = getColumnIndex(columnName)
    return getLong(columnIndex)
}
