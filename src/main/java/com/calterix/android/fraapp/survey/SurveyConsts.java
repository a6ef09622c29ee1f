package com.calterix.android.fraapp.survey;

import com.calterix.android.fraapp.data.FRADebug;

public class SurveyConsts {

    /**
     * Delay before the first survey check. The comment below calls it the time the app must have
     * been running.
     */
    public static int getSurveyFirstTime() {
        // Zeit, die die Anwendung gestartet sein muss, bis nach Umfragen gesucht wird.
        return  10000;
    }

    public static int getSurveyRecallTime() {
        // Frequenz, in der nach Umfragen gesucht wird.
        return 60000;
    }

    /**
     * Debug builds query and report surveys in Eval mode and release builds in Live mode. The mode
     * is sent with every survey request.
     */
    public static SurveyMode getMode() {
        if (FRADebug.isDebugVersion()) {
            return SurveyMode.SurveyModeEval;
        } else {
            return SurveyMode.SurveyModeLive;
        }
    }
}
