package com.quametia.data.apk

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.quametia.data.extensions.getInt
import com.quametia.data.extensions.getString
import com.quametia.domain.apk.ApkRequest

/**
 * Hands APK downloads to the system DownloadManager and reads their state back by download id.
 */
class DownloadManagerClient(private val context: Context) {

    private val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * The file lands in the "apks" folder of the external files directory, where the app's
     * FileProvider serves it to the installer. The description carries the app id, which
     * DownloadReceiver reads back when the download completes.
     */
    fun enqueue(apkRequest: ApkRequest): Long {
        val request = DownloadManager.Request(Uri.parse(apkRequest.apkUrl))
            .setTitle(apkRequest.appName)
            .setDescription(apkRequest.appId)
            .setDestinationInExternalFilesDir(context, null, "apks/${apkRequest.apkFileName}.apk")
        return downloadManager.enqueue(request)
    }

    /**
     * -1 when the download manager no longer knows the id.
     */
    fun getStatus(downloadId: Long): Int = query(downloadId) { it.getInt(DownloadManager.COLUMN_STATUS) } ?: -1

    fun getLocalUri(downloadId: Long): String? = query(downloadId) { it.getString(DownloadManager.COLUMN_LOCAL_URI) }

    private fun <T> query(downloadId: Long, read: (Cursor) -> T?): T? {
        return downloadManager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
            if (cursor.moveToFirst()) read(cursor) else null
        }
    }
}
