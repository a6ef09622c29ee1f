/*
 * Tile that shows one GeoItem with its picture and name and opens it on tap. setTableItem only
 * looks up the image and caption views, so showWithGeoItem must follow it: it writes into those
 * views and installs the click listener. On tap the tile marks the item as a tile and sends a
 * tracking path. It then branches on the item ID: the scanner command needs camera permission
 * first, the "WEBVIEW" ID opens its URL as a plain-URL item, and any other ID is handed straight
 * to OpenExecuter.
 */
package com.calterix.android.fraapp.listitems;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.geoitems.GeoItem;

public class ButtonMostRead extends RelativeLayout
{
    private TableItem tableItem;
    private ImageView image;
    private TextView bottomLine;
    
    GeoItem item;
    
    public ButtonMostRead(Context context)
    {
	    super(context);
    }

    public ButtonMostRead(Context context, AttributeSet attrs) 
    {
	    super(context, attrs);
    }

    public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;			
		updateView();
	}
    
    private void updateView() 
	{
    	bottomLine = (TextView) findViewById(R.id.bottomLine);				
		image = (ImageView)findViewById(R.id.imageMostRead);
	}

    public void showWithGeoItem(GeoItem item)
    {
		this.item = item;
		
		String pictureUrl = item.getProperty("PICTURENEW");
		ImageLoader il = new ImageLoader(image);
		il.loadImage(pictureUrl,0);
		
		bottomLine.setText(this.item.getProperty("NAME"));
		
		setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{		
				
				String id = ButtonMostRead.this.item.getProperty("ID");
				// ISTILE is written onto the GeoItem object itself, so it stays set for every
				// later reader of that object, not only for this launch.
				ButtonMostRead.this.item.addProperty("ISTILE", "TRUE");
				
				
				String customPath = TrackingTools.getInstance().getArea();
				// With area "Home" and name "Parking", the tracked path is "Home/K_Parking".
				TrackingTools.getInstance().sendCustomTrackingPath(customPath + "/K_" + ButtonMostRead.this.item.getProperty("NAME"));
				
				// The scanner ID is matched case-insensitively, while "WEBVIEW" below is matched
				// exactly.
				if(id.equalsIgnoreCase(OpenExecuter.CommandID_Scanner))
				{
					 if (ContextCompat.checkSelfPermission(TabsActivity.getInstance(),
			                 Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) 
					 {
						 // When the permission is missing, the scanner is not opened on this tap.
						 // Only the request is issued, with request code 5, and its result is
						 // delivered to TabsActivity.
						 ActivityCompat.requestPermissions(TabsActivity.getInstance(),
	                             new String[]{Manifest.permission.CAMERA},
	                             5);
					 } else 
					 {
						 OpenExecuter.execute(ButtonMostRead.this.item, false);
					 }
				}
				else if (ButtonMostRead.this.item.getProperty("ID").equals("WEBVIEW")) 
				{
					GeoItem webitem = new GeoItem();
					webitem.addProperty("KIND", KindConsts.KindConsts_PlainUrl);
					
					String url = ButtonMostRead.this.item.getProperty("URL");
					// A missing or empty URL makes the tap do nothing beyond the tracking already
					// sent.
					if (url != null && !url.isEmpty()) 
					{
						webitem.addProperty("URL", url);
						OpenExecuter.execute(webitem, false);
					}
				}
				else
				{
					OpenExecuter.execute(ButtonMostRead.this.item, false);
				}
			}
		
		});
    }
}
