package com.quametia.store.common.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.quametia.domain.notification.NotifiableApp
import com.quametia.domain.notification.NotificationRepository
import com.quametia.store.R
import com.quametia.store.app_details.AppDetailsActivity
import com.quametia.store.common.Constants
import com.quametia.store.main.MainActivity

import java.io.File

/**
 * Default implementation of [NotificationRepository]
 */
class DefaultNotificationRepository(
        private val context: Context
) : NotificationRepository {

    override fun registerNotificationChannels() {
        // Can run on every start: creating a channel whose id already exists adds no duplicate,
        // and below API 26 this does nothing.
        createNotificationChannels()
    }

    override fun showAppUpdateNotification(updatableApps: List<NotifiableApp>) {
        updatableApps.forEach {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra(Constants.APP_ID, it.id)
            }
            // PendingIntents are matched without their extras, so the app id's request code is
            // what keeps one update's "app_id" apart from another's.
            val pendingIntent = PendingIntent.getActivity(context, it.id.hashCode(), intent, 0)
            // This channel id must match one registered in createNotificationChannels. On API 26+
            // the channel's importance, not PRIORITY_MAX, decides how the notification is shown.
            val builder = NotificationCompat.Builder(
                    context,
                    NotificationRepository.checkAppUpdatesChannelId
            )
                    .setSmallIcon(R.drawable.ic_update)
                    .setContentTitle(
                            context.getString(R.string.notification_body_update_available, it.name)
                    )
                    .setContentText("New version ${it.versionName} is available for ${it.name}")
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setVibrate(longArrayOf(0))
                    .setGroup(NotificationRepository.appUpdatesGroup)
                    // remove notification when clicked
                    .setAutoCancel(true)

            with(NotificationManagerCompat.from(context)) {
                // The app id gives the notification id too, so a later post for the same app
                // replaces its shown notification instead of adding one.
                notify(
                        it.id.hashCode(),
                        builder.build()
                )
            }
        }
    }

    override fun showDownloadFailedNotification(appId: String) {
        val intent = Intent(context, AppDetailsActivity::class.java).apply {
            putExtra(Constants.APP_ID, appId)
        }
        // The one failure notification opens the app that failed last, so its extras are updated.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(
                context,
                NotificationRepository.downloadChannelId
        )
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle("Download failed")
                .setContentText("Click to see details")
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(longArrayOf(0))
                // remove notification when clicked
                .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            // A fixed id means a new download failure replaces the one already shown, so at most
            // one is visible.
            notify(
                    NotificationRepository.downloadNotificationId,
                    builder.build()
            )
        }
    }

    override fun showAppInstalledNotification(apkPath: String) {
        val intent = getInstallationIntent(apkPath)
        // Request code 0 is also used for the download notification, but the intents differ in
        // action and data, so the two PendingIntents stay apart.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        val builder = NotificationCompat.Builder(context, NotificationRepository.installationChannelId)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle(context.getString(R.string.notification_title_app_installation))
                .setContentText(context.getString(R.string.notification_body_app_installation))
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(longArrayOf(0))
                /* Removes notification when clicked */
                .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            // Its own fixed id keeps this apart from the download-failure notification. A newer
            // installation notice replaces the previous one.
            notify(
                    NotificationRepository.installationNotificationId,
                    builder.build()
            )
        }
    }

    private fun getInstallationIntent(apkPath: String): Intent {
        val apkFile = File(apkPath)
        val intent = Intent(Intent.ACTION_VIEW)
        // The authority must match a FileProvider declared for the app with a path covering
        // apkFile. Otherwise getUriForFile throws IllegalArgumentException.
        val apkUri = FileProvider.getUriForFile(
                context,
                "com.quametia.data.provider",
                apkFile
        )
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        // Without the read grant, the activity handling the APK could not open the content URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        return intent
    }

    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel only exists on API 26+

            // register the channel for new app installation notifications
            val installationChannel =
                    NotificationChannel(
                            NotificationRepository.installationChannelId,
                            context.getString(R.string.notification_channel_installation),
                            NotificationManager.IMPORTANCE_HIGH
                    )
            installationChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            installationChannel.setShowBadge(true)

            // register the channel for new app download fail notifications
            val downloadChannel =
                    NotificationChannel(
                            NotificationRepository.downloadChannelId,
                            context.getString(R.string.notification_channel_download),
                            NotificationManager.IMPORTANCE_HIGH
                    )
            downloadChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            downloadChannel.setShowBadge(true)

            // register the channel for new app update notifications
            val checkUpdatesChannel =
                    NotificationChannel(
                            NotificationRepository.checkAppUpdatesChannelId,
                            context.getString(R.string.notification_channel_app_updates),
                            NotificationManager.IMPORTANCE_HIGH
                    )
            val notificationManager =
                    ContextCompat.getSystemService(context, NotificationManager::class.java) as NotificationManager
            // Once a channel exists, later calls can update its name but not its importance.
            // Changing IMPORTANCE_HIGH here does not reach devices that already created the
            // channel.
            notificationManager.createNotificationChannel(installationChannel)
            notificationManager.createNotificationChannel(downloadChannel)
            notificationManager.createNotificationChannel(checkUpdatesChannel)
        }
    }
}
