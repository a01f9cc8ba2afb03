/*
 * Holds the vpn table's name, provider URI, column names and create/drop SQL for one tunnel's
 * keys, addresses, peer endpoint and keep-alive.
 */
package com.quametia.data.providers.vpn

import android.net.Uri

object VpnDBUtils {

    const val TABLE_NAME = "vpn"

    val CONTENT_URI: Uri = Uri.parse("content://com.quametia.data.providers.UPContentProvider/$TABLE_NAME")

    const val PRIVATE_KEY = "private_key"

    const val ADDRESS = "address"

    const val DNS = "dns"

    const val PUBLIC_KEY = "public_key"

    const val PRESHARED_KEY = "preshared_key"

    const val ALLOWED_IPS = "allowed_ips"

    const val ENDPOINT = "endpoint"

    const val PERSISTENT_KEEP_ALIVE = "persistent_keep_alive"

    /**
     * Unlike the other two tables, this lacks IF NOT EXISTS, so it errors if the table already
     * exists and must run only when it is absent, such as after DROP_TABLE; persistent_keep_alive
     * is the only INTEGER column.
     */
    const val CREATE_DB_TABLE =
        "CREATE TABLE $TABLE_NAME (_id INTEGER PRIMARY KEY AUTOINCREMENT, $PRIVATE_KEY TEXT NOT NULL, $ADDRESS TEXT NOT NULL, $DNS TEXT NOT NULL, $PUBLIC_KEY TEXT NOT NULL, " +
                " $PRESHARED_KEY TEXT NOT NULL, $ALLOWED_IPS TEXT NOT NULL, $ENDPOINT TEXT NOT NULL, $PERSISTENT_KEEP_ALIVE INTEGER NOT NULL)"

    const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
}
