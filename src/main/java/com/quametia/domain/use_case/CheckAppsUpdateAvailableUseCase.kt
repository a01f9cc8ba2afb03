/*
 * Holds an AppRepository; calling its suspend invoke has no effect.
 */
package com.quametia.domain.use_case

import com.quametia.domain.app_store.AppRepository

class CheckAppsUpdateAvailableUseCase(
    private val appRepository: AppRepository
) {
    suspend operator fun invoke() {
    }
}
