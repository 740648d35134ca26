/*
 * Profile dialog confirm button: calls renew_Profile on the activity, then closes the dialog.
 */
package com.bean.note

import android.content.DialogInterface

class NavigationProfileConfirmListener(private val navigation: NavigationItemListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        navigation.activity.renew_Profile()
        dialog.dismiss()
    }
}
