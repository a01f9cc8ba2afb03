/*
 * Declares the app notifications that can be shown, plus the channel, group and notification ids
 * they share.
 */
package com.quametia.domain.notification

interface NotificationRepository {
    fun registerNotificationChannels()

    fun showDownloadFailedNotification(appId: String)

    fun showAppInstalledNotification(apkPath: String)

    /**
     * Takes the whole list, so several updatable apps can be reported in one call.
     */
    fun showAppUpdateNotification(updatableApps: List<NotifiableApp>)

    companion object {
        const val installationChannelId = "com.quametia.store.APP_INSTALLATION_CHANNEL"
        const val downloadChannelId = "com.quametia.store.APP_DOWNLOAD_UPDATES_CHANNEL"
        const val checkAppUpdatesChannelId = "com.quametia.store.APP_UPDATE_CHANNEL"
        const val appUpdatesGroup = "com.quametia.store.APP_UPDATES_GROUP"

        // Each kind of notification has its own distinct integer id: 12, 13 and 14.
        const val installationNotificationId = 12
        const val downloadNotificationId = 13
        const val checkAppUpdatesNotificationId = 14

    }
}
