/*
 * Callback receiving the tag object of the MapAnnotation that was tapped.
 */
package com.calterix.android.maps;

public interface OnAnnotationClickListener {
	void onAnnotationClick(Object tag);
}
