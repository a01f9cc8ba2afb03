/*
 * Holds one app's listing fields as immutable values for the UI, and, being a data class, compares
 * and copies by all eleven properties.
 */
package com.quametia.store.app_store.model

data class UpAppModel(val id: String,
                      val name: String,
                      val type: String,
                      val description: String,
                      val privacyRating: Float,
                      val iconUrl: String,
                      val rating: Float,
                      val size: Float,
                      val versionName: String,
                      val isInstalled: Boolean,
                      val updateAvailable: Boolean)
