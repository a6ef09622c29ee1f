/*
 * Row for a contact GeoItem showing a name, a second line, a logo and an EditController.
 * setTableItem first resolves the views and registers this row as the controller's callback, then
 * setTexts fills them. The second line prefers the SHORTDESC property. Without it, the location
 * listed in LOCATION is looked up through FRAData and turned into terminal-area text by
 * GeoItemTools.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class ContactItem extends RelativeLayout implements IEditCallback
{	
	private TextView labelLine1;
	private TextView labelLine2;
	private ImageView image;
	private EditController editController;
	private ImageView arrow;
	
	private TableItem tableItem;
	
	public ContactItem(Context context)
	{
		super(context);
	}
	
	public ContactItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		updateViews();
		setTexts();
	}
	
	private void setTexts()
	{
		if (tableItem == null || tableItem.obj == null)
			return;
		
		GeoItem contactItem = (GeoItem) tableItem.obj;
		labelLine1.setText(contactItem.getProperty("NAME"));
		
		String shortDesc = contactItem.getProperty("SHORTDESC");
		
		// A null or empty SHORTDESC counts as absent.
		if(shortDesc != null && shortDesc.length() > 0)
		{
			labelLine2.setText(contactItem.getProperty("SHORTDESC"));
		} else if(!contactItem.getProperty("LOCATION").equalsIgnoreCase(""))
		{
			ArrayList<GeoItem> geoItems = new ArrayList<GeoItem>();
			try
			{				
				FRAData fraData = FRAData.getInstance();
				String terminalUid = contactItem.getProperty("LOCATION");
				
				String[] terminalList = null;
				
				// LOCATION holds either one UID or several joined by ";". For example, "A;B" is
				// split into {"A","B"} and both are looked up together.
				if(terminalUid.contains(";"))
				{
					terminalList = terminalUid.split(";");
				}
				
				if(terminalList == null)
				{
					geoItems.add(fraData.getItemByUID(terminalUid));
				} else
				{
					geoItems = fraData.getItemsByUID(terminalList);
				}

				// Only the first resolved item feeds the text, even when several UIDs were given.
				GeoItem geoItem = geoItems.get(0);

				String terminalArea = GeoItemTools.getTerminalAreaText(geoItem);
				
				labelLine2.setText(terminalArea);
			}catch(Exception ex)
			{
				// Any failure while resolving is only logged, such as an empty result list making
				// get(0) throw. The second line then keeps its previous text, and the row still
				// gets its controller and logo below.
				Log.d(getClass().toString(), "Caught error:" + ex.getMessage());
			}			
		}
			
		// This runs whichever branch set the second line, including after a caught failure.
		editController.setGeoItem(contactItem);
		editController.isRemoveable(tableItem.getBoolean(TableItemProperty.EditMode, false));
		
		String packageName = getContext().getPackageName();
		int idBackground = getContext().getResources().getIdentifier("background_grey", "drawable", packageName);
		
		String logo = contactItem.getProperty("LOGO");
		
		ImageLoader il = new ImageLoader(image);
		il.loadImage(logo,idBackground);
	}
	
	private void updateViews() {
		
		labelLine1 = (TextView) findViewById(R.id.textView1);
		labelLine2 = (TextView) findViewById(R.id.textView2);
		
		editController = (EditController) findViewById(R.id.editController);
		editController.setCallback(this);
		
		arrow = (ImageView) findViewById(R.id.imageView2);		
		image = (ImageView) findViewById(R.id.imageView1);			
	}
	
	public TableItem getTableItem()
	{
		return tableItem;
	}

	/**
	 * IEditCallback requires this method, but this row does nothing when the controller reports an
	 * edit state.
	 */
	@Override
	public void isEditable(boolean enabled) {
	}
}
