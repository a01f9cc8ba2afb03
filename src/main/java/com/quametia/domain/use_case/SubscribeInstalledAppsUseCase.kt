/*
 * Passes the repository's installed-apps flow straight through, so collectors get exactly what
 * that flow emits.
 */
package com.quametia.domain.use_case

import com.quametia.domain.app_store.AppRepository
import com.quametia.domain.app_store.LocalApp
import kotlinx.coroutines.flow.Flow

class SubscribeInstalledAppsUseCase constructor(
    private val appRepository: AppRepository
) {
    operator fun invoke(): Flow<List<LocalApp>> =  appRepository.subscribeInstalledApps()

}
