/*
 * Drives a slide-in share panel for one flight. The constructor looks up the panel's cancel,
 * email, SMS and third text views, gives them localized labels, hides SMS on devices without
 * telephony or a SIM, and then attaches click handlers. show and onClose animate the panel in and
 * out. A flight must be assigned through setFlight or the public field before a send button is
 * pressed, because every text helper reads it. Email and SMS build their text from the same helper
 * strings, joined with different separators, and pass it to other apps through intents.
 */
package com.calterix.android.fraapp.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.flights.FlightTools;
import com.calterix.android.geoitems.GeoItem;

public class FlightSendProvider {

    /**
     * Root panel; view lookups, animations and the Context used to start intents all come from it.
     */
    private View view;

    private TextView quit;
    private TextView button1; // Email
    private TextView button2; // SMS
    private TextView button3;

    /**
     * Null until assigned; the first send would then fail in getFlight on flight.kind.
     */
    public Flight flight;

    /**
     * updateViews must run first, because addListeners reads the fields it assigns; in the other
     * order every null check would skip and no button would respond.
     */
    public FlightSendProvider(RelativeLayout view) {
        this.view = view;

        updateViews();
        addListeners();
    }

    /**
     * Arrivals pair fln with the FROM label; every other kind uses TO, each part joined by single
     * spaces.
     */
    private String getFlight() {
        if (flight.kind == FlightKind.Arrival)
            return FRAStrings.getLCIDString("FUNC.SEND.ACTION.FLIGHT") + " " + flight.fln + " "
                    + FRAStrings.getLCIDString("FUNC.SEND.ACTION.FROM") + " " + flight.roun;
        else
            return FRAStrings.getLCIDString("FUNC.SEND.ACTION.FLIGHT") + " " + flight.fln + " "
                    + FRAStrings.getLCIDString("FUNC.SEND.ACTION.TO") + " " + flight.roun;
    }

    /**
     * Time and date are both formatted from st by FlightTools.
     */
    private String getScheduledTime() {
        return FRAStrings.getLCIDString("FUNC.SEND.ACTION.SCHEDULED") + ": "
                + FlightTools.getTime(flight.st) + " " + FlightTools.getDate(flight.st);
    }

    /**
     * Same layout as the scheduled line, read from et; callers add it only when et is non-empty.
     */
    private String getExpectedTime() {
        return FRAStrings.getLCIDString("FUNC.SEND.ACTION.EXPECTED") + ": "
                + FlightTools.getTime(flight.et) + " " + FlightTools.getDate(flight.et);
    }

    /**
     * Terminal comes first with no leading comma, and each later part is prefixed with ", ". If
     * tml is "" and hal is "B", the result starts with ", " followed by the HALL label and "B".
     * All five fields must be non-null, since length() is called on each.
     */
    private String getLocation() {
        StringBuilder sb = new StringBuilder();

        if (flight.tml.length() != 0)
            sb.append(FRAStrings.getLCIDString("FUNC.SEND.ACTION.TERMINAL") + " " + flight.tml);

        if (flight.hal.length() != 0)
            sb.append(", " + FRAStrings.getLCIDString("FUNC.SEND.ACTION.HALL") + " "
                    + flight.hal);

        if (flight.aus.length() != 0)
            sb.append(", " + FRAStrings.getLCIDString("FUNC.SEND.ACTION.EXIT") + " "
                    + flight.aus);

        if (flight.ase.length() != 0)
            sb.append(", " + FRAStrings.getLCIDString("FUNC.SEND.ACTION.COUNTER") + " "
                    + flight.ase);

        if (flight.sre.length() != 0)
            sb.append(", " + FRAStrings.getLCIDString("FUNC.SEND.ACTION.GATE") + " "
                    + flight.sre);

        return sb.toString();
    }

    /**
     * When no airline is found the name stays empty, so the AIRLINE label and a trailing space are
     * still emitted.
     */
    private String getAirline() {
        GeoItem al = FlightTools.getAirline(flight);
        String name = "";

        if (al != null)
            name = al.getProperty("NAME");

        return FRAStrings.getLCIDString("FUNC.SEND.ACTION.AIRLINE") + " " + name;
    }

    /**
     * Reads cs_list[0] without a check, so callers must test for an empty list first, as
     * onSendEmail does. For {"A1","B2"} the result is the CODESHARE label, " A1, B2".
     */
    private String getCodeShare() {
        StringBuilder sb = new StringBuilder();

        sb.append(FRAStrings.getLCIDString("FUNC.SEND.ACTION.CODESHARE") + " " + flight.cs_list[0]);

        for (int i = 1; i < flight.cs_list.length; i++) {
            sb.append(", " + flight.cs_list[i]);
        }

        return sb.toString();
    }

    /**
     * The SMS body is flight, scheduled time, expected time if present, and location, separated by
     * "; "; airline and code shares are left out.
     */
    private void onSendSMS() {
        StringBuilder sb = new StringBuilder();

        sb.append(getFlight());
        sb.append("; ");
        sb.append(getScheduledTime());

        if (flight.et.length() != 0) {
            sb.append("; ");
            sb.append(getExpectedTime());
        }

        sb.append("; ");
        sb.append(getLocation());

        try {
            // From API 19 on, plain text goes through ACTION_SEND, aimed at the default SMS app
            // when the system reports one. Older versions use the mms-sms ACTION_VIEW with the
            // sms_body extra.
            if (Build.VERSION.SDK_INT >= 19) { // At least KitKat
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(view.getContext());
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

                if (defaultSmsPackageName != null) { // Without a default, any matching app may handle it
                    sendIntent.setPackage(defaultSmsPackageName);
                }

                view.getContext().startActivity(sendIntent);

            } else {

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", "");
                sendIntent.putExtra("sms_body", sb.toString());
                view.getContext().startActivity(sendIntent);
            }

        } catch (Exception e) {
            Log.d(this.getClass().toString(), "Caught error:" + e.getMessage());
        }

    }

    /**
     * The email body puts a blank line between parts and adds airline and code shares, which SMS
     * omits; the subject repeats the flight line.
     */
    private void onSendEmail() {
        StringBuilder sb = new StringBuilder();

        sb.append(getFlight());
        sb.append("\n");
        sb.append("\n");
        sb.append(getScheduledTime());

        if (flight.et.length() != 0) {
            sb.append("\n");
            sb.append("\n");
            sb.append(getExpectedTime());
        }

        sb.append("\n");
        sb.append("\n");
        sb.append(getLocation());

        sb.append("\n");
        sb.append("\n");
        sb.append(getAirline());

        if (flight.cs_list.length != 0) {
            sb.append("\n");
            sb.append("\n");
            sb.append(getCodeShare());
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
        send.putExtra(Intent.EXTRA_SUBJECT, getFlight());
        send.putExtra(Intent.EXTRA_TEXT, sb.toString());

        // A chooser with an empty title lets the user pick the sending app each time.
        view.getContext().startActivity(Intent.createChooser(send, ""));

    }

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
    }

    /**
     * Plays fly_out, then makes the panel INVISIBLE, so it keeps its layout space.
     */
    private void onClose() {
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

        // SMS stays as laid out only when the device has the telephony feature and isSimSupport
        // reports a SIM.
        if (view.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            if (!isSimSupport(view.getContext())) {
                button2.setVisibility(View.GONE);
            }

        } else {
            button2.setVisibility(View.GONE);
        }

        // The third button is always hidden here and gets no listener.
        button3.setVisibility(View.GONE);
    }

    /**
     * Only SIM_STATE_ABSENT counts as unsupported; states such as unknown or locked return true.
     */
    private static boolean isSimSupport(Context context) {
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    public void setFlight(Flight flight) {
        this.flight = flight;
    }

    /**
     * Plays fly_in and makes the panel visible; it does not rebuild any text.
     */
    public void show() {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fly_in);
        view.startAnimation(anim);
        view.setVisibility(View.VISIBLE);
    }
}
