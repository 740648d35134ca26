/*
 * Confirms sharing a found memo: it adds the id to the memo's share list, sets chk_share, and
 * starts ShareMemo.
 */
package com.bean.note

import android.content.DialogInterface

class SearchMemoLinkShareListener(
    private val task: MainActivity.SearchMemoLinkTask,
    private val result: Array<Data>,
    private val id: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        task.activity.chk_share = 1

        // The list is a chain of "id/" entries, and the text "null" counts as empty. For example,
        // "a/" with the id "b" gives "a/b/", while "null" gives "b/".
        val memoShare = if (result[0].memo_share == "null")
            "$id/"
        else
            "${result[0].memo_share}$id/"

        task.activity.ShareMemo(task.Link, memoShare).execute()
        dialog.dismiss()
    }
}
