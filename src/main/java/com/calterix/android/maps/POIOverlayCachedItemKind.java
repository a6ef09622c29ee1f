/*
 * The four kinds of cached POI overlay item: POI, terminal, gate and image.
 */
package com.calterix.android.maps;

enum POIOverlayCachedItemKind {
	POI, Terminal, Gate, Image
}
