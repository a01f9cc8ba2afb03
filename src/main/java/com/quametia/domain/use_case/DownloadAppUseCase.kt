/*
 * Starts an APK download and records its id under the app id. The flow emits loading, then success
 * with that download id.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.apk.ApkRepository
import com.quametia.domain.apk.ApkRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DownloadAppUseCase(
    private val apkRepository: ApkRepository
) {
    operator fun invoke(appId: String, appVersion: String, apkUrl: String, appName: String): Flow<Resource<Long>> = flow {
        emit(Resource.loading())
        // Example: app id a.b.c at version 2 gives the file name a_b_c_2.
        val apkFileName = appId.replace(".", "_") + "_" + appVersion

        val apkRequest = ApkRequest(appId, appName, apkFileName, apkUrl)
        val downloadId = apkRepository.downloadApk(apkRequest)

        apkRepository.addDownloadId(appId, downloadId)

        emit(Resource.success(downloadId))
    }
}
