package com.youku.player2.plugin.player3gTip.contract;

import com.youku.oneplayer.view.BasePresenter;

/**
 * What the mobile-data tip reports: the continue button (with its label), back, and the label it
 * showed.
 */
public interface Tip3gPresenter extends BasePresenter {
    void onWatchClick(String text);

    void onBackClick();

    void onFreeFlowTipShown(String text, Object extra);
}
