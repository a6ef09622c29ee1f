package com.brinovo.android.backspin.api;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.brinovo.android.backspin.analytics.AnalyticsModule;
import com.brinovo.android.backspin.analytics.model.AnalyticsEvent;
import com.brinovo.android.backspin.api.account.AccountEditor;
import com.brinovo.android.backspin.api.analytics.AnalyticsConfig;
import com.brinovo.android.backspin.api.leaflet.LeafletEditor;
import com.brinovo.android.backspin.api.likes.LikeEditor;
import com.brinovo.android.backspin.api.navigation.NavigationConfig;
import com.brinovo.android.backspin.api.navigation.NavigationTask;
import com.brinovo.android.backspin.api.scan.ScanConfig;
import com.brinovo.android.backspin.api.scan.ScanFrequency;
import com.brinovo.android.backspin.assets.AssetsModule;
import com.brinovo.android.backspin.assets.loader.AssetLoader;
import com.brinovo.android.backspin.assets.loader.AssetPositionLoader;
import com.brinovo.android.backspin.assets.loader.ZoneAlarmLoader;
import com.brinovo.android.backspin.assets.loader.ZoneAlertLoader;
import com.brinovo.android.backspin.assets.loader.ZoneLoader;
import com.brinovo.android.backspin.assets.model.Asset;
import com.brinovo.android.backspin.assets.model.AssetPosition;
import com.brinovo.android.backspin.assets.model.ZoneAlarm;
import com.brinovo.android.backspin.assets.model.ZoneAlert;
import com.brinovo.android.backspin.assets.service.AssetsService;
import com.brinovo.android.backspin.assets.watcher.AssetWatcher;
import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.AccountProfileLoader;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.exception.NoRootVenueLoadedException;
import com.brinovo.android.backspin.common.exception.NotInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.LoadInfo;
import com.brinovo.android.backspin.common.model.account.AccountProfile;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;
import com.brinovo.android.backspin.common.model.coupon.Coupon;
import com.brinovo.android.backspin.common.model.coupon.CouponCategory;
import com.brinovo.android.backspin.common.model.navigation.Level;
import com.brinovo.android.backspin.common.model.navigation.NavigationGraph;
import com.brinovo.android.backspin.common.model.notification.NotificationConfig;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.venue.RootVenue;
import com.brinovo.android.backspin.common.model.venue.Venue;
import com.brinovo.android.backspin.common.model.venue.VenueCategory;
import com.brinovo.android.backspin.common.model.venue.VenueOffer;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.network.services.BackspinCallback;
import com.brinovo.android.backspin.common.utils.android.BluetoothUtil;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;
import com.brinovo.android.backspin.navigation.NavigationModule;
import com.brinovo.android.backspin.notification.NotificationModule;
import com.brinovo.android.backspin.notification.listener.NotificationListener;
import com.brinovo.android.backspin.notification.listener.OnNotificationListener;
import com.brinovo.android.backspin.position.PositionModule;
import com.brinovo.android.backspin.position.config.PositionConfigInternal;
import com.brinovo.android.backspin.position.listener.PositionUpdateListener;
import com.brinovo.android.backspin.proximity.ProximityModule;
import com.brinovo.android.backspin.proximity.watcher.ProximityWatcher;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.scan.background.AutoBackgroundScan;
import com.brinovo.android.backspin.scan.listener.RawScanUpdateListener;
import com.brinovo.android.backspin.scan.listener.ScanUpdateListener;
import com.brinovo.android.backspin.sensor.SensorModule;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.abstracts.SensorObserver;
import com.brinovo.android.backspin.sensor.abstracts.SensorReader;
import com.brinovo.android.backspin.sensor.config.SensorConfigInternal;
import com.brinovo.android.backspin.zone.ZoneModule;
import com.brinovo.android.backspin.zone.watcher.ZoneWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Initializer for the backspin-sdk
 */
@SuppressWarnings({"WeakerAccess", "deprecation"})
public final class BackspinSdk {

  /**
   * A list of references to all modules of the backspin-sdk
   */
  private static List<BaseModule> sModules;

  /**
   * Synchronously initialize all modules in the sdk.
   *
   * @param context          context
   * @param connectionConfig your connection config
   * @param rootVenueId      of the root venue you want to load
   *                         the root venue (or multiple root venues) HAVE TO be
   *                         loaded to get any useful data from the sdk
   * @return true if the root venue with {@param rootVenueId} was loaded
   */
  public static synchronized boolean initRootVenue(Context context,
                                                   ConnectionConfig connectionConfig,
                                                   int rootVenueId) {
    // initModules calls finish() first, so every previously initialized module is destroyed and a
    // second call starts from scratch.
    initModules(context, connectionConfig.mConnectionConfigInternal);

    //synchronously load the data now
    boolean isSuccessful = DataModule.getInstance().loadRootVenue(rootVenueId);

    // The graph is generated only after a successful load. On failure the modules stay initialized
    // without a graph. A later successful Data.load regenerates it in restartModules.
    if (isSuccessful) {
      NavigationModule.getInstance().generateGraph();
    }

    return isSuccessful;
  }

  /**
   * Asynchronously initialize all modules in the sdk.
   *
   * @param context          context
   * @param connectionConfig your connection config
   * @param listener         listener that listens for a successful load of the root venue list
   *                         the root venues HAVE TO be loaded (at least one) to get any
   *                         useful data from the sdk
   */
  public static synchronized void init(final Context context,
                                       final ConnectionConfig connectionConfig,
                                       final RootVenuesLoadedListener listener) {
    // synchronized only covers queuing the task. The background thread takes the lock again for
    // initModules, so it cannot overlap a second init, initRootVenue or finish call.
    // Another queued initialization tears this one down through finish().
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        // connectionConfig is first dereferenced here, on the background thread, so a null
        // argument fails there rather than in the caller. A null listener likewise fails only once
        // a callback arrives.
        synchronized (BackspinSdk.class) {
          initModules(context, connectionConfig.mConnectionConfigInternal);
        }

        DataModule.getInstance().load(new Callback() {
          @Override
          public void onSuccess() {
            List<RootVenue> rootVenues = DatabaseModule.getInstance().getAll(RootVenue.class);

            if (rootVenues.isEmpty()) {
              // An empty root venue list is reported as NO_ROOT_VENUES_FOUND through onError, so
              // onRootVenuesLoaded is only called with at least one entry.
              onError(DataError.NO_ROOT_VENUES_FOUND);
            } else {
              listener.onRootVenuesLoaded(rootVenues);
            }
          }

          @Override
          public void onError(DataError error) {
            listener.onError(error);
          }
        });
      }
    });
  }

  /**
   * Method to initialize all modules.
   *
   * @param context                context
   * @param internalConnectionConfig internal connection config
   */
  private static void initModules(Context context,
                                  ConnectionConfigInternal internalConnectionConfig) {
    //finish running modules before initializing new ones
    finish();

    //initialize the Logger class
    Logger.init();

    Logger.i("initializing backspin-sdk");

    //initialize all modules
    NetworkModule.init(context, internalConnectionConfig);
    DatabaseModule.init(context);
    DataModule.init(context);
    AnalyticsModule.init(context);
    ScanModule.init(context);
    PositionModule.init(context);
    NavigationModule.init(context);
    SensorModule.init(context);
    ProximityModule.init(context);
    ZoneModule.init(context);
    NotificationModule.init(context);
    AssetsModule.init(context, internalConnectionConfig);

    //add all modules to the sModules list
    sModules = new LinkedList<>();
    // The order of this list, not the order of the init calls above, decides teardown: finish()
    // destroys from the end backwards, so AssetsModule goes first and NetworkModule last.
    // SensorModule is listed before ScanModule although ScanModule is initialized first, so Scan
    // is destroyed before Sensor. A new module belongs after every module it uses, so that it is
    // destroyed before them.
    sModules.add(NetworkModule.getInstance());
    sModules.add(DatabaseModule.getInstance());
    sModules.add(DataModule.getInstance());
    sModules.add(AnalyticsModule.getInstance());
    sModules.add(SensorModule.getInstance());
    sModules.add(ScanModule.getInstance());
    sModules.add(PositionModule.getInstance());
    sModules.add(NavigationModule.getInstance());
    sModules.add(ProximityModule.getInstance());
    sModules.add(ZoneModule.getInstance());
    sModules.add(NotificationModule.getInstance());
    sModules.add(AssetsModule.getInstance());
  }

  /**
   * Method to initialize all modules asynchronous and automatically loading the first
   * root venue (if multiple root venues are loaded) in the sdk.
   *
   * @param context          context
   * @param connectionConfig your connection config
   * @param listener         listener that listens for a successful load of the default root venue
   *                         the root venues HAVE TO be loaded (at least one)
   *                         to get any useful data from the sdk
   */
  public static synchronized void initWithDefaultRootVenue(
      final Context context,
      ConnectionConfig connectionConfig,
      final DataLoadedListener listener) {
    BackspinSdk.init(context, connectionConfig, new RootVenuesLoadedListener() {
      @Override
      public void onRootVenuesLoaded(List<RootVenue> list) {
        // The list is never empty here because init routes that case to onError, so get(0) cannot
        // fail. The first entry is loaded with forcedRefresh false, i.e. with the configured cache
        // interval.
        Data.load(list.get(0), false, listener);
      }

      @Override
      public void onError(DataError error) {
        // Both a failed init load and NO_ROOT_VENUES_FOUND arrive here.
        listener.onError(error);
      }
    });
  }

  /**
   * Method to check if the BackspinSdk is already initialized.
   *
   * @return if the BackspinSdk is initialized
   */
  public static synchronized boolean isInitialized() {
    //if sModules is empty or null return false
    if (sModules == null || sModules.size() == 0) {
      // finish() clears the list, so after a teardown or clean() this path is taken. From then on
      // every guard built on throwNotInitializedExceptionIfNecessary throws.
      return false;
    }

    //if on of the modules of the sdk is destroyed the complete sdk is not available
    //and therefor not initialized, return false
    for (BaseModule module : sModules) {
      if (module.isDestroyed()) {
        return false;
      }
    }

    return true;
  }

  /**
   * Throws a NotInitializedException if the BackspinSdk is not initialized.
   */
  public static void throwNotInitializedExceptionIfNecessary() {
    if(!isInitialized()) {
      throw new NotInitializedException("BackspinSdk");
    }
  }

  /**
   * Throws a NoRootVenueLoadedException if there is no root venue loaded.
   */
  public static void throwNoRootVenueLoadedExceptionIfNecessary() {
    throwNotInitializedExceptionIfNecessary();
    // The initialization check runs first, so an uninitialized sdk always reports
    // NotInitializedException, never NoRootVenueLoadedException. A null scope id is the only test
    // made here; whether a RootVenue exists for the id is not checked.
    if(DataModule.getInstance().getLoadedScopeId() == null) {
      throw new NoRootVenueLoadedException();
    }
  }

  /**
   * Finishes all backspin-sdk modules. After this an initModules call is necessary
   * to re-use the backspin-sdk.
   */
  public static synchronized void finish() {
    //return if no module was initialized
    if (sModules == null || sModules.size() == 0) {
      // This early return makes finish() a no-op when it is called twice or before any init, which
      // is the case the first time initModules calls it.
      return;
    }

    //copy sModules and reverse the copy to make sure the modules are destroyed in the correct order
    LinkedList<BaseModule> reversedModules = new LinkedList<>(sModules);
    Collections.reverse(reversedModules);

    //destroy each module in reverse order
    for (BaseModule module : reversedModules) {
      // An exception thrown by one destroy() ends the loop: later modules are not destroyed and
      // sModules is not cleared.
      module.destroy();
    }

    //clear the sModules list
    sModules.clear();
  }

  /**
   * This method finishes the sdk and deletes all created tables.
   */
  public static synchronized void clean() {
    //delete all created tables
    if(DatabaseModule.getInstance() != null) {
      // Tables are recreated and preferences wiped while DatabaseModule is still alive; finish()
      // follows because it destroys that module. commit() writes synchronously, so the preferences
      // are already empty at that point. Without an instance only finish() runs.
      DatabaseModule.getInstance().reCreateTables();
      DatabaseModule.getInstance().getSharedPreferences().edit().clear().commit();
    }

    finish();
  }

  /**
   * Enables all logs created inside the sdk.
   */
  public static void enableLogging() {
    Logger.setActive(true);
  }

  /**
   * Disables all logs created inside the sdk.
   */
  public static void disableLogging() {
    Logger.setActive(false);
  }

  /**
   * Sets the level after which the sdk should log messages.
   *
   * @param level the debug level to use
   */
  public static void setLoggingLevel(Logger.DebugLevels level) {
    Logger.setDebugLevelVisibility(level);
  }

  /**
   * The backspin-sdk analytics api
   */
  public static abstract class Analytics {

    /**
     * Returns a AnalyticsConfig which can be edited and saved afterwards
     * to configure the AnalyticsModule.
     *
     * @return the AnalyticsConfig
     */
    public static AnalyticsConfig getConfig() {
      if (AnalyticsModule.getInstance() == null) {
        throw new NotInitializedException("AnalyticsModule");
      }

      // Every call builds a new AnalyticsConfig around the module's config.
      return new AnalyticsConfig(AnalyticsModule.getInstance().getConfig());
    }

    /**
     * Returns a AnalyticsEvent instance with which an analytics event can be created.
     *
     * @param type the type of the event
     * @return AnalyticsEvent instance which can be configured
     */
    public static AnalyticsEvent createEvent(String type) {
      if (AnalyticsModule.getInstance() == null) {
        throw new NotInitializedException("AnalyticsModule");
      }

      return AnalyticsModule.getInstance().createEvent(type);
    }
  }

  /**
   * The backspin-sdk scan api
   */
  public static abstract class Scan {

    /**
     * Returns a ScanConfig so it can be edited and saved afterwards
     * to configure the ScanModule.
     *
     * @return the ScanConfig
     */
    public static ScanConfig getConfig() {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      return new ScanConfig(ScanModule.getInstance().getConfig());
    }

    /**
     * Sets the frequency (power-mode) to use for scanning.
     *
     * @param frequency new frequency to use when scanning (high, low, auto)
     */
    public static void setFrequency(ScanFrequency frequency) {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      //the scan module expects 0 for auto, 1 for low and 2 for high
      switch (frequency) {
        case AUTO:
          ScanModule.getInstance().setFrequency(0);
          break;
        case LOW:
          ScanModule.getInstance().setFrequency(1);
          break;
        case HIGH:
          ScanModule.getInstance().setFrequency(2);
          break;
      }
    }

    /**
     * Returns the frequency / power mode that is currently used for scanning.
     *
     * @return the frequency (power-mode) currently used for scanning
     */
    public static ScanFrequency getFrequency() {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      int currentFrequency = ScanModule.getInstance().getScanFrequency();
      switch (currentFrequency) {
        case 0:
          return ScanFrequency.AUTO;
        case 1:
          return ScanFrequency.LOW;
        case 2:
          return ScanFrequency.HIGH;
        // Any value outside 0..2 is reported as HIGH, so here it cannot be told apart from a real
        // HIGH setting.
        default:
          return ScanFrequency.HIGH;
      }
    }

    /**
     * Initializes the auto background scan feature for the given application.
     */
    public static void initAutoFrequency(Application application) {
      // No ScanModule check is made here, and the created instance is not kept.
      new AutoBackgroundScan(application);
    }

    /**
     * If beacons were loaded, calling this method will start finding all currently
     * available beacons.
     * Can be stopped using the {@code stop()} method.
     *
     */
    public static void start() {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      // Bluetooth is checked before the beacons are read. On a device without an adapter this only
      // logs a warning, even when no root venue is loaded. With an adapter, Data.getBeacons()
      // throws NoRootVenueLoadedException when none is loaded.
      if (BluetoothUtil.isBluetoothAvailable()) {
        // The beacon list is read from the database on every start. After a refresh, Data.load
        // restarts a running scan through this method, which then reads the new beacons.
        ScanModule.getInstance().start(Data.getBeacons());
      } else {
        Logger.Scan.w("scan could not be started because the device has no bluetooth adapter");
      }
    }

    /**
     * If beacons were loaded, calling this method will start finding all currently
     * available beacons.
     * Can be stopped using the {@code stop()} method.
     *
     * @param frequency The frequency which should be used when scanning for beacons
     */
    public static void start(ScanFrequency frequency) {
      // The frequency is applied before start() and stays applied even if start() only logs
      // because Bluetooth is missing.
      setFrequency(frequency);
      start();
    }

    /**
     * If the beacon finder was started using the {@code start()} method, calling this method
     * will stop the beacon finder.
     */
    public static void stop() {
      if(ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      ScanModule.getInstance().stop();
    }

    /**
     * Returns if the beacon finder is started.
     *
     * @return if the beacon finder is started
     */
    public static boolean isStarted() {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      return ScanModule.getInstance().isStarted();
    }

    /**
     * Add a scan update listener to listen for beacon updates.
     *
     * @param listener listener to be notified for beacons updates
     */
    public static void addUpdateListener(ScanUpdateListener listener) {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      ScanModule.getInstance().addScanUpdateListener(listener);
    }

    /**
     * Add a raw scan update listener to listen for beacon scan results.
     *
     * @param listener listener to be notified for scanned beacons
     */
    public static void addRawUpdateListener(RawScanUpdateListener listener) {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      ScanModule.getInstance().addRawScanUpdateListener(listener);
    }

    /**
     * Removes the given scan listener from the list of listeners so it is no longer notified
     * for beacon updates
     *
     * @param listener listener to be removed
     */
    public static void removeUpdateListener(ScanUpdateListener listener) {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      ScanModule.getInstance().removeScanUpdateListener(listener);
    }

    /**
     * Removes the given raw scan listener from the list of listeners so it is no longer notified
     * for beacon updates
     *
     * @param listener listener to be removed
     */
    public static void removeRawUpdateListener(RawScanUpdateListener listener) {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      ScanModule.getInstance().removeRawScanUpdateListener(listener);
    }

    /**
     * Starts advertising a beacon signal built from the given uuid, level and device uuid.
     *
     * @param uuid  a valid UUID
     * @param level the current level.
     * @param deviceUuid the device uuid
     */
    public static void startAdvertising(String uuid, int level, int deviceUuid) {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      ScanModule.getInstance().startAdvertising(uuid, level, deviceUuid);
    }

    /**
     * Stops the beacon advertising.
     */
    public static void stopAdvertising() {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      ScanModule.getInstance().stopAdvertising();
    }

    /**
     * Checks if the device is currently advertising.
     *
     * @return true if the device is advertising.
     */
    public static boolean isAdvertising() {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      return ScanModule.getInstance().isAdvertising();
    }

    /**
     * Checks if the device supports beacon advertising.
     *
     * @return true if the device supports advertising
     */
    public static boolean isAdvertisingSupported() {
      if (ScanModule.getInstance() == null) {
        throw new NotInitializedException("ScanModule");
      }

      return ScanModule.getInstance().isAdvertisingSupported();
    }
  }

  /**
   * The backspin-sdk position api
   */
  public static abstract class Position {

    /**
     * Returns the internal PositionConfig so it can be edited and saved afterwards
     * to configure the PositionModule.
     *
     * @return the PositionConfig
     */
    public static PositionConfigInternal getConfig() {
      if (PositionModule.getInstance() == null) {
        throw new NotInitializedException("PositionModule");
      }

      // Unlike the Scan, Analytics and Navigation getConfig methods, the module's config is
      // returned as it comes, without wrapping it in a separate API config object.
      return PositionModule.getInstance().getConfig();
    }

    /**
     * Starts the positioning.
     */
    public static void start() {
      if (PositionModule.getInstance() == null) {
        throw new NotInitializedException("PositionModule");
      }

      PositionModule.getInstance().start();
    }

    /**
     * Stops the positioning.
     */
    public static void stop() {
      if (PositionModule.getInstance() == null) {
        throw new NotInitializedException("PositionModule");
      }

      PositionModule.getInstance().stop();
    }

    /**
     * @return true if the position is started, otherwise false.
     */
    public static boolean isStarted() {
      if (PositionModule.getInstance() == null) {
        throw new NotInitializedException("PositionModule");
      }

      return PositionModule.getInstance().isStarted();
    }

    /**
     * Returns the latest computed position of the user.
     *
     * @return latest computed position
     */
    public static com.brinovo.android.backspin.position.model.Position getLatest() {
      if (PositionModule.getInstance() == null) {
        throw new NotInitializedException("PositionModule");
      }

      return PositionModule.getInstance().getLatestPosition();
    }

    /**
     * Add a position update listener to listen for the current position.
     *
     * @param listener listener to be notified for position updates
     */
    public static void addUpdateListener(PositionUpdateListener listener) {
      if (PositionModule.getInstance() == null) {
        throw new NotInitializedException("PositionModule");
      }

      PositionModule.getInstance().addPositionUpdateListener(listener);
    }

    /**
     * Removes the given position update listener from the list of listeners,
     * from being notified.
     *
     * @param listener listener to be removed
     */
    public static boolean removeUpdateListener(PositionUpdateListener listener) {
      if (PositionModule.getInstance() == null) {
        throw new NotInitializedException("PositionModule");
      }

      return PositionModule.getInstance().removePositionUpdateListener(listener);
    }
  }

  /**
   * The backspin-sdk navigation api
   */
  public static abstract class Navigation {

    /**
     * Creates a builder from which a NavigationTask can be created via build()
     * and started via start().
     *
     * @return the NavigationTask builder
     */
    public static NavigationTask.Builder createBuilder() {
      if (NavigationModule.getInstance() == null) {
        throw new NotInitializedException("NavigationModule");
      }

      // Only the module instance is checked; no root venue is needed to create a builder.
      return new NavigationTask.Builder();
    }

    /**
     * Returns a NavigationConfig so it can be edited and saved afterwards
     * to configure the NavigationModule.
     *
     * @return the NavigationConfig
     */
    public static NavigationConfig getConfig() {
      if (NavigationModule.getInstance() == null) {
        throw new NotInitializedException("NavigationModule");
      }

      return new NavigationConfig(NavigationModule.getInstance().getConfig());
    }

    /**
     * Will find the closet position on the path and returns a new position that is on the path.
     *
     * @param position the position to snap
     * @return the new snapped position
     */
    public static com.brinovo.android.backspin.position.model.Position snapToPath(
        com.brinovo.android.backspin.position.model.Position position) {
      // getCurrentRootVenue() throws NotInitializedException first on an uninitialized sdk. Only
      // the lat/lng of the snapped location is used. The level, config key, timestamp, accuracy
      // and movement direction all come from the input position, so snapping never changes the
      // level of the result.
      if (Data.getCurrentRootVenue() == null) {
        throw new NoRootVenueLoadedException();
      }

      //create an indoor location for original latLng and level
      IndoorLocation location = new IndoorLocation(position.getLatLng(), position.getLevel());

      //snap indoor location to navigation graph
      location = snapToPath(location);

      //build a new position with snapped lat/lng
      return new com.brinovo.android.backspin.position.model.Position(position.getConfigKey(),
          location.getLatLng(), position.getLevel(),
          position.getTimestamp(), position.getAccuracy(), position.getMovementDirection());
    }

    /**
     * Will find the closet position on the path and returns a new position that is on the path.
     *
     * @param indoorLocation the indoorLocation to snap
     * @return the new snapped indoor location
     */
    public static IndoorLocation snapToPath(IndoorLocation indoorLocation) {
      // The check requires that a RootVenue can be resolved for the loaded scope, which is
      // stricter than throwNoRootVenueLoadedExceptionIfNecessary's null-id test.
      if (Data.getCurrentRootVenue() == null) {
        throw new NoRootVenueLoadedException();
      }

      return NavigationModule.getInstance().snapToPath(indoorLocation);
    }
  }

  /**
   * The backspin-sdk sensor api
   */
  public static abstract class Sensor {

    /**
     * Returns the internal SensorConfig so it can be edited and saved afterwards
     * to configure the SensorModule.
     *
     * @return the SensorConfig
     */
    public static SensorConfigInternal getConfig() {
      if (SensorModule.getInstance() == null) {
        throw new NotInitializedException("SensorModule");
      }

      return SensorModule.getInstance().getConfig();
    }

    /**
     * Register a reader for a sensor, to request sensor updates.
     *
     * @param reader sensor reader
     * @param <T> sensor type
     * @return the sensor which updates are requested
     */
    public static<T extends BaseSensor> T registerReader(SensorReader<T> reader) {
      return SensorModule.getInstance().registerReader(reader);
    }

    /**
     * Unregister a sensor reader.
     *
     * @param reader sensor reader
     */
    public static void unregisterReader(SensorReader reader) {
      SensorModule.getInstance().unregisterReader(reader);
    }

    /**
     * Register a observer for a sensor, to request the latest sensor data.
     *
     * @param observer sensor observer
     * @return the sensor which updates are requested
     */
    public static <T extends BaseSensor> T registerObserver(SensorObserver<T> observer) {
      return SensorModule.getInstance().registerObserver(observer);
    }


    /**
     * Unregister a sensor observer.
     *
     * @param observer sensor observer
     */
    public static void unregisterObserver(SensorObserver observer) {
      SensorModule.getInstance().unregisterObserver(observer);
    }
  }

  /**
   * The backspin-sdk proximity api
   */
  public static abstract class Proximity {

    /**
     * Creates a new instance of a ProximityWatcher.
     *
     * @return a ProximityWatcher instance
     */
    public static ProximityWatcher createWatcher() {
      // Creating a watcher needs no initialized module; only addWatcher checks for
      // ProximityModule.
      return new ProximityWatcher();
    }

    /**
     * Add a ProximityWatcher to receive updates on.
     *
     * @param watcher watcher to receive updates from.
     * @return true if the {@param watcher} was added
     */
    public static boolean addWatcher(ProximityWatcher watcher) {
      if (ProximityModule.getInstance() == null) {
        throw new NotInitializedException("ProximityModule");
      }

      return ProximityModule.getInstance().addWatcher(watcher);
    }

    /**
     * Removes a ProximityWatcher from the list of ProximityWatchers.
     *
     * @param watcher watcher to be removed from the list of watchers
     * @return true if the {@param watcher} was removed
     */
    public static boolean removeWatcher(ProximityWatcher watcher) {
      if (ProximityModule.getInstance() == null) {
        throw new NotInitializedException("ProximityModule");
      }

      return ProximityModule.getInstance().removeWatcher(watcher);
    }
  }

  /**
   * The backspin-sdk zone api
   */
  public static abstract class Zone {

    /**
     * Creates a new instance of a ZoneWatcher.
     *
     * @return a ZoneWatcher instance
     */
    public static ZoneWatcher createWatcher() {
      // Creating a watcher needs no initialized module; only addWatcher checks for ZoneModule.
      return new ZoneWatcher();
    }

    /**
     * Add a ZoneWatcher to receive zone updates on.
     *
     * @param watcher watcher to receive updates from.
     * @return true if the {@param watcher} was added
     */
    public static boolean addWatcher(ZoneWatcher watcher) {
      if (ZoneModule.getInstance() == null) {
        throw new NotInitializedException("ZoneModule");
      }

      return ZoneModule.getInstance().addWatcher(watcher);
    }

    /**
     * Removes a ZoneWatcher from the list of ZoneWatchers.
     *
     * @param watcher watcher to be removed from the list of watchers
     * @return true if the {@param watcher} was removed
     */
    public static boolean removeWatcher(ZoneWatcher watcher) {
      if (ZoneModule.getInstance() == null) {
        throw new NotInitializedException("ZoneModule");
      }

      return ZoneModule.getInstance().removeWatcher(watcher);
    }
  }

  /**
   * The backspin-sdk notification api
   */
  public static abstract class Notification {

    /**
     * Starts the notification module with the loaded NotificationConfigs.
     */
    public static void start() {
      if (NotificationModule.getInstance() == null) {
        throw new NotInitializedException("NotificationModule");
      }

      // The configs are read from the database at each start, so a running module only picks up
      // newly loaded configs when restarted. Data.load does that for a module that was running.
      NotificationModule.getInstance().start(
          DatabaseModule.getInstance().getAll(NotificationConfig.class));
    }

    /**
     * Stops the notification module.
     */
    public static void stop() {
      if (NotificationModule.getInstance() == null) {
        throw new NotInitializedException("NotificationModule");
      }

      NotificationModule.getInstance().stop();
    }

    /**
     * Returns if the notification module was started.
     *
     * @return if the notification module was started
     */
    public static boolean isStarted() {
      if (NotificationModule.getInstance() == null) {
        throw new NotInitializedException("NotificationModule");
      }

      return NotificationModule.getInstance().isStarted();
    }

    /**
     * Adds a listener which is called when a remote notification was received.
     *
     * @param listener the listener to add
     */
    public static void addListener(final NotificationListener listener) {
      if (NotificationModule.getInstance() == null) {
        throw new NotInitializedException("NotificationModule");
      }

      NotificationModule.getInstance().addNotificationListener(listener);
    }

    /**
     * Removes a listener that was added using {@link Notification#addListener(NotificationListener)}.
     * If the listener was added using an anonymous inner class it has to
     * remember the instance to be removed again.
     *
     * @param listener the listener to remove
     * @return if the listener was removed
     */
    public static boolean removeListener(final NotificationListener listener) {
      if (NotificationModule.getInstance() == null) {
        throw new NotInitializedException("NotificationModule");
      }

      return NotificationModule.getInstance().removeNotificationListener(listener);
    }

    /**
     * Adds a listener which is called when a remote notification was received.
     *
     * @deprecated use {@link #addListener(NotificationListener)} instead.
     * @param listener the listener to add
     */
    @Deprecated
    public static void addListener(final OnNotificationListener listener) {
      if (NotificationModule.getInstance() == null) {
        throw new NotInitializedException("NotificationModule");
      }

      // Each call registers a new wrapper, so the caller never holds the object that is actually
      // registered. It can only be removed through removeListener(OnNotificationListener), which
      // looks the wrapper up again.
      NotificationModule.getInstance().addNotificationListener(new ApiNotificationListener(listener));
    }

    /**
     * Removes a listener that was added using {@link Notification#addListener(OnNotificationListener)}.
     * If the listener was added using an anonymous inner class it has to
     * remember the instance to be removed again.
     *
     * @deprecated use {@link #removeListener(NotificationListener) } instead.
     *
     * @param listener the listener to remove
     * @return if the listener was removed
     */
    @Deprecated
    public static boolean removeListener(final OnNotificationListener listener) {
      if (NotificationModule.getInstance() == null) {
        throw new NotInitializedException("NotificationModule");
      }

      // Wrappers are matched by reference to the original listener (==, not equals). Only the
      // first match is removed, and the method returns right away, so the list is never iterated
      // again after it was changed. If two wrappers hold the same listener, each call removes one.
      for (NotificationListener oldListener : NotificationModule.getInstance().getNotificationListeners()) {
        if (oldListener instanceof ApiNotificationListener
            && ((ApiNotificationListener) oldListener).getOldListener() == listener) {
          return NotificationModule.getInstance().removeNotificationListener(oldListener);
        }
      }

      // false when no registered wrapper holds this exact listener instance.
      return false;
    }
  }

  /**
   * All Backspin assets stuff
   * Be aware that most of these methods require a root venue to be loaded!
   */
  public static abstract class Assets {

    /**
     * Returns the user token of the assets module.
     *
     * @return the user token for zone alarms and alerts
     */
    public static String getUserToken() {
      if (AssetsModule.getInstance() == null) {
        throw new NotInitializedException("AssetsModule");
      }

      // This check also covers initialization. The AssetsModule null check above only decides
      // which NotInitializedException an uninitialized sdk reports.
      throwNoRootVenueLoadedExceptionIfNecessary();

      return AssetsModule.getInstance().getUserToken();
    }

    /**
     * Does not set anything anymore.
     *
     * @param userToken ignored
     *
     * @deprecated this method has no effect
     */
    @Deprecated
    public void setUserToken(String userToken) {
      if (AssetsModule.getInstance() == null) {
        throw new NotInitializedException("AssetsModule");
      }

      throwNoRootVenueLoadedExceptionIfNecessary();

      //do nothing
    }

    /**
     * Returns a list of all loaded zones.
     *
     * @return list of available zones
     */
    public static List<com.brinovo.android.backspin.assets.model.Zone> getZones() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return DatabaseModule.getInstance()
          .getAll(com.brinovo.android.backspin.assets.model.Zone.class, String.class);
    }

    /**
     * Returns a list of all loaded assets.
     *
     * @return list of available assets
     */
    public static List<Asset> getAssets() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return DatabaseModule.getInstance().getAll(Asset.class, String.class);
    }

    /**
     * Returns a asset by an external id.
     *
     * @param externalId ext id of the asset to get
     * @return the asset with external id {@param externalId}
     */
    public static Asset getAssetByExternalId(String externalId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      // The lookup is limited to the loaded scope id, so an asset stored under another root venue
      // is not found.
      return CollectionUtil.first(DatabaseModule.getInstance().getForEq(
          Asset.class, String.class,
          "externalId", externalId,
          DataModule.getInstance().getLoadedScopeId()));
    }

    /**
     * Returns a list of all loaded asset positions.
     *
     * @return list of available asset positions
     */
    public static List<AssetPosition> getAssetPositions() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return DatabaseModule.getInstance().getAll(AssetPosition.class, String.class);
    }

    /**
     * Returns a list of all loaded asset positions.
     *
     * @param assetIds list of asset external ids
     * @return list of available asset positions
     */
    public static List<AssetPosition> getAssetPositions(Collection<String> assetIds) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      // null and empty both yield a new, empty, modifiable list. The root-venue check above still
      // runs first, so even an empty request throws when no root venue is loaded.
      if (assetIds == null || assetIds.isEmpty()) {
        return new ArrayList<>();
      }

      List<AssetPosition> result = new ArrayList<>();

      for (String assetId : assetIds) {
        // One database lookup per id, in the iteration order of assetIds. An id given twice yields
        // its position twice. Unknown ids are only logged, so the result can be shorter than the
        // input.
        AssetPosition assetPosition = getAssetPosition(assetId);

        if (assetPosition != null) {
          result.add(assetPosition);
        } else {
          Logger.Assets.w("no asset with id " + assetId + " was found in the local database");
        }
      }

      return result;
    }

    /**
     * Returns the asset position for {@param assetId}.
     *
     * @param assetId id of the asset to get
     * @return the asset position
     */
    public static AssetPosition getAssetPosition(String assetId) {
      // Callers coming through getAssetPositions(Collection) have already passed the root-venue
      // check; this lookup itself goes straight to DatabaseModule.
      return DatabaseModule.getInstance().getForId(
          AssetPosition.class, String.class, assetId);
    }

    /**
     * Returns a list of all loaded asset zone alarms.
     *
     * @return list of available asset zone alarms
     */
    public static List<ZoneAlarm> getZoneAlarms() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return DatabaseModule.getInstance().getAll(ZoneAlarm.class, String.class);
    }

    /**
     * Returns a list of all loaded asset zone alarms for {@param assetIds}.
     *
     * @param assetIds list of asset external ids
     * @return list of available asset zone alarms for {@param assetIds}
     */
    public static List<ZoneAlarm> getZoneAlarms(Collection<String> assetIds) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      if (assetIds == null || assetIds.isEmpty()) {
        return new ArrayList<>();
      }

      List<ZoneAlarm> result = new ArrayList<>();

      for (ZoneAlarm alarm : getZoneAlarms()) {
        // Ids are compared with alarm.getAsset().getId(). An alarm whose getAsset() returns null
        // throws NullPointerException here. contains() runs once per stored alarm, so passing a
        // Set rather than a List avoids a scan of assetIds for every alarm. Result order follows
        // getZoneAlarms(), and a duplicated id never duplicates an alarm.
        if (assetIds.contains(alarm.getAsset().getId())) {
          result.add(alarm);
        }
      }

      return result;
    }

    /**
     * Returns a list of all loaded asset zone alerts.
     *
     * @return list of available asset zone alerts
     */
    public static List<ZoneAlert> getZoneAlerts() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return DatabaseModule.getInstance().getAll(ZoneAlert.class, String.class);
    }

    /**
     * Returns a list of all loaded asset zone alerts {@param assetIds}.
     *
     * @param assetIds list of asset external ids
     * @return list of available asset zone alerts {@param assetIds}
     */
    public static List<ZoneAlert> getZoneAlerts(Collection<String> assetIds) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      if (assetIds == null || assetIds.isEmpty()) {
        return new ArrayList<>();
      }

      List<ZoneAlert> result = new ArrayList<>();

      for (ZoneAlert alert : getZoneAlerts()) {
        // Same matching as for zone alarms: against alert.getAsset().getId(), one contains() per
        // stored alert, order taken from getZoneAlerts().
        if (assetIds.contains(alert.getAsset().getId())) {
          result.add(alert);
        }
      }

      return result;
    }

    /**
     * Loads all zones for the current root venue.
     *
     * @param listener listener to listen for the result of the load call
     */
    public static void loadZones(
        final DataLoadedResultListener<List<com.brinovo.android.backspin.assets.model.Zone>> listener) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      final ZoneLoader loader = new ZoneLoader();
      loader.setScopeId(DataModule.getInstance().getLoadedScopeId());
      loader.synchronize(new Callback() {
        @Override
        public void onSuccess() {
          // saveData has to run before the re-read below, otherwise the listener would see the
          // previous database contents. The listener gets every stored zone, not just
          // loader.getResult(). A null listener only skips the callback.
          loader.saveData(loader.getResult());

          if (listener != null) {
            listener.onSuccess(Assets.getZones());
          }
        }

        @Override
        public void onError(DataError error) {
          if (listener != null) {
            listener.onError(error);
          }
        }
      });
    }

    /**
     * Loads all assets for the current root venue.
     *
     * @param listener listener to listen for the result of the load call
     */
    public static void loadAssets(final DataLoadedResultListener<List<Asset>> listener) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      final AssetLoader loader = new AssetLoader();
      loader.setScopeId(DataModule.getInstance().getLoadedScopeId());
      loader.synchronize(new Callback() {
        @Override
        public void onSuccess() {
          loader.saveData(loader.getResult());

          if (listener != null) {
            listener.onSuccess(Assets.getAssets());
          }
        }

        @Override
        public void onError(DataError error) {
          if (listener != null) {
            listener.onError(error);
          }
        }
      });
    }

    /**
     * Loads the assets with the given external ids for the current root venue.
     *
     * @param externalIds list of asset external ids
     * @param listener listener to listen for the result of the load call
     */
    public static void loadAssetsByExternalId(Collection<String> externalIds,
                                              final DataLoadedResultListener<List<Asset>> listener) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      // getUserToken() repeats the initialization and root-venue checks and throws the same way.
      // The ids are sent as one JSON string built by the sdk's Gson instance; a null collection
      // becomes the JSON literal null.
      NetworkModule.getInstance()
          .getService(AssetsService.class)
          .getAssetsByExternalId(getUserToken(), Data.getCurrentRootVenue().getId(),
              NetworkModule.getInstance().getGson().toJson(externalIds))
          .enqueue(new BackspinCallback<RootScopeDataCollection<Asset>>() {
            @Override
            public void onResponse(RootScopeDataCollection<Asset> response) {
              // Unlike the loader-based methods, the listener gets exactly the response items
              // rather than a database re-read. The items are first inserted under the loaded
              // scope id.
              AssetsModule.getInstance().insertAssets(DataModule.getInstance().getLoadedScopeId(), response.getItems());

              if (listener != null) {
                listener.onSuccess(response.getItems());
              }
            }

            @Override
            public void onError() {
              if (listener != null) {
                // Every failure of this request is reported as SERVER_REQUEST_FAILED; no more
                // specific DataError reaches the listener.
                listener.onError(DataError.SERVER_REQUEST_FAILED);
              }
            }
          });
    }

    /**
     * Loads all asset positions for the current root venue.
     *
     * @param listener listener to listen for the result of the load call
     */
    public static void loadPositions(final DataLoadedResultListener<List<AssetPosition>> listener) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      final AssetPositionLoader loader = new AssetPositionLoader();
      loader.setScopeId(DataModule.getInstance().getLoadedScopeId());
      loader.synchronize(new Callback() {
        @Override
        public void onSuccess() {
          loader.saveData(loader.getResult());

          if (listener != null) {
            listener.onSuccess(Assets.getAssetPositions());
          }
        }

        @Override
        public void onError(DataError error) {
          if (listener != null) {
            listener.onError(error);
          }
        }
      });
    }

    /**
     * Loads all asset positions {@param assetIds} for the current root venue.
     *
     * @param assetIds list of asset external ids
     * @param listener listener to listen for the result of the load call
     */
    public static void loadPositions(final Collection<String> assetIds,
                                     final DataLoadedResultListener<List<AssetPosition>> listener) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      final AssetPositionLoader loader = new AssetPositionLoader();
      loader.setScopeId(DataModule.getInstance().getLoadedScopeId());
      loader.setAssetIds(assetIds);
      loader.synchronize(new Callback() {
        @Override
        public void onSuccess() {
          loader.saveData(loader.getResult());

          if (listener != null) {
            // Like loadZoneAlarms(assetIds), the result here is narrowed to assetIds. It is
            // empty for a null or empty collection and leaves out ids that have no stored
            // position.
            listener.onSuccess(Assets.getAssetPositions(assetIds));
          }
        }

        @Override
        public void onError(DataError error) {
          if (listener != null) {
            listener.onError(error);
          }
        }
      });
    }

    /**
     * Loads all asset zone alarms for the current root venue.
     *
     * @param listener listener to listen for the result of the load call
     */
    public static void loadZoneAlarms(final DataLoadedResultListener<List<ZoneAlarm>> listener) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      final ZoneAlarmLoader loader = new ZoneAlarmLoader();
      loader.setScopeId(DataModule.getInstance().getLoadedScopeId());
      loader.synchronize(new Callback() {
        @Override
        public void onSuccess() {
          loader.saveData(loader.getResult());

          if (listener != null) {
            listener.onSuccess(Assets.getZoneAlarms());
          }
        }

        @Override
        public void onError(DataError error) {
          if (listener != null) {
            listener.onError(error);
          }
        }
      });
    }

    /**
     * Loads all asset zone alarms {@param assetIds} for the current root venue.
     *
     * @param assetIds list of asset external ids
     * @param listener listener to listen for the result of the load call
     */
    public static void loadZoneAlarms(final Collection<String> assetIds,
                                      final DataLoadedResultListener<List<ZoneAlarm>> listener) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      final ZoneAlarmLoader loader = new ZoneAlarmLoader();
      loader.setScopeId(DataModule.getInstance().getLoadedScopeId());
      // The collection is copied into a new ArrayList, so a null assetIds throws
      // NullPointerException here, before any request is made.
      loader.setAssetIds(new ArrayList<>(assetIds));
      loader.synchronize(new Callback() {
        @Override
        public void onSuccess() {
          loader.saveData(loader.getResult());

          if (listener != null) {
            // The listener receives only the stored zone alarms for assetIds.
            // getZoneAlarms(assetIds) narrows the list to those ids.
            listener.onSuccess(Assets.getZoneAlarms(assetIds));
          }
        }

        @Override
        public void onError(DataError error) {
          if (listener != null) {
            listener.onError(error);
          }
        }
      });
    }

    /**
     * Loads all asset zone alerts for the current root venue.
     *
     * @param listener listener to listen for the result of the load call
     */
    public static void loadZoneAlerts(final DataLoadedResultListener<List<ZoneAlert>> listener) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      final ZoneAlertLoader loader = new ZoneAlertLoader();
      loader.setScopeId(DataModule.getInstance().getLoadedScopeId());
      loader.synchronize(new Callback() {
        @Override
        public void onSuccess() {
          loader.saveData(loader.getResult());

          if (listener != null) {
            listener.onSuccess(Assets.getZoneAlerts());
          }
        }

        @Override
        public void onError(DataError error) {
          if (listener != null) {
            listener.onError(error);
          }
        }
      });
    }

    /**
     * Create an AssetWatcher instance for the currently loaded root venue.
     *
     * @return new AssetWatcher instance
     */
    public static AssetWatcher createWatcher() {
      // The watcher gets the scope id loaded at this moment, which is null when no root venue is
      // loaded; there is no root-venue check here.
      return new AssetWatcher(DataModule.getInstance().getLoadedScopeId());
    }

    /**
     * Adds an AssetWatcher to the AssetsModule to get updates on assets, asset positions
     * and asset zone alerts / alarms
     *
     * @param watcher the AssetWatcher to add
     * @return true if the {@param watcher} was added
     */
    public static boolean addWatcher(AssetWatcher watcher) {
      if (AssetsModule.getInstance() == null) {
        throw new NotInitializedException("AssetsModule");
      }

      return AssetsModule.getInstance().addWatcher(watcher);
    }

    /**
     * Removes an AssetWatcher that was added using {@link #addWatcher(AssetWatcher)}.
     * If the watcher was added using an anonymous inner class it has to
     * remember the instance to be removed again.
     *
     * @param watcher the watcher to remove
     * @return if the watcher was removed
     */
    public static boolean removeWatcher(AssetWatcher watcher) {
      if (AssetsModule.getInstance() == null) {
        throw new NotInitializedException("AssetsModule");
      }

      return AssetsModule.getInstance().removeWatcher(watcher);
    }
  }

  /**
   * All Backspin data stuff
   */
  public static abstract class Data {

    /**
     * @return returns the last registered LoadInfo from the last load call
     */
    public static synchronized LoadInfo getLastLoadInfo() {
      throwNotInitializedExceptionIfNecessary();

      return DataModule.getInstance().getLastLoadInfo();
    }

    /**
     * Loads the data of the given root venue (or of the currently loaded root venue
     * if {@param rootVenue} is null). Running scan, position and notification modules
     * are stopped while loading and restarted after a successful load.
     *
     * @param clazz         class to load explicitly, or null to load everything
     * @param rootVenue     the root venue for which you want to load the data
     * @param cacheInterval in what interval data should be loaded from the cache
     * @param config        config to customize data loading
     * @param listener      listener for callbacks on success and error
     */
    private static synchronized void load(@Nullable Class clazz,
                                         @Nullable RootVenue rootVenue,
                                         long cacheInterval,
                                         @Nullable LoadingConfig config,
                                         final DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      // With no rootVenue the refresh targets the scope that is currently loaded, so one must be
      // loaded. With a rootVenue its own scope id is used, and nothing needs to be loaded
      // beforehand. A non-null clazz limits the refresh to that one type, passed as a one-element
      // list; null refreshes everything.
      if(rootVenue == null) {
        throwNoRootVenueLoadedExceptionIfNecessary();
      }

      //check if modules where started and stop them
      boolean scanWasStarted = Scan.isStarted();
      // Each isStarted call throws NotInitializedException when its module instance is null, so
      // these flags can only be read on a fully initialized sdk. They are taken before stopping so
      // that the success path restarts exactly the modules that were running. On error nothing is
      // restarted and those modules stay stopped.
      boolean positionWasStarted = Position.isStarted();
      boolean notificationWasStarted = Notification.isStarted();
      stopModules(scanWasStarted, positionWasStarted, notificationWasStarted);

      //refresh / load the data
      DataModule.getInstance().refresh(
          config == null ? null : config.mLoadingConfigInternal,
          rootVenue == null ? DataModule.getInstance().getLoadedScopeId() : rootVenue.getOwnScopeId(),
          cacheInterval,
          clazz != null ? Arrays.asList(clazz) : null,
          new Callback() {
            @Override
            public void onSuccess() {
              //restart modules that were running before
              restartModules(scanWasStarted, positionWasStarted, notificationWasStarted);

              // By this point the navigation graph has been regenerated and the modules have been
              // restarted. The listener can therefore query them and rely on their state straight
              // away.
              if (listener != null) {
                listener.onSuccess();
              }
            }

            @Override
            public void onError(DataError error) {
              if (listener != null) {
                listener.onError(error);
              }
            }
          });
    }

    /**
     * Loads the root venue and all its data.
     *
     * @param rootVenue     the root venue for which you want to load the data
     * @param cacheInterval in what interval data should be loaded from the cache
     * @param config        config to customize data loading
     * @param listener      listener for callbacks on success and error
     */
    public static synchronized void load(@Nullable RootVenue rootVenue,
                                         long cacheInterval,
                                         @Nullable LoadingConfig config,
                                         final DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      load(null, rootVenue, cacheInterval, config, listener);
    }

    /**
     * Loads the root venue and all its data. The force refresh parameter can be used
     * to force the usage of the network and not a cached response.
     *
     * @param rootVenue       the root venue for which you want to load the data
     * @param config          config to customize data loading
     * @param forcedRefresh   set true to force reloading data from the server
     * @param listener        listener for callbacks on success and error
     */
    public static synchronized void load(@Nullable RootVenue rootVenue,
                                         boolean forcedRefresh,
                                         @Nullable LoadingConfig config,
                                         final DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      // true maps to a cache interval of 0; false uses the configured interval. For example, if
      // getUseCacheIntervalMillis() returns 60000, false passes 60000 and true passes 0.
      long cacheInterval = forcedRefresh ? 0 :
          NetworkModule.getInstance().getConfig().getUseCacheIntervalMillis();
      load(rootVenue, cacheInterval, config, listener);
    }

    /**
     * Loads the root venue and all its data using the configured cache interval.
     *
     * @param rootVenue the root venue for which you want to load the data
     * @param config    config to customize data loading
     * @param listener  listener for callbacks on success and error
     */
    public static synchronized void load(RootVenue rootVenue,
                                         LoadingConfig config,
                                         final DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      // forcedRefresh false, so the configured cache interval applies.
      load(rootVenue, false, config, listener);
    }

    /**
     * Loads the root venue and all its data.
     *
     * @param rootVenue     the root venue for which you want to load the data
     * @param cacheInterval in what interval data should be loaded from the cache
     * @param listener      listener for callbacks on success and error
     */
    public static synchronized void load(@Nullable RootVenue rootVenue,
                                         long cacheInterval,
                                         final DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      load(rootVenue, cacheInterval, null, listener);
    }

    /**
     * Loads the root venue and all its data. The force refresh parameter can be used
     * to force the usage of the network and not a cached response.
     *
     * @param rootVenue     the rootVenue for which you want to load the data
     * @param forcedRefresh set true to force reloading data from the server
     * @param listener      listener for callbacks on success and error
     */
    public static synchronized void load(@Nullable RootVenue rootVenue,
                                         boolean forcedRefresh,
                                         @Nullable DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      load(rootVenue, forcedRefresh, null, listener);
    }

    /**
     * Loads the root venue and all its data using the configured cache interval.
     *
     * @param rootVenue     the root venue for which you want to load the data
     * @param listener      listener for callbacks on success and error
     */
    public static synchronized void load(@Nullable RootVenue rootVenue,
                                         @Nullable DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      load(rootVenue, null, listener);
    }

    /**
     * Loads Beacons only.
     *
     * @param rootVenue the desired RootVenue to synchronize with
     * @param listener  DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadBeacons(@Nullable RootVenue rootVenue,
                                                DataLoadedListener listener) {
      // Single-type loads always pass a cache interval of 0, the value forcedRefresh=true maps to,
      // so they never use the configured cache interval. A null rootVenue refreshes the loaded
      // one.
      load(Beacon.class, rootVenue, 0, null, listener);
    }

    /**
     * Loads Beacons only.
     *
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadBeacons(DataLoadedListener listener) {
      loadBeacons(null, listener);
    }

    /**
     * Loads Levels only.
     *
     * @param rootVenue      the desired RootVenue to synchronize with
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadLevels(@Nullable RootVenue rootVenue,
                                               DataLoadedListener listener) {
      load(Level.class, rootVenue, 0, null, listener);
    }

    /**
     * Loads Levels only.
     *
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadLevels(DataLoadedListener listener) {
      loadLevels(null, listener);
    }

    /**
     * Loads Navigation Graphs only.
     *
     * @param rootVenue the desired RootVenue to synchronize with
     * @param listener  DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadNavigationGraphs(@Nullable RootVenue rootVenue,
                                                         DataLoadedListener listener) {
      load(NavigationGraph.class, rootVenue, 0, null, listener);
    }

    /**
     * Loads Navigation Graphs only.
     *
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadNavigationGraphs(DataLoadedListener listener) {
      loadNavigationGraphs(null, listener);
    }

    /**
     * Loads NotificationConfigs only.
     *
     * @param rootVenue      the desired RootVenue to synchronize with
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadNotificationConfigs(@Nullable RootVenue rootVenue,
                                                            DataLoadedListener listener) {
      load(NotificationConfig.class, rootVenue, 0, null, listener);
    }

    /**
     * Loads NotificationConfigs only.
     *
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadNotificationConfigs(DataLoadedListener listener) {
      loadNotificationConfigs(null, listener);
    }

    /**
     * Loads VenueCategories only.
     *
     * @param rootVenue      the desired RootVenue to synchronize with
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadVenueCategories(@Nullable RootVenue rootVenue,
                                                        DataLoadedListener listener) {
      load(VenueCategory.class, rootVenue, 0, null, listener);
    }

    /**
     * Loads VenueCategories only.
     *
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadVenueCategories(DataLoadedListener listener) {
      loadVenueCategories(null, listener);
    }

    /**
     * Loads Venues only.
     *
     * @param rootVenue      the desired RootVenue to synchronize with
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadVenues(@Nullable RootVenue rootVenue,
                                              DataLoadedListener listener) {
      load(Venue.class, rootVenue, 0, null, listener);
    }

    /**
     * Loads Venues only.
     *
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadVenues(DataLoadedListener listener) {
      loadVenues(null, listener);
    }

    /**
     * Loads VenueOffers only.
     *
     * @param rootVenue      the desired RootVenue to synchronize with
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadVenueOffers(@Nullable RootVenue rootVenue,
                                                   DataLoadedListener listener) {
      load(VenueOffer.class, rootVenue, 0, null, listener);
    }

    /**
     * Loads VenueOffers only.
     *
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadVenueOffers(DataLoadedListener listener) {
      loadVenueOffers(null, listener);
    }

    /**
     * Loads Coupons only.
     *
     * @param rootVenue      the desired RootVenue to synchronize with
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadCoupons(RootVenue rootVenue,
                                               DataLoadedListener listener) {
      // rootVenue may be null, as loadCoupons(DataLoadedListener) passes it; then the loaded root
      // venue is refreshed.
      load(Coupon.class, rootVenue, 0, null, listener);
    }

    /**
     * Loads Coupons only.
     *
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadCoupons(DataLoadedListener listener) {
      loadCoupons(null, listener);
    }

    /**
     * Loads CouponCategories only.
     *
     * @param rootVenue      the desired RootVenue to synchronize with
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadCouponCategories(@Nullable RootVenue rootVenue,
                                                        DataLoadedListener listener) {
      load(CouponCategory.class, rootVenue, 0, null, listener);
    }

    /**
     * Loads CouponCategories only.
     *
     * @param listener DataLoadedListener for callbacks on success and error
     */
    public static synchronized void loadCouponCategories(DataLoadedListener listener) {
      loadCouponCategories(null, listener);
    }

    /**
     * Reloads the current root venue and all its data.
     * <p>
     * Note: {@link NoRootVenueLoadedException} is thrown when no root venue was loaded before
     *
     * @param cacheInterval The caching intervall (milliseconds) for the data
     * @param listener      listener for callbacks on successful load or when an
     *                      error occurred
     */
    public static synchronized void reload(long cacheInterval,
                                           DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      RootVenue rootVenue = Data.getCurrentRootVenue();

      // getCurrentRootVenue() returns null when no scope id is loaded or when no root venue is
      // found for it; both cases end here. The root venue is passed on explicitly, so the refresh
      // uses its own scope id.
      if (rootVenue == null) {
        throw new NoRootVenueLoadedException();
      }

      load(rootVenue, cacheInterval, listener);
    }

    /**
     * Reloads the current root venue and all its data.
     * <p>
     * Note: {@link NoRootVenueLoadedException} is thrown when no root venue was loaded before
     *
     * @param forcedRefresh set true to force reloading data from the server
     * @param listener      listener for callbacks on successful load or when an
     *                      error occurred
     */
    public static synchronized void reload(boolean forcedRefresh,
                                           DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      long useCacheInterval = forcedRefresh ? 0 :
          NetworkModule.getInstance().getConfig().getUseCacheIntervalMillis();
      reload(useCacheInterval, listener);
    }

    /**
     * Reloads the current root venue and all its data using the configured cache interval.
     * <p>
     * Note: {@link NoRootVenueLoadedException} is thrown when no root venue was loaded before
     *
     * @param listener listener for callbacks on successful load or when an
     *                 error occurred
     */
    public static synchronized void reload(DataLoadedListener listener) {
      throwNotInitializedExceptionIfNecessary();

      reload(false, listener);
    }

    /**
     * Returns if the data of the root venue with ID {@param rootVenueId}
     * was loaded before.
     *
     * @param rootVenueId id of the root venue
     * @return true if it was loaded before
     */
    public static boolean isCached(int rootVenueId) {
      throwNotInitializedExceptionIfNecessary();

      return DataModule.getInstance().isDataCached(rootVenueId);
    }

    /**
     * Returns if the data of {@param rootVenue} was loaded before.
     *
     * @param rootVenue root venue to check
     * @return true if it was loaded before
     */
    public static boolean isCached(RootVenue rootVenue) {
      // isCached(int) receives the root venue's own scope id, not its getId(). A null rootVenue
      // throws NullPointerException before the initialization check in isCached(int) runs.
      return isCached(rootVenue.getOwnScopeId());
    }

    /**
     * Gets the currently loaded RootVenue.
     *
     * @return the currently loaded RootVenue.
     * Note: Returns null when no root venue was loaded, before.
     */
    @Nullable
    public static RootVenue getCurrentRootVenue() {
      throwNotInitializedExceptionIfNecessary();

      Integer rootVenueId = DataModule.getInstance().getLoadedScopeId();
      // A null scope id returns null without touching the database.
      return rootVenueId == null
          ? null
          : DatabaseModule.getInstance().getRootVenue(rootVenueId);
    }

    /**
     * Returns all RootVenues
     *
     * @return all RootVenues
     */
    public static List<RootVenue> getRootVenues() {
      throwNotInitializedExceptionIfNecessary();

      return getDatabase().getAll(RootVenue.class);
    }

    /**
     * Returns root venue for given ID
     *
     * @param rootVenueId id of the root venue to get
     * @return the found root venue
     */
    public static RootVenue getRootVenue(int rootVenueId) {
      throwNotInitializedExceptionIfNecessary();

      return getDatabase().getRootVenue(rootVenueId);
    }

    /**
     * Returns all Beacons
     *
     * @return all Beacons
     */
    public static List<Beacon> getBeacons() {
      // A loaded root venue is required. Scan.start() reads this list, so starting a scan depends
      // on it.
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(Beacon.class);
    }

    /**
     * Returns all Beacons for a given RootVenue
     *
     * @param rootVenueId id of the root venue
     * @return the found beacons
     */
    public static List<Beacon> getBeacons(int rootVenueId) {
      // A root venue must be loaded even when asking for the beacons of another root venue id; the
      // same holds for every rootVenueId overload below.
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(Beacon.class, rootVenueId);
    }

    /**
     * Gets an Beacon for a given ID.
     *
     * @param beaconId ID
     * @return the Beacon
     */
    @Nullable
    public static Beacon getBeacon(int beaconId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getForId(Beacon.class, beaconId);
    }

    /**
     * Gets all Venues.
     *
     * @return all Venues
     */
    public static List<Venue> getVenues() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(Venue.class);
    }

    /**
     * Gets all Venues for a given RootVenue ID.
     *
     * @return all Venues
     */
    public static List<Venue> getVenues(int rootVenueId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(Venue.class, rootVenueId);
    }

    /**
     * Gets all Venues for a given VenueType.
     *
     * @return all Venues
     */
    public static List<Venue> getVenues(String venueType) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      // The literal "venueType" is the key getForEq compares against, so it has to stay in step
      // with how Venue stores its type.
      return getDatabase()
          .getForEq(Venue.class,
              "venueType",
              venueType);
    }

    /**
     * Gets all Venues for a given RootVenue ID and a given VenueType.
     *
     * @param rootVenueId ID
     * @param venueType VenueType
     * @return all venues for the given params
     */
    public static List<Venue> getVenues(int rootVenueId, String venueType) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase()
          .getForEq(Venue.class,
              "venueType",
              venueType,
              rootVenueId);
    }

    /**
     * Gets a Venue for a given ID.
     *
     * @param venueId ID
     * @return venue for a given ID
     */
    public static Venue getVenue(int venueId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getForId(Venue.class, venueId);
    }

    /**
     * Gets all VenueOffers.
     *
     * @return all VenueOffers
     */
    public static List<VenueOffer> getVenueOffers() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(VenueOffer.class);
    }

    /**
     * Gets all VenueOffers for a given RootVenue ID.
     *
     * @param rootVenueId ID
     * @return all VenueOffers
     */
    public static List<VenueOffer> getVenueOffers(int rootVenueId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(VenueOffer.class, rootVenueId);
    }

    /**
     * Gets all VenueOffers for a given VenueOfferType.
     *
     * @param venueOfferType VenueOfferType
     * @return all VenueOffer for the given type
     */
    public static List<VenueOffer> getVenueOffers(String venueOfferType) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      // The literal "offerType" is the key getForEq compares against, so it has to stay in step
      // with how VenueOffer stores its type.
      return getDatabase()
          .getForEq(VenueOffer.class,
              "offerType",
              venueOfferType);
    }

    /**
     * Gets all VenueOffers for a given VenueOfferType and for a given RootVenue ID
     *
     * @param rootVenueId ID
     * @param venueOfferType VenueOfferType
     * @return all VenueOffer for the given params
     */
    public static List<VenueOffer> getVenueOffers(int rootVenueId,
                                                  String venueOfferType) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase()
          .getForEq(VenueOffer.class,
              "offerType",
              venueOfferType,
              rootVenueId);
    }

    /**
     * Gets a VenueOffer for a given ID.
     *
     * @param venueOfferId ID
     * @return venue offer
     */
    public static VenueOffer getVenueOffer(int venueOfferId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getForId(VenueOffer.class, venueOfferId);
    }

    /**
     * Gets all Levels.
     *
     * @return all levels
     */
    public static List<Level> getLevels() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(Level.class);
    }

    /**
     * Gets all Levels for a given RootVenue ID.
     *
     * @param rootVenueId ID
     * @return all levels for a given rootVenue ID
     */
    public static List<Level> getLevels(int rootVenueId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(Level.class, rootVenueId);
    }

    /**
     * Gets a level for a given ID.
     *
     * @param levelId ID
     * @return Level
     */
    @Nullable
    public static Level getLevel(int levelId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getForId(Level.class, levelId);
    }

    /**
     * Gets a level for a given levelNumber.
     *
     * @param number levelNumber
     * @return Level
     */
    @Nullable
    public static Level getLevelByNumber(int number) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getLevelByNumber(number);
    }

    /**
     * Gets all Venue Categories.
     *
     * @return all venue categories
     */
    public static List<VenueCategory> getVenueCategories() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(VenueCategory.class);
    }

    /**
     * Gets a venue category for a given ID.
     *
     * @param venueCategoryId ID
     * @return Venue category
     */
    public static VenueCategory getVenueCategory(int venueCategoryId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getForId(VenueCategory.class, venueCategoryId);
    }

    /**
     * Gets all NotificationConfigs.
     *
     * @return all NotificationConfigs
     */
    public static List<NotificationConfig> getNotificationConfigs() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(NotificationConfig.class);
    }

    /**
     * Gets all NotificationConfigs for a given RootVenue ID.
     *
     * @param rootVenueId ID
     * @return all NotificationConfigs
     */
    public static List<NotificationConfig> getNotificationConfigs(int rootVenueId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(NotificationConfig.class, rootVenueId);
    }

    /**
     * Gets a NotificationConfig for a given ID.
     *
     * @param notificationConfigId ID
     * @return NotificationConfig
     */
    @Nullable
    public static NotificationConfig getNotificationConfig(int notificationConfigId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getForId(NotificationConfig.class, notificationConfigId);
    }

    /**
     * Gets all NavigationGraphs.
     *
     * @return all NavigationGraphs
     */
    public static List<NavigationGraph> getNavigationGraphs() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(NavigationGraph.class);
    }

    /**
     * Gets all NavigationGraphs for a given rootVenueId
     *
     * @return all NavigationGraphs
     */
    public static List<NavigationGraph> getNavigationGraphs(int rootVenueId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(NavigationGraph.class, rootVenueId);
    }

    /**
     * Gets a NavigationGraph for a given ID
     *
     * @param navigationGraphId ID
     * @return Navigation graph
     */
    @Nullable
    public static NavigationGraph getNavigationGraph(int navigationGraphId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getForId(NavigationGraph.class, navigationGraphId);
    }

    /**
     * Gets all Coupons.
     *
     * @return all Coupons
     */
    public static List<Coupon> getCoupons() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(Coupon.class);
    }

    /**
     * Gets all Coupons for a given RootVenue ID.
     *
     * @param rootVenueId ID
     * @return all Coupons
     */
    public static List<Coupon> getCoupons(int rootVenueId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(Coupon.class, rootVenueId);
    }

    /**
     * Gets a Coupon for a given ID.
     *
     * @param couponId ID
     * @return Coupon
     */
    @Nullable
    public static Coupon getCoupon(int couponId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getForId(Coupon.class, couponId);
    }

    /**
     * Gets all CouponCategories.
     *
     * @return all CouponCategories
     */
    public static List<CouponCategory> getCouponCategories() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getAll(CouponCategory.class);
    }

    /**
     * Gets a CouponCategory for a given ID.
     *
     * @param couponCategoryId ID
     * @return category
     */
    @Nullable
    public static CouponCategory getCouponCategory(int couponCategoryId) {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return getDatabase().getForId(CouponCategory.class, couponCategoryId);
    }

    /**
     * Creates an AccountEditor for editing the account profile. If no account
     * is logged in at the moment (accountId <= 0) null is returned.
     *
     * @return AccountEditor instance or null if no account is logged in
     */
    public static AccountEditor createAccountEditor() {
      // Only a logged-in account is required; unlike updateAccountProfile, no root venue has to be
      // loaded.
      if (!checkAccount("could not get account profile because no account is logged in")) {
        return null;
      }

      return new AccountEditor(DatabaseModule.getInstance().getAccountProfile());
    }

    /**
     * Gets the current account profile. If no account is logged in at the moment
     * (accountId <= 0) null is returned.
     *
     * @return current account profile or null if no account is logged in
     */
    public static AccountProfile getAccountProfile() {
      if (!checkAccount("could not get account profile because no account is logged in")) {
        return null;
      }

      return DatabaseModule.getInstance().getAccountProfile();
    }

    /**
     * Updates the current account profile without a callback. If no account is
     * logged in we don't update the data.
     *
     * @param accountProfile The account profile that should be updated.
     */
    public static void updateAccountProfile(final AccountProfile accountProfile) {
      updateAccountProfile(accountProfile, null);
    }

    /**
     * Updates the current account profile. If no account is logged in we don't
     * update the data.
     *
     * @param profile  the new account profile
     * @param listener an optional callback
     */
    public static void updateAccountProfile(AccountProfile profile, Callback listener) {
      // Checks run in this order: loaded root venue (throws), logged-in account, then profile id.
      // The last two only log and return, so the listener is never called on those paths. The
      // profile is written to the local database before the sync starts, so it stays stored even
      // if synchronizing fails.
      throwNoRootVenueLoadedExceptionIfNecessary();

      //do not proceed if no account is logged in
      if (!checkAccount("could not save account profile because no account is logged in")) {
        return;
      }

      //do not proceed if the profile has an invalid id
      if (profile.getId() <= 0) {
        // Profile ids of 0 or below are rejected, the same rule isValidAccountId applies to
        // account ids. A null profile reaches getId() only when an account is logged in, and then
        // throws NullPointerException.
        Logger.e("invalid account profile");
        return;
      }

      //insert account profile in local database
      getDatabase().insertAccountProfile(profile);

      //sync data to server
      ((AccountProfileLoader) new AccountProfileLoader()
          .setScopeId(getCurrentRootVenue().getOwnScopeId()))
          .synchronize(listener);
    }

    /**
     * Creates a LeafletEditor for the current root venue.
     *
     * @return LeafletEditor instance
     */
    public static LeafletEditor createLeafletEditor() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return new LeafletEditor(getCurrentRootVenue().getOwnScopeId());
    }

    /**
     * Creates a LikeEditor for editing and creation of Likes.
     *
     * @return LikeEditor instance
     */
    public static LikeEditor createLikeEditor() {
      throwNoRootVenueLoadedExceptionIfNecessary();

      return new LikeEditor(getCurrentRootVenue().getOwnScopeId());
    }

    /**
     * Gets the database
     *
     * @return database
     */
    private static DatabaseModule getDatabase() {
      throwNotInitializedExceptionIfNecessary();

      return DatabaseModule.getInstance();
    }

    /**
     * validates and account
     *
     * @param invalidAccountMsg msg to log when there is an invalid accountId
     * @return true if there is a valid account
     */
    private static boolean checkAccount(String invalidAccountMsg) {
      // Logs at error level and returns false when getAccountId() is 0 or negative.
      if (!isValidAccountId(getAccountId())) {
        Logger.e(invalidAccountMsg);
        return false;
      }

      return true;
    }

    /**
     * @return Currently active account ID
     */
    public static int getAccountId() {
      return DataModule.getInstance().getAccountId();
    }

    /**
     * @return App ID associated with an account
     */
    public static int getAppId() {
      return DataModule.getInstance().getAppId();
    }

    /**
     * Helper method to stop modules which were running before loading new data.
     *
     * @param scan         scan module running
     * @param position     position module running
     * @param notification notification module running
     */
    private static void stopModules(boolean scan, boolean position, boolean notification) {
      // Stops in the order scan, position, notification. Each call repeats its own module check
      // and throws if that module instance is null.
      if (scan) Scan.stop();
      if (position) Position.stop();
      if (notification) Notification.stop();
    }

    /**
     * Helper method to re-start modules which were running before loading new data.
     *
     * @param scan         scan module running
     * @param position     position module running
     * @param notification notification module running
     */
    private static void restartModules(boolean scan, boolean position, boolean notification) {
      //re-generate the navigation graph
      NavigationModule.getInstance().generateGraph();

      //re-start modules
      if (scan && ActivityCompat.checkSelfPermission(ScanModule.getInstance().getApplicationContext(),
          Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        // Scan restarts only while ACCESS_FINE_LOCATION is granted. If the permission was revoked
        // during the load, a scan that was running stays stopped and no error reaches the
        // listener. Scan.start() reads the beacons again, so the restarted scan uses the freshly
        // loaded ones.
        Scan.start();
      }

      // Position restarts after scan, and both only after the navigation graph has been
      // regenerated.
      if (position) Position.start();

      if (notification) {
        if (NotificationModule.getInstance() == null) {
          throw new NotInitializedException("NotificationModule");
        }

        // The module is restarted with the configs now in the database, the same way
        // Notification.start() does it.
        NotificationModule.getInstance().start(
            DatabaseModule.getInstance().getAll(NotificationConfig.class));
      }
    }

    /**
     * Checks if an {@param accountId} is valid.
     *
     * @return true if valid otherwise false
     */
    public static boolean isValidAccountId(int accountId) {
      // Any positive id is valid; 0 and every negative value are not.
      return accountId > 0;
    }
  }
}
