/*
 * Receives a map event as the object that sent it plus a tag object.
 */
package com.calterix.android.maps;

public interface IMapEventHandler {
	void notify(Object sender, Object tag);
}
