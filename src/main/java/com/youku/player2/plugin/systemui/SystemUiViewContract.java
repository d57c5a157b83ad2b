package com.youku.player2.plugin.systemui;

import android.view.View;

import com.youku.oneplayer.view.BasePresenter;

/**
 * A player view as its presenter drives it.
 */
public interface SystemUiViewContract {
    void setPresenter(BasePresenter presenter);

    void show();

    void hide();

    boolean isInflated();

    void inflate();

    View getView();
}
