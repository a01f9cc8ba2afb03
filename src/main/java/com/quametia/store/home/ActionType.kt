/*
 * Lists the four privacy and protection categories that a recommendation can fall under.
 */
package com.quametia.store.home

enum class ActionType {
    DEVICE_PRIVACY,
    INTERNET_PRIVACY,
    MALWARE_PROTECTION,
    SOCIAL_PRIVACY
}
