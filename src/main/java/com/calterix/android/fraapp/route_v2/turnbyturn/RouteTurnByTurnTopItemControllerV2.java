/*
 * A fragment page that shows one route step, passed in with its page index as fragment arguments.
 * It picks the step's icon once, when the view is created. It then refreshes the step's
 * instruction text about once a second, so that a changing current distance stays up to date. The
 * refresh loop runs on a Handler: it starts in onCreateView and is removed in onDetach.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRALCID;
import com.calterix.android.fraapp.data.HTMLTools;
import com.calterix.android.fraapp.route_v2.data.RouteStep;

public class RouteTurnByTurnTopItemControllerV2 extends Fragment
{
    TextView tv;
    private RouteStep step;

    private Handler handler;
    private int myIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // recieve the page number
        myIndex = Integer.valueOf(this.getArguments().getInt("index"));
        // The step must be present, because the icon choice below reads step.nextStep without a
        // null check.
        step = (RouteStep)this.getArguments().getSerializable("step");

        ViewGroup viewItem = (ViewGroup)inflater.inflate(R.layout.view_slide_turn_by_turn_v2, container, false);
        tv = viewItem.findViewById(R.id.pagerText);
        ImageView iv = viewItem.findViewById(R.id.iconImageViewPager);

        updateInstructions();

        RouteTurnByTurnLevelChangeKind k = RouteTurnByTurnTools.getLevelChangeKind(step);
        // A step with no next step is the destination. That case is checked first, so it takes
        // precedence over any level change.
        if(step.nextStep == null){
                    iv.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.way_dest));
        }else if(k == RouteTurnByTurnLevelChangeKind.Up){

                    iv.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.way_up));
        }else if(k == RouteTurnByTurnLevelChangeKind.Down){
                    iv.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.way_down));

        }else{
                    iv.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.way_straight));
        }


        // The Handler is created on the thread running onCreateView, so every later refresh also
        // runs on that thread and may touch the TextView.
        handler = new Handler();
        this.startRepeatingTask();

        return viewItem;
    }

    void startRepeatingTask() {
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        if(handler != null) {
            handler.removeCallbacks(mStatusChecker);
        }
    }

    @Override
    public void onDetach() {
        stopRepeatingTask();
        super.onDetach();
    }

    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // The finally block reposts even when the update throws, so the loop keeps going until
            // stopRepeatingTask removes the callback.
            try {
                updateInstructions();
            } finally {
                handler.postDelayed(mStatusChecker, 1000);
            }
        }
    };

    private void updateInstructions()
    {
        if(step == null || step.instructions == null)
            return;

        String instruction = HTMLTools.replaceSpecialChars(step.instructions);
        // When a current distance exists, the template is used instead of the fixed text. For
        // example, a template "In [DIST] turn left" with distance "50 m" gives "In 50 m turn
        // left".
        if(step.currentDistance != null) {
            instruction = HTMLTools.replaceSpecialChars(step.instructionsTemplate).replace("[DIST]", step.currentDistance);
        }

        // For the CN locale the text is set as plain text; for any other locale it is wrapped in
        // HTML that colours it white.
        if(FRALCID.getLCID().equalsIgnoreCase("CN") == true) {
            tv.setText(instruction);
        }else {
            String instHTML = "<font face='arial'><span style='color:[COLOR]'>" + instruction + "</span></font>";
            String htmlColored = instHTML.replace("[COLOR]", "#ffffff");
            Spanned spannedHtml = Html.fromHtml(htmlColored);
            tv.setText(spannedHtml);
        }
    }
}
