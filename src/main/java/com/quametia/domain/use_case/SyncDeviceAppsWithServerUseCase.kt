/*
 * Finds apps the server has newer builds of. The device's non-system apps are read as a map from
 * application id to installed version code, and their ids are sent to the repository for server
 * details. Each returned app is saved as installed, and those whose server version code is higher
 * are collected. The collected list is optionally shown as a notification and returned as success;
 * if the details lookup yields anything other than data, that response is returned unchanged.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.app_store.AppDetails
import com.quametia.domain.app_store.AppRepository
import com.quametia.domain.notification.NotifiableApp
import com.quametia.domain.notification.NotificationRepository

class SyncDeviceAppsWithServerUseCase(private val appRepository: AppRepository,
                                      private val notificationRepository: NotificationRepository) {
    private val TAG = "SyncDeviceAppsWithServe"

    suspend operator fun invoke(showNotification: Boolean = false)
    : Resource<List<AppDetails>> {

        val appsMap: Map<String, Int> = appRepository.getNonSystemAppsFromDevice()

        val getAppsResponse: Resource<List<AppDetails>> = appRepository
            .getAppDetails(appsMap.keys.toList())

        if (getAppsResponse is Resource.Data) {
            val updatableApps = mutableListOf<AppDetails>()
            getAppsResponse.data.forEach { appDetails ->

                appRepository.saveInstalledApp(appDetails.applicationId, appDetails.iconUrl)

                /* If the server has a newer version code, add to [updatableApps] */
                if (appDetails.versionCode > appsMap[appDetails.applicationId] ?: -1)
                    updatableApps.add(appDetails)
            }

            // The notification call is made even when no app is updatable, passing an empty list.
            if (showNotification)
                showUpdatableAppsInNotification(updatableApps.map { appDetails ->
                    NotifiableApp(
                        name = appDetails.applicationName,
                        versionName = appDetails.versionName,
                        versionCode = appDetails.versionCode,
                        id = appDetails.applicationId
                    )
                })

            return Resource.success(data = updatableApps)

        }
        return getAppsResponse
    }

    private fun showUpdatableAppsInNotification(updatableApps: List<NotifiableApp>)
    { notificationRepository.showAppUpdateNotification(updatableApps) }
}
