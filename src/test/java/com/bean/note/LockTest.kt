/*
 * Tests the lock shown when FINGERPRINT_LOCK is on. The main frame stays invisible until the
 * dialog reports success. A wrong password or an unknown finger shows a failure toast and leaves
 * the frame hidden.
 */
package com.bean.note

import android.app.DialogFragment
import android.hardware.fingerprint.FingerprintManager
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LockTest : NoteTest() {

    private fun lockedMain(): MainActivity {
        prefs().edit().putBoolean("FINGERPRINT_LOCK", true).commit()
        // The lock reads its password from the default preferences, not from NOTE_INFO, where
        // prefs() writes.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("password_num", "1234").commit()
        val main = launchMain()
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.MainFrame).visibility)
        return main
    }

    private fun frame(main: MainActivity) = main.findViewById<View>(R.id.MainFrame).visibility

    @Test
    fun passwordUnlocksAndAWrongOneFails() {
        val main = lockedMain()
        // The lock dialog is found by the tag MainActivity shows it under.
        val lock = (main.fragmentManager.findFragmentByTag("my_fragment") as DialogFragment).view!!
        lock.findViewById<EditText>(R.id.password_input).setText("0000")
        lock.findViewById<View>(R.id.password_confirm).performClick()
        assertEquals("인증 실패", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, frame(main))

        lock.findViewById<EditText>(R.id.password_input).setText("1234")
        lock.findViewById<View>(R.id.password_confirm).performClick()
        assertEquals(View.VISIBLE, frame(main))
        assertEquals("잠금이 해제되었습니다.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun enrolledFingerprintUnlocksAndAnUnknownOneFails() {
        // The hardware and one enrolled finger are set before launch, because the dialog checks
        // them in onResume before it starts scanning.
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        val main = lockedMain()
        // The shadow delivers these results to the callback passed to authenticate, so they drive
        // the dialog's own fail and success paths.
        fingerprints.authenticationFails()
        assertEquals("인증 실패", ShadowToast.getTextOfLatestToast())
        fingerprints.authenticationSucceeds()
        assertEquals(View.VISIBLE, frame(main))
    }
}
