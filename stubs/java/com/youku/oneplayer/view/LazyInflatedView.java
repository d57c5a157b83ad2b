// Stands in for the plugin host's lazy view: its layout is inflated into its layer's container the
// first time it is shown, then onInflate binds it and the inflate listener hears of it.
package com.youku.oneplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;

public abstract class LazyInflatedView {
    protected Context mContext;
    protected boolean isInflated;
    private final ILMLayerManager<ViewGroup> layerManager;
    private final String layerId;
    private final int layoutRes;
    private View view;
    private OnInflateListener inflateListener;

    public LazyInflatedView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId, int layoutRes) {
        mContext = context;
        this.layerManager = layerManager;
        this.layerId = layerId;
        this.layoutRes = layoutRes;
    }

    protected abstract void onInflate(View view);

    public void setOnInflateListener(OnInflateListener listener) {
        inflateListener = listener;
    }

    public boolean isInflated() {
        return view != null;
    }

    public void inflate() {
        if (view != null) {
            return;
        }
        ViewGroup container;
        try {
            container = layerManager.getLayerById(layerId, mContext).getUIContainer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        View inflated = LayoutInflater.from(mContext).inflate(layoutRes, container, false);
        container.addView(inflated);
        view = inflated;
        isInflated = true;
        onInflate(inflated);
        if (inflateListener != null) {
            inflateListener.onInflate();
        }
    }

    public void show() {
        inflate();
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isShow() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected void setText(TextView textView, String text) {
        if (isInflated() && textView != null) {
            textView.setText(text);
        }
    }

    protected void setVisibility(View v, int visibility) {
        if (isInflated() && v != null) {
            v.setVisibility(visibility);
        }
    }
}
