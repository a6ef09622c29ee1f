package com.calterix.android.maps;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decides whether the map may keep showing its cached tiles. While the view moves, it polls every
 * 200ms on the UI thread and calls redraw once the view has settled and the cache window has
 * passed.
 */
class OverlayCachingProvider
{
  private MapView mapView;
    
  public OverlayCachingProvider(MapView mapView)
  {
    this.mapView = mapView;    
  }
    
    private float height3D;
    
    public float getHeight3D()
    {
        return this.height3D;
    }
    
    public void setHeight3D(float height)
    {
        this.height3D = height;
    }
    
  private long cacheTillTime = 0;
  /**
   * The cache window can only be extended. A shorter later request keeps the earlier end time.
   */
  public void cacheForTimeInterval(long millisecondsFromNow)
  {
    long tillTime = System.currentTimeMillis() + millisecondsFromNow;
        
    if (tillTime>cacheTillTime)
        cacheTillTime = tillTime;
  }
  
  
  private Handler handler = null;
  
  protected void setTimer()
  {
    // At most one tick is pending at a time. The handler stays non-null until onTick clears it.
    if (handler!=null)
      return;
    
    // The cast fails unless the view's context is an Activity. The Handler is created on the UI
    // thread, so ticks run there.
    Activity activity = (Activity)this.mapView.getContext();    
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        // interface-thread
        
        handler = new Handler()
        {
          @Override
          public void handleMessage(Message msg)
          {
            onTick();
          }
        };
        
        // wait 200ms till next view-check
        handler.sendMessageDelayed(new Message(), 200);
      }
    });
  }
  
    
  protected boolean isAnimating(MapView mapView)
  {
      if (mapView!=null && mapView.mapAnimations!=null)
      {
        // check map-animations
        CopyOnWriteArrayList<IMapAnimation> list = new CopyOnWriteArrayList<IMapAnimation>(mapView.mapAnimations);
        for (IMapAnimation mapAnimation : list)
        {
          if (!mapAnimation.isDone())
            return true;
        }
      }
        
        return false;
    }
    
    /**
     * Calculates a good hash for the visible world-region of the MapView. If anything on the screen might have
     * changed this Hash should change as well
     * @param relProjection Current projection of the MapView
     * @return Hash of the current view
     */
    private int getViewHash(RelProjection relProjection)
    {
      return com.calterix.android.maps.HashTools.GetHash(relProjection.getProjectionHash(),this.getHeight3D(),mapView.getLevel());
    }
    
    private int lastViewHash = 0;
    
  /**
   * True means keep drawing from the cache, and every true path schedules another tick. Returns
   * false once cleanUp has cleared mapView.
   */
  public boolean mustUseCache()
  {
    // always use cache while animating
    if (isAnimating(mapView))
    {
      // animation in progress -> do not change tile-cache
      setTimer();
      return true;
    }

      // check if view has changed?
      if (mapView!=null)
      {
        if (lastViewHash==getViewHash(mapView.getRelProjection()))
        {
          // was not animation, but view has not changed -> do not clear cache
          setTimer();
          return true;
        }

        // user has modified view -> return false and clear cache outside
        if (System.currentTimeMillis()<cacheTillTime)
        {
          // cache time still active -> no update!
          setTimer();
          return true;
        }
        
        // view has changed and the cache time is over
        return false;
      }
    
    return false;
  }
  

  private void onTick()
  {
    // Cleared before mustUseCache so that its setTimer can schedule the next tick.
    handler = null;

    // cache full tick?
    if (mustUseCache())
    {
      // do not update screen -> update later
      return;
    }
    
    // there are no changes, update map
    if (mapView!=null && this.mapView.drawnWithCache==true)
      this.mapView.redraw();
  }

  
  /**
   * Cleans up the internal references
   */
  public void cleanUp()
  {
    this.mapView = null;
  }
}
