/*
 * Holds one shared set of UI bitmaps (pins, buttons, route and facility icons) loaded from the
 * assets of a MapView's context. getInstance creates the single instance on first call. Its
 * constructor starts a background thread that fills the bitmap fields and then sets the loaded
 * flag, so callers check isLoaded before relying on the getters. cleanUp drops the instance so
 * that a later getInstance loads everything again.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;

public class ResourceBitmaps
{

  // instance of resource bitmaps
  private static ResourceBitmaps instance = null;
  // is loading complete?
  private volatile boolean loaded = false;

  // reference to the mapView.getContext() for accessing assets
  private MapView mapView = null;


  /**
   * Returns at once without waiting for any bitmap; the assets are read on a new thread, so a
   * getter returns null until that thread has assigned its field.
   */
  private ResourceBitmaps(final MapView mapView)
  {
    // init in background
    this.mapView = mapView;

    new Thread()
    {
      @Override
      public void run()
      {
        // Reads the final constructor parameter rather than the field, so cleanUp clearing the
        // field does not affect a load already in progress.
        MapView view = mapView;
        // Each bitmap is fetched by asset file name with the view's context; none of these loads
        // depends on another, so their order does not matter.
        bitmapPin = BitmapTools.getGOinsideImage(view.getContext(), "icon_pin.png");
        bitmapPos = BitmapTools.getGOinsideImage(view.getContext(), "bullet_ball_blue.png");
        bitmapArrow = BitmapTools.getGOinsideImage(view.getContext(), "map_arrow.png");

        bitmapButton3DNormal = BitmapTools.getGOinsideImage(view.getContext(), "btn_3d_normal.png");
        bitmapButton3DPressed = BitmapTools.getGOinsideImage(view.getContext(), "btn_3d_pressed.png");
        bitmapButton2DNormal = BitmapTools.getGOinsideImage(view.getContext(), "btn_2d_normal.png");
        bitmapButton2DPressed = BitmapTools.getGOinsideImage(view.getContext(), "btn_2d_pressed.png");
        bitmapButtonPosNormal = BitmapTools.getGOinsideImage(view.getContext(), "btn_pos_normal.png");
        bitmapButtonPosPressed = BitmapTools.getGOinsideImage(view.getContext(), "btn_pos_pressed.png");
        bitmapButtonPosCompassPressed = BitmapTools.getGOinsideImage(view.getContext(), "btn_poscompass_pressed.png");
        bitmapCompass = BitmapTools.getGOinsideImage(view.getContext(), "btn_compass2.png");

        bitmapRouteStairs = BitmapTools.getGOinsideImage(view.getContext(), "route_stairs.png");
        bitmapRouteFlag = BitmapTools.getGOinsideImage(view.getContext(), "route_flag.png");

        bitmapLift = BitmapTools.getGOinsideImage(view.getContext(), "icon_lift.png");
        bitmapStairs = BitmapTools.getGOinsideImage(view.getContext(), "icon_stairs.png");
        bitmapEscalator = BitmapTools.getGOinsideImage(view.getContext(), "icon_escalator.png");
        bitmapToilet = BitmapTools.getGOinsideImage(view.getContext(), "icon_toilet.png");
        bitmapSecurityCheck = BitmapTools.getGOinsideImage(view.getContext(), "icon_security_check.png");
        bitmapPassControl = BitmapTools.getGOinsideImage(view.getContext(), "icon_pass_control.png");
        bitmapCustom = BitmapTools.getGOinsideImage(view.getContext(), "icon_custom.png");
        bitmapTrack = BitmapTools.getGOinsideImage(view.getContext(), "icon_track.png");
        bitmapAnnotation = BitmapTools.getGOinsideImage(view.getContext(), "map_annotation_normal.png");
        bitmapParking = BitmapTools.getGOinsideImage(view.getContext(), "picto_parking.png");

        // Set only after every assignment above; because loaded is volatile, a thread that reads
        // true from isLoaded also sees all bitmap fields written before this line.
        loaded = true;
      }
    }.start();
  }

  /**
   * The bitmap fields are assigned only by the loader thread and are read afterwards through the
   * getters.
   */
  private Bitmap bitmapAnnotation;
  private Bitmap bitmapParking;

  private Bitmap bitmapPin;

  private Bitmap bitmapLift;
  private Bitmap bitmapEscalator;
  private Bitmap bitmapPassControl;
  private Bitmap bitmapCustom;
  private Bitmap bitmapTrack;
  private Bitmap bitmapStairs;
  private Bitmap bitmapToilet;
  private Bitmap bitmapSecurityCheck;
  private Bitmap bitmapTaxi;
    
  /**
   * Like the other getters, returns null while the loader thread has not yet assigned this field.
   */
  public Bitmap getBitmapAnnotation()
  {
    return this.bitmapAnnotation;
  }

  public Bitmap getBitmapParking()
  {
    return this.bitmapParking;
  }

  public Bitmap getBitmapPin()
  {
    return this.bitmapPin;
  }

  public Bitmap getBitmapLift()
  {
    return this.bitmapLift;
  }

  public Bitmap getBitmapEscalator()
  {
    return this.bitmapEscalator;
  }

  public Bitmap getBitmapPassControl()
  {
    return this.bitmapPassControl;
  }

  public Bitmap getBitmapCustom()
  {
    return this.bitmapCustom;
  }

  public Bitmap getBitmapTrack()
  {
    return this.bitmapTrack;
  }
    
  public Bitmap getBitmapStairs()
  {
    return this.bitmapStairs;
  }

  public Bitmap getBitmapToilet()
  {
    return this.bitmapToilet;
  }

  public Bitmap getBitmapSecurityCheck()
  {
    return this.bitmapSecurityCheck;
  }
    
  public Bitmap getBitmapTaxi()
  {
    return this.bitmapTaxi;
  }
    
  /**
   * Reads the ResourceBitmaps-object instance or creates this if needed
   * @param mapView MapView whose context is used for access to the assets
   * @return An Instance of ResourceBitmaps
   */
  public static ResourceBitmaps getInstance(MapView mapView)
  {
    // Only the first call's MapView is used; later calls return the existing instance, whose
    // bitmaps come from the first view's context, and ignore their argument until cleanUp resets
    // the instance.
    if (instance == null)
    {
      instance = new ResourceBitmaps(mapView);
    }

    return instance;
  }

  private Bitmap bitmapRouteStairs;
  private Bitmap bitmapRouteFlag;

  public Bitmap getBitmapRouteStairs()
  {
    return this.bitmapRouteStairs;
  }

  public Bitmap getBitmapRouteFlag()
  {
    return this.bitmapRouteFlag;
  }

  private Bitmap bitmapButtonPosPressed;
  private Bitmap bitmapButtonPosNormal;

  private Bitmap bitmapButtonPosCompassPressed;

  private Bitmap bitmapPos;

  public Bitmap getBitmapButtonPosNormal()
  {
    return this.bitmapButtonPosNormal;
  }

  public Bitmap getBitmapButtonPosPressed()
  {
    return this.bitmapButtonPosPressed;
  }

  public Bitmap getBitmapButtonPosCompassPressed()
  {
    return this.bitmapButtonPosCompassPressed;
  }

  public Bitmap getBitmapPos()
  {
    return this.bitmapPos;
  }

  private Bitmap bitmapCompass;
  private Bitmap bitmapArrow;

  public Bitmap getBitmapCompass()
  {
    return this.bitmapCompass;
  }

  public Bitmap getBitmapArrow()
  {
    return this.bitmapArrow;
  }

  /**
   * False while the background load runs; true once every load statement has finished.
   */
  public boolean isLoaded()
  {
    return this.loaded;
  }

  /**
   * Button to switch map to closed 3D displays
   **/
  private Bitmap bitmapButton3DNormal;
  private Bitmap bitmapButton3DPressed;

  public Bitmap getBitmapButton3DNormal()
  {
    return this.bitmapButton3DNormal;
  }

  public Bitmap getBitmapButton3DPressed()
  {
    return this.bitmapButton3DPressed;
  }


  /**
   * Button to switch map to closed 2D displays
   **/
  private Bitmap bitmapButton2DNormal;
  private Bitmap bitmapButton2DPressed;

  public Bitmap getBitmapButton2DNormal()
  {
    return this.bitmapButton2DNormal;
  }

  public Bitmap getBitmapButton2DPressed()
  {
    return this.bitmapButton2DPressed;
  }

  /**
   * Clears all used resources for assets / sprites.
   * This should be called when closing the last MapView, so that a new MapView has no error based on dispose resources-
   */
  public static void cleanUp()
  {
    // Clears the static reference so the next getInstance builds a fresh instance and starts a new
    // load; a load thread already running keeps going and fills the old instance.
    if (ResourceBitmaps.instance != null)
    {
      // cleanup instance-reference
      ResourceBitmaps.instance.mapView = null;
    }
    // disable instance
    ResourceBitmaps.instance = null;
  }
}
