package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

/**
 * Detail row holding a MapView that is moved to one fixed GeoPoint at zoom level 18 as soon as the
 * layout is inflated.
 */
public class MapDetailItem extends RelativeLayout {
    
    private MapView mapView;

    public MapDetailItem(Context context) {
        super(context);
    }

    public MapDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @SuppressWarnings("static-access")
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mapView = (MapView) findViewById(R.id.mapView);
        // The map is positioned only here, once per inflation; nothing else in this class moves
        // it.
        MapTools.zoomToPoint(mapView, new GeoPoint(50.050004, 8.570920), 18);
        
    }
    
}
