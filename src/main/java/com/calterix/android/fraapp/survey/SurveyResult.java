package com.calterix.android.fraapp.survey;

/*
<SurveyResult>
    <SurveyUID />
    <URL />
    <MustExecute />
</SurveyResult>
 */

public class SurveyResult {
	
    /**
     * Plain holder filled by SurveyResultParser. A field whose tag is absent stays null.
     */
    public String   surveyUID;
    public String   url;
    public Boolean  mustExecute;
    
}
