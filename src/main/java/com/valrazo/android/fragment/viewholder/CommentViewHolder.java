/*
 * Binds a comment to a comment_item row: the author's avatar, loaded with the big-avatar display
 * options, then the nickname, the text, and the add_time turned into display text by TimeUtils. No
 * click handlers are set.
 */
package com.valrazo.android.fragment.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.core.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemComment;

public class CommentViewHolder extends BaseViewHolder<ItemComment> {
    private ImageView mAvatarView;
    private TextView mTimeView;
    private TextView mNameView;
    private TextView mContentView;

    @Override
    public View createView(Context c, int type) {
        View ret = View.inflate(c, R.layout.comment_item, null);
        mAvatarView = (ImageView) ret.findViewById(R.id.avatar);
        mNameView = (TextView) ret.findViewById(R.id.name);
        mTimeView = (TextView) ret.findViewById(R.id.time);
        mContentView = (TextView) ret.findViewById(R.id.content);
        return ret;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemComment data, int type, int position) {
        // The avatar URL is rebuilt from pic on every bind, so a recycled row loads the current
        // author's picture.
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(data.pic), mAvatarView, ValrazoApplication.getInstance().getBigAvatarOptions());
        mContentView.setText(data.text);
        mNameView.setText(data.nickname);
        mTimeView.setText(TimeUtils.getTimeString(data.add_time));
    }
}
