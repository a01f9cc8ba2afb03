package com.quametia.data.app_store.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A store app installed on the device; the row keeps only what the device can't tell: the icon.
 */
@Entity
data class InstalledUpApp(
    @PrimaryKey val id: String,
    val iconUrl: String
)
