package com.youku.player2.plugin.thumbnail;

import com.youku.oneplayer.view.BasePresenter;

/**
 * The side of the seek preview that its view reports to.
 */
public interface ThumbnailPresenter extends BasePresenter {
}
