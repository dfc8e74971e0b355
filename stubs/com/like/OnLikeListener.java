// Stand-in for the like button library's OnLikeListener (com.like), used because no registry
// serves it: told when a LikeButton is tapped into the liked or the unliked state.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
