/*
 * Save button: sets saveDirection to 1 on the activity, then starts a new UploadTask.
 */
package com.bean.note

import android.content.DialogInterface

class EditModeSaveListener(private val listener: EditModeClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        listener.activity.saveDirection = 1
        listener.activity.UploadTask().execute()
    }
}
