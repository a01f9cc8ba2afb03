/*
 * Hands the given APK file path to the APK repository to be installed.
 */
package com.quametia.domain.use_case

import com.quametia.domain.apk.ApkRepository

class InstallApkUseCase(
    private val apkRepository: ApkRepository
) {

    operator fun invoke(apkPath: String, appId: String){
        apkRepository.installApk(apkPath)
    }

}
