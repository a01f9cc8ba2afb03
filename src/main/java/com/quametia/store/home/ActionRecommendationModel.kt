/*
 * Holds the display text for one recommendation plus the ActionType category it belongs to.
 */
package com.quametia.store.home

data class ActionRecommendationModel(val title: String, val description: String, val type: ActionType)
