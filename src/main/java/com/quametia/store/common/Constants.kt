/*
 * Holds compile-time constants so every caller reads the same literal for a key or worker name.
 */
package com.quametia.store.common

/**
 * Shared string keys and names.
 */
object Constants {
    const val USERNAME: String = "username"
    const val APP_ID = "app_id"
    const val CHECK_APP_UPDATES_WORKER_NAME = "com.quametia.store.CHECK_APP_UPDATES_WORKER"
    const val CHECKOUT_URL = "checkout_url"
}
