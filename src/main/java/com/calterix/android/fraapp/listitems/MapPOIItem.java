package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

/**
 * Row for one map point of interest, with a logo, a headline, a subline and an index label.
 * setTableItem stores the item, looks up the children and then calls setTexts. setTexts fills the
 * texts from TableItem strings and loads the logo from the GeoItem in obj. The child lookup needs
 * an inflated layout.
 */
public class MapPOIItem extends RelativeLayout {

    private ImageView logo;
    private TextView headline;
    private TextView subline;
    private TextView labelIndex;
    
    private TableItem tableItem;

	public void setTableItem(TableItem tableItem) {
        
        this.tableItem = tableItem;
        
		updateViews();
        
        setTexts();
        
	}
	
    private void setTexts() {
    	
		// The logo starts fully transparent. When LOGO is null or empty it stays that way, so that
		// row shows no image.
		logo.setImageAlpha(0);
    	
		headline.setText(this.tableItem.getString(TableItemProperty.MapPOIItem_Headline));
		
    	String sublineString = this.tableItem.getString(TableItemProperty.MapPOIItem_Subline);
		subline.setText(sublineString);
		
		String indexString = this.tableItem.getString(TableItemProperty.MapPOIItem_Index);
		labelIndex.setText(indexString);
		
		ImageLoader imageLoader = new ImageLoader(logo);
        // obj must be a GeoItem or the cast throws. Only a non-empty LOGO value reaches
        // ImageLoader, with placeholder 0.
        GeoItem itemImage = (GeoItem) this.tableItem.obj;
		String imageRespUrl = itemImage.getProperty("LOGO");
        if (imageRespUrl != null && !imageRespUrl.equals("")) {
        	imageLoader.loadImage(imageRespUrl, 0);
        } else {
    		logo.setImageAlpha(0);
        }
        
    }

    private void updateViews() {
    	
    	GeoItem item = (GeoItem) tableItem.obj;
    	
		logo = (ImageView) findViewById(R.id.imageView1);
		headline = (TextView) findViewById(R.id.textView1);
		subline = (TextView) findViewById(R.id.textView2);
		labelIndex = (TextView) findViewById(R.id.textView3);
    	
    }
	
	public MapPOIItem(Context context) {
		super(context);
	}

	public MapPOIItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TableItem getTableItem() {
		return tableItem;
	}
}
