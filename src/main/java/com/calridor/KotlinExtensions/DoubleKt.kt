/*
 * Formats a Double with a fixed count of decimal places, two by default.
 */
package com.calridor.KotlinExtensions

fun Double.getRoundOffDecimals(decimalCount: Int = 2): String {
    return "%.${decimalCount}f".format(this)
}
