/*
 * Chooses whether survey requests and reports are sent as Eval or Live.
 */
package com.calterix.android.fraapp.survey;

public enum SurveyMode {

    SurveyModeEval,
    SurveyModeLive
}
