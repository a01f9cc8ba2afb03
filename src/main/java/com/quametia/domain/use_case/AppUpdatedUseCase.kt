/*
 * Wraps an AppRepository; invoking it with an app id performs no work.
 */
package com.quametia.domain.use_case

import com.quametia.domain.app_store.AppRepository

class AppUpdatedUseCase(
    private val appRepository: AppRepository
) {
    suspend operator fun invoke(appId: String) {

    }
}
