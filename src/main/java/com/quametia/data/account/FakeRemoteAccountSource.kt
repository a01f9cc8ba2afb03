/*
 * Implements RemoteAccountSource with no network access. getVpnConfiguration suspends briefly and
 * then returns a fixed configuration text laid out in [Interface] and [Peer] sections, the same
 * shape a caller of the real source receives as a string.
 */
package com.quametia.data.account

import com.quametia.domain.Resource
import com.quametia.domain.auth.register.AccountResponse
import kotlinx.coroutines.delay

class FakeRemoteAccountSource : RemoteAccountSource {
    override suspend fun getVpnConfiguration(): Resource<String> {
        // A 100 ms suspension makes callers see a delayed answer, as they would with a network
        // call.
        delay(100)
        // The text is a constant, so every call returns the same configuration.
        return Resource.success(
            "[Interface]\n" +
                    "PrivateKey = <PRIVATE_KEY>\n" +
                    "Address = 10.0.0.21/32\n" +
                    "DNS = 1.1.1.1\n" +
                    "\n" +
                    "\n" +
                    "[Peer]\n" +
                    "PublicKey = 2P6xcwXIeF8SsWESqlWOLGCUTLCLecrGqisKfyAssxw=\n" +
                    "PresharedKey = <PRESHARED_KEY>\n" +
                    "AllowedIPs = 0.0.0.0/0, ::/0\n" +
                    "Endpoint = 203.0.113.1:51820\n" +
                    "PersistentKeepalive=25\n"
        )
    }

    override suspend fun getMyAccount(): Resource<AccountResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun checkUsernameAvailable(potentialUsername: String): Resource<Boolean> {
        TODO("Not yet implemented")
    }

    override suspend fun requestPasswordReset(username: String): Resource<Boolean> {
        TODO("Not yet implemented")
    }

    override suspend fun requestMatrixPasswordReset(username: String, password: String): Resource<Boolean> {
        TODO("Not yet implemented")
    }
}
