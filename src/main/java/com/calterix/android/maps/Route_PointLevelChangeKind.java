/*
 * Package-private enum marking a route point as no level change, going up or going down.
 */
package com.calterix.android.maps;

enum Route_PointLevelChangeKind {
	None, Up, Down
}
