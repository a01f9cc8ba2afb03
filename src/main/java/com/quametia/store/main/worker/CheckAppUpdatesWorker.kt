/*
 * Runs the device-apps sync with notifications as a periodic background job and reports the
 * outcome to WorkManager. It takes the sync use case from the application's shared app container,
 * not from its constructor.
 */
package com.quametia.store.main.worker

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.quametia.domain.Resource
import com.quametia.store.common.UpStoreApp

class CheckAppUpdatesWorker(
    ctx: Context,
    params: WorkerParameters,
) : CoroutineWorker(ctx, params) {
    private val TAG = "CheckAppUpdatesWorker"

    override suspend fun doWork(): Result {
        Log.d(
            "ApplicationFlow",
            "CheckAppUpdatesWorker doWork, appContainer: ${UpStoreApp.UPStore.appContainer}"
        )
        Log.d(TAG, "doWork, start")
        val appContainer = UpStoreApp.UPStore.appContainer
        val syncDeviceInstalledAppsWithServerUseCase =
            appContainer.provideSyncDeviceAppsWithServerUseCase()

        val response =
            syncDeviceInstalledAppsWithServerUseCase.invoke(showNotification = true)
        Log.d(TAG, "doWork, sync response: $response")

        // Any response other than Resource.Data, including Loading, returns retry. WorkManager
        // then reruns the job after its backoff delay instead of waiting for the next 24 hour
        // period.
        return if (response is Resource.Data) {
            Result.success()
        } else {
            Result.retry()
        }
    }
}
