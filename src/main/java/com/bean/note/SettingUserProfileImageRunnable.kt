/*
 * Sets the downloaded profile bitmap as the background of the activity's profile image view. It
 * runs on the UI thread and only on API levels from JELLY_BEAN upwards.
 */
package com.bean.note

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build

class SettingUserProfileImageRunnable(private val profile: SettingUserProfileRunnable, private val bitmap: Bitmap?) : Runnable {
    override fun run() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A null bitmap still gives a drawable.
            profile.activity.imgProfile!!.background = BitmapDrawable(bitmap)
        }
    }
}
