/*
 * Loads the user's profile picture and hands it to the UI thread.
 */
package com.bean.note

class SettingUserProfileRunnable(val activity: MainActivity) : Runnable {
    override fun run() {
        // A null or empty image address is replaced by a fixed default address before loading.
        if (activity.User_Profile_image == "" || activity.User_Profile_image == null) {
            activity.User_Profile_image = "https://k.kakaocdn.net/dn/brbCHP/btqnvlCzQqL/mOb0iHmfIMKJNmNkpWmtlk/profile_640x640s.jpg"
        }

        val bitmap = activity.getImage(activity.User_Profile_image!!)

        // The views can change only on the UI thread, so the bitmap is passed to
        // SettingUserProfileImageRunnable.
        activity.runOnUiThread(SettingUserProfileImageRunnable(this, bitmap))
    }
}
