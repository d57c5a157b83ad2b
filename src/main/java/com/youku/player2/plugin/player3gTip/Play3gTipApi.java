package com.youku.player2.plugin.player3gTip;

import com.youku.oneplayer.view.BasePresenter;

/**
 * The side of the mobile-data toast that its view reports to.
 */
public interface Play3gTipApi extends BasePresenter {
}
