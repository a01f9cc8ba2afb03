/*
 * SQL access to InstalledUpApp rows, which use the app id as their key.
 */
package com.quametia.data.app_store.local

import kotlinx.coroutines.flow.Flow

/**
 * Access to the InstalledUpApp table; AppDao_Impl holds the SQL.
 */
interface AppDao {
    suspend fun insertInstalledApp(installedUpApp: InstalledUpApp)
    suspend fun deleteApp(installedUpApp: InstalledUpApp)
    suspend fun updateApp(installedUpApp: InstalledUpApp)
    /**
     * Deletes by id without needing the whole row.
     */
    suspend fun deleteApp(appId: String)
    suspend fun deleteAll()
    suspend fun getInstalledApps(): List<InstalledUpApp>
    suspend fun getInstalledApp(appId: String): InstalledUpApp?
    fun subscribeInstalledApps(): Flow<List<InstalledUpApp>>
    /**
     * The Flow emits null while no row has this id.
     */
    fun subscribeInstalledApp(appId: String): Flow<InstalledUpApp?>
}
