/*
 * Lazy view for the data toast. The base class inflates the layout, onInflate keeps its root as
 * the TextView, and showTip fills it with the text and a size that depends on the screen mode.
 */
package com.youku.player2.plugin.player3gTip;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.LazyInflatedView;

/**
 * The mobile-data toast at the bottom of the player, inflated the first time it shows.
 */
public class Play3gTipLayer extends LazyInflatedView implements Play3gTipView {
    private TextView text;

    public Play3gTipLayer(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId) {
        super(context, layerManager, layerId, R.layout.player2_3g_data_tip);
    }

    @Override
    protected void onInflate(View view) {
        // The layout's root view must be a TextView, or this cast throws ClassCastException.
        text = (TextView) view;
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // the toast has nothing to click
    }

    @Override
    public void showTip(Spanned tip, boolean fullScreen) {
        // Must run before text is touched, because text stays null until onInflate has run.
        show();
        text.setText(tip);
        // 16 sp in full screen, 12 sp otherwise.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fullScreen ? 16 : 12);
    }
}
