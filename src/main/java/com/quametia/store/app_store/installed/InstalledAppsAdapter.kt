/*
 * Shows LocalApp items as rows with a name and an icon that Picasso loads from the app's URL. A
 * tap on a row passes that row's app to the constructor callback. setApps swaps the whole backing
 * list and redraws every row.
 */
package com.quametia.store.app_store.installed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.quametia.domain.app_store.LocalApp
import com.quametia.store.R

class InstalledAppsAdapter(
    private val clickListener: (LocalApp) -> Unit,
    private val apps: MutableList<LocalApp> = mutableListOf()
) : RecyclerView.Adapter<InstalledAppsAdapter.InstalledAppHolder>() {

    /**
     * Looks up the row's views once per inflated view, so rebinding a recycled row skips
     * findViewById.
     */
    class InstalledAppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appIcon: ImageView = itemView.findViewById(R.id.app_icon)
        val updateIndication: View = itemView.findViewById(R.id.update_indication)
        val appName: TextView = itemView.findViewById(R.id.app_name_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstalledAppHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.installed_app_item, parent, false)
        return InstalledAppHolder(view)
    }

    override fun onBindViewHolder(holder: InstalledAppHolder, position: Int) {
        val app = apps[position]
        holder.appName.text = app.name
        Picasso.get()
            .load(app.iconUrl)
            .into(holder.appIcon)
        // The listener is replaced on every bind, so a recycled row reports the app it now shows,
        // not the one it showed before.
        holder.itemView.setOnClickListener {
            clickListener.invoke(app)
        }
    }

    override fun getItemCount(): Int = apps.size

    /**
     * There is no diffing: the list is cleared and refilled, and notifyDataSetChanged redraws all
     * rows, even unchanged ones.
     */
    fun setApps(newApps: List<LocalApp>) {
        apps.clear()
        apps.addAll(newApps)
        notifyDataSetChanged()
    }
}
