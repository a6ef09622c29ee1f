/*
 * Drives a slide-in share panel for a point of interest held as a GeoItem, in the same way as the
 * flight panel. The constructor finds and labels the cancel, email, SMS and third buttons. It
 * hides SMS without telephony or a SIM, hides the third button, and attaches listeners. Message
 * text comes from the item's string properties through getValue and contains, plus a location line
 * from GeoItemTools. setPoi should run before any send; getValue copes with a null poi, but
 * getLocationText receives poi as it is.
 */
package com.calterix.android.fraapp.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.geoitems.GeoItem;

public class POISendProvider {

    /**
     * Root panel; it provides view lookups, animations and the Context for intents.
     */
    private View view;

    private TextView quit;
    private TextView button1; // Email
    private TextView button2; // SMS
    private TextView button3; // Sina Weibo

    public GeoItem poi;

    public POISendProvider(RelativeLayout view) {
        this.view = view;

        updateViews();
        addListeners();
    }

    public void setPoi(GeoItem poi) {
        this.poi = poi;
    }

    /**
     * A null poi or property name yields "". Otherwise the property value is returned unchanged,
     * and that value may be null.
     */
    private String getValue(String property) {
        if (poi == null || property == null)
            return "";

        return poi.getProperty(property);
    }

    /**
     * True only for a non-null, non-empty value; the senders use it to skip absent properties
     * together with their labels.
     */
    private boolean contains(String property) {
        String val = getValue(property);
        if (val == null)
            return false;

        return val.length() != 0;
    }

    public void show() {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fly_in);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The body is name, location, then phone and fax when present, separated by "; ". Unlike the
     * flight panel, this always uses the mms-sms ACTION_VIEW intent, whatever the API level.
     */
    private void onSendSMS() {
        StringBuilder sb = new StringBuilder();

        sb.append(getValue("NAME"));
        sb.append("; " + FRAStrings.getLCIDString("POI.SEND.LOCATION") + " "
                + GeoItemTools.getLocationText(poi));

        if (contains("PHONE")) {
            sb.append("; " + FRAStrings.getLCIDString("POI.SEND.PHONE") + " "
                    + getValue("PHONE"));
        }

        if (contains("FAX")) {
            sb.append("; " + FRAStrings.getLCIDString("POI.SEND.FAX") + " " +
                    getValue("FAX"));
        }

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", "");
        sendIntent.putExtra("sms_body", sb.toString());
        view.getContext().startActivity(sendIntent);
    }

    /**
     * Name, location and opening hours are each followed by a blank line. Phone, fax, URL and
     * email take one line each, and URL and email have no label.
     */
    private void onSendEmail() {
        StringBuilder sb = new StringBuilder();

        sb.append(getValue("NAME"));

        sb.append("\n");
        sb.append("\n");
        sb.append(FRAStrings.getLCIDString("POI.SEND.LOCATION") + ": " + GeoItemTools.getLocationText(poi));

        sb.append("\n");
        sb.append("\n");

        if (contains("OPENINGHOURS")) {
            sb.append(FRAStrings.getLCIDString("POI.SEND.OPENINGHOURS") + ": " + getValue("OPENINGHOURS"));
            sb.append("\n");
            sb.append("\n");
        }

        if (contains("PHONE")) {
            sb.append(FRAStrings.getLCIDString("POI.SEND.PHONE") + ": " + getValue("PHONE"));
            sb.append("\n");
        }

        if (contains("FAX")) {
            sb.append(FRAStrings.getLCIDString("POI.SEND.FAX") + ": " + getValue("FAX"));
            sb.append("\n");
        }

        if (contains("URL")) {
            sb.append(getValue("URL"));
            sb.append("\n");
        }

        if (contains("EMAIL")) {
            sb.append(getValue("EMAIL"));
            sb.append("\n");
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
        // replace swaps every "[NAME]" in the format, so "Info: [NAME]" with NAME "Cafe" gives
        // "Info: Cafe".
        send.putExtra(Intent.EXTRA_SUBJECT, FRAStrings.getLCIDString("POI.SEND.TITLE.FORMAT")
                .replace("[NAME]", getValue("NAME")));
        send.putExtra(Intent.EXTRA_TEXT, sb.toString());

        view.getContext().startActivity(Intent.createChooser(send, ""));

    }

    /**
     * Builds the same text, in the same order and layout, as the email body.
     */
    private void onSinaWeibo() {
        StringBuilder sb = new StringBuilder();

        sb.append(getValue("NAME"));

        sb.append("\n");
        sb.append("\n");
        sb.append(FRAStrings.getLCIDString("POI.SEND.LOCATION") + ": " + GeoItemTools.getLocationText(poi));

        sb.append("\n");
        sb.append("\n");

        if (contains("OPENINGHOURS")) {
            sb.append(FRAStrings.getLCIDString("POI.SEND.OPENINGHOURS") + ": " + getValue("OPENINGHOURS"));
            sb.append("\n");
            sb.append("\n");
        }

        if (contains("PHONE")) {
            sb.append(FRAStrings.getLCIDString("POI.SEND.PHONE") + ": " + getValue("PHONE"));
            sb.append("\n");
        }

        if (contains("FAX")) {
            sb.append(FRAStrings.getLCIDString("POI.SEND.FAX") + ": " + getValue("FAX"));
            sb.append("\n");
        }

        if (contains("URL")) {
            sb.append(getValue("URL"));
            sb.append("\n");
        }

        if (contains("EMAIL")) {
            sb.append(getValue("EMAIL")).append("\n");
        }

    }

    /**
     * updateViews has already called methods on all four views, so they are non-null by the time
     * these listeners are attached.
     */
    private void addListeners() {

        if (quit != null) {
            quit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClose();
                }
            });
        }

        if (button1 != null) {
            button1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSendEmail();
                }
            });
        }

        if (button2 != null) {
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSendSMS();
                }
            });
        }

        // Wired even though updateViews sets this button to GONE, so it fires only if the button
        // is made visible elsewhere.
        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSinaWeibo();
            }
        });
    }

    /**
     * Protected, unlike the flight variant, so a subclass can override it. It plays fly_out, then
     * sets the panel INVISIBLE.
     */
    protected void onClose() {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fly_out);
        view.startAnimation(anim);
        view.setVisibility(View.INVISIBLE);
    }

    private void updateViews() {

        quit = (TextView) view.findViewById(R.id.buttonQuit);
        button1 = (TextView) view.findViewById(R.id.button1);
        button2 = (TextView) view.findViewById(R.id.button2);
        button3 = (TextView) view.findViewById(R.id.button3);

        quit.setText(FRAStrings.getLCIDString("FUNC.SEND.ACTION.CANCEL"));
        button1.setText(FRAStrings.getLCIDString("FUNC.SEND.ACTION.EMAIL"));
        button2.setText(FRAStrings.getLCIDString("FUNC.SEND.ACTION.SMS"));
        // Labels the third button from the POI.SENS.WEIBO string key.
        button3.setText(FRAStrings.getLCIDString("POI.SENS.WEIBO"));

        // SMS stays as laid out only when the telephony feature is present and a SIM is reported.
        if (view.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            if (!isSimSupport(view.getContext())) {
                button2.setVisibility(View.GONE);
            }

        } else {
            button2.setVisibility(View.GONE);
        }

        // Always hidden here, whatever label was set just above.
        button3.setVisibility(View.GONE);
    }

    /**
     * Only an absent SIM returns false; every other SIM state counts as support.
     */
    private static boolean isSimSupport(Context context) {
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

}
