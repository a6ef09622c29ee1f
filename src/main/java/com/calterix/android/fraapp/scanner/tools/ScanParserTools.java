/*
 * Sorts scanned text into a kind and acts on it. Boarding-pass text starting "M1" is matched
 * against the fetched flight list and opened on the UI thread. Text containing the app's web
 * address is matched against the stored QR-code items and opens the map there. Text starting "{"
 * is read as JSON with start and destination and launches routing. Each search method returns true
 * when it opened nothing and false when it started a screen. getKind and the matching search
 * method act on the same input.
 */
package com.calterix.android.fraapp.scanner.tools;

import android.content.Intent;
import android.util.Log;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightsResult;
import com.calterix.android.fraapp.flights.FlightsWebService;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.map_v2.MapV2Activity;
import com.calterix.android.fraapp.route_v2.chooselocation.NamedGeoPointKind;
import com.calterix.android.fraapp.route_v2.start.RouteActivityV2;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class ScanParserTools {
    /**
     * The same day + 31 * (month + 12 * year) encoding used in toJulian, here for 15 October 1582:
     * 15 + 31 * (10 + 12 * 1582) = 588829. Dates at or after it get the Gregorian correction.
     */
    public static int JGREG = 15 + 31 * (10 + 12 * 1582);
    private static ScanResultKind kind;

    /**
     * Checks run in a fixed order and the first match wins, so text starting "M1" is a Flight even
     * if it also holds the web address. Null or empty input is Invalid before any check runs. The
     * result is also stored in the static kind field.
     */
    public static ScanResultKind getKind(String input) {
        if (input == null || input.length() == 0)
            return kind = ScanResultKind.Invalid;
        else if (findFlightForScan(input))
            return kind = ScanResultKind.Flight;
        else if (findQRCodeForScan(input))
            return kind = ScanResultKind.LocationCode;
        else if (findNavigationCodeForScan(input))
            return kind = ScanResultKind.NavigationCode;
        else
            return kind = ScanResultKind.Invalid;
    }

    /**
     * A one-character input makes substring(0, 2) throw; the exception is swallowed and the method
     * answers false.
     */
    private static Boolean findFlightForScan(String input) {
        try {
            if (input.substring(0, 2).equals("M1")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static Boolean findQRCodeForScan(String input) {
        try {
            if (input.contains("http://airport-app.example") || input.contains("https://airport-app.example")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Only the first character is checked; the JSON itself is not validated until searchNavigation
     * parses it.
     */
    private static Boolean findNavigationCodeForScan(String input) {
        try {
            if (input.substring(0, 1).equals("{")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true when nothing was opened: too few tokens or too short a token
     * (IndexOutOfBoundsException), no numeric flight number, or no matching flight. It returns
     * false once a match is handed to the UI thread.
     */
    public static Boolean searchFlight(String input) {

        // get data from input
        ArrayList<String> flightString;
        try {
            flightString = getFlightCodeString(input);
        } catch (IndexOutOfBoundsException e) {
            return true;
        }
        if (flightString == null)
            return true;
        String flightName = flightString.get(0);
        String jDate = flightString.get(1);
        Boolean isDeparture;

        // search flight
        FlightsWebService webservice = new FlightsWebService();
        Flight searchFlight = null;

        if (flightName != null) {
            isDeparture = false;
            // Scans the fetched list linearly. The three-digit day from the pass must equal
            // julianDateNumber of the flight's st string before flight names are compared, and the
            // first flight matching both wins.
            FlightsResult result = webservice.getDepartures(isDeparture);
            for (int i = 0; i < result.flights.length; ++i) {
                Flight flight = result.flights[i];
                if (jDate.equals(julianDateNumber(flight.st))) {
                    if (flightName.equals(flight.getFlnWithoutSpacing())) {
                        searchFlight = flight;
                        break;
                    }
                }
            }
        }

        if (searchFlight != null) {
            final Flight foundFlight = searchFlight;
            // Opening is posted to the tabs activity's UI thread. The method returns false at
            // once, without waiting for it to run.
            TabsActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OpenExecuter.execute(foundFlight, false);

                }
            });
            return false;
        } else {
            return true;
        }

    }

    /**
     * Turns a string starting with yyyyMMdd into a 1-based day of the year, counted from January 1
     * of the current year, not the date's own year. Example: "20240301" in 2024 gives 31 + 29 + 1
     * = "061", three digits as the boarding pass gives its date.
     */
    private static String julianDateNumber(String dateString) {
        int[] date = new int[3];
        date[0] = Integer.parseInt(dateString.substring(0, 4));
        date[1] = Integer.parseInt(dateString.substring(4, 6));
        date[2] = Integer.parseInt(dateString.substring(6, 8));

        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        int[] currentDate = new int[3];
        currentDate[0] = currentYear;
        currentDate[1] = 1;
        currentDate[2] = 1;

        double dateJulian = toJulian(date);
        double currentDateJulian = toJulian(currentDate);

        // A date in the previous year gives zero or less. For example, 20231231 checked in 2024
        // gives 0 and formats as "000".
        double julianNumber = dateJulian - currentDateJulian + 1;

        int jNumber = (int) julianNumber;

        String returnString = String.format(Locale.US, "%03d", jNumber);

        return returnString;
    }

    /**
     * Converts a year, 1-based month and day into a whole Julian day number. Example 2024-03-01:
     * floor(365.25 * 2024) = 739266, plus floor(30.6001 * 4) = 122, plus 1 + 1720995, gives
     * 2460384; the Gregorian step with ja = 20 adds 2 - 20 + 5, giving 2460371.
     */
    public static double toJulian(int[] ymd) {
        int year = ymd[0];
        int month = ymd[1]; // jan=1, feb=2,...
        int day = ymd[2];
        int julianYear = year;
        // There is no year zero, so negative years are moved up by one before the year term is
        // applied.
        if (year < 0)
            julianYear++;
        int julianMonth = month;
        // March and later use month + 1. January and February count as months 13 and 14 of the
        // previous year, which puts any leap day at the end of the counted year.
        if (month > 2) {
            julianMonth++;
        } else {
            julianYear--;
            julianMonth += 13;
        }

        double julian = (Math.floor(365.25 * julianYear) + Math.floor(30.6001 * julianMonth) + day + 1720995.0);
        if (day + 31 * (month + 12 * year) >= JGREG) {
            // change over to Gregorian calendar
            int ja = (int) (0.01 * julianYear);
            // 0.25 * ja can be fractional: ja = 19 gives 4.75. The floor on return brings the
            // value back to a whole day.
            julian += 2 - ja + (0.25 * ja);
        }
        return Math.floor(julian);
    }

    /**
     * Collapses runs of spaces and splits on single spaces, then accepts two layouts. With fewer
     * than five tokens the first check already throws. Example: tokens "... FRAJFKLH 0400 061Y..."
     * fail the token-4 test because "061Y..." is not numeric. The token-3 branch then gives
     * carrier "LH" and number "400", so the result is ["LH400", "061"].
     */
    private static ArrayList<String> getFlightCodeString(String input) {
        ArrayList<String> flightString = new ArrayList<String>();

        String[] inputarray = input.trim().replaceAll(" +", " ").split(" ");
        String flightName;

        if (isNumeric(inputarray[4])) {
            String company = inputarray[3].substring(inputarray[3].length() - 2);
            String fnr = inputarray[4];
            // Only a four-digit number loses a single leading zero, so "0400" becomes "400";
            // "0040" becomes "040".
            if (fnr.length() == 4) {
                if (fnr.charAt(0) == '0')
                    // cut first 0
                    fnr = fnr.substring(1);
            }

            flightName = company + fnr;
            String jdate = inputarray[5].substring(0, 3);
            flightString.add(flightName);
            flightString.add(jdate);
            return flightString;
        } else if (isNumeric(inputarray[3])) {
            String company = inputarray[2].substring(inputarray[2].length() - 2);
            String fnr = inputarray[3];
            if (fnr.length() == 4) {
                if (fnr.charAt(0) == '0')
                    // cut first 0
                    fnr = fnr.substring(1);
            }
            flightName = company + fnr;
            String jdate = inputarray[4].substring(0, 3);
            flightString.add(flightName);
            flightString.add(jdate);
            return flightString;
        } else {
            return null;
        }
    }

    /** checks if evaluated string contains only numbers */
    public static boolean isNumeric(String str) {
        // Accepts an optional minus sign and an optional decimal part: "0400" and "-1.5" match,
        // "061Y" does not. A null argument throws.
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Each stored QR item is cast to GeoPosItem, and its URL property is lower-cased before the
     * exact comparison. The scanned input is not lower-cased, so it matches only if it is already
     * lower-case. The first match opens the map centred on that item and returns false; if nothing
     * matches, it returns true.
     */
    public static Boolean searchQRCode(String input) {

        for (GeoItem item : FRAData.getInstance().qrCodes) {

            GeoPosItem qrCodeItem = null;
            qrCodeItem = (GeoPosItem) item;

            String url = qrCodeItem.getProperty("URL").toLowerCase();

            if (input.equals(url)) {

                // found qrcode: open map at its position
                Intent myIntent = new Intent(TabsActivity.getInstance(), MapV2Activity.class);

                myIntent.putExtra("FILTER", "");
                NamedGeoPoint namedGeoPoint = new NamedGeoPoint(item);
                myIntent.putExtra("STARTPOINT", namedGeoPoint);

                TabsActivity.getInstance().startActivity(myIntent);

                return false;
            }

        }

        return true;
    }

    // #formatierung:
    // {"s":"50.0275|8.545301|1|Mein%20Standort","d":"50.0257400347409|8.5468433522580519|0|Service · Parkpalette\" 2-4/100m\" (Parken)"}

    public static Boolean searchNavigation(String input) {

        // Each of "s" and "d" holds lat|lon|level|name. The pipes are turned into "&" before
        // splitting, because split takes a regular expression in which "|" means alternation.
        // Missing keys, fewer than four fields or numbers that do not parse are all caught below:
        // they are logged and return true.
        try {
            JSONObject jsonObject = new JSONObject(input);
            String from = (String) jsonObject.get("s");
            String target = (String) jsonObject.get("d");
            from = from.replace("|", "&");
            String[] fromSplit = from.split("&");
            target = target.replace("|", "&");
            String[] targetSplit = target.split("&");

            String fromLat = fromSplit[0];
            String fromLon = fromSplit[1];
            String fromLev = fromSplit[2];
            String fromDisplayName = fromSplit[3];

            String targetLat = targetSplit[0];
            String targetLon = targetSplit[1];
            String targetLev = targetSplit[2];
            String targetDisplayName = targetSplit[3];

            NamedGeoPoint start = new NamedGeoPoint();
            start.displayName = fromDisplayName;
            start.latitude = Double.parseDouble(fromLat);
            start.longitude = Double.parseDouble(fromLon);
            start.level = Integer.parseInt(fromLev);

            NamedGeoPoint dest = new NamedGeoPoint();
            dest.displayName = targetDisplayName;
            dest.latitude = Double.parseDouble(targetLat);
            dest.longitude = Double.parseDouble(targetLon);
            dest.level = Integer.parseInt(targetLev);


            // src actual location

            FRALocation actualLoc = FRALocationProvider.getInstance().currentLocation;


            // starting routing
            Intent myIntent = new Intent(TabsActivity.getInstance(), RouteActivityV2.class);
            // A known current location replaces the scanned start entirely, so the start
            // coordinates in the code are used only when there is no position fix.
            if (actualLoc != null) {
                start.latitude = actualLoc.latitude;
                start.longitude = actualLoc.longitude;
                start.level = actualLoc.level;
                start.displayName = FRAStrings.getLCIDString("CHOOSELOCATION.MYLOCATION");
                start.kind = NamedGeoPointKind.CURRENT_LOCATION;
            }

            myIntent.putExtra("START", start);
            myIntent.putExtra("DEST", dest);
            TabsActivity.getInstance().startActivity(myIntent);

        } catch (Exception e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            return true;
        }


        return false;
    }


}
