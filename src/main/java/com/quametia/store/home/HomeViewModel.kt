/*
 * Holds the home screen's recommended actions as LiveData, exposing them read-only while the
 * mutable source stays private. The init block builds three fixed recommendations and posts them
 * once, so every observer receives that same list.
 */
package com.quametia.store.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel() : ViewModel() {

    private val _recommendedActions = MutableLiveData<List<ActionRecommendationModel>>()
    val recommendedActions: LiveData<List<ActionRecommendationModel>> =
        _recommendedActions

    init {
        // Placeholder recommendations
        val fakeActions = listOf(
            ActionRecommendationModel(
                "PROTECT YOUR SOCIAL MEDIA",
                "Social media privacy action that you should take",
                ActionType.SOCIAL_PRIVACY
            ),
            ActionRecommendationModel(
                "SCAN YOUR DEVICE",
                "Perform malware scanning to find potential threats",
                ActionType.DEVICE_PRIVACY
            ),
            ActionRecommendationModel(
                "INTERNET PRIVACY",
                "Some privacy issue with internet connection",
                ActionType.INTERNET_PRIVACY
            )
        )

        // postValue queues the update for the main thread, so the list appears after construction
        // returns rather than immediately.
        _recommendedActions.postValue(fakeActions)
    }
}
