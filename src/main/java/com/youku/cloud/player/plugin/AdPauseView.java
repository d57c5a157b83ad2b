/*
 * Shows a pause-time ad in a lazily inflated layer and sends its events to the owning AdPlugin.
 * Inflation wires the image and close button to listener objects. The other methods show or hide
 * the root view, load the ad image, and open the ad's link through ChooserHost. setPlugin must be
 * called before any method that uses plugin.
 */
package com.youku.cloud.player.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.layermanager.ILMLayerManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.cloud.base.ChooserHost;
import com.youku.cloud.module.AdItem;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class AdPauseView extends LazyInflatedView {

    AdPlugin plugin;
    private ImageView adImage;
    private View rootView;

    public AdPauseView(Context context, ILMLayerManager<ViewGroup> layerManager, String pluginName) {
        super(context, layerManager, pluginName, R.layout.ycloud_layout_ad_pause);
    }

    public void setPlugin(AdPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void onInflate(View inflated) {
        // The views exist only after inflation. hideAdView checks isInflated, but closeAd, showAd
        // and loadAdImage do not, so they depend on the layer being inflated first.
        rootView = inflated.findViewById(R.id.ycloud_layout_ad_pause_root);
        adImage = (ImageView) inflated.findViewById(R.id.ycloud_ad_pause_img_iv);
        adImage.setOnClickListener(new AdClickListener(this));

        View closeBtn = inflated.findViewById(R.id.ycloud_ad_pause_close_iv);
        closeBtn.setOnClickListener(new AdCloseListener(this));
    }

    public void hideAdView() {
        if (isInflated()) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view and lets the plugin send the end report for the current ad.
     */
    final void closeAd() {
        rootView.setVisibility(View.GONE);
        plugin.clearCurrentAd();
    }

    public void loadAdImage(String rs) {
        // Loads asynchronously. AdImageListener receives the load result for this view.
        ImageLoader.getInstance().displayImage(rs, adImage, new AdImageListener(this));
    }

    final void showAd() {
        rootView.setVisibility(View.VISIBLE);
        // The plugin promotes its pending ad to current here and sends the exposure reports.
        plugin.reportAdShown();
    }

    /**
     * Sends the plugin's 301 event and clears the current ad.
     */
    final void onAdImageClicked() {
        plugin.reportAdSkipped();
    }

    final void openAdLink() {
        AdItem adItem = plugin.getCurrentAd();
        if (adItem != null) {
            String url = adItem.CU;
            // Does nothing for an empty link, an uninflated view or a missing context. The result
            // returns through AdTargetCallback.
            if (!TextUtils.isEmpty(url) && rootView != null && mContext != null) {
                ChooserHost chooserHost = new ChooserHost(mContext);
                chooserHost.openUrl(url, new AdTargetCallback(this));
            }
        }
    }

}
