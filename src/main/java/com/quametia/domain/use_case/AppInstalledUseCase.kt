/*
 * Cleans up after an install: deletes the app's downloaded APK at its stored path, drops the
 * stored download id, then fetches the app's details and saves it as installed.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.apk.ApkRepository
import com.quametia.domain.app_store.AppRepository
import java.io.File

class AppInstalledUseCase(
    private val appRepository: AppRepository,
    private val apkRepository: ApkRepository
) {
    suspend operator fun invoke(appId: String) {
        // First delete downloaded app apk file
        val filePath = apkRepository.getDownloadPath(appId)

        filePath?.let {
            val parsedFilePath = it.replace("file://", "")
            val file = File(parsedFilePath)
            if (file.exists()) {
                file.delete()
            }
        }

        apkRepository.removeDownloadId(appId)

        val response = appRepository.getAppDetails(appId, true)
        if (response is Resource.Data) {
            response.data?.let {
                appRepository.saveInstalledApp(it.applicationId, it.iconUrl)
            }
        }

    }
}
