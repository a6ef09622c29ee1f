/*
 * Draws point-of-interest markers, labels and icons as one map layer, using items that a
 * GeoItemProvider loads for the visible area. A full drawing pass groups the loaded items by their
 * KIND property and draws each kind in a fixed order with its own style and zoom threshold. Each
 * mark reserves its screen rectangle in the shared POIOccupiedAreas, so a later item that overlaps
 * it is skipped. What a full pass places is recorded in cachedItems and replayed without layout
 * while the view hash is unchanged or the map is animating. Items actually drawn are collected in
 * drawnPOIs for tap hit testing, and in 3D mode onDrawGround computes the height offset that
 * onDrawTop and the hit test both apply.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Gets load results through the provider callback and takes part in the 3D draw passes.
 * setOccupiedAreas must run before any drawing that reserves space, because the draw methods use
 * occupiedAreas without a null check.
 */
class POIOverlay extends Overlay implements IGeoItemProviderCallback,
		IOverlay3D, IOccupiedAreas {
	// Pixel
	private float pixel1;
	private float pixel2;
	private float pixel3;
	private float pixel5;
	private float pixel7;
	private float pixel11;
	private float pixel17;
	private float pixel14;
	private float pixel20;
	private float pixel21;
	private float pixel25;
	private float pixel28;
	private float pixel30;
	private float pixel40;
	private float pixel60;

	/**
	 * Runs at the start of every onDraw, so the sizes are current before anything is measured or
	 * drawn; before the first onDraw every size is 0.
	 */
	private void initPixel() {
		pixel1 = toPixel(1);
		pixel2 = toPixel(2);
		pixel3 = toPixel(3);
		pixel5 = toPixel(5);
		pixel7 = toPixel(7);
		pixel11 = toPixel(11);
		pixel17 = toPixel(17);
		pixel14 = toPixel(14);
		pixel20 = toPixel(20);
		pixel21 = toPixel(21);
		pixel25 = toPixel(25);
		pixel28 = toPixel(28);
		pixel30 = toPixel(30);
		pixel40 = toPixel(40);
		pixel60 = toPixel(60);
	}

	/**
	 * Shared set of reserved screen rectangles; null until setOccupiedAreas is called.
	 */
	private POIOccupiedAreas occupiedAreas;

	@Override
	public void setOccupiedAreas(POIOccupiedAreas occupiedAreas) {
		this.occupiedAreas = occupiedAreas;
	}

	private final GeoItemProvider geoItemProvider;
	private final MapView mapView;
	/**
	 * colorShop is used for CHECKIN, SHOP, EXHIBITOR and ROOM; colorLocation for ENTRANCE and
	 * LOCATION; colorRestaurant and colorService for their single kinds.
	 */
	private final int colorShop = Color.argb(0xff, 0xF0, 0x73, 0x19);
	private final int colorUndef = Color.argb(0xff, 0xD7, 0x23, 0x19);
	private final int colorLocation = Color.argb(0xff, 0xD7, 0x23, 0x19);
	private final int colorRestaurant = Color.argb(0xff, 0x79, 0x2C, 0x8C);
	private final int colorService = Color.argb(0xff, 0x82, 0xAE, 0x32);

	/**
	 * Layout recorded by the last full pass and replayed by onDraw; setting it to null, as
	 * OnLoaded does, forces the next draw to lay out again.
	 */
	private ArrayList<POIOverlayCachedItem> cachedItems = new ArrayList<POIOverlayCachedItem>();
	private ArrayList<POIOverlayCachedItem> lastCachedItems = new ArrayList<POIOverlayCachedItem>();
	/**
	 * h3d is the vertical 3D offset in pixels, set in onDrawGround; scale3D defaults to 1 until
	 * setScale3D is called.
	 */
	private float h3d, scale3D = 1;
	/**
	 * View hash taken at the last full pass; a mismatch makes useCache return false.
	 */
	private int lastViewHash = 0;
	/**
	 * Lets the first reload run even while the map is animating.
	 */
	private boolean firstTime = true;
	/**
	 * Rebuilt on every onDraw; holds only items that were actually drawn and may be tapped.
	 */
	private ArrayList<GeoPosItem> drawnPOIs = new ArrayList<GeoPosItem>();

	/**
	 * The provider reports back to this overlay through the IGeoItemProviderCallback methods
	 * below.
	 */
	public POIOverlay(MapView mapView) {
		geoItemProvider = new GeoItemProvider(mapView, "POIS",
				new int[] { 1, 15 }, this);
		this.mapView = mapView;
	}

	@Override
	public String getLayerName() {
		return "POIOverlay";
	}

	@Override
	public void onDetach(MapView mapView) {
		// Stops the provider so no further load can call OnLoaded after the layer is detached.
		geoItemProvider.stop();
	}

	/**
	 * A change in projection, 3D height or floor level gives a different hash and so forces a full
	 * layout pass.
	 */
	public int getViewHash(RelProjection rel) {
		return HashTools.GetHash(new Object[] { rel.getProjectionHash(), h3d,
				mapView.getLevel() });
	}

	/**
	 * Returns two thirds of the transformed value; if the transform gives 45 pixels for 30 dp, the
	 * result is 30.
	 */
	protected float toPixel(float dp) {
		return MapResolutionTools.transformDPToPixel(dp) / 1.5F;
	}

	/**
	 * Finds the drawn item nearest the tap within 40 screen pixels. In 3D mode each item's point
	 * is lifted by h3d to match the upward canvas shift in onDrawTop. When two items are equally
	 * near, the one later in drawnPOIs wins, because only a strictly greater distance is skipped.
	 */
	public boolean onSingleTapOnLocation(MotionEvent e, MapView mapView) {
		Point mapClickPoint = new Point((int) e.getX(), (int) e.getY());
		RelProjection rel = mapView.getRelProjection();

		GeoPosItem bestItem = null;
		try {
			double dMin = Double.POSITIVE_INFINITY;
			for (GeoPosItem item : drawnPOIs) {
				// Only items on the current level count, except LOCATION items, which are hit on
				// every level.
				if (null != item && (item.getLevel() == mapView.level || showOnAllLevel(item))) {
					PointF sp = rel.relPointToScreen(item.getRelPos());
					double dCurr = (GeoMath.distance(mapClickPoint,
							new PointF(sp.x, sp.y - (mapView.isUse3D() ? h3d : 0))));
					// The 40 is raw pixels and is not scaled by toPixel.
					if (dCurr > 40.0 || dCurr > dMin)
						continue;

					dMin = dCurr;
					bestItem = item;
				}
			}
		} catch (ConcurrentModificationException e1) {

		}

		// A miss is still reported to the listener, with null, so it can clear any selection.
		if (bestItem == null) {
			if (mapView.onPOIClickListener != null)
				mapView.onPOIClickListener.onPOIClick(null);

			return false;
		}

		String kind = bestItem.getProperty("KIND");
		boolean res;
		// A LOCATION tap zooms the map to level 16 at that point instead of notifying the
		// listener.
		if (kind != null && kind.equalsIgnoreCase("LOCATION")) {
			GeoPoint p = MapTileSystem.relPointToLatLong(bestItem.getRelPos());
			res = mapView.animateTo(p, 16);
		} else {
			if (mapView.onPOIClickListener != null) {
				POIInfo poiInfo = new POIInfo(bestItem);
				mapView.onPOIClickListener.onPOIClick(poiInfo);
				res = true;
			} else
				res = false;
		}
		return res;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
		if (onSingleTapOnLocation(e, mapView))
			return true;
		return false;
	}

	/**
	 * LOCATION markers reserve a larger square than other kinds, 11 dp against 7 dp before toPixel
	 * scaling.
	 */
	public float getPosRadius(GeoItem item) {
		if (item.getProperty("KIND").equalsIgnoreCase("LOCATION")) {
			return pixel11;
		} else {
			return pixel7;
		}
	}

	public boolean showOnAllLevel(GeoItem item) {
		if (item.getProperty("KIND").equalsIgnoreCase("LOCATION")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Chooses by the default locale's language code only, so any German region counts.
	 */
	private boolean isGerman() {
		String lang = Locale.getDefault().getLanguage();
		if (lang.equalsIgnoreCase("de"))
			return true;
		else
			return false;
	}

	/**
	 * Prefers non-empty DRAWTEXT-GER on a German locale, then non-empty DRAWTEXT-ENG, then NAME.
	 * The calls to length() need getProperty to return a non-null string for these keys.
	 */
	protected String createDisplayText(Paint paint, GeoItem item) {
		if (isGerman() && (item.getProperty("DRAWTEXT-GER").length() != 0)) {
			return item.getProperty("DRAWTEXT-GER");
		} else if (item.getProperty("DRAWTEXT-ENG").length() != 0) {
			return item.getProperty("DRAWTEXT-ENG");
		} else {
			String s = item.getProperty("NAME");
			boolean b = false;
			// Removes one trailing character at a time until the text fits three times pixel60;
			// with a limit of 180 and a name 200 wide, characters go until the width is at most
			// 180, and then the ellipsis is added, so the final text can be slightly wider than
			// the limit.
			while (paint.measureText(s) > 3 * pixel60) {
				b = true;
				s = s.substring(0, s.length() - 1);
			}
			if (b)
				s += "...";
			return s;
		}
	}

	/**
	 * The first result is stored on the item as DRAWTEXT and reused afterwards, so truncation
	 * depends on the paint text size at that first call, not at later calls with other sizes.
	 */
	protected String getDisplayText(Paint paint, GeoItem item) {
		String s;
		if (!item.hasProperty("DRAWTEXT")) {
			s = createDisplayText(paint, item);
			item.addProperty("DRAWTEXT", s);
		} else
			s = item.getProperty("DRAWTEXT");
		return s;
	}

	/**
	 * Fills a square pixel7 wide centred on the point, then outlines it with a 1-pixel white
	 * stroke.
	 */
	protected void drawPOIPos(Canvas c, PointF pc, int color) {
		RectF rect = new RectF(pc.x - pixel7 / 2, pc.y - pixel7 / 2, pc.x
				+ pixel7 / 2, pc.y + pixel7 / 2);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		c.drawRect(rect, paint);
		paint.setColor(Color.argb(255, 255, 255, 255));
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);
		c.drawRect(rect, paint);
	}

	/**
	 * Replays a POI from the cache without checking or reserving occupied areas, so the full
	 * pass's choices are kept. The x bound rejects x equal to the width while the y bound accepts
	 * y equal to the height.
	 */
	protected void drawCachedGeoItem(Canvas c, RelProjection rel,
			POIOverlayCachedItem cachedItem) {
		PointF pp = rel.relPointToScreen(((GeoPosItem) cachedItem.geoItem)
				.getRelPos());
		if (pp.x < 0)
			return;
		if (pp.y < 0)
			return;
		if (pp.x >= c.getWidth())
			return;
		if (pp.y > c.getHeight())
			return;
		drawPOIPos(c, pp, cachedItem.posColor);
		// Replayed POIs are added again so they stay tappable after the list is reset in onDraw.
		drawnPOIs.add((GeoPosItem) cachedItem.geoItem);
		if (!cachedItem.showText)
			return;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(pixel17);
		final String drawtext = getDisplayText(paint, cachedItem.geoItem);

		paint.setStyle(Style.FILL);
		paint.setColor(Color.argb(255, 0, 0, 0));
		paint.setTextAlign(Align.CENTER);
		paint.setShadowLayer(1, 1, 1, Color.WHITE);
		// Uses the same offsets as drawGeoItem, so a replayed label lands where the full pass put
		// it.
		c.drawText(drawtext, pp.x - pixel5, pp.y + pixel20, paint);
	}

	/**
	 * Draws a terminal as a filled circle with a white outline and a centred label; it returns at
	 * zoom below 15 or on another level. excludeArea makes it skip an overlapping circle and
	 * otherwise reserve the circle, and cache appends it to cachedItems. Terminals are never added
	 * to drawnPOIs, so taps do not find them.
	 */
	protected void drawTerminal(Canvas c, MapView mapView, RelProjection rel,
			GeoPosItem item, boolean excludeArea, boolean cache) {
		if (mapView.getZoomLevel() < 15)
			return;
		final RelPoint ll = item.getRelPos();
		if (item.getLevel() != mapView.getLevel()) {
			return;
		}
		PointF pp = rel.relPointToScreen(ll);
		if (pp.x < 0)
			return;
		if (pp.y < 0)
			return;
		if (pp.x >= c.getWidth())
			return;
		if (pp.y > c.getHeight())
			return;
		// Circle radius is 30 dp before toPixel scaling, which also bounds the reserved square.
		final float d1 = pixel30;
		final RectF r = new RectF(pp.x - d1, pp.y - d1, pp.x + d1, pp.y + d1);
		if (excludeArea) {
			if (occupiedAreas.isExcluded(r))
				return;
			occupiedAreas.exclude(r);
		}
		if (cache) {
			cachedItems.add(new POIOverlayCachedItem(
					POIOverlayCachedItemKind.Terminal, item));
		}
		Paint paint2 = new Paint();
		paint2.setStrokeWidth(pixel1);
		paint2.setColor(Color.argb(255, 237, 157, 91));
		paint2.setStyle(Style.FILL);
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setStrokeWidth(pixel3);
		paint2.setTextSize(pixel28);
		c.drawArc(r, 0, 360, true, paint2);
		paint2.setStrokeWidth(pixel2);
		paint2.setColor(Color.argb(255, 255, 255, 255));
		paint2.setStyle(Style.STROKE);
		c.drawArc(r, 0, 360, true, paint2);
		// FILL_AND_STROKE with a 2-pixel stroke draws the label heavier than a plain fill would.
		paint2.setStyle(Paint.Style.FILL_AND_STROKE);
		paint2.setStrokeWidth(pixel2);
		paint2.setTextAlign(Paint.Align.CENTER);
		c.drawText(getDisplayText(paint2, item), pp.x, pp.y + pixel11, paint2);
	}

	/**
	 * Draws a gate as a rounded rectangle 2×pixel25 wide and 2×pixel14 high, with the same checks
	 * and flags as drawTerminal except that it needs zoom 17 or more.
	 */
	protected void drawGate(Canvas c, MapView mapView, RelProjection rel,
			GeoPosItem item, boolean excludeArea, boolean cache) {
		if (mapView.getZoomLevel() < 17)
			return;
		final RelPoint ll = item.getRelPos();
		if (item.getLevel() != mapView.getLevel()) {
			return;
		}
		PointF pp = rel.relPointToScreen(ll);
		if (pp.x < 0)
			return;
		if (pp.y < 0)
			return;
		if (pp.x >= c.getWidth())
			return;
		if (pp.y > c.getHeight())
			return;
		final float d2 = pixel25;
		final float d3 = pixel14;

		final RectF r2 = new RectF(pp.x - d2, pp.y - d3, pp.x + d2, pp.y + d3);
		if (excludeArea) {
			if (occupiedAreas.isExcluded(r2))
				return;
			occupiedAreas.exclude(r2);
		}
		if (cache) {
			cachedItems.add(new POIOverlayCachedItem(
					POIOverlayCachedItemKind.Gate, item));
		}
		Paint paint3 = new Paint();
		paint3.setStrokeWidth(1);
		paint3.setColor(Color.argb(255, 39, 49, 111));
		paint3.setStyle(Style.FILL);
		paint3.setAntiAlias(true);
		paint3.setFilterBitmap(true);
		paint3.setStrokeWidth(pixel2);
		paint3.setTextSize(pixel21);
		c.drawRoundRect(r2, pixel5, pixel5, paint3);
		paint3.setStrokeWidth(pixel2);
		paint3.setColor(Color.argb(255, 255, 255, 255));
		paint3.setStyle(Paint.Style.STROKE);
		c.drawRoundRect(r2, pixel5, pixel5, paint3);
		paint3.setStyle(Paint.Style.FILL_AND_STROKE);
		paint3.setStrokeWidth(pixel1);
		paint3.setTextAlign(Paint.Align.CENTER);
		c.drawText(getDisplayText(paint3, item), pp.x, pp.y + pixel7, paint3);
	}

	/**
	 * Draws a bitmap icon scaled into a square around the point, with a white 1-pixel frame;
	 * unlike terminals and gates it has no zoom check of its own.
	 */
	protected void drawImage(Canvas c, MapView mapView, RelProjection rel,
			GeoPosItem item, Bitmap bm, boolean excludeArea, boolean cache) {
		final RelPoint ll = item.getRelPos();
		if (item.getLevel() != mapView.getLevel()) {
			return;
		}
		PointF pp = rel.relPointToScreen(ll);
		if (pp.x < 0)
			return;
		if (pp.y < 0)
			return;
		if (pp.x >= c.getWidth())
			return;
		if (pp.y > c.getHeight())
			return;
		// icon size follows the zoom level, clamped to 0.4..0.6
		float f = (float) ((mapView.getZoomLevelD() - 18.0) / 2);
		// Worked values: zoom 18.5 gives 0.25, raised to 0.4; zoom 19 gives 0.5; zoom 19.4 gives
		// 0.7, lowered to 0.6. The half-side is then 12 to 18 dp before toPixel scaling.
		if (f < 0.4f)
			f = 0.4f;
		if (f > 0.6f)
			f = 0.6f;
		final float d4 = pixel30 * f;
		final RectF r3 = new RectF(pp.x - d4, pp.y - d4, pp.x + d4, pp.y + d4);
		if (excludeArea) {
			if (occupiedAreas.isExcluded(r3))
				return;
			occupiedAreas.exclude(r3);
		}
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		c.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), r3,
				paint);
		c.drawRect(r3, paint);
		// Here cache decides tapping, not caching: only items passed true are added to drawnPOIs.
		// In a full pass that is PARKING and TOILET.
		if (cache) {
			drawnPOIs.add(item);
		}
		// Only a full pass, which passes excludeArea true, records the icon, storing the bitmap
		// and the tap flag so a replay reproduces both.
		if (excludeArea) {
			cachedItems.add(new POIOverlayCachedItem(
					POIOverlayCachedItemKind.Image, item, bm, cache));
		}
		return;

	}

	/**
	 * Lays out one generic POI marker in a full pass. The marker square must be free; once placed
	 * it is cached, drawn, made tappable and reserved. The label below it is drawn only if
	 * HIDEONMAP is not TRUE and its own rectangle is free, and showText records that choice for
	 * replay.
	 */
	protected void drawGeoItem(Canvas c, MapView mapView, RelProjection rel,
			GeoPosItem item, int color) {
		final RelPoint ll = item.getRelPos();
		if (!showOnAllLevel(item)) {
			if (item.getLevel() != mapView.getLevel()) {
				return;
			}
		}
		PointF pp = rel.relPointToScreen(ll);
		if (pp.x < 0)
			return;
		if (pp.y < 0)
			return;
		if (pp.x >= c.getWidth())
			return;
		if (pp.y > c.getHeight())
			return;
		final float d = getPosRadius(item);
		final RectF r = new RectF(pp.x - d, pp.y - d, pp.x + d, pp.y + d);
		if (occupiedAreas.isExcluded(r))
			return;
		POIOverlayCachedItem cachedItem = new POIOverlayCachedItem(
				POIOverlayCachedItemKind.POI, item);
		cachedItem.showPosition = true;
		cachedItem.posColor = color;
		cachedItems.add(cachedItem);
		drawPOIPos(c, pp, cachedItem.posColor);
		drawnPOIs.add((GeoPosItem) cachedItem.geoItem);
		occupiedAreas.exclude(r);
		if (item.getProperty("HIDEONMAP", "FALSE")
				.equalsIgnoreCase("TRUE"))
			return;
		final float d3 = pixel60;
		// The label rectangle is 2×pixel60 wide and spans from pixel20 to pixel30 below the point.
		final RectF r3 = new RectF(pp.x - d3, pp.y + pixel20, pp.x + d3,
				pp.y + pixel30);
		if (occupiedAreas.isExcluded(r3))
			return;
		cachedItem.showText = true;
		occupiedAreas.exclude(r3);
		Paint paint = new Paint();
		paint.setStrokeWidth(pixel1);
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		paint.setTextSize(pixel17);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		final String drawtext = getDisplayText(paint, item);

		paint.setStyle(Style.FILL);
		paint.setColor(Color.argb(255, 0, 0, 0));
		paint.setTextAlign(Align.CENTER);
		paint.setShadowLayer(1, 1, 1, Color.WHITE);
		c.drawText(drawtext, pp.x - pixel5, pp.y + pixel20, paint);
	}

	/**
	 * Asks the provider to load items for the current zoom and the area between the screen's
	 * top-left and bottom-right corners. Loading is skipped while the map animates, except on the
	 * very first draw.
	 */
	protected void relodGeoItems(Canvas c) {
		if ((!firstTime) && (mapView.isAnimating())) {
			return;
		}
		firstTime = false;
		final Projection pro = mapView.getProjection();
		GeoPoint pVl = pro.fromPixels(0, 0);
		GeoPoint pVr = pro.fromPixels(c.getWidth(), c.getHeight());
		geoItemProvider.start(mapView.getZoomLevel(), pVl.getLatitude(),
				pVl.getLongitude(), pVr.getLatitude(), pVr.getLongitude());
	}

	@Override
	public void OnLoaded(ArrayList<GeoItem> items) {
		// Dropping the cache makes useCache return false, so the redraw lays out again from the
		// provider's items, which getGeoItemsByKind reads through getGeoItems.
		cachedItems = null;
		mapView.redraw();
	}

	@Override
	public void OnError() {

	}

	@Override
	public void OnCancel() {

	}

	/**
	 * While animating, the cached layout is replayed even though the view changed, so marks move
	 * with the projection but are not laid out again until the animation ends.
	 */
	protected boolean useCache(RelProjection rel) {
		if (cachedItems == null)
			return false;
		if (mapView.isAnimating())
			return true;
		return (getViewHash(rel) == lastViewHash);
	}

	/**
	 * Items that are not GeoPosItem or have no KIND are left out. Within a kind, items keep the
	 * provider's order.
	 */
	protected TreeMap<String, ArrayList<GeoPosItem>> getGeoItemsByKind() {

		ArrayList<GeoItem> items = geoItemProvider.getGeoItems();

		TreeMap<String, ArrayList<GeoPosItem>> res = new TreeMap<String, ArrayList<GeoPosItem>>();
		for (GeoItem item : items) {
			if ((item instanceof GeoPosItem) && item.hasProperty("KIND")) {
				final String kind = item.getProperty("KIND");
				if (!res.containsKey(kind)) {
					res.put(kind, new ArrayList<GeoPosItem>());
				}
				res.get(kind).add((GeoPosItem) item);
			}
		}
		return res;
	}

	/**
	 * drawnPOIs is reset before the displayPOIs check, so hidden POIs cannot be tapped. In a full
	 * pass the order of kinds matters: terminals reserve space first, then gates, icons and
	 * generic POIs, and a later item that overlaps an earlier one is skipped.
	 */
	@Override
	public void onDraw(Canvas c, MapView mapView, boolean shadow) {
		drawnPOIs = new ArrayList<GeoPosItem>();
		if (!mapView.displayPOIs)
			return;
		initPixel();
		relodGeoItems(c);

		final int zl = mapView.getZoomLevel();
		final RelProjection rel = mapView.getRelProjection();

		if (useCache(rel)) {
			for (POIOverlayCachedItem cachedItem : cachedItems) {
				if (cachedItem.kind == POIOverlayCachedItemKind.POI) {
					drawCachedGeoItem(c, rel, cachedItem);
					continue;
				} else if (cachedItem.kind == POIOverlayCachedItemKind.Terminal) {
					drawTerminal(c, mapView, rel,
							(GeoPosItem) cachedItem.geoItem, false, false);
					continue;
				} else if (cachedItem.kind == POIOverlayCachedItemKind.Gate) {
					drawGate(c, mapView, rel, (GeoPosItem) cachedItem.geoItem,
							false, false);
					continue;
				} else if (cachedItem.kind == POIOverlayCachedItemKind.Image) {
					drawImage(c, mapView, rel,
							(GeoPosItem) cachedItem.geoItem, cachedItem.image,
							false, cachedItem.clickable);
					continue;
				}
			}
			lastCachedItems = cachedItems;
		} else {
			// The hash is stored before the list is rebuilt, so the next draw with an unchanged
			// view replays this layout.
			lastViewHash = getViewHash(rel);
			cachedItems = new ArrayList<POIOverlayCachedItem>();
			TreeMap<String, ArrayList<GeoPosItem>> kindItems = getGeoItemsByKind();

			// TERMINAL
			if ((zl >= 11) && (zl <= 17)) {
				if (kindItems.containsKey("TERMINAL")) {
					ArrayList<GeoPosItem> items = kindItems.get("TERMINAL");
					for (GeoPosItem item : items) {
						drawTerminal(c, mapView, rel, item, true, true);
					}
				}
			}

			// drawGate needs zoom 17 or more, so gates do not appear at zoom 14 to 16.
			if (zl >= 14) {
				if (kindItems.containsKey("GATE")) {
					ArrayList<GeoPosItem> items = kindItems.get("GATE");
					for (GeoPosItem item : items) {
						drawGate(c, mapView, rel, item, true, true);
					}
				}
			}

			if (zl >= 16) {
				if (kindItems.containsKey("PARKING")) {
					Bitmap bmParking = ResourceBitmaps
							.getInstance(mapView).getBitmapParking();
					ArrayList<GeoPosItem> items = kindItems.get("PARKING");
					for (GeoPosItem item : items) {
						drawImage(c, mapView, rel, item, bmParking, true, true);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("TOILET")) {
					Bitmap bmToilet = ResourceBitmaps.getInstance(mapView)
							.getBitmapToilet();
					ArrayList<GeoPosItem> items = kindItems.get("TOILET");
					for (GeoPosItem item : items) {
						drawImage(c, mapView, rel, item, bmToilet, true, true);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("SECURITYCHECK")) {
					Bitmap bmSecurity = ResourceBitmaps.getInstance(mapView)
							.getBitmapSecurityCheck();
					ArrayList<GeoPosItem> items = kindItems
							.get("SECURITYCHECK");
					// Security checks and the icon kinds after them pass false as the last
					// argument, so they are drawn but not tappable.
					for (GeoPosItem item : items) {
						drawImage(c, mapView, rel, item, bmSecurity, true,
								false);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("PASSCONTROL")) {
					Bitmap bmPassCtrl = ResourceBitmaps.getInstance(mapView)
							.getBitmapPassControl();
					ArrayList<GeoPosItem> items = kindItems.get("PASSCONTROL");
					for (GeoPosItem item : items) {
						drawImage(c, mapView, rel, item, bmPassCtrl, true,
								false);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("CUSTOM")) {
					Bitmap bmCustom = ResourceBitmaps.getInstance(mapView)
							.getBitmapCustom();
					ArrayList<GeoPosItem> items = kindItems.get("CUSTOM");
					for (GeoPosItem item : items) {
						drawImage(c, mapView, rel, item, bmCustom, true, false);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("ESCALATOR")) {
					Bitmap bmEscalator = ResourceBitmaps
							.getInstance(mapView).getBitmapEscalator();
					ArrayList<GeoPosItem> items = kindItems.get("ESCALATOR");
					for (GeoPosItem item : items) {
						drawImage(c, mapView, rel, item, bmEscalator, true,
								false);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("STAIRS")) {
					Bitmap bmStairs = ResourceBitmaps.getInstance(mapView)
							.getBitmapStairs();
					ArrayList<GeoPosItem> items = kindItems.get("STAIRS");
					for (GeoPosItem item : items) {
						drawImage(c, mapView, rel, item, bmStairs, true, false);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("LIFT")) {
					Bitmap bmLift = ResourceBitmaps.getInstance(mapView)
							.getBitmapLift();
					ArrayList<GeoPosItem> items = kindItems.get("LIFT");
					for (GeoPosItem item : items) {
						drawImage(c, mapView, rel, item, bmLift, true, false);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("CHECKIN")) {
					ArrayList<GeoPosItem> items = kindItems.get("CHECKIN");
					for (GeoPosItem item : items) {
						drawGeoItem(c, mapView, rel, item, colorShop);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("SHOP")) {
					ArrayList<GeoPosItem> items = kindItems.get("SHOP");
					for (GeoPosItem item : items) {
						drawGeoItem(c, mapView, rel, item, colorShop);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("EXHIBITOR")) {
					ArrayList<GeoPosItem> items = kindItems.get("EXHIBITOR");
					for (GeoPosItem item : items) {
						drawGeoItem(c, mapView, rel, item, colorShop);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("ENTRANCE")) {
					ArrayList<GeoPosItem> items = kindItems.get("ENTRANCE");
					for (GeoPosItem item : items) {
						drawGeoItem(c, mapView, rel, item, colorLocation);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("RESTAURANT")) {
					ArrayList<GeoPosItem> items = kindItems.get("RESTAURANT");
					for (GeoPosItem item : items) {
						drawGeoItem(c, mapView, rel, item, colorRestaurant);
					}
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("SERVICE")) {
					ArrayList<GeoPosItem> items = kindItems.get("SERVICE");
					for (GeoPosItem item : items) {
						drawGeoItem(c, mapView, rel, item, colorService);
					}
				}
			}

			// LOCATION items are laid out at every zoom and, through showOnAllLevel, on every
			// level.
			if (kindItems.containsKey("LOCATION")) {
				ArrayList<GeoPosItem> items = kindItems.get("LOCATION");
				for (GeoPosItem item : items) {
					drawGeoItem(c, mapView, rel, item, colorLocation);
				}
			}

			if (zl >= 18) {
				if (kindItems.containsKey("ROOM")) {
					ArrayList<GeoPosItem> items = kindItems.get("ROOM");
					for (GeoPosItem item : items) {
						drawGeoItem(c, mapView, rel, item, colorShop);
					}
				}
			}
		}

		return;
	}

	@Override
	public void onDrawGround(Canvas canvas, MapView mapView, boolean shadow) {
		if (!mapView.displayPOIs)
			return;
		// The height stored here is read by onDrawTop, getViewHash and the tap hit test.
		h3d = Map3DTools.getHeight3D(mapView, scale3D);
	}

	@Override
	public void onDrawTop(Canvas canvas, MapView mapView, boolean shadow) {
		if (!mapView.displayPOIs)
			return;
		// Shifting the canvas up by h3d lifts the whole layer to the 3D height; restore undoes the
		// shift for later layers.
		canvas.save();
		canvas.translate(0, -h3d);
		onDraw(canvas, mapView, shadow);
		canvas.restore();
	}

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {
	}

	@Override
	public void onDrawWalls(Canvas canvas, MapView mapView, boolean shadow) {
	}

	@Override
	public void setScale3D(float scale3D) {
		// Takes effect at the next onDrawGround, when h3d is computed again.
		this.scale3D = scale3D;
	}

	@Override
	public boolean isTopMost() {
		return false;
	}
}
