/*
 * Describes one app for notifications by name, id and version details.
 */
package com.quametia.domain.notification

data class NotifiableApp (
    val name: String,
    val versionName: String,
    val versionCode: Int,
    val id: String,
)
