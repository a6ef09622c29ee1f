package com.brinovo.android.backspin.common.model.collection;

import com.brinovo.android.backspin.common.model.navigation.Level;

/**
 * The levels of a root scope data response.
 */
public class Levels extends RootScopeDataCollection<Level> {
}
