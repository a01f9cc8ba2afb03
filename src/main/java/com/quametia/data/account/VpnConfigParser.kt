/*
 * Turns key = value configuration text into a VpnData by finding a known key prefix on each line
 * and keeping its trimmed value. Lines matching no prefix, such as section headers, are skipped,
 * and the result is null unless all eight fields are found.
 */
package com.quametia.data.account

import com.quametia.domain.providers.VpnData

class VpnConfigParser {
    /**
     * Matching is case-sensitive and only at the very start of a line, so indented keys are not
     * recognised.
     */
    private val privateKey = "PrivateKey"
    private val address = "Address"
    private val dns = "DNS"

    private val publicKey = "PublicKey"
    private val presharedKey = "PresharedKey"
    private val allowedIps = "AllowedIPs"
    private val endpoint = "Endpoint"
    private val persistentKeepAlive = "PersistentKeepalive"
    
    fun parseVpnConfig(data: String): VpnData? {
        // Interface
        var privateKeyValue = ""
        var addressValue = ""
        var dnsValue = ""

        // Peers
        var publicKeyValue = ""
        var presharedKeyValue = ""
        var allowedIpsValue = ""
        var endpointValue = ""
        // -1 marks the keepalive as missing, so an explicit -1 counts as absent while 0 is
        // accepted.
        var persistentKeepaliveValue = -1

        // A later line with the same key overwrites an earlier one, and trim also drops a trailing
        // carriage return.
        data.split("\n").forEach { part ->
            val startIndex = part.indexOf("=") + 1

            when {
                part.startsWith(privateKey) -> privateKeyValue = part.substring(startIndex).trim()
                part.startsWith(address) -> addressValue = part.substring(startIndex).trim()
                part.startsWith(dns) -> dnsValue = part.substring(startIndex).trim()
                part.startsWith(publicKey) -> publicKeyValue = part.substring(startIndex).trim()
                part.startsWith(presharedKey) -> presharedKeyValue = part.substring(startIndex).trim()
                part.startsWith(allowedIps) -> allowedIpsValue = part.substring(startIndex).trim()
                part.startsWith(endpoint) -> endpointValue = part.substring(startIndex).trim()
                // A non-numeric value throws NumberFormatException out of this method instead of
                // yielding null.
                part.startsWith(persistentKeepAlive) -> persistentKeepaliveValue = part.substring(startIndex).trim().toInt()
            }
        }

        // A key written with an empty value, such as "DNS =", counts as missing.
        if (!(privateKeyValue.isNotEmpty()
                    && addressValue.isNotEmpty()
                    && dnsValue.isNotEmpty()
                    && publicKeyValue.isNotEmpty()
                    && presharedKeyValue.isNotEmpty()
                    && allowedIpsValue.isNotEmpty()
                    && endpointValue.isNotEmpty()
                    && persistentKeepaliveValue != -1)) {
            println("Failed to parse vpn data")
            return null
        }

        return VpnData(
            privateKey = privateKeyValue,
            address = addressValue,
            dns = dnsValue,
            publicKey = publicKeyValue,
            presharedKey = presharedKeyValue,
            allowedIps = allowedIpsValue,
            endpoint = endpointValue,
            persistentKeepAlive = persistentKeepaliveValue
        )
    }
}
