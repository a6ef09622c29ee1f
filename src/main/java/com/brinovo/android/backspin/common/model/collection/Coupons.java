package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.coupon.Coupon;

/**
 * The coupons of a root scope data response.
 */
public class Coupons extends RootScopeDataCollection<Coupon> {
}
