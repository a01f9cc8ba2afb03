/*
 * Carries a VPN configuration as one string.
 */
package com.quametia.domain.account

data class VpnConfigurationResponse(
    val wgConf: String
)
