/*
 * Loads zone alarms for the root venue, optionally limited to the asset ids set beforehand. The
 * same mAssetIds drives both the request filter and saveData. With no ids, saveData treats the
 * result as the full set and clears the scope's stored alarms before inserting. With ids, it only
 * inserts.
 */
package com.brinovo.android.backspin.assets.loader;

import com.brinovo.android.backspin.assets.AssetsModule;
import com.brinovo.android.backspin.assets.model.ZoneAlarm;
import com.brinovo.android.backspin.assets.service.AssetsService;
import com.brinovo.android.backspin.common.data.loaders.EntityLoader;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;
import com.brinovo.android.backspin.common.utils.collection.CollectionUtil;

import java.util.List;

import retrofit2.Call;

public class ZoneAlarmLoader extends EntityLoader<ZoneAlarm, RootScopeDataCollection<ZoneAlarm>> {

	// <editor-fold defaultstate="collapsed" desc="Attribute">

	private List<String> mAssetIds;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Setter">

	public void setAssetIds(List<String> assetIds) {
		// Set this before the loader runs and leave it unchanged until saveData, because
		// getServiceCall and saveData both read it.
		mAssetIds = assetIds;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="override: EntityLoader<ZoneAlarm,RootScopeDataCollection<ZoneAlarm>>">

	@Override
	public Class<ZoneAlarm> getModelClass() {
		return ZoneAlarm.class;
	}

	@Override
	protected Call<RootScopeDataCollection<ZoneAlarm>> getServiceCall() {
		mContinueOnError = true;
		// mAssetIds is handed to concatAssetIds unchanged, even when it is null.
		return getService(AssetsService.class)
				.getZoneAlarms(AssetsModule.getInstance()
								.getUserToken(),
						getRootVenue().getId(),
						AssetsModule.getInstance()
								.concatAssetIds(mAssetIds));
	}

	@Override
	public void saveData(RootScopeDataCollection<ZoneAlarm> data) {
		// Example: ids null or [] delete every alarm of the scope and then insert. Ids ["a1"] only
		// insert, so stored alarms of other assets remain.
		if (CollectionUtil.isNullOrEmpty(mAssetIds)) {
			// remove all previous data, as we loaded all items again
			AssetsModule.getInstance()
					.deleteZoneAlarms(getScopeId());
		}
		AssetsModule.getInstance()
				.insertZoneAlarms(getScopeId(), data.getItems());
	}

	// </editor-fold>

}
