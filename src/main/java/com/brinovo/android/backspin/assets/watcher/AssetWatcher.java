package com.brinovo.android.backspin.assets.watcher;

import com.brinovo.android.backspin.assets.AssetsModule;
import com.brinovo.android.backspin.assets.model.Asset;
import com.brinovo.android.backspin.common.exception.NotInitializedException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The <code>Assetwatcher </code> class enables developers to subscribe to the
 * asset position updates of a list of given assets.<br>
 *
 * The <code>Assetwatcher</code> can be configured to the user's needs by setting
 * different listeners.<br>
 *
 * The watcher is registered with the {@link AssetsModule} when started.<br>
 */
public class AssetWatcher {

  /**
   * Backed by a HashSet. Adding an ID twice keeps one entry, and removing an absent ID does
   * nothing.
   */
  private Set<String> assetIds;
  private int scopeId;

  private AssetPositionUpdateListener positionUpdateListener;
  private AssetAlertListener alertListener;
  private ConnectionListener connectionListener;


  /**
   * The getter for the <code>Assetwatcher</code> position update listener.
   *
   * @return the watcher's position update listener
   */
  public AssetPositionUpdateListener getAssetPositionUpdateListener() {
    return positionUpdateListener;
  }

  /**
   * The setter for the <code>Assetwatcher</code> position update listener.
   *
   * @param listener the watcher's position update listener
   * @return      the {@link AssetWatcher}
   */
  public AssetWatcher setPositionUpdateListener(AssetPositionUpdateListener listener) {
    // Setters return this so calls can be chained, as in new AssetWatcher(1).addAsset(id).start().
    positionUpdateListener = listener;
    return this;
  }

  /**
   * The getter for the <code>Assetwatcher</code> asset alert listener.
   *
   * @return the watcher's alert listener
   */
  public AssetAlertListener getAssetAlertListener() {
    return alertListener;
  }

  /**
   * The setter for the <code>Assetwatcher</code> asset alert listener.
   *
   * @param listener the watcher's asset alert listener
   * @return      the {@link AssetWatcher}
   */
  public AssetWatcher setAlertListener(AssetAlertListener listener) {
    alertListener = listener;
    return this;
  }

  /**
   * The getter for the <code>Assetwatcher</code> connection listener.
   *
   * @return the watcher's connection listener
   */
  public ConnectionListener getConnectionListener() {
    return connectionListener;
  }

  /**
   * The setter for the <code>Assetwatcher</code> connection listener.
   * <p>
   * The connection listener can be used to track the state of the connection.
   *
   * @param connectionListener the watcher's connection listener
   * @return  the {@link AssetWatcher}
   */
  public AssetWatcher setConnectionListener(ConnectionListener connectionListener) {
    this.connectionListener = connectionListener;
    return this;
  }

  /**
   * Creates a new watcher for tracking {@link com.brinovo.android.backspin.assets.model.Asset}
   * positions in the given scope.
   *
   * @param scopeId the scope ID
   */
  public AssetWatcher(int scopeId) {
    // The scope ID is fixed here, since there is no setter for it.
    this.scopeId = scopeId;
    assetIds = new HashSet<>();
  }

  /**
   * The <code>Assetwatcher</code> adds the ID of the given {@link Asset} to the
   * set of filtered {@code assetIds}.
   *
   * @param asset the {@link Asset } that should be added to the filtered {@code assetIds}.
   * @return      the {@link AssetWatcher}
   */
  public AssetWatcher addAsset(Asset asset) {
    // Only the asset's ID is kept. The watcher holds no reference to the Asset itself.
    assetIds.add(asset.getId());
    return this;
  }

  /**
   * The <code>Assetwatcher</code> adds the given {@link Asset} ID to the set of
   * filtered {@code assetIds}.
   *
   * @param id the {@link Asset}’s ID that should be added to the filtered {@code assetIds}.
   * @return      the {@link AssetWatcher}
   */
  public AssetWatcher addAsset(String id) {
    assetIds.add(id);
    return this;
  }

  /**
   * The <code>Assetwatcher</code> adds the IDs of all given {@link Asset}s to the
   * set of filtered {@code assetIds}.
   *
   * @param assets the list of {@link Asset}s that should be added to the filtered {@code assetIds}.
   * @return      the {@link AssetWatcher}
   */
  public AssetWatcher addAssets(List<Asset> assets) {
    // A null list throws NullPointerException. An empty list leaves the set unchanged.
    for (Asset asset : assets) {
      assetIds.add(asset.getId());
    }
    return this;
  }

  /**
   * The <code>Assetwatcher</code> removes the ID of the given {@link Asset} from the
   * set of filtered {@code assetIds}.
   *
   * @param asset the {@link Asset} that should be removed from the filtered {@code assetIds}.
   * @return      the {@link AssetWatcher}
   */
  public AssetWatcher removeAsset(Asset asset) {
    assetIds.remove(asset.getId());
    return this;
  }

  /**
   * The <code>Assetwatcher</code> removes the given {@link Asset} ID from the set
   * of filtered {@code assetIds}.
   *
   * @param id the  {@link Asset}’s ID that should be removed from the filtered {@code assetIds}.
   * @return   the {@link AssetWatcher}
   */
  public AssetWatcher removeAsset(String id) {
    assetIds.remove(id);
    return this;
  }

  /**
   * The <code>Assetwatcher</code> removes the IDs of all given {@link Asset}s from the
   * set of filtered {@code assetIds}.
   *
   * @param assets the list of {@link Asset}s that should be removed from the filtered {@code assetIds}.
   * @return       the {@link AssetWatcher}
   */
  public AssetWatcher removeAssets(List<Asset> assets) {
    for (Asset asset : assets) {
      assetIds.remove(asset.getId());
    }
    return this;
  }

  /**
   * The <code>Assetwatcher</code> gets the set of all currently filtered
   * {@code assetIds}.
   *
   * @return a {@code Set } of {@link Asset}’s ids
   */
  public Set<String> getAssetIds() {
    // Returns the live set, not a copy, so a caller's changes alter which assets are filtered.
    return assetIds;
  }

  /**
   * The getter to extract the {@code scopeId} from <code> AssetWatcher </code>.
   *
   * @return the scope Id
   */
  public int getScopeId() {
    return scopeId;
  }

  /**
   * Starts the AssetWatcher by adding it to the {@link AssetsModule}.
   *
   * @return the {@link AssetWatcher}
   */
  public AssetWatcher start() {
    // This instance itself is registered, so later changes to IDs or listeners happen on the
    // registered object.
    AssetsModule.getInstance().addWatcher(this);
    return this;
  }

  /**
   * Stops the AssetWatcher, and removes it from the {@link AssetsModule}.
   * @return  the {@link AssetWatcher}
   */
  public AssetWatcher stop() {
    // Stopping before the module exists throws NotInitializedException instead of a
    // NullPointerException.
    if (AssetsModule.getInstance() == null) {
      throw new NotInitializedException("AssetsModule");
    }
    AssetsModule.getInstance().removeWatcher(this);
    return this;
  }
}
