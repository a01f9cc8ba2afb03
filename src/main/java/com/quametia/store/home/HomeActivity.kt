/*
 * Runs the home screen: onCreate inflates activity_home, looks up the navigation actions, the
 * privacy sections and the actions list, and wires their clicks. Most taps only show a placeholder
 * message; the store action finishes this activity instead. The recommendations list scrolls
 * horizontally and is filled by observing HomeViewModel's recommendedActions, and each emission
 * replaces all of the adapter's items.
 */
package com.quametia.store.home

import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quametia.store.CellMarginDecoration
import com.quametia.store.R
import com.quametia.store.base.BaseActivity
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.extentsions.dpToPx

class HomeActivity : BaseActivity() {

    override fun getFragmentContainerId() = 0

    /**
     * viewModels builds the ViewModel through SimpleViewModelFactory with appContainer and keeps
     * it across configuration changes.
     */
    private val viewModel: HomeViewModel by viewModels { SimpleViewModelFactory(appContainer) }

    /**
     * This must be lazy because property initialisers run in declaration order and
     * actionClickListener is declared below it. An eager adapter would therefore receive a null
     * listener.
     */
    private val actionAdapter: ActionRecommendationAdapter by lazy {
        ActionRecommendationAdapter(
            clickListener = actionClickListener
        )
    }

    private val actionClickListener: (ActionRecommendationModel) -> Unit = {
        showMessage("Coming soon..")
    }

    /**
     * These are assigned in onCreate after setContentView; reading any of them earlier throws.
     */
    private lateinit var storeAction: View
    private lateinit var deviceAction: View
    private lateinit var sonarAction: View

    private lateinit var devicePrivacySection: View
    private lateinit var malwareProtectionSection: View
    private lateinit var internetPrivacySection: View
    private lateinit var socialPrivacySection: View

    private lateinit var actionsRv: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        storeAction = findViewById(R.id.store_action)
        deviceAction = findViewById(R.id.device_action)
        sonarAction = findViewById(R.id.sonar_action)

        devicePrivacySection = findViewById(R.id.device_privacy_section)
        malwareProtectionSection = findViewById(R.id.malware_protection_section)
        internetPrivacySection = findViewById(R.id.internet_privacy_section)
        socialPrivacySection = findViewById(R.id.social_privacy_section)

        actionsRv = findViewById(R.id.actions_rv)

        storeAction.setOnClickListener {
            startStoreActivity()
        }

        deviceAction.setOnClickListener {
            startDeviceActivity()
        }

        sonarAction.setOnClickListener {
            startSonarActivity()
        }

        devicePrivacySection.setOnClickListener {
            showMessage("Coming soon..")
        }

        malwareProtectionSection.setOnClickListener {
            showMessage("Coming soon..")
        }

        internetPrivacySection.setOnClickListener {
            showMessage("Coming soon..")
        }

        socialPrivacySection.setOnClickListener {
            showMessage("Coming soon..")
        }

        initActionsAdapter()
        setupObservers()
    }

    private fun setupObservers() {
        // The observer is bound to this activity's lifecycle, so it delivers the latest list once
        // the activity starts and stops when it is destroyed.
        viewModel.recommendedActions.observe(this) {
            actionAdapter.setActions(it)
        }
    }

    private fun initActionsAdapter() {
        actionsRv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        actionsRv.adapter = actionAdapter

        // Spaces the cells with a 24 dp margin converted by screen density, for example 48 px at
        // density 2.0.
        actionsRv.addItemDecoration(CellMarginDecoration(24.dpToPx(this)))
    }

    private fun startStoreActivity() {
        // Starts nothing and simply finishes this activity, which returns the user to whatever
        // screen launched it.
        finish()
    }

    private fun startSonarActivity() {
        showMessage("Coming soon..")
    }

    private fun startDeviceActivity() {
        showMessage("Coming soon..")
    }
}
