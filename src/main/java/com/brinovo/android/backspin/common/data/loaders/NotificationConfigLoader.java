/*
 * Binds NotificationConfig to the root scope data flow. pickServerResult extracts the notification
 * config collection from a RootScopeData response, and saveData passes the collection's items with
 * the current scope id to insertNotificationConfigs.
 */
package com.brinovo.android.backspin.common.data.loaders;

import com.brinovo.android.backspin.common.database.DatabaseModule;
import com.brinovo.android.backspin.common.model.collection.NotificationConfigs;
import com.brinovo.android.backspin.common.model.notification.NotificationConfig;
import com.brinovo.android.backspin.common.model.venue.RootScopeData;

/**
 * This class hooks into the {@link RootScopeDataLoader} and handles loading/storing the entity {@link NotificationConfig}.
 */
public class NotificationConfigLoader extends RootScopeDataLoader<NotificationConfig, NotificationConfigs> {

    @Override
    public Class<NotificationConfig> getModelClass() {
        return NotificationConfig.class;
    }


    @Override
    public NotificationConfigs pickServerResult(RootScopeData rootScopeData) {
        // Returned as is, even when null; isNewDataAvailable answers false for a null collection.
        return rootScopeData.getNotificationConfigs();
    }


    @Override
    public void saveData(NotificationConfigs notificationConfigs) {
        DatabaseModule.getInstance().insertNotificationConfigs(notificationConfigs.getItems(), getScopeId());
    }

}
