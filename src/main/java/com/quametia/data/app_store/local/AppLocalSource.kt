/*
 * Stores the installed store apps on the device as InstalledUpApp rows, identified by app id.
 */
package com.quametia.data.app_store.local

import kotlinx.coroutines.flow.Flow

/**
 * Local store of the installed store apps.
 */
interface AppLocalSource {
    suspend fun getInstalledApps(): List<InstalledUpApp>
    suspend fun getInstalledApp(appId: String): InstalledUpApp?
    fun subscribeInstalledApp(appId: String): Flow<InstalledUpApp?>
    fun subscribeInstalledApps(): Flow<List<InstalledUpApp>>
    suspend fun updateApp(app: InstalledUpApp)
    suspend fun insertApp(app: InstalledUpApp)
    suspend fun deleteApp(app: InstalledUpApp)
    /**
     * Removes the row by app id alone, without needing the whole row.
     */
    suspend fun deleteApp(appId: String)
    suspend fun deleteAll()
}
