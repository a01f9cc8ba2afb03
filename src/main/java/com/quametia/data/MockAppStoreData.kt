/*
 * Stub ApiClient backed by constants: the recommended list is always empty, and every app-details
 * lookup returns null whatever the id.
 */
package com.quametia.data

import com.quametia.data.app_store.remote.ApiClient
import com.quametia.domain.apk.FileResponse
import com.quametia.domain.app_store.AppDetails
import com.quametia.domain.app_store.UpApp

class MockAppStoreData : ApiClient {
    private val recommendedApps = emptyList<UpApp>()

    override fun getRecommendedApps(): List<UpApp> {
        return recommendedApps
    }

    override fun getAppDetails(appId: String): AppDetails? {
        return null
    }

    override fun downloadApk(url: String): FileResponse {
        TODO("Not yet implemented")
    }
}
