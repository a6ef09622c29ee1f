/*
 * Shows the details of one flight as rows of a refreshable table and keeps them current. The
 * Flight comes from the fragment arguments, and createCurrentItems turns it into rows; row clicks
 * dispatch on the key or object each row carries. Two broadcast receivers are registered on
 * creation: a watchlist change rebuilds the rows, and a push message starts a reload. doUpdate
 * queries the web service on a background thread, which posts a code to the handler; the handler
 * then rebuilds the rows or opens a notice and closes the screen. isLoading keeps loads from
 * overlapping, and onDestroy unregisters both receivers.
 */
package com.calterix.android.fraapp.flights;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.IOnRefreshListListener;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.RefreshableListView;
import com.calterix.android.fraapp.general.SwipeDismissListViewTouchListener;
import com.calterix.android.fraapp.general.ToastSuccessController;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.KeyValueItemClickable;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.waitingtimes.WaitingTimesFragment;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own navigation-choice callback, swipe-dismiss callback and pull-to-refresh listener,
 * so those widgets report straight back to this fragment.
 */
public class FlightDetailsFragment extends TabsNavFragment implements NavigationToProviderDelegate, SwipeDismissListViewTouchListener.DismissCallbacks, IOnRefreshListListener
{
    private TableAdapter tableAdapter;
    private RefreshableListView listItems;
    private ArrayList<TableItem> currentItems;

    private Flight flight;
    /**
     * Written by the loading thread and read by that same thread; it is reset to null at the start
     * of each load.
     */
    private FlightsResult flightsResult = null;
    private BroadcastReceiver onWatchlistChanged;
    private BroadcastReceiver onPushReceived;

    private RelativeLayout actionSheet;
    private NavigationToProvider navigationProvider;

    private TextView labelLastUpdate;

    private ProgressDialog dialog;
    /**
     * True from the start of doUpdate until the handler gets the thread's message, so refresh
     * requests that arrive in between are ignored.
     */
    private Boolean isLoading;
    private Boolean firstTime = true;
    /**
     * The newest loading thread; a thread that finds it has been replaced exits without posting a
     * result.
     */
    private Thread threadLoading;

    private Activity activity;

    private FlightsHintProvider flightsHintProvider;

    /**
     * Set only when an add starts without the prompt, so the watchlist receiver shows the success
     * toast once for that add.
     */
    private boolean added;

    public FlightDetailsFragment()
    {
        super();
    }

    /**
     * Builds the title from the direction and flight.roun: an arrival with roun "XYZ" gives "XYZ -
     * Frankfurt", and a departure gives "Frankfurt - XYZ".
     */
    public static FlightDetailsFragment newInstance(Flight flight)
    {
        FlightDetailsFragment fragment = new FlightDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("FLIGHT", flight);
        String title = (flight.kind == FlightKind.Arrival ? "[AIRPORT] - Frankfurt" : "Frankfurt - [AIRPORT]").replace("[AIRPORT]", flight.roun);
        fragment.setTitle(title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The layout must be set before findViewById is called. The flight and labelLastUpdate must
     * both be read before createCurrentItems runs, because the row builder reads the flight and
     * calls updateTS on the label.
     */
    @Override
    protected void onCreateCompatible(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_flight_details);

        Bundle bundle = getArguments();
        added = false;
        firstTime = false;
        activity = getActivity();
        isLoading = false;

        actionSheet = (RelativeLayout) findViewById(R.id.actionSheetNavigation);

        labelLastUpdate = (TextView) findViewById(R.id.LastUpdateText);

        flight = (Flight) bundle.getSerializable("FLIGHT");

        // The click listener and the watchlist receiver capture this local copy, so they keep this
        // object even after doUpdate puts a new Flight into the field.
        final Flight flight = this.flight;
        listItems = (RefreshableListView) findViewById(R.id.listView);
        currentItems = createCurrentItems();
        tableAdapter = new TableAdapter(getActivity(), currentItems);
        listItems.setAdapter(tableAdapter);

        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Button rows carry their command key in tableItem.obj, as set by createButton in
                // createCurrentItems.
                if (view instanceof ButtonItem) {
                    ButtonItem item = (ButtonItem) view;
                    String key = (String) item.tableItem.obj;

                    if (key.equals("ADDTOFAV")) {
                        boolean pushAlways = FRASettings.get(getContext(), FRASettings.SETTINGS_PUSH_FLIGHTS, true);
                        boolean pushNever = FRASettings.get(getContext(), FRASettings.SETTINGS_PUSH_NEVER, false);

                        // Adds at once, with a progress dialog, when push is set to always
                        // (default true) or never. If neither is set, the user is asked first.
                        if (pushAlways || pushNever) {
                            added = true;

                            dialog = WatchlistOperations.addToWatchlistWithProgressWindow(activity, flight);

                        } else {

                            showActionAlert();
                        }
                    } else if (key.equals("REMOVEFROMFAV")) {
                        dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(activity,flight);
                    } else if (key.equals("NAVIGATE")) {
                        onNavigate();
                    } else if (key.equals("WAITLINK")) {
                        TrackingTools.getInstance().keepModule = true;
                        TrackingTools.getInstance().module = FRAStrings.getLCIDString("WAITINGTIMES.TITLE");
                        TabsNavFragment newFragment = WaitingTimesFragment.newInstance();
                        TabsActivity.getInstance().pushNavFragment(newFragment);
                    }
                } else if (view instanceof KeyValueItemClickable) {
                    // A clickable key-value row opens its GeoItem, which is the airline row. If
                    // that object is null, the row's value text is passed to
                    // FlightTools.getAircraft instead. Any exception, such as a failed cast, is
                    // logged and the click does nothing.
                    try{

                        GeoItem geoItem = (GeoItem) ((KeyValueItemClickable) view).tableItem.obj;
                        if (geoItem != null) {
                            OpenExecuter.execute(geoItem, false);
                        } else {
                            KeyValueItemClickable kvc = (KeyValueItemClickable) view;
                            String gate_name = kvc.tableItem.getString(TableItemProperty.KeyValue_Value);

                            OpenExecuter.execute(FlightTools.getAircraft(gate_name), false);
                        }
                    }
                    catch(Exception ex){
                        Log.d(getClass().toString(), "Caught error:" + ex.getMessage());
                    }
                }

            }
        });


        // Rebuilds the rows so the add or remove button matches the watchlist again. It then
        // closes whichever progress dialog was opened. dialog can still be null if nothing opened
        // one; the resulting exception is caught and logged.
        onWatchlistChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The toast is shown only if this screen started the add and the flight really is
                // in the watchlist now.
                if(added && Watchlist.getInstance().contains(flight)){
                    ToastSuccessController toast = new ToastSuccessController(getActivity());
                    toast.makeSuccessToast();
                    added = false;
                }

                currentItems = createCurrentItems();
                tableAdapter.setItems(currentItems);
                tableAdapter.notifyDataSetChanged();
                try{
                    dialog.dismiss();
                    dialog.cancel();
                }
                catch(Exception ex){
                    Log.d(getClass().toString(), "Caught error:" + ex.getMessage());
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        getActivity().registerReceiver(onWatchlistChanged, intentFilter);

        onPushReceived = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A push starts a quiet reload without the progress hint. A reload already running
                // makes this call skip the load.
                doUpdate(false);
            }
        };

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.calterix.android.fraapp.data.ACTION_PUSH_RECEIVED");
        getActivity().registerReceiver(onPushReceived, intentFilter);

        View v = findViewById(R.id.acitvity_flight_details);
        // Created before the first doUpdate, because doUpdate and the handler both call into it.
        flightsHintProvider = new FlightsHintProvider(v);

        listItems.setListener(this);
        doUpdate(false);
    }

    /**
     * Asks how pushes should be handled before adding. Settings opens the settings command, Cancel
     * adds nothing, and Never stores the never flag and adds without a dialog, so later adds skip
     * this prompt. The box cannot be dismissed without choosing a button.
     */
    private void showActionAlert(){
        try{
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Skips the dialog if the screen is already closing.
                    if (!isFinishing())
                    {
                        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity(),
                                R.style.MyAlertDialogStyle);
                        alertBox.setPositiveButton(FRAStrings.getLCIDString("FLIGHTS.POPUP.BUTTON.SETTINGS"),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        OpenExecuter.execute(OpenExecuter.CommandID_Settings, false);
                                    }
                                });

                        alertBox.setNegativeButton(FRAStrings.getLCIDString("FLIGHTS.POPUP.BUTTON.CANCEL"),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                    }
                                });
                        alertBox.setNeutralButton(FRAStrings.getLCIDString("FLIGHTS.POPUP.BUTTON.NEVER"),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        FRASettings.set(getActivity(), FRASettings.SETTINGS_PUSH_NEVER, true);
                                        WatchlistOperations.addToWatchlist(flight);
                                    }
                                });
                        alertBox.setTitle(FRAStrings.getLCIDString("FLIGHTS.POPUP.TITLE"));
                        alertBox.setMessage(FRAStrings.getLCIDString("FLIGHTS.POPUP.MESSAGE"));
                        alertBox.setCancelable(false);
                        alertBox.create().show();
                    }
                }
            });

        }catch (Exception ex){
            Log.d(getClass().toString(), "Caught error:" + ex.getMessage());
        }


    }

    /**
     * Creates a new provider each time, passing the action sheet view. The user's choice comes
     * back through onNavigationChoosen.
     */
    protected void onNavigate()
    {
        navigationProvider = new NavigationToProvider(actionSheet, flight, this);
        navigationProvider.show();
    }

    /**
     * Builds the rows in a fixed order: picture, flight header, direction, key-value details, then
     * buttons. Optional rows are left out when their string field is empty. The navigate button
     * appears only when flight.sre is non-empty, the waiting-times button always appears, and the
     * last button is remove or add depending on watchlist membership. It also refreshes the
     * last-update label as a side effect. All string fields it measures must be non-null.
     */
    private ArrayList<TableItem> createCurrentItems()
    {
        ArrayList<TableItem> items = new ArrayList<TableItem>();

        items.add(TableItemCreator.createPicture(
                FlightTools.getDestinationPicture(flight), getDefaultLogo()));

        items.add(new TableItem(TableItemKind.Flight, flight));

        items.add(TableItemCreator.createFlightDirection(flight));

        if (flight.stop.length() != 0)
            items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.VIA"), flight.stop));

        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.FLIGHTNUMBER"), createFlightNumberWithCodesShares(flight)));

        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.ST"), getTimeString(flight.st)));

        if (flight.et.length() != 0)
            items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.ET"), getTimeString(flight.et)));

        GeoItem airline = FlightTools.getAirline(flight);
        if (airline != null)
            items.add(TableItemCreator.createKeyValueClickable(airline, FRAStrings
                    .getLCIDString("FLIGHTDETAILS.AIRLINE"), airline.getProperty("NAME")));

        if (flight.typ.length() != 0)
            items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.TYPE"), flight.typ));

        if (flight.reg.length() != 0)
            items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.REGISTRATION"), flight.reg));

        items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.TERMINAL") ,FlightTools.getTerminalHall(flight)));

        if (flight.sre.length() != 0)
            items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.GATE"), flight.sre));

        if (flight.aus.length() != 0)
            items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.EXIT"), flight.aus));

        // The check-in row exists only for departures, and the baggage-belt (bb) row only for
        // arrivals.
        if (flight.kind == FlightKind.Departure)
        {
            if (flight.ase.length() != 0)
            {
                // Puts flight.ase into the localized format at [NAME]. The same text is used as
                // the display name when navigating to check-in.
                String text = FRAStrings.getLCIDString("FLIGHTDETAILS.CHECKIN.FORMAT").replace("[NAME]", flight.ase);
                items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.CHECKIN"), text));
            }
        }


        if (flight.kind == FlightKind.Arrival)
        {
            if (flight.bb.length() != 0)
                items.add(TableItemCreator.createKeyValue(FRAStrings.getLCIDString("FLIGHTDETAILS.BAND"), flight.bb));
        }

        if (flight.sre.length() != 0)
            items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.NAVIGATION"), "NAVIGATE", 0));

        items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("WAITINGTIMES.CONTROLPOINT.TIME"), "WAITLINK", 0));

        if (Watchlist.getInstance().contains(this.flight))
            items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"), "REMOVEFROMFAV", 0));
        else
            items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"), "ADDTOFAV", 0));

        updateTS();
        return items;
    }

    /**
     * Joins the time part, the localized connecting word and the date part with spaces, giving
     * "<time> <word> <date>" from whatever FlightTools returns for the raw value.
     */
    private String getTimeString(String time)
    {
        String result;
        String t1 = FlightTools.getTime(time);
        String t2 = FlightTools.getDate(time);
        String at = FRAStrings.getLCIDString("FLIGHTDETAILS.AT");
        result =  "" + t1 + " " + at + " " + t2;
        return result;
    }

    /**
     * Shows flight.ts followed by "h" after the localized prefix.
     */
    private void updateTS()
    {
            labelLastUpdate.setText(FRAStrings.getLCIDString("FLIGHTDETAILS.LASTUPDATE") + " " + flight.ts + "h");
    }

    /**
     * Gives one line per code share, each repeating the main number. For example, fln "AB1" with
     * cs_list {"CD2","EF3"} gives "AB1 | CD2" and "AB1 | EF3" joined by a newline. An empty list
     * returns fln alone.
     */
    private String createFlightNumberWithCodesShares(Flight flight)
    {
        String[] cs_list = flight.cs_list;

        if (cs_list.length == 0)
            return flight.fln;

        StringBuilder builder = new StringBuilder();

        for (String s : cs_list)
        {
            if (builder.length() > 0)
                builder.append("\n");

            builder.append("" + flight.fln + " | " + s);
        }

        return builder.toString();
    }

    /**
     * The fallback picture name is passed to createPicture along with the destination picture.
     */
    private String getDefaultLogo()
    {
        if (flight.kind == FlightKind.Arrival)
            return "logo_default_arrival";

        return "logo_default_departure";
    }

    /**
     * Gate and check-in choices look up a GeoPosItem. If none is found, the flight is treated as
     * outdated and removeOldFlight closes the screen. If one is found, a route to it is shown
     * under a readable name.
     */
    @Override
    public void onNavigationChoosen(String command)
    {
        if (command.equals("NAVIGATE.GATE"))
        {
            NamedGeoPoint target;
            GeoPosItem gate = FlightTools.getGate(flight);

            if (gate == null)
            {
                removeOldFlight(flight);
                return;
            }

            target = new NamedGeoPoint(gate);
            target.displayName = "Gate " + gate.getProperty("NAME");

            RouteTools.showRoute(target);
        }
        else if (command.equals("NAVIGATE.CHECKIN"))
        {
            NamedGeoPoint target;
            String name = FRAStrings.getLCIDString("FLIGHTDETAILS.CHECKIN.FORMAT").replace("[NAME]", flight.ase);
            GeoPosItem gate = FlightTools.getCounter(flight);

            if (gate == null)
            {
                removeOldFlight(flight);
                return;
            }

            target = new NamedGeoPoint(gate);
            target.displayName = name;

            RouteTools.showRoute(target);
        }
        else if (command.equals("NAVIGATE.HALL"))
        {
            // Hall navigation has no action
        }
    }

    @Override
    public void onRefreshBegin(float factor) {
        // A factor of 1 or more means the pull is complete, so one refresh starts unless a load is
        // running. The pull progress is forwarded to the hint view in every case.
        if (factor >= 1.f) {
            if (!isLoading) {
                refresh();
            }
        }
        // Update gui
        flightsHintProvider.setPullProgress(factor);
    }

    /**
     * Used for user-started reloads, which show the loading hint.
     */
    protected void refresh()
    {
        if (this.isLoading)
        {
            return;
        }
        doUpdate(true);
    }

    /**
     * The watchlist-update broadcast fires before the isLoading check, so it is sent even when
     * this call skips the load. isLoading is cleared again only by the handler.
     */
    private void doUpdate(final boolean showProgressDialog)
    {
        BroadcastEvents.fireEvent(activity, "com.calterix.android.fraapp.data.ACTION_FLIGHTS_WATCHLIST_UPDATE");

        if (this.isLoading)
        {
            return;
        }
        this.isLoading = true;
        if(flightsHintProvider != null){
            flightsHintProvider.setLoadingData(showProgressDialog);
        }

        threadLoading = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The web service is queried by flight number and time, choosing the departure or
                // arrival call by kind. An exception leaves flightsResult null.
                flightsResult = null;
                try
                {
                    FlightsWebService ws = FlightsWebService.getInstance();
                    if (flight.kind == FlightKind.Departure){
                        flightsResult = ws.getDeparture(flight.fln, flight.st);
                    }
                    else{
                        flightsResult = ws.getArrival(flight.fln, flight.st);
                    }
                }
                catch (Exception e)
                {
                    Log.d(getClass().toString(), "Caught error:" + e.getMessage());
                }

                // Only the thread still stored in threadLoading may report, so a replaced thread
                // stops here.
                if (Thread.currentThread() != threadLoading)
                {
                    return;
                }

                // Result codes are as follows. 0 means the request failed (null) and leaves the
                // rows as they are. 2 means the result is empty or lacks this flight's key, and
                // asks the handler to remove the flight. 1 means the flight was found and the rows
                // should be rebuilt.
                boolean nmsg = flightsResult == null || flightsResult.size() == 0;
                int what = 0;

                if (!nmsg)
                {
                    if (flightsResult.size() > 0)
                    {
                        String key = FlightTools.getKey(flight);
                        Flight foundFlight = flightsResult.getFlight(key);
                        what = foundFlight != null ? 1 : 2;

                        if (flight != null && foundFlight != null)
                        {
                            // The unsure-gate suffix is added to the gate text of the flight held
                            // now, before the comparison. The contains check stops it from being
                            // added again on each reload.
                            String suffix = createUnsureGateSuffix();
                            if (!suffix.isEmpty() && !flight.sre.contains(suffix))
                                flight.sre += suffix;
                        }

                        // A changed flight replaces the field, so the rebuilt rows show the new
                        // data.
                        if (flight.hasChanged(foundFlight))
                        {
                            flight = foundFlight;
                            what = 1;
                        }
                    }
                }
                else
                {
                    if (flightsResult != null)
                    {
                        what = 2;
                    }
                }

                // The handler processes the code away from this worker thread.
                handler.sendEmptyMessage(what);
            }
        });

        threadLoading.start();
    }

    @Override
    public void onRefreshEnd() {
        flightsHintProvider.stopPullProgress();
    }

    /**
     * Adds a note only to departures whose flight.st parses as yyyyMMddHHmm. Arrivals, unparseable
     * times and departures 90 minutes or less ahead get "".
     */
    private String createUnsureGateSuffix()
    {
        if (flight.kind == FlightKind.Departure)
        {
            try
            {
                Date dt;
                try
                {
                    dt = new SimpleDateFormat("yyyyMMddHHmm").parse(flight.st);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                    throw e;
                }

                Date now = new Date();
                // The threshold is 5,400,000 ms, which is 90 × 60 × 1000. A departure at 14:00
                // checked at 12:00 gives a diff of 7,200,000, so the suffix is returned; checked
                // at 13:00 it gives 3,600,000, so the result is "".
                long diff = dt.getTime() - now.getTime();
                // Departure more than 90 minutes ahead
                if (diff > 5400000L)
                {
                    return " (" + FRAStrings.getLCIDString("FLIGHT.GATE.CURRENT") + ")";
                }
            }
            catch (NumberFormatException ex)
            {
                Log.d(getClass().toString(), "Caught error:" + ex.getMessage());
            }
            catch (ParseException ex)
            {
            	Log.d(getClass().toString(), "Caught error:" + ex.getMessage());
            }
        }


        return "";
    }

    /**
     * Builds a notice such as "AB1 <from> XYZ" and puts it into the localized delete text at
     * [FLIGHT]. It then opens FlightNotificationActivity with an empty KIND and closes this
     * screen.
     */
    protected void removeOldFlight(Flight flight)
    {
        FRAData.getInstance();

        String text = flight.fln + " ";

        if (flight.kind == FlightKind.Arrival)
            text += FRAStrings.getLCIDString("FAVFLIGHTS.FROM");
        else
            text += FRAStrings.getLCIDString("FAVFLIGHTS.TO");

        text += " " + flight.roun;

        text = FRAStrings.getLCIDString("FAVFLIGHTS.DELETEOLDFLIGHT").replace("[FLIGHT]", text);

        Intent intent = new Intent(getActivity(), FlightNotificationActivity.class);
        intent.putExtra("KIND", "");
        intent.putExtra("MESSAGE", text);
        startActivity(intent);
        this.finish();
    }

    /**
     * Always returns false, so a swipe never removes a row; it only starts a reload with the hint
     * shown.
     */
    @Override
    public boolean canDismiss(int position) {
        // Update instead of dismissing
        doUpdate(true);
        return false;
    }

    /**
     * Nothing to do, since canDismiss never allows a dismissal.
     */
    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions) {

    }

    /**
     * Receives the loading thread's code. 1 rebuilds the rows and the update label, 2 leaves
     * through removeOldFlight unless flight.isFlightPlan is set, and 0 only ends the loading
     * state. Clearing isLoading here allows the next refresh to start.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                flightsHintProvider.setLoadingData(false);
                isLoading = false;
                boolean refresh = msg.what == 1 ? true : false;
                boolean removeFlight = msg.what == 2 ? true : false;

                if (refresh)
                {
                    firstTime = false;
                    currentItems = createCurrentItems();
                    tableAdapter.setItems(currentItems);
                    tableAdapter.notifyDataSetChanged();
                }
                else if (removeFlight)
                {
                    if (!flight.isFlightPlan)
                    {
                        removeOldFlight(flight);
                    }
                }

                firstTime = false;
            }
            catch(Exception ex){
                Log.d(getClass().toString(), "Caught error:" + ex.getMessage());
            }
        }
    };

    /**
     * Unregisters both receivers from the activity they were registered on, before the fragment's
     * own teardown.
     */
    @Override
    public void onDestroy()
    {
        if (onWatchlistChanged != null)
            getActivity().unregisterReceiver(onWatchlistChanged);

        if (onPushReceived != null)
            getActivity().unregisterReceiver(onPushReceived);

        super.onDestroy();
    }

}
