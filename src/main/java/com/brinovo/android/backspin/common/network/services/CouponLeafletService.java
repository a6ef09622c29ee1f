/*
 * Declares Retrofit endpoints that replace or read the account's coupon leaflet for one scope.
 * replace and replaceJson post to the same URL; the second returns the raw Gson tree instead of a
 * mapped object.
 */
package com.brinovo.android.backspin.common.network.services;

import com.brinovo.android.backspin.common.model.leaflet.CouponLeafletDownload;
import com.brinovo.android.backspin.common.model.leaflet.CouponLeafletUpload;
import com.brinovo.android.backspin.common.model.leaflet.OfferLeafletDownload;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CouponLeafletService {

    @POST("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/couponleaflet/{scopeId}/$language$")
    Call<CouponLeafletDownload> replace(@Path("scopeId") int scopeId, @Body CouponLeafletUpload couponLeaflet);

    @POST("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/couponleaflet/{scopeId}/$language$")
    Call<JsonElement> replaceJson(@Path("scopeId") int scopeId, @Body CouponLeafletUpload couponLeaflet);

    /**
     * The GET on this path is declared to return OfferLeafletDownload, not a coupon type, so its
     * reply is parsed with that model.
     */
    @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/couponleaflet/{scopeId}/$language$")
    Call<OfferLeafletDownload> get(@Path("scopeId") int scopeId);

}
