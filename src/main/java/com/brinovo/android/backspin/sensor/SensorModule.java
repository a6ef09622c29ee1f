package com.brinovo.android.backspin.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.sensor.abstracts.BaseSensor;
import com.brinovo.android.backspin.sensor.abstracts.SensorObserver;
import com.brinovo.android.backspin.sensor.abstracts.SensorReader;
import com.brinovo.android.backspin.sensor.config.SensorConfigInternal;
import com.brinovo.android.backspin.sensor.implementations.AltitudeSensor;
import com.brinovo.android.backspin.sensor.implementations.MovementSensor;
import com.brinovo.android.backspin.sensor.implementations.OrientationSensor;
import com.brinovo.android.backspin.sensor.implementations.WalkingSensorAccelerationPeak;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton. Each config key owns its own set of sensor instances, so the same sensor
 * class under two keys means two separate objects with separate listeners.
 */
public class SensorModule extends BaseModule {

    private static SensorModule instance;

    private SensorManager sensorManager;

    private HashMap<Integer, Boolean> sensorAvailability;
    private Map<String, ConfigDependent> configs;

    /**
     * Initializes the module. Should be called directly in the startup phase of the app
     *
     * @param context the android root context
     */
    public static void init(Context context) {
        // A second init without destroy throws. destroy clears the instance so init can run again.
        if (instance != null)
            throw new AlreadyInitializedException("SensorModule");

        Logger.Sensor.i("initializing sensor-module");

        instance = new SensorModule();
        instance.setContext(context);

        // Must be set before resetConfig, because addConfig hands this manager to every sensor it
        // builds.
        instance.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        instance.sensorAvailability = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        instance.sensorAvailability.put(Sensor.TYPE_ACCELEROMETER, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER));
        instance.sensorAvailability.put(Sensor.TYPE_GYROSCOPE, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE));
        instance.sensorAvailability.put(Sensor.TYPE_MAGNETIC_FIELD, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS));
        instance.sensorAvailability.put(Sensor.TYPE_PRESSURE, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER));
        // The derived entries read the entries above them. Moving them before their inputs would
        // unbox a null Boolean and throw.
        instance.sensorAvailability.put(Sensor.TYPE_ROTATION_VECTOR,
                instance.sensorAvailability.get(Sensor.TYPE_GYROSCOPE)
                        && instance.sensorAvailability.get(Sensor.TYPE_MAGNETIC_FIELD)
                        && instance.sensorAvailability.get(Sensor.TYPE_ACCELEROMETER));
        instance.sensorAvailability.put(Sensor.TYPE_GRAVITY, instance.sensorAvailability.get(Sensor.TYPE_ACCELEROMETER)
                && instance.sensorAvailability.get(Sensor.TYPE_GYROSCOPE));


        // Creates the "default" entry that all key-less overloads rely on.
        instance.resetConfig();
    }

    /**
     * Destroys the module. Should ideally be called in the termination phase of the app
     */
    @Override
    public synchronized void destroy() {
        // Clearing the instance makes sensor callbacks that check getInstance() return early.
        instance = null;
        super.destroy();
    }

    /**
     * Returns the Instance of the SensorModule.
     *
     * @return module's instance
     */
    public static SensorModule getInstance() {
        return instance;
    }

    /**
     * Derives all config keys listed for sensor requests.
     *
     * @return set of config keys
     */
    public Set<String> getConfigKeys() {
        return configs.keySet();
    }

    /**
     * Derives config to given key.
     *
     * @return config
     */
    public SensorConfigInternal getConfig(String configKey) {
        // An unknown key, including "default" after removeConfig("default"), throws
        // NullPointerException here.
        return configs.get(configKey).config;
    }

    /**
     * Derives default config.
     *
     * @return default config
     */
    public SensorConfigInternal getConfig() {
        return getConfig("default");
    }

    /**
     * Adds a new config to the config map.
     *
     * @param configKey key to new config
     * @param config    config
     */
    public void addConfig(String configKey, SensorConfigInternal config) {
        // Every config gets fresh sensors bound to that same config object. Later setter calls on
        // the config therefore reach its sensors.
        ConfigDependent newConfigDependent = new ConfigDependent(config);
        newConfigDependent.sensors = new ArrayList<>();
        newConfigDependent.sensors.add(new AltitudeSensor(sensorManager, newConfigDependent.config));
        newConfigDependent.sensors.add(new MovementSensor(sensorManager, newConfigDependent.config));
        newConfigDependent.sensors.add(new WalkingSensorAccelerationPeak(sensorManager, newConfigDependent.config));
        newConfigDependent.sensors.add(new OrientationSensor(sensorManager, newConfigDependent.config));
        // An existing key is replaced, together with the sensor instances it held.
        configs.put(configKey, newConfigDependent);
    }

    /**
     * Adds a new config to the config map with provided key.
     * A default config will be added and returned for further configuring.
     *
     * @param configKey key to new config
     */
    public SensorConfigInternal addConfig(String configKey) {
        SensorConfigInternal newConfig = new SensorConfigInternal();
        addConfig(configKey, newConfig);
        return newConfig;
    }

    /**
     * Removes the config of given key.
     *
     * @param configKey key
     */
    public void removeConfig(String configKey) {
        configs.remove(configKey);
    }

    /**
     * Resets the configs to a new default set.
     */
    public void resetConfig() {
        // Discards every keyed config and its sensors, leaving only a fresh "default".
        configs = new HashMap<>();
        addConfig("default", new SensorConfigInternal());
    }

    /**
     * Registers the given reader to the sensor of the config with the given key.
     *
     * @param requestKey name to use to derive specific configuration
     * @param reader     to be registered to underlying sensor
     * @return underlying BaseSensor object to allow direct configuring if needed
     */
    public <T extends BaseSensor> T registerReader(String requestKey, SensorReader<T> reader) {
        // Returns null and registers nothing when no sensor of this config matches the reader's
        // type argument. The cast is unchecked, so a mismatch surfaces only at the caller.
        T sensor = (T) findSensor(requestKey, reader.getClass());
        if (sensor != null)
            sensor.startReading(reader);
        return sensor;
    }

    /**
     * Registers the given reader to the sensor of the default config.
     *
     * @param reader to be registered to underlying sensor
     * @return underlying BaseSensor object to allow direct configuring if needed
     */
    public <T extends BaseSensor> T registerReader(SensorReader<T> reader) {
        return registerReader("default", reader);
    }

    /**
     * Will unsubscribe a specified reader from the config given config key
     *
     * @param requestKey name to use to derive specific configuration
     * @param reader     object to be unsubscribed
     */
    public void unregisterReader(String requestKey, SensorReader reader) {
        // Throws NullPointerException if the reader's type matches no sensor of this config.
        findSensor(requestKey, reader.getClass()).stopReading(reader);
    }

    /**
     * Will unsubscribe a specified reader from the default config
     *
     * @param reader object to be unsubscribed
     */
    @SuppressWarnings("WeakerAccess")
    public void unregisterReader(SensorReader reader) {
        unregisterReader("default", reader);
    }

    /**
     * Registers the given observer to the sensor of the config with the given key.
     *
     * @param requestKey name to use to derive specific configuration
     * @param observer   to be registered to underlying sensor
     * @return underlying BaseSensor object to allow direct configuring if needed
     */
    public <T extends BaseSensor> T registerObserver(String requestKey, SensorObserver<T> observer) {
        T sensor = (T) findSensor(requestKey, observer.getClass());
        if (sensor != null)
            sensor.startObserving(observer);
        return sensor;
    }

    /**
     * Registers the given observer to the sensor of the default config.
     *
     * @param observer to be registered to underlying sensor
     * @return underlying BaseSensor object to allow direct configuring if needed
     */
    public <T extends BaseSensor> T registerObserver(SensorObserver<T> observer) {
        return registerObserver("default", observer);
    }

    /**
     * Will unsubscribe a specified observer from the config given config key
     *
     * @param requestKey name to use to derive specific configuration
     * @param observer   object to be unsubscribed
     */
    public void unregisterObserver(String requestKey, SensorObserver observer) {
        // Throws NullPointerException if the observer's type matches no sensor of this config.
        findSensor(requestKey, observer.getClass()).stopObserving(observer);
    }

    /**
     * Will unsubscribe a specified observer from the default config
     *
     * @param observer object to be unsubscribed
     */
    public void unregisterObserver(SensorObserver observer) {
        unregisterObserver("default", observer);
    }

    /**
     * @return Returns true if there is a sensor with the given type that is available on the current device.
     */
    public boolean isSensorAvailable(int sensorType) {
        // Sensor types not recorded in init count as unavailable.
        Boolean available = sensorAvailability.get(sensorType);
        if (available != null)
            return available;
        else
            return false;
    }

    // Internal Helper functions

    // Picks the sensor of the given config whose class matches a type argument of the listener's generic interfaces
    private BaseSensor findSensor(String requestKey, Class clss) {
        // Only interfaces declared directly on the listener's own class are inspected. Listeners
        // that inherit the interface from a superclass therefore resolve to null.
        for (Type genericInterface : clss.getGenericInterfaces()) {
            if (genericInterface instanceof ParameterizedType) {
                Type[] genericTypes = ((ParameterizedType) genericInterface).getActualTypeArguments();
                for (Type genType : genericTypes) {
                    // A wildcard or type-variable argument is not a Class, and this cast throws
                    // ClassCastException.
                    Class implementationType = (Class) genType;

                    // An unknown requestKey throws NullPointerException here.
                    for (BaseSensor sensor : configs.get(requestKey).sensors) {
                        // Matches when the type argument is the sensor's class or a subclass of
                        // it. The first hit in list order wins: Altitude, Movement, Walking,
                        // Orientation.
                        if (sensor.getClass().isAssignableFrom(implementationType))
                            return sensor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Pairs one config with the sensor instances built from it. addConfig replaces the list
     * created here.
     */
    public class ConfigDependent {
        private SensorConfigInternal config;
        private List<BaseSensor> sensors;

        public ConfigDependent(SensorConfigInternal config) {
            this.config = config;
            this.sensors = new LinkedList<>();
        }
    }

}
