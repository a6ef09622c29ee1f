package com.calterix.android.fraapp.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.data.OpeningHours;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.listitems.MapPOIItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief Overlay to add Markers for POI's on certain zoom level. POIs are parsed from the
 * business logic and linked to the elements set via the ListView.
 */
public class MapPOIsOverlay extends Overlay {
	
	/**
	 * ListView, the MapPOIsOverlay refers to
	 */
	public ListView tablePOIs;
	
	/**
	 * Helper Linearlayout for the POI annotation
	 */
	public MapAnnotationView annotationController;
	
	/**
	 * Activity in which the ListView is set
	 */
	public Activity activity;

	/// List with currently focused POI's (e.g. GeoItems from <i>FRAData.locations</i>)
	public ArrayList<GeoItem> focusPOIs = new ArrayList<GeoItem>();
	
	/// HashSet with strings of currently collected categories.
	public HashSet<String> selectedCategories;
	
	/// List of POI's (GeoItem) which are currently set in ListView elements.
	private ArrayList<GeoItem> pois = new ArrayList<GeoItem>();
	
	/// List of POI's represented by TableItem in current ListView
	private ArrayList<TableItem> currentItems;
	
	/// TableAdapter from current ListView
	private TableAdapter tableAdapter;
	
	/// Timer for updating ListView
	private Timer timer;
	/// Timer task for timer of updating ListView.
	private TimerTask task;
	/// Variable to ensure that only the latest ListView update is shown immediately (drag & touch -zoom/move)
	private volatile int redrawIndex = 0;

	
	//####################################################################################
	//Images
	/// Icon symbilising a POI in the map.
	Bitmap imagePin;
	/// Icon symbolising a 360° panorama view on the map.
	Bitmap image360;
	
	/// Half-size version of <i>imagePin</i> drawn on the map.
	Bitmap resizedBitmap;
	/// Half-size version of <i>image360</i> drawn on the map.
	Bitmap resizedBitmap360;
	
	/**
	 * CONSTRUCTOR
	 * @brief Creates a new MapPOIsOverlay. Initializes Timer object and, if the TabsActivity instance exists, loads
	 * the  <i>imagePin</i> and <i>image360</i> icons. Then sets <i>resizedBitmap</i> and <i>resizedBitmap360</i> to half-size versions of both icons.
	 */
	public MapPOIsOverlay()
	{
		// A single timer thread runs every list refresh scheduled from onDraw.
		timer = new Timer();		
		
		// Without a TabsActivity instance the bitmaps stay null, and onDraw needs them as soon as
		// it has POIs to draw.
		if (TabsActivity.getInstance() != null)
		{
			this.imagePin = BitmapFactory.decodeResource(TabsActivity.getInstance().getResources(), R.drawable.icon_pin_blue);
			this.image360 = BitmapFactory.decodeResource(TabsActivity.getInstance().getResources(), R.drawable.icon_360_red);
			
			// The size is halved with integer division, so a 41x57 icon becomes 20x28. Passing
			// false selects unfiltered scaling.
			this.resizedBitmap = Bitmap.createScaledBitmap(this.imagePin,this.imagePin.getWidth()/2, this.imagePin.getHeight()/2, false); 
			this.resizedBitmap360 = Bitmap.createScaledBitmap(this.image360, this.image360.getWidth()/2, this.image360.getHeight()/2, false); 
		}

	}

	/**
	 * @brief Draws POI markers as soon as map is moved or dragged - Marker and POI labels (number).
	 * Informs ListView if data has changed so that a syncronisation can be done with current POI's(e.g. GeoItem) in the ListView.
	 * @param canvas
	 * @param mapView
	 * @param shadow
	 * When set to True no synchronisation with the ListView is done. It is just used if the map is moved, not if it isn't.
	 * If the overlay is not in a certain zoom layer the ListView is made invisible, returns back to the method.
	 */
	@Override
	public void onDraw(Canvas canvas, final MapView mapView, boolean shadow) {
		
		// The resolution is applied before transformDPToPixel sets the label text size below.
		MapResolutionTools.applyResolution(mapView.getContext());

		int mapZoom = this.getMapZoom(mapView);
		
		// A shadow pass reuses the pois from the last non-shadow pass and does not touch the list.
		if (shadow == true)
		{//Hide pin labels at dragging (but not at touch & drag!)
			this.annotationController.fadeOut();
		}
		
		// Stage 2 or higher means zoom level 19 or above. Below that, no pins are drawn and the
		// list is hidden.
		if (mapZoom < 2)
		{
			if (this.tablePOIs.getVisibility() == View.VISIBLE)
			{
				this.activity.runOnUiThread(new Runnable() {

					public void run() {
						tablePOIs.setVisibility(View.GONE);
					}
				});
			}
			return;
		}
		
		if (shadow == false)
		{
			// Only the non-shadow pass recomputes the POIs for the visible area.
			pois = getCurrentPOIs(mapView);
		}
		
		if (pois == null || pois.size() == 0)
		{
			if (this.tablePOIs.getVisibility() == View.VISIBLE)
			{
				this.activity.runOnUiThread(new Runnable() {

					public void run() {
						tablePOIs.setVisibility(View.GONE);
					}
				});
			}
			return;	
		}
		else
		{
			if (this.tablePOIs.getVisibility() != View.VISIBLE)
			{
				this.activity.runOnUiThread(new Runnable() {

					public void run() {
						tablePOIs.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		

		// The listener is set again on every draw. Only MapPOIItem rows open their object;
		// separator rows are ignored.
		this.tablePOIs.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View itemView, int arg2, long arg3)
			{
				if (itemView instanceof MapPOIItem)
				{
					MapPOIItem mapItem = (MapPOIItem)itemView;
					OpenExecuter.execute(mapItem.getTableItem().obj, false);
				}
			}
		});

		
		Projection proj = mapView.getProjection();

		int pin_ax =    resizedBitmap.getWidth();
		int pin_ay =    resizedBitmap.getHeight();
		
		int pin_ax360 = resizedBitmap360.getWidth();
		int pin_ay360 = resizedBitmap360.getHeight();

		
		// Every POI advances this counter, panoramas included, as createCurrentItems numbers them.
		int counter = 1;
		for (GeoItem item : this.pois) {

			Rect rectElement;
			Point p;
			
			// Every item needs a KIND property. Panoramas get the 360 icon with no number.
			if (item.getProperty("KIND").equalsIgnoreCase("PANORAMA"))
			{
				p = proj.toPixels(new GeoPoint(((GeoPosItem)item).getPos().getLatitude(), ((GeoPosItem)item).getPos().getLongitude()));
				// The icon's bottom-centre sits on the point, so a 20x28 icon at (100,200) fills
				// (90,172)-(110,200).
				rectElement = new Rect(p.x - pin_ax360/2, p.y - pin_ay360, p.x + pin_ax360/2, p.y);
				canvas.drawBitmap(resizedBitmap360, null, rectElement, null);
				counter++;
				continue;
			}
			
			p = proj.toPixels(new GeoPoint(((GeoPosItem)item).getPos().getLatitude(), ((GeoPosItem)item).getPos().getLongitude()));
			rectElement = new Rect(p.x - pin_ax/2, p.y - pin_ay, p.x + pin_ax/2, p.y);

			canvas.drawBitmap(resizedBitmap, null, rectElement, null);

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(255, 255, 255));
			paint.setTextSize((int) MapResolutionTools.transformDPToPixel(8));

			// getTextBounds overwrites this rect with the text's own bounds, measured from the
			// text origin.
			Rect boundsText = new Rect(rectElement);
			paint.getTextBounds(String.valueOf(counter), 0, String.valueOf(counter).length(), boundsText);
			
			int cH = boundsText.right;
			int cW = boundsText.left;
			int tH = boundsText.bottom;
			int tW = boundsText.top;
			
			drawRectText(String.valueOf(counter), canvas, rectElement, paint, boundsText);

			counter++;
		}
		
		if (shadow == false)
		{
			// The adapter is created only once. Later draws change the list only through the timer
			// refresh.
			if (tableAdapter == null)
			{
				this.activity.runOnUiThread(new Runnable() {

					public void run() {
						currentItems = createCurrentItems(pois);
						tableAdapter = new TableAdapter(activity, currentItems);
						tablePOIs.setAdapter(tableAdapter);

					}
				});
			}


			// Each non-shadow draw increments redrawIndex and schedules a list refresh 500 ms
			// later.
			redrawIndex++;
			// redrawIndex is read when the task is scheduled, not when it runs.
			final int cIndex = redrawIndex;

			task = new TimerTask() {

				@Override
				public void run() {
					onUpdateTimer(cIndex);
				}
			};
			timer.schedule(task, 500);

		}
	}

	/**
	 * @brief -timer task for updating ListView.
	 * Updates the ListView in adjusting the current pois of the
	 * ListView after TimerTask with timer index <i>index</i> has finished.
	 * @param index Timer index, used for synchronisation of ListView with the <i>pois</i> via <i>currentItems</i>
	 */
	protected void onUpdateTimer(final int index) {

		// Synchronisation:
		// check if current index is still the actual redrawIndex
		if (index != redrawIndex) return; 

		// update table
		this.activity.runOnUiThread(new Runnable() {

			public void run() {
				// This post is queued after the adapter-creation post from onDraw, so tableAdapter
				// is set by the time it runs.
				currentItems = createCurrentItems(pois);
				tableAdapter.setItems(currentItems);
				tableAdapter.notifyDataSetChanged();
			}
		});

	}
/**
 * Builds the ListView items for the given POIs, numbered from 1 and separated by separator items.
 * @param pois POIs (GeoItem) to list
 * @return
 */
	private ArrayList<TableItem> createCurrentItems(ArrayList<GeoItem> pois) {

		ArrayList<TableItem> items = new ArrayList<TableItem>();

		// The list starts with a separator and has one after each POI, so n POIs give 2n+1 rows
		// and POI k sits at row 2k-1.
		items.add(TableItemCreator.createSeperator());

		int counter = 1;
		for (GeoItem geoItem : pois) {
			items.add(TableItemCreator.createMapPOIItem(geoItem, counter));
			items.add(TableItemCreator.createSeperator());
			counter++;
		}
		return items;
	}
/**
 * Draws the POI number label onto the pin marker.
 * @param text POI number
 * @param canvas 
 * @param rect
 * @param paint
 * @param boundsText
 */
	private static void drawRectText(String text, Canvas canvas, Rect rect, Paint paint, Rect boundsText) {

		// The baseline sits 2 px below the vertical middle. Single characters are centred
		// horizontally; longer labels start 5 px from the left edge.
		int verticalOffset = rect.height() / 2 - 2;
		int horizontalOffset = (rect.width() - boundsText.width()) / 2 - 2;

		if (text.length() <= 1) {
			canvas.drawText(text, 0, text.length(), rect.left + horizontalOffset, rect.bottom - verticalOffset, paint);

		} else
			canvas.drawText(text, 0, text.length(), rect.left + 5, rect.bottom - verticalOffset, paint);
	}

	/**  
	 * Get POIs for the current visible map-rect. 
	 * @param view
	 * @return
	 */
	private ArrayList<GeoItem> getCurrentPOIs(MapView view)
	{
		// Apply search Query / Focus POIs
		if ( focusPOIs.size() > 0)
		{
			// Focus POIs skip the level, viewport, category and settings filters, and are not
			// sorted.
			return this.focusPOIs;
		}
		
		int level = view.getLevel();

		FRAData data = FRAData.getInstance();
		ArrayList<GeoItem> pois = new ArrayList<GeoItem>();
		
		Projection proj = view.getProjection();
		
		int mapWidth  = view.getWidth();
		int mapHeight = view.getHeight();
		
		// The top-left and bottom-right corners are taken; min/max make the box independent of how
		// the projection is oriented.
		GeoPoint geoP1 = proj.fromPixels(0, 0);
		GeoPoint geoP2 = proj.fromPixels(mapWidth,mapHeight);
		
		Double minLat = Math.min(geoP1.getLatitude(), geoP2.getLatitude());
		Double maxLat = Math.max(geoP1.getLatitude(), geoP2.getLatitude());
		Double minLon = Math.min(geoP1.getLongitude(), geoP2.getLongitude());
		Double maxLon = Math.max(geoP1.getLongitude(), geoP2.getLongitude());
		
		Double middleLat = minLat + (maxLat - minLat) / 2;
		Double middleLon = minLon + (maxLon - minLon) / 2;


		for (GeoItem item : data.locations) {
			GeoPosItem posItem = (GeoPosItem)item;

			// COORDVALID must be present and exactly "TRUE".
			if (item.getProperty("COORDVALID").equals("TRUE") == false) continue;

			// When categories are selected, an item needs at least one of its ';'-separated
			// categories in the set. An empty CATEGORIES value is excluded.
			if (this.selectedCategories != null) if (this.selectedCategories.size() != 0)
			{
				String categories = posItem.getProperty("CATEGORIES");
				if (categories.length() == 0) continue;
				String[] cs = categories.split(";");
				Boolean categoryValid = false;
				for (String category : cs) {
					if (this.selectedCategories.contains(category))
					{
						 categoryValid = true;
						 break;
					}
				}
				if (categoryValid == false) continue;
			}

			// The LANDSIDE filter applies only when exactly one of the two area settings is on.
			// Both settings default to true.
			if (FRASettings.get(view.getContext(), FRASettings.SETTINGS_MAPFILTER_SECURITYAREA, true) && 
					!FRASettings.get(view.getContext(), FRASettings.SETTINGS_MAPFILTER_PUBLICAREA, true))
				if (item.getProperty("LANDSIDE").equals("True"))
					continue;

			if (FRASettings.get(view.getContext(), FRASettings.SETTINGS_MAPFILTER_PUBLICAREA, true) && 
					!FRASettings.get(view.getContext(), FRASettings.SETTINGS_MAPFILTER_SECURITYAREA, true))
				if (item.getProperty("LANDSIDE").equals("False"))
					continue;
			
			// This filter is off by default. Items with an empty OPENINGHOURS value always pass.
			if (FRASettings.get(view.getContext(), FRASettings.SETTINGS_MAPFILTER_OPENED, false) &&
					!item.getProperty("OPENINGHOURS").equals(""))
				if (isOpened(item.getProperty("OPENINGHOURS")) == false)
					continue;

			if (posItem.getPos().getLevel() != level) continue;

			if (posItem.getPos().getLatitude() < minLat) continue;
			if (posItem.getPos().getLatitude() > maxLat) continue;
			if (posItem.getPos().getLongitude() < minLon) continue;
			if (posItem.getPos().getLongitude() > maxLon) continue;

			//add sort parameter TEMPSORT
			Double sort = null;
			Double deltaLat = posItem.getPos().getLatitude() - middleLat;
			Double deltaLon = posItem.getPos().getLongitude() - middleLon;
			sort = Math.sqrt(deltaLat * deltaLat + deltaLon * deltaLon);
			// The distance in degrees is scaled by 1e7, truncated and right-aligned to 10
			// characters, so 0.0005 becomes "      5000".
			posItem.addProperty("TEMPSORT", String.format("%10d",((int)(sort * 1e7))));
			pois.add(posItem);			
		}
		
		// Panoramas are filtered only by level and viewport, not by categories or settings.
		for (GeoItem item : data.panorama) {
			GeoPosItem posItem = (GeoPosItem)item;

			if (posItem.getPos().getLevel() != level) continue;

			if (posItem.getPos().getLatitude() < minLat) continue;
			if (posItem.getPos().getLatitude() > maxLat) continue;
			if (posItem.getPos().getLongitude() < minLon) continue;
			if (posItem.getPos().getLongitude() > maxLon) continue;

			//add sort parameter TEMPSORT
			Double sort = null;
			Double deltaLat = posItem.getPos().getLatitude() - middleLat;
			Double deltaLon = posItem.getPos().getLongitude() - middleLon;
			sort = Math.sqrt(deltaLat * deltaLat + deltaLon * deltaLon);
			posItem.addProperty("TEMPSORT", String.format("%10d",((int)(sort * 1e7))));
			pois.add(posItem);			
		}

		
		GeoItemComparator comprarator = new GeoItemComparator();
		comprarator.key = "TEMPSORT";
		comprarator.multi = 1;
		Collections.sort(pois, comprarator);
		
		return pois;
	}
	
	/**
	 * @brief Checks if the POI is currently opened (Opening hours are given).
	 * @param openingHoursCode Code for the opening hours of the POI.
	 * @return TRUE if opened; FALSE if not.
	 */
	public boolean isOpened(String openingHoursCode)
	{
		OpeningHours openingHours = new OpeningHours(openingHoursCode);
		return openingHours.isOpened();
	}
	
	/**
	 * @brief Gets current depth stage of the the map on screen;
	 * @param mapView TextureMap View which has to be synchronised with <i>pois</i>.
	 * @return On one level:
	 * 		<i>0</i>	-- mapZoom < 17
	 * 		<i>1</i>	-- 17 <= mapZoom < 19
	 * 		<i>2</i>	-- 19 <= mapZoom < 21
	 * 		<i>3</i>	-- 21 <= mapZoom
	 */
	private int getMapZoom(MapView mapView) {

		int iZoom = mapView.getZoomLevel();

		if (iZoom <= 16)
			return 0;
		if (iZoom <= 18)
			return 1;
		if (iZoom <= 20)
			return 2;
		return 3;
	}
	/**
	 * @brief Synchronises the onTap event (if map is touched with one finger) with the current ListView element.
	 * @param e MotionEvent used for touching the map.
	 * @param mapView Texture Map View which has to be synchronised with <i>pois</i>.
	 * @return False if no POI lies near the tap; otherwise the result of the default handling.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {


		if (this.getMapZoom(mapView) < 2)
		{
			return super.onSingleTapConfirmed(e, mapView);
		}

		if (tableAdapter == null)
		{
			return super.onSingleTapConfirmed(e, mapView);
		}

		// The tap radius is 50 px and the nearest POI wins. On a tie, the later item replaces the
		// earlier one because only a greater distance is skipped.
		float dist = 50f;
		GeoPosItem selectedItem = null;
		TableItem selectedTableItem = null;

		Projection proj = mapView.getProjection();

		// Only POIs currently held by the adapter can be tapped.
		for (TableItem tItem : tableAdapter.getItems()) {
			if (tItem.itemKind == TableItemKind.MapPOIItem)
			{
				GeoPosItem item = (GeoPosItem)tItem.obj;
				Point p1 = proj.toPixels(new GeoPoint(item.getPos().getLatitude(), item.getPos().getLongitude()));
				Point p2 = new Point((int)e.getX(),(int)e.getY());
				float fDist = dist(p1,p2);
				if (fDist > dist) continue;
				dist = fDist;
				selectedItem = (GeoPosItem)tItem.obj;
				selectedTableItem = tItem;
			}
		}

		// When no POI lies within 50 px, false is returned without running the default handling.
		if (selectedItem == null) return false;
		
		Point pMarker = proj.toPixels(new GeoPoint(selectedItem.getPos().getLatitude(), selectedItem.getPos().getLongitude(),selectedItem.getPos().getLevel()));
		
		// The index counts separator rows, which matches the ListView's row positions.
		final int iPosition = tableAdapter.getItems().indexOf(selectedTableItem);
		
		this.activity.runOnUiThread(new Runnable() {

			public void run() {
				tablePOIs.setSelection(iPosition);
			} 
		});
		
		annotationController.setSelectedItem(selectedItem, pMarker, mapView);
		
		return super.onSingleTapConfirmed(e, mapView);
	}
	/**
	 * @brief Distance between two points.
	 * @param point1 -x-y-Coordinate of point no.1.
	 * @param point2 -x-y-Coordinate of point no.2.
	 * @return Distance truncated to an integer. 
	 */
	private int dist(Point point1, Point point2) {

		// The result is truncated, so a distance of 50.9 px counts as 50.
		float dx = point1.x - point2.x;
		float dy = point1.y - point2.y;

		return (int)Math.sqrt((dx*dx) + (dy*dy));
	}
	
	

	@Override
	public void onDrawFinished(Canvas arg0, MapView arg1, boolean arg2)
	{
		
	}
}
