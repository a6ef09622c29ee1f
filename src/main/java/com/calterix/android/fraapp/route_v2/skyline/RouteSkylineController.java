/*
 * Shows or hides a skyline hint panel holding a text and an icon.
 */
package com.calterix.android.fraapp.route_v2.skyline;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.route_v2.data.SkylineInfo;

public class RouteSkylineController {
	private View view;
	private TextView labelInfo;
	private ImageView image;

	public RouteSkylineController(View view) {
		this.view = view;
		labelInfo = (TextView) this.view.findViewById(R.id.textSkyline);
		image = (ImageView) this.view.findViewById(R.id.imageSkyline);
	}

	public void applyText(final SkylineInfo info)
	{
		// Null hides the panel directly on the calling thread; otherwise the update is posted to
		// the UI thread through the view's context, which must be an Activity.
		if(info == null)
		{
			view.setVisibility(View.INVISIBLE);
		}
		else
		{
			((Activity)view.getContext()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					view.setVisibility(View.VISIBLE);
					labelInfo.setText(info.text);
							
					// Only "tunnel_icon", in any case, picks the tunnel drawable; every other id
					// gets the skyline drawable.
					if(info.imageID.equalsIgnoreCase("tunnel_icon"))
					{
						image.setImageResource(R.drawable.tunnel_icon);
					}
					else
					{
						image.setImageResource(R.drawable.skyline_icon);
					}
				}
			});						
		}
	}
}
