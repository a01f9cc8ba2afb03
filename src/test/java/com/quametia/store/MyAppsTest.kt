/*
 * Checks the "my apps" screen: store apps that are saved and still installed show in a
 * three-column grid, and a tap opens their details. With none, the no-apps text shows. openMyApps
 * launches MainActivity and triggers the drawer item directly.
 */
package com.quametia.store

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.quametia.store.common.UpStoreApp
import com.quametia.store.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The "my apps" destination of MainActivity's drawer.
 */
class MyAppsTest : AppTest() {

    private fun openMyApps(): MainActivity {
        val main = launch(MainActivity::class.java)
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.action_my_apps, 0)
        return main
    }

    @Test
    fun showsTheStoreAppsStillOnTheDeviceInAGrid() {
        restartSignedIn("jane")
        // Two apps, versions 10 and 15, are installed and saved through the sync. chat is then
        // removed from the device only, so it stays saved but is no longer installed.
        installOnDevice("com.example.notes", 10)
        installOnDevice("com.example.chat", 15)
        // The store apps on the device are saved as a sign-in or the update check saves them.
        runBlocking { UpStoreApp.appContainer.provideSyncDeviceAppsWithServerUseCase()() }
        shadowOf(app.packageManager).removePackage("com.example.chat")

        val main = openMyApps()
        val grid = main.view<RecyclerView>(R.id.installed_apps_rv)
        // Waits until one row is both counted by the adapter and laid out, so the click below
        // finds a child.
        AppHost.waitFor { grid.adapter!!.itemCount.takeIf { it == 1 && grid.childCount == 1 } }
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)

        grid.getChildAt(0).performClick()
        val next = AppHost.nextActivity(main)
        assertOpensDetails(next, "com.example.notes")
    }

    @Test
    fun noStoreAppsShowsTheNoAppsText() {
        restartSignedIn("jane")
        val main = openMyApps()
        main.view<TextView>(R.id.no_installed_apps_tv)
        // The grid still has an adapter; it is just empty.
        assertEquals(0, main.findViewById<RecyclerView>(R.id.installed_apps_rv).adapter!!.itemCount)
    }
}
