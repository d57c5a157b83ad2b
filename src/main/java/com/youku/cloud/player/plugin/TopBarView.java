/*
 * Lazily inflated top bar with title, back, speed and quality controls. Each control forwards its
 * action to TopBarPlugin, and the plugin pushes text and visibility back through the setters. Only
 * setTitle and updateBackButton check for inflation, so the other setters assume the view exists.
 * The plugin must be set before inflation because updateBackButton reads the player context's
 * extras.
 */
package com.youku.cloud.player.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class TopBarView extends LazyInflatedView implements View.OnClickListener {

    private TextView titleView;
    private View backButton;
    private TextView qualityButton;
    private TextView speedButton;
    private ColorStateList qualityTextColors;
    /**
     * Package-visible so listener classes created with this view can reach the plugin.
     */
    TopBarPlugin plugin;

    public TopBarView(Context context, ILMLayerManager<ViewGroup> layerManager, String pluginName) {
        super(context, layerManager, pluginName, R.layout.full_player_top_view);
    }

    public void setPlugin(TopBarPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void onInflate(View inflated) {
        titleView = (TextView) inflated.findViewById(R.id.player_top_view_title);
        backButton = inflated.findViewById(R.id.back_btn);
        // Runs during inflation, which is why the plugin must already be set.
        updateBackButton();
        speedButton = (TextView) inflated.findViewById(R.id.plugin_beisu_btn);
        speedButton.setOnClickListener(this);
        qualityButton = (TextView) inflated.findViewById(R.id.plugin_quality_btn);
        qualityButton.setOnClickListener(this);
        qualityButton.setVisibility(View.VISIBLE);
        // Saves the original colour list so setQualityEnabled(true) can restore it after a
        // grey-out.
        qualityTextColors = qualityButton.getTextColors();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. Speed and quality use this view as their listener, while
        // the back button gets a separate BackButtonListener.
        if (v == backButton) {
            plugin.onBackClicked();
        } else if (v == speedButton) {
            plugin.toggleSpeed();
        } else if (v == qualityButton) {
            plugin.onQualityClicked();
        }
    }

    public void updateBackButton() {
        if (isInflated()) {
            // Defaults to visible when the extras hold no "backButtonVisibility" entry.
            boolean visible = plugin.getPlayerContext().getExtras().getBoolean("backButtonVisibility", true);
            if (visible) {
                backButton.setOnClickListener(new BackButtonListener(this));
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    public void setTitle(String title) {
        if (isInflated()) {
            titleView.setText(title);
        }
    }

    public void setQualityText(String text) {
        setText(qualityButton, text);
    }

    public void setSpeedVisible(boolean visible) {
        setVisibility(speedButton, visible ? View.VISIBLE : View.GONE);
    }

    public void setSpeedText(String text) {
        setText(speedButton, text);
    }

    public void setQualityEnabled(boolean enabled) {
        // Uses qualityButton without an inflation check. The plugin calls this from its onInflate,
        // after the views exist.
        qualityButton.setClickable(enabled);
        if (enabled) {
            qualityButton.setTextColor(qualityTextColors);
        } else {
            // Opaque mid-grey marks the disabled state. Clicks are blocked by setClickable(false).
            qualityButton.setTextColor(0xFF999999);
        }
    }

}
