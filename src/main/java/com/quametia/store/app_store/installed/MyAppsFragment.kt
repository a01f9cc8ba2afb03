/*
 * Shows installed apps in a three-column grid, fed by MyAppsViewModel's LiveData, and opens
 * AppDetailsActivity with the app id when one is tapped. The view model is obtained in onCreate.
 * Views and the adapter are wired in onViewCreated before the observer starts, since the observer
 * writes to those lateinit views. Each state replaces the whole list and sets the loading, error
 * and empty indicators.
 */
package com.quametia.store.app_store.installed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quametia.domain.app_store.LocalApp
import com.quametia.store.R
import com.quametia.store.app_details.AppDetailsActivity
import com.quametia.store.base.BaseFragment
import com.quametia.store.common.Constants
import com.quametia.store.common.viewmodel.SimpleViewModelFactory

class MyAppsFragment : BaseFragment() {

    private lateinit var viewModel: MyAppsViewModel

    private lateinit var loadingIndicator: ProgressBar
    private lateinit var noAppsTv: TextView

    /**
     * Lazy because appClickListener is declared below: an eager initializer would run before that
     * property is set and capture null. Here the first access happens in onViewCreated, after
     * construction.
     */
    private val adapter: InstalledAppsAdapter by lazy { InstalledAppsAdapter(appClickListener) }
    private lateinit var rv: RecyclerView

    private val appClickListener: (LocalApp) -> Unit = { app ->
        val intent = Intent(this.activity, AppDetailsActivity::class.java)
        intent.putExtra(Constants.APP_ID, app.id)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory builds the view model from appContainer, and .value resolves it at once, so
        // later callbacks can use the lateinit field.
        viewModel = viewModels<MyAppsViewModel> { SimpleViewModelFactory(appContainer) }.value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_my_apps, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        noAppsTv = view.findViewById(R.id.no_installed_apps_tv)
        rv = view.findViewById(R.id.installed_apps_rv)
        rv.adapter = adapter
        // The first argument, 3, matches the GridLayoutManager span count on the next line; change
        // both together.
        rv.addItemDecoration(GridSpacingItemDecoration(3, 24, true))
        rv.layoutManager = GridLayoutManager(requireContext(), 3)
        // Called only after the lateinit views are assigned, because the first LiveData value can
        // arrive during this call.
        setupObservers()
    }

    override fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // INVISIBLE keeps the bar's space in the layout, so the list does not shift when loading
        // ends.
        loadingIndicator.visibility = View.INVISIBLE
    }

    private fun setupObservers() {
        viewModel.installedAppsState.observe(viewLifecycleOwner) { appsState ->
            if (appsState.isLoading) showLoading() else hideLoading()
            // An error hides the spinner even if isLoading is also true, then shows the message.
            if (appsState.error != null) {
                hideLoading()
                showMessage(appsState.error)
            }
            adapter.setApps(appsState.apps)
            // An empty list shows the empty-state text, including after an error that carries no
            // apps.
            if (appsState.apps.isEmpty()) noAppsTv.visibility = View.VISIBLE
            else noAppsTv.visibility = View.INVISIBLE
        }
    }
}
