/*
 * Drives the public SDK entry points end to end against an in-process HTTP server, started afresh
 * for each test from the files under stubs/backspin/. Callbacks are delivered on the Robolectric
 * main looper, so every wait goes through await, which idles that looper in a polling loop. Result
 * collects the outcome of any listener-based call, and initAndLoad chains the init and the first
 * data load that most tests need. Assertions check both the SDK's stored data and what the server
 * recorded: request counts, accounts, subscriptions, alerts and events. tearDown drains the serial
 * AsyncTask executor before it finishes the SDK and stops the server.
 */
package com.brinovo.android.backspin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.brinovo.android.backspin.api.BackspinSdk;
import com.brinovo.android.backspin.api.ConnectionConfig;
import com.brinovo.android.backspin.analytics.dispatcher.AnalyticsDispatcher;
import com.brinovo.android.backspin.analytics.dispatcher.DispatchAlarmReceiver;
import com.brinovo.android.backspin.api.DataLoadedListener;
import com.brinovo.android.backspin.api.DataLoadedResultListener;
import com.brinovo.android.backspin.api.RootVenuesLoadedListener;
import com.brinovo.android.backspin.api.account.AccountEditor;
import com.brinovo.android.backspin.api.account.AccountFieldEditor;
import com.brinovo.android.backspin.api.account.fields.AccountField;
import com.brinovo.android.backspin.api.account.fields.AccountFieldFreeTextMulti;
import com.brinovo.android.backspin.api.account.fields.AccountFieldFreeTextRange;
import com.brinovo.android.backspin.api.account.fields.AccountFieldFreeTextSingle;
import com.brinovo.android.backspin.api.account.fields.AccountFieldMultiChoice;
import com.brinovo.android.backspin.api.account.fields.AccountFieldRange;
import com.brinovo.android.backspin.api.account.fields.AccountFieldSingleChoice;
import com.brinovo.android.backspin.api.leaflet.LeafletEditor;
import com.brinovo.android.backspin.api.likes.LikeEditor;
import com.brinovo.android.backspin.assets.model.AssetPosition;
import com.brinovo.android.backspin.assets.watcher.AssetWatcher;
import com.brinovo.android.backspin.common.data.error.DataError;
import com.brinovo.android.backspin.common.data.loaders.Callback;
import com.brinovo.android.backspin.common.model.position.IndoorLocation;
import com.brinovo.android.backspin.common.model.position.LatLng;
import com.brinovo.android.backspin.common.model.venue.RootVenue;
import com.brinovo.android.backspin.navigation.NavigationModule;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.backspin.BackspinService;

/**
 * The SDK's jobs against the positioning backend stand-in serving the sample data: init and
 * data load with its cache interval, the synchronous init with the navigation graph, the account
 * profile, likes and leaflet, live asset positions, analytics dispatch, and an unknown root venue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendJobsTest {

    /**
     * A new server is created in each setUp and stopped in each tearDown.
     */
    private BackspinService server;
    private Context context;

    /** Waits for a callback, letting the main looper deliver the answers meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline; the assertion inside the loop fails the test instead of letting it
        // hang when a callback never comes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Callbacks posted to the main looper run only when it is idled here; without this
            // step the loop would spin until the deadline even after the server has answered.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep leaves time between polls for the SDK's background threads and the
            // server to respond.
            Thread.sleep(10);
        }
    }

    /** The outcome of a load, an init or a synchronize. */
    private static class Result implements RootVenuesLoadedListener, DataLoadedListener, Callback {
        /**
         * The fields are volatile because await reads them in a loop while the callbacks may set
         * them from other threads.
         */
        volatile List<RootVenue> rootVenues;
        /**
         * Each of the three callbacks sets this flag, the error callback included, so await ends
         * on failure as well as on success.
         */
        volatile boolean done;
        volatile DataError error;

        @Override
        public void onRootVenuesLoaded(List<RootVenue> list) {
            rootVenues = list;
            done = true;
        }

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onError(DataError dataError) {
            error = dataError;
            done = true;
        }

        /**
         * Waits for any outcome, then fails if it was an error; it returns this so a caller can
         * read rootVenues directly.
         */
        Result await() throws InterruptedException {
            BackendJobsTest.await(() -> done);
            assertNull(error);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // start returns the server itself, so it can be assigned in the same step.
        server = new BackspinService("stubs/backspin/").start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws InterruptedException {
        // the SDK's background work (graph generation) ends before its modules go
        CountDownLatch idle = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so this countdown runs only
        // after every task queued before it has finished, and the SDK is finished only after that.
        AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
        assertTrue(idle.await(10, TimeUnit.SECONDS));
        BackspinSdk.finish();
        server.stop();
    }

    private ConnectionConfig config() {
        // Builds a fresh config on each call, pointing at this test's server URL with English as
        // the language; tests extend it with options such as profile sync or a user token.
        return new ConnectionConfig("c2FtcGxlLWtleQ", server.getURL()).setLanguage("en");
    }

    /** Inits the SDK and loads the first root venue, Terminal 1. */
    private RootVenue initAndLoad(ConnectionConfig config) throws InterruptedException {
        Result init = new Result();
        BackspinSdk.init(context, config, init);
        // Index 0 relies on the order in which the server lists the root venues.
        RootVenue terminal = init.await().rootVenues.get(0);
        Result load = new Result();
        // Fetches the venue's scope data; await fails the calling test if either this step or the
        // init reports an error.
        BackspinSdk.Data.load(terminal, load);
        load.await();
        return terminal;
    }

    @Test
    public void initListsRootVenuesAndLoadStoresTheVenuesData() throws Exception {
        RootVenue terminal = initAndLoad(config());

        // Both root venues are listed, although only one has been loaded.
        assertEquals(2, BackspinSdk.Data.getRootVenues().size());
        assertEquals("Terminal 1", terminal.getName());
        // A positive account ID shows the backend assigned one during the init or the load.
        assertTrue(BackspinSdk.Data.getAccountId() > 0);
        // only the scope of Terminal 1: six beacons on each of its three floors
        assertEquals(18, BackspinSdk.Data.getBeacons().size());
        assertEquals(3, BackspinSdk.Data.getLevels().size());
        assertEquals(5, BackspinSdk.Data.getVenues().size());
        assertEquals("Café Runway", BackspinSdk.Data.getVenue(303).getName());
        // Terminal 1 has scope 7, so exactly one fetch of its scope data has happened so far.
        assertEquals(1, server.requests("rootscopedata/7/"));

        // within the cache interval the stored data is used
        Result cached = new Result();
        BackspinSdk.Data.load(terminal, cached);
        cached.await();
        // The count is still 1: the second load answered from storage without a request.
        assertEquals(1, server.requests("rootscopedata/7/"));

        Result forced = new Result();
        // The true flag forces a fetch despite the cache, which raises the count to 2.
        BackspinSdk.Data.load(terminal, true, forced);
        forced.await();
        assertEquals(2, server.requests("rootscopedata/7/"));
        // Refetching keeps 18 beacons, not 36, so a forced load replaces the stored rows instead
        // of duplicating them.
        assertEquals(18, BackspinSdk.Data.getBeacons().size());
    }

    @Test
    public void initRootVenueLoadsSynchronouslyAndGeneratesTheGraph() throws Exception {
        // Returns its success directly instead of through a listener; here it loads scope 7 of the
        // sample data.
        assertTrue(BackspinSdk.initRootVenue(context, config(), 7));

        AtomicInteger nodes = new AtomicInteger();
        // The graph arrives through a callback once it is generated, so the node count is stored
        // in an atomic that the test polls.
        NavigationModule.getInstance().getGraph(graph -> nodes.set(graph.getGraph().getNodes().size()), false);
        await(() -> nodes.get() > 0);
        // a corridor of four points on each of the three floors
        assertEquals(12, nodes.get());
        assertEquals(3, BackspinSdk.Data.getLevels().size());
    }

    @Test
    public void afterInitRootVenueItIsCurrentAndPositionsSnapToItsPaths() throws Exception {
        assertTrue(BackspinSdk.initRootVenue(context, config(), 7));

        assertEquals("Terminal 1", BackspinSdk.Data.getCurrentRootVenue().getName());
        // beside the corridor of level 0 (latitude 50.0504), once the graph is built
        IndoorLocation beside = new IndoorLocation(new LatLng(50.0506, 8.5720), 0);
        // Polled because the point at (50.0506, 8.5720) only moves to the corridor latitude once
        // the graph exists; 1e-6 degrees allows for floating-point error.
        await(() -> Math.abs(BackspinSdk.Navigation.snapToPath(beside).getLatLng().getLatitude() - 50.0504) < 1e-6);
    }

    @Test
    public void anUnknownRootVenueIsNotLoaded() {
        // 99 is not among the sample root venues, so the call returns false rather than true.
        assertFalse(BackspinSdk.initRootVenue(context, config(), 99));

        // The failure is kept as the error of the last load info, and no root venue becomes
        // current.
        assertEquals(DataError.SERVER_REQUEST_FAILED, BackspinSdk.Data.getLastLoadInfo().getError());
        assertNull(BackspinSdk.Data.getCurrentRootVenue());
    }

    @Test
    public void anEditedProfileFieldReachesTheBackend() throws Exception {
        // Profile synchronization is switched on so that the editor's changes are sent to the
        // backend.
        initAndLoad(config().synchronizeAccountProfile(true));
        AccountEditor editor = BackspinSdk.Data.createAccountEditor();

        // editField calls back the handler method for the field's kind; only the single free-text
        // and single-choice handlers change anything, and the others are left empty.
        for (AccountField field : editor.getAccountFields()) {
            editor.editField(field, new AccountFieldEditor() {
                @Override
                public void onFreeTextSingle(AccountFieldFreeTextSingle nickname) {
                    nickname.setValue("Runway fan");
                }

                @Override
                public void onSingleChoice(AccountFieldSingleChoice travelClass) {
                    // Index 1 is the second choice, which the backend stores with the label
                    // Business, as asserted below.
                    travelClass.setChosenItem(travelClass.getInputItems().get(1));
                }

                @Override
                public void onMultiChoice(AccountFieldMultiChoice field) {
                }

                @Override
                public void onRangeChoice(AccountFieldRange field) {
                }

                @Override
                public void onFreeTextRange(AccountFieldFreeTextRange field) {
                }

                @Override
                public void onFreeTextMulti(AccountFieldFreeTextMulti field) {
                }
            });
        }
        Result sync = new Result();
        editor.synchronize(sync);
        sync.await();

        // The server's stored profile is read back as JSON text; passing that text as the
        // assertion message shows the whole profile when a check fails.
        String stored = server.getAccount(BackspinSdk.Data.getAccountId()).profile.toString();
        assertTrue(stored, stored.contains("\"value\":\"Runway fan\""));
        assertTrue(stored, stored.contains("\"label\":\"Business\""));
        // A new editor reads the fields again, showing that the SDK kept the edited value after
        // the synchronize.
        List<String> contents = new java.util.ArrayList<>();
        for (AccountField field : BackspinSdk.Data.createAccountEditor().getAccountFields()) {
            contents.add(field.getContent());
        }
        assertTrue(contents.toString(), contents.contains("Runway fan"));
    }

    @Test
    public void likesAndLeafletAreReplacedByTheBackendsLists() throws Exception {
        initAndLoad(config());
        LikeEditor likes = BackspinSdk.Data.createLikeEditor();
        // Venue 304 is liked and then disliked, so the synchronized likes are venue 303 and offer
        // 401, two in all.
        likes.like(BackspinSdk.Data.getVenue(303)).like(BackspinSdk.Data.getVenue(304))
                .like(BackspinSdk.Data.getVenueOffer(401)).dislike(BackspinSdk.Data.getVenue(304));
        LeafletEditor leaflet = BackspinSdk.Data.createLeafletEditor();
        // The leaflet gets one venue offer and one coupon, which the server keeps in separate
        // offer and coupon lists.
        leaflet.add(BackspinSdk.Data.getVenueOffer(402)).add(BackspinSdk.Data.getCoupon(451));

        Result likesSynced = new Result();
        // Each editor synchronizes on its own, and each is awaited before the next one starts.
        likes.synchronize(likesSynced);
        likesSynced.await();
        Result leafletSynced = new Result();
        leaflet.synchronize(leafletSynced);
        leafletSynced.await();

        BackspinService.Account account = server.getAccount(BackspinSdk.Data.getAccountId());
        // Keyed by scope 7; the like of venue 304 is no longer there.
        assertEquals(2, account.likes.get(7).size());
        assertEquals(List.of(402), account.offerLeaflets.get(7));
        assertEquals(List.of(451), account.couponLeaflets.get(7));
        // A fresh editor shows only venue 303 among the venues, because 401 is an offer and 304
        // was disliked.
        LikeEditor reread = BackspinSdk.Data.createLikeEditor();
        assertEquals(1, reread.getVenues().size());
        assertEquals(303, reread.getVenues().get(0).getId());
        assertEquals(1, BackspinSdk.Data.createLeafletEditor().getCoupons().size());
    }

    @Test
    public void aPositionPushedOverTheWebsocketReachesTheWatcher() throws Exception {
        // The user token identifies the user whose websocket subscription is checked below.
        initAndLoad(config().setUserToken("ops-token-1"));
        AtomicReference<List<AssetPosition>> loaded = new AtomicReference<>();
        // The initial positions arrive through this listener; onError is empty, so a failure shows
        // up only as a timeout in await.
        BackspinSdk.Assets.loadPositions(new DataLoadedResultListener<List<AssetPosition>>() {
            @Override
            public void onSuccess(List<AssetPosition> positions) {
                loaded.set(positions);
            }

            @Override
            public void onError(DataError dataError) {
            }
        });
        await(() -> loaded.get() != null);
        // The sample data holds two assets.
        assertEquals(2, loaded.get().size());

        AtomicReference<AssetPosition> pushed = new AtomicReference<>();
        // The watcher follows only asset a2 and stores each pushed position in the atomic.
        AssetWatcher watcher = BackspinSdk.Assets.createWatcher().addAsset("a2")
                .setPositionUpdateListener(pushed::set);
        BackspinSdk.Assets.addWatcher(watcher);
        // Waits until the SDK has subscribed to the asset queue for this token; pushing before
        // that could send the update before anyone listens.
        await(() -> server.isSubscribed("ops-token-1", "/user/queue/assetpositions"));

        // the wheelchair is pushed to gate area A on level 1, which its alarm watches
        JsonObject moved = server.moveAsset("a2", 1, 50.0510, 8.5730, "2026-12-17T08:00:00");
        await(() -> pushed.get() != null);
        assertEquals(1, pushed.get().getLevelNumber());
        // The timestamp string is passed unchanged from the server to the listener.
        assertEquals("2026-12-17T08:00:00", pushed.get().getTimestamp());
        // Zone z1 contains the new point, and the alert that the move raised has an ENTER trigger.
        assertEquals("z1", moved.getAsJsonArray("zones").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("ENTER", server.getAlerts().get(0).get("trigger").getAsString());
        // The module's stored position for a2 is updated as well, not only the listener's copy.
        assertEquals(1, BackspinSdk.Assets.getAssetPosition("a2").getLevelNumber());
    }

    @Test
    public void enabledAnalyticsEventsAreDispatchedToTheBackend() throws Exception {
        // the dispatcher is a process singleton holding the context it was first made with: an
        // earlier test's application would keep the events
        java.lang.reflect.Field dispatcher = AnalyticsDispatcher.class.getDeclaredField("instance");
        // Clearing the static instance field means the dispatcher is built again on its next use.
        dispatcher.setAccessible(true);
        dispatcher.set(null, null);
        initAndLoad(config());
        // Analytics is enabled only after the init; enqueue only queues the event, and the
        // broadcast below sends it.
        BackspinSdk.Analytics.getConfig().enable();
        BackspinSdk.Analytics.createEvent("gate_opened").addPayload("gate", "A1").enqueue();

        // the dispatch alarm goes off
        context.sendBroadcast(new Intent(context, DispatchAlarmReceiver.class)
                .setAction("com.brinovo.android.backspin.analytics.dispatch"));
        await(() -> !server.getEvents().isEmpty());

        JsonObject event = server.getEvents().get(0);
        assertEquals("gate_opened", event.get("type").getAsString());
        assertEquals("A1", event.getAsJsonObject("payload").get("gate").getAsString());
        // The event carries the account ID that the SDK obtained during the init.
        assertEquals(BackspinSdk.Data.getAccountId(), event.get("accountId").getAsInt());
    }
}
