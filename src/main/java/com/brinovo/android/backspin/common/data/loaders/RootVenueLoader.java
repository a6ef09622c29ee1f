package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.collection.RootVenues;
import com.brinovo.android.backspin.common.model.venue.RootVenue;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.network.services.BackspinCallback;
import com.brinovo.android.backspin.common.network.services.RootVenueService;
import com.brinovo.android.backspin.common.utils.DateUtil;
import com.brinovo.android.backspin.common.utils.android.NetworkUtil;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * This class does request the entity {@link RootVenue} and stores it in the database.
 * Calls to {@link #refresh(Callback)} will result in actual server requests, following these rules:
 * <ul>
 * <li>If the network is down, but {@link RootVenue} items are cached, the {@link Callback} will succeed.</li>
 * <li>If the network is down, and no {@link RootVenue} items are cached, the {@link Callback}
 * will return an {@link DataError} indicating that the network is not available.</li>
 * <li>If {@link RootVenue} items are cached and the configured cache interval is not reached yet,
 * no server request will occur.
 * The internal cache interval is reset after a successful server response.</li>
 * </ul>
 */
public class RootVenueLoader extends BaseLoader<RootVenue> {

    /**
     * Denotes the key of the preference that contains the
     * timestamp of the last synchronization of root venues.
     */
    public static final String PREF_LAST_MODIFIED = "lastModifiedRootVenues";

    /**
     * This names the preference holding the time of the last successful server response, which the
     * cache interval is measured from.
     */
    public static final String PREF_USE_CACHE_INTERVAL_FOR_ROOTVENUES = "useCacheIntervalForRootVenues";

    @Override
    public Class<RootVenue> getModelClass() {
        return RootVenue.class;
    }

    /**
     * Tries to refresh the cache of all {@link RootVenue} items.<br/>
     * The cache of root venue items is refreshed with a server request if:
     * <ul>
     * <li>The network is available,</li>
     * <li>no root venues are cached or the configured cache interval has been reached.</li>
     * </ul>
     *
     * @param callback Callback when the refresh is finished.
     */
    public void refresh(Callback callback) {
        // Network is checked first, so when offline the cache interval is never consulted.
        if (!checkNetwork(callback)) {
            return;
        }

        // A request is skipped only while the interval is running and data has been synced before.
        if (!checkCacheInterval(callback)) {
            return;
        }

        requestFromServerAndSave(callback);
    }

    private boolean checkNetwork(Callback callback) {
        // Check if network is available.
        if (!NetworkUtil.isNetworkAvailable(DataModule.getInstance().getApplicationContext())) {
            // The last-modified preference doubles as the marker for cached root venues: 0 means
            // never synced.
            if (getLastModifiedOfRootVenuesFromSharedPreferences() <= 0L) {
                Logger.Network.e("network is not available and root venues are not cached");
                if (callback != null) {
                    callback.onError(DataError.NETWORK_NOT_AVAILABLE);
                }
            } else {
                Logger.Network.i("network is not available but root venues are cached");
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            return false;
        }

        return true;
    }

    private boolean checkCacheInterval(Callback callback) {
        // An expired interval or no stored last-modified value forces a server request.
        if (!isUseCacheIntervalReached() && getLastModifiedOfRootVenuesFromSharedPreferences() > 0L) {
            Logger.Network.i("no need to update root venues");
            if (callback != null) {
                callback.onSuccess();
            }
            return false;
        }

        return true;
    }

    private void requestFromServerAndSave(final Callback callback) {
        // The stored last-modified time is sent, or new Date(0L) when nothing is stored.
        NetworkModule.getInstance().getService(RootVenueService.class).getRootVenues(
                DateUtil.toBackspinFormat(new Date(getLastModifiedOfRootVenuesFromSharedPreferences())),
                null).enqueue(new BackspinCallback<RootVenues>() {

            @Override
            public void onResponse(RootVenues data) {
                saveData(data);
                // The interval restarts only after a successful response, so a failed request is
                // retried on the next refresh.
                setUseCacheInterval();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError() {
                // Previously synced data turns a failed request into success. With nothing synced,
                // the caller gets SERVER_REQUEST_FAILED.
                if (getLastModifiedOfRootVenuesFromSharedPreferences() > 0L) {
                    // use old rootVenue data
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // no old rootVenue data available
                    if (callback != null) {
                        callback.onError(DataError.SERVER_REQUEST_FAILED);
                    }
                }
            }

        });
    }

    private void saveData(final RootVenues rootVenues) {
        // Persist new root venues from backspin server and
        // keep track of the timestamp of the last update of the rootVenues
        final long localLastModified = getLastModifiedOfRootVenuesFromSharedPreferences();
        // Both times are compared as epoch milliseconds. modifiedAt must parse, because getTime is
        // called on the result.
        final long serverLastModified = DateUtil.getDate(rootVenues.getModifiedAt()).getTime();
        DatabaseModule.getInstance().executeInTransaction(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                // store the received rootVenues if the server sent any
                // or if the server data is newer than the local data
                if (rootVenues.getItems().size() > 0 || serverLastModified > localLastModified) {
                    DatabaseModule.getInstance().insertRootVenues(rootVenues.getItems());
                }
                return null;
            }

        });

        // The server's modifiedAt string is stored as-is after the insert and becomes the
        // since-value of the next request.
        setLastModifiedOfRootVenuesToSharedPreferences(rootVenues.getModifiedAt());
    }

    private long getRemainingUseCacheInterval() {
        long lastTimestamp = DataModule.getInstance().getSharedPreferences().getLong(getUseCacheIntervalPreferenceKey(), 0L);
        // 0 means no successful response has been recorded, which isUseCacheIntervalReached treats
        // as reached.
        if (lastTimestamp == 0L) {
            return 0L;
        }

        return DateUtil.getTimeSpanBetweenTimestampAndNow(lastTimestamp);
    }

    /**
     * @return True if no cache timestamp is stored, or if the configured cache interval has been exceeded.
     */
    private boolean isUseCacheIntervalReached() {
        long remainingUseCacheInterval = getRemainingUseCacheInterval();
        long useCacheIntervalMillis = NetworkModule.getInstance().getConfig().getUseCacheIntervalForRootVenuesMillis();
        // Zero forces a request. Otherwise the DateUtil span is compared with the configured
        // value: with an interval of 3600000, a span of 3700000 forces a request and one of 1000
        // does not.
        return remainingUseCacheInterval == 0L || getRemainingUseCacheInterval() > useCacheIntervalMillis;
    }

    private void setUseCacheInterval() {
        // commit writes synchronously, so the timestamp is stored before onSuccess runs.
        DataModule.getInstance().getSharedPreferences()
                .edit()
                .putLong(getUseCacheIntervalPreferenceKey(), System.currentTimeMillis())
                .commit();
    }

    private String getUseCacheIntervalPreferenceKey() {
        // Keys combine a fixed prefix, the connection identifier and the name, so each connection
        // identifier keeps its own values.
        return "207_"
                + NetworkModule.getInstance().getConfig().getConnectionIdentifier()
                + PREF_USE_CACHE_INTERVAL_FOR_ROOTVENUES;
    }

    public static String getLastModifiedOfRootVenuesPreferenceKey() {
        return "207_"
                + NetworkModule.getInstance().getConfig().getConnectionIdentifier()
                + PREF_LAST_MODIFIED;
    }

    /**
     * Reads the preference value for the last modified date time of {@link RootVenue}.
     *
     * @return The date time as a timestamp from the preferences. If the preference is not set, it will return a long value
     * of 0l.
     * @see #setLastModifiedOfRootVenuesToSharedPreferences(String)
     */
    private long getLastModifiedOfRootVenuesFromSharedPreferences() {
        String lastModifiedString = DataModule.getInstance().getSharedPreferences().getString(getLastModifiedOfRootVenuesPreferenceKey(), null);
        if (lastModifiedString == null) {
            return 0L;
        }

        // The stored string is parsed back with DateUtil.getDate, the same form the server sent.
        return DateUtil.getDate(lastModifiedString).getTime();
    }

    /**
     * Sets the current date time of the last modified {@link RootVenues} entity as preference.
     *
     * @param backspinDateString A date time as String in backspin format
     * @see #getLastModifiedOfRootVenuesFromSharedPreferences()
     */
    private void setLastModifiedOfRootVenuesToSharedPreferences(String backspinDateString) {
        // commit writes synchronously, so the next refresh sees the new value.
        DataModule.getInstance().getSharedPreferences()
                .edit()
                .putString(getLastModifiedOfRootVenuesPreferenceKey(), backspinDateString)
                .commit();
    }

}
