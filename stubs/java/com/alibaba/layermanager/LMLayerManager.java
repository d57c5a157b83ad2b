// Stands in for the layer manager: one full-size FrameLayout per layer in a root view, stacked in
// the order the layers are added (later ones on top).
package com.alibaba.layermanager;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.layermanager.exception.LMLayerDataSourceException;

import java.util.HashMap;
import java.util.Map;

public class LMLayerManager implements ILMLayerManager<ViewGroup> {

    private final ViewGroup root;
    private final Map<String, ILayer<ViewGroup>> layers = new HashMap<String, ILayer<ViewGroup>>();

    public LMLayerManager(ViewGroup root) {
        this.root = root;
    }

    public void addLayer(String layerId) {
        final FrameLayout container = new FrameLayout(root.getContext());
        root.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layers.put(layerId, new ILayer<ViewGroup>() {
            @Override
            public ViewGroup getUIContainer() {
                return container;
            }
        });
    }

    @Override
    public ILayer<ViewGroup> getLayerById(String layerId, Context context) throws LMLayerDataSourceException {
        ILayer<ViewGroup> layer = layers.get(layerId);
        if (layer == null) {
            throw new LMLayerDataSourceException("no layer " + layerId);
        }
        return layer;
    }
}
