package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.notification.NotificationConfig;

/**
 * The notification configs of a root scope data response.
 */
public class NotificationConfigs extends RootScopeDataCollection<NotificationConfig> {
}
