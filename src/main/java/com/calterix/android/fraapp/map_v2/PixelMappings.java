/*
 * Converts a fixed set of dp sizes (3, 5, 9, 10, 11, 14, 20 and 22) into pixels once, in the
 * constructor, and hands them out through getters. The map view's context is applied to
 * MapResolutionTools before any conversion runs. The values are never recomputed, so a later
 * resolution change is not reflected in them.
 */
package com.calterix.android.fraapp.map_v2;

import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.maps.MapView;

public class PixelMappings {

    private float pixel3;
    private float pixel5;
    private float pixel9;
    private float pixel10;
    private float pixel11;
    private float pixel14;
    private float pixel20;
    private float pixel22;

    public PixelMappings(MapView mapView) {
        MapResolutionTools.applyResolution(mapView.getContext());

        pixel3 = toPixel(3);
        pixel5 = toPixel(5);
        pixel9 = toPixel(9);
        pixel10 = toPixel(10);
        pixel11 = toPixel(11);
        pixel14 = toPixel(14);
        pixel20 = toPixel(20);
        pixel22 = toPixel(22);
    }

    /**
     * Protected so a subclass can change the conversion; because the constructor calls it, an
     * override runs before the subclass's own fields are initialised.
     */
    protected float toPixel(float value) {
        return MapResolutionTools.transformDPToPixel(value);
    }

    public float getPixel3() {
        return pixel3;
    }

    public float getPixel5() {
        return pixel5;
    }

    public float getPixel9() {
        return pixel9;
    }

    public float getPixel10() {
        return pixel10;
    }

    public float getPixel11() {
        return pixel11;
    }

    public float getPixel14() {
        return pixel14;
    }

    public float getPixel20() {
        return pixel20;
    }

    public float getPixel22() {
        return pixel22;
    }
}
