/*
 * Keeps a user's asset and zone data in the local ORMLite database and streams live updates to
 * registered watchers over a WebSocket. A single instance is set up by init, which registers the
 * entity tables and then applies the configured user token. Setting the token clears stored data
 * that belonged to a different token, registers or removes the loaders, and rebuilds the socket
 * client. Incoming position and alert messages are written to the database under the loaded scope
 * before being passed to watchers whose asset filter and listeners match. The socket runs only
 * while at least one watcher is registered.
 */
package com.brinovo.android.backspin.assets;

import android.content.Context;

import com.brinovo.android.backspin.assets.exception.MissingUserTokenException;
import com.brinovo.android.backspin.assets.loader.AssetLoader;
import com.brinovo.android.backspin.assets.loader.ZoneAlarmLoader;
import com.brinovo.android.backspin.assets.loader.ZoneLoader;
import com.brinovo.android.backspin.assets.model.Asset;
import com.brinovo.android.backspin.assets.model.AssetPosition;
import com.brinovo.android.backspin.assets.model.AssetPositionZoneLink;
import com.brinovo.android.backspin.assets.model.AssetsModel;
import com.brinovo.android.backspin.assets.model.Zone;
import com.brinovo.android.backspin.assets.model.ZoneAlarm;
import com.brinovo.android.backspin.assets.model.ZoneAlarmZoneLink;
import com.brinovo.android.backspin.assets.model.ZoneAlert;
import com.brinovo.android.backspin.assets.model.ZoneAlertZoneLink;
import com.brinovo.android.backspin.assets.model.ZonePolygon;
import com.brinovo.android.backspin.assets.model.ZonePolygonCorner;
import com.brinovo.android.backspin.assets.watcher.AssetWatcher;
import com.brinovo.android.backspin.assets.watcher.AssetsWebSocketClient;
import com.brinovo.android.backspin.common.BaseModule;
import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.exception.AlreadyInitializedException;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.network.stomp.LifecycleEvent;
import com.brinovo.android.backspin.common.utils.StringUtil;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class AssetsModule extends BaseModule implements
        AssetsWebSocketClient.AssetPositionListener,
        AssetsWebSocketClient.LifeCycleListener,
        AssetsWebSocketClient.ZoneAlertListener {

    /**
     * Singleton set by init and cleared by destroy; init refuses to run again while it is
     * non-null.
     */
    private static AssetsModule instance;

    /**
     * Registered watchers; whether this list is empty decides whether the WebSocket is started or
     * stopped.
     */
    private List<AssetWatcher> watchers;

    private String userToken;
    /**
     * Stays null until a non-empty token is set, and is replaced each time a non-empty token is
     * set.
     */
    private AssetsWebSocketClient webSocketClient;

    private AssetsModule() { }

    /**
     * Throws AlreadyInitializedException on a second call unless destroy ran in between.
     */
    public static void init(Context context, ConnectionConfigInternal config) {
        if (instance != null) {
            throw new AlreadyInitializedException("AssetsModule");
        }

        Logger.Assets.i("initializing assets-module");

        instance = new AssetsModule();
        instance.setContext(context);
        // The watcher list must exist before setUserToken runs, because startWebSocketIfNeeded
        // reads its size.
        instance.watchers = new LinkedList<>();

        // Tables are registered before the token is applied, since a changed token triggers
        // clear(), which reads these tables.
        DatabaseModule.getInstance().injectEntityEntry(Asset.class, "Asset");
        DatabaseModule.getInstance().injectEntityEntry(AssetPosition.class, "AssetPosition");
        DatabaseModule.getInstance().injectEntityEntry(AssetPositionZoneLink.class, "AssetPositionZoneLink");
        DatabaseModule.getInstance().injectEntityEntry(Zone.class, "Zone");
        DatabaseModule.getInstance().injectEntityEntry(ZoneAlarm.class, "ZoneAlarm");
        DatabaseModule.getInstance().injectEntityEntry(ZoneAlarmZoneLink.class, "ZoneAlarmZoneLink");
        DatabaseModule.getInstance().injectEntityEntry(ZoneAlert.class, "ZoneAlert");
        DatabaseModule.getInstance().injectEntityEntry(ZoneAlertZoneLink.class, "ZoneAlertZoneLink");
        DatabaseModule.getInstance().injectEntityEntry(ZonePolygon.class, "ZonePolygon");
        DatabaseModule.getInstance().injectEntityEntry(ZonePolygonCorner.class, "ZonePolygonCorner");

        instance.setUserToken(config.getUserToken());
    }

    public static AssetsModule getInstance() {
        return instance;
    }

    /**
     * Stops a running socket and drops the singleton so init can create a fresh instance later.
     */
    @Override
    public synchronized void destroy() {
        if (webSocketClient != null && webSocketClient.isRunning()) {
            webSocketClient.stop();
        }

        instance = null;

        super.destroy();
    }

    /**
     * Collects the ids in the same order as the given assets.
     */
    public List<String> getAssetIds(List<Asset> assets) {
        final List<String> ids = new ArrayList<>();
        for (Asset asset : assets) {
            ids.add(asset.getId());
        }

        return ids;
    }

    /**
     * Joins the ids with commas and no trailing separator, e.g. ["a", "b", "c"] gives "a,b,c" and
     * ["a"] gives "a". A null or empty list gives null rather than an empty string.
     */
    public String concatAssetIds(List<String> assetIds) {
        if (assetIds == null || assetIds.isEmpty()) {
            return null;
        }

        String idString = "";
        for (int i = 0; i < assetIds.size(); i++) {
            idString += assetIds.get(i);
            if (i + 1 < assetIds.size()) {
                idString += ",";
            }
        }

        return idString;
    }

    /**
     * Replaces every zone of the scope with the given list, including their polygons and corners,
     * inside one ORMLite batch call.
     */
    public void insertZones(final int scopeId, final List<Zone> zones) {
        final RuntimeExceptionDao<Zone, String> zoneDao =
                DatabaseModule.getInstance().getDao(Zone.class, String.class);

        final RuntimeExceptionDao<ZonePolygon, String> polygonDao = DatabaseModule
                .getInstance().getDao(ZonePolygon.class, String.class);

        final RuntimeExceptionDao<ZonePolygonCorner, String> cornerDao = DatabaseModule
                .getInstance().getDao(ZonePolygonCorner.class, String.class);

        if (zones == null) {
            Logger.Database.w("inserting data on 0 zones (was null)");
            return;
        }

        Logger.Database.i("inserting data on " + zones.size() + " zones");

        zoneDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // All zone, polygon and corner rows of the scope are removed first, so zones
                // missing from the new list do not survive.
                deleteZones(scopeId);

                for (final Zone zone : zones) {
                    zone.setScopeId(scopeId);

                    for (final ZonePolygon polygon : zone.getPolygons()) {
                        // Each child gets its parent reference before it is written, so its
                        // foreign key column points at the right row.
                        polygon.setZone(zone);

                        for (final ZonePolygonCorner corner : polygon.getCorners()) {
                            corner.setZonePolygon(polygon);
                            cornerDao.createOrUpdate(corner);
                        }

                        polygonDao.createOrUpdate(polygon);
                    }

                    zoneDao.createOrUpdate(zone);
                }

                return null;
            }
        });
    }

    /**
     * Replaces all assets of the scope; each stored asset is removed together with its stored
     * position before the new list is written.
     */
    public void insertAssets(final int scopeId, final List<Asset> assets) {
        final RuntimeExceptionDao<Asset, String> assetDao =
                DatabaseModule.getInstance().getDao(Asset.class, String.class);

        if (assets == null) {
            Logger.Database.w("inserting data on 0 asset (was null)");
            return;
        }

        Logger.Database.i("inserting data on " + assets.size() + " assets");

        assetDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                deleteAssets(DatabaseModule.getInstance().getAll(Asset.class, String.class, scopeId));

                for (Asset asset : assets) {
                    asset.setScopeId(scopeId);

                    if (asset.getPosition() != null) {
                        // The position is filled from its asset before it is stored, then written
                        // through insertAssetPosition, which clears the old position and its zone
                        // links.
                        asset.getPosition().fillFromParentAsset(asset);
                        insertAssetPosition(scopeId, asset.getPosition());
                    }

                    assetDao.createOrUpdate(asset);
                }

                return null;
            }
        });
    }

    /**
     * Stores each position through insertAssetPosition, all inside one batch call on the position
     * DAO.
     */
    public void insertAssetPositions(final int scopeId, final List<AssetPosition> positions) {
        final RuntimeExceptionDao<AssetPosition, String> dao =
                DatabaseModule.getInstance().getDao(AssetPosition.class, String.class);

        if (positions == null) {
            Logger.Database.w("inserting data on 0 asset positions (was null)");
            return;
        }

        Logger.Database.i("inserting data on " + positions.size() + " asset positions");

        dao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (AssetPosition position : positions) {
                    insertAssetPosition(scopeId, position);
                }

                return null;
            }
        });
    }

    /**
     * Replaces one position: the stored row with the same asset id and its zone links are deleted,
     * then the links and the position are written again.
     */
    public void insertAssetPosition(final int scopeId, final AssetPosition position) {
        final RuntimeExceptionDao<AssetPosition, String> positionDao =
                DatabaseModule.getInstance().getDao(AssetPosition.class, String.class);

        final RuntimeExceptionDao<AssetPositionZoneLink, String> linkDao =
                DatabaseModule.getInstance().getDao(AssetPositionZoneLink.class, String.class);

        positionDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                position.setScopeId(scopeId);
                // Deletion happens before the id check, so a position that is later skipped still
                // removes the previously stored one.
                deleteAssetPosition(position);

                // A position without its own id is filled from its parent asset; without that
                // asset nothing is written and only a warning is logged.
                if (StringUtil.isNullOrEmpty(position.getId())) {
                    if (position.getAsset() == null) {
                        Logger.Assets.w("asset position incoming but no " +
                                "corresponding asset was found - assetId: " + position.getAssetId());
                        return null;
                    }
                    position.fillFromParentAsset(position.getAsset());
                }

                for (AssetPositionZoneLink link : position.getZoneLinks()) {
                    link.setParent(position);
                    linkDao.createOrUpdate(link);
                }

                positionDao.createOrUpdate(position);

                return null;
            }
        });
    }

    /**
     * Upserts alarms one by one without deleting others in the scope, replacing only alarms with
     * the same derived id.
     */
    public void insertZoneAlarms(final int scopeId, final List<ZoneAlarm> alarms) {
        final RuntimeExceptionDao<ZoneAlarm, String> alarmDao =
                DatabaseModule.getInstance().getDao(ZoneAlarm.class, String.class);
        final RuntimeExceptionDao<ZoneAlarmZoneLink, String> linkDao =
                DatabaseModule.getInstance().getDao(ZoneAlarmZoneLink.class, String.class);

        if (alarms == null) {
            Logger.Database.w("inserting data on 0 alarms (was null)");
            return;
        }

        Logger.Database.i("inserting data on " + alarms.size() + " alarms");

        alarmDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (ZoneAlarm alarm : alarms) {
                    // The id is built from trigger and asset id, e.g. trigger ENTER and asset 42
                    // give ENTER-42, so a repeated alarm for the same trigger and asset replaces
                    // the earlier one.
                    alarm.setId(
                            alarm.getTrigger() + "-" +
                            alarm.getAssetId());

                    alarm.setScopeId(scopeId);
                    // Removes the stored alarm and its zone links before rewriting them, so links
                    // absent from the new alarm are dropped.
                    deleteZoneAlarm(alarm);

                    for (ZoneAlarmZoneLink link : alarm.getZoneLinks()) {
                        link.setParent(alarm);
                        linkDao.createOrUpdate(link);
                    }

                    alarmDao.createOrUpdate(alarm);
                }

                return null;
            }
        });
    }

    /**
     * Stores each alert through insertZoneAlert inside one batch call on the alert DAO.
     */
    public void insertZoneAlerts(final int scopeId, final List<ZoneAlert> alerts) {
        final RuntimeExceptionDao<ZoneAlert, String> alertDao =
                DatabaseModule.getInstance().getDao(ZoneAlert.class, String.class);
        final RuntimeExceptionDao<ZoneAlertZoneLink, String> linkDao =
                DatabaseModule.getInstance().getDao(ZoneAlertZoneLink.class, String.class);

        if (alerts == null) {
            Logger.Database.w("inserting data on 0 alerts (was null)");
            return;
        }

        Logger.Database.i("inserting data on " + alerts.size() + " alerts");

        alertDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (ZoneAlert alert : alerts) {
                    insertZoneAlert(scopeId, alert);
                }

                return null;
            }
        });
    }

    /**
     * Replaces one alert, its snapshot position and its zone links, keyed by trigger and asset id
     * within the scope.
     */
    public void insertZoneAlert(final int scopeId, final ZoneAlert alert) {
        final RuntimeExceptionDao<ZoneAlert, String> alertDao =
                DatabaseModule.getInstance().getDao(ZoneAlert.class, String.class);
        final RuntimeExceptionDao<ZoneAlertZoneLink, String> linkDao =
                DatabaseModule.getInstance().getDao(ZoneAlertZoneLink.class, String.class);
        final RuntimeExceptionDao<AssetPosition, String> positionDao =
                DatabaseModule.getInstance().getDao(AssetPosition.class, String.class);

        alertDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Same id scheme as alarms, e.g. ENTER-42, so a new alert for the same trigger and
                // asset replaces the old one.
                alert.setId(alert.getTrigger() + "-" + alert.getAssetId());
                alert.setScopeId(scopeId);
                // Old alert, its links and its stored position are removed by matching scope,
                // asset id and trigger.
                deleteZoneAlert(alert);

                alert.getPosition().fillFromParentAsset(alert.getAsset());
                // The alert's position is stored under the alert id, which keeps it apart from the
                // asset's current position that deleteAssetPosition looks up by asset id.
                alert.getPosition().setId(alert.getId());
                positionDao.createOrUpdate(alert.getPosition());

                for (ZoneAlertZoneLink link : alert.getZoneLinks()) {
                    link.setParent(alert);
                    linkDao.createOrUpdate(link);
                }

                alertDao.createOrUpdate(alert);

                return null;
            }
        });
    }

    /**
     * Removes all data of the currently loaded scope and does nothing when no scope is loaded.
     */
    public void clear() {
        final Integer scopeId = DataModule.getInstance().getLoadedScopeId();
        if (scopeId == null) {
            return;
        }

        // delete alerts & alarms
        final List<ZoneAlert> alerts =
                DatabaseModule.getInstance().getAll(ZoneAlert.class, String.class, scopeId);
        // Alerts and alarms are deleted one by one so their zone links and alert positions go with
        // them.
        for (ZoneAlert alert : alerts) {
            deleteZoneAlert(alert);
        }

        final List<ZoneAlarm> alarms =
                DatabaseModule.getInstance().getAll(ZoneAlarm.class, String.class, scopeId);
        for (ZoneAlarm alarm : alarms) {
            deleteZoneAlarm(alarm);
        }

        final List<Asset> assets =
                DatabaseModule.getInstance().getAll(Asset.class, String.class, scopeId);
        // Assets are removed with their stored positions before zones are dropped for the scope.
        deleteAssets(assets);

        deleteZones(scopeId);
    }

    /**
     * Deletes all zones, polygons and corners of the scope by scope id, not zone by zone.
     */
    public void deleteZones(int scopeId) {
        final RuntimeExceptionDao<Zone, String> zoneDao =
                DatabaseModule.getInstance().getDao(Zone.class, String.class);

        final RuntimeExceptionDao<ZonePolygon, String> polygonDao =
                DatabaseModule.getInstance().getDao(ZonePolygon.class, String.class);

        final RuntimeExceptionDao<ZonePolygonCorner, String> cornerDao =
                DatabaseModule.getInstance().getDao(ZonePolygonCorner.class, String.class);

        DatabaseModule.getInstance().deleteForScopeId(zoneDao, scopeId);
        DatabaseModule.getInstance().deleteForScopeId(polygonDao, scopeId);
        DatabaseModule.getInstance().deleteForScopeId(cornerDao, scopeId);
    }

    /**
     * Each asset is looked up in the database first, so the position deleted is the stored one
     * rather than the one on the given object. Assets that are not stored are skipped.
     */
    public void deleteAssets(List<Asset> assets) {
        final RuntimeExceptionDao<Asset, String> assetDao =
                DatabaseModule.getInstance().getDao(Asset.class, String.class);

        for (Asset asset : assets) {
            Asset storedAsset = assetDao.queryForSameId(asset);

            if (storedAsset != null) {
                if (storedAsset.getPosition() != null) {
                    deleteAssetPosition(storedAsset.getPosition());
                }

                assetDao.delete(storedAsset);
            }
        }
    }

    /**
     * Looks up the stored position using the position's asset id as the primary key and removes
     * its zone links before the row itself. Does nothing if no such row exists.
     */
    public void deleteAssetPosition(AssetPosition position) {
        final RuntimeExceptionDao<AssetPosition, String> positionDao =
                DatabaseModule.getInstance().getDao(AssetPosition.class, String.class);

        final RuntimeExceptionDao<AssetPositionZoneLink, String> linkDao =
                DatabaseModule.getInstance().getDao(AssetPositionZoneLink.class, String.class);

        AssetPosition storedPosition = positionDao.queryForId(position.getAssetId());

        if (storedPosition != null) {
            for (AssetPositionZoneLink link : storedPosition.getZoneLinks()) {
                linkDao.delete(link);
            }

            positionDao.delete(storedPosition);
        }
    }

    /**
     * Deletes every alarm of the scope through deleteZoneAlarm so their links are removed as well.
     */
    public void deleteZoneAlarms(int scopeId) {
        final List<ZoneAlarm> alarms = DatabaseModule.getInstance()
                .getAll(ZoneAlarm.class, String.class, scopeId);

        for (ZoneAlarm alarm : alarms) {
            deleteZoneAlarm(alarm);
        }
    }

    /**
     * Looks up the stored alarm by the id already set on the given alarm (trigger-assetId), then
     * deletes its links and the alarm. Nothing happens if it is not stored.
     */
    public void deleteZoneAlarm(ZoneAlarm alarm) {
        final RuntimeExceptionDao<ZoneAlarm, String> alarmDao =
                DatabaseModule.getInstance().getDao(ZoneAlarm.class, String.class);

        final RuntimeExceptionDao<ZoneAlarmZoneLink, String> linkDao =
                DatabaseModule.getInstance().getDao(ZoneAlarmZoneLink.class, String.class);

        ZoneAlarm storedAlarm = alarmDao.queryForId(alarm.getId());

        if (storedAlarm != null) {
            for (ZoneAlarmZoneLink link : storedAlarm.getZoneLinks()) {
                linkDao.delete(link);
            }

            alarmDao.delete(storedAlarm);
        }
    }

    /**
     * Matches the stored alert by scope, asset id and trigger instead of by id, then deletes its
     * links, its position and the alert.
     */
    public void deleteZoneAlert(ZoneAlert alert) {
        final RuntimeExceptionDao<ZoneAlert, String> alertDao =
                DatabaseModule.getInstance().getDao(ZoneAlert.class, String.class);

        final RuntimeExceptionDao<ZoneAlertZoneLink, String> linkDao =
                DatabaseModule.getInstance().getDao(ZoneAlertZoneLink.class, String.class);

        final RuntimeExceptionDao<AssetPosition, String> positionDao =
                DatabaseModule.getInstance().getDao(AssetPosition.class, String.class);

        ZoneAlert storedAlert = null;
        try {
            storedAlert = alertDao.queryBuilder().where()
                    .eq("scopeId", alert.getScopeId()).and()
                    .eq("assetId", alert.getAssetId()).and()
                    .eq("trigger", alert.getTrigger())
                    .queryForFirst();
        } catch (SQLException e) {
            // A failed query is only printed; storedAlert stays null and nothing is deleted.
            e.printStackTrace();
        }

        if (storedAlert != null) {
            for (ZoneAlertZoneLink link : storedAlert.getZoneLinks()) {
                linkDao.delete(link);
            }

            positionDao.delete(storedAlert.getPosition());
            alertDao.delete(storedAlert);
        }
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Stores the token and compares it with the one saved for this connection. An equal token
     * keeps the data, a first token is only saved, and a different token clears the loaded scope's
     * data before saving.
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;

        // stored data belongs to one user - if the token
        // changed the stored data is cleared
        String storedToken = DatabaseModule.getInstance().getSharedPreferences()
                .getString(userTokenPreferenceKey(), null);

        // No saved token means there is nothing to compare, so the current data is kept.
        if (storedToken == null) {
            saveUserToken(userToken);
        } else if (!storedToken.equals(userToken)) {
            clear();
            saveUserToken(userToken);
        }

        // setup loaders
        if (!StringUtil.isNullOrEmpty(this.userToken)) {
            // Loaders are registered only while a non-empty token exists, and removed otherwise.
            DataModule.getInstance().addLoaderToInitialization(ZoneLoader.class);
            DataModule.getInstance().addLoaderToInitialization(AssetLoader.class);
            DataModule.getInstance().addLoaderToInitialization(ZoneAlarmLoader.class);
        } else {
            DataModule.getInstance().removeLoaderFromInitialization(ZoneLoader.class);
            DataModule.getInstance().removeLoaderFromInitialization(AssetLoader.class);
            DataModule.getInstance().removeLoaderFromInitialization(ZoneAlarmLoader.class);
        }

        final String token = this.userToken;

        // stop WebSocket if an old connection exists
        if (webSocketClient != null && webSocketClient.isRunning()) {
            // Any running socket is stopped even when the new token is empty, so no connection
            // stays open for an old token.
            webSocketClient.stop();
        }

        // create new WebSocket client
        if (!StringUtil.isNullOrEmpty(token)) {
            final String socketHost = NetworkModule.getInstance().getConfig()
                    .getHost().replaceAll("https://", "wss://")
                            .replaceAll("http://", "ws://");

            webSocketClient =
                    new AssetsWebSocketClient(
                            socketHost,
                            token,
                            10000L);

            // This module receives positions, alerts and lifecycle events from the client.
            webSocketClient.setAssetPositionListener(this);
            webSocketClient.setZoneAlertListener(this);
            webSocketClient.setLifeCycleListener(this);

            // The new client starts at once only if watchers are already registered.
            startWebSocketIfNeeded();
        }
    }

    /**
     * Written with apply(), so the preference is saved asynchronously.
     */
    private static void saveUserToken(String userToken) {
        DatabaseModule.getInstance().getSharedPreferences().edit()
                .putString(userTokenPreferenceKey(), userToken)
                .apply();
    }

    /**
     * The key includes the connection identifier, so each configured connection keeps its own
     * saved token.
     */
    private static String userTokenPreferenceKey() {
        return NetworkModule.getInstance().getConfig().getConnectionIdentifier() + "_userToken";
    }

    /**
     * Requires a token because the socket client exists only once a non-empty token was set;
     * otherwise MissingUserTokenException is thrown.
     */
    public boolean addWatcher(AssetWatcher watcher) {
        final String userToken = getUserToken();
        if (userToken == null || userToken.isEmpty()) {
            throw new MissingUserTokenException("Asset User Token must be set before using AssetWatchers");
        }

        final boolean wasAdded = watchers.add(watcher);

        // tell the new watcher the current connection state
        notifyWatcherConnection(watcher, webSocketClient.isConnected());

        // The first watcher added starts the socket.
        startWebSocketIfNeeded();

        return wasAdded;
    }

    /**
     * Removing the last watcher stops a running socket; the returned value tells whether the
     * watcher was in the list.
     */
    public boolean removeWatcher(AssetWatcher watcher) {
        final boolean wasRemoved = watchers.remove(watcher);

        if (webSocketClient.isRunning() && watchers.isEmpty()) {
            webSocketClient.stop();
        }

        return wasRemoved;
    }

    /**
     * Starts the client only when it is not running and at least one watcher is registered.
     */
    private void startWebSocketIfNeeded() {
        if (!webSocketClient.isRunning() && watchers.size() > 0) {
            webSocketClient.start();
        }
    }

    /**
     * Stores the alert under the loaded scope before passing it to watchers, so listeners already
     * find it in the database.
     */
    @Override
    public void onAlert(ZoneAlert alert) {
        // store incoming data
        final List<ZoneAlert> alerts = new ArrayList<>();
        alerts.add(alert);

        final Integer scopeId = DataModule.getInstance().getLoadedScopeId();
        insertZoneAlerts(scopeId, alerts);

        notifyWatchersOfAlert(alert);
    }

    private void notifyWatchersOfAlert(ZoneAlert alert) {
        for (AssetWatcher watcher : watchers) {
            // An empty id list means the watcher wants every asset; otherwise the alert's asset
            // must be present and listed. Since && binds tighter than ||, the null check only
            // guards the contains call.
            final boolean isRelated = watcher.getAssetIds().size() == 0 ||
                    alert.getAsset() != null &&
                    watcher.getAssetIds().contains(alert.getAsset().getId());
            final boolean hasListener = watcher.getAssetAlertListener() != null;

            // Alerts outside the loaded scope are stored but not passed on.
            if (isRelated && hasListener && isLoadedScope(alert)) {
                watcher.getAssetAlertListener().onAlert(alert);
            }
        }
    }

    /**
     * Passes the same connection state to every registered watcher.
     */
    private void notifyConnection(boolean connected) {
        for (AssetWatcher watcher : watchers) {
            notifyWatcherConnection(watcher, connected);
        }
    }

    /**
     * Watchers without a connection listener are skipped.
     */
    private static void notifyWatcherConnection(AssetWatcher watcher, boolean connected) {
        if (watcher.getConnectionListener() == null) {
            return;
        }

        if (connected) {
            watcher.getConnectionListener().onConnected();
        } else {
            watcher.getConnectionListener().onDisconnected();
        }
    }

    /**
     * A socket that opened is reported as connected to all watchers.
     */
    @Override
    public void onOpened(LifecycleEvent event) {
        notifyConnection(true);
    }

    /**
     * Errors are not passed to watchers; they hear about state only through onOpened and onClosed.
     */
    @Override
    public void onError(LifecycleEvent event) { }

    /**
     * A closed socket is reported as disconnected to all watchers.
     */
    @Override
    public void onClosed(LifecycleEvent event) {
        notifyConnection(false);
    }

    /**
     * True when the model's scope id equals the currently loaded scope id.
     */
    private static boolean isLoadedScope(AssetsModel model) {
        final Integer scopeId = DataModule.getInstance().getLoadedScopeId();
        return scopeId.intValue() == model.getScopeId();
    }

    /**
     * Writes the position under the loaded scope, then notifies watchers whose asset filter
     * matches and that have a position listener.
     */
    @Override
    public void onPositionUpdate(AssetPosition position) {
        final Integer scopeId = DataModule.getInstance().getLoadedScopeId();
        insertAssetPosition(scopeId, position);

        for (AssetWatcher watcher : watchers) {
            // Same filter as for alerts: an empty id list matches all assets, otherwise the
            // position's asset id must be listed.
            final boolean isRelated = watcher.getAssetIds().size() == 0 ||
                            position.getAsset() != null &&
                            watcher.getAssetIds().contains(position.getAsset().getId());
            final boolean hasListener = watcher.getAssetPositionUpdateListener() != null;

            // Positions outside the loaded scope are stored but not reported.
            if (isRelated && hasListener && isLoadedScope(position)) {
                watcher.getAssetPositionUpdateListener().onPositionUpdate(position);
            }
        }
    }
}
