/*
 * Resolves an upload collision in favour of the "yours" text. The chosen text goes into the
 * editor, and Collision_date is copied into Now_date.
 */
package com.bean.note

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

class UploadTaskYoursClickListener(
    private val task: MainActivity.UploadTask,
    private val yours: TextView,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        task.activity.Note!!.setText(yours.text.toString())
        task.activity.Now_date = task.activity.Collision_date
        // An AsyncTask can run only once, so the retry makes a new UploadTask.
        task.activity.UploadTask().execute()
        dialog.dismiss()
    }
}
