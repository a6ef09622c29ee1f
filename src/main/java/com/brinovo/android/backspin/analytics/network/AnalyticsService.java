/*
 * Declares the Retrofit call that posts a batch of analytics events as one JSON body, with the
 * auth key in the Authorization header.
 */
package com.brinovo.android.backspin.analytics.network;

import com.brinovo.android.backspin.analytics.model.AnalyticsEvent;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Interface definition for Analytics Service
 *
 */
public interface AnalyticsService {

    @Headers("content-type: application/json;charset=UTF-8")
    @POST("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/analytics/events")
    Call<Void> createNewAnalyticsEvents(@Header("Authorization") String authKey, @Body List<AnalyticsEvent> events);
}
