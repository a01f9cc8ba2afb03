/*
 * Fills a RecyclerView with action recommendations: each row inflates item_action_recommendation,
 * shows the title and description, and reports taps through clickListener with the bound model.
 * The adapter owns its backing list, and setActions replaces that list wholesale before redrawing
 * everything.
 */
package com.quametia.store.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quametia.store.R

class ActionRecommendationAdapter(
    val clickListener: (ActionRecommendationModel) -> Unit,
    private val recommendations: MutableList<ActionRecommendationModel> = mutableListOf()
) : RecyclerView.Adapter<ActionRecommendationAdapter.ActionRecommendationHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionRecommendationHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_action_recommendation, parent, false)
        return ActionRecommendationHolder(view)
    }

    override fun onBindViewHolder(holder: ActionRecommendationHolder, position: Int) {
        val actionRecommendation = recommendations[position]
        holder.titleTv.text = actionRecommendation.title
        holder.descriptionTv.text = actionRecommendation.description

        // The lambda captures the model rather than the position, so a tap reports exactly the
        // data this row was bound with.
        holder.itemView.setOnClickListener {
            clickListener(actionRecommendation)
        }
    }

    override fun getItemCount(): Int = recommendations.size

    /**
     * Copies the given items into the adapter's own list instead of keeping a reference to the
     * caller's list. Because no diff is computed, every row is rebound.
     */
    fun setActions(actions: List<ActionRecommendationModel>) {
        recommendations.clear()
        recommendations.addAll(actions)
        notifyDataSetChanged()
    }

    class ActionRecommendationHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTv: TextView = view.findViewById(R.id.title_tv)
        val descriptionTv: TextView = view.findViewById(R.id.description_tv)
    }
}
