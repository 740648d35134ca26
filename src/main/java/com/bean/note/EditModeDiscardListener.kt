package com.bean.note

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Handles "don't save" in the unsaved-changes dialog by rolling the screen back to the last saved
 * state and returning to read mode. The text, the title and the theme flag are restored from the
 * stored originals, and the views are swapped back.
 */
class EditModeDiscardListener(private val listener: EditModeClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val activity = listener.activity

        activity.EditMode = 0
        // The read view and the editor both take Now_note_origin, not the edited text, so the
        // typed changes are dropped.
        activity.findViewById<TextView>(R.id.textView_read).text = activity.Now_note_origin
        activity.findViewById<TextView>(R.id.main_title).text = activity.Now_title_origin
        // Resetting Now_title and isThemeChange as well keeps the next "no changes" check in
        // EditModeClickListener true.
        activity.Now_title = activity.Now_title_origin
        activity.isThemeChange = false
        activity.Note!!.setText(activity.Now_note_origin)
        activity.findViewById<EditText>(R.id.editText_write).visibility = View.GONE
        activity.findViewById<TextView>(R.id.textView_read).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.edit_mode).text = "수정 모드"
        activity.findViewById<FloatingActionButton>(R.id.fab).backgroundTintList = ColorStateList.valueOf(activity.getColor(R.color.mainWhite))
        activity.findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_save_black_24dp)
        activity.findViewById<FloatingActionButton>(R.id.fab).hide()
        activity.findViewById<FloatingActionButton>(R.id.fab).show()
    }
}
