/*
 * Deletes the app's installed-app record from the repository, then writes a debug log line naming
 * the app id.
 */
package com.quametia.domain.use_case

import android.util.Log
import com.quametia.domain.app_store.AppRepository

class AppRemovedUseCase(
    private val appRepository: AppRepository
) {
    suspend operator fun invoke(appId: String) {
        appRepository.removeInstalledApp(appId)
        Log.d("AppRemovedUseCase", "app removed from db: $appId")
    }
}
