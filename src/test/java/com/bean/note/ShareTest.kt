package com.bean.note

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kakao.kakaolink.v2.KakaoLinkService
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareTest : NoteTest() {
    private val date = "2026-01-01 00:00:00"

    private fun sharedMemo(title: String, owner: String, share: String) {
        addMemo(title, "text", date, owner = owner)
        backend("share.php", "link" to "link$title$owner", "share" to share)
    }

    private fun listVisible(main: MainActivity) = main.findViewById<View>(R.id.include_main).visibility == View.VISIBLE

    private fun acceptLink(link: String): MainActivity {
        ShadowDialog.reset()
        val main = launchMain(Intent(Intent.ACTION_VIEW, Uri.parse("note://kakaolink?link_id=$link")))
        waitUntil { ShadowDialog.getLatestDialog() != null }
        return main
    }

    @Test
    fun ownerDeletesAMemoAndAnUnsavedOneOnlyCloses() {
        addMemo("trash", "x", date)
        val main = launchAndOpen("trash")
        shadowOf(main).clickMenuItem(R.id.app_bar_delete)
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        waitUntil { memos().length() == 0 && listVisible(main) }
        assertRows(main)
        assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast())

        main.findViewById<View>(R.id.fab).performClick()
        settle()
        shadowOf(main).clickMenuItem(R.id.app_bar_delete)
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        assertTrue(listVisible(main))
    }

    @Test
    fun longClickMenuSharesShowsInfoAndDeletesThatMemo() {
        addMemo("hold", "me", date)
        val main = launchMain()
        assertRows(main, "hold")
        val row = { main.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0) }
        row().performLongClick()
        assertEquals("'hold'에 수행할 작업을 선택하세요.", dialogTitle(latestDialog()))
        clickText(latestDialog().window!!.decorView, "공유")
        assertEquals("hold", KakaoLinkService.getInstance().lastSent.content.title)

        row().performLongClick()
        clickText(latestDialog().window!!.decorView, "정보")
        assertEquals("정보", dialogTitle(latestDialog()))

        row().performLongClick()
        clickText(latestDialog().window!!.decorView, "삭제")
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        waitUntil { memos().length() == 0 }
        assertRows(main)
    }

    @Test
    fun infoShowsDatesOwnerAndSharersWhomTheOwnerCanRemove() {
        val sharer = nextId.incrementAndGet().toString()
        join(sharer)
        sharedMemo("info", userId, "$sharer/")
        val main = launchAndOpen("info")
        shadowOf(main).clickMenuItem(R.id.app_bar_info)
        val dialog = latestDialog()
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("생성된 날짜: $date"))
        waitUntil { main.owner_name!!.text.toString() == "user$userId" }
        val sharers = dialog.findViewById<RecyclerView>(R.id.recycler_view_sharer)!!
        waitUntil { sharers.childCount == 1 }
        assertEquals("user$sharer", sharers.getChildAt(0).findViewById<TextView>(R.id.sharer_name).text.toString())

        sharers.getChildAt(0).findViewById<View>(R.id.sharer_delete).performClick()
        waitUntil { main.no_sharer_alert!!.visibility == View.VISIBLE }
        assertEquals("공유 대상에서 제거되었습니다.", ShadowToast.getTextOfLatestToast())
        assertEquals("", memos().getJSONObject(0).getString("memo_share"))
        assertNotEquals("linkinfo$userId", memos().getJSONObject(0).getString("memo_link"))
        assertEquals(0, memos(sharer).length())
    }

    @Test
    fun linkFeedCarriesTitleContentAndTheMemoLink() {
        addMemo("", "", date)
        val main = launchAndOpen("제목 없음")
        shadowOf(main).clickMenuItem(R.id.app_bar_share)
        val feed = KakaoLinkService.getInstance().lastSent
        assertEquals("제목 없음", feed.content.title)
        assertEquals("내용 없음", feed.content.description)
        assertEquals("메모 공유하기", feed.buttons[0].title)
        assertEquals("link_id=link$userId", feed.buttons[0].link.androidExecutionParams)
    }

    @Test
    fun acceptingASharedLinkAddsTheMemo() {
        val owner = nextId.incrementAndGet().toString()
        addMemo("gift", "for you", date, owner = owner)
        val main = acceptLink("linkgift$owner")
        val dialog = latestDialog()
        assertEquals("메모 공유를 수락하시겠습니까?", dialogTitle(dialog))
        assertEquals("gift", dialog.findViewById<TextView>(R.id.text_name_alert)!!.text.toString())
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        waitUntil { memo("linkgift$owner").getString("memo_share") == "$userId/" }
        assertRows(main, "gift")
        assertEquals("메모가 공유 되었습니다.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linkDialogsForMissingOwnAlreadySharedAndRejectedMemos() {
        assertEquals("삭제된 메모이거나, 링크가 유효하지 않습니다.", dialogTitle(acceptLink("nothing").let { latestDialog() }))
        addMemo("mine", "x", date)
        acceptLink("linkmine$userId")
        assertEquals("본인 소유의 메모입니다.", dialogTitle(latestDialog()))

        val owner = nextId.incrementAndGet().toString()
        sharedMemo("already", owner, "$userId/")
        acceptLink("linkalready$owner")
        assertEquals("이미 공유된 메모입니다.", dialogTitle(latestDialog()))

        addMemo("no", "thanks", date, owner = owner)
        acceptLink("linkno$owner")
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE)
        settle()
        assertEquals("null", memo("linkno$owner").opt("memo_share").toString())
    }

    @Test
    fun nonOwnerDeleteOnlyLeavesTheShareList() {
        val owner = nextId.incrementAndGet().toString()
        join(owner)
        sharedMemo("borrowed", owner, "$userId/")
        val main = launchAndOpen("borrowed")
        shadowOf(main).clickMenuItem(R.id.app_bar_info)
        waitUntil { main.owner_name!!.text.toString() == "user$owner" }
        main.deleteClick(0)
        assertEquals("소유자만 공유 대상을 지울 수 있습니다.", ShadowToast.getTextOfLatestToast())

        shadowOf(main).clickMenuItem(R.id.app_bar_delete)
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE)
        waitUntil { memos().length() == 0 && listVisible(main) }
        assertEquals("", memo("linkborrowed$owner").getString("memo_share"))
        assertEquals("공유 메모가 삭제되었습니다.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveCollisionOffersTheirsYoursOrCancel() {
        val other = nextId.incrementAndGet().toString()
        sharedMemo("together", userId, "$other/")
        val main = launchAndOpen("together")
        for ((day, button) in listOf(5 to R.id.merge_yours, 6 to R.id.merge_theirs, 7 to R.id.merge_cancel)) {
            addMemo("together", "theirs$day", "2026-01-0$day 00:00:00", date)
            main.findViewById<View>(R.id.edit_mode).performClick()
            main.Note!!.setText("yours$day")
            main.findViewById<View>(R.id.fab).performClick()
            waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.edit_theirs) != null }
            val dialog = latestDialog()
            assertEquals("theirs$day", dialog.findViewById<TextView>(R.id.edit_theirs)!!.text.toString())
            assertEquals("yours$day", dialog.findViewById<TextView>(R.id.edit_yours)!!.text.toString())
            dialog.findViewById<View>(button)!!.performClick()
            val expected = if (button == R.id.merge_yours) "yours$day" else "theirs$day"
            waitUntil { memo("linktogether$userId").getString("memo_cont") == expected && !main.Note!!.isShown }
            ShadowDialog.reset()
        }
        assertTrue(listVisible(main))
    }

    @Test
    fun savingASharedMemoSendsANoticeToEachSharer() {
        val other = nextId.incrementAndGet().toString()
        join(other, "tok$other")
        sharedMemo("news", userId, "$other/")
        val main = launchAndOpen("news")
        main.findViewById<View>(R.id.edit_mode).performClick()
        main.Note!!.setText("changed")
        main.findViewById<View>(R.id.fab).performClick()
        waitUntil {
            val notices = JSONArray(backend("notices.json"))
            (0 until notices.length()).map { notices.getJSONObject(it) }.any {
                it.getString("token") == "tok$other" && it.getString("title") == "'news'의 메모가 수정되었습니다." &&
                    it.getString("info").startsWith("수정한 사람 : user$userId")
            }
        }
    }
}
