/*
 * Tests DataModule directly with a hand-made JDK HttpServer on a free local port. Its handler
 * answers app registration, the root scope data of scope 7 with one beacon, and every other path
 * with an empty list, while statusByPath lets a test turn chosen paths into error statuses. setUp
 * initializes the network, database, data and assets modules in that order and seeds one root
 * venue with its own scope 7; tearDown destroys them in reverse. refresh polls the main looper
 * until the batch reports and the expected asset requests have been answered, then idles a little
 * longer.
 */
package com.brinovo.android.backspin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.brinovo.android.backspin.assets.AssetsModule;
import com.brinovo.android.backspin.assets.loader.ZoneAlertLoader;
import com.brinovo.android.backspin.assets.loader.ZoneLoader;
import com.brinovo.android.backspin.assets.model.Zone;
import com.brinovo.android.backspin.assets.model.ZonePolygon;
import com.brinovo.android.backspin.assets.model.ZonePolygonCorner;
import com.brinovo.android.backspin.common.config.ConnectionConfigInternal;
import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.Beacon;
import com.brinovo.android.backspin.common.model.coupon.Coupon;
import com.brinovo.android.backspin.common.model.venue.RootVenue;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loading a root venue's data through DataModule: the scope data is stored and the scope loaded;
 * in a refresh the other loaders run as one batch, where a loader that continues on error counts
 * as done and any other failure ends the batch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRefreshTest {

    /**
     * The own scope ID of the seeded root venue, and the scope that every test loads.
     */
    private static final int SCOPE = 7;
    /**
     * Body for every path not matched in the handler: a modifiedAt and an empty dtos list, so
     * those loaders get nothing to store.
     */
    private static final String EMPTY = "{\"modifiedAt\":\"2026-12-01T10:00:00\",\"dtos\":[]}";

    private HttpServer server;
    /** HTTP status per path part; every other request is answered with 200. */
    private final Map<String, Integer> statusByPath = new ConcurrentHashMap<>();
    /**
     * Counts answered paths containing /rootvenues/; the expected counts in the tests match one
     * such request per added asset loader.
     */
    private final AtomicInteger assetRequests = new AtomicInteger();

    /**
     * Written by the refresh callback and read by the waiting loop in refresh.
     */
    private final AtomicInteger successes = new AtomicInteger();
    private volatile DataError error;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is chosen by path and the status separately, so a failing path still sends
            // its normal body.
            String body = path.contains("/appregistration/") ? "{\"accountId\":5,\"appId\":9}"
                    : path.contains("/rootscopedata/" + SCOPE + "/")
                    ? "{\"beacons\":{\"type\":\"Beacon\",\"modifiedAt\":\"2026-12-01T10:00:00\",\"dtos\":[{\"id\":3,\"type\":\"Beacon\",\"scopeId\":7,"
                      + "\"uuid\":\"F7826DA6-4FA2-4E98-8024-BC5B71E0893E\",\"major\":1,\"minor\":2,\"txPower\":-59,\"latitude\":50.05,\"longitude\":8.57,\"levelNumber\":0}]}}"
                    : EMPTY;
            int status = 200;
            // Every key found in the path sets the status, so the default 200 holds only when no
            // key matches.
            for (Map.Entry<String, Integer> entry : statusByPath.entrySet()) {
                if (path.contains(entry.getKey())) {
                    status = entry.getValue();
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the byte count of the UTF-8 body, not the character count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            // Counted only after the response has been written, so when refresh sees the count,
            // the answer is already on its way.
            if (path.contains("/rootvenues/")) {
                assetRequests.incrementAndGet();
            }
        });
        server.start();

        Context context = RuntimeEnvironment.getApplication();
        // The base URL is built from the port the server was given.
        ConnectionConfigInternal config = new ConnectionConfigInternal("a2V5", "test",
                "http://127.0.0.1:" + server.getAddress().getPort());
        config.setLanguage("en");
        config.synchronizeAccountProfile(false);
        config.synchronizeLikes(false);
        config.synchronizeOfferleaflet(false);
        // Retrofit and OkHttp take their Android platform, which answers on the main thread as on a
        // device, only on a VM named Dalvik; they choose it once, when first used.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        NetworkModule.init(context, config);
        // The property is restored right away, so other code in the JVM sees the real VM name
        // again.
        System.setProperty("java.vm.name", vmName);
        DatabaseModule.init(context);
        DataModule.init(context);
        AssetsModule.init(context, config);
        // Seeds one root venue that owns scope 7, so loadRootVenue and refresh have a venue to
        // resolve.
        DatabaseModule.getInstance().insertRootVenues(Collections.singletonList(new Gson().fromJson(
                "{\"id\":1,\"type\":\"RootVenue\",\"ownScopeId\":7,\"name\":\"Airport\"}", RootVenue.class)));
    }

    @After
    public void tearDown() {
        // Destroys the modules in the reverse order of their init, then stops the server without
        // delay.
        AssetsModule.getInstance().destroy();
        DataModule.getInstance().destroy();
        DatabaseModule.getInstance().destroy();
        NetworkModule.getInstance().destroy();
        server.stop(0);
    }

    /** Refreshes the scope and waits until the batch has ended and every asset request is answered. */
    private void refresh(int expectedAssetRequests) throws InterruptedException {
        // The outcome goes to the shared successes and error fields, which the loop below and the
        // tests read.
        DataModule.getInstance().refresh(null, SCOPE, 0, null, new Callback() {
            @Override
            public void onSuccess() {
                successes.incrementAndGet();
            }

            @Override
            public void onError(DataError dataError) {
                error = dataError;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && (assetRequests.get() < expectedAssetRequests || successes.get() + (error == null ? 0 : 1) == 0)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // lets the answers of the remaining loaders arrive
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadingARootVenueRegistersTheAppStoresItsDataAndLoadsItsScope() {
        // loadRootVenue is synchronous and returns its success directly.
        assertTrue(DataModule.getInstance().loadRootVenue(SCOPE));

        // 5 and 9 are the accountId and appId of the registration answer in setUp.
        assertEquals(5, DataModule.getInstance().getAccountId());
        assertEquals(9, DataModule.getInstance().getAppId());
        assertEquals(Integer.valueOf(SCOPE), DataModule.getInstance().getLoadedScopeId());
        // The stored identifier is the UUID in lower case, joined by hyphens with major 1 and
        // minor 2.
        assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e-1-2",
                DatabaseModule.getInstance().getAll(Beacon.class, SCOPE).get(0).getBeaconIdentifier());
        // Only beacons came back in the scope data, so one model type counts as refreshed.
        assertEquals(1, DataModule.getInstance().getLastLoadInfo().getRefreshedModelTypes());
        // Because the data is stored, scope 7 now counts as cached.
        assertTrue(DataModule.getInstance().isDataCached(SCOPE));
    }

    @Test
    public void aFailedLoaderThatContinuesOnErrorCountsAsDone() throws Exception {
        // ZoneLoader joins the refresh batch, and its request gets a 500 status.
        DataModule.getInstance().addLoaderToInitialization(ZoneLoader.class);
        statusByPath.put("/zones/", 500);

        refresh(1);

        // The batch still ends in one success with no error, because this loader continues on
        // error and its failure counts as done.
        assertEquals(1, successes.get());
        assertNull(error);
    }

    @Test
    public void anyOtherFailedLoaderEndsTheBatch() throws Exception {
        // Adds ZoneAlertLoader as well, with both its path and the zones path failing; the
        // expected asset request count of 2 waits for both.
        DataModule.getInstance().addLoaderToInitialization(ZoneLoader.class);
        DataModule.getInstance().addLoaderToInitialization(ZoneAlertLoader.class);
        statusByPath.put("/zones/", 500);
        statusByPath.put("/assetalerts/", 500);

        refresh(2);

        // The alert loader's failure ends the batch with the server-failure error and no success
        // at all.
        assertEquals(DataError.SERVER_REQUEST_FAILED, error);
        assertEquals(0, successes.get());
    }

    @Test
    public void aFailedScopeRequestWithoutCachedDataFails() throws Exception {
        // The root scope data request fails and nothing was stored before, so no asset request is
        // expected.
        statusByPath.put("/rootscopedata/", 500);

        refresh(0);

        assertEquals(DataError.SERVER_REQUEST_FAILED, error);
        // No scope becomes loaded or cached when the first request fails.
        assertNull(DataModule.getInstance().getLoadedScopeId());
        assertFalse(DataModule.getInstance().isDataCached(SCOPE));
    }

    @Test
    public void eachPolygonAndCornerOfAZoneIsStoredUnderItsOwnId() {
        // Zone z1 has polygon p1 with corners c1 and c2, and polygon p2 with no corners.
        AssetsModule.getInstance().insertZones(SCOPE, Collections.singletonList(new Gson().fromJson(
                "{\"id\":\"z1\",\"polygons\":[{\"id\":\"p1\",\"corners\":[{\"id\":\"c1\"},{\"id\":\"c2\"}]},{\"id\":\"p2\"}]}",
                Zone.class)));

        // Two polygons and two corners, each row stored under its own string ID rather than the
        // zone's.
        assertEquals(2, DatabaseModule.getInstance().getAll(ZonePolygon.class, String.class, SCOPE).size());
        assertEquals(2, DatabaseModule.getInstance().getAll(ZonePolygonCorner.class, String.class, SCOPE).size());
    }

    @Test
    public void aStoredCouponKeepsItsActivityAndVisibilityRangesApart() {
        // One activity range and one visibility range, with different start values.
        DatabaseModule.getInstance().insertCoupons(Collections.singletonList(new Gson().fromJson(
                "{\"id\":451,\"scopeId\":7,\"activityDayAndTimeRanges\":[{\"activeFrom\":\"2026-01-01T00:00:00\"}],"
                + "\"visibilityDayAndTimeRanges\":[{\"activeFrom\":\"2026-06-01T00:00:00\"}]}", Coupon.class)), SCOPE);

        Coupon coupon = DatabaseModule.getInstance().getAll(Coupon.class, SCOPE).get(0);
        // Each list keeps exactly its own single range after the round trip through the database;
        // mixing them up would give counts of 2 and 0 or 0 and 2.
        assertEquals(1, coupon.getActivityDayAndTimeRanges().size());
        assertEquals(1, coupon.getVisibilityDayAndTimeRanges().size());
    }
}
