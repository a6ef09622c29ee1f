/*
 * Hosts one tab's own back stack of TabsNavFragment screens, together with its title bar.
 * newInstance stores the tab id in the arguments, and onCreateView reads it, inflates that tab's
 * layout and pushes the tab's root screen. Each push replaces the tab container's content and
 * appends the screen to the fragments list, whose last entry is the visible screen. Each pop
 * removes the last entry and pushes the new last one again without re-adding it. The title bar
 * reports back presses and button taps through its Listener, and after each change the back
 * button, title bar visibility and highlighted button are updated from the stack.
 */
package com.calterix.android.fraapp.tabs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.flights.FlightsFragment;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.home.HomeFragment;
import com.calterix.android.fraapp.home.WebViewFragment;
import com.calterix.android.fraapp.map_v2.MapV2Activity;
import com.calterix.android.fraapp.map_v2.MapV2Fragment;
import com.calterix.android.fraapp.menu.MenuFragment;
import com.calterix.android.fraapp.watchlist.WatchlistFragment;

import java.util.ArrayList;

public class NavControllerFragment extends Fragment implements NavTitleBarView.Listener {
    public static final String TABID = "TABID";

    /**
     * Read from the arguments in onCreateView. It picks both the layout and the container id, so
     * those two choices must agree.
     */
    private TabID tabID;
    /**
     * Navigation stack whose last element is the screen shown. syncActiveTitleButton reads that
     * last element, so it needs at least one entry.
     */
    private ArrayList<TabsNavFragment> fragments =  new ArrayList<TabsNavFragment>();
    private NavTitleBarView titleBar;

    public NavControllerFragment() {
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Create the fragment through this method, because onCreateView reads the tab id from the
     * arguments set here.
     */
    public static NavControllerFragment newInstance(TabID tabID) {
        NavControllerFragment fragment = new NavControllerFragment();
                Bundle args = new Bundle();
                args.putSerializable(TABID, tabID);
                fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the live stack, so changes made by a caller change navigation.
     */
    public ArrayList<TabsNavFragment> getFragments(){
        return fragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vMain;
        tabID = (TabID)getArguments().getSerializable(TABID);
        // Home, Flights and Watchlist each get their own layout, and every other tab id uses
        // layout 5, matching getContainterFragmentID.
        if (tabID == TabID.Home){
           vMain = inflater.inflate(R.layout.fragment_navcontroller1, container, false);
        }else if (tabID == TabID.Flights){
           vMain = inflater.inflate(R.layout.fragment_navcontroller2, container, false);
        }else if (tabID == TabID.Watchlist){
            vMain = inflater.inflate(R.layout.fragment_navcontroller3, container, false);
        }else{
            vMain = inflater.inflate(R.layout.fragment_navcontroller5, container, false);

        }

        // The title bar is looked up before the root push, so pushNavFragment can set its
        // visibility and back button.
        titleBar = (NavTitleBarView) vMain.findViewById(R.id.titleBar);
        titleBar.setVisibility(View.VISIBLE);
        // Placeholder title: each branch below replaces it with the localized tab name.
        titleBar.setTitle(tabID.toString());
        titleBar.setListener(this);
        if (tabID == TabID.Flights){
            pushNavFragment(FlightsFragment.newInstance(),true,true);
            titleBar.setTitle(FRAStrings.getLCIDString("TAB.FLIGHTS"));

        }else if (tabID == TabID.Watchlist){
            pushNavFragment(WatchlistFragment.newInstance(),true,true);
            titleBar.setTitle(FRAStrings.getLCIDString("TAB.WATCHLIST"));

        }else if (tabID == TabID.Home) {
            pushNavFragment(HomeFragment.newInstance(),true,true);
            titleBar.setTitle(FRAStrings.getLCIDString("TAB.HOME"));
        }
        else{
            // Any other tab shows a web view with showTop false, which makes the push hide the
            // title bar.
            TabsNavFragment fragment = WebViewFragment.newInstance();
            ((WebViewFragment)fragment).showTop = false;
            pushNavFragment(fragment,true,true);
            titleBar.setTitle(FRAStrings.getLCIDString("TAB.SHOP"));

        }
        return vMain;
    }

    /**
     * Must return the container inside the layout that onCreateView inflated for the same tab.
     */
    private int getContainterFragmentID(){
        if (tabID == TabID.Home){
            return R.id.containerFragment1;
        }else if (tabID == TabID.Flights){
            return R.id.containerFragment2;
        }else if (tabID == TabID.Watchlist){
            return R.id.containerFragment3;
        }else{
            return R.id.containerFragment5;
        }
    }


    public void setTitle(String str){
        if (titleBar != null){
            titleBar.setTitle(str);
        }

    }

    /**
     * Public push: it always appends the screen and allows tracking, then shows the screen's title
     * if it has one; otherwise the previous title stays.
     */
    public void pushNavFragment(TabsNavFragment fragmentToPush){
        pushNavFragment(fragmentToPush,true,true);
        if(fragmentToPush.getTitle() != null){
            this.setTitle(fragmentToPush.getTitle());
        }
    }

    /**
     * Core push. addFragmentToArray is false when a pop re-shows a screen already on the stack,
     * and trackNow gates the tracking call. Without an activity it does nothing, and any exception
     * is only logged, so the stack may already be changed while the title bar is not updated.
     */
    private void pushNavFragment(TabsNavFragment fragmentToPush, boolean addFragmentToArray,boolean trackNow){
        if (getActivity() !=  null){
            try {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    fragmentManager.beginTransaction();
                    transaction.replace(getContainterFragmentID(), fragmentToPush);
                    // The commit is allowed after the state is saved, so the replace can be lost
                    // if the activity is later restored.
                    transaction.commitAllowingStateLoss();

                    if (addFragmentToArray) {
                        // When the visible screen is a map, the new screen replaces the view but
                        // is not appended.
                        if (fragmentsContainsMapAlready(fragments) == false) {
                            fragments.add(fragmentToPush);
                        }
                    }

                    if (titleBar != null) {
                        // The back button shows from two entries on, for example the root plus one
                        // pushed screen.
                        titleBar.setHasPrevPages(fragments.size() >= 2);
                    }

                    // Map screens, and web views with showTop false, hide the title bar; every
                    // other screen shows it.
                    if(fragmentToPush instanceof MapV2Fragment){
                        if (titleBar != null) {
                            titleBar.setVisibility(View.GONE);
                        }
                    }
                    else if (fragmentToPush instanceof WebViewFragment){
                        if (((WebViewFragment) fragmentToPush).showTop == false) {
                            if (titleBar != null) {
                                titleBar.setVisibility(View.GONE);
                            }
                        } else {
                            if (titleBar != null) {
                                titleBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        if (titleBar != null) {
                            titleBar.setVisibility(View.VISIBLE);
                        }
                    }

                    syncActiveTitleButton();

                    // Every push through this method sends an existing map activity instance to
                    // the back.
                    if (MapV2Activity.getInstance() != null) {
                        MapV2Activity.getInstance().moveToBack();
                    }

                    // Home, flights, watchlist, web view and menu screens are not written to the
                    // tracking path.
                    if (trackNow == true && fragmentToPush instanceof HomeFragment == false  && fragmentToPush instanceof FlightsFragment == false &&  fragmentToPush instanceof  WatchlistFragment == false && fragmentToPush instanceof WebViewFragment == false && fragmentToPush instanceof MenuFragment == false) {
                        TrackingTools.getInstance().writeTrackingPath(fragments, fragmentToPush, fragmentToPush.getTitle());
                    }
                }
            }
            catch (Exception ex) {
                Log.i("NavControllerFragment", ex.toString());
            }
        }
    }

    /**
     * Looks only at the last entry: it is true when the visible screen is a map fragment.
     */
    private boolean fragmentsContainsMapAlready(ArrayList<TabsNavFragment> fragments){
        if (fragments == null){
            return false;
        }
        if (fragments.size() > 0 && fragments.get(fragments.size()  -1) instanceof  MapV2Fragment){
            return true;
        }
        return false;

    }

    /**
     * Returns false at the root, which leaves the back press to the caller.
     */
    public boolean onBack() {
       if (popNavFragement() == true){
           return true;
       }
        return false;
    }

    /**
     * With three entries, index 2 is removed and index 1, now the last, is pushed again with
     * addFragmentToArray false, so it is not appended twice. With one entry or none it returns
     * false and changes nothing.
     */
    public boolean popNavFragement(){
        if (fragments.size() <= 1){
            return false;
        }
        int index = Math.max(0,fragments.size()-1);
        fragments.remove(index);
        TabsNavFragment fragment = fragments.get(index-1);
        // Falls back to the tab id's name when the screen has no title.
        syncActiveTitleText(fragment);
        pushNavFragment(fragment,false,true);
        syncActiveTitleButton();
        return true;
    }

    private void syncActiveTitleText(TabsNavFragment fragment){
        if (fragment.getTitle() != null){
            this.setTitle(fragment.getTitle());
        }else{
            titleBar.setTitle(tabID.toString());
        }

    }

    /**
     * Only refreshes the highlighted button and leaves the stack as it is.
     */
    public void popToRoot(){

        syncActiveTitleButton();
    }

 /**
  * True when the visible screen belongs to a title-bar button such as the menu. False for an empty
  * stack or a null top.
  */
 public boolean isTitlebarFragementTop(){
     int index = Math.max(0,fragments.size()-1);
     if (fragments.size() <= 0 || fragments.get(index) == null){
         return false;
     }
     return fragments.get(index).getAssociatedTitleButton() != NavTitleBarButtonKind.None ? true : false;


 }

    /**
     * Highlights the button whose kind matches the visible screen. With an empty stack, index -1
     * throws.
     */
    private void syncActiveTitleButton() {

            int index = fragments.size()-1;
            TabsNavFragment fragmentLast = fragments.get(index);
            NavTitleBarButtonKind kind =   fragmentLast.getAssociatedTitleButton();
            titleBar.syncActiveButton(kind);


    }


    @Override
    public void onNavBackClicked() {
        onBack();
    }

    /**
     * First pops every screen that was opened from a title-bar button, then opens the menu only
     * for Menu. None, which is sent when the active button is tapped again, only closes it.
     */
    @Override
    public void onNavButtonSelected(NavTitleBarButtonKind kind) {
        while (isTitlebarFragementTop() == true){
            popNavFragement();
        }
        if (kind == NavTitleBarButtonKind.Menu){
            pushNavFragment(new MenuFragment(),true,true);
        }
    }

    /**
     * Pops the stack down to its root and returns the root; each pop can write tracking. If that
     * throws, it looks the fragment up by container for tabNum 0 to 4. Any other tabNum, or a
     * failed lookup, gives null.
     */
    public TabsNavFragment getLastFragment(int tabNum) {
        try {
            int index = fragments.size();
            int indexMax = index - 1;
            while (indexMax > 0) {
                popNavFragement();
                index = fragments.size();
                indexMax = index - 1;
            }
            indexMax = Math.max(0, indexMax);
            TabsNavFragment fragment = fragments.get(indexMax);
            return fragment;
        } catch (Exception ex) {
            try {
                FragmentManager fragmentManager = getFragmentManager();
                if (tabNum == 0) {
                    return (TabsNavFragment) fragmentManager.findFragmentById(R.id.containerFragment1);
                } else if (tabNum == 1) {
                    return (TabsNavFragment) fragmentManager.findFragmentById(R.id.containerFragment2);
                } else if (tabNum == 2) {
                    return (TabsNavFragment) fragmentManager.findFragmentById(R.id.containerFragment3);
                } else if (tabNum == 3) {
                    return (TabsNavFragment) fragmentManager.findFragmentById(R.id.containerFragment4);
                } else if (tabNum == 4) {
                    return (TabsNavFragment) fragmentManager.findFragmentById(R.id.containerFragment5);
                }
            } catch (Exception ex2) {
                Log.d(getClass().toString(), "Caught error:" + ex2.getMessage());
            }
        }
        return null;
    }

    /**
     * Unlike pushNavFragment, this uses this fragment's own manager, always appends, always hides
     * the title bar, and skips tracking and the map-activity call.
     */
    public void pushMapFragment(TabsNavFragment mapFragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.beginTransaction();
        transaction.replace(getContainterFragmentID(), mapFragment);
        transaction.commitAllowingStateLoss();
        fragments.add(mapFragment);
        titleBar.setHasPrevPages(fragments.size() >= 2);
        titleBar.setVisibility(View.GONE);
        syncActiveTitleButton();
    }

    /**
     * Scans the whole stack, so a map anywhere below the top counts.
     */
    public boolean hasActiveMapFragment(){
        for (TabsNavFragment f : this.fragments){
            if (f instanceof  MapV2Fragment){
                return true;
            }
        }
        return false;
    }

    /**
     * Like onBack(), but the caller can turn off tracking of the re-shown screen. The pop result
     * is dropped.
     */
    public void onBack(boolean track){
        popNavFragement(track);
    }

    /**
     * Same steps as popNavFragement(), with the tracking flag passed through to the push.
     */
    private boolean popNavFragement(boolean track){
        if (fragments.size() <= 1){
            return false;
        }
        int index = Math.max(0,fragments.size()-1);
        fragments.remove(index);
        TabsNavFragment fragment = fragments.get(index-1);
        syncActiveTitleText(fragment);
        pushNavFragment(fragment,false,track);
        syncActiveTitleButton();
        return true;
    }
}
