/*
 * Drives the swipeable pager of route steps at the top of the turn-by-turn screen, with one page
 * per entry of route.steps. The constructor registers with the RouteProvider and builds the
 * adapter. Page swipes, the arrow buttons and the sync overlay's animateToRoutePart all move the
 * pager, and each selection flows through onRouteStepChanged to the activity as delegate.
 * manualDone records whether the current move came from the user, and onRouteChanged rebuilds the
 * pages when the provider's route is replaced.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RouteStep;
import com.calterix.android.fraapp.route_v2.deprecated.RouteTurnByTurnDelegate;

public class RouteTurnByTurnTopControllerV2 implements ISendRouteChanged {

    /**
     * The page bounds are static, so all instances share them; lastPage is the adapter's page
     * count and is rewritten whenever an adapter is built.
     */
    protected static int firstPage = 0;
    protected static int lastPage = 0;

    private RouteTurnByTurnDelegate delegate;
    private RouteStep currentRouteStep;
    private RouteTurnByTurnMode mode;

    /**
     * True from a drag start or an arrow press until the pager next becomes idle; it is passed as
     * the manual flag on the next page selection.
     */
    private boolean manualDone = false;

    private PagerAdapter pagerAdapter;

    private Activity activity;
    private ViewPager pager;
    private Route route;

    private View viewTurnByTurn;

    private ImageButton buttonRight;
    private ImageButton buttonLeft;

    private RouteProvider routeProvider;

    public RouteTurnByTurnTopControllerV2(Activity activity, View view, RouteProvider routeProvider) {

        this.viewTurnByTurn = view;
        this.activity = activity;

        this.routeProvider = routeProvider;
        this.route = this.routeProvider.route;

        this.routeProvider.addListener(this);

        init();
    }

    private void init() {

        // These casts throw ClassCastException unless the activity implements
        // RouteTurnByTurnDelegate and is a FragmentActivity.
        delegate = (RouteTurnByTurnDelegate) activity;

        pager = (ViewPager) viewTurnByTurn.findViewById(R.id.viewPager);
        buttonLeft = (ImageButton) viewTurnByTurn.findViewById(R.id.back);
        buttonRight = (ImageButton) viewTurnByTurn.findViewById(R.id.next);

        pagerAdapter = new RoutePartViewerAdapterV2(((FragmentActivity) activity).getSupportFragmentManager(), route.steps.size(), route.steps);
        pager.setAdapter(pagerAdapter);

        lastPage = pagerAdapter.getCount();

        // Reports the first page's step to the delegate before the page listener is attached.
        onRouteStepChanged(false);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                if(manualDone) {
                    onRouteStepChanged(true);
                }
                else {
                    onRouteStepChanged(false);
                }

                applyArrows();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging marks the move as the user's; idle clears the mark, so later automatic
                // moves are reported as not manual.
                if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    manualDone = true;
                }
                else if(state == ViewPager.SCROLL_STATE_IDLE) {
                    manualDone = false;
                }
            }
        });

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prev();
            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next(){
        //Tracking
        String area = TrackingTools.getInstance().getArea();
        TrackingTools.getInstance().sendCustomTrackingPath(area +"/K_Karte/Navigation/NextStep");

        // Set before the bound check, so it is set even when the pager is already on the last page
        // and no move follows.
        manualDone = true;
        int selectedPageNumber = getSelectedPageNumber();

        // Example: with 4 pages lastPage is 4, so on page 3 the press only records tracking.
        if(selectedPageNumber == lastPage - 1) {
            return;
        }

        pager.setCurrentItem(selectedPageNumber + 1);
    }

    private void prev(){
        //Tracking
        String area = TrackingTools.getInstance().getArea();
        TrackingTools.getInstance().sendCustomTrackingPath(area +"/K_Karte/Navigation/PreviousStep");

        manualDone = true;
        int selectedPageNumber = getSelectedPageNumber();

        if(selectedPageNumber == 0) {
            return;
        }

        pager.setCurrentItem(selectedPageNumber - 1);
    }

    private void onRouteStepChanged(boolean manual) {
        int index = getSelectedPageNumber();
        RouteStep step = route.steps.get(index);

        // Automatic moves onto the step that is already current are not reported; manual ones
        // always are, so the delegate hears every user choice.
        if(!manual && currentRouteStep == step) {
            //nothing to do, the step is already current.
            return;
        }

        if(delegate != null) {
            delegate.onRouteStepChanged(step, manual);
        }

        currentRouteStep = step;
        applyArrows();
    }

    private int getSelectedPageNumber() {
        return pager.getCurrentItem();
    }

    public void applyMode(RouteTurnByTurnMode mode) {
        this.mode = mode;

        // Free and Preview share a dark grey background; Navigation uses an opaque custom color
        // and rebuilds the pages through onRouteChanged.
        if(mode == RouteTurnByTurnMode.Free || mode == RouteTurnByTurnMode.Preview)
        {
            viewTurnByTurn.setBackgroundColor(Color.DKGRAY);
        }
        else if(mode == RouteTurnByTurnMode.Navigation){
            viewTurnByTurn.setBackgroundColor(Color.argb(255,79, 99 ,168));
            onRouteChanged(); //refresh instructions
        }

        applyArrows();
    }

    public void applyArrows() {
        int currentItem = getSelectedPageNumber();
        if(currentItem == firstPage) {
            buttonLeft.setVisibility(View.INVISIBLE);
        }
        else {
            buttonLeft.setVisibility(View.VISIBLE);
        }

        // The LastStep tracking path is sent every time this runs on the last page, which includes
        // each page selection, step change and applyMode call there.
        if(currentItem == lastPage - 1) {
            //Tracking
            String area = TrackingTools.getInstance().getArea();
            TrackingTools.getInstance().sendCustomTrackingPath(area +"/K_Karte/Navigation/LastStep");

            buttonRight.setVisibility(View.INVISIBLE);
        }
        else {
            buttonRight.setVisibility(View.VISIBLE);
        }
    }

    //sync route.
    @Override
    public void onRouteChanged() {

        // Pages are rebuilt from the provider's current route; lastPage is updated before the step
        // change, so the applyArrows call inside it sees the new count.
        this.route = this.routeProvider.route;

        pagerAdapter = new RoutePartViewerAdapterV2(((FragmentActivity) activity).getSupportFragmentManager(), route.steps.size(), route.steps);
        lastPage = pagerAdapter.getCount();

        if(pager != null && pagerAdapter != null) {
            pager.setAdapter(pagerAdapter);
        }

        onRouteStepChanged(false);
    }


    public void switchToPrevPart(){
        prev();
    }

    public void switchToNextPart(){
        next();
    }

    public boolean hasNextRoutePart(){

        // Bounds are read from route.steps here, so an index of size minus one reports no next
        // part.
        if(getSelectedPageNumber() == route.steps.size() - 1) {
            return false;
        }

        return true;
    }

    public boolean hasPrevRoutePart(){

        if(getSelectedPageNumber() == 0) {
            return false;
        }

        return true;
    }

    public void animateToRoutePart(RouteStep step){

        // Called by the sync overlay; the step that is already current, or a step not found in the
        // provider's route, is ignored.
        if(step == currentRouteStep){
            return;
        }

        int index = routeProvider.route.steps.indexOf(step);
        if(index < 0){
            return;
        }

        animateToRoutePartAtIndex(index);
    }

    private void animateToRoutePartAtIndex(final int index){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The resulting selection reaches onPageSelected with manualDone false unless a
                // drag is in progress, so the delegate is told only when the step actually
                // changes.
                pager.setCurrentItem(index);
            }
        });
    }

    /**
     * Only activity and delegate are dropped; afterwards onRouteStepChanged skips the delegate
     * because of its null check.
     */
    public void cleanUp(){
        activity = null;
        delegate = null;
    }
}
