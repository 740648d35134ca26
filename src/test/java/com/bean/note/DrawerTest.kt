/*
 * Opens the navigation drawer from the home button, then checks its three items. Profile sync is
 * checked on screen and in the backend's users.json, settings by the activity it starts, and
 * logout by the login activity starting and the stored token being cleared.
 */
package com.bean.note

import android.content.DialogInterface
import com.google.android.material.navigation.NavigationView
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerTest : NoteTest() {

    /**
     * Returns the single user with this id from the backend's list. single() fails the test if
     * there are none or several.
     */
    private fun user(id: String) = JSONArray(backend("users.json")).let { users ->
        (0 until users.length()).map { users.getJSONObject(it) }.single { it.getString("id") == id }
    }

    @Test
    fun drawerSyncsTheProfileOpensSettingsAndLogsOut() {
        val main = launchMain()
        shadowOf(main).clickMenuItem(android.R.id.home)
        assertTrue(main.dialog!!.isShowing)
        val menu = main.view!!.findViewById<NavigationView>(R.id.navigation_view).menu

        // Renaming the account before the sync gives it a new name to copy to the drawer and the
        // backend.
        System.setProperty("kakao.nickname", "renamed")
        menu.performIdentifierAction(R.id.nav1, 0)
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals("renamed", main.textName!!.text.toString())
        assertEquals("프로필 동기화 완료", ShadowToast.getTextOfLatestToast())
        waitUntil { user(userId).getString("name") == "renamed" }

        menu.performIdentifierAction(R.id.nav2, 0)
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        menu.performIdentifierAction(R.id.nav3, 0)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The backend records the logout by emptying this user's token.
        waitUntil { user(userId).getString("token") == "" }
        assertTrue(main.isFinishing)
    }
}
