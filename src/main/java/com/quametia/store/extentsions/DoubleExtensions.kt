/*
 * Renders a Double with exactly two decimals, rounding, using the default locale.
 */
package com.quametia.store.extentsions

fun Double.formatted() = "%.2f".format(this)
