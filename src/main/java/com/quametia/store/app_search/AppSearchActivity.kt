/*
 * Implements an app search screen. A non-blank query from the keyboard's search action goes
 * through performSearch, which clears the list and hands the query to the view model. The view
 * model's appListState drives the UI: an error shows a message, loading toggles the progress bar,
 * and finished results fill the adapter. Scrolling to the last row asks the view model for the
 * next page. Tapping an app opens its details screen with the app's id.
 */
package com.quametia.store.app_search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quametia.store.CellMarginDecoration
import com.quametia.store.R
import com.quametia.store.app_details.AppDetailsActivity
import com.quametia.store.app_store.AppsAdapter
import com.quametia.store.app_store.model.UpAppModel
import com.quametia.store.base.BaseActivity
import com.quametia.store.common.Constants
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.extentsions.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppSearchActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any observer or listener can use it.
     */
    private lateinit var viewModel: AppSearchViewModel

    override fun getFragmentContainerId(): Int {
        return 0
    }

    private lateinit var appsRv: RecyclerView
    private lateinit var loadingIndicator: ProgressBar
    private lateinit var searchInput: EditText
    private lateinit var noAppsFoundTv: TextView



    /**
     * Lazy, so the adapter is built on first use in setRecycler, after appClickListener (declared
     * further down) has been initialized. An eager initializer here would read that property while
     * it is still null.
     */
    private val appAdapter: AppsAdapter by lazy {
        AppsAdapter(appClickListener)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_search)
        // The provider is tied to viewModelStore, so the same view model and its state survive a
        // configuration change such as rotation.
        viewModel = ViewModelProvider(viewModelStore, SimpleViewModelFactory(appContainer))[AppSearchViewModel::class.java]
        appsRv = findViewById(R.id.apps_rv)
        searchInput = findViewById(R.id.search_apps_input)
        loadingIndicator = findViewById(R.id.loading_indicator)
        noAppsFoundTv = findViewById(R.id.no_apps_tv)

        // Only the search action with a non-blank query is consumed by returning true. A query of
        // spaces only falls through to false, so nothing is searched and the default handling
        // runs.
        searchInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val searchQuery = v.text.toString()
                    if (!searchQuery.isBlank()) {
                        performSearch(searchQuery)
                        searchInput.clearFocus()
                        return  true
                    }
                }

                return false
            }
        })

        // The views are bound first, because the observer writes to noAppsFoundTv and the adapter.
        setRecycler()
        focusOnSearchAndShowKeyboard()
        setupObservers()

    }

    private fun setupObservers() {
        viewModel.appListState.observe(this) {appsState ->
            appsState.error?.let {
                hideLoading()
                val reason = appsState.error
                noAppsFoundTv.text = "${getString(R.string.no_apps_found)}${reason?.let { "\nReason: $reason" } ?: ("")}"
                noAppsFoundTv.visibility = View.VISIBLE
                return@observe
            }

            if (appsState.loading) {
                showLoading()
            } else {
                hideLoading()
                // Only lastResults are appended, so each page is added once; an empty adapter, as
                // after a rotation, takes searchResults, the whole result set for the query, which
                // the empty check uses. Results hide an earlier error.
                appAdapter.addApps(if (appAdapter.itemCount == 0) appsState.searchResults else appsState.lastResults)
                // The check uses the whole result set rather than the latest page, so an empty
                // later page does not show the message.
                if (appsState.searchResults.isEmpty()) {
                    noAppsFoundTv.text = getString(R.string.no_apps_found_for_search)
                    noAppsFoundTv.visibility = View.VISIBLE
                } else {
                    noAppsFoundTv.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The adapter is cleared and the message hidden before the search starts, so results from the
     * previous query never mix with the new ones.
     */
    private fun performSearch(queryString: String) {
        closeKeyboard()
        noAppsFoundTv.visibility = View.GONE
        noAppsFoundTv.text = ""
        appAdapter.clearAdapter()
        viewModel.search(queryString)
    }

    private fun setRecycler() {
        appsRv.apply {
            layoutManager = LinearLayoutManager(this@AppSearchActivity)
            val decoration = CellMarginDecoration(16.dpToPx(this@AppSearchActivity))
            addItemDecoration(decoration)

            adapter = appAdapter
            addItemDecoration(DividerItemDecoration(this@AppSearchActivity, LinearLayoutManager.VERTICAL))

            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // This runs on every scroll state change, such as dragging, settling and idle.
                    // With 20 rows, reaching position 19 requests more, and searchNextPage may be
                    // called several times for the same page.
                    val lastVisiblePosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    val lastPosition = appAdapter.itemCount - 1
                    if (lastVisiblePosition == lastPosition) {
                        viewModel.searchNextPage()
                    }
                }
            })
        }
    }

    private fun focusOnSearchAndShowKeyboard() {
        // Waits 120 ms before focusing. The keyboard is forced open only if requestFocus succeeds.
        lifecycleScope.launchWhenCreated {
            delay(120)
            if (searchInput.requestFocus()) {
                val manager =  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED)
            }

        }
    }

    /**
     * Uses the same delayed focus but leaves the keyboard closed.
     */
    private fun focusOnSearch() {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(120)
            searchInput.requestFocus()
        }
    }

    override fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // INVISIBLE keeps the indicator's layout space, so the list does not shift when loading
        // ends.
        loadingIndicator.visibility = View.INVISIBLE
    }

    /**
     * Opens the details screen with the tapped app's id under Constants.APP_ID.
     */
    private val appClickListener: (UpAppModel) -> Unit = {
        val intent = Intent(this, AppDetailsActivity::class.java)
        intent.putExtra(Constants.APP_ID, it.id)
        startActivity(intent)
    }

    override fun onDestroy() {
        closeKeyboard()
        super.onDestroy()
    }

    companion object {
        const val TAG = "AppSearchActivity"
    }
}
