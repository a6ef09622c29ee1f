package com.brinovo.android.backspin.assets.service;

import com.brinovo.android.backspin.assets.model.Asset;
import com.brinovo.android.backspin.assets.model.AssetPosition;
import com.brinovo.android.backspin.assets.model.Zone;
import com.brinovo.android.backspin.assets.model.ZoneAlarm;
import com.brinovo.android.backspin.assets.model.ZoneAlert;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The AssetsService is used to perform retrofit REST API calls for Asset Tracking.
 */
public interface AssetsService {

  /**
   * This method returns all assets in the given root venue ID.
   *
   * @param sessionToken the authenticated user's session token
   * @param rootVenueId the root venue ID
   * @return the assets belonging to the given root venue ID
   */
  @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$" +
      "/rootvenues/{rootVenueId}/assets/$language$")
  Call<RootScopeDataCollection<Asset>> getAssets(
      @Header("x-brinovo-user-token") String sessionToken,
      @Path("rootVenueId") int rootVenueId
  );

  /**
   * This method returns a list of assets by external IDs in the given root venue.
   * @param sessionToken the session token
   * @param rootVenueId the root venue id
   * @param ids the external IDs
   * @return the list of found assets
   */
  @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$" +
      "/rootvenues/{rootVenueId}/assets/by-external-ids/$language$")
  Call<RootScopeDataCollection<Asset>> getAssetsByExternalId(
      @Header("x-brinovo-user-token") String sessionToken,
      @Path("rootVenueId") int rootVenueId,
      @Query("external-asset-ids") String ids
  );

  /**
   * Calling this method, you can request the positions of the assets specified
   * in the query parameters.
   *
   * @param sessionToken the authenticated user's session token
   * @param rootVenueId the root venue id
   * @param ids the asset IDs
   * @return the positions of the given assets
   */
  @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$" +
      "/rootvenues/{rootVenueId}/assetspositions/$language$")
  Call<RootScopeDataCollection<AssetPosition>> getAssetPositions(
      @Header("x-brinovo-user-token") String sessionToken,
      @Path("rootVenueId") int rootVenueId,
      @Query("assetIds") String ids
  );

  /**
   * Calling this method, you can request the {@link ZoneAlarm}s of the assets
   * specified in the query parameters.
   *
   * @param sessionToken the authenticated user's session token
   * @param rootVenueId the root venue id
   * @param ids the {@link Asset} ids
   * @return the list of {@link ZoneAlarm}
   */
  @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$" +
      "/rootvenues/{rootVenueId}/assetszonealarms/$language$")
  Call<RootScopeDataCollection<ZoneAlarm>> getZoneAlarms(
      @Header("x-brinovo-user-token") String sessionToken,
      @Path("rootVenueId") int rootVenueId,
      @Query("assetIds") String ids
  );

  /**
   * Calling this method, you can request all available zones of the given root venue.
   * @param rootVenueId the root venue id
   * @return a list of {@link Zone}
   */
  @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$" +
      "/rootvenues/{rootVenueId}/zones/$language$")
  Call<RootScopeDataCollection<Zone>> getZones(
      @Path("rootVenueId") int rootVenueId
  );

  /**
   * Calling this method, you can request all ZoneAlerts for the assets.
   *
   * @param sessionToken the authenticated user's session token
   * @param rootVenueId the rootVenueId
   * @return all ZoneAlerts for the assets
   */
  @GET("v2/$appId$/$appAccountId$/android/accounts/$userAccountId$" +
      "/rootvenues/{rootVenueId}/assetalerts/$language$")
  Call<RootScopeDataCollection<ZoneAlert>> getZoneAlerts(
      @Header("x-brinovo-user-token") String sessionToken,
      @Path("rootVenueId") int rootVenueId
  );

}
