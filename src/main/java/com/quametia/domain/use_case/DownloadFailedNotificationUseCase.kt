/*
 * Forwards an app id to the repository so that it shows a download-failed notification, and
 * returns nothing.
 */
package com.quametia.domain.use_case

import com.quametia.domain.notification.NotificationRepository

class DownloadFailedNotificationUseCase(
    private val notificationRepository: NotificationRepository
) {
    operator fun invoke(appId: String) {
        notificationRepository.showDownloadFailedNotification(appId)
    }
}
