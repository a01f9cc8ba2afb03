/*
 * Hosts the store's main screen: a toolbar and navigation drawer wired to a NavController, with
 * the account name and a loading spinner in the drawer header. Launch and new intents carrying
 * Constants.APP_ID are forwarded to AppDetailsActivity. onCreate binds the views, then sets up
 * navigation, registers the package-change and download-complete receivers, observes
 * MainViewModel.accountState and schedules the update-check worker. The header views must be bound
 * before the observers run, and both receivers registered here are unregistered in onDestroy.
 */
package com.quametia.store.main

import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView
import com.quametia.store.DownloadReceiver
import com.quametia.store.PackageInstallReceiver
import com.quametia.store.R
import com.quametia.store.app_details.AppDetailsActivity
import com.quametia.store.auth.AuthActivity
import com.quametia.store.base.BaseActivity
import com.quametia.store.common.Constants
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.home.HomeActivity
import kotlinx.coroutines.Dispatchers

class MainActivity : BaseActivity() {

    override fun getFragmentContainerId() = R.id.nav_host_fragment_content_main

    internal lateinit var viewModel: MainViewModel

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var toolbar: Toolbar
    internal lateinit var drawerLayout: DrawerLayout
    private lateinit var navigationView: NavigationView
    private lateinit var navController: NavController
    private lateinit var drawerHeaderTitle: TextView
    private lateinit var drawerHeaderSubtitle: TextView
    private lateinit var drawerHeaderLoadingIndicator: ProgressBar
    private var packageInstallReceiver: PackageInstallReceiver? = null
    private var downloadReceiver: DownloadReceiver? = null

    private val TAG = "MainActivityLog"

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // viewModels is a lazy delegate, and reading value creates the ViewModel now. The factory
        // is built from appContainer, so the ViewModel receives its dependencies from the same
        // container the receivers use.
        viewModel = viewModels<MainViewModel> { SimpleViewModelFactory(appContainer) }.value

        toolbar = findViewById(R.id.toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)

        // Index 0 is the drawer's first header view, which holds the title, subtitle and loading
        // indicator looked up below.
        val headerView = navigationView.getHeaderView(0)
        drawerHeaderTitle = headerView.findViewById(R.id.nav_header_title)
        drawerHeaderSubtitle = headerView.findViewById(R.id.nav_header_subtitle)
        drawerHeaderLoadingIndicator = headerView.findViewById(R.id.loading_indicator)

        navController = findNavController(R.id.nav_host_fragment_content_main)

        val bundle: Bundle? = intent.extras

        // Only a launch intent with Constants.APP_ID opens the details screen, which starts on top
        // while this screen finishes its own setup underneath.
        if (bundle != null)
            if (bundle.containsKey(Constants.APP_ID))
                handleAppIdIntent(bundle)

        setupDrawerNavigationController()
        registerAppInstallReceiver()
        registerDownloadReceiver()

        val headerDrawerTitle = "${getString(R.string.brand_name)} - dev: v0.5.36"
        drawerHeaderTitle.text = headerDrawerTitle

        setupObservers()

        // Register Work
        viewModel.registerCheckAppUpdatesWorker()
    }

    /**
     * A new intent delivered to an existing instance arrives here instead of onCreate, so it gets
     * the same APP_ID forwarding.
     */
    override fun onNewIntent(intent: Intent?) {
        val extras = intent?.extras
        if (extras != null)
            if (extras.containsKey(Constants.APP_ID))
                handleAppIdIntent(extras)

        super.onNewIntent(intent)
    }

    private fun handleAppIdIntent(bundle: Bundle) {
        // The cast throws if the extra is null or not a String.
        val appId = bundle[Constants.APP_ID] as String

        // Open proper app
        val intent = Intent(this, AppDetailsActivity::class.java)
        intent.putExtra(Constants.APP_ID, appId)
        startActivity(intent)
    }

    override fun showLoading() {
        drawerHeaderLoadingIndicator.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // INVISIBLE rather than GONE keeps the indicator's space, so the header layout does not
        // shift when loading toggles.
        drawerHeaderLoadingIndicator.visibility = View.INVISIBLE
    }

    private fun setupObservers() {
        // The observer is bound to this activity's lifecycle. For example, isLoading true with no
        // account only shows the spinner; a later state with an account hides it and shows the
        // username.
        viewModel.accountState.observe(this) {
            if (it.isLoading)
                showLoading()

            if (it.account != null) {
                hideLoading()
                drawerHeaderSubtitle.text = it.account.username
            } else if (!it.isLoading) {
                // No account once loading is over: the user was logged out. Leaving during the
                // logout's loading state would destroy this screen and cancel the logout with it.
                finish()
                startAuthActivity()
                drawerHeaderSubtitle.text = getString(R.string.user_not_found)
            }

            // An error hides the spinner even while an account is still shown.
            if (it.error != null)
                hideLoading()
        }
    }

    private fun registerDownloadReceiver() {
        // Creating the receiver only when the field is null keeps a single instance, which
        // onDestroy later unregisters.
        if (downloadReceiver == null) {
            downloadReceiver = with(appContainer) {
                DownloadReceiver(
                    provideInstallApkUseCase(),
                    provideDownloadFailedNotificationUseCase()
                )
            }
        }

        // DownloadManager sends this broadcast when a download finishes, and the receiver hears it
        // only while this activity stays registered.
        val downloadFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(downloadReceiver, downloadFilter)
    }

    private fun setupDrawerNavigationController() {
        setSupportActionBar(toolbar)

        // These three ids are top-level destinations that show the drawer icon instead of an up
        // arrow. The fallback returns false, so up does nothing extra when navigation cannot
        // handle it.
        appBarConfiguration = AppBarConfiguration.Builder(setOf(
            R.id.action_apps_for_you, R.id.action_my_apps, R.id.action_experimental
        ))
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener { false }
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        navigationView.setupWithNavController(navController)

        // Returning true consumes the click, so the handling installed by setupWithNavController
        // does not also try to navigate to the logout item.
        navigationView.menu.findItem(R.id.action_logout).setOnMenuItemClickListener {
            return@setOnMenuItemClickListener if (it.itemId == R.id.action_logout) {
                showDialog(
                    title = R.string.logout,
                    message = R.string.logout_message,
                    onConfirm = {
                        viewModel.logout()
                        drawerLayout.closeDrawer(GravityCompat.START)
                    },
                    onCancel = {  },
                )

                true
            } else {
                false
            }
        }

        // This item is a top-level destination in the app bar configuration, but a click opens
        // HomeActivity instead of navigating within the NavController.
        navigationView.menu.findItem(R.id.action_experimental).setOnMenuItemClickListener {
            return@setOnMenuItemClickListener if (it.itemId == R.id.action_experimental) {
                navigateToHomeActivity()
                drawerLayout.closeDrawer(GravityCompat.START)
                true
            } else {
                false
            }
        }
    }

    private fun registerAppInstallReceiver() {
        if (packageInstallReceiver == null) {
            packageInstallReceiver = PackageInstallReceiver(
                appInstalledUseCase = appContainer.provideAppInstalledUseCase(),
                appRemovedUseCase = appContainer.provideAppRemovedUseCase(),
                appUpdatedUseCase = appContainer.provideAppUpdatedUseCase(),
                dispatcher = Dispatchers.IO,
            )
        }

        // Package broadcasts carry a data URI, and a filter with no data scheme matches only
        // intents without data, so the scheme is required for any of these three actions to
        // arrive.
        val intentFilter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        intentFilter.addDataScheme(PackageInstallReceiver.RECEIVER_SCHEME)
        registerReceiver(packageInstallReceiver, intentFilter)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Clearing the field after unregistering prevents a second unregisterReceiver call, which
        // would throw for a receiver that is no longer registered.
        packageInstallReceiver?.let {
            unregisterReceiver(it)
            packageInstallReceiver = null
        }

        downloadReceiver?.let {
            unregisterReceiver(it)
            downloadReceiver = null
        }

        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // With the drawer as the openable layout, up on a top-level destination opens the drawer.
        // Otherwise it pops the back stack, falling back to the default handling.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    private fun startAuthActivity() {
        val intent = Intent(this, AuthActivity::class.java).apply {
            // Together these flags reuse an AuthActivity already in the task and clear any
            // activities above it, instead of stacking a new login screen.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
    }

    private fun navigateToHomeActivity() {
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
    }
}
