/*
 * Shows a list of store apps in a RecyclerView, with one inflated app_item row per app showing
 * name, description, Picasso-loaded icon, rating and install status. Rows report taps through the
 * given click listener. setApps replaces the list and clearAdapter empties it, and both redraw
 * every row. addApps appends to the list and notifies only the new range.
 */
package com.quametia.store.app_store

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.quametia.store.R
import com.quametia.store.app_store.model.UpAppModel

class AppsAdapter(
    private val clickListener: (UpAppModel) -> Unit,
    private val apps: MutableList<UpAppModel> = mutableListOf()
) : RecyclerView.Adapter<AppsAdapter.AppViewHolder>() {

    private val TAG = "AppsAdapter"

    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appImage: ImageView = view.findViewById(R.id.app_image)
        val appName: TextView = view.findViewById(R.id.app_name_tv)
        val appDescription: TextView = view.findViewById(R.id.app_description_tv)
        val appRating: TextView = view.findViewById(R.id.rating_tv)
        val rateBar: RatingBar = view.findViewById(R.id.rate_bar)
        val installStatus: TextView = view.findViewById(R.id.install_status)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return AppViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.app_item,
            parent, false
        ))
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]

        holder.itemView.contentDescription = app.id
        holder.appName.text = app.name
        holder.appDescription.text = app.description
        Picasso.get().load(app.iconUrl).into(holder.appImage)
        holder.appRating.text = app.rating.toString()
        holder.rateBar.rating = app.rating
        // This is set on each bind because holders are recycled; the lambda captures the app at
        // this position.
        holder.itemView.setOnClickListener { clickListener(app) }
        if(app.isInstalled) {
            val text = if(app.updateAvailable) R.string.update_available else R.string.app_installed
            holder.installStatus.visibility = View.VISIBLE
            holder.installStatus.setText(text)
        } else {
            // Recycled rows may still show an earlier status, so this branch hides it and clears
            // its text. INVISIBLE keeps its space in the layout.
            holder.installStatus.visibility = View.INVISIBLE
            holder.installStatus.text = ""
        }

    }

    override fun getItemCount(): Int = apps.size

    fun setApps(newApps: List<UpAppModel>) {
        apps.clear()
        apps.addAll(newApps)
        notifyDataSetChanged()
    }

    fun clearAdapter() {
        apps.clear()
        notifyDataSetChanged()
    }

    fun addApps(appsToAdd: List<UpAppModel>) {
        // Example: with 20 rows and 10 new apps, only positions 20 to 29 are inserted and existing
        // rows aren't rebound. An empty list notifies nothing.
        if (appsToAdd.isNotEmpty()) {
            val prevSize = apps.size
            apps.addAll(appsToAdd)
            val addedCount = appsToAdd.size
            notifyItemRangeInserted(prevSize, addedCount)
        }

    }
}
