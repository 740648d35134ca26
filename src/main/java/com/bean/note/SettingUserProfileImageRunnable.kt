package com.bean.note

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build

import kotlin.jvm.internal.Ref

/**
 * Sets the loaded bitmap as the background of imgProfile.
 */
class SettingUserProfileImageRunnable(private val profile: SettingUserProfileRunnable, private val ret: Ref.ObjectRef<*>) : Runnable {
    override fun run() {
        // View.setBackground needs API 16, so older devices keep their current background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The cast allows null, and a null bitmap still gives a drawable.
            profile.activity.imgProfile!!.background = BitmapDrawable(ret.element as Bitmap?)
        }
    }
}
