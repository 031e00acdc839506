/*
 * Fills TextViews with formatted numbers and dates, and toggles password masking. Dates are shown
 * either as dd-MM-yyyy HH:mm:ss, or converted from UTC to the device zone by convertUtc2Local and
 * shown as yyyy-MM-dd HH:mm:ss. showHidePass flips the transformation method and recolours an
 * optional eye icon to match.
 */
@file:JvmName("TextViewKt")
package com.calridor.KotlinExtensions

import android.annotation.SuppressLint
import android.text.method.PasswordTransformationMethod
import android.widget.ImageView
import android.widget.TextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun TextView.isEmpty(): Boolean{
    return (text.toString() == "")
}
fun TextView.isNotEmpty(): Boolean{
    return (text.toString() != "")
}
fun TextView.setTextSimple(value: String){
    text = value
}
fun TextView.setTextAndRoundOffDecimals(value: Double, decimalCount: Int = 2){
    text = "%.${decimalCount}f".format(value)
}
//Long
fun TextView.setTextSimple(value: Long){
    text = value.toString()
}
@SuppressLint("SimpleDateFormat")
fun TextView.setDate(value: Date?){
    val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
    if (value != null) {
        text = simpleDateFormat.format(value)
    } else text = ""
}
@SuppressLint("SimpleDateFormat")
fun TextView.setDateWithGMTToLocalTimeConversion(value: Date?){
    try {
        if (value != null) {
            // convertUtc2Local reads the formatted string as UTC wall time and shifts it into the
            // device zone. Any exception on the way leaves the text empty.
            text = convertUtc2Local(value.getDateStringFullFormat())
        } else text = ""
    }catch (e: java.lang.Exception){
        text = ""
    }
}
fun TextView.setTextWithCondition(condition: Boolean, trueConditionText: String, falseConditionText: String){
    if(condition)
        text = trueConditionText
    else text = falseConditionText
}
/**
 * Returns true when the text becomes readable and false when it is masked again. A null
 * transformation method means the text is currently shown.
 */
fun TextView.showHidePass(eyeView: ImageView? = null):Boolean{
    return if (transformationMethod != null) {
        transformationMethod = null
        eyeView?.showPassSelect()
        true
    } else {
        transformationMethod = PasswordTransformationMethod.getInstance()
        eyeView?.showPassDeSelect()
        false
    }
}

fun TextView.isValidPassword() : Boolean {
    return true
}

fun convertUtc2Local(utcTime: String?): String {
    // Converting a time zone UTC format into current time zone datetime format
    var formattedDate = ""
    // Null input returns an empty string.
    if (utcTime != null) {
        val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        var date: Date? = null
        try {
            // If parsing fails, date stays null and the !! below throws.
            // setDateWithGMTToLocalTimeConversion catches this and blanks the text.
            date = utcFormat.parse(utcTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val simpleFormatter =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // On a device at UTC+2, a time of 10:00:00 comes out as 12:00:00.
        simpleFormatter.timeZone = TimeZone.getDefault()
        formattedDate = simpleFormatter.format(date!!.time)
    }
    return formattedDate
}
fun TextView.setDateToday(){
    // Uses the same pattern that convertUtc2Local outputs, with the current time in the device
    // zone.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    text = simpleDateFormat.format(Date())

}
