package com.quametia.store

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.quametia.store.common.UpStoreApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Android's part around the app under Robolectric, which is its host here: what the system does
 * before and between the app's own code.
 */
object AppHost {

    // The app's HTTP clients log whole bodies in debug builds; the stand-in's traffic stays out of the output.
    private val httpLog = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient").apply { level = java.util.logging.Level.WARNING }

    /**
     * Starts the app as Android does: the manifest's content providers (Robolectric creates none),
     * then Application.onCreate. The app's API clients are pointed at apiUrl.
     */
    fun start(app: UpStoreApp, apiUrl: String) {
        System.setProperty("store.api.url", apiUrl)
        // One JVM runs many tests; singletons left from an earlier one would hold its context.
        clear(UpStoreApp::class.java, "appContainer")
        clear(AppInitializer::class.java, "sInstance")
        clear(WorkManagerImpl::class.java, "sDefaultInstance")
        clear(WorkManagerImpl::class.java, "sDelegatedInstance")
        clear(LocalBroadcastManager::class.java, "mInstance")
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        providers.filter { it.name != FileProvider::class.java.name }.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it.authority)
        }
        // A test ends before ProcessLifecycleOwner's delayed pause runs; a new process starts as stopped.
        ProcessLifecycleOwner.get().let { owner ->
            listOf("mPauseSent", "mStopSent").forEach { owner.javaClass.getDeclaredField(it).apply { isAccessible = true }.setBoolean(owner, true) }
        }
        app.onCreate()
    }

    private fun clear(owner: Class<*>, field: String) {
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs the main thread's pending work until condition gives a value, while the app's
     * background threads and the backend stand-in do theirs.
     */
    fun <T : Any> waitFor(timeoutMs: Long = 15_000, condition: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /**
     * The next activity that [from] started, once it has started one.
     */
    fun nextActivity(from: Activity): Intent = waitFor { shadowOf(from).nextStartedActivity }

    /**
     * Texts a user sees under root: shown text views, and the hints of empty fields.
     */
    fun visibleTexts(root: View): List<String> = when {
        !root.isShown -> emptyList()
        root is EditText && root.text.isEmpty() -> listOfNotNull(root.hint?.toString())
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
