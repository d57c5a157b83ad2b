package com.youku.player2.plugin.player3gTip.contract;

import com.youku.oneplayer.view.BasePresenter;

/**
 * The tip that holds playing on mobile data: a continue button with the traffic it will cost, and
 * a back button.
 */
public interface Tip3gView {
    void setPresenter(BasePresenter presenter);

    void showTip(boolean hasBackButton);

    void showFreeFlowTip(float sizeLeft, int lastQuality, boolean hasBackButton);

    void showBackButton();

    void hideBackButton();

    void setLoadingBackground();
}
