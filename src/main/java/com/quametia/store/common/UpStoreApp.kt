/*
 * Creates the single AppContainer when the process starts and keeps it in the companion, where
 * other code reads it; notification channels are created on every start.
 */
package com.quametia.store.common

import android.app.Application
import android.util.Log

class UpStoreApp : Application() {

    override fun onCreate() {
        super.onCreate()
        if (!UPStore.isAppContainerInitialized) {
            UPStore.appContainer = AppContainer(applicationContext)
        }
        Log.d("ApplicationFlow", "UpStoreApp onCreate, appContainer: ${UPStore.appContainer}")
        UPStore.appContainer.provideCreateNotificationChannelsUseCase().invoke()
    }

    companion object UPStore {
        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var appContainer: AppContainer

        // Guards against re-creating the container if it was already set up
        val UPStore.isAppContainerInitialized: Boolean
            get() = ::appContainer.isInitialized
    }
}
