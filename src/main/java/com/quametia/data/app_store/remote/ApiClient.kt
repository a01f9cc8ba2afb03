/*
 * Declares plain, non-suspending calls for recommended apps, one app's optional details and
 * downloading an APK by URL.
 */
package com.quametia.data.app_store.remote

import com.quametia.domain.apk.FileResponse
import com.quametia.domain.app_store.AppDetails
import com.quametia.domain.app_store.UpApp

interface ApiClient {
    fun getRecommendedApps(): List<UpApp>
    fun getAppDetails(appId: String): AppDetails?
    fun downloadApk(url: String): FileResponse
}
