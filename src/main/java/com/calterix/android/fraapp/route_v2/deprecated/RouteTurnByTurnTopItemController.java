/*
 * Fragment for one pager page that shows a route step's instructions as white HTML text, reading
 * the step from its arguments bundle.
 */
package com.calterix.android.fraapp.route_v2.deprecated;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.HTMLTools;
import com.calterix.android.fraapp.route_v2.data.RouteStep;

public class RouteTurnByTurnTopItemController extends Fragment {
	
	private RouteStep step;
	private int myIndex = 0;

	public RouteTurnByTurnTopItemController() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The arguments must hold "index" and a serializable "step"; without any arguments this
		// line fails.
		myIndex = getArguments().getInt("index");		
		step = (RouteStep) getArguments().getSerializable("step");
		

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_slide_turn_by_turn_v2, container, false);

		TextView label = (TextView) rootView.findViewById(R.id.pagerText);
					
		// Without a step or instructions the label keeps whatever the layout gives it.
		if(step != null && step.instructions != null)
		{
			String txtTemplate = "<font face='arial'><span style='color:[COLOR]'>" + HTMLTools.replaceSpecialChars(step.instructions) + "</span></font>";
			// The [COLOR] placeholder is filled after the special characters are replaced, making
			// the text white.
			txtTemplate = txtTemplate.replace("[COLOR]", "#ffffff");
			label.setText(Html.fromHtml(txtTemplate));
		}
		
		return rootView;
	}
}
