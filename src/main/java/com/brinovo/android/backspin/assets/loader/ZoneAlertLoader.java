/*
 * Loads zone alerts for the root venue using the assets module's user token. saveData stores them
 * under the loader's scope id without deleting earlier rows.
 */
package com.brinovo.android.backspin.assets.loader;

import com.brinovo.android.backspin.assets.AssetsModule;
import com.brinovo.android.backspin.assets.model.ZoneAlert;
import com.brinovo.android.backspin.assets.service.AssetsService;
import com.brinovo.android.backspin.common.data.loaders.EntityLoader;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;

import retrofit2.Call;

public class ZoneAlertLoader extends EntityLoader<ZoneAlert, RootScopeDataCollection<ZoneAlert>> {

	// <editor-fold defaultstate="collapsed" desc="override: EntityLoader<ZoneAlert,RootScopeDataCollection<ZoneAlert>>">

	@Override
	public Class<ZoneAlert> getModelClass() {
		return ZoneAlert.class;
	}

	@Override
	protected Call<RootScopeDataCollection<ZoneAlert>> getServiceCall() {
		// Unlike the asset, zone and zone-alarm loaders, this one does not set mContinueOnError,
		// so the flag keeps whatever value the base loader gives it.
		return getService(AssetsService.class)
				.getZoneAlerts(AssetsModule.getInstance()
								.getUserToken(),
						getRootVenue().getId());
	}

	@Override
	public void saveData(RootScopeDataCollection<ZoneAlert> data) {
		AssetsModule.getInstance()
				.insertZoneAlerts(getScopeId(), data.getItems());
	}

	// </editor-fold>

}
