/*
 * Sets up the three bottom tab buttons (live, guide, myFRA) inside the given view. The constructor
 * labels them with FRAStrings texts and attaches click listeners. Highlighting is done by three
 * helpers, each switching one button's icon and text color between an on state and an off state.
 * Every click handler and every setViewKind call turns exactly one button on and the other two
 * off. setViewKind lets callers match the highlight to the view being shown, and a kind other than
 * the three listed leaves the colors unchanged.
 */
package com.calterix.android.fraapp.home;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;

public class HomeBottomController {

	private View homeBottomView;
	private View buttonLive;
	private View buttonMyFRA;
	private View buttonGuide;
	
	private HomeViewKind kind;
	
	
	public HomeBottomController(View view) {
		this.homeBottomView = view;
		
		// findViewById returns null for an id not inside homeBottomView; setButtonTexts skips such
		// buttons.
		buttonLive = (View) homeBottomView.findViewById(R.id.button_live);
		buttonGuide = (View) homeBottomView.findViewById(R.id.button_guide);
		buttonMyFRA = (View) homeBottomView.findViewById(R.id.button_myfra);
		
		// beschriftung der [a,b,C] Buttons
		setButtonTexts();
		
		String gender = FRASettings.getString(view.getContext(), FRASettings.SETTINGS_PICTURE, "male");
		
		buttonLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonLiveClicked();
			}
		});	
		buttonGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonGuideClicked();
			}
		});	
		buttonMyFRA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonMyFRAClicked();
			}
		});
	}
	
	/**
	 * Beschriftet die Buttons nach den Strings aus dem Storage
	 */
	private void setButtonTexts()
	{
		if (buttonLive != null) {
			TextView label = (TextView) buttonLive.findViewById(R.id.text_live);
			label.setText(FRAStrings.getLCIDString("TAB.LIVE"));
		}
		
		if (buttonMyFRA != null) {
			TextView label = (TextView) buttonMyFRA.findViewById(R.id.text_myfra);
			label.setText(FRAStrings.getLCIDString("TAB.MYFRA"));
		}
		
		if (buttonGuide != null) {
			TextView label = (TextView) buttonGuide.findViewById(R.id.text_guide);
			label.setText(FRAStrings.getLCIDString("TAB.GUIDE"));
		}
	}
	
	/**
	 * The click handlers are protected, so a subclass can override them. Each one turns its own
	 * button on and the other two off.
	 */
	protected void buttonGuideClicked()
	{
		guideButtonColor(true);
		myFRAButtonColor(false);
		liveButtonColor(false);
	}
	
	protected void buttonMyFRAClicked()
	{
		guideButtonColor(false);
		myFRAButtonColor(true);
		liveButtonColor(false);
	}
	
	protected void buttonLiveClicked()
	{
		guideButtonColor(false);
		myFRAButtonColor(false);
		liveButtonColor(true);
	}
	
	/**
	 * The on state uses the icon_live_green drawable and the same text color as the other helpers'
	 * on state. The off state uses the _blue drawable and the shared off color.
	 */
	private void liveButtonColor(boolean on)
	{
		if(on){
			((ImageView) buttonLive.findViewById(R.id.live)).setImageResource(R.drawable.icon_live_green);
			((TextView) buttonLive.findViewById(R.id.text_live)).setTextColor(Color.parseColor("#82af32"));
		}else{
			((ImageView) buttonLive.findViewById(R.id.live)).setImageResource(R.drawable.icon_live_blue);
			((TextView) buttonLive.findViewById(R.id.text_live)).setTextColor(Color.parseColor("#5064aa"));
		}
	}
	
	private void myFRAButtonColor(boolean on)
	{
		// Both states use the fra_avatar_m_round_small image, only in different variants, while
		// the text color follows the same on/off colors as the other two buttons.
		if(on){
			((ImageView) buttonMyFRA.findViewById(R.id.myfraButton)).setImageResource(R.drawable.fra_avatar_m_round_small);
			((TextView) buttonMyFRA.findViewById(R.id.text_myfra)).setTextColor(Color.parseColor("#82af32"));
		}else{
			((ImageView) buttonMyFRA.findViewById(R.id.myfraButton)).setImageResource(R.drawable.fra_avatar_m_round_small_blue);
			((TextView) buttonMyFRA.findViewById(R.id.text_myfra)).setTextColor(Color.parseColor("#5064aa"));
		}
	}
	
	private void guideButtonColor(boolean on)
	{
		if(on){
			((ImageView) buttonGuide.findViewById(R.id.guide)).setImageResource(R.drawable.icon_guide_green);
			((TextView) buttonGuide.findViewById(R.id.text_guide)).setTextColor(Color.parseColor("#82af32"));
		}else{
			((ImageView) buttonGuide.findViewById(R.id.guide)).setImageResource(R.drawable.icon_guide_blue);
			((TextView) buttonGuide.findViewById(R.id.text_guide)).setTextColor(Color.parseColor("#5064aa"));
		}
	}
	
	/**
	 * This does the same as the matching click handler, so the highlight can be set from code
	 * without a tap.
	 */
	public void setViewKind (HomeViewKind kind) {
		if (kind == HomeViewKind.HomeViewKind_Live){
			guideButtonColor(false);
			myFRAButtonColor(false);
			liveButtonColor(true);
		}else if(kind == HomeViewKind.HomeViewKind_Guide){
			guideButtonColor(true);
			myFRAButtonColor(false);
			liveButtonColor(false);
		}else if(kind == HomeViewKind.HomeViewKind_MyFRA){
			guideButtonColor(false);
			myFRAButtonColor(true);
			liveButtonColor(false);
		}
	}
}
