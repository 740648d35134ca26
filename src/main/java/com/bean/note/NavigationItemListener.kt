/*
 * Handles the navigation menu items for the profile, settings and logout. The profile item opens a
 * dialog whose confirm button calls renew_Profile through NavigationProfileConfirmListener. The
 * settings and logout items first dismiss activity.dialog and then leave the screen.
 */
package com.bean.note

import android.content.Intent
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog

import com.google.android.material.navigation.NavigationView

class NavigationItemListener(val activity: MainActivity) : NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav1 -> {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("프로필 수정")
                // There is no parent here because the AlertDialog supplies the container for the
                // inflated view.
                val profileView = activity.layoutInflater.inflate(R.layout.update_profile_alert, null)

                builder.setView(profileView)
                builder.setPositiveButton("확인", NavigationProfileConfirmListener(this))
                builder.setNegativeButton("취소", NavigationDismissListener)
                builder.show()
            }
            R.id.nav2 -> {
                // The !! throws if activity.dialog is null, so the menu may be used only while
                // that dialog exists.
                activity.dialog!!.dismiss()
                val intent = Intent(activity, SettingsActivity::class.java)
                activity.startActivity(intent)
            }
            R.id.nav3 -> {
                activity.dialog!!.dismiss()
                activity.kakao_Logout()
            }
        }

        // Returning true for every item, known or not, marks the item as handled.
        return true
    }
}
