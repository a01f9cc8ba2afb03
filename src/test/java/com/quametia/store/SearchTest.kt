package com.quametia.store

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quametia.store.app_details.AppDetailsActivity
import com.quametia.store.app_search.AppSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * J7: searching the store from AppSearchActivity.
 */
class SearchTest : AppTest() {

    private fun search(query: String): AppSearchActivity {
        restartSignedIn("jane")
        val search = launch(AppSearchActivity::class.java)
        search.view<EditText>(R.id.search_apps_input).apply {
            setText(query)
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        return search
    }

    @Test
    fun matchesAreListedAndATapOpensDetails() {
        val search = search("cal")
        val list = search.view<RecyclerView>(R.id.apps_rv)
        AppHost.waitFor { list.adapter!!.itemCount.takeIf { it == 2 } }

        list.row("com.example.calendar").performClick()
        val next = AppHost.nextActivity(search)
        assertEquals(AppDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("com.example.calendar", next.getStringExtra("app_id"))
    }

    @Test
    fun nothingFoundShowsTheNoAppsText() {
        val search = search("zzz")
        val noApps = search.view<TextView>(R.id.no_apps_tv)
        assertEquals(app.getString(R.string.no_apps_found_for_search), noApps.text.toString())
    }

    @Test
    fun blankQueryIsNotSearched() {
        val search = search("   ")
        AppHost.waitFor { true }
        assertFalse(search.findViewById<TextView>(R.id.no_apps_tv).isShown)
        assertEquals(0, search.findViewById<RecyclerView>(R.id.apps_rv).adapter!!.itemCount)
    }
}
