/*
 * Wires a pair of left and right arrow images to step backward and forward through the route parts
 * held by the top controller, and lets callers enable, grey out or hide them. A click goes through
 * onLeft or onRight to switchToPrevPart or switchToNextPart, which ignore moves past the first or
 * last page. The enable setters check their image view for null before touching it.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.calterix.android.fraapp.R;

public class RouteTurnByTurnPrevButtonsController {

    private Activity activity;
    private View root;
    private RouteTurnByTurnTopControllerV2 topController;

    private ImageView left;
    private ImageView right;

    public RouteTurnByTurnPrevButtonsController(Activity activity, View root, RouteTurnByTurnTopControllerV2 topController){
        this.activity = activity;
        this.root = root;
        this.topController = topController;

        left = root.findViewById(R.id.left);
        right = root.findViewById(R.id.right);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeft();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRight();
            }
        });
    }

    private void onLeft(){
        topController.switchToPrevPart();
    }

    private void onRight(){
        topController.switchToNextPart();
    }

    /**
     * Enabled state and image change together, so a disabled arrow also shows its grey drawable
     * and callers need only this one call per direction.
     */
    public void setEnablePrev(boolean enable){
        if(left != null){
            left.setEnabled(enable);

            if(enable){
                left.setImageResource(R.drawable.nav_arrow_left);
            }
            else {
                left.setImageResource(R.drawable.nav_arrow_left_grey);
            }
        }
    }

    public void setEnableNext(boolean enable){
        if(right != null) {
            right.setEnabled(enable);

            if(enable){
                right.setImageResource(R.drawable.nav_arrow_right);
            }
            else {
                right.setImageResource(R.drawable.nav_arrow_right_grey);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the arrows' space in the layout while they are hidden.
     */
    public void setVisibilty(boolean isVisible){
        if(!isVisible){
            root.setVisibility(View.INVISIBLE);
        }
        else {
            root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the activity, root and top controller references; setVisibilty needs root, so it must
     * not be called afterwards.
     */
    public void cleanUp() {
        activity = null;
        root = null;
        topController = null;
    }
}
