/*
 * Singleton that keeps named position configurations and connects each one to the scan module.
 * Each name maps to a ConfigHolder that holds that config's listeners, its calculator, and its
 * latest and fake positions. init creates the instance with a "default" config. start gives every
 * holder a calculator and registers the holder as a scan listener under its name. Scan results
 * then flow from ConfigHolder.onScanUpdate into onScanUpdate, through the holder's calculator, and
 * out to that config's position listeners. A background-mode change rebuilds all calculators, and
 * configs can be added, replaced or removed while running.
 */
package com.brinovo.android.backspin.position;

import android.content.Context;
import android.os.AsyncTask;

import com.brinovo.android.backspin.analytics.AnalyticsModule;
import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.position.arthas.AdaptivePositionCalculator;
import com.brinovo.android.backspin.position.arthas.BackgroundPositionCalculator;
import com.brinovo.android.backspin.position.arthas.PositionCalculator;
import com.brinovo.android.backspin.position.arthas.DefaultPositionCalculator;
import com.brinovo.android.backspin.position.config.PositionConfigInternal;
import com.brinovo.android.backspin.position.listener.PositionUpdateListener;
import com.brinovo.android.backspin.position.model.Position;
import com.brinovo.android.backspin.scan.ScanModule;
import com.brinovo.android.backspin.scan.listener.OnBackgroundModeChangedListener;
import com.brinovo.android.backspin.scan.listener.ScanUpdateListener;
import com.brinovo.android.backspin.scan.model.BeaconScanResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PositionModule extends BaseModule implements OnBackgroundModeChangedListener {
    /**
     * Set by init and cleared by destroy, so getInstance returns null before init and after
     * destroy.
     */
    private static PositionModule instance;

    /**
     * Keyed by config name. resetConfig swaps in a new map, so holders taken from the old map no
     * longer belong to the module.
     */
    private Map<String, ConfigHolder> configs = new HashMap<>();
    /**
     * Guards scan callbacks and listener notification. While false, holders created by addConfig
     * have no calculator until start runs.
     */
    private boolean started;

    /**
     * Get the position module for further setup
     */
    public static PositionModule getInstance() {
        return instance;
    }

    private PositionModule() {

    }

    /**
     * Init the positioning module,
     * but might not be started yet,
     * which is done by the start() function
     */
    public static void init(final Context context) {
        // A second init without destroy throws. destroy clears the instance so init may run again.
        if (instance != null) {
            throw new AlreadyInitializedException("PositionModule");
        }
        Logger.Position.i("initializing position module");
        instance = new PositionModule();
        instance.setContext(context);
        // started is still false here, so this only creates the "default" holder and does not
        // touch ScanModule.
        instance.resetConfig();
    }

    @Override
    public final synchronized void destroy() {
        // Stopping first unregisters every holder from ScanModule and stops its calculator before
        // the singleton reference is dropped.
        stop();
        instance = null;
        super.destroy();
    }

    public final Set<String> getConfigKeys() {
        // This is the map's live key view, so removing keys through it also removes holders
        // without stopping them.
        return configs.keySet();
    }

    public final PositionConfigInternal getConfig(final String name) {
        // An unknown name makes get return null, so dereferencing .config throws
        // NullPointerException.
        return configs.get(name).config;
    }

    public final PositionConfigInternal getConfig() {
        return getConfig("default");
    }

    /**
     * The listener list is read before put replaces the holder, and the same list object is moved
     * into the new holder. Listeners therefore survive a replace, while the latest and fake
     * positions do not.
     */
    public final void addConfig(final String configName, final PositionConfigInternal config) {
        // @formatter:off
        List<PositionUpdateListener> oldListeners = (configs != null && configs.containsKey(configName)) ?
                configs.get(configName).listeners : null;
        // @formatter:on
        final ConfigHolder oldHolder = configs.put(configName, new ConfigHolder(configName, config));
        // The replaced holder must be stopped and unregistered while it is still referenced here.
        // Otherwise its calculator and scan listener would keep running detached from the map.
        if (started && oldHolder != null) {
            stopHolder(configName, oldHolder);
        }

        if (oldListeners != null) {
            configs.get(configName).listeners = oldListeners;
        }

        // When running, the new holder gets a calculator before it is registered for scan updates
        // under the same name.
        if (started) {
            startCalculator(configName, configs.get(configName));
            ScanModule.getInstance().addScanUpdateListener(configName, configs.get(configName));
        }
    }

    /**
     * Returns the stored object itself. Flags that calculators re-read on every calculation take
     * effect at once. Values read in calculator constructors apply only when a calculator is next
     * created.
     */
    public final PositionConfigInternal addConfig(final String configName) {
        final PositionConfigInternal config = new PositionConfigInternal();
        addConfig(configName, config);
        return config;
    }

    public final void removeConfig(final String configName) {
        // Unknown names are a no-op. The removed holder's listeners are dropped with it.
        final ConfigHolder holder = configs.remove(configName);
        if (started && holder != null) {
            stopHolder(configName, holder);
        }
    }

    /**
     * Only the "default" listeners survive a reset. Every other config, along with its listeners
     * and positions, is discarded.
     */
    public final void resetConfig() {
        // @formatter:off
        List<PositionUpdateListener> oldListeners =
                (configs != null && configs.containsKey("default")) ?
                configs.get("default").listeners : null;
        // @formatter:on
        if (started) {
            for (Map.Entry<String, ConfigHolder> entry : configs.entrySet()) {
                stopHolder(entry.getKey(), entry.getValue());
            }
        }
        configs = new HashMap<>();
        // With the map empty, addConfig finds no old listeners, so they are reattached below. When
        // running, addConfig also starts the new calculator and registers the holder.
        addConfig("default", new PositionConfigInternal());

        if (oldListeners != null) {
            configs.get("default").listeners = oldListeners;
        }
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Start the positioning
     */
    public final void start() {
        // A repeated start is a no-op.
        if (started) {
            return;
        }

        // Reachable after removeConfig has removed every name.
        if (configs.size() == 0) {
            throw new UnsupportedOperationException("can not start positioning without configuration");
        }

        // The scan module must exist and not be destroyed. If it merely is not started, this only
        // logs a warning.
        if (ScanModule.getInstance() == null || ScanModule.getInstance().isDestroyed()) {
            throw new UnsupportedOperationException("can not start positioning without active scan module");
        }

        if (!ScanModule.getInstance().isStarted()) {
            Logger.Position.w("scan module was not started");
        }

        // started is set only after setup, so scan updates that arrive during setup are dropped by
        // onScanUpdate.
        startCalculators();
        addScanListeners();

        // Background-mode changes rebuild calculators through onBackgroundModeChanged.
        ScanModule.getInstance().addOnBackgroundModeChangedListener(this);

        started = true;

        Logger.Position.i("started positioning");
    }

    /**
     * Stop the positioning
     */
    public final void stop() {
        if (!started) {
            return;
        }

        ScanModule.getInstance().removeOnBackgroundModeChangedListener(this);

        // Does the same as stopHolder for every holder. Listeners, latest and fake positions stay,
        // so a later start resumes with them.
        for (Map.Entry<String, ConfigHolder> entry : configs.entrySet()) {
            entry.getValue().calculator.stop();
            entry.getValue().calculator = null;
            ScanModule.getInstance().removeScanUpdateListener(entry.getKey(), entry.getValue());
        }

        Logger.Position.i("stop positioning");

        started = false;
    }

    /**
     * Called by each holder with its own name. A fake position replaces calculation and is
     * published even for an empty scan list. Empty results skip calculation and keep the previous
     * latest position.
     */
    public final void onScanUpdate(final String configName, final List<BeaconScanResult> scanResults) {
        if (!started) {
            return;
        }

        boolean hasFakePosition = getFakePosition(configName) != null;
        if (hasFakePosition) {
            publishFakePosition(configName);
            return;
        }

        final ConfigHolder configHolder;
        final Position position;

        Logger.Position.v("triggering calculation...");

        configHolder = configs.get(configName);

        if (!scanResults.isEmpty()) {
            position = configHolder.calculator.calculate(scanResults);

            // A null result means the calculator filtered everything out or its publish throttle
            // held this round back, so nothing is published.
            if (position != null) {
                configHolder.latestPosition = position;
                Logger.Position.i("final position:\n" + configHolder.latestPosition.toString());

                // The analytics event is sent only for calculated positions, never for fake ones.
                AnalyticsModule.getInstance().createEvent("location_updated")
                        .setIndoorLocation(configHolder.latestPosition.getIndoorLocation())
                        .enqueue();

                notifyListeners(configName, configHolder.latestPosition);
            }
        }
    }

    /**
     * Runs synchronously on the thread delivering the scan update, unlike setFakePosition, which
     * notifies on a background task.
     */
    private void publishFakePosition(final String configName) {
        Logger.Position.v("using fake position instead on calculation");

        configs.get(configName).latestPosition = getFakePosition(configName);
        Logger.Position.i("final position:\n" + configs.get(configName).latestPosition.toString());
        notifyListeners(configName, configs.get(configName).latestPosition);
    }

    public final Position getLatestPosition(final String configName) {
        // Null until a position is produced. Unknown names throw NullPointerException.
        return configs.get(configName).latestPosition;
    }

    public final Position getLatestPosition() {
        return getLatestPosition("default");
    }

    public final Position getFakePosition(final String configName) {
        return configs.get(configName).fakePosition;
    }

    public final Position getFakePosition() {
        return getFakePosition("default");
    }

    /**
     * Set a fake position, which is published on each scan update,
     * instead of calculating a new position.
     */
    public final void setFakePosition(final String configName, final Position fakePosition) {
        // Passing null only clears the fake position. latestPosition keeps the last fake value
        // until a calculated position replaces it.
        configs.get(configName).fakePosition = fakePosition;

        if (fakePosition != null) {
            final ConfigHolder configHolder = configs.get(configName);
            // The listener list and the started flag are captured now, so the background task uses
            // the state at call time even if listeners or started change afterwards.
            final List<PositionUpdateListener> listeners = new LinkedList<>(configHolder.listeners);
            final boolean notify = started;
            Logger.Position.v("using fake position instead on calculation");
            // latestPosition changes immediately, even when the module is not started.
            configHolder.latestPosition = fakePosition;
            // AsyncTask.execute runs the runnable on a background executor, so listeners here are
            // called off the caller's thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.Position.i("final position:\n" + fakePosition.toString());
                    if (notify) {
                        for (PositionUpdateListener listener : listeners) {
                            listener.onPositionUpdate(fakePosition);
                        }
                    }
                }
            });
        }
    }

    public final void setFakePosition(final Position fakePosition) {
        setFakePosition("default", fakePosition);
    }

    private void startCalculators() {
        for (Map.Entry<String, ConfigHolder> entry : configs.entrySet()) {
            startCalculator(entry.getKey(), entry.getValue());
        }
    }

    private void startCalculator(final String configName, final ConfigHolder configHolder) {
        // The previous calculator is stopped before being replaced. For the adaptive calculator,
        // stop unregisters its movement sensor.
        if (configHolder.calculator != null) {
            configHolder.calculator.stop();
        }

        // Background mode takes priority: in background the adaptive flag is ignored.
        if (ScanModule.getInstance().isInBackgroundMode()) {
            configHolder.calculator = new BackgroundPositionCalculator(configName);
        } else if (configHolder.config.isUsingAdaptiveCalculation()) {
            configHolder.calculator = new AdaptivePositionCalculator(configName);
        } else {
            configHolder.calculator = new DefaultPositionCalculator(configName);
        }
        // Calculator constructors read the config through getInstance, which init has already set.
        configHolder.calculator.start();
    }

    private void stopHolder(final String configName, final ConfigHolder holder) {
        // Expects a calculator to exist, which holds only while started. Both callers check
        // started first.
        holder.calculator.stop();
        holder.calculator = null;
        ScanModule.getInstance().removeScanUpdateListener(configName, holder);
    }

    private void addScanListeners() {
        for (Map.Entry<String, ConfigHolder> entry : configs.entrySet()) {
            ScanModule.getInstance().addScanUpdateListener(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final void onBackgroundModeChanged(final boolean enabled) {
        // Ignored while stopped. start picks the calculator for whatever mode is current.
        if (!isStarted()) {
            return;
        }
        // Every holder gets a new calculator chosen for the new mode.
        startCalculators();
    }

    public final void addPositionUpdateListenerForEachConfig(final PositionUpdateListener listener) {
        // Only configs present now receive the listener. A config added later does not, though
        // replacing an existing name keeps it.
        for (Map.Entry<String, ConfigHolder> entry : configs.entrySet()) {
            addPositionUpdateListener(entry.getKey(), listener);
        }
    }

    public final void addPositionUpdateListener(final String configName, final PositionUpdateListener listener) {
        // Duplicates are allowed, so a listener added twice is notified twice.
        configs.get(configName).listeners.add(listener);
    }

    public final void addPositionUpdateListener(final PositionUpdateListener listener) {
        addPositionUpdateListener("default", listener);
    }

    public final void removePositionUpdateListenerForEachConfig(final PositionUpdateListener listener) {
        for (Map.Entry<String, ConfigHolder> entry : configs.entrySet()) {
            removePositionUpdateListener(entry.getKey(), listener);
        }
    }

    public final boolean removePositionUpdateListener(final String configName, final PositionUpdateListener listener) {
        // List.remove drops only the first occurrence and returns false if the listener is absent.
        return configs.get(configName).listeners.remove(listener);
    }

    public final boolean removePositionUpdateListener(final PositionUpdateListener listener) {
        return removePositionUpdateListener("default", listener);
    }

    private void notifyListeners(final String configName, final Position position) {
        // Also covers calls from publishFakePosition when not started.
        if (!started) {
            return;
        }

        // copy the listeners in a separate list, so if a new listener is added in onPositionUpdate()
        // of one listener, a ConcurrentModificationException is not thrown.
        for (PositionUpdateListener listener : new LinkedList<>(configs.get(configName).listeners)) {
            listener.onPositionUpdate(position);
        }
    }

    /**
     * One per config name. It is the object registered with ScanModule, and it forwards scan
     * results to the enclosing module along with its name.
     */
    public final class ConfigHolder implements ScanUpdateListener {
        private PositionModule owner;

        private List<PositionUpdateListener> listeners;
        /**
         * Null while the module is stopped. startCalculator and stopHolder set and clear it.
         */
        private PositionCalculator calculator;
        private PositionConfigInternal config;
        private String configName;
        private Position latestPosition;

        /**
         * Fake position, which is published on each scan update,
         * instead of calculating a new position.
         */
        private Position fakePosition;

        public ConfigHolder(final String configName, final PositionConfigInternal config) {
            owner = PositionModule.this;

            this.configName = configName;
            this.config = config;
            // A fresh empty list. addConfig and resetConfig may replace it with the previous
            // holder's list.
            this.listeners = new LinkedList<>();
        }

        @Override
        public final void onScanUpdate(final List<BeaconScanResult> scanResults) {
            owner.onScanUpdate(configName, scanResults);
        }
    }
}
