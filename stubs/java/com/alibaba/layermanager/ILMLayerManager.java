// Stands in for the layer manager's interface: the layers a player's views sit in, by id.
package com.alibaba.layermanager;

import android.content.Context;

import com.alibaba.layermanager.exception.LMLayerDataSourceException;

public interface ILMLayerManager<T> {
    ILayer<T> getLayerById(String layerId, Context context) throws LMLayerDataSourceException;
}
