/*
 * Declares Retrofit endpoints for the account's likeables within one scope. The two POST methods
 * send the whole list to the same URL and differ only in whether the reply is mapped to Likeables
 * or left as a Gson JsonElement.
 */
package com.brinovo.android.backspin.common.network.services;

import com.brinovo.android.backspin.common.model.collection.Likeables;
import com.brinovo.android.backspin.common.model.likes.LikeableUpload;
import com.google.gson.JsonElement;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LikeableService {

    @POST("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/likeables/{scopeId}/$language$")
    Call<Likeables> replaceLikeables(@Path("scopeId") int scopeId, @Body List<LikeableUpload> likeables);

    @POST("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/likeables/{scopeId}/$language$")
    Call<JsonElement> replaceLikeablesJson(@Path("scopeId") int scopeId, @Body List<LikeableUpload> likeables);

    /**
     * scopeId fills the {scopeId} segment; the $ tokens are not bound to any parameter.
     */
    @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/likeables/{scopeId}/$language$")
    Call<Likeables> getLikeables(@Path("scopeId") int scopeId);

}
