package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.coupon.CouponCategory;

/**
 * The coupon categories of a root scope data response.
 */
public class CouponCategories extends RootScopeDataCollection<CouponCategory> {
}
