/*
 * Loads the zones of the current root venue and hands the items to the assets module, which stores
 * them under the loader's scope id.
 */
package com.brinovo.android.backspin.assets.loader;

import com.brinovo.android.backspin.assets.AssetsModule;
import com.brinovo.android.backspin.assets.model.Zone;
import com.brinovo.android.backspin.assets.service.AssetsService;
import com.brinovo.android.backspin.common.data.loaders.EntityLoader;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;

import retrofit2.Call;

public class ZoneLoader extends EntityLoader<Zone, RootScopeDataCollection<Zone>> {

	// <editor-fold defaultstate="collapsed" desc="override: EntityLoader<Zone,RootScopeDataCollection<Zone>>">

	@Override
	public Class<Zone> getModelClass() {
		return Zone.class;
	}

	@Override
	protected Call<RootScopeDataCollection<Zone>> getServiceCall() {
		mContinueOnError = true;
		// The zone request takes only the venue id and no user token, unlike the other
		// assets-service calls in these loaders.
		return getService(AssetsService.class)
				.getZones(getRootVenue().getId());
	}

	@Override
	public void saveData(RootScopeDataCollection<Zone> data) {
		AssetsModule.getInstance()
				.insertZones(getScopeId(), data.getItems());
	}

	// </editor-fold>

}
