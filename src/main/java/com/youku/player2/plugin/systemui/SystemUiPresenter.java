package com.youku.player2.plugin.systemui;

import com.youku.oneplayer.view.BasePresenter;

/**
 * The side of the system bars that the player layer's view reports to.
 */
public interface SystemUiPresenter extends BasePresenter {
}
