/*
 * Shows one store app's details for the id passed in the launching intent, and lets the user
 * download, update or open it. onCreate passes the id to setupUI, which registers a local
 * broadcast receiver, creates the view model, attaches observers and asks for the details. The
 * observers then fill in the views and move the install button through its BtnState values. The
 * click listener acts only on installBtnState, which changeBtnUi keeps in step with the button's
 * text and enabled flag. Download success and failure broadcasts are forwarded to the view model
 * by app id, and the receiver is unregistered in onDestroy.
 */
package com.quametia.store.app_details

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quametia.store.DownloadReceiver
import com.squareup.picasso.Picasso
import com.quametia.store.R
import com.quametia.store.app_details.model.AppDetailsModel
import com.quametia.store.base.BaseActivity
import com.quametia.store.common.Constants
import com.quametia.store.common.UpStoreApp
import com.quametia.store.common.viewmodel.AppDetailsViewModelFactory

class AppDetailsActivity : BaseActivity() {

    private val TAG = "AppDetailsActivity"

    private lateinit var appImage: ImageView
    private lateinit var appNameTv: TextView
    private lateinit var appDescriptionTv: TextView
    private lateinit var appInfoTv: TextView
    private lateinit var appRatingTv: TextView
    private lateinit var appPrivacyRatingTv: TextView
    private lateinit var installBtn: Button
    private lateinit var loadingIndicator: ProgressBar
    private lateinit var closeTv: TextView

    private lateinit var viewModel: AppDetailsViewModel

    /**
     * Current button mode, read by the click listener to choose an action. It starts as DOWNLOAD,
     * so an app that is loaded as neither installed, updatable nor downloading keeps the download
     * action.
     */
    private var installBtnState: BtnState = BtnState.DOWNLOAD
    /**
     * Kept so the same instance can be unregistered later; null while none is registered.
     */
    private var downloadReceiver: BroadcastReceiver? = null

    override fun getFragmentContainerId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_details)

        Log.d(
            "ApplicationFlow",
            "AppDetailsActivity onCreate, appContainer: ".plus(UpStoreApp.UPStore.appContainer)
        )

        // Without an APP_ID extra nothing can be loaded, so the not-found dialog is shown instead.
        // LiveData only notifies observers once the activity is started, so the views bound below
        // are ready before any observer writes to them.
        val extras = intent?.extras
        if (extras != null && extras.containsKey(Constants.APP_ID)) {
            setupUI(extras.get(Constants.APP_ID) as String)
        } else {
            showAppNotFoundDialog()
        }

        appImage = findViewById(R.id.app_image)
        appNameTv = findViewById(R.id.app_name_tv)
        appDescriptionTv = findViewById(R.id.app_description_tv)
        appInfoTv = findViewById(R.id.app_info_tv)
        appRatingTv = findViewById(R.id.app_rating_value)
        appPrivacyRatingTv = findViewById(R.id.app_privacy_score_value)
        installBtn = findViewById(R.id.install_app_btn)
        loadingIndicator = findViewById(R.id.loading_indicator)
        closeTv = findViewById(R.id.close_tv)

        // DOWNLOAD, UPDATE and ERROR_DOWNLOAD all start a download, and OPEN_APP launches the
        // installed package. DISABLE and INSTALLING make the click do nothing.
        installBtn.setOnClickListener {
            when (installBtnState) {
                BtnState.DOWNLOAD, BtnState.UPDATE, BtnState.ERROR_DOWNLOAD -> {
                    downloadApp()
                }

                BtnState.OPEN_APP -> {
                    // The loaded details' id is used as the package name. If no details have
                    // arrived yet, the click is ignored.
                    viewModel.appsDetailsState.value?.appDetails?.let {
                        startApplicationById(it.id)
                    }
                }

                else -> {}
            }
        }

        closeTv.setOnClickListener { onBackPressed() }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // This runs when an existing instance gets a new intent. The requested id is compared with
        // the id the view model was built for.
        val intentAppId = intent.extras?.get(Constants.APP_ID) as String?
        Log.d(TAG, "onNewIntent -> ".plus(intentAppId))
        intentAppId?.let {
            // A different app was requested: restart the screen for it
            if (viewModel.appId != it) {
                // The view model is bound to one appId through its factory, so the screen is not
                // reloaded in place. It finishes and starts a fresh instance that carries the new
                // id. If the id is the same, nothing changes.
                finish()
                val restartActivityIntent =
                    Intent(
                        this,
                        AppDetailsActivity::class.java,
                    )
                restartActivityIntent.putExtra(Constants.APP_ID, it)
                this.startActivity(restartActivityIntent)
            }
        }
    }

    /**
     * Version, URL and name come from the currently loaded details. When nothing is loaded yet,
     * the method logs an error and asks the user to retry.
     */
    private fun downloadApp() {
        viewModel.appsDetailsState.value?.appDetails?.let {
            val appVersion = it.versionName
            val apkUrl = it.fileAppUrl
            val appName = it.name
            viewModel.downloadApp(appVersion, apkUrl, appName)
        } ?: run {
            Log.e(TAG, "onCreate: Something wrong with application path")
            showMessage("please try again later.")
        }
    }


    private fun setupUI(appId: String) {
        registerDownloadReceiver()
        // ViewModelProvider returns an existing AppDetailsViewModel from this store if one is
        // there, so the factory's appId only matters when the view model is first created.
        viewModel = ViewModelProvider(
            viewModelStore,
            AppDetailsViewModelFactory(appContainer, appId)
        ).get(AppDetailsViewModel::class.java)
        setupObservers()
        viewModel.getAppDetails(false)
    }


    private fun setupObservers() {
        // Each flag is checked on its own, so a state that carries both an error and details shows
        // the message and also renders the details. For example, isLoading false, error null and
        // appDetails null leads to the not-found dialog.
        viewModel.appsDetailsState.observe(this) { appDetailsState ->
            if (appDetailsState.isLoading) {
                showLoading()
            }

            if (appDetailsState.error != null) {
                hideLoading()
                showMessage(appDetailsState.error)
            }

            if (appDetailsState.appDetails != null) {
                hideLoading()
                setupUI(appDetailsState.appDetails)
            } else if (appDetailsState.appDetails == null && !appDetailsState.isLoading && appDetailsState.error == null) {
                hideLoading()
                showAppNotFoundDialog()
            }
        }

        // The checks run in order and the last one that matches sets the mode. If isLoading and
        // isDownloaded are both true, the button ends as INSTALLING. An error gives
        // ERROR_DOWNLOAD, so the next click retries the download.
        viewModel.downloadState.observe(this) { downloadState ->

            if (downloadState.isLoading) {
                showLoading()
                changeBtnUi(BtnState.DISABLE)
            }

            if (downloadState.error != null) {
                hideLoading()
                changeBtnUi(BtnState.ERROR_DOWNLOAD)
            }

            if (downloadState.isDownloaded) {
                hideLoading()
                changeBtnUi(BtnState.INSTALLING)
            }
        }
    }

    /**
     * The button checks run in sequence and later ones override earlier ones. An installed app
     * with an update ends as UPDATE, and isDownloading overrides both with DISABLE.
     */
    private fun setupUI(appDetails: AppDetailsModel) {
        Picasso.get()
            .load(appDetails.iconUrl)
            .into(appImage)
        appNameTv.text = appDetails.name
        appDescriptionTv.text = appDetails.description
        // For example, versionName "1.2" and appSize 15 show "Version: 1.2" with "Size: 15 MB" on
        // the next line.
        appInfoTv.text =
            "Version: ${appDetails.versionName}\nSize: ${appDetails.appSize} MB"
        appRatingTv.text = appDetails.rating.toString()
        appPrivacyRatingTv.text = appDetails.privacyRating.toString()

        if (appDetails.isInstalled) {
            changeBtnUi(BtnState.OPEN_APP)
        }

        if (appDetails.updateAvailable) {
            changeBtnUi(BtnState.UPDATE)
        }

        if (appDetails.isDownloading) {
            changeBtnUi(BtnState.DISABLE)
            showLoading()
        } else {
            hideLoading()
        }
    }

    override fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // INVISIBLE keeps the indicator's space in the layout, so the views around it do not move.
        loadingIndicator.visibility = View.INVISIBLE
    }

    /**
     * This is the only writer of installBtnState, so the stored mode matches the label and enabled
     * state set on the button.
     */
    private fun changeBtnUi(state: BtnState) {
        installBtnState = state

        when (state) {
            BtnState.DOWNLOAD -> {
                installBtn.isEnabled = true
                installBtn.text = getString(R.string.download)
            }

            BtnState.DISABLE -> {
                installBtn.isEnabled = false
                installBtn.text = getString(R.string.downloading)
            }

            BtnState.OPEN_APP -> {
                installBtn.setText(R.string.open_app)
                installBtn.isEnabled = true
            }

            BtnState.ERROR_DOWNLOAD -> {
                installBtn.isEnabled = true
                installBtn.text = getString(R.string.try_again)
            }

            BtnState.UPDATE -> {
                installBtn.isEnabled = true
                installBtn.text = getText(R.string.update_available)
            }

            BtnState.INSTALLING -> {
                installBtn.isEnabled = false
                installBtn.text = getText(R.string.installing)
            }
        }
    }

    private fun startApplicationById(applicationId: String) {
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry. That case and the exception both show the same message.
            val appIntent = packageManager.getLaunchIntentForPackage(applicationId)
            if (appIntent == null) {
                showMessage("Application not installed.")
                return
            }
            startActivity(appIntent)
        } catch (e: ActivityNotFoundException) {
            showMessage("Application not installed.")
        }
    }


    private fun registerDownloadReceiver() {
        // Any earlier receiver is removed first, so calling this again does not leave two
        // receivers registered.
        unregisterDownloadReceiver()

        val intentFilter = IntentFilter(
            DownloadReceiver.ACTION_DOWNLOAD_FAIL
        )

        intentFilter.addAction(DownloadReceiver.ACTION_DOWNLOAD_SUCCESS)


        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                val appId = intent.getStringExtra(Constants.APP_ID)

                // Broadcasts without an APP_ID extra are ignored. The others are forwarded with
                // their id, and this receiver does not compare it with the screen's own app.
                appId?.let { id ->
                    when (intent.action) {

                        DownloadReceiver.ACTION_DOWNLOAD_FAIL -> {
                            viewModel.onDownloadFailed(id)
                        }

                        DownloadReceiver.ACTION_DOWNLOAD_SUCCESS -> {
                            viewModel.onDownloadSuccess(id)
                        }

                    }
                }

            }
        }

        // LocalBroadcastManager only delivers broadcasts sent through the same manager inside this
        // process.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver!!, intentFilter)
    }

    private fun unregisterDownloadReceiver() {
        downloadReceiver?.let {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(it)
        }
        // Clearing the field makes a second unregister call do nothing.
        downloadReceiver = null
    }

    override fun onDestroy() {
        // The receiver is removed before super.onDestroy so it does not outlive the activity.
        unregisterDownloadReceiver()
        super.onDestroy()
    }

    private fun showAppNotFoundDialog() {
        // The lambda passed to showDialog finishes the activity.
        showDialog(
            R.string.app_not_found,
            R.string.app_not_found_details
        ) { finish() }
    }


    /**
     * DISABLE covers both an active download on this screen and a download reported in the loaded
     * details.
     */
    private enum class BtnState {
        DOWNLOAD,
        DISABLE,
        OPEN_APP,
        ERROR_DOWNLOAD,
        UPDATE,
        INSTALLING
    }
}
