/*
 * Turns a nullable Date into text with second precision in the device's default time zone,
 * building a new formatter on each call.
 */
@file:JvmName("DateKt")
package com.calridor.KotlinExtensions

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Formats with the pattern String.getDate parses, so a stored date reads back equal; null gives "".
 */
@SuppressLint("SimpleDateFormat")
fun Date?.getDateStringFullFormat(): String {
    return if (this == null) "" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this)
}
