/*
 * Lists recommended apps in a RecyclerView, with paging and a name filter. The view model is
 * created in onCreate; views are bound and listeners attached in onViewCreated, and only after
 * that does setupObservers start rendering state. Scrolling to the last row asks the view model
 * for more apps, and text typed in the filter goes to the adapter's lastQuery. The first load is
 * requested only when the view model has no state yet.
 */
package com.quametia.store.app_store.recommended

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quametia.store.R
import com.quametia.store.app_details.AppDetailsActivity
import com.quametia.store.app_search.AppSearchActivity
import com.quametia.store.app_store.model.UpAppModel
import com.quametia.store.base.BaseFragment
import com.quametia.store.common.Constants
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.custom.InputListener

/**
 * The "apps for you" destination: the recommended apps, a page at a time, with a name filter.
 */
class RecommendedAppsFragment : BaseFragment() {

    /**
     * Set in onCreate; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: RecommendedAppsViewModel

    private lateinit var filterInput: EditText
    private lateinit var searchBtn: Button
    private lateinit var loadingIndicator: ProgressBar
    private lateinit var errorTv: TextView
    private lateinit var appsRv: RecyclerView

    /**
     * Lazy because appClickListener is declared below it.
     */
    private val adapter: FilterableAppsAdapter by lazy { FilterableAppsAdapter(appClickListener) }

    /**
     * Opens the details screen for the tapped app, passing its id under Constants.APP_ID.
     */
    private val appClickListener: (UpAppModel) -> Unit = { app ->
        val intent = Intent(activity, AppDetailsActivity::class.java)
        intent.putExtra(Constants.APP_ID, app.id)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling .value creates the view model at once, using a factory built from appContainer,
        // so it is ready before the view is built.
        viewModel = viewModels<RecommendedAppsViewModel> { SimpleViewModelFactory(appContainer) }.value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_recommended_apps, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        filterInput = view.findViewById(R.id.filter_apps_input)
        searchBtn = view.findViewById(R.id.search_btn)
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        errorTv = view.findViewById(R.id.error_tv)
        appsRv = view.findViewById(R.id.apps_rv)

        appsRv.layoutManager = LinearLayoutManager(requireContext())
        appsRv.adapter = adapter
        // The next page is asked for once the last row is on screen and no page is on its way.
        appsRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The cast relies on the LinearLayoutManager set in onViewCreated.
                val lastVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val loading = viewModel.recommendedAppsState.value?.isLoading == true
                // With 20 rows, seeing position 19 while no load is running asks for more. With an
                // empty list, itemCount - 1 is -1, and findLastVisibleItemPosition also returns
                // -1, so a scroll-state change asks for more too.
                if (lastVisiblePosition == adapter.itemCount - 1 && !loading) {
                    // Passes forceRefresh = true, which the first load in onViewCreated does not.
                    viewModel.getRecommendedApps(forceRefresh = true)
                }
            }
        })
        filterInput.addTextChangedListener(object : InputListener() {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable gives a null query.
                adapter.lastQuery = s?.toString()
            }
        })
        searchBtn.setOnClickListener {
            // The search button opens a separate search screen and does not use the filter text.
            startActivity(Intent(activity, AppSearchActivity::class.java))
        }
        setupObservers()
        // The view model outlives the view, so a recreated view shows the apps already loaded.
        if (viewModel.recommendedAppsState.value == null) viewModel.getRecommendedApps()
    }

    private fun setupObservers() {
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // late update never writes to views from an old view.
        viewModel.recommendedAppsState.observe(viewLifecycleOwner) { state ->
            if (state.isLoading) showLoading() else hideLoading()
            errorTv.text = state.error
            errorTv.visibility = if (state.error != null) View.VISIBLE else View.GONE
            // setApps shows the whole list, so the name filter is applied again over it.
            adapter.setApps(state.apps)
            // Assigning the same value again makes the adapter apply it; when no text has ever
            // been typed, the list stays unfiltered.
            adapter.lastQuery?.let { adapter.lastQuery = it }
        }
    }

    override fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not move when
        // loading ends.
        loadingIndicator.visibility = View.INVISIBLE
    }
}
