/*
 * Lets subclasses be written like activities inside a fragment. onCreateView stores the inflater
 * and container, then calls onCreateCompatible, where a subclass calls setContentView to inflate
 * its layout into the view that onCreateView returns. findViewById, getIntent, isFinishing and
 * finish mimic the matching activity calls, and the empty on* methods are hooks for subclasses to
 * override.
 */
package com.calterix.android.fraapp.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class TabsNavFragment extends Fragment {

	//////////////// METHODS FOR COMPATIBILITY TO ACTIVITY /////////////////

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	protected void setContentView(int layoutResourceID) {
		// Works only while onCreateCompatible runs, because inflater and container are set just
		// before that call.
		this.view = inflater.inflate(layoutResourceID, container, false);
	}

	protected View findViewById(int id) {
		// Throws if setContentView has not run yet, since view is still null.
		return view.findViewById(id);
	}

	///////////////// OTHER IMPLEMENTATIONS //////////////////////////////////

	private String title = null;
	private View view = null;
	private LayoutInflater inflater = null;
	private ViewGroup container = null;

	// handling creating of view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		// A subclass that never calls setContentView here makes onCreateView return null, so the
		// fragment has no view.
		this.onCreateCompatible(savedInstanceState); // call callback

		return view;
	}

	protected Bundle getIntent() {
		// Returns the fragment's arguments bundle in place of an activity intent.
		return this.getArguments();
	}

	public boolean isFinishing() {
		try {
			return this.getActivity().isFinishing();
		} catch(Exception e) {
			// Also covers a fragment without an activity: getActivity returns null, the call
			// throws, and the fragment counts as finishing.
			return true;
		}
	}

	public void finish() {
		// Closing is delegated to the host activity's back handling rather than removing this
		// fragment directly.
		TabsActivity.getInstance().onBackPressed();
	}

	public NavTitleBarButtonKind getAssociatedTitleButton() {
		return NavTitleBarButtonKind.None;
	}

	///////////////////// INTERNAL HEADER FOR INHERITANCE ///////////////

	protected void updateTitle(String title) {
		setTitle(title);
	}

	protected void onCreateCompatible(Bundle savedInstanceState) {
		// STUB
	}

	///////////////////// CALLBACKS WHICH CAN BE OVERLOADED ////////////

	public void onWatchlistChanged(final Context context, final Intent intent) {
	}

	public void onWatchlistFlightsChanged(final Context context, final Intent intent) {
	}

	public void onDarksiteUpdated(final Context context, final Intent intent) {
	}

	public void onUpdateFRAData(final Context context, final Intent intent) {
	}

	public void onPushReceived(final Context context, final Intent intent) {
	}
}
