/*
 * Stores and reads back one VPN, messaging or shared record at a time, going through the app's
 * ContentResolver instead of SQLite directly. Each insert packs the record's fields into
 * ContentValues keyed by column name and posts them to that record's content URI. Each fetch runs
 * a CursorLoader on the calling thread, reads only the first row and builds the record only when
 * every column yields a value, otherwise returning null.
 */
package com.quametia.data.providers

import android.content.Context
import android.content.ContentValues

import androidx.loader.content.CursorLoader

import com.quametia.data.extensions.getInt
import com.quametia.data.extensions.getString
import com.quametia.data.providers.messaging.MessagingDBUtils
import com.quametia.data.providers.shared.SharedDataDB
import com.quametia.data.providers.vpn.VpnDBUtils
import com.quametia.domain.providers.MessagingData
import com.quametia.domain.providers.SharedData
import com.quametia.domain.providers.VpnData

internal class UPProviderImpl(
    private val context: Context,
) : UPProvider {
    override fun insertData(vpnData: VpnData) {
        // Keys are column names of the target table and must match its schema exactly, as with
        // every insert here.
        val contentValues = ContentValues().apply {
            put("private_key", vpnData.privateKey)
            put("address", vpnData.address)
            put("dns", vpnData.dns)
            put("public_key", vpnData.publicKey)
            put("preshared_key", vpnData.presharedKey)
            put("allowed_ips", vpnData.allowedIps)
            put("endpoint", vpnData.endpoint)
            put("preshared_key", vpnData.presharedKey)
            put("persistent_keep_alive", vpnData.persistentKeepAlive)
        }
        // The row URI that insert returns is not used, so the caller cannot tell whether a row was
        // written.
        context.contentResolver.insert(VpnDBUtils.CONTENT_URI, contentValues)
    }

    override fun insertData(messagingData: MessagingData) {
        val contentValues = ContentValues().apply {
            put("server_url", messagingData.serverUrl)
            put("username", messagingData.username)
            put("password", messagingData.password)
        }
        context.contentResolver.insert(MessagingDBUtils.CONTENT_URI, contentValues)
    }

    override fun insertData(sharedData: SharedData) {
        val contentValues = ContentValues().apply {
            put("username", sharedData.username)
            put("token", sharedData.token)
            // The key baseUrl matches the shared_data column name exactly, camel case included.
            put("baseUrl", sharedData.baseUrl)
        }
        context.contentResolver.insert(SharedDataDB.CONTENT_URI, contentValues)
    }

    override fun fetchVpnData(): VpnData? {
        // Null projection, selection, arguments and sort order ask for all columns of all rows;
        // loadInBackground then runs the query synchronously, and a null cursor falls through to
        // the final null.
        val cursorLoader = CursorLoader(
            context,
            VpnDBUtils.CONTENT_URI,
            null,
            null,
            null,
            null,
        )
        // The cursor is closed on every path, the early returns included.
        cursorLoader.loadInBackground()?.use { cursor ->
            if (cursor.moveToFirst()) {
                // A null from any column read ends the method with null, so a partly filled row
                // never becomes a VpnData; rows after the first are ignored.
                return VpnData(
                    address = cursor.getString("address") ?: return null,
                    dns = cursor.getString("dns") ?: return null,
                    publicKey = cursor.getString("public_key") ?: return null,
                    presharedKey = cursor.getString("preshared_key") ?: return null,
                    allowedIps = cursor.getString("allowed_ips") ?: return null,
                    endpoint = cursor.getString("endpoint") ?: return null,
                    privateKey = cursor.getString("private_key") ?: return null,
                    persistentKeepAlive = cursor.getInt("persistent_keep_alive") ?: return null,
                )
            }
        }
        return null
    }

    /**
     * Nothing in the body suspends, so the load blocks whichever thread the calling coroutine runs
     * on.
     */
    override suspend fun fetchMessagingData(): MessagingData? {
        val cursorLoader =
            CursorLoader(
                context,
                MessagingDBUtils.CONTENT_URI,
                null,
                null,
                null,
                null,
            )
        cursorLoader.loadInBackground()?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Same all-or-nothing rule as fetchVpnData: the first null column returns null.
                return MessagingData(
                    serverUrl = cursor.getString("server_url") ?: return null,
                    username = cursor.getString("username") ?: return null,
                    password = cursor.getString("password") ?: return null,
                )
            }
        }
        return null
    }

    override suspend fun fetchSharedData(): SharedData? {
        val cursorLoader =
            CursorLoader(
                context,
                SharedDataDB.CONTENT_URI,
                null,
                null,
                null,
                null,
            )
        cursorLoader.loadInBackground()?.use { cursor ->
            if (cursor.moveToFirst()) {
                return SharedData(
                    username = cursor.getString("username") ?: return null,
                    token = cursor.getString("token") ?: return null,
                    baseUrl = cursor.getString("baseUrl") ?: return null,
                )
            }
        }
        return null
    }

    /**
     * Null selections delete every row of the shared and messaging tables; VPN data is left in
     * place.
     */
    override fun clearAll() {
        context.contentResolver.apply {
            delete(SharedDataDB.CONTENT_URI, null, null)
            delete(MessagingDBUtils.CONTENT_URI, null, null)
        }
    }
}
