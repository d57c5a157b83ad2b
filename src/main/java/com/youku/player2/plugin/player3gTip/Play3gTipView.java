package com.youku.player2.plugin.player3gTip;

import android.text.Spanned;

import com.youku.oneplayer.view.BasePresenter;

/**
 * The mobile-data toast: its text, larger in full screen.
 */
public interface Play3gTipView {
    void setPresenter(BasePresenter presenter);

    void showTip(Spanned text, boolean fullScreen);

    void hide();
}
