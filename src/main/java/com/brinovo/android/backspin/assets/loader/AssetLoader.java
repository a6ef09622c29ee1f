/*
 * Loads the asset list for the current root venue. The Retrofit call to the assets service carries
 * the assets module's user token and the venue id. saveData passes the returned items to the
 * assets module, which stores them under the loader's scope id.
 */
package com.brinovo.android.backspin.assets.loader;

import com.brinovo.android.backspin.assets.AssetsModule;
import com.brinovo.android.backspin.assets.model.Asset;
import com.brinovo.android.backspin.assets.service.AssetsService;
import com.brinovo.android.backspin.common.data.loaders.EntityLoader;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;

import retrofit2.Call;

public class AssetLoader extends EntityLoader<Asset, RootScopeDataCollection<Asset>> {

	// <editor-fold defaultstate="collapsed" desc="override: EntityLoader<Asset,RootScopeDataCollection<Asset>>">

	@Override
	public Class<Asset> getModelClass() {
		return Asset.class;
	}

	@Override
	protected Call<RootScopeDataCollection<Asset>> getServiceCall() {
		// This flag is set before the call is built. The zone and zone-alarm loaders set it too;
		// the zone-alert and position loaders do not.
		mContinueOnError = true;
		return getService(AssetsService.class)
				.getAssets(AssetsModule.getInstance()
								.getUserToken(),
						getRootVenue().getId());
	}

	@Override
	public void saveData(RootScopeDataCollection<Asset> data) {
		AssetsModule.getInstance()
				.insertAssets(getScopeId(), data.getItems());
	}

	// </editor-fold>

}
