/*
 * Hosts the sign-in screen. Two buttons swap a sign-in or register fragment into the container
 * named by getFragmentContainerId, and a text view shows versionString. On every creation it
 * checks whether this app may install packages from unknown sources. If not, it shows a dialog
 * whose action opens the matching settings screen. A true AUTO_LOGIN extra on the launching intent
 * opens the sign-in fragment at once, with the flag passed on as its argument.
 */
package com.quametia.store.auth

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.quametia.store.R
import com.quametia.store.auth.register.RegisterFragment
import com.quametia.store.auth.sign_in.SignInFragment
import com.quametia.store.base.BaseActivity

class AuthActivity:BaseActivity() {
    private lateinit var signInBtn:Button
    private lateinit var registerBtn:Button
    private lateinit var versionTv:TextView
    override fun getFragmentContainerId(): Int {
        return R.id.container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The findViewById lookups below depend on this layout being set first.
        setContentView(R.layout.activity_auth)
        signInBtn = findViewById(R.id.sign_in_btn)
        registerBtn = findViewById(R.id.register_btn)
        versionTv = findViewById(R.id.version_tv)

        signInBtn.setOnClickListener {
            showSignInFragment()
        }

        registerBtn.setOnClickListener {
            showRegisterFragment()
        }

        versionTv.text=versionString

        // This runs on each onCreate, recreation included, so the dialog can appear again after a
        // configuration change until the permission is granted.
        if(!checkInstallFromUnknownSourcesAllowed()){
            showSecuritySettings()
        }

        // The extra defaults to false, so without it the user must pick a button.
        if(intent.getBooleanExtra("AUTO_LOGIN",false)){
            showSignInFragment(true)
        }
    }

    // Whether this app may install packages from outside the official store
    private fun checkInstallFromUnknownSourcesAllowed(): Boolean {
        // From API 26 (O) the permission is granted per app. Earlier versions read the device-wide
        // secure setting, where only the value 1 counts as allowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            packageManager.canRequestPackageInstalls()
        } else {
            Settings.Secure.getInt(contentResolver, "install_non_market_apps") == 1
        }
    }

    private fun showSecuritySettings(){
        showDialog(
                "Unknown sources permission",
                "Please allow install applications from unknown sources to use the full functionality of Up Store"
        ) {
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The package Uri makes the API 26+ screen open directly on this app's entry; the
                // older security screen takes none.
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.fromParts("package", this@AuthActivity.packageName, null))
            } else {
                Intent(Settings.ACTION_SECURITY_SETTINGS)
            }
            startActivity(intent)
        }
    }

    /**
     * Button clicks use the default false. The flag is passed under the same "AUTO_LOGIN" key that
     * the intent extra uses.
     */
    private fun showSignInFragment(autoLogin:Boolean = false){
        val signInFragment = SignInFragment().apply {
            arguments = bundleOf(
                    "AUTO_LOGIN" to autoLogin,
            )
        }
        this.replaceFragment(signInFragment, SignInFragment.TAG)
    }

    private fun showRegisterFragment(){
        val registerFragment = RegisterFragment()
        this.replaceFragment(registerFragment, "RegisterFragment")
    }


}
