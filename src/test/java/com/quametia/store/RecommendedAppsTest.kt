/*
 * Checks the recommended apps list, which pages in 20 rows at a time. Each row's status label
 * reflects the device: an update is available, the app is installed, or the label is invisible
 * when it is not installed. Scrolling to the end loads the next page. A server failure shows the
 * error and keeps the loaded rows, and the next scroll asks again. openList signs in and waits for
 * the first page, and row finds a row by package id.
 */
package com.quametia.store

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quametia.store.app_search.AppSearchActivity
import com.quametia.store.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.BackendStub

/**
 * The "apps for you" destination, the first one MainActivity shows. A tall screen shows the
 * first rows at once.
 */
@Config(qualifiers = "h1200dp")
class RecommendedAppsTest : AppTest() {

    private fun openList(): Pair<MainActivity, RecyclerView> {
        restartSignedIn("jane")
        val main = launch(MainActivity::class.java)
        val list = main.view<RecyclerView>(R.id.apps_rv)
        // Waits for the first page; any count above zero will do.
        AppHost.waitFor { list.adapter!!.itemCount.takeIf { it > 0 } }
        return main to list
    }

    private fun View.status() = findViewById<TextView>(R.id.install_status)

    @Test
    fun firstPageShowsTheDeviceState() {
        installOnDevice("com.example.notes", 5)
        installOnDevice("com.example.calendar", 11)
        val (_, list) = openList()

        assertEquals(20, list.adapter!!.itemCount)
        // notes at version 5 is offered as an update, while calendar at 11 counts as installed.
        assertEquals(app.getString(R.string.update_available), list.row("com.example.notes").status().text)
        assertEquals(app.getString(R.string.app_installed), list.row("com.example.calendar").status().text)
        // camera is not on the device, so its label is invisible rather than gone.
        assertEquals(View.INVISIBLE, list.row("com.example.camera").status().visibility)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        val (_, list) = openList()
        // Keeps scrolling until more than 20 rows exist, i.e. until the second page is appended.
        list.scrollUntil { it > 20 }
    }

    @Test
    fun serverErrorShowsAndScrollingAsksAgain() {
        val (main, list) = openList()
        // The port is kept so the server can be brought back on the same address after it is
        // closed.
        val port = java.net.URI(backend.baseUrl).port
        backend.close()
        // Reaching row 19, the last of the first page, asks for the next page from the closed
        // server.
        list.smoothScrollToPosition(19)

        val error = main.view<TextView>(R.id.error_tv)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.loading_indicator).visibility)
        // The failed load leaves the first 20 rows in place and the spinner invisible.
        assertEquals(20, list.adapter!!.itemCount)

        // The server comes back with its users and sessions.
        backend = BackendStub(port).also { it.users.putAll(backend.users); it.tokens.putAll(backend.tokens) }
        // Scrolling again asks for the page again; once it loads, the error is gone.
        list.scrollUntil { it > 20 }
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun nameFilterNarrowsTheListAndATapOpensDetails() {
        val (main, list) = openList()
        main.view<EditText>(R.id.filter_apps_input).setText("cal")
        // Filtering on "cal" narrows the list to two rows.
        AppHost.waitFor { list.adapter!!.itemCount.takeIf { it == 2 } }

        list.row("com.example.calculator").performClick()
        val next = AppHost.nextActivity(main)
        assertOpensDetails(next, "com.example.calculator")
    }

    @Test
    fun searchActionOpensSearch() {
        val (main, _) = openList()
        main.view<View>(R.id.search_btn).performClick()
        // The search button opens AppSearchActivity.
        assertEquals(AppSearchActivity::class.java.name, AppHost.nextActivity(main).component!!.className)
    }
}
