/*
 * Switches the main screen between reading and editing a memo, with MainActivity.EditMode as the
 * shared flag (0 reads, 1 edits). Entering edit mode copies the shown text into the editor and
 * swaps the views. Leaving edit mode either switches straight back or, when the text, title or
 * theme has changed, asks the user what to do. That dialog passes this listener to
 * EditModeSaveListener and EditModeDiscardListener, which reach the activity through it.
 */
package com.bean.note

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The mode label always names the mode the next click switches to, so edit mode shows the
 * read-mode label and read mode shows the edit-mode label.
 */
class EditModeClickListener(val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.EditMode == 0) {
            activity.EditMode = 1
            // The editor starts from the text being read, so Now_note_origin and the editor match
            // until the user types.
            activity.Note!!.setText(activity.findViewById<TextView>(R.id.textView_read).text)
            activity.findViewById<TextView>(R.id.textView_read).visibility = View.GONE
            activity.findViewById<EditText>(R.id.editText_write).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.edit_mode).text = "읽기 모드"
            activity.findViewById<FloatingActionButton>(R.id.fab).backgroundTintList = ColorStateList.valueOf(activity.getColor(R.color.mainBlack))
            activity.findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_save_white_24dp)
            // Hiding and then showing the button replays its animations after the tint and icon
            // change.
            activity.findViewById<FloatingActionButton>(R.id.fab).hide()
            activity.findViewById<FloatingActionButton>(R.id.fab).show()
        } else {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Any view's window token in the same window is enough to hide the soft keyboard.
            imm.hideSoftInputFromWindow(activity.findViewById<EditText>(R.id.search_editText).windowToken, 0)

            // Leaving is silent only when all three checks pass: the note text and the title equal
            // their saved originals and no theme change is pending.
            if (activity.Now_note_origin == activity.Note!!.text.toString() && activity.Now_title_origin == activity.Now_title && !activity.isThemeChange) {
                activity.EditMode = 0
                activity.findViewById<TextView>(R.id.textView_read).text = activity.Note!!.text
                activity.findViewById<EditText>(R.id.editText_write).visibility = View.GONE
                activity.findViewById<TextView>(R.id.textView_read).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.edit_mode).text = "수정 모드"
                activity.findViewById<FloatingActionButton>(R.id.fab).backgroundTintList = ColorStateList.valueOf(activity.getColor(R.color.mainWhite))
                activity.findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_save_black_24dp)
                activity.findViewById<FloatingActionButton>(R.id.fab).hide()
                activity.findViewById<FloatingActionButton>(R.id.fab).show()

            } else {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("메모를 저장하시겠습니까?")
                builder.setMessage("\n수정된 내용이 있습니다.\n\n저장하고 읽기 모드로 전환하려면 저장을 누르세요.\n저장 안함을 누르면 변경된 내용이 저장되지 않습니다.")
                builder.setPositiveButton("저장",EditModeSaveListener(this))
                builder.setNegativeButton("저장 안함", EditModeDiscardListener(this))
                builder.setNeutralButton("취소", EditModeNoOpListener)
                builder.show()
            }
        }
    }
}
