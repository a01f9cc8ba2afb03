/*
 * Turns DownloadManager completion broadcasts into in-process signals and follow-up work.
 * onReceive checks the action, then fetchFileNameAndInstall reads that download's row. It sends a
 * local DOWNLOAD_SUCCESS or DOWNLOAD_FAIL broadcast carrying the app id, then hands off to the
 * install or failed-notification use case. The app id is read from the download's description
 * column, so the enqueuing code has to store it there.
 */
package com.quametia.store

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quametia.data.extensions.getInt
import com.quametia.data.extensions.getString
import com.quametia.domain.use_case.DownloadFailedNotificationUseCase
import com.quametia.domain.use_case.InstallApkUseCase
import com.quametia.store.common.Constants

/**
 * A broadcast receiver to listen download notification. It will fetch the file name from download
 * manager and delegate to install use case. It will check the [DownloadManager.STATUS_SUCCESSFUL]
 * from cursor. If it is not successful, it will show a notification to user.
 */
class DownloadReceiver(
    private val installApkUseCase: InstallApkUseCase,
    private val showDownloadFailedNotificationUseCase: DownloadFailedNotificationUseCase
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "action: ${intent.action}")
        if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            // If the extra is absent, -1 is passed on as the id and used unchanged in the query.
            fetchFileNameAndInstall(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1))
        }
    }

    private fun fetchFileNameAndInstall(context: Context, downloadId: Long) {
        val localBroadcast = LocalBroadcastManager.getInstance(context)
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The cursor covers only the download that the broadcast reports complete.
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = dm.query(query)
        // False when no row matches the id; that case is only logged.
        if (cursor.moveToFirst()) {
            val uri = cursor.getString(DownloadManager.COLUMN_LOCAL_URI)
            val appId = cursor.getString(DownloadManager.COLUMN_DESCRIPTION)
            val status = cursor.getInt(DownloadManager.COLUMN_STATUS)
            // Every status other than successful is treated as a failure here, not just a failed
            // download.
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                Log.d(TAG, "download status is fail: $status")
                val intent = Intent(ACTION_DOWNLOAD_FAIL)
                // appId may be null. The fail broadcast is still sent, but the user notification
                // below is skipped.
                intent.putExtra(Constants.APP_ID, appId)
                localBroadcast.sendBroadcast(intent)
                appId?.let {
                    showDownloadFailedNotificationUseCase(it)
                }
            } else {
                val path = Uri.parse(uri).path
                // If either value is null, no success broadcast is sent and nothing is installed
                // or logged.
                if (path != null && appId != null) {
                    val intent = Intent(ACTION_DOWNLOAD_SUCCESS)
                    intent.putExtra(Constants.APP_ID, appId)
                    localBroadcast.sendBroadcast(intent)
                    installApkUseCase(path, appId)
                }
            }
        } else {
            Log.d(TAG, "cursor is empty")
        }
        // Placed after both branches so the cursor is released whether or not a row was found.
        cursor.close()
    }

    companion object {
        /**
         * Local broadcast actions; both carry the app id under Constants.APP_ID.
         */
        const val ACTION_DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS"
        const val ACTION_DOWNLOAD_FAIL = "DOWNLOAD_FAIL"
        private const val TAG = "DownloadReceiver"
    }
}
