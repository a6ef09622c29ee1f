/*
 * Tests feed synthetic touch events to a MapView laid out at 480 × 800 and then check the zoom
 * level and the perspective. event builds one event with a pointer per y value, all at x 240, with
 * ids counting up from 0, and every event uses the static downTime that each gesture sets before
 * its ACTION_DOWN. The second finger's down and up carry pointer index 1 in the action's index
 * bits. Zoom follows the ratio between the fingers' distance at the second finger's down and at
 * its lift.
 */
package com.calterix.android.maps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Two fingers moving apart zoom the map in, by the ratio of their distances, once they lift.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewPinchTest {
	/**
	 * Shared by all events of one gesture, so it has to be reset before each new ACTION_DOWN.
	 */
	private static long downTime;

	private static MotionEvent event(int action, float... ys) {
		int count = ys.length;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// All fingers share one x, so they stay on a vertical line and their angle never
			// changes; only their distance does.
			coords[i].x = 240;
			coords[i].y = ys[i];
		}
		// The trailing arguments are meta state, button state, x and y precision, device id, edge
		// flags, source and flags.
		return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A map laid out at 480 x 800 in a plain activity. */
	private MapView laidOutMap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView map = new MapView(activity, "YOUR_LIVE_LOCATION_ID");
		// Measure and layout are called directly, so the map has its 480 × 800 size before any
		// touch event arrives.
		activity.setContentView(map, new LayoutParams(480, 800));
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		return map;
	}

	@Test
	public void spreadingTwoFingersZoomsIn() {
		MapView map = laidOutMap();
		// Zoom level 4 is the starting point the expected value is derived from.
		assertEquals(4, map.getZoomLevel());

		downTime = SystemClock.uptimeMillis();
		// Puts pointer index 1 into the action's index bits for the second finger's down and up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		map.onTouchEvent(event(MotionEvent.ACTION_DOWN, 350));
		// The fingers start 100 px apart (350 and 450).
		map.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 350, 450));
		map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 500));
		// four times the distance, moving straight apart: no turn, no tilt
		map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 650));
		// At the lift they are 400 px apart (250 and 650), four times the start distance, and a
		// factor of 4 = 2² raises the zoom by two levels, from 4 to 6.
		map.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 250, 650));
		map.onTouchEvent(event(MotionEvent.ACTION_UP, 250));

		assertEquals(6, map.getZoomLevel());
	}

	@Test
	public void aTiltStaysAsSetWhenTheMapIsPinchedAfterwards() {
		MapView map = laidOutMap();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		// two fingers dragged 200 px down together tilt the map by (200 - 100) / 200
		downTime = SystemClock.uptimeMillis();
		map.onTouchEvent(event(MotionEvent.ACTION_DOWN, 350));
		map.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 350, 450));
		// The fingers keep their 100 px gap on every move, so only the shared drag changes the map
		// and the zoom stays the same.
		map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 350, 450));
		map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 450, 550));
		map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 550, 650));
		map.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 550, 650));
		map.onTouchEvent(event(MotionEvent.ACTION_UP, 550));
		// The tilt set by the drag, 0.5, is kept after the fingers lift.
		assertEquals(0.5, map.getPerspective(), 0.001);

		// a pinch afterwards zooms and leaves the tilt as it was
		downTime = SystemClock.uptimeMillis();
		map.onTouchEvent(event(MotionEvent.ACTION_DOWN, 350));
		map.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 350, 450));
		map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 500));
		map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 650));
		map.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 250, 650));
		map.onTouchEvent(event(MotionEvent.ACTION_UP, 250));
		// The same 100 to 400 px pinch gives the same zoom of 6, and the tilt stays at 0.5.
		assertEquals(6, map.getZoomLevel());
		assertEquals(0.5, map.getPerspective(), 0.001);
	}
}
