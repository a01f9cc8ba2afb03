/*
 * Hands notification channel registration to the repository, with no result returned.
 */
package com.quametia.domain.use_case

import com.quametia.domain.notification.NotificationRepository

class CreateNotificationChannelsUseCase(
    private val notificationRepository: NotificationRepository
) {
    operator fun invoke() {
        notificationRepository.registerNotificationChannels()
    }
}
