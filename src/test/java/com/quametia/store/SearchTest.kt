/*
 * Tests searching the store from AppSearchActivity against a backend whose catalog names all start
 * with "Up ". search restarts the app signed in as jane, starts the activity and submits the query
 * through the input's search action. The tests then wait on the list adapter's item count. They
 * cover matches, no match, a newer query replacing an older one, a failed next page, a recreated
 * activity and a blank query.
 */
package com.quametia.store

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quametia.store.app_search.AppSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.android.controller.ActivityController

/**
 * Searching the store from AppSearchActivity. Every app's name here begins with "Up", so a
 * search for it gives two pages: 20 apps, then 2.
 */
class SearchTest : AppTest() {

    /**
     * This edits the catalog's JSON text. Each "applicationName" value gains the prefix "Up ",
     * which the stub's case-insensitive substring search then finds for "up".
     */
    private val upNames = { catalog: String -> catalog.replace("\"applicationName\":\"", "\"applicationName\":\"Up ") }

    override fun createBackend() = backendWithCatalog(edit = upNames)

    private fun search(query: String): ActivityController<AppSearchActivity> {
        restartSignedIn("jane")
        val search = start(AppSearchActivity::class.java)
        search.get().submit(query)
        return search
    }

    /**
     * The query is sent as the keyboard's search action would send it, not by a button.
     */
    private fun AppSearchActivity.submit(query: String) = view<EditText>(R.id.search_apps_input).apply {
        setText(query)
        onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun matchesAreListedAndATapOpensDetails() {
        val search = search("cal").get()
        val list = search.view<RecyclerView>(R.id.apps_rv)
        // The stub's search is a substring match on the app name that ignores case.
        AppHost.waitFor { list.adapter!!.itemCount.takeIf { it == 2 } }

        list.row("com.example.calendar").performClick()
        val next = AppHost.nextActivity(search)
        assertOpensDetails(next, "com.example.calendar")
    }

    @Test
    fun nothingFoundShowsTheNoAppsText() {
        val search = search("zzz").get()
        val noApps = search.view<TextView>(R.id.no_apps_tv)
        assertEquals(app.getString(R.string.no_apps_found_for_search), noApps.text.toString())
    }

    @Test
    fun aNewQueryDropsTheAnswerToTheOneBefore() {
        // The first query is submitted and then overtaken before its answer arrives.
        val search = search("cal").get()
        // Submitted before the first query has its answer.
        search.submit("zzz")
        val noApps = search.view<TextView>(R.id.no_apps_tv)
        // The sleep gives the first query's answer time to arrive. If that answer were applied,
        // the list would not be empty.
        Thread.sleep(500)
        AppHost.waitFor { true }
        assertEquals(app.getString(R.string.no_apps_found_for_search), noApps.text.toString())
        assertEquals(0, search.findViewById<RecyclerView>(R.id.apps_rv).adapter!!.itemCount)
    }

    @Test
    fun failedNextPageIsAskedForAgain() {
        val search = search("up").get()
        val list = search.view<RecyclerView>(R.id.apps_rv)
        AppHost.waitFor { list.adapter!!.itemCount.takeIf { it == 20 } }
        // The port is kept so that the server can come back at the same base URL the app already
        // uses.
        val port = java.net.URI(backend.baseUrl).port
        backend.close()
        // Scrolling to the last row of the first page asks for page 1 while the server is down.
        list.smoothScrollToPosition(19)
        val noApps = search.view<TextView>(R.id.no_apps_tv)

        // The server comes back with its users and sessions.
        backend = backendWithCatalog(port, upNames).also { it.users.putAll(backend.users); it.tokens.putAll(backend.tokens) }
        // Scrolling again asks for the failed page once more. 22 rows means the second page (2
        // apps) has arrived.
        list.scrollUntil { it == 22 }
        assertFalse(noApps.isShown)
    }

    @Test
    fun rotationKeepsEveryPageListed() {
        val search = search("up")
        val firstList = search.get().view<RecyclerView>(R.id.apps_rv)
        AppHost.waitFor { firstList.adapter!!.itemCount.takeIf { it == 20 } }
        // The list reaches 22 rows before the rotation, so both pages have to survive it.
        firstList.scrollUntil { it == 22 }
        // recreate stands in for a rotation: the activity is destroyed and built again.
        val list = search.recreate().get().view<RecyclerView>(R.id.apps_rv)
        // A scroll may have asked for a page still on its way; the list fills when it is answered.
        assertEquals(22, AppHost.waitFor { list.adapter!!.itemCount.takeIf { it > 0 } })
    }

    @Test
    fun blankQueryIsNotSearched() {
        // A query of only spaces makes no search. The list stays empty and the no-apps text stays
        // hidden.
        val search = search("   ").get()
        AppHost.waitFor { true }
        assertFalse(search.findViewById<TextView>(R.id.no_apps_tv).isShown)
        assertEquals(0, search.findViewById<RecyclerView>(R.id.apps_rv).adapter!!.itemCount)
    }
}
