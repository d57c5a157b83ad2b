/* Stands in for Baidu Map's camera change: the point it centres on. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    public final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
