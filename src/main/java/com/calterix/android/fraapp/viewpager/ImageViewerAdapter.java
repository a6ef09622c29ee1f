/*
 * Supplies a view pager with one ScreenSlidePageFragment per page and hands each fragment its page
 * position and matching image URL as arguments. The page count comes from the length given to the
 * constructor, not from the URL list, so the two can differ.
 */
package com.calterix.android.fraapp.viewpager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ImageViewerAdapter extends FragmentStatePagerAdapter {
	private int size = 0;
	private int index = 0;
	private ArrayList<String> imageURLs;

	public ImageViewerAdapter(FragmentManager fm, int length,
			ArrayList<String> urls) {
		super(fm);
		size = length;
		imageURLs = urls;
	}

	@Override
	public Fragment getItem(int position) {
		// Create fragment object
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();

		String url = null;
		// A position at or past the end of the URL list gets a null url, and the fragment then
		// passes null on to its image loader.
		if (position < imageURLs.size()) {
			url = imageURLs.get(position);
		}

		// Pass current index and image url to the fragment
		Bundle data = new Bundle(2);
		data.putInt("index", position);
		data.putString("url", url);
		fragment.setArguments(data);

		// Return fragment to PagerAdapter
		return fragment;
	}

	@Override
	public int getCount() {
		return size;
	}
}
