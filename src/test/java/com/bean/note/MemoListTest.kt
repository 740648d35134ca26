/*
 * Tests the memo list: its order by created or by modified date, and a memo shared by another user
 * appearing after a pull-to-refresh. It also tests search by title or content, and closing the
 * search with Back.
 */
package com.bean.note

import android.view.View
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemoListTest : NoteTest() {

    @Test
    fun listShowsOwnAndSharedMemosByCreatedOrModifiedDate() {
        // The arguments are title, content, modified date, created date. "older" was modified
        // later but created earlier.
        addMemo("older", "a", "2026-03-01 00:00:00", "2026-01-01 00:00:00")
        addMemo("newer", "b", "2026-02-01 00:00:00", "2026-01-02 00:00:00")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The default order puts the latest created date first.
        assertRows(main, "newer", "older")

        val other = nextId.incrementAndGet().toString()
        addMemo("theirs", "c", "2026-04-01 00:00:00", "2026-01-03 00:00:00", owner = other, link = "shared$other")
        // Adds this user to the other owner's memo on the backend.
        backend("share.php", "link" to "shared$other", "share" to "$userId/")
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        // The refresh listener is a private field, so reflection reads mListener and calls it
        // directly instead of faking a swipe.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertRows(main, "theirs", "newer", "older")

        // SORT = 1 switches to modified date and takes effect on resume, so "older" (03-01) now
        // comes before "newer" (02-01).
        prefs().edit().putInt("SORT", 1).commit()
        controller.pause().resume()
        assertRows(main, "theirs", "older", "newer")
    }

    @Test
    fun searchFiltersByTitleOrContentAndBackClosesIt() {
        addMemo("Shopping", "milk", "2026-01-02 00:00:00")
        addMemo("Work", "report", "2026-01-01 00:00:00")
        val main = launchMain()
        assertRows(main, "Shopping", "Work")
        shadowOf(main).clickMenuItem(R.id.app_bar_search)
        val search = main.findViewById<EditText>(R.id.search_editText)
        // Matching ignores case: "MILK" finds the content "milk", and "wor" finds the title
        // "Work".
        search.setText("MILK")
        assertRows(main, "Shopping")
        search.setText("wor")
        assertRows(main, "Work")

        main.onBackPressed()
        assertEquals(View.GONE, main.findViewById<View>(R.id.Search_Box).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.Toolbar).visibility)
        assertRows(main, "Shopping", "Work")
    }
}
