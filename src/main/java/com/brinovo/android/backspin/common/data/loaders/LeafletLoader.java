/*
 * Synchronizes the current scope's leaflet as two independent round trips to the server, one for
 * offers and one for coupons. Each half reads the stored LeafletItem rows of its item type and
 * sends their item ids. When a response carries links, it writes the returned ids back as
 * LeafletItem rows tagged with the same model name. The flags isUploadingOffers and
 * isUploadingCoupons are shared by both halves, and finishLoader reports success only once both
 * are cleared. Being offline, a failed query and a failed request all end in onSuccess rather than
 * onError.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.data.DataModule;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.BaseEntity;
import com.brinovo.android.backspin.common.model.Scoped;
import com.brinovo.android.backspin.common.model.coupon.Coupon;
import com.brinovo.android.backspin.common.model.leaflet.CouponLeafletDownload;
import com.brinovo.android.backspin.common.model.leaflet.CouponLeafletUpload;
import com.brinovo.android.backspin.common.model.leaflet.LeafletItem;
import com.brinovo.android.backspin.common.model.leaflet.OfferLeafletDownload;
import com.brinovo.android.backspin.common.model.leaflet.OfferLeafletUpload;
import com.brinovo.android.backspin.common.model.venue.VenueOffer;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.network.services.BackspinCallback;
import com.brinovo.android.backspin.common.network.services.CouponLeafletService;
import com.brinovo.android.backspin.common.network.services.OfferLeafletService;
import com.brinovo.android.backspin.common.utils.android.NetworkUtil;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects the leaflet items of offers and coupons from the database and uploads
 * the separate lists to the backspin server. The backspin server responds with
 * the complete leaflet for offers and for coupons. The result is stored in the
 * local database as {@link LeafletItem} records of the models {@link VenueOffer}
 * and {@link Coupon}.
 */
public final class LeafletLoader extends AccountDataLoader<LeafletItem> {

    private static final String LOG_SYNC_OFFER_LEAFLET = "synchronization of offer leaflet";
    private static final String LOG_SYNC_COUPON_LEAFLET = "synchronization of coupon leaflet";

    /**
     * Set true when uploadOffers starts and cleared on every exit path: early return, response or
     * error. finishLoader reads it to tell whether the offer request is still pending.
     */
    private boolean isUploadingOffers;
    /**
     * Plays the same role for the coupon request and is likewise cleared before finishLoader is
     * called, so the last request to end sees both flags false.
     */
    private boolean isUploadingCoupons;

    @Override
    public Class<LeafletItem> getModelClass() {
        return LeafletItem.class;
    }

    /**
     * Upload the leaflet data for the current user to the backspin server
     * and save the returned leaflet to the local database. Offers and
     * coupons are handled separately.
     * @param callback {@link Callback} object
     */
    @Override
    public void synchronize(Callback callback) {
        // With no network nothing is uploaded or stored, and the callback still succeeds, leaving
        // the local leaflet as it was.
        if (!NetworkUtil.isNetworkAvailable(DataModule.getInstance().getApplicationContext())) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // The order matters: uploadOffers does not call finishLoader on its early exit, so
        // reporting success when no offer upload is sent relies on uploadCoupons running after it.
        uploadOffers(callback);
        uploadCoupons(callback);
    }

    private void uploadOffers(final Callback callback) {
        isUploadingOffers = true;
        OfferLeafletUpload offerLeafletUpload = createOfferLeafletForUpload();
        // Null only when the leaflet query threw SQLException; an empty local list still produces
        // an upload with no ids.
        if (offerLeafletUpload == null) {
            // uploadCoupons runs next and reports the result through finishLoader.
            isUploadingOffers = false;
            return;
        }
        Logger.Stopwatch.start(LOG_SYNC_OFFER_LEAFLET);
        NetworkModule.getInstance().getService(OfferLeafletService.class).replaceOfferLeaflet(getScopeId(),
                offerLeafletUpload).enqueue(new BackspinCallback<OfferLeafletDownload>() {

            @Override
            public void onResponse(OfferLeafletDownload leafletDownload) {
                // A null body or missing links leaves the stored offer leaflet untouched;
                // otherwise the returned ids are handed to insertOfferLeaflet for this scope.
                if (leafletDownload != null && leafletDownload.getLinks() != null) {
                    List<LeafletItem> leafletItemList = createLeafletItemsForLocalDatabase(leafletDownload);
                    DatabaseModule.getInstance().insertOfferLeaflet(leafletItemList, getScopeId());
                }
                Logger.Stopwatch.stop(LOG_SYNC_OFFER_LEAFLET);
                // Cleared before finishLoader so that this call counts its own request as
                // finished.
                isUploadingOffers = false;
                finishLoader(callback);
            }

            @Override
            public void onError() {
                // The failure is only logged, and the callback still receives success once the
                // coupon side has also ended.
                Logger.Network.i("offer leaflet could not be uploaded to the backend -> re-try it later");
                Logger.Stopwatch.stop(LOG_SYNC_OFFER_LEAFLET);
                isUploadingOffers = false;
                finishLoader(callback);
            }

        });
    }

    private void uploadCoupons(final Callback callback) {
        isUploadingCoupons = true;
        CouponLeafletUpload couponLeafletUpload = createCouponLeafletForUpload();
        if (couponLeafletUpload == null) {
            isUploadingCoupons = false;
            // If the offer request is still in flight, this call sees isUploadingOffers set and
            // does nothing, and the offer response reports later. If offers also exited early,
            // this is the only success report.
            finishLoader(callback);
            return;
        }
        Logger.Stopwatch.start(LOG_SYNC_COUPON_LEAFLET);
        NetworkModule.getInstance().getService(CouponLeafletService.class).replace(getScopeId(),
                couponLeafletUpload).enqueue(new BackspinCallback<CouponLeafletDownload>() {

            @Override
            public void onResponse(CouponLeafletDownload leafletDownload) {
                // Same guard as for offers, feeding insertCouponLeaflet instead.
                if (leafletDownload != null && leafletDownload.getLinks() != null) {
                    List<LeafletItem> leafletItemList = createLeafletItemsForLocalDatabase(leafletDownload);
                    DatabaseModule.getInstance().insertCouponLeaflet(leafletItemList, getScopeId());
                }
                Logger.Stopwatch.stop(LOG_SYNC_COUPON_LEAFLET);
                isUploadingCoupons = false;
                finishLoader(callback);
            }

            @Override
            public void onError() {
                Logger.Network.i("coupon leaflet could not be uploaded to the backend -> re-try it later");
                Logger.Stopwatch.stop(LOG_SYNC_COUPON_LEAFLET);
                isUploadingCoupons = false;
                finishLoader(callback);
            }

        });
    }

    /**
     * With both requests sent, the first to end finds the other flag still set and returns
     * silently; the second finds both clear and calls onSuccess once.
     */
    private void finishLoader(Callback callback) {
        if (!isUploadingCoupons && !isUploadingOffers) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Maps each stored offer row to its item id; for example, rows with ids 4 and 9 become an
     * upload of [4, 9].
     */
    private OfferLeafletUpload createOfferLeafletForUpload() {
        List<Integer> offerIds = new LinkedList<>();
        List<LeafletItem> leafletItemList = getLeafletItemsForUpload(VenueOffer.class);
        if (leafletItemList == null) {
            return null;
        }
        for (LeafletItem leafletItem : leafletItemList) {
            offerIds.add(leafletItem.getItemId());
        }
        return new OfferLeafletUpload(offerIds);
    }

    private CouponLeafletUpload createCouponLeafletForUpload() {
        List<Integer> couponIds = new LinkedList<>();
        List<LeafletItem> leafletItemList = getLeafletItemsForUpload(Coupon.class);
        if (leafletItemList == null) {
            return null;
        }
        for (LeafletItem leafletItem : leafletItemList) {
            couponIds.add(leafletItem.getItemId());
        }
        return new CouponLeafletUpload(couponIds);
    }

    /**
     * Selects rows whose scopeId is the current scope and whose itemType is the model name
     * registered for the given class. The download side writes this same string, which keeps
     * offers and coupons apart. Returns null after printing the trace on SQLException.
     */
    private <T extends BaseEntity & Scoped> List<LeafletItem> getLeafletItemsForUpload(Class<T> model) {
        try {
            return DatabaseModule.getInstance().getEntityEntry(LeafletItem.class).getDao().queryBuilder()
                    .where()
                    .eq("scopeId", getScopeId())
                    .and()
                    .eq("itemType", DatabaseModule.getInstance().getEntityEntry(model).getModelName())
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each returned link becomes a LeafletItem of the current scope, with the link id as item id
     * and the VenueOffer model name as item type.
     */
    private List<LeafletItem> createLeafletItemsForLocalDatabase(OfferLeafletDownload offerLeaflet) {
        List<LeafletItem> leafletItems = new LinkedList<>();
        for (OfferLeafletDownload.Link link : offerLeaflet.getLinks()) {
            leafletItems.add(new LeafletItem(getScopeId(), link.getId(), DatabaseModule.getInstance().getEntityEntry(VenueOffer.class).getModelName()));
        }
        return leafletItems;
    }

    /**
     * Coupon counterpart that tags every row with the Coupon model name, so
     * getLeafletItemsForUpload(Coupon.class) finds them again on the next run.
     */
    private List<LeafletItem> createLeafletItemsForLocalDatabase(CouponLeafletDownload couponLeaflet) {
        List<LeafletItem> leafletItems = new LinkedList<>();
        for (CouponLeafletDownload.Link link : couponLeaflet.getLinks()) {
            leafletItems.add(new LeafletItem(getScopeId(), link.getId(), DatabaseModule.getInstance().getEntityEntry(Coupon.class).getModelName()));
        }
        return leafletItems;
    }
}
