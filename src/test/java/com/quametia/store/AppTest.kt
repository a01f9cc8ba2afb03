package com.quametia.store

import android.app.Activity
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.database.getStringOrNull
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.quametia.store.app_details.AppDetailsActivity
import com.quametia.store.auth.AuthActivity
import com.quametia.store.main.MainActivity
import com.quametia.store.common.UpStoreApp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import stubs.BackendStub
import java.io.File

/**
 * Each test starts the app through UpStoreApp and AppContainer against a fresh backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: BackendStub

    val app: UpStoreApp get() = RuntimeEnvironment.getApplication() as UpStoreApp

    /**
     * The stand-in a test runs against; a test that needs a paid user overrides this.
     */
    open fun createBackend() = BackendStub()

    /**
     * A stand-in on port (any free one when 0) whose catalog is the stand-in's own changed by edit.
     */
    fun backendWithCatalog(port: Int = 0, edit: (String) -> String): BackendStub {
        val dir = java.nio.file.Files.createTempDirectory("stubs").toFile()
        File("stubs").copyRecursively(dir, overwrite = true)
        File(dir, "catalog.json").writeText(edit(File("stubs/catalog.json").readText()))
        return BackendStub(port, dir)
    }

    @Before
    fun startApp() {
        backend = createBackend()
        AppHost.start(app, backend.baseUrl)
    }

    /**
     * Android destroys the test's activities when the user is done with them.
     */
    @After
    fun stopApp() {
        started.reversed().forEach { runCatching { it.close() } }
        backend.close()
    }

    private val started = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> start(activity: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(activity, intent).setup().also { started += it }

    fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): T = start(activity, intent).get()

    /**
     * The user leaves the app: Android stops every activity it started.
     */
    fun leaveApp() = started.forEach { it.pause().stop() }

    /**
     * Starts the activity that [from] asked for, as Android would.
     */
    fun follow(from: Activity): Activity {
        val next = AppHost.nextActivity(from)
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(next.component!!.className) as Class<Activity>, next)
    }

    /**
     * Signs a user up with the stand-in over HTTP, as an earlier registration would have.
     */
    fun register(username: String, password: String) {
        val body = """{"username":"$username","password":"$password","email":"$username@mail.example"}"""
        OkHttpClient().newCall(
            Request.Builder().url(backend.baseUrl + "sign-up").post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { check(it.isSuccessful) }
    }

    /**
     * Leaves a token and username in the app's storage, as an earlier sign-in would have.
     */
    fun storeSession(username: String, token: String) {
        app.getSharedPreferences("com.quametia.upstore.preferences", Context.MODE_PRIVATE).edit()
            .putString("token", token).putString("username", username).commit()
    }

    /**
     * Logs in with the stand-in over HTTP and returns the token it hands out.
     */
    fun login(username: String, password: String): String {
        val body = """{"username":"$username","password":"$password"}"""
        return OkHttpClient().newCall(
            Request.Builder().url(backend.baseUrl + "login").post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { Regex("\"token\":\"([^\"]+)\"").find(it.body!!.string())!!.groupValues[1] }
    }

    /**
     * Relaunches the app with username signed in, as a start after an earlier sign-in would be.
     */
    fun restartSignedIn(username: String, password: String = "secret1") {
        register(username, password)
        storeSession(username, login(username, password))
        AppHost.start(app, backend.baseUrl)
    }

    fun installOnDevice(packageName: String, versionCode: Int) {
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = packageName
            it.versionCode = versionCode
            it.versionName = "0.$versionCode"
            it.applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        })
    }

    /**
     * The laid-out row of the list that shows the app with this id.
     */
    fun RecyclerView.row(appId: String): View =
        AppHost.waitFor { (0 until childCount).map { getChildAt(it) }.find { it.contentDescription == appId } }

    /**
     * Scrolls to the last row, as a user does, until the list's row count is done.
     */
    fun RecyclerView.scrollUntil(done: (Int) -> Boolean) = AppHost.waitFor {
        smoothScrollToPosition(adapter!!.itemCount - 1)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        adapter!!.itemCount.takeIf(done)
    }

    fun <V : View> FragmentActivity.view(id: Int): V = AppHost.waitFor { findViewById<V>(id)?.takeIf { it.isShown } }

    /**
     * The view of the fragment added under tag, once it is shown.
     */
    fun FragmentActivity.fragmentView(tag: String): View =
        AppHost.waitFor { supportFragmentManager.findFragmentByTag(tag)?.view?.takeIf { it.isShown } }

    /**
     * Checks that intent opens the details screen of appId.
     */
    fun assertOpensDetails(intent: Intent, appId: String) {
        assertEquals(AppDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(appId, intent.getStringExtra("app_id"))
    }

    fun View.type(id: Int, text: String) = findViewById<android.widget.EditText>(id).setText(text)

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Signs in from AuthActivity's Sign in button, as a user does.
     */
    fun signIn(username: String, password: String): AuthActivity {
        val auth = launch(AuthActivity::class.java)
        auth.view<View>(R.id.sign_in_btn).performClick()
        auth.fragmentView("LoginFragment").apply {
            type(R.id.username_input, username)
            type(R.id.password_input, password)
            click(R.id.sign_in_btn)
        }
        return auth
    }

    /**
     * A column of the one row that UPContentProvider holds for uri.
     */
    fun row(uri: Uri, column: String): String? = app.contentResolver.query(uri, null, null, null, null)!!
        .use { if (it.moveToFirst()) it.getStringOrNull(it.getColumnIndex(column)) else null }

    /**
     * Opens MainActivity, which registers the download and package receivers, then the app's
     * details, and taps Download.
     */
    fun startDownload(appId: String): AppDetailsActivity {
        restartSignedIn("jane")
        launch(MainActivity::class.java)
        return download(appId)
    }

    fun details(appId: String): AppDetailsActivity =
        launch(AppDetailsActivity::class.java, Intent(app, AppDetailsActivity::class.java).putExtra("app_id", appId))

    /**
     * The install button, once the app's details are on screen.
     */
    fun AppDetailsActivity.button(): Button =
        AppHost.waitFor { findViewById<Button>(R.id.install_app_btn).takeIf { findViewById<TextView>(R.id.app_name_tv).text.isNotEmpty() } }

    /**
     * Opens the app's details and taps Download.
     */
    fun download(appId: String): AppDetailsActivity {
        val details = details(appId)
        val button = details.button()
        button.performClick()
        AppHost.waitFor { button.takeIf { !it.isEnabled } }
        return details
    }

    /**
     * Android's part of a download: the DownloadManager fetches the file of the latest request
     * (for appId, when given) when it succeeds, sets the status and broadcasts that the download
     * is complete.
     */
    fun completeDownload(status: Int, appId: String? = null): File {
        val downloads = app.getSystemService(DownloadManager::class.java)
        val id = downloads.query(DownloadManager.Query()).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)) to cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)) else null }
                .last { appId == null || it.second == appId }.first
        }
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(Shadow.extract<ShadowDownloadManager>(downloads).getRequest(id))
        val file = File(request.destination?.path ?: "")
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            file.parentFile!!.mkdirs()
            OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build()).execute()
                .use { file.writeBytes(it.body!!.bytes()) }
        }
        request.status = status
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        return file
    }

    /**
     * The app ids that the app's database holds for My apps.
     */
    fun storedApps(): List<String> = try {
        SQLiteDatabase.openDatabase(app.getDatabasePath("unplugged_db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT id FROM InstalledUpApp", null).use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
        }
    } catch (noTableYet: SQLiteException) {
        emptyList()
    }

    fun notifications(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialogTexts(): List<String> = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
        ?.let { AppHost.visibleTexts(it.window!!.decorView) }.orEmpty()
}
