/*
 * Shows app rows in a RecyclerView and narrows them with a name-prefix search. Two lists are kept:
 * apps holds every loaded app, and filteredApps holds the rows actually bound. setApps, addApps
 * and the filter all rewrite filteredApps. Setting lastQuery runs the filter off the main thread,
 * and its result then replaces filteredApps and refreshes the whole list. A tap on a row passes
 * that row's model to clickListener.
 */
package com.quametia.store.app_store.recommended

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.quametia.store.R
import com.quametia.store.app_store.model.UpAppModel
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The default copy-on-write apps list is what the filter's worker thread iterates while the main
 * thread edits it.
 */
class FilterableAppsAdapter(
    private val clickListener: (UpAppModel) -> Unit,
    private val apps: MutableList<UpAppModel> = CopyOnWriteArrayList(),
) :
    RecyclerView.Adapter<FilterableAppsAdapter.AppViewHolder>(), Filterable {

    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appImage: ImageView = view.findViewById(R.id.app_image)
        val appName: TextView = view.findViewById(R.id.app_name_tv)
        val appDescription: TextView = view.findViewById(R.id.app_description_tv)
        val appRating: TextView = view.findViewById(R.id.rating_tv)
        val rateBar: RatingBar = view.findViewById(R.id.rate_bar)
        val installStatus: TextView = view.findViewById(R.id.install_status)
    }

    private val TAG = "AppsAdapter"

    /**
     * getItemCount and onBindViewHolder read this list, so adapter positions index into it, not
     * into apps; it starts as a copy of apps.
     */
    private val filteredApps = mutableListOf<UpAppModel>()

    init {
        filteredApps.addAll(apps)
    }

    /**
     * Every assignment reruns the filter, even with the same value; null or a blank string shows
     * all apps.
     */
    var lastQuery: String? = null
        set(value) {
            field = value
            filter.filter(value)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder =
        AppViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.app_item, parent, false)
        )


    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {

        val app = filteredApps[position]
        holder.itemView.contentDescription = app.id
        holder.appName.text = app.name
        holder.appDescription.text = app.description
        // Picasso loads the icon asynchronously into the holder's ImageView.
        Picasso.get().load(app.iconUrl).into(holder.appImage)
        holder.appRating.text = app.rating.toString()
        holder.rateBar.rating = app.rating
        holder.itemView.setOnClickListener {
            clickListener(app)
        }
        // Only installed apps show a status: installed with updateAvailable true shows the update
        // string, otherwise the installed string. Other rows go INVISIBLE with empty text, so a
        // reused holder shows no old status and the row keeps its layout space.
        if (app.isInstalled) {
            val appStatus = when (app.updateAvailable) {
                true -> R.string.update_available
                false -> R.string.app_installed
            }
            holder.installStatus.visibility = View.VISIBLE
            holder.installStatus.setText(appStatus)
        } else {
            holder.installStatus.visibility = View.INVISIBLE
            holder.installStatus.text = ""
        }

    }

    override fun getItemCount(): Int = filteredApps.size

    fun setApps(newApps: List<UpAppModel>) {
        apps.clear()
        apps.addAll(newApps)
        filteredApps.clear()
        filteredApps.addAll(apps)
        notifyDataSetChanged()
    }

    fun addApps(appsToAdd: List<UpAppModel>) {
        return if (appsToAdd.isEmpty()) {
            // do nothing
        } else {
            // The new apps join the shown rows too, after the last one.
            val startPosition = filteredApps.size
            apps.addAll(appsToAdd)
            filteredApps.addAll(appsToAdd)
            // Only the appended range is announced: with 10 rows shown and 5 added, positions 10
            // through 14 are inserted.
            notifyItemRangeInserted(startPosition, appsToAdd.size)
        }
    }

    private val filter = object : Filter() {

        // Runs on the Filter's worker thread. It reads apps, a copy-on-write list, so setApps or
        // addApps on the main thread can't break its loop; it changes no adapter state.
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val resultList = mutableListOf<UpAppModel>()
            // For null, empty or whitespace-only input the expression is null or true, so every
            // app passes; only a non-blank constraint is matched.
            if (constraint?.trim()?.isBlank() != false) {
                resultList.addAll(apps)
            } else {
                val query = constraint.toString().lowercase(Locale.ROOT)
                for (app in apps) {
                    // A case-insensitive prefix test on the untrimmed query: "ma" matches "Maps"
                    // but not "Gmail".
                    if (app.name.startsWith(query, ignoreCase = true)) {
                        resultList.add(app)
                    }
                }
            }
            val filterResults = FilterResults()
            filterResults.values = resultList
            filterResults.count = resultList.size

            return filterResults
        }

        // Filter delivers this on the main thread; the shown rows become the result list, and a
        // null or non-list value leaves no rows.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            filteredApps.clear()
            filteredApps.addAll((results?.values as? List<UpAppModel>) ?: emptyList())
            notifyDataSetChanged()
        }

    }

    override fun getFilter(): Filter {
        return filter
    }
}
