/*
 * Answer to a survey prompt, reported to the service as text.
 */
package com.calterix.android.fraapp.survey;

public enum SurveyState {
	
	SurveyState_Undef,
	SurveyState_Ignore,
	SurveyState_Executed,
	SurveyState_Later
}
