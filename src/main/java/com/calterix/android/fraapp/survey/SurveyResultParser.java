/*
 * Pulls SurveyUID, URL and MustExecute out of a response by substring search for each tag pair,
 * then replaces result.
 */
package com.calterix.android.fraapp.survey;

public class SurveyResultParser {

    public SurveyResult result;

    public void parse(String content) {

        SurveyResult result = new SurveyResult();

        int     i1, i2;
        String tag;

        // ** surveyUID **
        tag = "<SurveyUID>";
        i1 = content.indexOf(tag);
        // The closing tag is searched from the opening tag on; "<SurveyUID>abc</SurveyUID>" yields
        // "abc", while a missing or self-closed tag leaves the field null.
        i2 = content.indexOf("</SurveyUID>", i1);
        if (i1 >= 0 && i2 >= 0) {
            i1 += tag.length();
            result.surveyUID = content.substring(i1, i2);
        }

        // ** url **
        tag = "<URL>";
        i1 = content.indexOf(tag);
        i2 = content.indexOf("</URL>", i1);
        if (i1 >= 0 && i2 >= 0) {
            i1 += tag.length();
            result.url = content.substring(i1, i2);
        }
        
        // ** mustExecute **
        tag = "<MustExecute>";
        i1 = content.indexOf(tag);
        i2 = content.indexOf("</MustExecute>", i1);
        if (i1 >= 0 && i2 >= 0) {
            i1 += tag.length();
            // Only "true", in any case, parses as true.
            result.mustExecute = Boolean.parseBoolean(content.substring(i1, i2));
        }

        this.result = result;
    }

}
