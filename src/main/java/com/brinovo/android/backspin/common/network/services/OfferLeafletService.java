/*
 * Declares Retrofit endpoints that read and replace the account's offer leaflet for one scope. The
 * GET pair and the POST pair each share a URL; one variant maps the reply to OfferLeafletDownload
 * and the other returns the raw Gson JsonElement.
 */
package com.brinovo.android.backspin.common.network.services;

import com.brinovo.android.backspin.common.model.leaflet.OfferLeafletDownload;
import com.brinovo.android.backspin.common.model.leaflet.OfferLeafletUpload;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface OfferLeafletService {

    @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/offerleaflet/{scopeId}/$language$")
    Call<OfferLeafletDownload> getOfferLeaflet(@Path("scopeId") int scopeId);

    @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/offerleaflet/{scopeId}/$language$")
    Call<JsonElement> getOfferLeafletJson(@Path("scopeId") int scopeId);

    /**
     * The upload and the reply use different models: an OfferLeafletUpload body is sent and an
     * OfferLeafletDownload is read back.
     */
    @POST("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/offerleaflet/{scopeId}/$language$")
    Call<OfferLeafletDownload> replaceOfferLeaflet(@Path("scopeId") int scopeId,
                                                   @Body OfferLeafletUpload offerLeaflet);

    @POST("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/offerleaflet/{scopeId}/$language$")
    Call<JsonElement> replaceOfferLeafletJson(@Path("scopeId") int scopeId, @Body OfferLeafletUpload offerLeaflet);

}
