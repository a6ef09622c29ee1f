/*
 * Lets the user drag a list row sideways to dismiss it. ACTION_DOWN picks the row under the
 * finger, but only if canDismiss allows it. Moves past the touch slop start the drag and shift the
 * row. On release the row slides back, and a drag longer than half the list width is reported to
 * onDismiss. The row and drag state live in fields and are cleared on each down, up or cancel.
 */
package com.calterix.android.fraapp.general;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Swipe-to-dismiss for list rows. A row that the callbacks allow follows a horizontal drag; let go
 * past half the list width, it is reported to onDismiss, otherwise it slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener
{
	public interface DismissCallbacks
	{
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final DismissCallbacks callbacks;
	private final int touchSlop;

	private View downView;
	private int downPosition;
	private float downX;
	private boolean swiping;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks)
	{
		this.listView = listView;
		this.callbacks = callbacks;
		this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downView = null;
				swiping = false;
				// This is an adapter position, not a child index.
				downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
				if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition))
				{
					// Child views are indexed from the first visible row. For example, position 12
					// with first visible position 10 gives child 2.
					downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
					downX = event.getRawX();
				}
				// The down event is not consumed, so the list can still scroll or handle a click.
				return false;

			case MotionEvent.ACTION_MOVE:
				if (downView == null)
					return false;
				float deltaX = event.getRawX() - downX;
				if (!swiping && Math.abs(deltaX) > touchSlop)
				{
					swiping = true;
					// Stops the list from taking over the gesture as a vertical scroll once a
					// sideways drag has started.
					listView.requestDisallowInterceptTouchEvent(true);
				}
				if (swiping)
					downView.setTranslationX(deltaX);
				return swiping;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downView == null)
					return false;
				// Only a release counts, not a cancel. With a list 1080 px wide, the drag must
				// exceed 540 px.
				boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
						&& swiping && Math.abs(event.getRawX() - downX) > listView.getWidth() / 2;
				boolean wasSwiping = swiping;
				// The row is put back before onDismiss, so the callback sees it in place and
				// updates the adapter itself.
				downView.setTranslationX(0);
				downView = null;
				swiping = false;
				if (dismiss)
					callbacks.onDismiss(listView, new int[] { downPosition });
				return wasSwiping;
		}
		return false;
	}
}
