// Stand-in for the like button library's LikeButton (com.like): a small working replacement of the
// view, used because no registry serves it. An ImageView usable in a layout; a tap (or callOnClick)
// flips it between liked and unliked, shows the drawable set for that state (setLikeDrawableRes /
// setUnlikeDrawableRes) and tells the OnLikeListener liked or unLiked. No animation.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView {
    private boolean liked;
    private int likeDrawableRes;
    private int unlikeDrawableRes;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liked = !liked;
                showState();
                if (listener != null) {
                    if (liked) listener.liked(LikeButton.this); else listener.unLiked(LikeButton.this);
                }
            }
        });
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setLikeDrawableRes(int resId) {
        likeDrawableRes = resId;
        showState();
    }

    public void setUnlikeDrawableRes(int resId) {
        unlikeDrawableRes = resId;
        showState();
    }

    private void showState() {
        int resId = liked ? likeDrawableRes : unlikeDrawableRes;
        if (resId != 0) setImageResource(resId);
    }
}
