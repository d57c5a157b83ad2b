/*
 * Ad pre-roll overlay that lazily inflates its layout, binds the back, volume, countdown,
 * fullscreen and root-click controls to listener objects that hold this view, and reads button
 * visibility from the player context's extras. The owning AdvertisementPlugin must be set through
 * setPlugin before inflation or any request, since refreshButtons and both request methods go
 * through it. Both request methods pause the player first and then hand a URL to a ChooserHost,
 * along with a callback bound to this view.
 */
package com.youku.cloud.player.plugin;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.cloud.base.ChooserHost;
import com.youku.cloud.module.AdItem;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class AdPreView extends LazyInflatedView {

    private View backButton;
    private ImageView fullscreenButton;
    private TextView countdownText;
    View volumeButton;
    AdvertisementPlugin playerPlugin;

    public AdPreView(final Context context, final ILMLayerManager<ViewGroup> layerManager, final String tag) {
        super(context, layerManager, tag, R.layout.ycloud_layout_ad_pre);
    }

    public void setPlugin(AdvertisementPlugin plugin) {
        playerPlugin = plugin;
    }

    @Override
    protected void onInflate(final View view) {
        backButton=view.findViewById(R.id.ycloud_ad_back_btn);
        view.setOnClickListener(new AdRootClickListener(AdPreView.this));

        volumeButton=view.findViewById(R.id.ycloud_ad_audio_vol_btn);
        // The volume control starts in the selected state, before any click reaches its listener.
        volumeButton.setSelected(true);
        volumeButton.setOnClickListener(new AdVolumeClickListener(AdPreView.this));
        countdownText = (TextView)view.findViewById(R.id.ycloud_ad_countdown_txt_tv);
        view.findViewById(R.id.ycloud_ad_countdown_layout).setOnClickListener(new AdCountdownClickListener(AdPreView.this));
        fullscreenButton = (ImageView)view.findViewById(R.id.ycloud_ad_fullscreen_iv);
        // Applies the extras-driven visibility to the buttons that were just bound.
        refreshButtons();
    }

    public void refreshButtons() {
        if (isInflated()) {
            // A missing extras key counts as true, so the buttons are shown unless the host turns
            // them off.
            if (playerPlugin.getPlayerContext().getExtras().getBoolean("backButtonVisibility", true)) {
                backButton.setOnClickListener(new AdBackClickListener(AdPreView.this));
                backButton.setVisibility(View.VISIBLE);
            }else {
                // GONE takes the back button out of the layout, and its listener is dropped so a
                // hidden button can't fire.
                backButton.setVisibility(View.GONE);
                backButton.setOnClickListener(null);
            }

            if (playerPlugin.getPlayerContext().getExtras().getBoolean("fullScreenButtonVisibility", true)) {
                fullscreenButton.setVisibility(View.VISIBLE);
                fullscreenButton.setOnClickListener(new AdFullscreenClickListener(AdPreView.this));
            }else {
                // INVISIBLE, unlike GONE for the back button, keeps the fullscreen button's space
                // in the layout.
                fullscreenButton.setVisibility(View.INVISIBLE);
                fullscreenButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Negative seconds are ignored. For 15 the text becomes "15 秒" and the colour span covers
     * characters 0 and 1, so only the digits are coloured. The span end follows the digit count,
     * so 5 and 120 are handled the same way.
     */
    public void setCountdown(final int seconds) {
        if (seconds >= 0) {
            String secondStr = String.valueOf(seconds);
            int numLength = secondStr.length();
            String value = secondStr+" 秒";
            SpannableString spanString = new SpannableString(value);
            ForegroundColorSpan textColor = new ForegroundColorSpan(Color.parseColor("#ff4222"));
            spanString.setSpan(textColor, 0, numLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            countdownText.setText(spanString);
        }
    }

    public void setSmallScreenIcon() {
        if (isInflated()) {
            fullscreenButton.setImageResource(R.drawable.ycloud_icon_smallscreen);
        }
    }

    public void setFullScreenIcon() {
        if (isInflated()) {
            fullscreenButton.setImageResource(R.drawable.ycloud_icon_fullscreen);
        }
    }

    final void requestServiceInfo(){
        playerPlugin.getPlayerContext().getPlayer().pause();
        String url = "https://service.vendor.example/services/info?serid=1";
        ChooserHost host = new ChooserHost(mContext);
        host.request(url, new ServiceInfoCallback(this));
    }

    final void requestAdInfo() {
        playerPlugin.getPlayerContext().getPlayer().pause();
        try {
            // Takes the ad at the plugin's current index from its cache and requests that item's
            // CU address, passing the item to the callback as well. The player is paused before
            // this lookup, so it stays paused if the lookup or request throws and the error is
            // dropped.
            AdItem adItem = playerPlugin.getAdCache().VAL.get(playerPlugin.getCurrentAdIndex());
            ChooserHost host = new ChooserHost(mContext);
            host.request(adItem.CU, new AdInfoCallback(AdPreView.this, adItem));
        } catch (Throwable e) {
        }
    }
}
