/*
 * Keeps a linear list of edits and a cursor into it. A TextWatcher records each change as its
 * start offset, the removed text and the inserted text. undo moves the cursor back and puts the
 * removed text back; redo moves it forward and applies the change again.
 */
package com.bean.note;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each edit of a TextView so that it can be undone and redone; its own undo and redo are not recorded.
 */
public class TextViewUndoRedo {

    private final TextView mTextView;
    private final List<Edit> mHistory = new ArrayList<>();
    /**
     * The number of edits currently applied. Entries at this index and beyond can be redone.
     */
    private int mPosition = 0;
    private boolean mIsUndoOrRedo = false;

    public TextViewUndoRedo(TextView textView) {
        mTextView = textView;
        mTextView.addTextChangedListener(new EditRecorder());
    }

    public void undo() {
        if (mPosition == 0) return;
        Edit edit = mHistory.get(--mPosition);
        // The inserted text runs from start to start + after.length(). For example, after typing
        // "b" then "c" into "a", undo takes Edit(2, "", "c") and replaces 2..3 with "", giving
        // "ab".
        replace(edit.start, edit.start + edit.after.length(), edit.before);
    }

    public void redo() {
        if (mPosition >= mHistory.size()) return;
        Edit edit = mHistory.get(mPosition++);
        replace(edit.start, edit.start + edit.before.length(), edit.after);
    }

    private void replace(int start, int end, CharSequence text) {
        Editable editable = mTextView.getEditableText();
        // The flag makes EditRecorder skip the change this replace triggers. Without it, an undo
        // would record itself as a new edit and wipe the redo entries.
        mIsUndoOrRedo = true;
        editable.replace(start, end, text);
        mIsUndoOrRedo = false;
        Selection.setSelection(editable, start + text.length());
    }

    private static class Edit {
        final int start;
        final CharSequence before;
        final CharSequence after;

        Edit(int start, CharSequence before, CharSequence after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }

    private class EditRecorder implements TextWatcher {
        private CharSequence mBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!mIsUndoOrRedo) mBefore = s.subSequence(start, start + count).toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Before a new edit is recorded, any undone edits past mPosition are dropped, so redo
            // works only until the next fresh edit.
            if (mIsUndoOrRedo) return;
            while (mHistory.size() > mPosition) mHistory.remove(mHistory.size() - 1);
            mHistory.add(new Edit(start, mBefore, s.subSequence(start, start + count).toString()));
            mPosition++;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
