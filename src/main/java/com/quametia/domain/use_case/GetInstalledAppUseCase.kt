/*
 * Hands back the repository's flow for one installed app by id unchanged, so its values, null
 * included, come from the repository.
 */
package com.quametia.domain.use_case

import com.quametia.domain.app_store.AppRepository
import com.quametia.domain.app_store.LocalApp
import kotlinx.coroutines.flow.Flow

class GetInstalledAppUseCase(
    private val appRepository: AppRepository,
) {
    operator fun invoke(appId: String): Flow<LocalApp?> {
        return appRepository.subscribeInstalledApp(appId)
    }
}
