/*
 * Tests CheckAppUpdatesWorker by running, by hand, the unique work that MainActivity enqueues.
 * runEnqueuedWork takes the single work info for the worker's unique name and reads its stored
 * spec to get the worker class. It builds WorkerParameters from WorkManager's own database,
 * executors and factory, then creates the worker and waits for its result. The tests check the
 * apps stored and the notifications posted for apps that have a newer version, a retry when the
 * server fails, and that each notification opens its own app.
 */
package com.quametia.store

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.quametia.store.common.Constants
import com.quametia.store.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * CheckAppUpdatesWorker, which MainActivity enqueues with WorkManager.
 */
class UpdateCheckTest : AppTest() {

    /**
     * WorkManager's part: runs the work that MainActivity enqueued, through its worker factory.
     */
    private fun runEnqueuedWork(): ListenableWorker.Result {
        launch(MainActivity::class.java)
        val workManager = WorkManager.getInstance(app) as WorkManagerImpl
        // single fails the test unless MainActivity enqueued exactly one work under that name.
        val info = workManager.getWorkInfosForUniqueWork(Constants.CHECK_APP_UPDATES_WORKER_NAME).get().single()
        // The spec, not the work info, holds the worker's class name.
        val spec = runBlocking(Dispatchers.IO) { workManager.workDatabase.workSpecDao().getWorkSpec(info.id.toString())!! }
        val parameters = WorkerParameters(info.id, Data.EMPTY, info.tags, WorkerParameters.RuntimeExtras(), 0, 0,
            workManager.configuration.executor, workManager.workTaskExecutor, workManager.configuration.workerFactory,
            WorkProgressUpdater(workManager.workDatabase, workManager.workTaskExecutor),
            WorkForegroundUpdater(workManager.workDatabase, workManager.processor, workManager.workTaskExecutor))
        // The worker is created through the configured factory, so it gets the same dependencies a
        // real run would.
        val worker = workManager.configuration.workerFactory.createWorkerWithDefaultFallback(app, spec.workerClassName, parameters)!!
        val result = worker.startWork()
        // startWork gives a future, and the test waits until it is done before reading the result.
        return AppHost.waitFor { result.takeIf { it.isDone } }.get()
    }

    @Test
    fun eachNewerAppGetsANotificationThatOpensItsDetails() {
        restartSignedIn("jane")
        installOnDevice("com.example.notes", 5)
        installOnDevice("com.example.chat", 15)

        // Notes is installed at version 5 and chat at version 15, and only notes gets a
        // notification, so chat at 15 counts as up to date.
        assertEquals(ListenableWorker.Result.success(), runEnqueuedWork())
        // Both installed apps are stored, whether or not they have an update.
        assertEquals(listOf("com.example.chat", "com.example.notes"), storedApps().sorted())
        val notification = notifications().single()
        assertEquals(app.getString(R.string.notification_body_update_available, "Notes"), shadowOf(notification).contentTitle)

        // Launching MainActivity with the notification's saved intent must lead to the notes
        // details.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val opened = AppHost.nextActivity(launch(MainActivity::class.java, tap))
        assertOpensDetails(opened, "com.example.notes")
    }

    @Test
    fun updatesOfTheSameVersionCodeEachOpenTheirOwnApp() {
        backend.close()
        // Lowering the catalog's 15 to 10 makes both apps at version 5 out of date.
        backend = backendWithCatalog { it.replace("\"versionCode\":15", "\"versionCode\":10") }
        restartSignedIn("jane")
        installOnDevice("com.example.notes", 5)
        installOnDevice("com.example.chat", 5)

        runEnqueuedWork()
        // Each notification carries its own app_id, so two updates are not merged into one.
        val opens = notifications().map { shadowOf(it.contentIntent).savedIntent.getStringExtra("app_id") }
        assertEquals(listOf("com.example.chat", "com.example.notes"), opens.sorted())
    }

    @Test
    fun serverFailureAsksForARetry() {
        restartSignedIn("jane")
        backend.close()
        // With the server closed, the worker asks for a retry instead of failing.
        assertEquals(ListenableWorker.Result.retry(), runEnqueuedWork())
    }
}
