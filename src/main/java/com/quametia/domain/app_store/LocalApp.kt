/*
 * Minimal record of an installed app: id, name, version and icon URL.
 */
package com.quametia.domain.app_store

data class LocalApp(
    val id: String,
    val name: String,
    val versionCode: Int,
    val versionName: String,
    val iconUrl: String,
)
