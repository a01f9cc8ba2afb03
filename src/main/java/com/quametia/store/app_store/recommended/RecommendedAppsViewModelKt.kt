@file:JvmName("RecommendedAppsViewModelKt")

package com.quametia.store.app_store.recommended

/**
 * Private to this file, so no other file can use this tag.
 */
private const val TAG = "RecommendedAppsViewMode"
