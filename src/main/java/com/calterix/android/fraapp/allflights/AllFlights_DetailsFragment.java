/*
 * Shows one scheduled flight from a timetable search as a list of rows and lets the user add or
 * remove specific operating days on the watchlist. On creation the operating-day text is parsed
 * into weekday slots and the validity range is expanded into the list of dates the flight runs.
 * Only after that are the rows built, because the watchlist check walks those dates. Button taps
 * either act at once (a one-day range, or a single watched day) or open a date picker limited to
 * the relevant dates, and onDateSet finishes the add or remove according to the add flag. A
 * watchlist-changed broadcast rebuilds the rows and closes the progress window.
 */
package com.calterix.android.fraapp.allflights;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AllFlights_DetailsFragment extends TabsNavFragment implements DatePickerDialog.OnDateSetListener {

    TitleBarView viewTop;

    private ListView listItems;
    private ArrayList<TableItem> currentItems;
    /**
     * One slot per weekday, Monday at index 0 through Sunday at index 6, each holding the matching
     * Calendar constant, or null when the flight does not operate that day.
     */
    private Integer[] validDays = new Integer[7];
    private TableAdapter tableAdapter;
    /**
     * Set directly by newInstance rather than through the arguments bundle; its date field is
     * overwritten repeatedly as a working value for watchlist lookups and operations.
     */
    public FlightPlanItem item;
    private Activity activity;

    /**
     * Remembers which button opened the date picker, so onDateSet knows whether to add or remove.
     */
    private boolean add;
    private DatePickerDialog dpd;
    /**
     * Every date in the validity range, both ends included, whose weekday appears in validDays;
     * filled by initDate.
     */
    private ArrayList<Calendar> days;
    /**
     * True when the validity range starts and ends on the same day, in which case adding skips the
     * picker.
     */
    private boolean singleDay = false;
    /**
     * Progress window from the last watchlist operation on this screen; closed by the broadcast
     * receiver.
     */
    private ProgressDialog dialog;

    /**
     * The subset of days currently on the watchlist, cleared and refilled by each checkAllFlights
     * call.
     */
    private ArrayList<Calendar> daysOnWatchList = new ArrayList<>();

    private BroadcastReceiver onWatchlistChanged;

    /**
     * Builds the fragment and its title from the flight direction: an arrival reads "<airport> -
     * Frankfurt", anything else "Frankfurt - <airport>", with the placeholder replaced by
     * item.airportName.
     */
    public static TabsNavFragment newInstance(FlightPlanItem item)
    {
        AllFlights_DetailsFragment tabsNavFragment = new AllFlights_DetailsFragment();

        Bundle args = new Bundle();
        tabsNavFragment.item = item;
        tabsNavFragment.setArguments(args);
        String title = "";
        if(item.flightKind == FlightKind.Arrival)
        {
            title = "[AIRPORT] - Frankfurt";
        }
        else
        {
            title = "Frankfurt - [AIRPORT]";
        }
        tabsNavFragment.setTitle(title.replace("[AIRPORT]",item.airportName));

        return tabsNavFragment;
    }


    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_flights__details);

        // Kept so onDestroy unregisters the receiver from the same activity it was registered on.
        activity = getActivity();
        try
        {

            // Must run before initDate, which filters dates through isValidDay; if parsing fails,
            // the affected slots stay null and those weekdays yield no selectable dates.
            parseValidDays(item.opd);
        }
        catch(Exception e)
        {
            Log.d(getClass().toString(), "Caught error:" + e.getMessage());
        }

        listItems = (ListView)findViewById(R.id.listView);

        // initDate fills days, which createCurrentItems needs through checkAllFlights to decide
        // which buttons to show.
        initDate();

        currentItems = createCurrentItems();

        tableAdapter = new TableAdapter(getContext(),currentItems);

        listItems.setAdapter(tableAdapter);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only button rows react; their tableItem.obj carries the action key set in
                // createCurrentItems.
                if(view instanceof ButtonItem)
                {
                    ButtonItem v = (ButtonItem)view;
                    String s = (String)v.tableItem.obj;
                    if(s.equals("ADDTOFAV"))
                    {
                        add = true;
                        // Copies days into an array for the picker; the selectable days are reset
                        // here because the remove branch may have narrowed them to the watched
                        // days only.
                        int i2 = 0;
                        Calendar[] dayArray = new Calendar[days.size()];
                        for(Calendar c : days)
                        {
                            dayArray[i2] = c;
                            i2++;
                        }

                        if(dayArray.length > 0)
                        {
                            dpd.setSelectableDays(dayArray);
                        }

                        // A one-day range has nothing to pick, so item.date, already set to that
                        // day by initDate and checkAllFlights, is used directly.
                        if(singleDay)
                        {
                            dialog = WatchlistOperations.addToWatchlistWithProgressWindow(getContext(),item);
                        }
                        else
                        {
                            dpd.show(getActivity().getFragmentManager(),"Datepickerdialog");
                        }
                    }
                    else if(s.equals("REMOVEFROMFAV"))
                    {
                        add = false;
                        // With exactly one watched day it is removed at once; with several, the
                        // picker offers only the watched days; with none, nothing happens.
                        if(daysOnWatchList.size() == 1)
                        {
                            // getURLSuffix turns the single watched date into the yyyyMMdd form
                            // that item.date uses.
                            item.date = getURLSuffix(daysOnWatchList.get(0));
                            dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(activity,item);

                        }
                        else if(daysOnWatchList.size() > 1)
                        {
                            int i2 = 0;
                            Calendar[] dayArray = new Calendar[daysOnWatchList.size()];
                            for(Calendar c : daysOnWatchList)
                            {
                                dayArray[i2] = c;
                                i2++;
                            }

                            if(dayArray.length > 0)
                            {
                                dpd.setSelectableDays(dayArray);
                            }

                            dpd.show(getActivity().getFragmentManager(),"Datepickerdialog");
                        }

                    }
                }
            }
        });

        // Rebuilds the rows so the buttons match the new watchlist state, then closes the progress
        // window; the dismiss is wrapped because dialog is still null if no operation ran from
        // this screen.
        onWatchlistChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                currentItems = createCurrentItems();

                tableAdapter.setItems(currentItems);
                tableAdapter.notifyDataSetChanged();


                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    Log.d(getClass().toString(), "Caught error:" + e.getMessage());
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        // Registered on the host activity and released again in onDestroy.
        getActivity().registerReceiver(onWatchlistChanged, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters once and clears the field, so a later call skips the unregister.
        if(onWatchlistChanged != null && activity != null)
        {
            activity.unregisterReceiver(onWatchlistChanged);
            onWatchlistChanged = null;
        }
        super.onDestroy();
    }


    /**
     * Parses item.from and item.to, trying day.month.year first and month/day/year second; if both
     * fail, the error is only logged and both calendars keep the current time.
     */
    private void initDate()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat sdfmai = new SimpleDateFormat("MM/dd/yyyy");
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        try
        {

            start.setTime(sdf.parse(item.from));
            end.setTime(sdf.parse(item.to));
        }
        catch (ParseException e)
        {
            try
            {

                start.setTime(sdfmai.parse(item.from));
                end.setTime(sdfmai.parse(item.to));
            }
            catch (ParseException e1)
            {
                Log.d(getClass().toString(), "Caught error:" + e1.getMessage());
            }
        }

        if(start.equals(end))
        {
            //One day - nothing to select
            String d1 = String.valueOf(start.get(Calendar.MONTH) + 1);
            if(d1.length() == 1)
            {
                d1 = "0" + d1;
            }

            String d2 = String.valueOf(start.get(Calendar.DAY_OF_MONTH));
            if(d2.length() == 1)
            {
                d2 = "0" + d2;
            }

            // item.date takes the yyyyMMdd form that getURLSuffix also builds, e.g. month index 2
            // and day 5 give the year followed by "0305".
            singleDay = true;
            item.date = String.valueOf(start.get(Calendar.YEAR)) + d1 + d2;
        }

        Calendar calendar = Calendar.getInstance();

        // The picker opens on today but is clamped to the validity range; min is a copy because
        // start is advanced in the loop below.
        dpd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar min = Calendar.getInstance();
        min.setTime(start.getTime());
        dpd.setMinDate(min);
        dpd.setMaxDate(end);

        days = new ArrayList<Calendar>();

        // Steps one day at a time with both ends included, e.g. a Monday-to-Sunday range with opd
        // "Mo,Fr" keeps two dates; each kept date is a fresh copy because start keeps moving.
        while(start.before(end) || start.equals(end))
        {
            if(isValidDay(start.get(Calendar.DAY_OF_WEEK)))
            {
                Calendar c = Calendar.getInstance();
                c.setTime(start.getTime());
                days.add(c);
            }
            start.add(Calendar.DATE,1);
        }

        int i2 = 0;
        Calendar[] dayArray = new Calendar[days.size()];
        for(Calendar c : days)
        {
           dayArray[i2] = c;
           i2++;
        }

        // The array is passed only when at least one valid day was found.
        if(dayArray.length > 0)
        {
            dpd.setSelectableDays(dayArray);
        }
    }

    /**
     * Formats a date as the year, a two-digit month and a two-digit day; Calendar months are
     * zero-based, hence the +1. Used to set item.date before watchlist lookups and removals.
     */
    private String getURLSuffix(Calendar c)
    {
        String month = String.valueOf(c.get(Calendar.MONTH)+1);
        if(month.length() == 1)
        {
            month = "0"+month;
        }
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        if(day.length() == 1)
        {
           day = "0"+day;
        }

        String suffix = "[ST]";
        suffix = suffix.replace("[ST]",String.valueOf(c.get(Calendar.YEAR))+month+day);

        return suffix.toLowerCase();
    }

    /**
     * Linear scan of the seven slots that skips null entries; any exception is logged and counts
     * as not valid.
     */
    private boolean isValidDay(Integer dayOfWeek)
    {
        try
        {
            for(int i = 0;i < validDays.length;i++)
            {
                if(validDays != null && validDays[i] != null)
                {
                    if(validDays[i].equals(dayOfWeek))
                    {
                        return true;
                    }
                }
            }

            return false;
        }
        catch (Exception e)
        {
            Log.d(getClass().toString(), "Caught error:" + e.getMessage());
        }

        return false;
    }

    /**
     * Sets a weekday slot when the text contains its English or German two-letter abbreviation,
     * e.g. "Mo,Mi,Fr" fills slots 0, 2 and 4; slots are never cleared, so a repeat call can only
     * add days.
     */
    private void parseValidDays(String valid)
    {
        try
        {
            if(valid.contains("Mo"))
            {
                validDays[0] = Calendar.MONDAY;
            }
            if(valid.contains("Tu") || valid.contains("Di"))
            {
                validDays[1] = Calendar.TUESDAY;
            }
            if(valid.contains("We") || valid.contains("Mi"))
            {
                validDays[2] = Calendar.WEDNESDAY;
            }
            if(valid.contains("Th") || valid.contains("Do"))
            {
                validDays[3] = Calendar.THURSDAY;
            }
            if(valid.contains("Fr"))
            {
                validDays[4] = Calendar.FRIDAY;
            }
            if(valid.contains("Sa"))
            {
                validDays[5] = Calendar.SATURDAY;
            }
            if(valid.contains("Su") || valid.contains("So"))
            {
                validDays[6] = Calendar.SUNDAY;
            }
        }
        catch (Exception e)
        {
            Log.d(getClass().toString(), "Caught error:" + e.getMessage());
        }
    }



    /**
     * Builds the rows in fixed order: picture, header, times and terminal, stops, aircraft,
     * validity, operating days, codeshares, then the watchlist buttons.
     */
    private ArrayList<TableItem> createCurrentItems()
    {
        ArrayList<TableItem> items = new ArrayList<TableItem>();



        items.add(TableItemCreator.createPicture(FlightPlanTools.getDestinationPicture(item),getDefaultLogo()));

        items.add(TableItemCreator.createFlightPlanHeader(item));

        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.STD"),item.std));
        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.TERMINAL"),item.tml));
        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.STA"),item.sta));
        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.DURATION"),item.duration));
        if(item.stops != null)
        {
            // The stops text is split on semicolons: part 0 is shown as the stop, part 2 fills the
            // departure time and part 1 the arrival time, so at least three parts are needed.
            String[] allStops = item.stops.split(";");
            items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.STOPS"),allStops[0]));
            items.add(TableItemCreator.createKeyValue("",FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.STOPS.STD").replace("[TIME]",allStops[2])));
            items.add(TableItemCreator.createKeyValue("",FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.STOPS.STA").replace("[TIME]",allStops[1])));
        }
        else
        {
            items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.STOPS"),FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.NONSTOP")));
        }
        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.AIRCRAFT"),item.aircraft));
        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.VALID"),item.from+ " - "+item.to));
        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.DAYS"),item.opd));

        // Codeshares are semicolon-separated; the first gets the label and each further one its
        // own row with an empty key.
        if(item.codeshares != null && item.codeshares.length() != 0)
        {
            String[]codeshares = item.codeshares.split(";");
            items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("ALLFLIGHTSDETAILS.CODESHARES"),codeshares[0]));
            for(int i = 1;i < codeshares.length;i++)
            {
                items.add(TableItemCreator.createKeyValue("",codeshares[i]));
            }
        }

        // For one day a single toggle button is shown; for a range, adding stays available and
        // removing appears only when at least one date is watched.
        if(singleDay)
        {
            if( checkAllFlights() > 0)
            {
                items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"),"REMOVEFROMFAV",0));
            }
            else
            {
                items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"),"ADDTOFAV",0));
            }
        }
        else
        {
            int count = checkAllFlights();
            items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"),"ADDTOFAV",0));
            if( count > 0)
            {
                items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"),"REMOVEFROMFAV",0));
            }
        }

        return items;
    }

    /**
     * Sets item.date to each date in days in turn and asks the watchlist, recording hits in
     * daysOnWatchList; item.date is left at the last date checked, which for a one-day range is
     * still that day.
     */
    private int checkAllFlights()
    {
        daysOnWatchList.clear();
        int count = 0;
        for(Calendar c : days)
        {
            item.date = getURLSuffix(c);

            if( Watchlist.getInstance().contains(item))
            {
                if(!daysOnWatchList.contains(c))
                {
                    daysOnWatchList.add(c);
                }

                count++;
            }
        }
        return count;
    }

    private String getDefaultLogo()
    {
        if(item.flightKind == FlightKind.Arrival)
        {
            return "logo_default_arrival";
        }
        else
        {
            return "logo_default_departure";
        }
    }

    /**
     * Called by the picker; rebuilds the yyyyMMdd date from the chosen day (monthOfYear is
     * zero-based) and adds or removes it according to the add flag.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        if(add)
        {
            String month = String.valueOf(monthOfYear+1);
            if(month.length() == 1)
            {
                month = "0"+month;
            }
            String day = String.valueOf(dayOfMonth);
            if(day.length() == 1)
            {
                day = "0"+day;
            }

            item.date = String.valueOf(year)+month+day;

            dialog = WatchlistOperations.addToWatchlistWithProgressWindow(activity,item);
        }
        else
        {

            String month = String.valueOf(monthOfYear+1);
            if(month.length() == 1)
            {
                month = "0"+month;
            }

            String day = String.valueOf(dayOfMonth);
            if(day.length() == 1)
            {
                day = "0"+day;
            }

            item.date = String.valueOf(year)+month+day;

            dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(activity,item);
        }

    }
}
