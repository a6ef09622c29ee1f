/*
 * Lets the user pick a point on an indoor map: the spot under the map centre, on the level shown,
 * becomes the result. onCreate starts loading POIs and reads the Start or Dest kind from the
 * "KIND" extra. It then wires a level selector, a bottom bar, a level overlay and a POI layer into
 * the MapView and zooms to the overview. The okay button calls onAccept, which returns a
 * NamedGeoPoint under "RESULT" with RESULT_OK. The back button finishes with no result.
 */
package com.calterix.android.fraapp.route_v2.chooselocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.map.MapLevelOverlay;
import com.calterix.android.fraapp.map.MapLevelView;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.map_v2.MapBottomBarController;
import com.calterix.android.fraapp.map_v2.MapPOILayer;
import com.calterix.android.fraapp.map_v2.SubcategoryLoader;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

public class ChooseLocationMapActivity extends AppCompatActivity
{
	private ChooseLocationKind kind;
	private TitleBarView viewTop;
	private MapView mapView;
	private MapLevelOverlay mapLevelsOverlay;
	private MapLevelView levelController;
	private MapBottomBarController bottomBarController;
	private MapPOILayer poiLayer;
	TextView topLine;
	TextView subLine;
	Button back;
	Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_location_map);
		
		// load items
		SubcategoryLoader poiLoader = new SubcategoryLoader();
		// Loading starts here, and the same loader is handed to the POI layer below, which draws
		// the items.
		poiLoader.startLoadItems();
		
		// read kind
		Bundle extras = this.getIntent().getExtras();
		// Set by ChooseLocationActivity when it starts this screen. Here it only picks the label
		// at the top.
		kind = (ChooseLocationKind)extras.getSerializable("KIND");
				
		// init controls
		View home_top = this.findViewById(R.id.view_home_top);
		viewTop = new TitleBarView(home_top, this);
		
		// initialize mapview and its controls
		mapView = (MapView)this.findViewById(R.id.mapView);
		mapView.setMinZoomLevel(22);
		View levelControlView = this.findViewById(R.id.levelCtrl);
		levelController = new MapLevelView(levelControlView, this, mapView);
		View bottom_bar = this.findViewById(R.id.map_bottom_bar_controller);
		bottomBarController = new MapBottomBarController(this, bottom_bar, mapView);
		// The map's own POI drawing and its buttons are turned off. POIs come from poiLayer
		// instead, and level switching from levelController.
		mapView.setDisplayPOIs(false);
		mapView.setDisplayButton3D(false);
		mapView.setDisplayButtonLevelWheel(false);
		mapView.setDisplayButtonMyPostion(false);
		
		// initialize controller of map
		mapLevelsOverlay = new MapLevelOverlay();
		mapLevelsOverlay.mapLevelController = levelController;
		mapView.getOverlays().add(mapLevelsOverlay);
		
		// add poi/building/map layer
		poiLayer = new MapPOILayer(poiLoader);
		mapView.getOverlays().add(poiLayer);
		
		// zoom to overview centre
		MapTools.zoomToOverviewMapCentre(mapView, 16);
		
		// init lower texts
		back = (Button)findViewById(R.id.imageButton1);
		back.setText(FRAStrings.getLCIDString("CHOOSELOCATIONMAP.BACK"));
		back.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v)
		    {
		        // Finishing without setResult leaves the caller with a null data intent.
		        finish();
		    }
		});
		ok = (Button)findViewById(R.id.imageButton2);
		ok.setText(FRAStrings.getLCIDString("CHOOSELOCATIONMAP.OKAY"));
		ok.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View v)
		    {
		        ChooseLocationMapActivity.this.onAccept();
		    }
		});
		topLine = (TextView)findViewById(R.id.topLabel);
		if(kind == ChooseLocationKind.Start)
			topLine.setText(FRAStrings.getLCIDString("CHOOSELOCATIONMAP.START"));
		else
			topLine.setText(FRAStrings.getLCIDString("CHOOSELOCATIONMAP.DEST"));
		subLine = (TextView)findViewById(R.id.bottomLabel);
		subLine.setText(FRAStrings.getLCIDString("CHOOSELOCATIONMAP.HINT"));
	}
	
	private void onAccept()
	{
		// The chosen point is the map centre, so the user pans until the wanted spot is under it.
		// The level is the one the map currently shows, and the display name is a fixed localized
		// label.
		GeoPoint centre = mapView.getMapCenter();
		mapView.getProjection();
		NamedGeoPoint point = new NamedGeoPoint();
		point.latitude = centre.getLatitude();
		point.longitude = centre.getLongitude();
		point.level = mapView.getLevel();
		point.displayName = FRAStrings.getLCIDString("CHOOSELOCATIONMAP.POINAME");
		Intent intent = getIntent();
		intent.putExtra("RESULT", point);
		setResult(-1, intent);
		finish();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Raises the location scan frequency whenever this screen comes to the front.
		FRALocationProvider.getInstance().setScanFrequencyHigh();
	}
}
