/*
 * Shows one picture in a list row. After inflation the view caches its image and progress-bar
 * children. setTableItem then reads the row's properties to pick a fallback drawable and a scale
 * mode, and hands the URL to ImageLoader with this view as the callback. Both callback methods
 * only hide the progress bar, so it stays visible until a load reports back. setTableItem must run
 * after onFinishInflate, because it uses the cached image view.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.ILoadPictureCallback;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.koushikdutta.async.future.FutureCallback;

/**
 * An Item which simply shows a picture.
 * 
 */
public class PictureItem extends RelativeLayout implements ILoadPictureCallback,
		FutureCallback<ImageView> {

	private static final String IMAGE_CACHE_DIR = "fraapp_pictures";
	private ImageView picture;
	private int mImageThumbSize;
	private ProgressBar progressBar;
	public TableItem tableItem;

	public PictureItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PictureItem(Context context) {
		super(context);
	}

	/**
	 * Children exist only once inflation finishes, so the lookups happen here and not in the
	 * constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateUIElements();
	}

	private void updateUIElements() {
		picture = (ImageView) findViewById(R.id.pictureItem);
		progressBar = (ProgressBar) findViewById(R.id.progress1);
	}

	public void setTableItem(TableItem tableItem_p) {
		tableItem = tableItem_p;
		
		// The fallback drawable is named in the item's data and resolved by name; getIdentifier
		// returns 0 when no drawable of that name exists.
		String drawaebleImg = tableItem_p.getString(TableItemProperty.PictureDefaultLogo,"");
		String packageName = getContext().getPackageName();
		  int drawaebleImgResource = TabsActivity.getInstance().getApplicationContext().getResources().getIdentifier(
				  drawaebleImg, "drawable", packageName);
		  if(!tableItem.getBoolean(TableItemProperty.Crop, true)){
			  picture.setScaleType(ScaleType.FIT_CENTER);
		  }
		  
		  // This check runs after the crop check, so when both flags are false FIT_XY replaces
		  // FIT_CENTER.
		  if(!tableItem.getBoolean(TableItemProperty.FitXY, true))
		  {
			  picture.setScaleType(ScaleType.FIT_XY);
		  }
		  
		  picture.setImageResource(drawaebleImgResource	);

		  String pictureURL = tableItem.getString(TableItemProperty.PictureURL,"");
		
		ImageLoader imageLoader = new ImageLoader(picture);
		imageLoader.loadImage(pictureURL, this, drawaebleImgResource);  
	}

	@Override
	public void onLoadFinished(ImageView iv) {
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCompleted(Exception exception, ImageView iv) {
		progressBar.setVisibility(View.INVISIBLE);
	}

}
