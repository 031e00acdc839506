/*
 * Tints an eye icon black when a password is shown and grey when it is masked. showHidePass calls
 * these to keep the icon in step.
 */
package com.calridor.KotlinExtensions

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.calridor.R

fun ImageView.showPassSelect(){
    setColorFilter(ContextCompat.getColor(context, R.color.black))
}
fun ImageView.showPassDeSelect(){
    setColorFilter(ContextCompat.getColor(context, R.color.eye_grey))
}
