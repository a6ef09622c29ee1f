/*
 * Declares Retrofit GET endpoints for the app's root venues and for the data of one root scope. A
 * typed variant and a raw JsonElement variant of the scope call share one URL.
 */
package com.brinovo.android.backspin.common.network.services;

import com.brinovo.android.backspin.common.model.collection.RootVenues;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RootVenueService {

    @GET("v2/$appId$/$appAccountId$/android/rootvenues/$language$")
    @Headers("content-type:application/x-www-form-urlencoded")
    Call<RootVenues> getRootVenues(@Query(value = "modifiedAt") String modifiedAt, @Query(value = "propertiesToExclude") String propertiesToExcludeCommaSeparated);

    @GET("v2/$appId$/$appAccountId$/android/rootscopedata/{scopeId}/$language$")
    @Headers("content-type:application/x-www-form-urlencoded")
    Call<RootScopeData> getRootScopeData(@Path("scopeId") int scopeId,
                                         @Query(value = "filter") String filterCommaSeparated);

    @GET("v2/$appId$/$appAccountId$/android/rootscopedata/{scopeId}/$language$")
    @Headers("content-type:application/x-www-form-urlencoded")
    Call<JsonElement> getRootScopeDataJson(@Path("scopeId") int scopeId, @Query(value = "filter") String filterCommaSeparated);

}
