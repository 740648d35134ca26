/*
 * Dismisses the dialog when its button is clicked, doing nothing else.
 */
package com.bean.note

import android.content.DialogInterface

object RejectMemoListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
