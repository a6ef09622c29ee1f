/*
 * Declares the Retrofit endpoints for the user's account profile and for app registration. Each
 * method returns an unexecuted Call that the caller runs, and the four profile methods share one
 * path and differ only by HTTP verb.
 */
package com.brinovo.android.backspin.common.network.services;

import com.brinovo.android.backspin.common.model.account.AccountProfile;
import com.brinovo.android.backspin.common.model.account.AppRegistration;
import com.brinovo.android.backspin.common.model.account.AppRegistrationResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AccountService {

    /**
     * The $-delimited tokens are not bound to any parameter of these methods, so nothing in this
     * interface fills them.
     */
    @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/profile/$language$")
    Call<AccountProfile> getAccountProfile();

    @POST("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/profile/$language$")
    Call<AccountProfile> createAccountProfile();

    @PUT("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/profile/$language$")
    Call<AccountProfile> updateAccountProfile(@Body AccountProfile accountProfile);

    @DELETE("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$/profile/$language$")
    Call<Void> removeAccountProfile();

    @POST("v2/appregistration/android/$language$")
    Call<AppRegistrationResult> register(@Body AppRegistration registration);

}
