/*
 * A ListView that detects a downward pull starting while the list is at its top, and reports it to
 * an IOnRefreshListListener. ACTION_DOWN records the start position and whether a refresh may
 * begin. ACTION_MOVE reports progress once the pull passes a threshold. Lifting or cancelling the
 * touch ends a refresh that was shown. Every event is still passed to ListView, so scrolling keeps
 * working.
 */
package com.calterix.android.fraapp.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calterix.android.fraapp.map.MapResolutionTools;

public class RefreshableListView extends ListView
{
    private boolean STATE_REFRESHING = false;
    /**
     * Pull distance in pixels before progress is reported; it is recomputed from 50 dp on every
     * ACTION_DOWN.
     */
    private float THRESHOLD = 100;

    private IOnRefreshListListener listener;
    private float startY = 0;

    private long mouseDown;
    private boolean STATE_REFRESH_ENABLED = false;
    private boolean refreshShown = false;

    public RefreshableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public RefreshableListView(Context context)
    {
        super(context);
    }

    public IOnRefreshListListener getListener()
    {
        return listener;
    }

    public void setListener(IOnRefreshListListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns the top of the first visible child, or 0 when the list has no children; onTouchEvent
     * treats 0 as being at the top.
     */
    private int getScrollOffset()
    {
        View view = getChildAt(0);

        if(view != null)
            return view.getTop();
        else
            return 0;

    }

    /**
     * Does nothing, so calls to removeViewAt on this list leave all children in place.
     */
    public void removeViewAt(int i)
    {
        //Don't remove it.
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        float eventY = ev.getY();

        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:

                mouseDown = System.currentTimeMillis();

                MapResolutionTools.applyResolution(getContext());
                THRESHOLD = MapResolutionTools.transformDPToPixel(50.0f);

                refreshShown = false;
                startY = eventY;

                // Refresh may start only if the touch began with the list at its top; a pull that
                // starts mid-list never reports progress.
                STATE_REFRESH_ENABLED = (getScrollOffset() == 0);
                break;

            case MotionEvent.ACTION_MOVE:

                if((eventY - startY) > THRESHOLD && STATE_REFRESH_ENABLED && STATE_REFRESHING == false)
                {
                    if(listener != null)
                    {
                        // Progress rises from 0 at the threshold to 1 over a further 150 dp and is
                        // capped at 1. For example, if 50 dp is 100 px and 150 dp is 300 px, a 250
                        // px pull gives (250 - 100) / 300 = 0.5.
                        float progress = (eventY - startY - THRESHOLD)/MapResolutionTools.transformDPToPixel(150.0f);
                        progress = progress > 1
                        ? 1
                        : progress;
                        listener.onRefreshBegin(progress);
                    }
                    refreshShown = true;
                }
                return super.onTouchEvent(ev);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL reach the code below.
                break;

            default:
                return super.onTouchEvent(ev);
        }


        // ACTION_DOWN also reaches this code, but refreshShown was just reset, so onRefreshEnd
        // fires only on up or cancel after progress was reported.
        STATE_REFRESHING = false;


        if(refreshShown)
        {
            if(listener != null)
            {
                listener.onRefreshEnd();
            }
        }


        //Give children view the information
        return super.onTouchEvent(ev);
    }
}
