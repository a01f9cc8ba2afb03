/*
 * Implements AppLocalSource by handing every call to AppDao, running each suspend read or write
 * inside withContext on the injected dispatcher, while the subscribe methods return the DAO's
 * Flows untouched.
 */
package com.quametia.data.app_store.local

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class RoomAppSource(
    private val appDao: AppDao,
    private val dispatcher: CoroutineDispatcher
): AppLocalSource {
    override suspend fun getInstalledApps(): List<InstalledUpApp> {
        // withContext suspends the caller until the block finishes and returns the block's value,
        // so the DAO's list becomes this method's result.
        return withContext(dispatcher) {
            appDao.getInstalledApps()
        }
    }

    override suspend fun getInstalledApp(appId: String): InstalledUpApp? {
        return withContext(dispatcher) {
            appDao.getInstalledApp(appId)
        }
    }

    /**
     * Unlike the suspend methods, this does no dispatcher switch; the DAO's Flow is returned as
     * is.
     */
    override fun subscribeInstalledApp(appId: String): Flow<InstalledUpApp?> {
        return appDao.subscribeInstalledApp(appId)
    }

    override fun subscribeInstalledApps(): Flow<List<InstalledUpApp>> {
        return appDao.subscribeInstalledApps()
    }

    override suspend fun updateApp(app: InstalledUpApp) {
        withContext(dispatcher) {
            appDao.updateApp(app)
        }
    }

    override suspend fun insertApp(app: InstalledUpApp) {
        withContext(dispatcher) {
            appDao.insertInstalledApp(app)
        }
    }

    override suspend fun deleteApp(app: InstalledUpApp) {
        withContext(dispatcher) {
            appDao.deleteApp(app)
        }
    }

    /**
     * This overload deletes by id rather than by the whole entity.
     */
    override suspend fun deleteApp(appId: String) {
        withContext(dispatcher) {
            appDao.deleteApp(appId)
        }
    }

    override suspend fun deleteAll() {
        withContext(dispatcher) {
            appDao.deleteAll()
        }
    }
}
