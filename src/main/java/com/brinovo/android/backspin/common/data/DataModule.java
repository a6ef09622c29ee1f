/*
 * Registers the app, loads the root venue list and refreshes one scope's data from the server into
 * the database, keeping the scope of the last successful or cache-backed load as the loaded scope.
 * One static instance is created by init and cleared by destroy. The ids and refresh times are
 * kept in shared preferences under keys built from the connection identifier. load chains nested
 * callbacks: asynchronous registration, then root venues, with a timer stopped on each step's
 * success or error. refresh picks the cached data, the offline fallback or a Refresher; the
 * Refresher saves the root scope data in one transaction, then runs the entity and account loaders
 * against a shared pending list. loadRootVenue does a shorter blocking version.
 */
package com.brinovo.android.backspin.common.data;

import android.content.Context;
import android.os.Build;

import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.config.LoadingConfigInternal;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.AccountDataLoader;
import com.brinovo.android.backspin.common.data.loaders.AccountProfileLoader;
import com.brinovo.android.backspin.common.data.loaders.BaseLoader;
import com.brinovo.android.backspin.common.data.loaders.BeaconLoader;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.data.loaders.CouponCategoryLoader;
import com.brinovo.android.backspin.common.data.loaders.CouponLoader;
import com.brinovo.android.backspin.common.data.loaders.EntityLoader;
import com.brinovo.android.backspin.common.data.loaders.LeafletLoader;
import com.brinovo.android.backspin.common.data.loaders.LevelLoader;
import com.brinovo.android.backspin.common.data.loaders.LikeLoader;
import com.brinovo.android.backspin.common.data.loaders.NavigationGraphLoader;
import com.brinovo.android.backspin.common.data.loaders.NotificationConfigLoader;
import com.brinovo.android.backspin.common.data.loaders.RootScopeDataLoader;
import com.brinovo.android.backspin.common.data.loaders.RootVenueLoader;
import com.brinovo.android.backspin.common.data.loaders.VenueCategoryLoader;
import com.brinovo.android.backspin.common.data.loaders.VenueLoader;
import com.brinovo.android.backspin.common.data.loaders.VenueOfferLoader;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.LoadInfo;
import com.brinovo.android.backspin.common.model.ModificationDate;
import com.brinovo.android.backspin.common.model.account.AppRegistration;
import com.brinovo.android.backspin.common.model.account.AppRegistrationResult;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;
import com.brinovo.android.backspin.common.model.collection.RootVenues;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.network.services.AccountService;
import com.brinovo.android.backspin.common.network.services.BackspinCallback;
import com.brinovo.android.backspin.common.network.services.RootVenueService;
import com.brinovo.android.backspin.common.utils.DateUtil;
import com.brinovo.android.backspin.common.utils.android.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Response;

/**
 * Registers the app, loads the root venues and refreshes the data of one root venue (its scope)
 * from the backspin server into the database. The scope of the last successful load is the loaded
 * scope that the data getters filter by.
 */
public class DataModule extends BaseModule {

    /**
     * Key suffixes; each key also gets the "207_" prefix and the connection identifier, so every
     * connection keeps its own ids, e.g. identifier "c1" gives "207_c1appId".
     */
    private static final String PREF_APP_ID = "appId";
    private static final String PREF_ACCOUNT_ID = "accountId";
    private static final String PREF_LAST_REFRESH = "lastRefresh";

    /**
     * Null before init and after destroy; the static setters write through it, so they need an
     * initialized module.
     */
    private static DataModule instance;

    /**
     * Changed only by setLoaded, so a failed load without cached data leaves the previous scope
     * loaded while lastLoadInfo already describes the failure.
     */
    private Integer loadedScopeId;
    private LoadInfo lastLoadInfo;
    /**
     * Loader classes added at runtime, kept in insertion order without duplicates and created anew
     * by reflection on each full load.
     */
    private final List<Class<? extends BaseLoader>> initializationLoaders = new LinkedList<>();

    private DataModule() {
    }

    /**
     * A second call throws, so destroy must run before the module can be initialized again.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new AlreadyInitializedException("DataModule");
        }
        Logger.i("initializing data-module");

        instance = new DataModule();
        instance.setContext(context);
    }

    public static DataModule getInstance() {
        return instance;
    }

    @Override
    public synchronized void destroy() {
        // The static reference is cleared first so a later init does not throw.
        instance = null;
        super.destroy();
    }

    // app registration

    public static String getAppPreferenceKey(String connectionIdentifier) {
        return "207_" + connectionIdentifier + PREF_APP_ID;
    }

    public static String getAccountPreferenceKey(String connectionIdentifier) {
        return "207_" + connectionIdentifier + PREF_ACCOUNT_ID;
    }

    /**
     * Reads the NetworkModule config, so every preference key here relies on that module's
     * instance and config.
     */
    private static String getConnectionIdentifier() {
        return NetworkModule.getInstance().getConfig().getConnectionIdentifier();
    }

    static void setAccountId(int accountId) {
        // commit writes synchronously, so the id is readable through getAccountId once this
        // returns.
        instance.getSharedPreferences().edit().putInt(getAccountPreferenceKey(getConnectionIdentifier()), accountId).commit();
    }

    static void setAppId(int appId) {
        instance.getSharedPreferences().edit().putInt(getAppPreferenceKey(getConnectionIdentifier()), appId).commit();
    }

    /**
     * 0 until the app is registered for the current connection.
     */
    public int getAccountId() {
        return getSharedPreferences().getInt(getAccountPreferenceKey(getConnectionIdentifier()), 0);
    }

    /**
     * 0 until the app is registered for the current connection.
     */
    public int getAppId() {
        return getSharedPreferences().getInt(getAppPreferenceKey(getConnectionIdentifier()), 0);
    }

    public boolean isAccountInfoCached() {
        // Both ids must be non-zero; the registration error path and loadRootVenue use this to
        // tolerate or skip registration.
        return getAccountId() != 0 && getAppId() != 0;
    }

    static void notifySuccess(Callback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private AppRegistration createAppRegistration() {
        // Sends the cached account id (0 before the first registration), the cloud registration id
        // from the network config, manufacturer and model joined by a space, and the release
        // version.
        return new AppRegistration(getAccountId(),
                NetworkModule.getInstance().getConfig().getCloudRegistrationId(),
                Build.MANUFACTURER + " " + Build.MODEL,
                Build.VERSION.RELEASE);
    }

    /**
     * Registers the app, then loads the root venues. A failed registration still goes on when the
     * account info is cached.
     */
    public void load(Callback callback) {
        // The timer started here is stopped by AppRegistrationStopwatchCallback on either outcome.
        // Order of the chain: AppRegistrationCallback stores ids or maps the failure, the
        // stopwatch callback stops the timer, RootVenuesStep loads the root venues.
        Logger.Stopwatch.start("app registration");
        NetworkModule.getInstance().getService(AccountService.class).register(createAppRegistration())
                .enqueue(new AppRegistrationCallback(this, new AppRegistrationStopwatchCallback(new RootVenuesStep(callback))));
    }

    /**
     * The step after the app registration: loads the root venues.
     */
    private static final class RootVenuesStep implements Callback {
        private final Callback callback;

        RootVenuesStep(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            // This timer is stopped by RootVenuesStopwatchCallback, which then passes the root
            // venue result on to the caller's callback.
            Logger.Stopwatch.start("loading root venues");
            new RootVenueLoader().refresh(new RootVenuesStopwatchCallback(callback));
        }

        @Override
        public void onError(DataError error) {
            // Reached only when registration failed and no ids were cached; the root venues are
            // then not loaded at all.
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    /**
     * Turns the registration response into Callback calls; the module reference is kept only for
     * the cache check on error.
     */
    private static final class AppRegistrationCallback extends BackspinCallback<AppRegistrationResult> {
        private Callback callback;
        private DataModule module;

        AppRegistrationCallback(DataModule module, Callback callback) {
            this.module = module;
            this.callback = callback;
        }

        public final void onResponse(AppRegistrationResult registerResult) {
            // The ids are stored before the next step runs, so isAccountInfoCached is already true
            // for it.
            DataModule.setAccountId(registerResult.getAccountId());
            DataModule.setAppId(registerResult.getAppId());
            Logger.Network.d("app registration successful - own account id: " + registerResult.getAccountId() + " and app id: " + registerResult.getAppId());
            if (callback != null) {
                callback.onSuccess();
            }
        }

        public final void onError() {
            Logger.Network.e("app registration request failed");
            if (callback != null) {
                // Example: with account id 12 and app id 34 cached from an earlier run, a failed
                // request still reports success and the root venues load; if either id is 0,
                // SERVER_REQUEST_FAILED goes on.
                if (module.isAccountInfoCached()) {
                    callback.onSuccess();
                } else {
                    callback.onError(DataError.SERVER_REQUEST_FAILED);
                }
            }
        }
    }

    private static final class AppRegistrationStopwatchCallback implements Callback {
        private Callback callback;

        AppRegistrationStopwatchCallback(Callback callback) {
            this.callback = callback;
        }

        public final void onSuccess() {
            // The timer is stopped on both paths before forwarding, so it is closed whatever the
            // outcome.
            Logger.Stopwatch.stop("app registration");
            DataModule.notifySuccess(callback);
        }

        public final void onError(DataError error) {
            Logger.Stopwatch.stop("app registration");
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    private static final class RootVenuesStopwatchCallback implements Callback {
        private Callback callback;

        RootVenuesStopwatchCallback(Callback callback) {
            this.callback = callback;
        }

        public final void onSuccess() {
            // Same pairing as the registration timer: stopped on success and error alike.
            Logger.Stopwatch.stop("loading root venues");
            if (callback != null) {
                callback.onSuccess();
            }
        }

        public final void onError(DataError error) {
            Logger.Stopwatch.stop("loading root venues");
            if (callback != null) {
                callback.onError(error);
            }
        }
    }

    // scope data

    /**
     * Null while no root venue is loaded.
     */
    public Integer getLoadedScopeId() {
        return loadedScopeId;
    }

    public LoadInfo getLastLoadInfo() {
        // May describe a different scope than getLoadedScopeId when the last load failed without
        // cached data.
        return lastLoadInfo;
    }

    /**
     * Data counts as cached once any model type of the scope has been stored.
     */
    public boolean isDataCached(int scopeId) {
        return DatabaseModule.getInstance().count(ModificationDate.class, scopeId) > 0;
    }

    public void addLoaderToInitialization(Class<? extends BaseLoader> loaderClass) {
        // Class equality decides duplicates, so adding the same class twice keeps one entry.
        if (!initializationLoaders.contains(loaderClass)) {
            initializationLoaders.add(loaderClass);
        }
    }

    public void removeLoaderFromInitialization(Class<? extends BaseLoader> loaderClass) {
        // Removing a class that was never added has no effect.
        initializationLoaders.remove(loaderClass);
    }

    /**
     * Loads the scope data of the root venue synchronously, so it must not run on the main
     * thread. Registers the app first if it is not registered yet. Cached data counts as loaded
     * when the server can't be reached.
     *
     * @return whether the root venue is loaded now
     */
    public boolean loadRootVenue(int rootVenueId) {
        // One try covers registration, the root venue list and the scope data, so any Exception or
        // Error falls through to the cached data check below.
        try {
            if (!isAccountInfoCached()) {
                // Blocking request on the calling thread.
                Response<AppRegistrationResult> registration = NetworkModule.getInstance()
                        .getService(AccountService.class).register(createAppRegistration()).execute();
                // An unsuccessful or empty registration leaves the stored ids as they were and the
                // load still goes on.
                if (registration.isSuccessful() && registration.body() != null) {
                    setAccountId(registration.body().getAccountId());
                    setAppId(registration.body().getAppId());
                }
            }
            // the root venue list, as the asynchronous load stores it, so the loaded one is current
            Response<RootVenues> rootVenues = NetworkModule.getInstance().getService(RootVenueService.class)
                    .getRootVenues(DateUtil.toBackspinFormat(new Date(0L)), null).execute();
            // A failed root venue request is ignored; the scope data is requested anyway.
            if (rootVenues.isSuccessful() && rootVenues.body() != null) {
                DatabaseModule.getInstance().insertRootVenues(rootVenues.body().getItems());
            }
            // Null config and no full load: all nine root scope data loaders and no account or
            // initialization loaders. No refresh key is given, so this load writes no refresh time
            // and does not count for a later refresh's cache interval.
            Refresher refresher = new Refresher(this, rootVenueId, createLoaders(null, null, false));
            Response<RootScopeData> response = NetworkModule.getInstance().getService(RootVenueService.class)
                    .getRootScopeData(rootVenueId, refresher.getFilter()).execute();
            if (response.isSuccessful() && response.body() != null) {
                // The saver sets refresher.loadInfo, which setLoaded uses next; entity and account
                // loaders are not run on this path.
                DatabaseModule.getInstance().executeInTransaction(new Refresher.RootScopeDataSaver(refresher, response.body()));
                setLoaded(rootVenueId, refresher.loadInfo);
                return true;
            }
        } catch (Exception | Error e) {
            Logger.Network.e("loading root venue " + rootVenueId + " failed", e);
        }
        // Reached after an exception or an unsuccessful or empty response; cached data of the
        // venue makes the call still report true, with SERVER_REQUEST_FAILED recorded.
        if (isDataCached(rootVenueId)) {
            setLoaded(rootVenueId, new LoadInfo(rootVenueId, 0, true, true, DataError.SERVER_REQUEST_FAILED));
            return true;
        }
        // The loaded scope stays unchanged; only the failure is recorded.
        lastLoadInfo = new LoadInfo(rootVenueId, 0, false, false, DataError.SERVER_REQUEST_FAILED);
        return false;
    }

    /**
     * Refreshes the data of a scope and makes it the loaded scope. Within the cache interval of the
     * last refresh with the same loading config, the stored data is used as it is.
     *
     * @param config              the loading config, or null for the connection's
     * @param scopeId             the scope to load
     * @param cacheIntervalMillis 0 forces a request
     * @param classes             the model types to load, or null for a full load
     * @param callback            gets the result
     */
    public void refresh(LoadingConfigInternal config, Integer scopeId, long cacheIntervalMillis, List<Class> classes, Callback callback) {
        if (config == null) {
            config = NetworkModule.getInstance().getConfig().getLoadingConfig();
        }
        // The key covers connection, scope id and serialized config, so a change in any of them
        // starts from lastRefresh 0, e.g. connection "c1", scope 5, config "X" gives
        // "207_c1lastRefresh5X".
        final String lastRefreshKey = "207_" + getConnectionIdentifier() + PREF_LAST_REFRESH + scopeId + config.serialize();
        long lastRefresh = getSharedPreferences().getLong(lastRefreshKey, 0L);

        // Example: interval 600000 ms, last refresh 200000 ms ago and data cached gives the cached
        // path; 700000 ms ago goes on to a request. An interval of 0 or less never uses this
        // shortcut.
        if (cacheIntervalMillis > 0 && System.currentTimeMillis() - lastRefresh < cacheIntervalMillis && isDataCached(scopeId)) {
            Logger.Network.i("using cached data of scope " + scopeId);
            setLoaded(scopeId, new LoadInfo(scopeId, 0, false, true, null));
            notifySuccess(callback);
            return;
        }

        // Without network no request is made; cached data of the scope is accepted regardless of
        // its age.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (isDataCached(scopeId)) {
                Logger.Network.i("network is not available but data of scope " + scopeId + " is cached");
                setLoaded(scopeId, new LoadInfo(scopeId, 0, true, true, null));
                notifySuccess(callback);
            } else {
                Logger.Network.e("network is not available and data of scope " + scopeId + " is not cached");
                // The loaded scope stays unchanged; only the error is recorded.
                lastLoadInfo = new LoadInfo(scopeId, 0, true, false, DataError.NETWORK_NOT_AVAILABLE);
                if (callback != null) {
                    callback.onError(DataError.NETWORK_NOT_AVAILABLE);
                }
            }
            return;
        }

        // Only a null classes list means a full load; a named list loads just the matching root
        // scope data loaders.
        new Refresher(this, scopeId, createLoaders(config, classes, classes == null), lastRefreshKey).start(callback);
    }

    /**
     * The only place where loadedScopeId changes, always together with the matching LoadInfo.
     */
    private void setLoaded(int scopeId, LoadInfo loadInfo) {
        loadedScopeId = scopeId;
        lastLoadInfo = loadInfo;
    }

    /**
     * The root scope data loaders of the wanted types (all when none are named), and for a full
     * load the account loaders the config enables and the loaders added to the initialization.
     */
    private List<BaseLoader> createLoaders(LoadingConfigInternal config, List<Class> classes, boolean fullLoad) {
        // Named classes win over the config's types of interest; when both are null or empty, all
        // nine root scope data loaders are kept.
        List<Class> types = classes != null ? classes : config != null ? config.getTypesOfInterest() : null;
        List<BaseLoader> loaders = new LinkedList<>();
        // New loader instances every call; this order sets the order of the filter names and of
        // the saves.
        for (RootScopeDataLoader loader : Arrays.asList(new BeaconLoader(), new LevelLoader(),
                new NavigationGraphLoader(), new NotificationConfigLoader(), new VenueCategoryLoader(),
                new VenueLoader(), new VenueOfferLoader(), new CouponLoader(), new CouponCategoryLoader())) {
            if (types == null || types.isEmpty() || types.contains(loader.getModelClass())) {
                loaders.add(loader);
            }
        }
        // A full load reads config, so callers must pass a non-null config with fullLoad true;
        // refresh always does, loadRootVenue passes false.
        if (fullLoad) {
            if (config.isAccountProfileSynchronizationEnabled()) {
                loaders.add(new AccountProfileLoader());
            }
            if (config.isLikeSynchronizationEnabled()) {
                loaders.add(new LikeLoader());
            }
            if (config.isOfferleafletSynchronizationEnabled()) {
                loaders.add(new LeafletLoader());
            }
            if (config.isAssetsSynchronizationEnabled()) {
                for (Class<? extends BaseLoader> loaderClass : initializationLoaders) {
                    try {
                        // Each class needs an accessible no-arg constructor; one that fails is
                        // logged and skipped while the others are still added.
                        loaders.add(loaderClass.getDeclaredConstructor().newInstance());
                    } catch (ReflectiveOperationException e) {
                        Logger.e("loader " + loaderClass + " could not be created", e);
                    }
                }
            }
        }
        return loaders;
    }

    /**
     * One refresh of a scope: the root scope data in one request, stored in one transaction, then
     * the other loaders side by side. The batch succeeds when every one of them is done; a loader
     * that continues on error counts as done, any other failure ends the batch.
     */
    static class Refresher {
        final DataModule dataModule;
        final int scopeId;
        final List<BaseLoader> loaders;
        private final String lastRefreshKey;
        /**
         * Null until RootScopeDataSaver has saved the data; setLoaded then takes this value.
         */
        LoadInfo loadInfo;

        Refresher(DataModule dataModule, int scopeId, List<BaseLoader> loaders) {
            this(dataModule, scopeId, loaders, null);
        }

        /**
         * Each loader gets the scope id here, before any save or synchronize uses it.
         */
        Refresher(DataModule dataModule, int scopeId, List<BaseLoader> loaders, String lastRefreshKey) {
            this.dataModule = dataModule;
            this.scopeId = scopeId;
            this.loaders = loaders;
            this.lastRefreshKey = lastRefreshKey;
            for (BaseLoader loader : loaders) {
                loader.setScopeId(scopeId);
            }
        }

        /**
         * The model names of the root scope data loaders, comma separated.
         */
        String getFilter() {
            // Example: two root scope data loaders with model names A and B give "A,B"; other
            // loader kinds are skipped, and no root scope data loader gives "".
            StringBuilder filter = new StringBuilder();
            for (BaseLoader loader : loaders) {
                if (loader instanceof RootScopeDataLoader) {
                    if (filter.length() > 0) {
                        filter.append(',');
                    }
                    filter.append(DatabaseModule.getInstance().getEntityEntry(loader.getModelClass()).getModelName());
                }
            }
            return filter.toString();
        }

        void start(final Callback callback) {
            // Stopped in both the response and the error path.
            Logger.Stopwatch.start("loading scope " + scopeId);
            NetworkModule.getInstance().getService(RootVenueService.class).getRootScopeData(scopeId, getFilter())
                    .enqueue(new BackspinCallback<RootScopeData>() {
                @Override
                public void onResponse(RootScopeData rootScopeData) {
                    Logger.Stopwatch.stop("loading scope " + scopeId);
                    // An Error from the transaction is sent down the error path, so cached data
                    // can still stand in.
                    try {
                        DatabaseModule.getInstance().executeInTransaction(new RootScopeDataSaver(Refresher.this, rootScopeData));
                    } catch (Error e) {
                        onError();
                        return;
                    }
                    // Written only after the save, and before the other loaders run, so their
                    // failure does not undo it.
                    dataModule.getSharedPreferences().edit().putLong(lastRefreshKey, System.currentTimeMillis()).commit();
                    dataModule.setLoaded(scopeId, loadInfo);
                    synchronizeLoaders(callback);
                }

                @Override
                public void onError() {
                    Logger.Stopwatch.stop("loading scope " + scopeId);
                    // Stored data of the scope stands in for a failed request.
                    if (dataModule.isDataCached(scopeId)) {
                        // With cached data the entity and account loaders still run after a failed
                        // request.
                        dataModule.setLoaded(scopeId, new LoadInfo(scopeId, 0, false, true, DataError.SERVER_REQUEST_FAILED));
                        synchronizeLoaders(callback);
                    } else {
                        // Without cached data the other loaders do not run and the loaded scope
                        // stays unchanged.
                        dataModule.lastLoadInfo = new LoadInfo(scopeId, 0, false, false, DataError.SERVER_REQUEST_FAILED);
                        if (callback != null) {
                            callback.onError(DataError.SERVER_REQUEST_FAILED);
                        }
                    }
                }
            });
        }

        /**
         * Runs the entity and account loaders; each removes itself from the pending list when it
         * is done, and the last one reports the success.
         */
        void synchronizeLoaders(Callback callback) {
            // Root scope data loaders are left out because the saver has handled them; this one
            // list is shared by every callback of the batch.
            List<BaseLoader> pending = new LinkedList<>();
            for (BaseLoader loader : loaders) {
                if (loader instanceof EntityLoader || loader instanceof AccountDataLoader) {
                    pending.add(loader);
                }
            }
            // Example: a partial load with only root scope data loaders reports success here at
            // once.
            if (pending.isEmpty()) {
                notifySuccess(callback);
                return;
            }
            // a loader may finish at once, so the loop runs over a copy of the pending list
            for (BaseLoader loader : new ArrayList<>(pending)) {
                if (loader instanceof EntityLoader) {
                    ((EntityLoader) loader).synchronize(new EntityLoaderCallback(this, (EntityLoader) loader, pending, callback));
                } else {
                    ((AccountDataLoader) loader).synchronize(new AccountDataLoaderCallback(this, pending, (AccountDataLoader) loader, callback));
                }
            }
        }

        /**
         * Passed to executeInTransaction so all root scope data saves and their modification dates
         * are stored together.
         */
        private static final class RootScopeDataSaver implements Callable {
            private RootScopeData rootScopeData;
            private DataModule.Refresher refresher;

            RootScopeDataSaver(DataModule.Refresher refresher, RootScopeData rootScopeData) {
                this.refresher = refresher;
                this.rootScopeData = rootScopeData;
            }

            public final Object call() throws Exception {
                return loadRootScopeData();
            }

            private Void loadRootScopeData() throws Exception {
                // One entry per saved collection, written after the loop in one insert.
                List<ModificationDate> modificationDates = new LinkedList<>();
                for (BaseLoader baseLoader : this.refresher.loaders) {
                    if (baseLoader instanceof RootScopeDataLoader) {
                        RootScopeDataLoader rootScopeDataLoader = (RootScopeDataLoader) baseLoader;
                        try {
                            RootScopeDataCollection collection = rootScopeDataLoader.pickServerResult(this.rootScopeData);
                            // Collections that are not newer are skipped and add no modification
                            // date.
                            if (rootScopeDataLoader.isNewDataAvailable(collection)) {
                                rootScopeDataLoader.saveData(collection);
                                modificationDates.add(new ModificationDate(this.refresher.scopeId, collection.getType(), collection.getModifiedAt()));
                            }
                        } catch (Exception e) {
                            Logger.Network.e("loader for model type " + baseLoader.getModelClass() + " failed", e);
                            // A failing loader is skipped only when data for this scope is already
                            // cached. Otherwise the exception is rethrown, the remaining loaders do not
                            // run and loadInfo is not set.
                            if (!this.refresher.dataModule.isDataCached(this.refresher.scopeId)) {
                                throw e;
                            }
                        }
                    }
                }
                // Example: three of nine types newer gives a count of 3; the response is kept in
                // the LoadInfo too.
                this.refresher.loadInfo = new LoadInfo(this.refresher.scopeId, modificationDates.size(), false, false, null, this.rootScopeData);
                // Nothing is inserted when no collection was saved.
                if (modificationDates.size() > 0) {
                    DatabaseModule.getInstance().insertModificationDates(modificationDates);
                }
                return null;
            }
        }

        /**
         * Saves an entity loader's result, then removes it from the shared pending list.
         */
        private static final class EntityLoaderCallback implements Callback {
            private Callback callback;
            private EntityLoader loader;
            private List pendingLoaders;
            private DataModule.Refresher refresher;

            EntityLoaderCallback(DataModule.Refresher refresher, EntityLoader entityLoader, List pendingLoaders, Callback callback) {
                this.refresher = refresher;
                this.loader = entityLoader;
                this.pendingLoaders = pendingLoaders;
                this.callback = callback;
            }

            public final void onSuccess() {
                // A missing application context is turned into NETWORK_NOT_AVAILABLE and handled
                // by the continue-on-error rule below.
                if (this.refresher.dataModule.getApplicationContext() == null) {
                    onError(DataError.NETWORK_NOT_AVAILABLE);
                    return;
                }
                if (this.loader.getResult() != null) {
                    // A null result saves nothing, but the loader still counts as done.
                    this.loader.saveData(this.loader.getResult());
                }
                this.pendingLoaders.remove(this.loader);
                // Only the callback that empties the list reports success, so the caller hears of
                // success once.
                if (this.pendingLoaders.isEmpty() && this.callback != null) {
                    this.callback.onSuccess();
                }
            }

            public final void onError(DataError error) {
                // A loader that continues on error counts as done; any other failure reports the
                // error and stays pending, so the list never empties and no success follows.
                if (this.loader.continueOnError()) {
                    Logger.Network.w("loader for model type " + this.loader.getModelClass() + " failed but loading will be continued");
                    this.pendingLoaders.remove(this.loader);
                    if (this.pendingLoaders.isEmpty() && this.callback != null) {
                        this.callback.onSuccess();
                        return;
                    }
                    return;
                }
                if (this.callback != null) {
                    this.callback.onError(error);
                }
            }
        }

        /**
         * Same pending-list rule as EntityLoaderCallback, but saves nothing itself.
         */
        private static final class AccountDataLoaderCallback implements Callback {
            private Callback callback;
            private AccountDataLoader loader;
            private List pendingLoaders;
            private DataModule.Refresher refresher;

            AccountDataLoaderCallback(DataModule.Refresher refresher, List pendingLoaders, AccountDataLoader accountDataLoader, Callback callback) {
                this.refresher = refresher;
                this.pendingLoaders = pendingLoaders;
                this.loader = accountDataLoader;
                this.callback = callback;
            }

            public final void onSuccess() {
                // Same missing-context rule as in EntityLoaderCallback.
                if (this.refresher.dataModule.getApplicationContext() == null) {
                    onError(DataError.NETWORK_NOT_AVAILABLE);
                    return;
                }
                this.pendingLoaders.remove(this.loader);
                if (this.pendingLoaders.isEmpty() && this.callback != null) {
                    this.callback.onSuccess();
                }
            }

            public final void onError(DataError error) {
                // Same rule as the entity callback: only a loader that continues on error is
                // removed; others report the error and stay pending.
                if (this.loader.continueOnError()) {
                    Logger.Network.w("loader for model type " + this.loader.getModelClass() + " failed but loading will be continued");
                    this.pendingLoaders.remove(this.loader);
                    if (this.pendingLoaders.isEmpty() && this.callback != null) {
                        this.callback.onSuccess();
                        return;
                    }
                    return;
                }
                if (this.callback != null) {
                    this.callback.onError(error);
                }
            }
        }
    }
}
