/*
 * Carries one VPN tunnel setup: keys, address, DNS, allowed IPs, endpoint and keepalive value.
 */
package com.quametia.domain.providers

data class VpnData(
    val privateKey: String,
    val address: String,
    val dns: String,
    val publicKey: String,
    val presharedKey: String,
    val allowedIps: String,
    val endpoint: String,
    val persistentKeepAlive: Int
)
