/*
 * Binds a route start and destination header. It finds the labels, the two pick icons, the swap
 * button and the back button inside the given view, and holds the chosen points in public fields.
 * Tapping an icon opens the location chooser for a result, with request code 0 for the start or 1
 * for the destination. The host activity must pass that result back through setStart or setDest.
 * Each later change refreshes the labels and notifies the host through RouteStartDestDelegate.
 */
package com.calterix.android.fraapp.route_v2.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.route_v2.chooselocation.ChooseLocationActivity;
import com.calterix.android.fraapp.route_v2.chooselocation.NamedGeoPointKind;
import com.calterix.android.fraapp.tabs.TabsActivity;

public class RouteStartDestView {

    private ImageView startImage;
    private ImageView destImage;
    private TextView textStart;
    private TextView textDest;
    private ImageButton directionButton;
    ImageButton onBack;
    private View routeStartDestView;

    /**
     * Public so the host can read the current endpoints; null means not chosen yet and shows a
     * placeholder label.
     */
    public NamedGeoPoint start;
    public NamedGeoPoint dest;

    private RouteStartDestDelegate delegate;

    private Activity activity;

    /**
     * The activity must implement RouteStartDestDelegate, or the cast below throws
     * ClassCastException. Views are looked up first because the listeners and updateLabels need
     * them.
     */
    public RouteStartDestView(final View routeStartDestView, final Activity activsity) {

        this.activity = activsity;
        this.routeStartDestView = routeStartDestView;
        delegate = (RouteStartDestDelegate) activsity;

        updateView();

        FRAData.getInstance();
        updateMyLocation();
        updateLabels();

        startImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 0, both in the extra and in startActivityForResult, marks the
                // result as the start point; the intent uses the TabsActivity instance as context
                // while the host activity receives the result.
                Intent intent = new Intent(TabsActivity.getInstance(), ChooseLocationActivity.class);
                intent.putExtra("REQUESTCODE", 0);
                activsity.startActivityForResult(intent, 0);

            }
        });

        destImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same as for the start, with request code 1 for the destination.
                Intent intent = new Intent(TabsActivity.getInstance(), ChooseLocationActivity.class);
                intent.putExtra("REQUESTCODE", 1);
                activsity.startActivityForResult(intent, 1);

            }
        });

        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwitch();
            }
        });

        onBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // Defaults the start to the current position; with no fix createMyLocationGeoPoint returns
        // null and the start label keeps its placeholder.
        if (start == null) {
            start = createMyLocationGeoPoint();
        }

        updateLabels();

    }

    /**
     * Rebuilds any endpoint of kind CURRENT_LOCATION from the latest fix so its coordinates follow
     * the device; endpoints picked another way are kept as they are.
     */
    private void updateMyLocation() {

        if (FRALocationProvider.getInstance().currentLocation == null) {
            // no location available, change nothing
            return;
        }

        if (start != null && start.kind == NamedGeoPointKind.CURRENT_LOCATION) {
            start = this.createMyLocationGeoPoint();
        }
        if (dest != null && dest.kind == NamedGeoPointKind.CURRENT_LOCATION) {
            dest = this.createMyLocationGeoPoint();
        }
    }

    /**
     * Copies latitude, longitude and level of the provider's current fix into a new point with the
     * localized "my location" name, or returns null when there is no fix.
     */
    private NamedGeoPoint createMyLocationGeoPoint() {
        FRALocationProvider locationProvider = FRALocationProvider.getInstance();

        if (locationProvider.currentLocation == null) {
            return null;
        }

        FRALocation loc = locationProvider.currentLocation;
        NamedGeoPoint geo = new NamedGeoPoint();
        geo.latitude = loc.latitude;
        geo.longitude = loc.longitude;
        geo.level = loc.level;
        geo.displayName = FRAStrings.getLCIDString("CHOOSELOCATION.MYLOCATION");
        geo.kind = NamedGeoPointKind.CURRENT_LOCATION;
        return geo;
    }

    private void onBack() {
        activity.finish();
    }

    /**
     * Null endpoints may be swapped too: start=A, dest=null becomes start=null, dest=A, so the
     * start label shows its placeholder and the destination shows A.
     */
    protected void onSwitch() {
        NamedGeoPoint temp = start;
        start = dest;
        dest = temp;

        updateLabels();
        onStartDestChanged();
    }

    private void onStartDestChanged() {
        // The delegate is null only if the constructor got a null activity, since casting null
        // yields null.
        if (delegate != null) {
            delegate.onStartDestChanged();
        }
    }

    /**
     * Shows each endpoint's display name, or the localized START or DEST placeholder when that
     * endpoint is null.
     */
    public void updateLabels() {
        if (start != null) {
            textStart.setText(start.displayName);
        } else {
            textStart.setText(FRAStrings.getLCIDString("CHOOSELOCATION.START"));
        }

        if (dest != null) {
            textDest.setText(dest.displayName);
        } else {
            textDest.setText(FRAStrings.getLCIDString("CHOOSELOCATION.DEST"));
        }
    }

    private void updateView() {

        textStart = (TextView) routeStartDestView.findViewById(R.id.textStart);
        textDest = (TextView) routeStartDestView.findViewById(R.id.textDest);

        startImage = (ImageView) routeStartDestView.findViewById(R.id.startImage);
        destImage = (ImageView) routeStartDestView.findViewById(R.id.destImage);

        directionButton = (ImageButton) routeStartDestView.findViewById(R.id.imageButtonDirection);
        onBack = (ImageButton) routeStartDestView.findViewById(R.id.buttonBack);
    }

    /**
     * Takes the chooser result for request code 1; the delegate is notified before the labels
     * change, so it sees the new field while the old text is still shown.
     */
    public void setDest(NamedGeoPoint _dest) {
        dest = _dest;
        onStartDestChanged();
        updateLabels();

    }

    public void setStart(NamedGeoPoint _start) {
        start = _start;
        onStartDestChanged();
        updateLabels();

    }



}
