/*
 * Shows the launch screen and routes the user onward once the startup checks finish. onCreate
 * builds SplashViewModel through the shared factory, registers observers, then starts loading
 * installed apps. Once that load reports true, the activity asks for a session check. The
 * resulting SessionState decides between an error dialog, authentication, the subscription
 * purchase screen or the main screen. Each navigation starts the next activity and finishes this
 * one, so Back does not return here.
 */
package com.quametia.store.splash

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import androidx.activity.viewModels
import com.quametia.store.R
import com.quametia.store.auth.AuthActivity
import com.quametia.store.base.BaseActivity
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.home.HomeActivity
import com.quametia.store.main.MainActivity
import com.quametia.store.subscription.BuySubscriptionActivity
import java.security.MessageDigest

class SplashActivity : BaseActivity() {


    private lateinit var viewModel: SplashViewModel

    private val TAG = "SplashActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        viewModel = viewModels<SplashViewModel> {
            SimpleViewModelFactory(appContainer)
        }.value
        // Must run after viewModel is assigned, because the observers dereference the lateinit
        // property.
        setupObservers()
        viewModel.loadInstalledApps()
    }

    override fun getFragmentContainerId(): Int = 0

    private fun setupObservers() {
        viewModel.installedAppsLoadState.observe(this) {
            // False means the installed-app load is still running; true arrives after success and
            // failure alike and moves on to the session check.
            if (it) {
                viewModel.checkSessionExist()
            }
        }
        viewModel.sessionState.observe(this) {
            // Flags are checked in priority order: an error wins over loginRequired, which wins
            // over subscriptionRequired, and only when none apply does the user reach the main
            // screen.
            if (it.error != null) {
                showDialog(
                    "Unexpected error",
                    "Something wrong happened, make sure you have active network, please try again later."
                ) {
                    // The dialog's callback ends the activity, so the app stops here after a
                    // failed session check.
                    finish()
                }
            } else if (it.loginRequired) {
                navigateToAuthActivity(it.autoLogin)
            } else if (it.subscriptionRequired) {
                navigateToSubscriptionActivity()
            } else {
                hideLoading()
                navigateToMainActivity()
            }
        }
    }

    private fun navigateToAuthActivity(autoLogin: Boolean) {
        val intent = Intent(this, AuthActivity::class.java)
        // Passes the session's autoLogin flag to AuthActivity under the AUTO_LOGIN key.
        intent.putExtra("AUTO_LOGIN", autoLogin)
        startActivity(intent)
        finish()
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun navigateToHomeActivity() {
        Intent(this, HomeActivity::class.java).apply {
            startActivity(this)
            finish()
        }
    }

    private fun navigateToSubscriptionActivity() {
        val intent = Intent(this, BuySubscriptionActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    // Logs the Base64-encoded SHA digest of the app's signing certificate
    private fun checkSignatureHash() {
        // signingInfo and GET_SIGNING_CERTIFICATES exist only from Android P, so older devices
        // skip the logging entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val packageInfo = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            )
            val sigs = packageInfo.signingInfo.apkContentsSigners
            // Only the first signer is hashed; any further signers are ignored.
            val sig = sigs[0]
            val md = MessageDigest.getInstance("SHA")
            md.update(sig.toByteArray())
            val hash = String(Base64.encode(md.digest(), Base64.DEFAULT))
            Log.d("MainActivity", "Hash: $hash")
        }
    }
}
