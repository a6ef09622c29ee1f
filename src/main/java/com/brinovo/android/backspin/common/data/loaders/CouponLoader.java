/*
 * Handles the coupon slice of a root-scope result. It selects the Coupons collection from
 * RootScopeData and inserts its items under this loader's scope id.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.collection.Coupons;
import com.brinovo.android.backspin.common.model.coupon.Coupon;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;

public class CouponLoader extends RootScopeDataLoader<Coupon, Coupons> {
    public Class<Coupon> getModelClass() {
        return Coupon.class;
    }

    public Coupons pickServerResult(RootScopeData rootScopeData) {
        return rootScopeData.getCoupons();
    }

    /**
     * The scope id stays null unless setScopeId was called.
     */
    public void saveData(Coupons coupons) {
        DatabaseModule.getInstance().insertCoupons(coupons.getItems(), getScopeId());
    }
}
