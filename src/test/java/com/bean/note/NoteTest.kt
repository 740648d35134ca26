/*
 * Holds the helpers the tests share. Some drive MainActivity and its dialogs on the main looper,
 * some poll until background work shows up, and some call the backend over HTTP to seed and
 * inspect memos and users. Each test gets a new userId from nextId, so memos stored by earlier
 * tests belong to other accounts and stay out of its lists.
 */
package com.bean.note

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kakao.auth.Session
import com.kakao.usermgmt.response.model.UserProfile
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.atomic.AtomicLong

/** Starts the stub backend once for the test run and signs each test in as a new Kakao account. */
abstract class NoteTest {
    /**
     * Set in signIn; addMemo and memos use it by default.
     */
    var userId = ""

    @Before
    fun signIn() {
        startBackend()
        userId = nextId.incrementAndGet().toString()
        signInAs(userId)
        // The open session and the cleared profile cache make the app use this test's account, not
        // one cached by an earlier test.
        Session.getCurrentSession().open()
        UserProfile.clearCache()
    }

    fun signInAs(id: String) {
        System.setProperty("kakao.id", id)
        System.setProperty("kakao.nickname", "user$id")
        System.setProperty("kakao.profile", backendUrl() + "profile.png")
    }

    fun launchMain(intent: Intent = Intent()): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // setup() returns before the first list load finishes. The refresh indicator stopping
        // marks that the list is filled.
        waitUntil { !main.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing }
        return main
    }

    /** Runs the main looper (and its clock) until the condition holds, as AsyncTasks finish on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Each round advances the fake clock by 100 ms. The 10 s limit is real time, and
            // passing it fails the test with "timed out".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * Runs five rounds of 200 ms looper time with short real pauses, for steps that have no
     * specific condition to wait for.
     */
    fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50) }

    fun rowTitles(main: MainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        // Only rows currently laid out as children are read, so rows scrolled off screen are left
        // out.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.cell_title).text.toString() }
    }

    fun assertRows(main: MainActivity, vararg titles: String) {
        try {
            waitUntil { rowTitles(main) == titles.toList() }
        } catch (timeout: AssertionError) {
            assertEquals(titles.toList(), rowTitles(main))
        }
    }

    /** Clicks the row of the list at that position and lets the memo open. */
    fun openMemo(main: MainActivity, position: Int = 0) {
        main.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(position).performClick()
        settle()
    }

    /** Launches the list, which shows only this memo, and opens it. */
    fun launchAndOpen(title: String): MainActivity {
        val main = launchMain()
        assertRows(main, title)
        openMemo(main)
        return main
    }

    /** Clicks the view that shows this text, below root. */
    fun clickText(root: View, text: String): Boolean {
        if (root is TextView && root.text.toString() == text) return root.performClick()
        // Searches depth-first and stops at the first matching view whose performClick returns
        // true, i.e. one with a click listener.
        if (root is ViewGroup) for (i in 0 until root.childCount) if (clickText(root.getChildAt(i), text)) return true
        return false
    }

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("NOTE_INFO", Context.MODE_PRIVATE)

    fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Clicks a dialog button; AlertDialog runs the button's listener from the main looper. */
    fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun dialogTitle(dialog: AlertDialog) = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /**
     * A blocking GET to the stub backend. Only values are URL-encoded, so parameter names must be
     * plain.
     */
    fun backend(file: String, vararg params: Pair<String, String>): String =
        URL(backendUrl() + file + "?" + params.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }).readText()

    /**
     * Returns the first memo with this link; an empty result throws JSONException.
     */
    fun memo(link: String): JSONObject = JSONArray(backend("search.php", "link" to link)).getJSONObject(0)

    fun join(id: String, token: String = "token$id") =
        backend("join.php", "id" to id, "name" to "user$id", "profile" to backendUrl() + "profile.png", "token" to token)

    fun memos(id: String = userId) = JSONArray(backend("show_memo.php", "id" to id))

    fun addMemo(title: String, content: String, date: String, dateC: String = date, owner: String = userId, link: String = "link$title$owner") =
        backend("insert.php", "id" to owner, "title" to title, "memo" to content, "date" to date, "date_c" to dateC, "link" to link, "theme" to "theme0")

    companion object {
        // Seeded from the clock and shared by every test in the JVM, so each test and each extra
        // owner gets an id no other one has used.
        val nextId = AtomicLong(System.nanoTime() % 1_000_000_000)

        fun backendUrl(): String = System.getProperty("note.backend")

        @Synchronized
        fun startBackend() {
            // The property serves as the "already started" flag, and @Synchronized keeps two
            // callers from starting two processes.
            if (System.getProperty("note.backend") != null) return
            // Finds a free port by binding port 0, then closes the socket so the backend can bind
            // it.
            val port = ServerSocket(0).use { it.localPort }
            // Runs the backend's source file with the same JDK that runs the tests; its error
            // output is merged into its standard output.
            val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
                "stubs/backend/NoteBackend.java", port.toString(), "2.0").redirectErrorStream(true).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            // Blocks until the backend prints its first line, before any test sends a request.
            process.inputStream.bufferedReader().readLine()
            System.setProperty("note.backend", "http://127.0.0.1:$port/note/")
            System.setProperty("note.store", "http://127.0.0.1:$port/store/apps/details?id=com.bean.note")
        }
    }
}
