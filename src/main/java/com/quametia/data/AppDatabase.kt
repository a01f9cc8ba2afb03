/*
 * Room database whose only declared accessor returns the AppDao.
 */
package com.quametia.data

import androidx.room.RoomDatabase
import com.quametia.data.app_store.local.AppDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao
}
