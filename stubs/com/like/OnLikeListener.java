/* Replacement for jd-alexander LikeButton 0.2.3 (served on JitPack only): the like listener. */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
