package com.calterix.android.maps;

import android.view.MotionEvent;

/**
 * Turns two-finger gestures into scale and rotation changes of an object of the canvas. The
 * scale is the ratio of the finger distance to the distance at the start of the gesture, the
 * angle (radians) the turn of the line between the fingers since the start; the touch point
 * handed on is the midpoint of the fingers.
 */
public class MultiTouchController<T> {

	/**
	 * The view whose objects are dragged, scaled and rotated.
	 */
	public interface MultiTouchObjectCanvas<T> {
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/**
		 * Called with the object when a gesture starts and with null when it ends.
		 */
		void selectObject(T obj, PointInfo touchPoint);
	}

	public static class PointInfo {
		private float x, y;

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public static class PositionAndScale {
		private float scale = 1, angle;

		/**
		 * Only the scale and the angle are kept; offsets and separate x/y scales are not used.
		 */
		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.scale = updateScale && scale != 0 ? scale : 1;
			this.angle = updateAngle ? angle : 0;
		}

		public float getScale() {
			return scale;
		}

		public float getAngle() {
			return angle;
		}
	}

	private final MultiTouchObjectCanvas<T> canvas;
	private final boolean handleSingleTouchEvents;
	private final PointInfo pointInfo = new PointInfo();
	private final PositionAndScale startPosAndScale = new PositionAndScale();
	private final PositionAndScale posAndScale = new PositionAndScale();
	private T selectedObject = null;
	private float startDistance, startAngle;

	public MultiTouchController(MultiTouchObjectCanvas<T> canvas, boolean handleSingleTouchEvents) {
		this.canvas = canvas;
		this.handleSingleTouchEvents = handleSingleTouchEvents;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int pointers = event.getPointerCount();
		boolean ending = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_POINTER_UP;
		// the fingers that stay on the screen after this event
		int remaining = ending ? pointers - 1 : pointers;
		int needed = handleSingleTouchEvents ? 1 : 2;

		// a finger more or less ends the gesture; the next move starts a new one
		if (selectedObject != null && (ending || action == MotionEvent.ACTION_POINTER_DOWN)) {
			setPointInfo(event);
			selectedObject = null;
			canvas.selectObject(null, pointInfo);
			return true;
		}

		if (ending || remaining < needed)
			return false;

		setPointInfo(event);
		if (selectedObject == null) {
			selectedObject = canvas.getDraggableObjectAtPoint(pointInfo);
			if (selectedObject == null)
				return false;
			canvas.selectObject(selectedObject, pointInfo);
			canvas.getPositionAndScale(selectedObject, startPosAndScale);
			startDistance = distance(event);
			startAngle = angle(event);
			return true;
		}

		if (action == MotionEvent.ACTION_MOVE) {
			float scale = startPosAndScale.getScale();
			if (pointers > 1 && startDistance > 0)
				scale *= distance(event) / startDistance;
			float turn = pointers > 1 ? angle(event) - startAngle : 0;
			posAndScale.set(0, 0, true, scale, false, 1, 1, true, startPosAndScale.getAngle() + turn);
			canvas.setPositionAndScale(selectedObject, posAndScale, pointInfo);
		}
		return true;
	}

	private void setPointInfo(MotionEvent event) {
		int count = Math.min(event.getPointerCount(), 2);
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		pointInfo.x = x / count;
		pointInfo.y = y / count;
	}

	private static float distance(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return 0;
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return 0;
		return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}
}
