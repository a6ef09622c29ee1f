/*
 * Renders a pannable, zoomable and rotatable map with optional 3D perspective on a SurfaceView,
 * drawing image tiles and a stack of overlays. The committed view is centre (relative coordinates
 * in 0..1), scale (0.5 to the power of the zoom level), rotationInDegrees and perspectiveValue. An
 * unfinished drag (scrollDX/scrollDY) or pinch (scalePoint, mouseCurrentRotationAngle,
 * mouseCurrentPerspectiveValue) is layered on top of that by getRelProjection, and folded back in
 * on ACTION_UP or in applyScale. Touch events go to the overlays from last to first, then to the
 * MultiTouchController, which calls back getPositionAndScale, selectObject and
 * setPositionAndScale, then to the GestureDetector. redraw() flags a MapViewLoopThread that is
 * created on surfaceCreated; onMyDraw draws one frame and steps the queued IMapAnimation objects.
 * onAttachedToWindow has to run before drawing, and onDetachedFromWindow tears the view down
 * through cleanUp.
 */
package com.calterix.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.calterix.android.maps.MultiTouchController.MultiTouchObjectCanvas;
import com.calterix.android.maps.MultiTouchController.PointInfo;
import com.calterix.android.maps.MultiTouchController.PositionAndScale;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends SurfaceView implements MultiTouchObjectCanvas<Object>
{

	/**
	 * Layout constructor: checks permissions, creates the caching provider, takes apiKey from an
	 * "apikey" attribute, then runs init to wire up the surface callback, gestures and overlays.
	 */
	public MapView(Context context, AttributeSet attri)
	{
		super(context, attri);

		CheckPermissions.checkPermissions(context);
		
		overlayCachingProvider = new OverlayCachingProvider(this);

		applyApiKey(attri);

		init(context);
	}

	/**
	 * Programmatic constructor: the key is given directly, so applyApiKey is skipped; otherwise
	 * the setup order matches the layout constructor.
	 */
	public MapView(Context context, String apiKey)
	{
		super(context);

		CheckPermissions.checkPermissions(context);
		
		this.apiKey = apiKey;
		
		overlayCachingProvider = new OverlayCachingProvider(this);

		init(context);
	}
	
	
	protected int animationTimerMyLocation = 1000;

	public int getAnimationTimerMyLocation() {
		return animationTimerMyLocation;
	}
	
	public void setAnimationTimerMyLocation(int milliseconds) 
	{
		animationTimerMyLocation = milliseconds;
	}
	
	
	/**
	 * When true, a vertical two-finger drag no longer changes mouseCurrentPerspectiveValue in
	 * setPositionAndScale. That drag still switches off rotation and zooming for the step.
	 */
	protected boolean disableAngleChangeGesture = false;
	
	public boolean isDisableAngleChangeGesture() {
		return disableAngleChangeGesture;
	}
	
	public void setDisableAngleChangeGesture(boolean value) {
		disableAngleChangeGesture = value;
	}
	
	public MapDrawOptions getDrawOptions()
	{
		return drawOptions;
	}

	/**
	 * Both corners are converted and then sorted per axis, so swapped arguments still give a
	 * proper box. The box bounds isValidPos and toValidPos, which keep the centre inside it after
	 * drags and pinches.
	 */
	public void setValidDisplayRect(double minLat, double minLon, double maxLat, double maxLon)
	{
		RelPoint p1 = MapTileSystem.latLongToRelPoint(minLat, minLon);
		RelPoint p2 = MapTileSystem.latLongToRelPoint(maxLat, maxLon);

		minUpperLeft = new RelPoint(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y));
		maxLowerRight = new RelPoint(Math.max(p1.x, p2.x), Math.max(p1.y, p2.y));
	}

	protected int mapTopSpacing = 0;

	public int getMapTopSpacing()
	{
		return mapTopSpacing;
	}

	public void setMapTopSpacing(int pixels)
	{
		this.mapTopSpacing = pixels;
	}

	protected OnPOIClickListener onPOIClickListener;

	public OnPOIClickListener getOnPOIClickListener()
	{
		return onPOIClickListener;
	}

	public void setOnPOIClickListener(OnPOIClickListener lst)
	{
		onPOIClickListener = lst;
	}

	protected OnAnnotationClickListener onAnnotationClickListener;

	public OnAnnotationClickListener getOnAnnotationClickListener()
	{
		return onAnnotationClickListener;
	}
	protected String serverTileExtURL = "";
	
	public String getSeverTileExtURL()
	{
		return serverTileExtURL;
	}

	public void setSeverTileExtURL(String serverURL)
	{
		serverTileExtURL = serverURL;
	}

	public void setOnAnnotationClickListener(OnAnnotationClickListener lst)
	{
		onAnnotationClickListener = lst;
	}

	protected MapAnnotation mapAnnotation = null;

	public MapAnnotation getMapAnnotation()
	{
		return mapAnnotation;
	}

	public void setMapAnnotation(MapAnnotation ma)
	{
		mapAnnotation = ma;
	}

	private IImageTilesOverlay imageTilesOverlay;

	protected MapBuildingsProvider mapBuildingsProvider;
	protected SurfaceHolder holder;
	protected SurfaceHolder.Callback surfaceHolderCallback;
	protected GestureDetector gestureDetector;
	protected MapViewLoopThread mapViewLoopThread;
	protected Animation_Timer animationTimer;

	protected ZoomAnimationListener zoomAnimationListener;

	protected ScaleAnimation zoomInAnimation;
	protected ScaleAnimation zoomOutAnimation;

	protected Map3DOverlay overlay3D;
	protected Route_Overlay routeOverlay;
	protected POIOverlay poiOverlay;
	protected MapPinOverlay pinOverlay;
	protected Route_InfoOverlay routeInfoOverlay;
	protected LevelWheelOverlay levelWheelOverlay;
	protected MyLocationOverlay myLocationOverlay;
	protected MapAnnotationOverlay mapAnnotationOverlay;

	protected OfflineMaps offlineMaps;

	/**
	 * Forwarded at once if the tile overlay exists; otherwise onAttachedToWindow forwards it
	 * later, so this may be called before attachment.
	 */
	public void setOfflineMaps(OfflineMaps i)
	{
		offlineMaps = i;
		if (imageTilesOverlay != null)
			imageTilesOverlay.setOfflineMaps(offlineMaps);
	}

	protected OverlayCachingProvider overlayCachingProvider;

	protected String apiKey = "";
	protected MapPin mapPin = null;

	public MapPin getMapPin()
	{
		return mapPin;
	}

	public void setMapPin(MapPin mapPin)
	{
		this.mapPin = mapPin;
	}

	protected final TimeMarker timerMarker = new TimeMarker();

	/**
	 * Throttle shared by animateTo, animateToMyLocation and animateToRotationInDegrees. It returns
	 * true once more than 1200 TimeMarker units have passed, and only a successful call resets the
	 * marker, so rejected calls do not extend the wait.
	 */
	public boolean canDoUserAnimation()
	{
		if (timerMarker.getTimePassed() > 1200)
		{
			timerMarker.setTimeMarker();
			return true;
		}
		return false;
	}

	public String getApiKey()
	{
		return this.apiKey;
	}

	protected boolean displayPOIs = false;

	public boolean isDisplayPOIs()
	{
		return displayPOIs;
	}

	public void setDisplayPOIs(boolean displayPOIs)
	{
		this.displayPOIs = displayPOIs;
	}

	protected MapTrackingMode trackingMode = MapTrackingMode.None;

	public MapTrackingMode getTrackingMode()
	{
		return trackingMode;
	}

	/**
	 * A non-None mode starts an animation to the stored location; nothing happens if that location
	 * is null or the throttle refuses. Gestures and zoomIn/OutFixing write trackingMode = None
	 * directly, bypassing this setter.
	 */
	public void setTrackingMode(MapTrackingMode mapTrackingMode)
	{
		trackingMode = mapTrackingMode;

		if (trackingMode != MapTrackingMode.None)
		{
			animateToMyLocation(myLocation);
		}

	}

	protected boolean displayButtonLevelWheel = false;

	public boolean isDisplayButtonLevelWheel()
	{
		return displayButtonLevelWheel;
	}

	public void setDisplayButtonLevelWheel(boolean value)
	{
		displayButtonLevelWheel = value;

		redraw();
	}

	protected boolean displayButton3D = false;

	public boolean isDisplayButton3D()
	{
		return displayButton3D;
	}

	/**
	 * Only marks the loop thread; before surfaceCreated or after cleanUp there is no thread, and
	 * the call does nothing.
	 */
	public void redraw()
	{
		if (mapViewLoopThread != null)
			mapViewLoopThread.setRedraw();
	}

	public void setDisplayButton3D(boolean value)
	{
		displayButton3D = value;

		redraw();
	}

	protected boolean displayButtonMyPosition = false;

	public boolean isDisplayButtonMyPosition()
	{
		return displayButtonMyPosition;
	}

	public void setDisplayButtonMyPostion(boolean value)
	{
		displayButtonMyPosition = value;
	}

	protected double rotationInDegrees = 0;

	public double getRotationInDegrees()
	{
		return rotationInDegrees;
	}

	protected void setRotationInDegrees(double value)
	{
		this.rotationInDegrees = value;
	}

	/**
	 * Returns false without queuing anything when canDoUserAnimation refuses.
	 */
	public boolean animateToRotationInDegrees(double degrees)
	{
		if (!canDoUserAnimation())
			return false;

		return startAnimation(new Animation_RotationInDegrees(this, degrees));
	}

	protected String routeInfo = "";

	public String getRouteInfo()
	{
		return routeInfo;
	}

	public void setRouteInfo(String ri)
	{
		routeInfo = ri;
	}

	protected boolean use3D = false;

	public boolean isUse3D()
	{
		return use3D;
	}

	public void setUse3D(boolean use)
	{
		use3D = use;
	}

	/**
	 * Animated counterpart of use3D: queues an activation or deactivation animation instead of
	 * switching the flag and perspective at once.
	 */
	public void animUse3D(boolean use)
	{
		if (use)
			startAnimation(new Animation_Active3D(this));
		else
			startAnimation(new Animation_Inactive3D(this));
	}

	protected double mouseCurrentRotationAngle = 0;

	public double getMouseCurrentRotationAngle()
	{
		return mouseCurrentRotationAngle;
	}

	protected double mouseCurrentPerspectiveValue = 0;

	public void setMouseCurrentPerspectiveValue(double value)
	{
		mouseCurrentPerspectiveValue = value;
	}

	/**
	 * Switches instantly: enabling sets the flag before full perspective 1.0, and disabling zeroes
	 * the perspective before clearing the flag. Both paths drop any pending gesture perspective.
	 */
	public void use3D(boolean use)
	{
		if (use)
		{
			setUse3D(true);

			setPerspective(1.0);

			setMouseCurrentPerspectiveValue(0);
		} else
		{
			setMouseCurrentPerspectiveValue(0);

			setPerspective(0);

			setUse3D(false);
		}

		redraw();
	}

	protected MapBuilding building;

	public MapBuilding getBuilding()
	{
		return building;
	}

	protected int level = 0;

	public int getLevel()
	{
		return level;
	}

	/**
	 * Accepts any value and always returns true; no range check against the building's levels.
	 */
	public boolean setLevel(int value)
	{
		level = value;
		return true;
	}

	protected MyLocation myLocation = null;

	public MyLocation getMyLocation()
	{
		return myLocation;
	}

	public void setMyLocation(MyLocation myLocation)
	{
		this.myLocation = myLocation;
	}

	/**
	 * Returns false for null or when throttled. The given location becomes myLocation only if none
	 * is stored yet. In tracking mode the level follows the location when it differs and
	 * isLevelValid().
	 */
	public boolean animateToMyLocation(MyLocation myLocation)
	{
		if (myLocation == null)
			return false;

		if (!canDoUserAnimation())
			return false;

		if (this.myLocation == null)
			setMyLocation(myLocation);

		if (trackingMode != MapTrackingMode.None)
			if (myLocation.getLevel() != getLevel())
				if (myLocation.isLevelValid())
					setLevel(myLocation.getLevel());

		return startAnimation(new Animation_MyLocation(this, myLocation));
	}

	protected double perspectiveValue;

	public double getPerspective()
	{
		return perspectiveValue;
	}

	/**
	 * Clamps to 0..1, for example -0.2 becomes 0 and 1.3 becomes 1.
	 */
	public void setPerspective(double value)
	{
		if (value < 0)
			value = 0;
		perspectiveValue = value > 1 ? 1 : value;
	}

	/**
	 * List order is the layering: onMyDraw draws from first to last, and onTouchEvent offers
	 * events from last to first, so overlays added later paint on top and get touches first.
	 */
	private List<Overlay> overlays = new ArrayList<Overlay>();

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	private List<String> serverOverlays = new ArrayList<String>();

	public List<String> getServerOverlays()
	{
		return serverOverlays;
	}

	/**
	 * Case-insensitive scan over all attributes; if several match, the last one wins.
	 */
	protected void applyApiKey(AttributeSet attri)
	{
		int max = attri.getAttributeCount();
		for (int zahler = 0; zahler < max; zahler++)
		{
			String name = attri.getAttributeName(zahler);
			if (name.equalsIgnoreCase("apikey"))
				apiKey = attri.getAttributeValue(zahler);
		}
	}

	public double getRoationInDegrees()
	{
		return rotationInDegrees;
	}

	/**
	 * True from the first onScroll of a drag until the ACTION_UP that commits it; while true,
	 * getRelProjection shifts the map by scrollDX/scrollDY.
	 */
	protected boolean scrolled = false;

	/**
	 * Non-null only while a pinch is in progress (between selectObject with a non-null object and
	 * applyScale).
	 */
	protected ScalePoint scalePoint = null;

	/**
	 * Scale is 0.5^zoom: the start value 0.5^4 gives zoom level 4 through getZoomLevelD =
	 * log2(1/scale) = log2(16).
	 */
	protected double scale = Math.pow(0.5, 4);

	/**
	 * maxScale is the largest scale and so the farthest-out zoom (level 2); minScale is the
	 * deepest (level 20).
	 */
	protected double maxScale = Math.pow(0.5, 2);
	protected double minScale = Math.pow(0.5, 20);

	/**
	 * Committed map centre in relative coordinates; it starts in the middle of the 0..1 square.
	 */
	protected RelPoint centre = new RelPoint(0.5, 0.5);

	/**
	 * Default bounds cover the whole relative square until setValidDisplayRect narrows them.
	 */
	protected RelPoint minUpperLeft = new RelPoint(0, 0);
	protected RelPoint maxLowerRight = new RelPoint(1, 1);

	/**
	 * Bounds are inclusive: a point exactly on an edge is valid.
	 */
	protected boolean isValidPos(RelPoint point)
	{
		double x = point.x;
		double y = point.y;

		if (x < minUpperLeft.x)
			return false;

		if (y < minUpperLeft.y)
			return false;

		if (x > maxLowerRight.x)
			return false;

		if (y > maxLowerRight.y)
			return false;

		return true;
	}

	/**
	 * Clamps each axis on its own and returns a new point; with default bounds, (1.2, 0.3) becomes
	 * (1, 0.3).
	 */
	protected RelPoint toValidPos(RelPoint point)
	{
		double x = point.x;
		double y = point.y;

		if (x < minUpperLeft.x)
			x = minUpperLeft.x;

		if (y < minUpperLeft.y)
			y = minUpperLeft.y;

		if (x > maxLowerRight.x)
			x = maxLowerRight.x;

		if (y > maxLowerRight.y)
			y = maxLowerRight.y;

		return new RelPoint(x, y);
	}

	/**
	 * Stops the buildings provider, detaches the tile overlay and every overlay, then stops the
	 * loop thread and nulls the fields that drawing and touch handling use. Removing the surface
	 * callback stops a later surfaceCreated from starting a new thread. Called from
	 * onDetachedFromWindow.
	 */
	public void cleanUp()
	{
		if (mapBuildingsProvider != null)
		{
			mapBuildingsProvider.stop();
			mapBuildingsProvider = null;
		}

		if (imageTilesOverlay != null)
		{
			imageTilesOverlay.onDetach(this);
			imageTilesOverlay = null;
		}

		if (overlays != null)
		{
			for (Overlay to : overlays)
				if (to != null)
					to.onDetach(this);
		}

		overlayCachingProvider.cleanUp();
		overlayCachingProvider = null;
		ResourceBitmaps.cleanUp();

		if (mapViewLoopThread != null)
		{
			mapViewLoopThread.interrupt();
			mapViewLoopThread = null;
		}

		building = null;

		holder.removeCallback(surfaceHolderCallback);
		holder = null;

		gestureDetector = null;
		multiTouchController = null;

		drawOptions = null;

		centre = null;

		apiKey = null;

		perspectiveMatrix = null;
		relProjection = null;

		surfaceHolderCallback = null;

		maxLowerRight = null;
		minUpperLeft = null;

		System.gc();
	}

	/**
	 * Example: after setMaxZoomLevel(3), maxScale is 0.125, so 0.2 becomes 0.125 and 1/2^25
	 * becomes minScale, 1/2^20.
	 */
	protected double toValidScale(double value)
	{
		if (value > maxScale)
			return maxScale;

		if (value < minScale)
			return minScale;

		return value;
	}

	protected void setScale(double value)
	{
		scale = toValidScale(value);
	}

	// Puts a Animation into the Animation-List. Since these animations steps are executed within the Draw-Functionality
	// it might be possible that these marked-redraw-state of the Map has to be set manuelly!!
	// Because it is not sure that a possible trigger had to forced to redraw-state first.
	protected CopyOnWriteArrayList<IMapAnimation> mapAnimations = new CopyOnWriteArrayList<IMapAnimation>();

	/**
	 * The animation is queued before start() and redraw(), so the frame that redraw triggers
	 * already steps it in doNextAnimations. Always returns true.
	 */
	protected boolean startAnimation(IMapAnimation anim)
	{
		mapAnimations.add(anim);

		anim.start();

		redraw();

		return true;
	}

	protected boolean startAnimation(RelPoint pos, double scale)
	{
		return startAnimation(new Animation_MapPos(this, pos, scale));
	}

	/**
	 * The zoom level becomes scale 0.5^zoom, for example 10 gives 1/1024. The level is switched
	 * before the animation is queued.
	 */
	public boolean animateTo(GeoPoint geoPoint, int zoom)
	{
		if (!canDoUserAnimation())
			return false;

		if (getLevel() != geoPoint.getLevel())
			setLevel(geoPoint.getLevel());

		return startAnimation(MapTileSystem.latLongToRelPoint(geoPoint.getLatitude(), geoPoint.getLongitude()), Math.pow(0.5, zoom));
	}

	/**
	 * Total offset from the drag's first event to the current one, not the per-event delta.
	 */
	private float scrollDX = 0;
	private float scrollDY = 0;

	/**
	 * Touch position at the first setPositionAndScale call of a pinch; perspective changes are
	 * measured from it, and applyScale clears it.
	 */
	protected PointF mouseStartScalingPos = null;

	// Set once a scaling gesture has started; reset on the next ACTION_DOWN.
	protected boolean mouseWasScaled = false;

	/**
	 * Scales the cached projection by 3 around (x, y), reads which relative point now sits at the
	 * view centre, and animates there at a third of the scale (1/16 becomes 1/48). This keeps the
	 * tapped point still on screen. The cached projection is altered, but onMyDraw rebuilds it on
	 * the next frame.
	 */
	public boolean zoomInFixing(int x, int y)
	{
		trackingMode = MapTrackingMode.None;

		boolean ret;

		double factor = (float) 3;
		getRelProjection().postScale((float) factor, (float) factor, x, y);

		PointF p = new PointF(getWidth() / 2f, getHeight() / 2f);

		RelPoint relCentre = getRelProjection().screenToRelPoint(p.x, p.y);

		ret = startAnimation(relCentre, scale / factor);

		return ret;
	}

	/**
	 * Mirror of zoomInFixing: a factor of about one third around (x, y), so the target scale is
	 * about three times the current one (1/48 becomes about 1/16).
	 */
	public boolean zoomOutFixing(int x, int y)
	{
		trackingMode = MapTrackingMode.None;

		boolean ret;

		double factor = (float) 0.33333334;
		getRelProjection().postScale((float) factor, (float) factor, x, y);

		PointF p = new PointF(getWidth() / 2f, getHeight() / 2f);

		RelPoint relCentre = getRelProjection().screenToRelPoint(p.x, p.y);

		ret = startAnimation(relCentre, scale / factor);

		return ret;
	}

	/**
	 * The route string is parsed into waypoints for the route overlay; always returns true.
	 */
	public boolean setRoute(String rid)
	{
		ArrayList<Route_Point> wayPoints = Route_Point.parseTiles(rid);
		routeOverlay.setWayPoints(wayPoints);
		redraw();
		return true;
	}

	public boolean setHighlightedRoutePart(String rid)
	{
		ArrayList<Route_Point> wayPoints = Route_Point.parseTiles(rid);
		routeOverlay.setHighlightedWayPoints(wayPoints);
		redraw();
		return true;
	}

	/**
	 * Each surfaceCreated starts a new loop thread, and surfaceDestroyed stops it through
	 * setRunning(false). The overlays are added bottom to top: the 3D layer first and the 3D
	 * button last.
	 */
	protected void init(Context context)
	{
		holder = this.getHolder();

		surfaceHolderCallback = new SurfaceHolder.Callback() {

			public void surfaceDestroyed(SurfaceHolder holder)
			{
				mapViewLoopThread.setRunning(false);
			}

			public void surfaceCreated(SurfaceHolder holder)
			{
				mapViewLoopThread = new MapViewLoopThread(MapView.this);
				mapViewLoopThread.setRunning(true);
				mapViewLoopThread.start();
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
				if (mapViewLoopThread != null)
					mapViewLoopThread.setRedraw();
			}
		};

		holder.addCallback(surfaceHolderCallback);

		zoomAnimationListener = new ZoomAnimationListener(this);

		// Both animations scale about the view centre, by 2 or by 0.5, over 500 ms, and report to
		// zoomAnimationListener.
		zoomInAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoomOutAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		zoomInAnimation.setDuration(500);
		zoomOutAnimation.setDuration(500);

		zoomInAnimation.setAnimationListener(zoomAnimationListener);
		zoomOutAnimation.setAnimationListener(zoomAnimationListener);

		gestureDetector = new GestureDetector(context, new GestureDetectorListener(this));

		// Set the on-double-click listener.
		gestureDetector.setOnDoubleTapListener(new DoubleClickListener(this));

		setMultiTouchControls(true);

		overlay3D = new Map3DOverlay(this);
		overlays.add(overlay3D);

		routeOverlay = new Route_Overlay(this);
		overlays.add(routeOverlay);

		poiOverlay = new POIOverlay(this);
		overlays.add(poiOverlay);

		pinOverlay = new MapPinOverlay(this);
		overlays.add(pinOverlay);

		myLocationOverlay = new MyLocationOverlay(this);
		overlays.add(myLocationOverlay);

		mapAnnotationOverlay = new MapAnnotationOverlay(this);
		overlays.add(mapAnnotationOverlay);

		routeInfoOverlay = new Route_InfoOverlay(this);
		overlays.add(routeInfoOverlay);

		levelWheelOverlay = new LevelWheelOverlay(this);
		overlays.add(levelWheelOverlay);

		overlays.add(new Button_CompassOverlay(this));

		overlays.add(new Button_MyLocationOverlay(this));

		overlays.add(new Button_3DOverlay(this));
	}

	/**
	 * Replaces the timer with a new one started with 300; called after a drag or pinch is
	 * committed.
	 */
	protected void resetAnimationTimer()
	{
		animationTimer = new Animation_Timer(this);
		animationTimer.start(300);
	}

	/**
	 * A disabled view swallows every event. ACTION_DOWN clears mouseWasScaled so a new gesture may
	 * scroll. Overlays are asked last to first, and the first to return true consumes the event;
	 * in that case the commit of a drag on ACTION_UP is skipped too. Then the multi-touch
	 * controller and the gesture detector are asked in turn.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return true;

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mouseWasScaled = false;
		}
		
		for (int zahler = overlays.size() - 1; zahler >= 0; zahler--)
		{
			if (overlays != null)
				if (overlays.get(zahler) != null)
					if (overlays.get(zahler).onTouchEvent(event, this))
						return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (scrolled)
			{
				if (!mouseWasScaled)
				{					
					// Save the current position.
					centre = getRelProjection().screenToRelPoint(getWidth() / 2f, getHeight() / 2f);
	
					scrolled = false;
					
					resetAnimationTimer();
	
					redraw();
	
					// The committed centre may lie outside the allowed box, so the map is animated
					// back to the nearest valid point at the same scale.
					if (!isValidPos(centre))
					{
						RelPoint validCentre = toValidPos(centre);
	
						startAnimation(new Animation_MapPos(MapView.this, validCentre, scale));
					}
				}
			}
		}

		if (multiTouchController != null && multiTouchController.onTouchEvent(event))
			return true;

		if (gestureDetector != null)
		{
			if (gestureDetector.onTouchEvent(event))
				return true;
		} else
			return super.onTouchEvent(event);

		return false;
	}

	protected MultiTouchController<Object> multiTouchController = null;

	/**
	 * One controller drives pinch and rotate for the whole view; false removes it, and
	 * onTouchEvent then skips it.
	 */
	protected void setMultiTouchControls(boolean controls)
	{
		multiTouchController = (controls) ? new MultiTouchController<Object>(this, false) : null;
	}

	/**
	 * The whole map is the only draggable object, so any touch can start a pinch.
	 */
	@Override
	public Object getDraggableObjectAtPoint(PointInfo touchPoint)
	{
		return this;
	}

	/**
	 * Reports a fixed origin and the running pinch factor, or 1 when no pinch is active, as the
	 * starting point for the controller's next update.
	 */
	@Override
	public void getPositionAndScale(Object obj, PositionAndScale objPosAndScaleOut)
	{
		objPosAndScaleOut.set(0, 0, true, scalePoint != null ? scalePoint.getScaleFactor() : 1f, false, 0, 0, true, 0);
	}

	/**
	 * Folds a finished pinch into the committed state. The centre is read from the projection that
	 * still has the pinch applied, then clamped, and the scale is divided by the pinch factor:
	 * 1/16 with factor 2 becomes 1/32, zoom 5. Pending rotation and perspective are added, the
	 * allow flags are reset for the next gesture, and the pinch state is cleared.
	 */
	protected void applyScale()
	{
		if (scalePoint == null)
			return;

		centre = getRelProjection().screenToRelPoint(getWidth() / 2, getHeight() / 2);
		centre = toValidPos(centre);
		setScale(scale / scalePoint.getScaleFactor());

		if (mouseCurrentRotationAngle != 0)
		{
			rotationInDegrees = getRoationInDegrees() + mouseCurrentRotationAngle;
			mouseCurrentRotationAngle = 0;
		}

		setPerspective(perspectiveValue + mouseCurrentPerspectiveValue);
		mouseCurrentPerspectiveValue = 0;

		mouseAllowRotateViaThisMouseAction = true;
		mouseAllowPerspectiveViaThisMouseAction = true;

		scalePoint = null;
		mouseStartScalingPos = null;

		resetAnimationTimer();

		redraw();
	}

	/**
	 * A null object means the pinch ended (last pointer up); a non-null object starts a pinch with
	 * a neutral factor of 1.
	 */
	@Override
	public void selectObject(Object obj, PointInfo touchPoint)
	{
		if (obj == null)
		{
			// At the moment it seems that the actually scaling has ended (mouse button up or
			// last touch pointer up)
			applyScale();
		} else
		{
			scalePoint = new ScalePoint(0, 0, 1);
		}
	}

	/**
	 * Reset to true in applyScale; each can only be switched off during one gesture, so rotation,
	 * perspective and zoom do not fight within a pinch.
	 */
	protected boolean mouseAllowRotateViaThisMouseAction = true;
	protected boolean mouseAllowPerspectiveViaThisMouseAction = true;

	/**
	 * Each pinch update may change only one of zoom, rotation or perspective. Factors between 0.9
	 * and 1/0.9 count as no zoom; a real zoom before any tilt locks tilting out. Zooming past 0.7
	 * or 1/0.7 with no rotation yet locks rotation out. The factor is then limited so scale /
	 * newScale stays within minScale..maxScale; at maxScale 0.25 a factor of 0.5 gives 0.25 / 0.25
	 * = 1, so no zoom.
	 */
	@Override
	public boolean setPositionAndScale(Object obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint)
	{
		// Switch the tracking mode off
		trackingMode = MapTrackingMode.None;

		overlayCachingProvider.cacheForTimeInterval(500);

		if (!mouseWasScaled)
			mouseStartScalingPos = new PointF(touchPoint.getX(), touchPoint.getY());

		mouseWasScaled = true;

		// Applies a new Zoom value and marks various parts of the map to be redrawn.

		double newScale = newObjPosAndScale.getScale();

		// Scale factors close to 1 are treated as no zooming.
		if (newScale > 0.9f && newScale < 1.1111112f)
		{
			newScale = 1;
		} else
		{
			// Perspektivenmatrix erst deaktivieren, wenn klar ist, dass die Skalierung nicht nach oben oder unten geht.
			if (mouseCurrentPerspectiveValue == 0)
				mouseAllowPerspectiveViaThisMouseAction = false;
		}

		if (mouseCurrentRotationAngle == 0 && (newScale < 0.7f || newScale >= 1.4285715f))
		{
			// Wenn überhaupt keine Rotation ausgeführt wurde, wir nach oben oder unten gezoomt, dann schalte es direkt
			// für den Rest dieser Interaktion ab.
			mouseAllowRotateViaThisMouseAction = false;
		}

		newScale = scale / toValidScale(scale / newScale);

		// Berechne die Winkeländerung
		if (mouseAllowRotateViaThisMouseAction)
		{
			// The controller's angle is in radians, converted to degrees; rotation takes effect
			// only beyond 20 degrees and only once selectObject has created a pinch.
			double angle = 180f * newObjPosAndScale.getAngle();
			double rotationAngle = angle / Math.PI;

			if (Math.abs(rotationAngle) > 20)
				if (scalePoint != null)
				{
					mouseCurrentRotationAngle = rotationAngle;

					// Perspektivenänderung deaktivieren hier, wenn sie aktiv war
					mouseAllowPerspectiveViaThisMouseAction = false;
				}
		}

		// A vertical move of more than 80 screen units from the pinch start tilts the map: (dy -
		// 100) / 200, clamped to 0..1, so dy 300 gives 1 and dy 90 gives 0. Moving upward negates
		// the value, which lowers the committed perspective once applyScale adds it.
		if (mouseAllowPerspectiveViaThisMouseAction)
		{
			// Skalieren nach unten/ guckt man sich ein Gebäude auch von schräg an :)
			if (Math.abs(touchPoint.getY() - mouseStartScalingPos.y) > 80)
			{

				if (!disableAngleChangeGesture)
					mouseCurrentPerspectiveValue = (Math.abs(touchPoint.getY() - mouseStartScalingPos.y) - 100) / 200f;

				if (mouseCurrentPerspectiveValue < 0)
					mouseCurrentPerspectiveValue = 0;
				else if (mouseCurrentPerspectiveValue > 1)
					mouseCurrentPerspectiveValue = 1;

				// Falls diagonal nach oben gescrollt wurde, negieren
				if (touchPoint.getY() < mouseStartScalingPos.y)
					mouseCurrentPerspectiveValue *= -1;

				mouseCurrentRotationAngle = 0;
				mouseAllowRotateViaThisMouseAction = false;

				// No zooming while the perspective is being changed.
				newScale = 1;
			}
		}

		scalePoint = new ScalePoint(touchPoint.getX(), touchPoint.getY(), (float) newScale);

		redraw();

		return true;
	}

	/**
	 * The cache hint is given even when the scroll is ignored. Scrolling is ignored once a pinch
	 * has happened in this gesture. The offset is measured from the gesture's first event, e1, not
	 * from distanceX/distanceY.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		overlayCachingProvider.cacheForTimeInterval(500);

		if (mouseWasScaled)
			return false;

		trackingMode = MapTrackingMode.None;

		scrollDX = e2.getX() - e1.getX();
		scrollDY = e2.getY() - e1.getY();

		scrolled = true;

		redraw();

		return true;
	}

	/**
	 * Fills the view with a flat colour, then maps a 2048-unit square onto the screen quad of
	 * tiles x-4 to x+4 around the centre, so the grid lines every 30 units follow the map's
	 * rotation and perspective. Example: zoom 5 gives n = 16; centre.x 0.5 gives x = 8, covering
	 * relative 0.25 to 0.75.
	 */
	protected void clearBackground(Canvas canvas)
	{
		canvas.save();

		Paint cooler = new Paint();
		cooler.setColor(Color.argb(255, 240, 235, 212));
		cooler.setStyle(Paint.Style.FILL);

		int zoom = getZoomLevel();
		RelProjection proj = getRelProjection();

		double n = Math.pow(2, zoom - 1);

		PointF p = new PointF(getWidth() / 2, getHeight() / 2);

		RelPoint centre = proj.screenToRelPoint(p.x, p.y);

		// Das +0.5 verhindert das Aufspringen von Bildern von der X zur X Koordinate. Macht halt nun erst bei den
		// ganzen Koordinaten das Bild neu.Wrren die Koordinaten nun auf xx.5; wird auch bei xx + 1 das gleiche Bild
		// gewaehlt, dadurch, dass gerundet wird hier...
		int x = ((int) (centre.x * n + 0.5));
		int y = ((int) (centre.y * n + 0.5));

		// Sollte reichen und fuellt die Ecken aus

		ImageTilesPos p1 = new ImageTilesPos(x - 4, y - 4, zoom);
		ImageTilesPos p2 = new ImageTilesPos(x + 4, y + 4, zoom);

		double minX = p1.tileX / n;
		double minY = p1.tileY / n;

		double maxX = p2.tileX / n;
		double maxY = p2.tileY / n;

		PointF p1S = proj.relPointToScreen(minX, minY);
		PointF p2S = proj.relPointToScreen(maxX, minY);
		PointF p3S = proj.relPointToScreen(minX, maxY);
		PointF p4S = proj.relPointToScreen(maxX, maxY);

		float[] src = new float[8];

		src[0] = 0;
		src[1] = 0;

		src[2] = 2048;
		src[3] = 0;

		src[4] = 2048;
		src[5] = 2048;

		src[6] = 0;
		src[7] = 2048;

		float[] dst = new float[8];

		dst[0] = p1S.x;
		dst[1] = p1S.y;

		dst[2] = p2S.x;
		dst[3] = p2S.y;

		dst[4] = p4S.x;
		dst[5] = p4S.y;

		dst[6] = p3S.x;
		dst[7] = p3S.y;

		Matrix m = new Matrix();
		m.setPolyToPoly(src, 0, dst, 0, 4);

		// Die ganze Map erstmal hellbraun anmalen
		canvas.drawRect(-1, -1, canvas.getWidth() + 1, canvas.getHeight() + 1, cooler);

		// Und dann einige Kreuze zum Schattieren reinmalen.
		canvas.setMatrix(m);

		cooler.setAntiAlias(true);
		cooler.setColor(Color.argb(255, 219, 212, 182));
		cooler.setStyle(Paint.Style.STROKE);

		for (float exploreX = 0; exploreX < 2048; exploreX += 30)
			canvas.drawLine(exploreX, -1, exploreX, 2048 + 1, cooler);

		for (float exploreY = 0; exploreY < 2048; exploreY += 30)
			canvas.drawLine(-1, exploreY, 2048 + 1, exploreY, cooler);

		canvas.restore();
	}

	/**
	 * Finished animations are collected and removed after the loop. The CopyOnWriteArrayList
	 * iterates over a snapshot, so animations queued during the loop are kept for the next pass.
	 * An animation that finishes on this step is removed on the next call. Returns whether any
	 * animation stepped, and onMyDraw then asks for another frame.
	 */
	protected boolean doNextAnimations()
	{
		ArrayList<IMapAnimation> deleteList = new ArrayList<IMapAnimation>();

		boolean somethingToDo = false;

		for (IMapAnimation anim : mapAnimations)
		{
			if (anim.isDone())
				deleteList.add(anim);
			else
			{
				somethingToDo = true;
				anim.nextStep();
			}
		}

		for (IMapAnimation deleteAnim : deleteList)
			mapAnimations.remove(deleteAnim);

		return somethingToDo;
	}

	// Whether the last draw pass used the overlay cache.
	protected boolean drawnWithCache = false;

	protected MapDrawOptions drawOptions = new MapDrawOptions();

	private Matrix perspectiveMatrix = null;

	/**
	 * Cached until onMyDraw clears it. Maps the view rectangle to a trapezoid: the top corners
	 * move in by vOffset and down by hOffset, and the bottom corners move up by hOffset. With
	 * width 600 and p = 1 the top-left goes to (20, 200); p = 0.5 halves both offsets, and p = 0
	 * leaves the view unchanged.
	 */
	public Matrix getPerspectiveMatrix()
	{
		if (perspectiveMatrix != null)
			return perspectiveMatrix;

		float width = getWidth();
		float height = getHeight();

		float[] src = new float[8];

		src[0] = 0;
		src[1] = 0;

		src[2] = width;
		src[3] = 0;

		src[4] = width;
		src[5] = height;

		src[6] = 0;
		src[7] = height;

		// Combined perspective value, clamped to 0..1.
		double p = perspectiveValue + mouseCurrentPerspectiveValue;
		if (p < 0)
			p = 0;
		if (p > 1)
			p = 1;

		float dx = (200 * width / 600.0f); // ~ 200
		float vOffset = dx * 0.1f, hOffset = dx; // = 20, 200

		vOffset *= p;
		hOffset *= p;

		float[] dst = new float[8];

		dst[0] = vOffset;
		dst[1] = hOffset;

		dst[2] = width - vOffset;
		dst[3] = hOffset;

		dst[4] = width;
		dst[5] = height - hOffset;

		dst[6] = 0;
		dst[7] = height - hOffset;

		perspectiveMatrix = new Matrix();
		perspectiveMatrix.setPolyToPoly(src, 0, dst, 0, 4);

		return perspectiveMatrix;
	}

	private RelProjection relProjection = null;

	/**
	 * Built once per frame from the committed centre, scale and rotation plus the pending
	 * rotation, then the pinch transform, the drag translation and the perspective matrix, in that
	 * order. Because it is cached, changes to the pinch or drag show only after onMyDraw clears
	 * the cache.
	 */
	public RelProjection getRelProjection()
	{
		if (relProjection != null)
			return relProjection;

		final RelProjection result = new RelProjection(centre, scale, getWidth(), getHeight(), getRoationInDegrees()
				+ mouseCurrentRotationAngle);
		relProjection = result;

		// The scaling matrix is known first if we've got knowledge about the actual zooming.
		if (scalePoint != null)
		{
			scalePoint.applyTransformMatrix(result);
		}

		if (scrolled)
		{
			relProjection.postTranslate(scrollDX, scrollDY);
		}

		relProjection.setMatrixPerspective(getPerspectiveMatrix());

		return relProjection;
	}

	/**
	 * Rounds up: a level of 4.3 gives 5. During a pinch with factor 2 at scale 1/16, log2(16 * 2)
	 * gives 5.
	 */
	public int getZoomLevel()
	{
		return (int) Math.ceil(getZoomLevelD());
	}

	/**
	 * The given level becomes the deepest zoom allowed, because a smaller scale means a deeper
	 * zoom; 18 gives minScale 0.5^18.
	 */
	public void setMinZoomLevel(int minZoomLevel)
	{
		minScale = Math.pow(0.5, minZoomLevel);
	}

	public void setMaxZoomLevel(int maxZoomLevel)
	{
		maxScale = Math.pow(0.5, maxZoomLevel);
	}

	protected double getZoomLevelD()
	{
		if (scalePoint != null)
		{
			return GeoMath.log2(1 / scale * scalePoint.getScaleFactor());
		}
		return GeoMath.log2(1 / scale);
	}

	/**
	 * Like isAnimating, but without the queued animations: true only during an unfinished drag or
	 * pinch.
	 */
	protected boolean hasUserInteraction()
	{
		if (scalePoint != null)
			return true;
		if (scrolled)
			return true;

		return false;
	}

	protected boolean isAnimating()
	{
		if (scalePoint != null)
			return true;
		if (scrolled)
			return true;

		for (IMapAnimation anim : mapAnimations)
			if (!anim.isDone())
				return true;

		return false;
	}

	/**
	 * Uses the committed centre, so a drag or pinch still in progress is not included.
	 */
	public GeoPoint getMapCenter()
	{
		return MapTileSystem.relPointToLatLong(centre.x, centre.y);
	}

	public Projection getProjection()
	{
		Projection proj = new GeoProjection(this, this.getRelProjection());
		return proj;
	}

	/**
	 * Surface content is drawn by onMyDraw, so invalidation also flags the loop thread.
	 */
	@Override
	public void invalidate()
	{
		super.invalidate();

		redraw();
	}

	public Boolean isLevelWheelActive()
	{
		return LevelWheelOverlay.isLevelWheelActive();
	}

	/**
	 * The cached projection and perspective are cleared first so this frame reflects the current
	 * state. Order: buildings update, background, tiles, then overlays. Every IOccupiedAreas
	 * overlay gets the same POIOccupiedAreas, so overlays drawn later can avoid areas that earlier
	 * ones took. Any exception abandons the frame.
	 */
	public void onMyDraw(Canvas canvas)
	{
		if (canvas == null)
			return;
		try
		{
			perspectiveMatrix = null;
			relProjection = null;

			// Apply the current display resolution.
			MapResolutionTools.applyResolution(getContext());

			mapBuildingsProvider.update(canvas);

			clearBackground(canvas);

			// Collects the areas already occupied by drawn POIs.
			POIOccupiedAreas occupiedareas = new POIOccupiedAreas();

			// First pass for setting the "IOccupiedAreas"
			for (Overlay overlay : overlays)
			{
				if (overlay instanceof IOccupiedAreas)
				{
					((IOccupiedAreas) overlay).setOccupiedAreas(occupiedareas);
				}
			}

			if (animationTimer != null)
				animationTimer.isRunning();

			// Decided once per frame, so every overlay draws with the same caching choice.
			boolean useCache = overlayCachingProvider.mustUseCache();
			drawnWithCache = useCache;

			imageTilesOverlay.draw(canvas, this, this.scale, this.getRelProjection());

			if (!use3D)
			{
				for (Overlay overlay : overlays)
				{
					canvas.save();

					overlay.onDraw(canvas, this, useCache);

					canvas.restore();
				}
			} else
			{
				// In 3D mode, ground, walls and tops are drawn in separate passes over all
				// overlays, so one overlay's walls cover every overlay's ground. Plain overlays
				// come next, and top-most 3D overlays last, in the same three passes.
				ArrayList<IOverlay3D> itemsForGround = new ArrayList<IOverlay3D>();
				ArrayList<IOverlay3D> itemsForTop = new ArrayList<IOverlay3D>();

				// Split the 3D overlays into normal and top-most ones; top-most ones are drawn last.
				for (Overlay overlay : overlays)
				{
					if (overlay instanceof IOverlay3D)
					{
						IOverlay3D overlay3D = (IOverlay3D) overlay;
						if (!overlay3D.isTopMost())
							itemsForGround.add(overlay3D);
						else
							itemsForTop.add(overlay3D);
					}
				}

				for (IOverlay3D overlay : itemsForGround)
				{
					overlay.onDrawGround(canvas, this, useCache);
				}

				for (IOverlay3D overlay : itemsForGround)
				{
					overlay.onDrawWalls(canvas, this, useCache);
				}

				for (IOverlay3D overlay : itemsForGround)
				{
					overlay.onDrawTop(canvas, this, useCache);
				}

				for (Overlay overlay : overlays)
				{
					if (!(overlay instanceof IOverlay3D))
					{
						canvas.save();

						overlay.onDraw(canvas, this, useCache);

						canvas.restore();
					}
				}

				for (IOverlay3D overlay : itemsForTop)
					overlay.onDrawGround(canvas, this, useCache);

				for (IOverlay3D overlay : itemsForTop)
					overlay.onDrawWalls(canvas, this, useCache);

				for (IOverlay3D overlay : itemsForTop)
					overlay.onDrawTop(canvas, this, useCache);
			}
			
			// Führt die nächsten Animationsschritte aus, z.B. zoomen, rotieren etc.
			if (doNextAnimations())
				redraw();
			
				
		} catch (Exception x)
		{
			System.gc();
		}
	}

	/**
	 * Creates the providers that onMyDraw needs. An existing buildings provider is kept; offline
	 * maps set before attachment are handed to the tile overlay here.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		if (mapBuildingsProvider == null)
			mapBuildingsProvider = new MapBuildingsProvider(this);

		imageTilesOverlay = ImageTilesOverlay.getInstance(this);
		if (offlineMaps != null)
			imageTilesOverlay.setOfflineMaps(offlineMaps);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		cleanUp();
	}
}
