/*
 * Reads an Int as a flag: any nonzero value is true, except in getBooleanIfOne, which needs
 * exactly 1.
 */
package com.calridor.KotlinExtensions

fun Int.getBoolean(callback: () -> Unit) {
    if (this != 0)
        callback()
}
fun Int.getBoolean():Boolean{
    return this != 0
}
fun Int.getBooleanIfOne():Boolean{
    return this == 1
}
