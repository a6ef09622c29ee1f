/*
 * Static helpers that fill image and label views from a TableItem whose obj is a list of GeoItems,
 * and that open one item from that list. Text comes from the NAME and SHORTDESC properties and
 * images from PICTURE or LOGO. Images load through ImageLoader with the background_grey_light
 * drawable as placeholder. The private getters return an empty string for an empty list, and the
 * list-based layouts skip views whose index has no item.
 */
package com.calterix.android.fraapp.listitems;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class ImageGridTools {

	private static String getPicture(GeoItem geoItem) {
		return geoItem.getProperty("PICTURE");
	}

	/**
	 * True when index is below the list size, so a list of two gives true for 0 and 1 and false
	 * for 2. obj must be a non-null list here.
	 */
	public static boolean hasIndex(TableItem tableItem, int index) {
		@SuppressWarnings("unchecked")
		ArrayList<GeoItem> geoItems = (ArrayList<GeoItem>) tableItem.obj;
		if (index < geoItems.size()) {
			return true;
		}
		return false;
	}

	public static CharSequence getLabel(GeoItem geoItem) {
		return geoItem.getProperty("NAME");
	}

	/**
	 * Returns quietly when the item, its list or the requested index is missing. Otherwise it
	 * hands that GeoItem to OpenExecuter.execute with false as the second argument.
	 */
	public static void execute(TableItem tableItem, int arrayIndex) {
		
		if (tableItem == null) {
			return;
		}
		if (tableItem.obj == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayList<GeoItem> geoItems = (ArrayList<GeoItem>) tableItem.obj;
		if (geoItems.size() > arrayIndex) {
			GeoItem geoItem = geoItems.get(arrayIndex);
			OpenExecuter.execute(geoItem, false);
		}
	}

	/**
	 * Uses item 0 only: its NAME goes into label and its PICTURE is loaded into image over a grey
	 * background.
	 */
	public static void applyLayout(TableItem tableItem, ImageView image,
			TextView label) {
		
		label.setText(getLabel(tableItem, 0));
		
		String imageRespUrl = getPicture(tableItem, 0);
		
		// Alpha 255 makes this a fully opaque light grey.
		int intTransparent = Color.argb(255, 178, 178, 178);
		image.setBackgroundColor(intTransparent);
		final String PACKAGE_NAME = image.getContext().getPackageName();
		// getIdentifier returns 0 when no drawable of that name exists, and ImageLoader then
		// receives 0 as the placeholder.
		int placeHolderId = image.getContext().getResources().getIdentifier("background_grey_light", "drawable", PACKAGE_NAME);
		ImageLoader imageLoader = new ImageLoader(image);
		imageLoader.loadImage(imageRespUrl, placeHolderId);
		
	}

	/**
	 * An empty list yields "". A non-empty list must contain arrayIndex, because get is called
	 * without a bounds check.
	 */
	private static String getPicture(TableItem tableItem, int arrayIndex) {
		@SuppressWarnings("unchecked")
		ArrayList<GeoItem> items = (ArrayList<GeoItem>) tableItem.obj;
		String imageRespUrl = "";
		if (!items.isEmpty()) {
			GeoItem item = items.get(arrayIndex);
			imageRespUrl = item.getProperty("PICTURE");
		}
		return imageRespUrl;
	}

	private static String getLabel(TableItem tableItem, int arrayIndex) {
		@SuppressWarnings("unchecked")
		ArrayList<GeoItem> items = (ArrayList<GeoItem>) tableItem.obj;
		String label = "";
		if (!items.isEmpty()) {
			GeoItem item = items.get(arrayIndex);
			label = item.getProperty("NAME");
		}
		return label;
	}

	private static String getLabelDesc(TableItem tableItem, int arrayIndex) {
		@SuppressWarnings("unchecked")
		ArrayList<GeoItem> items = (ArrayList<GeoItem>) tableItem.obj;
		String label = "";
		if (!items.isEmpty()) {
			GeoItem item = items.get(arrayIndex);
			label = item.getProperty("SHORTDESC");
		}
		return label;
	}

	/**
	 * Walks the images by position and pairs each with the label at the same index, so labels
	 * needs at least as many entries as images. Indices with no GeoItem are skipped and keep what
	 * they showed before. For example, three images and two items fill the first two pairs and
	 * leave the third untouched.
	 */
	public static void applyLayout(TableItem tableItem,
			ArrayList<ImageView> images, ArrayList<TextView> labels) {

		for (int i = 0; i < images.size(); i++) {
			ImageView image = images.get(i);
			TextView label = labels.get(i);

			if (!hasIndex(tableItem, i)) {
				continue;
			}
			
			int intTransparent = Color.argb(255, 178, 178, 178);
			image.setBackgroundColor(intTransparent);

			label.setText(getLabel(tableItem, i));

			loadPicture(tableItem, i, image);

		}

	}

	/**
	 * Same walk as the picture layout, but each image is loaded from the item's LOGO property
	 * instead of PICTURE.
	 */
	public static void applySquareLayout(TableItem tableItem, ArrayList<ImageView> images,
			ArrayList<TextView> labels) {
		for (int i = 0; i < images.size(); i++) {
			ImageView image = images.get(i);
			TextView label = labels.get(i);
			
			if (!hasIndex(tableItem, i)) {
				continue;
			}
			
			int intTransparent = Color.argb(255, 178, 178, 178);
			image.setBackgroundColor(intTransparent);

			label.setText(getLabel(tableItem, i));

			loadSquarePicture(tableItem, i, image);

		}		
	}

	private static void loadPicture(TableItem tableItem, int arrayIndex,
			ImageView image) {
		String imageRespUrl = getPicture(tableItem, arrayIndex);
		ImageLoader imageLoader = new ImageLoader(image);
		final String PACKAGE_NAME = image.getContext().getPackageName();
		int placeHolderId = image.getContext().getResources().getIdentifier("background_grey_light", "drawable", PACKAGE_NAME);
		imageLoader.loadImage(imageRespUrl, placeHolderId);
	}
	
	private static void loadSquarePicture(TableItem tableItem, int arrayIndex,
			ImageView image) {
		String imageRespUrl = getLogoPicture(tableItem, arrayIndex);
		ImageLoader imageLoader = new ImageLoader(image);
		final String PACKAGE_NAME = image.getContext().getPackageName();
		int placeHolderId = image.getContext().getResources().getIdentifier("background_grey_light", "drawable", PACKAGE_NAME);
		imageLoader.loadImage(imageRespUrl, placeHolderId);		
	}
	
	/**
	 * Mirrors getPicture but reads LOGO; an empty list gives "".
	 */
	private static String getLogoPicture(TableItem tableItem, int arrayIndex) {
		@SuppressWarnings("unchecked")
		ArrayList<GeoItem> items = (ArrayList<GeoItem>) tableItem.obj;
		String imageRespUrl = "";
		if (!items.isEmpty()) {
			GeoItem item = items.get(arrayIndex);
			imageRespUrl = item.getProperty("LOGO");
		}
		return imageRespUrl;		
	}

	/**
	 * Uses item 0 only: NAME goes into label, SHORTDESC into description and PICTURE into image.
	 */
	public static void applyLayout(TableItem tableItem, ImageView image,
			TextView label, TextView description) {
		label.setText(getLabel(tableItem, 0));
		description.setText(getLabelDesc(tableItem, 0));
		
		String imageRespUrl = getPicture(tableItem, 0);
		
		int intTransparent = Color.argb(255, 178, 178, 178);
		image.setBackgroundColor(intTransparent);
		final String PACKAGE_NAME = image.getContext().getPackageName();
		int placeHolderId = image.getContext().getResources().getIdentifier("background_grey_light", "drawable", PACKAGE_NAME);
		ImageLoader imageLoader = new ImageLoader(image);
		imageLoader.loadImage(imageRespUrl, placeHolderId);
	}	

}
