/*
 * Callback receiving which title bar button kind was tapped.
 */
package com.calterix.android.fraapp.general;

public interface TitleBarButtonProviderDelegate 
{
	public void onTitleBarButton(TitleBarButtonKind kind);
}
