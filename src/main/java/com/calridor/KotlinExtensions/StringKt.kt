/*
 * Converts strings to and from UTF-8 Base64 and parses timestamp strings into Dates.
 */
@file:JvmName("StringKt")
package com.calridor.KotlinExtensions

import android.annotation.SuppressLint
import android.util.Base64
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date

fun String.decodeBase64() : String{
    val data = Base64.decode(this, Base64.DEFAULT)
    return String(data, charset("UTF-8"))
}
fun String.encodeBase64() : String{
    val data = this.toByteArray(charset("UTF-8"))
    val base64: String =  Base64.encodeToString(data, Base64.DEFAULT)
    val nextline = base64.contains("\n")
    var mybase64Data = ""
    // Both branches remove the line breaks that Base64.DEFAULT inserts, so the result is one
    // unbroken line; the branch only changes the log message.
    if(nextline){
        Log.e("ApiResult","next line true")
        mybase64Data = base64.replace("\n","")
    }else{
        Log.e("ApiResult","next line false")
        mybase64Data = base64.replace("\n","")
    }
    return mybase64Data
}
@SuppressLint("SimpleDateFormat")
fun String?.getDate():Date?{
    return try {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Null or empty input gives null. Text that doesn't match yyyy-MM-dd HH:mm:ss, such as a
        // date with no time part, throws and is caught, which also gives null.
        if(this == null || this == "") null
        else simpleDateFormat.parse(this)
    } catch (e: Exception) {
        null
    }
}
