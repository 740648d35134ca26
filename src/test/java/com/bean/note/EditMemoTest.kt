/*
 * Tests writing and editing memos on the main screen against the stub backend. They cover creating
 * a memo with the floating button and leaving edit mode by save, discard or cancel. They also
 * cover choosing a theme, saving on Back with and without AUTO_SAVE, and undo and redo by shaking
 * or with the volume keys. Memos are seeded with addMemo and checked through memo() or memos().
 * Saves are awaited with waitUntil because they finish off the main thread.
 */
package com.bean.note

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditMemoTest : NoteTest() {

    /**
     * The text of the read-only view that shows a memo outside edit mode.
     */
    private fun readText(main: MainActivity) = main.findViewById<TextView>(R.id.textView_read).text.toString()

    private fun editMemo(main: MainActivity, text: String) {
        // edit_mode toggles the editor, so this helper expects the memo to be in read mode.
        main.findViewById<View>(R.id.edit_mode).performClick()
        main.Note!!.setText(text)
    }

    @Test
    fun newMemoIsUploadedAndListed() {
        val main = launchMain()
        val fab = main.findViewById<ImageView>(R.id.fab)
        // The first tap opens a new, empty memo, and settle lets that finish.
        fab.performClick()
        settle()
        assertNull("the fab's icons keep their own colours", fab.imageTintList)
        fab.performClick()
        // With neither title nor text, the second tap only shows a toast that nothing was entered.
        assertEquals("입력하신 내용이 없습니다.", ShadowToast.getTextOfLatestToast())

        main.findViewById<View>(R.id.main_title).performClick()
        val titleDialog = latestDialog()
        titleDialog.findViewById<EditText>(R.id.eText)!!.setText("groceries")
        press(titleDialog, DialogInterface.BUTTON_POSITIVE)
        main.Note!!.setText("milk")
        fab.performClick()
        // The upload runs off the main thread, so the test polls the backend until the one memo
        // exists.
        waitUntil { memos().length() == 1 }
        assertEquals("groceries", memos().getJSONObject(0).getString("memo_name"))
        assertEquals("milk", memos().getJSONObject(0).getString("memo_cont"))
        waitUntil { main.findViewById<TextView>(R.id.textView_read).visibility == View.VISIBLE }

        main.findViewById<View>(R.id.edit_mode).performClick()
        // Saving again without changes only shows a toast that nothing changed.
        fab.performClick()
        assertEquals("변경된 내용이 없습니다.", ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertRows(main, "groceries")
    }

    @Test
    fun leavingEditModeAsksToSaveDiscardOrCancel() {
        // addMemo gives each memo the link "link" + title + owner, e.g. linkplan42 for user 42,
        // and memo() looks it up by that link.
        addMemo("plan", "first draft", "2026-01-01 00:00:00")
        val main = launchAndOpen("plan")
        assertEquals("first draft", readText(main))

        editMemo(main, "second draft")
        main.findViewById<View>(R.id.edit_mode).performClick()
        // Neutral cancels: the editor stays open with the unsaved text.
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.editText_write).visibility)
        assertEquals("second draft", main.Note!!.text.toString())

        main.findViewById<View>(R.id.main_title).performClick()
        latestDialog().findViewById<EditText>(R.id.eText)!!.setText("renamed")
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        shadowOf(main).clickMenuItem(R.id.app_bar_edit)
        main.findViewById<View>(R.id.edit_mode).performClick()
        // Negative discards, so the read view and the editor both return to the stored text.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE)
        assertEquals("first draft", readText(main))
        assertEquals("first draft", main.Note!!.text.toString())
        // The first click enters edit mode again and the second leaves it. A pending change would
        // make the second click open the dialog instead.
        main.findViewById<View>(R.id.edit_mode).performClick()
        main.findViewById<View>(R.id.edit_mode).performClick()
        assertEquals("nothing is left to save after a discard", View.GONE, main.findViewById<View>(R.id.editText_write).visibility)

        editMemo(main, "third draft")
        main.findViewById<View>(R.id.edit_mode).performClick()
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        waitUntil { memo("linkplan$userId").getString("memo_cont") == "third draft" }
        // The stored title is unchanged, so the rename discarded earlier never reached the
        // backend.
        assertEquals("plan", memo("linkplan$userId").getString("memo_name"))
        waitUntil { readText(main) == "third draft" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.editText_write).visibility)
    }

    @Test
    fun themeIsChosenInEditModeOnlyAndSavedWithTheMemo() {
        addMemo("colour", "text", "2026-01-01 00:00:00")
        val main = launchAndOpen("colour")
        shadowOf(main).clickMenuItem(R.id.app_bar_edit)
        // Outside edit mode, the theme item only shows a toast asking to switch to edit mode.
        assertEquals("수정 모드에서 변경해주세요.", ShadowToast.getTextOfLatestToast())

        main.findViewById<View>(R.id.edit_mode).performClick()
        shadowOf(main).clickMenuItem(R.id.app_bar_edit)
        latestDialog().findViewById<View>(R.id.theme3)!!.performClick()
        // Picking theme3 recolours the screen at once, before anything is saved.
        assertEquals(main.getColor(R.color.theme3), (main.findViewById<View>(R.id.main).background as ColorDrawable).color)
        main.findViewById<View>(R.id.fab).performClick()
        waitUntil { memo("linkcolour$userId").getString("memo_theme") == "theme3" }
    }

    @Test
    fun backKeySavesChangesAutomaticallyOrAsks() {
        addMemo("auto", "one", "2026-01-02 00:00:00")
        addMemo("asked", "two", "2026-01-01 00:00:00")
        // commit() writes synchronously, so the preference is in place before the activity reads
        // it.
        prefs().edit().putBoolean("AUTO_SAVE", true).commit()
        var main = launchMain()
        assertRows(main, "auto", "asked")
        openMemo(main)
        editMemo(main, "one, changed")
        main.onBackPressed()
        waitUntil { memo("linkauto$userId").getString("memo_cont") == "one, changed" }
        // With AUTO_SAVE on, Back saves without asking and returns to the list (include_main).
        waitUntil { main.findViewById<View>(R.id.include_main).visibility == View.VISIBLE }
        assertEquals("자동 저장되었습니다.", ShadowToast.getTextOfLatestToast())

        prefs().edit().putBoolean("AUTO_SAVE", false).commit()
        main = launchMain()
        assertRows(main, "auto", "asked")
        // Row 1 is "asked", whose dates are a day older than those of "auto".
        openMemo(main, 1)
        editMemo(main, "two, changed")
        main.onBackPressed()
        assertEquals("메모를 저장하시겠습니까?", dialogTitle(latestDialog()))
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        waitUntil { memo("linkasked$userId").getString("memo_cont") == "two, changed" }
        waitUntil { main.findViewById<View>(R.id.include_main).visibility == View.VISIBLE }

        // With the list already showing, Back closes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun shakeAndVolumeKeysUndoAndRedoEdits() {
        addMemo("undo", "a", "2026-01-01 00:00:00")
        prefs().edit().putBoolean("VOLUME_EDIT", true).commit()
        val main = launchAndOpen("undo")
        main.findViewById<View>(R.id.edit_mode).performClick()
        main.Note!!.append("b")
        main.Note!!.append("c")

        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // Two accelerometer readings 150 ms apart, the second far from rest, are treated as a
        // shake and open the undo/redo dialog.
        main.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, 0f)).build())
        Thread.sleep(150)
        main.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(500f, 500f, 500f)).build())
        val shakeDialog = main.ad_UndoRedo!!
        assertTrue(shakeDialog.isShowing)
        // The dialog's buttons are found by their labels, "undo" and "redo".
        clickText(shakeDialog.window!!.decorView, "되돌리기")
        assertEquals("ab", main.Note!!.text.toString())
        clickText(shakeDialog.window!!.decorView, "다시 실행")
        assertEquals("abc", main.Note!!.text.toString())

        // With VOLUME_EDIT on, volume down undoes one edit and volume up redoes one. Two presses
        // remove both appended letters.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertEquals("a", main.Note!!.text.toString())
        // With nothing left to undo, another press changes nothing.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertEquals("a", main.Note!!.text.toString())
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals("ab", main.Note!!.text.toString())
    }
}
