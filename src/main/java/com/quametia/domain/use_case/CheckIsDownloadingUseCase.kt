/*
 * Returns the repository's integer download status for an app id unchanged.
 */
package com.quametia.domain.use_case

import com.quametia.domain.apk.ApkRepository

class CheckIsDownloadingUseCase(
    private val apkRepository: ApkRepository
) {
    operator fun invoke(appId: String): Int {
        return apkRepository.checkDownloadStatus(appId)
    }
}
