/*
 * Receives the ImageView once a picture load has finished.
 */
package com.calterix.android.fraapp.data;

import android.widget.ImageView;

public interface ILoadPictureCallback
{
	public abstract void onLoadFinished(ImageView image);
}
