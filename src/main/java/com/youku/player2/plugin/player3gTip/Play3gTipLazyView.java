/*
 * A lazily inflated overlay layer that shows a traffic or continue label with a watch button and a
 * back button. Taps on either button are forwarded to the presenter. The views are looked up in
 * onInflate, which show triggers on first use, so the tip and background setters need show to have
 * run.
 */
package com.youku.player2.plugin.player3gTip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.LazyInflatedView;
import com.youku.player2.plugin.player3gTip.contract.Tip3gPresenter;
import com.youku.player2.plugin.player3gTip.contract.Tip3gView;

public class Play3gTipLazyView extends LazyInflatedView implements View.OnClickListener, Tip3gView {
    private RelativeLayout smallTipLayout;
    private RelativeLayout watchLayout;
    private TextView watchText;
    private View backButton;
    private Tip3gPresenter presenter;

    @Override
    public void setPresenter(BasePresenter presenter) {
        // The cast requires a Play3gTipPresenter; any other BasePresenter throws
        // ClassCastException.
        setTipPresenter((Play3gTipPresenter) presenter);
    }

    public Play3gTipLazyView(Context context, ILMLayerManager<ViewGroup> layerManager, String layer) {
        super(context, layerManager, layer, R.layout.player_overlay_3g_simple2);
    }

    public void setTipPresenter(Play3gTipPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onInflate(View inflated) {
        // A clickable root consumes touches, so taps do not fall through the overlay to the views
        // beneath it.
        inflated.setClickable(true);
        smallTipLayout = (RelativeLayout) inflated.findViewById(R.id.plugin_small_3g_tip);
        watchLayout = (RelativeLayout) inflated.findViewById(R.id.plugin_3g_tip_watch_layout);
        watchText = (TextView) inflated.findViewById(R.id.plugin_3g_tip_watch_txt);
        watchLayout.setOnClickListener(this);

        backButton = inflated.findViewById(R.id.simple_3g_tip_back);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.plugin_3g_tip_watch_layout) {
            if (watchText != null) {
                // The presenter receives the label currently shown, either the traffic amount or
                // the continue text.
                presenter.onWatchClick(watchText.getText().toString());
            }
        } else if (id == R.id.simple_3g_tip_back) {
            presenter.onBackClick();
        }
    }

    @Override
    public void showTip(boolean hasBackButton) {
        // Passing 0 makes buildTrafficSpannable return the plain continue label instead of an
        // amount.
        showFreeFlowTip(0, -1, hasBackButton);
    }

    @Override
    public void showFreeFlowTip(float sizeLeft, int lastQuality, boolean hasBackButton) {
        watchLayout.setVisibility(View.VISIBLE);
        this.watchText.setText(Player3gUtil.buildTrafficSpannable(sizeLeft));
        // The text is read back from the view right after being set, so the presenter is told
        // exactly what was shown.
        presenter.onFreeFlowTipShown(watchText.getText().toString(), null);

    }

    @Override
    public void showBackButton() {
        // Acts only while the layer is shown. Before that, the button keeps its inflated
        // visibility.
        if (isShow()) {
            setVisibility(backButton, View.VISIBLE);
        }
    }

    @Override
    public void hideBackButton() {
        if (isShow()) {
            setVisibility(backButton, View.GONE);
        }
    }

    @Override
    public void setLoadingBackground() {
        smallTipLayout.setBackgroundResource(R.drawable.player_small_loading_view_bg);
    }

    @Override
    public void show() {
        // Inflation is deferred to the first show; later calls skip it.
        if (!isInflated) {
            inflate();
        }
        super.show();
    }
}
