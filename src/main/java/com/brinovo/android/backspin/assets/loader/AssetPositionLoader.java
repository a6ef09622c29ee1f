/*
 * Loads positions for a set of assets in the current root venue. The ids come from setAssetIds
 * when given. Otherwise getServiceCall uses every asset stored in the database for the loader's
 * scope, so stored assets are needed first, as the warning below shows. The assets module joins
 * the ids into one request parameter, and saveData stores the returned positions under the scope
 * id.
 */
package com.brinovo.android.backspin.assets.loader;

import com.brinovo.android.backspin.assets.AssetsModule;
import com.brinovo.android.backspin.assets.model.Asset;
import com.brinovo.android.backspin.assets.model.AssetPosition;
import com.brinovo.android.backspin.assets.service.AssetsService;
import com.brinovo.android.backspin.common.data.loaders.EntityLoader;
import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.model.collection.RootScopeDataCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Call;

public class AssetPositionLoader extends EntityLoader<AssetPosition, RootScopeDataCollection<AssetPosition>> {

	// <editor-fold defaultstate="collapsed" desc="Atribute">

	private Collection<String> mAssetIds;

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Setter">

	public void setAssetIds(Collection<String> assetIds) {
		// The collection is kept by reference. getServiceCall copies it into a new list and never
		// changes the caller's collection.
		mAssetIds = assetIds;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="override: EntityLoader<AssetPosition,RootScopeDataCollection<AssetPosition>>">

	@Override
	public Class<AssetPosition> getModelClass() {
		return AssetPosition.class;
	}

	@Override
	protected Call<RootScopeDataCollection<AssetPosition>> getServiceCall() {
		List<String> assetIds;
		// A null collection and an empty one are handled the same way: both reach the database
		// fallback below.
		if (mAssetIds != null) {
			assetIds = new ArrayList<>(mAssetIds);
		} else {
			assetIds = new ArrayList<>();
		}
		// without given ids, request positions for all stored assets
		if (assetIds.isEmpty()) {
			assetIds = new ArrayList<>();
			Collection<Asset> assets = DatabaseModule.getInstance()
					.getAll(Asset.class, String.class, getScopeId());
			for (Asset a : assets) {
				assetIds.add(a.getId());
			}
		}
		// This only logs a warning. The request is still built and sent, with whatever
		// concatAssetIds makes of an empty list.
		if (assetIds.isEmpty()) {
			Logger.Assets.w("no assets were retrieved yet, so no position can be requested");
		}
		return getService(AssetsService.class)
				.getAssetPositions(AssetsModule.getInstance()
								.getUserToken(),
						getRootVenue().getId(),
						AssetsModule.getInstance()
								.concatAssetIds(assetIds));
	}

	@Override
	public void saveData(RootScopeDataCollection<AssetPosition> data) {
		// Positions are inserted without first deleting earlier rows for the scope, unlike
		// ZoneAlarmLoader when no ids were set.
		AssetsModule.getInstance()
				.insertAssetPositions(getScopeId(), data.getItems());
	}

	// </editor-fold>

}
