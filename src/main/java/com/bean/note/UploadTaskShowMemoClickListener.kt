/*
 * Click handler in an UploadTask dialog: it starts ShowMemoTask, dismisses the dialog, and calls
 * Back_to_Main.
 */
package com.bean.note

import android.view.View

import androidx.appcompat.app.AlertDialog

class UploadTaskShowMemoClickListener(
    private val task: MainActivity.UploadTask,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        task.activity.ShowMemoTask().execute()
        dialog.dismiss()
        task.activity.Back_to_Main()
    }
}
