package com.bean.note

import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest : NoteTest() {

    @Test
    fun settingsAreSavedAndVersionsAndContactsShown() {
        prefs().edit().putString("ID", userId).commit()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertTrue(settings.findViewById<android.widget.RadioButton>(R.id.radioButton).isChecked)
        settings.findViewById<android.widget.RadioButton>(R.id.radioButton2).performClick()
        assertEquals(1, prefs().getInt("SORT", 0))
        settings.findViewById<Switch>(R.id.switch2).performClick()
        assertTrue(prefs().getBoolean("AUTO_SAVE", false))
        settings.findViewById<Switch>(R.id.switch3).performClick()
        assertTrue(prefs().getBoolean("VOLUME_EDIT", false))

        assertEquals("1.0", settings.findViewById<TextView>(R.id.version).text.toString())
        waitUntil { settings.findViewById<TextView>(R.id.version_new).text.toString() == "2.0" }

        clickText(settings.window.decorView, "업데이트")
        assertEquals("market://details?id=com.bean.note", shadowOf(settings).nextStartedActivity.dataString)
        clickText(settings.window.decorView, "문의하기 1")
        val mail = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("ID: $userId"))
    }

    @Test
    fun lockAsksForAPasswordAndRefusesAnEmptyOne() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<Switch>(R.id.switch1).performClick()
        val dialog = latestDialog()
        settle()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("암호를 입력해주세요.", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertFalse(prefs().getBoolean("FINGERPRINT_LOCK", false))

        dialog.findViewById<EditText>(R.id.pText)!!.setText("1234")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(prefs().getBoolean("FINGERPRINT_LOCK", false))
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("password_num", null))

        settings.findViewById<Switch>(R.id.switch1).performClick()
        assertFalse(prefs().getBoolean("FINGERPRINT_LOCK", true))
        settings.findViewById<Switch>(R.id.switch1).performClick()
        settle()
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(settings.findViewById<Switch>(R.id.switch1).isChecked)
    }
}
