/*
 * Button handler that does nothing, so the dialog just closes.
 */
package com.bean.note

import android.content.DialogInterface

object EditTitleNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { }
}
