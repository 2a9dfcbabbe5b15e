/*
 * Each setData call clears the rows and draws up to MAX_COUNT comments from the start of the list.
 */
package com.valrazo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valrazo.android.fragment.viewholder.CommentViewHolder;
import com.valrazo.android.model.ItemComment;

import java.util.List;

/**
 * The first few comments of a detail page, drawn as CommentViewHolder rows.
 */
public class TopCommentsView extends LinearLayout {
    private static final int MAX_COUNT = 3;

    public TopCommentsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TopCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<ItemComment> comments) {
        removeAllViews();
        // Five comments give three rows and an empty list gives none; comments must not be null.
        for (int i = 0; i < comments.size() && i < MAX_COUNT; i++) {
            CommentViewHolder holder = new CommentViewHolder();
            // A new holder per row; the row is added, then filled with the comment and its index.
            addView(holder.createView(getContext(), 0));
            holder.updateView(null, comments.get(i), 0, i);
        }
    }
}
