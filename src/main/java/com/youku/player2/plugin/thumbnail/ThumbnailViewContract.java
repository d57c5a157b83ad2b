/*
 * Lets the seek preview view receive the presenter it reports to.
 */
package com.youku.player2.plugin.thumbnail;

import com.youku.oneplayer.view.BasePresenter;

public interface ThumbnailViewContract {
    void setPresenter(BasePresenter presenter);
}
