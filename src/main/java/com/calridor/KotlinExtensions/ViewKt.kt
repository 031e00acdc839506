/*
 * Sets and reads View visibility. visibleCustom hides a view with GONE, so its layout space is
 * freed. isViewVisible returns false for both INVISIBLE and GONE.
 */
@file:JvmName("ViewKt")
package com.calridor.KotlinExtensions

import android.view.View

fun View.visibleView(){
    visibility = View.VISIBLE
}
fun View.goneView(){
    visibility = View.GONE
}
fun View.invisibleView(){
    visibility = View.INVISIBLE
}

fun View.visibleCustom(condition: Boolean){
    if(condition)
        visibility = View.VISIBLE
    else
        visibility = View.GONE
}

fun View.isViewVisible():Boolean {
    return visibility == View.VISIBLE
}
