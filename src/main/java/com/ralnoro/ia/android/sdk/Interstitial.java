/*
 * Shows a caller-supplied view in a separate InterstitialActivity, either filling the screen or
 * placed at layoutRect, with an optional close button in the top-right corner. show() starts that
 * activity through LaggingActivity, and onOpen, called with the activity, builds the root layout,
 * wraps the subview in a centred container and adds the close area. Closing goes through the
 * delegate; if no delegate is held, the fallback delegate calls doClose, which detaches the
 * subview and finishes the activity. The activity is held only weakly, so setCloseImage,
 * setOrientation and doClose skip their activity work while none is held.
 */
package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class Interstitial
{
    /**
     * Callbacks an owner can receive; each one is forwarded from the Interstitial method of the
     * same name.
     */
    public interface Delegate
    {
        void close();
        void onConfigurationChanged(Configuration newConfig);
        void onVisibilityChange(boolean visible);
    }

    private static final int CLOSE_AREA_SIZE_DIPS=50;

    /**
     * Held weakly so the interstitial does not keep its delegate alive; getDelegate substitutes
     * benignDelegate when the referent is null or collected.
     */
    protected WeakReference<Delegate> delegate = new WeakReference<Delegate>(null);
    /**
     * Fallback when no delegate is held: close() still ends the interstitial through doClose, and
     * the other callbacks are ignored.
     */
    protected Delegate benignDelegate = new Delegate()
    {
        public void close() { doClose(); }
        public void onConfigurationChanged(Configuration newConfig) { }
        public void onVisibilityChange(boolean visible) { }
    };

    /**
     * Keeps the owner passed to the constructor reachable until doClose sets it to null.
     */
    protected Object strongReference;
    protected ViewGroup view;
    protected View subView;
    protected boolean usesCloseArea = true;

    protected boolean usesCloseIcon = true;
    /**
     * Null means full screen; otherwise onOpen places the root at this rectangle, e.g. Rect(10,
     * 20, 310, 270) gives a 300 by 250 view at x 10, y 20.
     */
    public Rect layoutRect = null; // for non-fullscreen appearance
    /**
     * Applied to the activity in onOpen, or at once by setOrientation when an activity is already
     * open.
     */
    protected int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private Context parentContext;
    private WeakReference<InterstitialActivity> activity = new WeakReference<InterstitialActivity>(null);
    private ImageView closeButton;

    public
    Interstitial(View subView, Context ownerContext, Object owner, Delegate delegate)
    {
        super();
        this.subView = subView;
        this.parentContext = ownerContext;
        this.strongReference = owner;
        this.delegate = new WeakReference<Interstitial.Delegate>(delegate);
    }

    public Activity getActivity()
    {
        return activity.get();
    }

    protected Delegate getDelegate() {
        Delegate d = delegate.get();
        return (d != null) ? d : benignDelegate;
    }

    public View getView()
    {
        return view;
    }

    public boolean isFullScreen() {
     return layoutRect == null;
    }

    // -----------------------------------------------------------------
    private RelativeLayout.LayoutParams getCloseLayout()
    {
        int closeSizePx = new DisplayHelper(getActivity()).dipsToPixels(CLOSE_AREA_SIZE_DIPS);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(closeSizePx, closeSizePx);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return layout;
    }

    protected
    void setCloseImage()
    {
        // Before onOpen there is no activity and no close button, so this returns; onOpen calls it
        // again once the button exists.
        if (this.getActivity() == null)
            return;

        if (usesCloseIcon) {
            // The icon is read from the classpath, not from Android resources; if it is not found,
            // the button's current drawable is left unchanged.
            InputStream closeIcon = this.getClass().getClassLoader().getResourceAsStream("com/ralnoro/ia/android/sdk/res/icons/aim_close.png");

            if (closeIcon != null) {
                try {
                    closeButton.setImageDrawable(new BitmapDrawable(parentContext.getResources(), closeIcon));
                } finally {
                    try { closeIcon.close(); } catch (IOException e) { }
                }
            }
        } else
            closeButton.setImageDrawable(null);
    }

    /**
     * Called before the interstitial opens, this only stores the flag, which onOpen's call to
     * setCloseImage then applies.
     */
    protected void setUsesCloseIcon(boolean useCloseIcon) {
        this.usesCloseIcon = useCloseIcon;
        setCloseImage();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (this.getActivity() == null)
            return;
        this.getActivity().setRequestedOrientation(orientation);
    }

    public void onConfigurationChanged(Configuration newConfig){
        getDelegate().onConfigurationChanged(newConfig);
    }

    public void show() {
        // Prevents a second activity from being started while one is already open.
        if (this.getActivity() != null)
            return;
        LaggingActivity.start(parentContext, InterstitialActivity.class, this);
    }

    protected void onOpen(InterstitialActivity activity)
    {
        // Stored weakly so this object does not keep the activity alive; onDestroy clears it.
        this.activity = new WeakReference<InterstitialActivity>(activity);
        // --- Set the new orientation
        activity.setRequestedOrientation(orientation);
        // --- Set background
        if (isFullScreen()) {
            view = new RelativeLayout(activity);
            view.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            view = new AbsoluteLayout(activity);
            view.setLayoutParams(new AbsoluteLayout.LayoutParams(
            layoutRect.width(), layoutRect.height(), layoutRect.left, layoutRect.top));
        }
        // --- MRAIDView
        RelativeLayout container = new RelativeLayout(activity);
        // Move the subview's layout to the container and let the subview fill it.
        RelativeLayout.LayoutParams subViewLayout = (RelativeLayout.LayoutParams)subView.getLayoutParams();
        // The subview's current params must be RelativeLayout.LayoutParams or the cast throws;
        // they now size the container, centred in the root, while the subview is reset to fill the
        // container.
        subViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(subViewLayout);
        
        subView.setLayoutParams(
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                
        container.addView(subView);
        view.addView(container);
        // --- Close area
        if (usesCloseArea)
        {
            closeButton = new ImageView(activity);
            closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            // A square of CLOSE_AREA_SIZE_DIPS aligned to the top-right of its parent, which is
            // the container, not the root.
            closeButton.setLayoutParams(getCloseLayout());
            setCloseImage();
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                // Taps go through close() so a delegate can handle them; the fallback delegate
                // calls doClose.
                public void onClick(View v) { close(); }
            });
            container.addView(closeButton);
        }
    }

    public
    void close() {
        getDelegate().close();
    }

    public
    void doClose() {
        // Does nothing unless onOpen has run and the activity is still referenced.
        Activity a = getActivity();
        if (a == null)
            return;
        view.setVisibility(View.INVISIBLE);
        // The subview sits in an inner container, not directly in view
        if (subView.getParent() instanceof ViewGroup)
            ((ViewGroup) subView.getParent()).removeView(subView);
        a.finish();
        // Releases the owner once the interstitial has been dismissed.
        strongReference = null;
    }

    protected void onDestroy()
    {
        // Also detaches the subview when the activity is destroyed without doClose; the parent
        // check makes this a no-op if doClose already removed it.
        if (subView.getParent() instanceof ViewGroup)
            ((ViewGroup) subView.getParent()).removeView(subView);
        activity.clear();
        view = null;
        closeButton = null;
    }

    protected void onVisibilityChange(boolean visible) {
        getDelegate().onVisibilityChange(visible);;
    }
}
