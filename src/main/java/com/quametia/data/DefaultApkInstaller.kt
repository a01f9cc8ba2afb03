/*
 * Handles APKs in two ways. The deprecated save path copies a downloaded response stream into an
 * apks folder under the app's external files directory, on the injected dispatcher. installApk
 * either starts the system installer through a FileProvider URI or posts a notification, depending
 * on the lifecycle observer's background flag and the OS version. Both paths log failures, and
 * saving also returns them as an error Resource.
 */
package com.quametia.data

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import com.quametia.domain.Resource
import com.quametia.domain.apk.FileResponse
import com.quametia.domain.notification.NotificationRepository
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DefaultApkInstaller(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher,
    private val lifecycleObserver: AppLifecycleObserver,
    private val notificationRepository: NotificationRepository
) : ApkInstaller {

    @Deprecated(message = "Use installApk() function.", replaceWith = ReplaceWith("this.installApk()"))
    override suspend fun saveFileToDisk(
        fileResponse: FileResponse,
        apkFileName: String
    ): Resource<String> {
        return withContext(dispatcher) {
            val filePath = context.getExternalFilesDir(null).toString() + "/apks/"
            val fileDirectory = File(filePath)
            // mkdir creates only the last folder and its result is ignored; if the folder is
            // missing, opening the output stream throws and an error Resource is returned.
            fileDirectory.mkdir()

            val apkFile = File(fileDirectory, "$apkFileName.apk")
            // An existing file with the same name is removed, so the new download replaces it.
            if (apkFile.exists()) {
                apkFile.delete()
            }
            val inputStream: InputStream = fileResponse.inputStream
            try {
                val fileReader = ByteArray(1024)
                val fileSize = fileResponse.contentLength
                // The byte count is used only in the log line and is never checked against
                // contentLength.
                var fileSizeDownloaded: Long = 0
                // Both streams are closed when the copy ends, also when it throws.
                inputStream.use {
                    FileOutputStream(apkFile).use { outputStream ->
                        var read: Int = inputStream.read(fileReader)
                        while (read != -1) {
                            outputStream.write(fileReader, 0, read)
                            fileSizeDownloaded += read
                            read = inputStream.read(fileReader)
                        }
                        Log.d("LogTag", "file download finish: $fileSizeDownloaded of $fileSize")
                        outputStream.flush()
                    }
                }

                // The second argument false makes the file readable by all users, not only the
                // owner.
                apkFile.setReadable(true, false)

                Resource.success(apkFile.absolutePath)
            } catch (e: Exception) {
                Log.d("LogTag", "error saving file: ${e.message}")
                Resource.error(e)
            }
        }
    }

    override fun installApk(apkPath: String) {
        try {
            // On Android 10 (Q) and later, apps in the background are restricted from starting
            // activities, so the user is reached through a notification instead.
            if (lifecycleObserver.isInBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                notificationRepository.showAppInstalledNotification(apkPath)
            } else {
                val installationIntent = getInstallationIntent(apkPath)
                context.startActivity(installationIntent)
            }
        } catch (e: Exception) {
            Log.e("LogTag", "error installing apk: ${e.message}")
        }
    }

    /**
     * Builds a view intent whose data is the APK's content URI, typed as a package archive.
     */
    private fun getInstallationIntent(apkPath: String): Intent {
        val apkFile = File(apkPath)
        val intent = Intent(Intent.ACTION_VIEW)
        // The authority string must match a FileProvider declared in the manifest, or
        // getUriForFile throws; installApk then catches and logs the error.
        val apkUri = FileProvider.getUriForFile(context, "com.quametia.data.provider", apkFile)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        // NEW_TASK is needed to start an activity from a non-Activity context, and the read grant
        // lets the installer open the content URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_GRANT_READ_URI_PERMISSION
        return intent
    }
}
