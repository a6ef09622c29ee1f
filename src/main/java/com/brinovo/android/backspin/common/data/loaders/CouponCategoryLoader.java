/*
 * Handles the coupon-category slice of a root-scope result. It selects the CouponCategories
 * collection from RootScopeData and inserts its items into the database under this loader's scope
 * id.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.collection.CouponCategories;
import com.brinovo.android.backspin.common.model.coupon.CouponCategory;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;

public class CouponCategoryLoader extends RootScopeDataLoader<CouponCategory, CouponCategories> {
    public Class<CouponCategory> getModelClass() {
        return CouponCategory.class;
    }

    public CouponCategories pickServerResult(RootScopeData rootScopeData) {
        return rootScopeData.getCouponCategories();
    }

    /**
     * The scope id passed here stays null unless setScopeId was called first.
     */
    public void saveData(CouponCategories couponCategories) {
        DatabaseModule.getInstance().insertCouponCategories(couponCategories.getItems(), getScopeId());
    }
}
