/*
 * Draws a level picker at the right edge of the map and turns vertical drags on it into a level
 * change. While closed it shows only the current level's tile and a marker frame. A touch inside
 * that marker sets the static active flag, and later frames draw seven tiles on an arc whose
 * rotation follows offsetDegrees, repeating levels when the building has fewer. Each open frame
 * records the tile nearest the centre angle. On release a LevelWheelSelectAnimation eases the
 * wheel to that angle, then the level is set and a LevelWheelFadeOutAnimation clears the active
 * flag.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Map overlay to display and control level selection.
 */
class LevelWheelOverlay extends Overlay {

	/**
	 * Map whose building, level and location are read, and whose level is set after a selection.
	 */
	private MapView mapView;
	/**
	 * Index into the building's level list of the tile nearest the centre angle in the latest open
	 * frame; reset to -1 at the start of every draw, so a selection changes level only if an open
	 * frame ran.
	 */
	private int lastFocusedLevelIndex;
	/**
	 * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL; move events rotate the
	 * wheel only while it is set.
	 */
	private boolean isScrolling = false;

	// Fader
	private LevelWheelFadeOutAnimation levelWheelFadeOutAnimation;
	/**
	 * While it reports running, onDrawActive takes the level index and rotation from it instead of
	 * from the map and the drag.
	 */
	private LevelWheelSelectAnimation levelWheelSelectAnimation;

	/**
	 * Wheel rotation in degrees: each full 20 shifts the centre level by one, and the remainder
	 * tilts the tiles between slots.
	 */
	private int offsetDegrees = 0;
	private float scrollingStartY = 0;

	/**
	 * Rotation that puts the focused tile exactly at 180 degrees, recomputed each open frame and
	 * used as the snap target on release.
	 */
	private float currentCheckInAngle = 360;

	/**
	 * Static, so it is shared by every instance of the overlay; isLevelWheelActive reports it.
	 */
	private static boolean active = false;

	/**
	 * Bounds of the latest marker, used to hit-test ACTION_DOWN; null when no building was drawn.
	 */
	private RectF rectLevelMarker;

	private final int colorRed;

	public LevelWheelOverlay(MapView mapView) {
		this.mapView = mapView;
		colorRed = Color.argb(255, 116, 116, 116);
	}

	/**
	 * Outlines a 60dp square centred on (x+offsetX, y) with 3dp corners and adds a filled 8dp
	 * arrow on its left edge pointing right, blue when the device location is on levelNumber and
	 * colorRed otherwise.
	 */
	protected void drawMarker(Canvas canvas, float x, float y, int levelNumber,
			int offsetX) {
		float transWidth = 60;
		float transHeight = 60;
		float transWidthHalf = MapResolutionTools
				.transformDPToPixel(transWidth / 2);
		float transHeightHalf = MapResolutionTools
				.transformDPToPixel(transHeight / 2);

		RectF rect = new RectF(x - transWidthHalf + offsetX, y
				- transHeightHalf, x + transWidthHalf + offsetX, y
				+ transHeightHalf);

		Paint paintBorder = new Paint();
		paintBorder.setAntiAlias(true);
		paintBorder.setColor(Color.argb(50, 116, 116, 166));
		paintBorder.setStyle(Paint.Style.FILL);

		Paint paintInner = new Paint();
		paintInner.setAntiAlias(true);
		if (isMyLocation(levelNumber)) {
			paintInner.setColor(Color.argb(255, 53, 115, 196));
		} else {
			paintInner.setColor(colorRed);
		}
		paintInner.setStyle(Paint.Style.STROKE);
		paintInner.setStrokeWidth(MapResolutionTools.transformDPToPixel(2));

		// Only the outline is stroked, so the tile drawn earlier in the frame stays visible inside
		// the marker.
		canvas.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3),
				MapResolutionTools.transformDPToPixel(3), paintInner);

		float arrowSize = MapResolutionTools.transformDPToPixel(8);

		// Arrow on the left edge of the marker, pointing right
		Path pathArrow = new Path();
		pathArrow.moveTo(x - transWidthHalf + offsetX, y - arrowSize);
		pathArrow.lineTo(x - transWidthHalf + arrowSize + offsetX, y);
		pathArrow.lineTo(x - transWidthHalf + offsetX, y + arrowSize);
		pathArrow.close();
		// The same paint is switched to fill after the outline, so the arrow is solid in the
		// outline's colour.
		paintInner.setStyle(Paint.Style.FILL);
		canvas.drawPath(pathArrow, paintInner);

		// The marker drawn last in a frame becomes the area onTouchEvent tests.
		rectLevelMarker = rect;
	}

	protected boolean isMyLocation(int levelNumber) {
		boolean result = false;
		// With no reported location, no level counts as the location's level.
		MyLocation myPosition = mapView.getMyLocation();
		if (myPosition == null)
			return false;
		result = myPosition.getLevel() == levelNumber;
		return result;
	}

	/**
	 * Draws one 60dp tile: translucent white rounded square, a blue tint when the location is on
	 * levelNumber, a 1dp border and the level name at 29dp.
	 */
	protected void drawLevelItem(Canvas canvas, float x, float y, float alpha,
			String levelName, int levelNumber, int offsetX) {
		boolean isMyPositionLevel = isMyLocation(levelNumber);

		float transWidth = 60;
		float transHeight = 60;

		float transWidthHalf = MapResolutionTools
				.transformDPToPixel(transWidth / 2);
		float transHeightHalf = MapResolutionTools
				.transformDPToPixel(transHeight / 2);

		RectF rect = new RectF(x - transWidthHalf + offsetX, y
				- transHeightHalf, x + transWidthHalf + offsetX, y
				+ transHeightHalf);

		// Background
		Paint paintBackground = new Paint();
		paintBackground.setAntiAlias(true);
		paintBackground.setColor(Color.argb(200, 255, 255, 255));
		paintBackground.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3),
				MapResolutionTools.transformDPToPixel(3), paintBackground);

		if (isMyPositionLevel) {
			// A second pass over the white background adds the blue tint (alpha 76) for the
			// location's level.
			paintBackground.setColor(Color.argb(76, 53, 115, 196));
			canvas.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3),
					MapResolutionTools.transformDPToPixel(3), paintBackground);
		}

		// Border
		Paint paintBorder = new Paint();
		paintBorder.setAntiAlias(true);
		if (isMyPositionLevel) {
			paintBorder.setColor(Color.argb(255, 53, 115, 196));
		} else {
			paintBorder.setColor(Color.argb(255, 116, 116, 116));
		}
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setStrokeWidth(MapResolutionTools.transformDPToPixel(1));

		canvas.drawRoundRect(rect, MapResolutionTools.transformDPToPixel(3),
				MapResolutionTools.transformDPToPixel(3), paintBorder);

		// StringText
		Paint paintText = paintBorder;

		if (isMyPositionLevel) {
			paintText.setColor(Color.argb(255, 53, 115, 196));
		} else {
			paintText.setColor(Color.argb(255, 116, 116, 116));
		}
		// The border paint is reused for the text, so its colour is set again and its style
		// switched from STROKE to FILL to get solid glyphs.
		paintText.setStyle(Paint.Style.FILL);
		paintText.setTextSize(MapResolutionTools.transformDPToPixel(29));
		paintText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		paintText.setTextAlign(Paint.Align.CENTER);
		// Centred on the tile horizontally, baseline 10dp below its centre line.
		canvas.drawText(levelName, x + offsetX,
				y + MapResolutionTools.transformDPToPixel(10), paintText);
	}

	/**
	 * Places the marker on a circle around point; because screen y grows downward, at 180 degrees
	 * cos is -1 and sin about 0, so it lands radius to the left of point at the same height.
	 */
	protected void drawMarker(Canvas canvas, PointF point, float angle,
			float radius, int levelNumber, int offsetX) {
		double angleRad = (angle * Math.PI / 180);

		float x = (float) (Math.cos(angleRad) * radius) + point.x;
		float y = (float) (Math.sin(angleRad) * radius) + point.y;

		drawMarker(canvas, x, y, levelNumber, offsetX);
	}

	/**
	 * Same circle placement for a tile; with a 153dp radius, tiles at 160 and 200 degrees sit
	 * about 52dp below and above the 180-degree tile and about 9dp further right.
	 */
	protected void drawLevelItem(Canvas canvas, PointF point, float angle,
			float radius, String levelName, int levelNumber, int offsetX) {
		double angleRad = (angle * Math.PI / 180);

		float x = (float) (Math.cos(angleRad) * radius) + point.x;
		float y = (float) (Math.sin(angleRad) * radius) + point.y;

		float alpha = Math.abs((angle - 180) / 50);
		if (alpha > 1)
			alpha = 1;

		drawLevelItem(canvas, x, y, alpha, levelName, levelNumber, offsetX);
	}

	/**
	 * Does nothing while closed; the active flag stays set until the 300ms fade reports done, so
	 * the wheel keeps its open layout while sliding out.
	 */
	protected void fadeOut(final MapView pMapView) {

		if (active) {
			levelWheelFadeOutAnimation = new LevelWheelFadeOutAnimation(
					pMapView);
			levelWheelFadeOutAnimation.start(300L);
			levelWheelFadeOutAnimation.getEventAnimationDone().register(
					new IMapEventHandler() {

						@Override
						public void notify(Object sender, Object e) {
							active = false;
							pMapView.redraw();
							levelWheelFadeOutAnimation = null;
						}
					});

			pMapView.redraw();
		}
	}

	/**
	 * Ignored while the map hides the wheel. Down opens the wheel or starts a drag, move rotates
	 * it, up snaps and selects, cancel drops the rotation.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, final MapView pMapView) {
		if (!mapView.displayButtonLevelWheel) {
			return false;
		}

		// start scrolling or openLevelWheel
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// If button is visible and we touch it, activate.
			if (active == false) {
				// Only the marker area opens the wheel; rectLevelMarker comes from the last frame,
				// so before the first frame nothing opens it.
				if (rectLevelMarker != null
						&& rectLevelMarker.contains(event.getX(), event.getY()))
					active = true;
			}

			// If not clicked on the right, deactivate.
			if (active == false || rectLevelMarker == null
					|| event.getX() < rectLevelMarker.left) {
				// A touch while closed, or left of the marker's left edge, starts a fade and
				// returns isScrolling; any height right of that edge counts as on the wheel.
				fadeOut(pMapView);
				return isScrolling;
			}

			scrollingStartY = event.getY();
			isScrolling = true;
			// do redraw for open animation
			pMapView.redraw();
			return true;

		} else if (event.getAction() == MotionEvent.ACTION_UP && isScrolling) {

			// Start is the release rotation and target the snap angle from the last open frame,
			// e.g. -25 snaps to -20; the index is the map's current one because the rotation
			// itself carries the shift.
			levelWheelSelectAnimation = new LevelWheelSelectAnimation(pMapView,
					getCurrentLevelIndex(), offsetDegrees, currentCheckInAngle);
			levelWheelSelectAnimation.start(300L);
			// This first step requests a redraw, and onDraw's calls keep the frames coming.
			levelWheelSelectAnimation.nextStep();
			levelWheelSelectAnimation.getEventAnimationDone().register(
					new IMapEventHandler() {

						@Override
						public void notify(Object sender, Object e) {
							MapBuilding currentBuilding = mapView.getBuilding();

							// lastFocusedLevelIndex of -1 means no open frame ran since release,
							// so the level stays.
							if (currentBuilding != null
									&& lastFocusedLevelIndex >= 0) {
								MapLevel newLevel = currentBuilding.getLevels()
										.get(lastFocusedLevelIndex);
								mapView.setLevel(newLevel.getLevel());
							}
							// Resetting the rotation makes the next opening centre on the newly
							// set level.
							offsetDegrees = 0;
							
							mapView.trackingMode = MapTrackingMode.None;
							
							mapView.redraw();
							fadeOut(pMapView);
						}
					});
			isScrolling = false;

			pMapView.redraw();
			return true;

		} else if (isScrolling && event.getAction() == MotionEvent.ACTION_CANCEL) {

			offsetDegrees = 0;
			isScrolling = false;
			pMapView.redraw();
			return true;
		}

		if (isScrolling && event.getAction() == MotionEvent.ACTION_MOVE) {
			// Sixty pixels of drag make one 20-degree step; the sign flip makes an upward drag
			// positive, bringing higher indices to the centre.
			offsetDegrees = -(int) ((event.getY() - scrollingStartY) / 3);
			pMapView.redraw();
		}

		return isScrolling;
	}

	protected boolean hasActiveBuidling() {
		return mapView.getBuilding() != null;
	}

	/**
	 * Linear search for the map's level; -1 when no building exists or the level is not in its
	 * list.
	 */
	protected int getCurrentLevelIndex() {
		int activeLevel = mapView.getLevel();
		MapBuilding building = mapView.getBuilding();

		if (building == null) {
			return -1;
		}

		int index = 0;
		for (MapLevel curLevel : building.getLevels()) {
			if (curLevel.getLevel() == activeLevel) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * -1 maps to "--" here and to level 0 in getLevelOfIndex; a non-negative index needs a
	 * building.
	 */
	protected String getNameOfIndex(int index) {
		if (index < 0) {
			return "--";
		}

		return getActiveLevels().get(index).getName();
	}

	protected int getLevelOfIndex(int index) {
		if (index < 0) {
			return 0;
		}

		return getActiveLevels().get(index).getLevel();
	}

	protected ArrayList<MapLevel> getActiveLevels() {

		MapBuilding building = mapView.getBuilding();

		if (building == null)
			return null;
		else
			return building.getLevels();
	}

	/**
	 * Centre sits 123dp past the right edge with a 153dp radius, so the tile centre is at
	 * width-30dp and the tile ends exactly at the edge.
	 */
	protected void onDrawInactive(Canvas canvas, final MapView pMapView) {
		rectLevelMarker = null;
		lastFocusedLevelIndex = -1;
		int firstLevelIndex = getCurrentLevelIndex();

		if (!hasActiveBuidling()) {
			return;
		}

		float centerX = canvas.getWidth() + MapResolutionTools.transformDPToPixel(123);
		float centerY = pMapView.getHeight() / 2;
		PointF centerPoint = new PointF(centerX, centerY);

		// Center : Active
		String activeLevelName = getNameOfIndex(firstLevelIndex);
		int activeLevelNumber = getLevelOfIndex(firstLevelIndex);
		this.drawLevelItem(canvas, centerPoint, 180,
				MapResolutionTools.transformDPToPixel(153), activeLevelName,
				activeLevelNumber, 0);

		// The marker uses the map's shown level, so it turns blue when the location is on that
		// level.
		this.drawMarker(canvas, centerPoint, 180,
				MapResolutionTools.transformDPToPixel(153), pMapView.getLevel(), 0);

	}

	protected void onDrawActive(Canvas pCanvas, final MapView pMapView) {

		rectLevelMarker = null;
		lastFocusedLevelIndex = -1;

		int firstLevelIndex;

		LevelWheelFadeOutAnimation fadeAnim;
		fadeAnim = levelWheelFadeOutAnimation;

		float levelItemOffsetX = 0;

		// During the fade tiles slide right by getTimePassed()*20 px, side tiles four times as
		// far.
		if (fadeAnim != null) {
			levelItemOffsetX = (int) (fadeAnim.getTimePassed() * 20);
		}

		// The building check runs only when no snap is under way.
		if (levelWheelSelectAnimation != null
				&& levelWheelSelectAnimation.isRunning()) {
			firstLevelIndex = levelWheelSelectAnimation.getCurrentLevelIndex();
			offsetDegrees = (int) levelWheelSelectAnimation.getCurrentOffset();
			levelWheelSelectAnimation.nextStep();
		} else {
			firstLevelIndex = getCurrentLevelIndex();
			if (!hasActiveBuidling()) {
				return;
			}
		}

		// 13dp closer than the closed layout, so the open wheel's centre tile sits 13dp further
		// in.
		float centerX = pCanvas.getWidth() + MapResolutionTools.transformDPToPixel(110);
		float centerY = pMapView.getHeight() / 2;

		PointF centerPoint = new PointF(centerX, centerY);

		ArrayList<MapLevel> levels = getActiveLevels();

		float selectedDelta = 360;

		// Works from the outermost pair inwards: tiles at 180+z*20 show index first+shift-z, tiles
		// at 180-z*20 index first+shift+z; z=0 draws the centre once.
		for (int z = 3; z >= 0; z--) {

			int lowerLevelIndex;
			int aboveLevelIndex;

			// Division truncates toward zero and % keeps the dividend's sign, so negatives are
			// wrapped by adding size: four levels, index 0, offset -25, z=2 gives (0-1-2)%4 = -3,
			// wrapped to 1.
			lowerLevelIndex = (firstLevelIndex + ((offsetDegrees) / 20) - z)
					% levels.size();
			aboveLevelIndex = (firstLevelIndex + ((offsetDegrees) / 20) + z)
					% levels.size();

			if (lowerLevelIndex < 0)
				lowerLevelIndex = levels.size() + lowerLevelIndex;
			if (aboveLevelIndex < 0)
				aboveLevelIndex = levels.size() + aboveLevelIndex;

			if (z == 0) {
				// Center : Active
				this.drawLevelItem(pCanvas, centerPoint, 180 + z * 20
						+ offsetDegrees % 20,
						MapResolutionTools.transformDPToPixel(153),
						levels.get(lowerLevelIndex).getName(),
						levels.get(lowerLevelIndex).getLevel(),
						(int) levelItemOffsetX);
			} else {
				// Under center
				this.drawLevelItem(pCanvas, centerPoint, 180 + z * 20
						+ offsetDegrees % 20,
						MapResolutionTools.transformDPToPixel(153),
						levels.get(lowerLevelIndex).getName(),
						levels.get(lowerLevelIndex).getLevel(),
						(int) levelItemOffsetX * 4);

				// Over center
				this.drawLevelItem(pCanvas, centerPoint, 180 - z * 20
						+ offsetDegrees % 20,
						MapResolutionTools.transformDPToPixel(153),
						levels.get(aboveLevelIndex).getName(),
						levels.get(aboveLevelIndex).getLevel(),
						(int) levelItemOffsetX * 4);
			}

			// checkInAngleAbove is the distance from 180 degrees of the tile at 180+z*20
			// (lowerLevelIndex), checkInAngleBelow that of the tile at 180-z*20 (aboveLevelIndex).
			float checkInAngleAbove = (z * 20 + (offsetDegrees % 20));
			float checkInAngleBelow = (-z * 20 + (offsetDegrees % 20));

			// save last marked item
			float compareAbove = Math.abs(checkInAngleAbove);
			float compareBelow = Math.abs(checkInAngleBelow);

			// With offset -25 (shift -1, remainder -5) the recorded distances fall 55, 35, 15,
			// then 5 at z=0, so focus ends on index first-1 and currentCheckInAngle becomes
			// -25-(-5) = -20.
			if (compareAbove < selectedDelta) {
				this.lastFocusedLevelIndex = lowerLevelIndex;
				this.currentCheckInAngle = offsetDegrees - checkInAngleAbove;
				selectedDelta = compareAbove;
			}
			if (compareBelow < selectedDelta) {
				this.lastFocusedLevelIndex = aboveLevelIndex;
				this.currentCheckInAngle = offsetDegrees - checkInAngleBelow;
				selectedDelta = compareBelow;
			}
		}

		// Fixed at 180 degrees whatever the rotation, sliding with the centre tile during a fade.
		this.drawMarker(pCanvas, centerPoint, 180,
				MapResolutionTools.transformDPToPixel(153), pMapView.getLevel(),
				(int) levelItemOffsetX);
	}

	/**
	 * After drawing, each pending animation is stepped, so a running animation keeps requesting
	 * frames.
	 */
	@Override
	public void onDraw(Canvas pCanvas, final MapView pMapView, boolean poisOnly) {

		if (!pMapView.displayButtonLevelWheel) {
			return;
		}

		if (active) {
			onDrawActive(pCanvas, pMapView);
		} else {
			onDrawInactive(pCanvas, pMapView);
		}

		if (this.levelWheelSelectAnimation != null) {
			levelWheelSelectAnimation.nextStep();
		}
		if (this.levelWheelFadeOutAnimation != null) {
			levelWheelFadeOutAnimation.nextStep();
		}
	}

	public static Boolean isLevelWheelActive() {
		return active;
	}

	@Override
	public void onDrawFinished(Canvas pCanvas, MapView pMapView,
			boolean poisOnly) {
	}

	@Override
	public String getLayerName() {
		return "LevelWheelOverlay";
	}
}
