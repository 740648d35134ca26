package com.bean.note

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import com.google.firebase.iid.FirebaseInstanceId
import com.kakao.auth.Session
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest : NoteTest() {

    @Test
    fun signingInShowsTheProfileAndTheMemoList() {
        Session.getCurrentSession().close()
        addMemo("first", "hello", "2026-01-01 10:00:00")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.login_button).performClick()
        val main = launchMain(shadowOf(login).nextStartedActivity)

        assertRows(main, "first")
        waitUntil { main.imgProfile!!.background != null }
        assertNotNull((main.imgProfile!!.background as BitmapDrawable).bitmap)
        assertEquals("user$userId", main.textName!!.text.toString())
        assertEquals(userId, main.getSharedPreferences("NOTE_INFO", Context.MODE_PRIVATE).getString("ID", null))
        val users = JSONArray(backend("users.json"))
        val user = (0 until users.length()).map { users.getJSONObject(it) }.single { it.getString("id") == userId }
        assertEquals("user$userId", user.getString("name"))
        assertTrue(user.getString("profile").endsWith("profile.png"))
        assertTrue(user.getString("token").isNotEmpty())
    }

    @Test
    fun withoutASessionMainSendsTheUserToLogin() {
        Session.getCurrentSession().close()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun signingInBeforeThePushTokenArrivesStillJoins() {
        val token = FirebaseInstanceId::class.java.getDeclaredField("token").apply { isAccessible = true }
        val issued = token.get(FirebaseInstanceId.getInstance())
        token.set(FirebaseInstanceId.getInstance(), null)
        try {
            launchMain()
            waitUntil { backend("users.json").contains("\"user$userId\"") }
        } finally {
            token.set(FirebaseInstanceId.getInstance(), issued)
        }
    }
}
