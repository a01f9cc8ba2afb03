/*
 * Converts a dp count into pixels using the display density and truncates any fraction, so 24 dp
 * at density 2.625 gives 63.
 */
package com.quametia.store.extentsions

import android.content.Context

fun Int.dpToPx(context: Context) : Int {
    val scale = context.resources.displayMetrics.density
    return (this * scale).toInt()
}
