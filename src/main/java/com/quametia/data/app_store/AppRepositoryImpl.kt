/*
 * Joins a remote app catalog, a local store of installed-app records and the device's
 * PackageManager. Search and recommendation results go into an in-memory map keyed by application
 * id, and detail lookups fill a second map. Results get installation and update flags by comparing
 * each remote version code with the installed package's version code. Local records whose package
 * is no longer on the device are left out of returned lists and, in the list reads, deleted from
 * the local source. clearData empties the recommendation map and the local store.
 */
package com.quametia.data.app_store

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import com.quametia.data.app_store.local.AppLocalSource
import com.quametia.data.app_store.local.InstalledUpApp
import com.quametia.data.app_store.local.mapper.AppEntityMapper
import com.quametia.data.app_store.remote.AppRemoteSource
import com.quametia.domain.Resource
import com.quametia.domain.Resource.Data
import com.quametia.domain.app_store.AppDetails
import com.quametia.domain.app_store.AppRepository
import com.quametia.domain.app_store.LocalApp
import com.quametia.domain.app_store.UpApp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AppRepositoryImpl(
    private val remoteSource: AppRemoteSource,
    private val localSource: AppLocalSource,
    private val mapper: AppEntityMapper,
    private val context: Context
) : AppRepository {
    private val TAG = "AppRepositoryImpl"
    /**
     * Filled by both search and getRecommendedApps, so cached recommendations can include search
     * hits. Once it is non-empty, getRecommendedApps serves its values without a remote call
     * unless forceRefresh is set.
     */
    private val recommendedAppsCache = mutableMapOf<String, UpApp>()
    /**
     * Keyed by applicationId; a later detail for the same id replaces the earlier one.
     */
    private val appDetailsCache = mutableMapOf<String, AppDetails>()

    override suspend fun search(query: String, pageNumber: Int): Resource<List<UpApp>> {
        Log.d(TAG, "search, page: $pageNumber")
         val resource = remoteSource.search(query, pageNumber)
         if(resource is Data){
             resource.data.forEach {
                 recommendedAppsCache[it.applicationId] = it
             }
         }
        return resource
    }

    override suspend fun getRecommendedApps(forceRefresh: Boolean, currentCount: Int): Resource<List<UpApp>> {
        // The page is fetched only when the map is empty or a refresh is forced. Otherwise every
        // cached app is returned, in the insertion order kept by mutableMapOf.
        val resource = if(recommendedAppsCache.isEmpty() || forceRefresh) {
            getRecommendedAppsInternal(currentCount)
        }else Resource.success(recommendedAppsCache.values.toList())
        // Flags are recomputed on every call, cached items included, because the device state may
        // have changed since caching. UpApp objects are changed in place, so the cached entries
        // carry the new flags too.
        if(resource is Data) updateInstallationStatus(resource.data)
        return resource
    }

    private suspend fun getRecommendedAppsInternal(count: Int): Resource<List<UpApp>> {
        val page = calculateNextPage(count)
        val resource = remoteSource.getRecommendedApps(page)
        if(resource is Data){
            resource.data.forEach {
                recommendedAppsCache[it.applicationId] = it
            }
        }
        return resource
    }

    // Pages hold 20 apps; a partly filled page rounds up to the next page.
    private fun calculateNextPage(currentCount: Int): Int {
        // If PAGE_SIZE is 20: a count of 45 leaves remainder 5, adds 15 and gives (45+15)/20 = 3.
        // A count of 40 gives 2, and a count of 0 gives 0.
        return if (currentCount % AppRepository.PAGE_SIZE != 0) {
            val pageForTheRemainder = AppRepository.PAGE_SIZE - currentCount % AppRepository.PAGE_SIZE
            (currentCount + pageForTheRemainder) / AppRepository.PAGE_SIZE
        } else {
            currentCount / AppRepository.PAGE_SIZE
        }
    }

    override suspend fun getAppDetails(appId: String, forceRefresh: Boolean): Resource<AppDetails?> {
        // Details are always fetched remotely. A Data result is cached and then flagged against
        // the device, and a null detail inside Data skips both steps.
        val resource = remoteSource.getAppDetails(appId)
        if(resource is Data) cacheAppDetails(resource.data)
        if(resource is Data){
            resource.data?.let {
                syncWithDeviceInfo(it)
            }
        }

        return resource
    }

    override suspend fun getAppDetails(appIds: List<String>, forceRefresh: Boolean): Resource<List<AppDetails>> {
        val resource = remoteSource.getAppDetails(appIds)
        // Each detail in the list is cached and then flagged, the same way as in the single-id
        // lookup.
        if(resource is Data) cacheAppDetails(resource.data)
        if(resource is Data){
            syncWithDeviceInfo(resource.data)
        }
        return resource
    }

    private fun cacheAppDetails(appDetail: AppDetails?) {
        appDetail?.let {
            appDetailsCache[it.applicationId] = it
        }
    }

    private fun cacheAppDetails(appDetails: List<AppDetails>) {
        appDetails.map { cacheAppDetails(it) }
    }

    private fun getCachedAppDetails() = appDetailsCache.values.toList()

    override suspend fun getInstalledApps(): Resource<List<LocalApp>> {
        val localInstalledApps = localSource.getInstalledApps()
        val localApps = ArrayList<LocalApp>()
        // A record whose package can no longer be resolved is dropped from the result and deleted
        // from the local source, so the store prunes itself as it is read.
        localInstalledApps.forEach {
            val localApp = createLocalApp(it)
            if(localApp != null) localApps.add(localApp)
            else removeInstalledApp(it.id)
        }
        return Resource.success(localApps)
    }

    override fun subscribeInstalledApps(): Flow<List<LocalApp>> {
        val flow = localSource.subscribeInstalledApps()
        // The same pruning runs on every emission of the local flow.
        return flow.map {
            val localApps = arrayListOf<LocalApp>()
            it.forEach {
                val localApp = createLocalApp(it)
                if(localApp != null) localApps.add(localApp)
                else removeInstalledApp(it.id)
            }
            localApps
        }
    }

    override fun subscribeInstalledApp(appId: String): Flow<LocalApp?> {
        return localSource.subscribeInstalledApp(appId).map {
            // A missing package maps to null here, but the record is not deleted.
            if(it == null) null
            else createLocalApp(it)
        }
    }

    override suspend fun saveInstalledApp(appId: String, iconUrl: String) {
        val entity = InstalledUpApp(appId, iconUrl)
        localSource.insertApp(entity)
    }

    override suspend fun removeInstalledApp(appId: String) {
        localSource.deleteApp(appId)
    }

    fun createLocalApp(
        installedApp: InstalledUpApp,
    ): LocalApp?{
        val pm = context.packageManager
        // Returns null when the package manager reports the package as not found.
        val info = getPackageInfo(installedApp.id) ?: return null
        val versionCode = info.versionCode
        val versionName = info.versionName
        val appName = pm.getApplicationLabel(info.applicationInfo).toString()
        return LocalApp(installedApp.id, appName, versionCode, versionName, installedApp.iconUrl)
    }

    override suspend fun getNonSystemAppsFromDevice(): Map<String, Int> {
        return fetchAllNonSystemApps()
    }

    private fun fetchAllNonSystemApps(): Map<String, Int> {
        val infoAppMap = mutableMapOf<String, Int>()
        try {
            val installedApplications: List<ApplicationInfo> =
                context.packageManager.getInstalledApplications(0)
            val nonSystemApps = ArrayList<ApplicationInfo>()
            for (applicationInfo in installedApplications) {
                // Bitwise test of the FLAG_SYSTEM bit in the application flags.
                val isSystemApp = applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM
                if (!isSystemApp){
                    nonSystemApps.add(applicationInfo)
                    // Any exception, such as a package removed mid-loop, ends the whole scan. The
                    // catch then returns the entries gathered so far.
                    val packageData = context.packageManager.getPackageInfo(applicationInfo.packageName, 0)
                    infoAppMap[applicationInfo.packageName] = packageData.versionCode
                }
            }
        } catch (e: Exception) {
            Log.e("AppRepository", "fetchAllNonSystemApps error, ${e.message}")
        }
        return infoAppMap
    }

    private fun getPackageInfo(applicationId: String): PackageInfo? {
        return try {
            context.packageManager.getPackageInfo(applicationId, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    private fun updateInstallationStatus(apps: List<UpApp>) {
        apps.forEach {
            val info = getPackageInfo(it.applicationId)
            if(info == null){
                it.isInstalled = false
                it.updateAvailable = false
            }else {
                it.isInstalled = true
                // True only when the remote version is strictly newer. For example, remote 12
                // against installed 10 gives true, and equal versions give false.
                it.updateAvailable = it.versionCode > info.versionCode
            }
        }
    }

    private fun syncWithDeviceInfo(appDetails: List<AppDetails>) {
        appDetails.forEach { remoteApp ->
            syncWithDeviceInfo(remoteApp)
        }
    }

    private fun syncWithDeviceInfo(appDetails: AppDetails) {
        val packageInfo = getPackageInfo(appDetails.applicationId)
        // Unlike updateInstallationStatus, an absent package leaves both flags unchanged.
        if(packageInfo != null){
            appDetails.isInstalled = true
            appDetails.updateAvailable = appDetails.versionCode > packageInfo.versionCode
        }
    }

    override suspend fun clearData() {
        // Only the recommendation map is cleared here, and entries in appDetailsCache remain.
        recommendedAppsCache.clear()
        localSource.deleteAll()
}
}
