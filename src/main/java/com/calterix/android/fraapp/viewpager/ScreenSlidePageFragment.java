/*
 * Shows one pager page. It reads the position and image URL that the adapter put into its
 * arguments, inflates the slide layout, and lets ImageLoader fill the image view, with a drawable
 * looked up by name as the fallback.
 */
package com.calterix.android.fraapp.viewpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.ImageLoader;

public class ScreenSlidePageFragment extends Fragment {
	private int myIndex = 0;
	private String imageURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Get index and image url from arguments
		myIndex = getArguments().getInt("index");
		// The url can be null when the adapter's count is larger than its URL list.
		imageURL = getArguments().getString("url");

		// Inflate fragment layout
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.view_slide_picture, container, false);
		
		//get package name
		String packageName = getContext().getPackageName();
		// The resource is looked up by name at runtime. getIdentifier returns 0 when this package
		// has no such drawable, and that 0 is passed to loadImage as the default.
		int defaultResId = getContext().getResources().getIdentifier("logo_default_departure", "drawable", packageName);

		// ImageView using custom class
		ImageView imagePicture = (ImageView) rootView
				.findViewById(R.id.imageViewSlide);
		
		ImageLoader imageLoader = new ImageLoader(imagePicture);
		imageLoader.loadImage(imageURL, defaultResId);
		
		return rootView;
	}
}
