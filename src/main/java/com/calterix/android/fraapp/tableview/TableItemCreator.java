/*
 * Builds the TableItem rows that list screens display. Each factory picks a TableItemKind, hands
 * the constructor a payload object, which may be a String, a GeoItem, a Flight, a list or null,
 * and attaches named values through add. The class keeps no state, so every call returns a new
 * item and calls can come in any order. Several overloads only fill in a default, such as editMode
 * false or crop true, and pass on to a fuller version. The grid factories gather their GeoItems
 * into a new ArrayList before building the item.
 */
package com.calterix.android.fraapp.tableview;

import com.calterix.android.fraapp.allflights.FlightPlanItem;
import com.calterix.android.fraapp.darksite.DarksiteEvent;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.listitems.ImageGrid3x1Item;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;

/**
 * Has no fields. What a row means comes from its kind, and the same property key can hold
 * different value types across kinds, so anything reading an item back has to check the kind
 * first.
 */
public class TableItemCreator {

    /**
     * Rows built with a kind and a null payload, like this one, carry no data at all; the kind
     * alone tells what the row is.
     */
    public static TableItem createTaxRefund() {
        TableItem i = new TableItem(TableItemKind.TaxRefund, null);
        return i;
    }

    /**
     * moreHeadline becomes the payload and headline becomes a property. The int color is autoboxed
     * to Integer when it is passed to add.
     */
    public static TableItem createHomeSectionColored(String headline, String moreHeadline, int color) {
        TableItem i = new TableItem(TableItemKind.HomeSectionColored, moreHeadline);
        i.add(TableItemProperty.HomeSection_Headline, headline);
        i.add(TableItemProperty.Color, color);
        return i;
    }

    /**
     * Uses the same HomeSection kind as the GeoItem overload below. Code reading the payload of a
     * HomeSection row may therefore find either a String or a GeoItem and has to check its runtime
     * type.
     */
    public static TableItem createHomeSection(String headline, String moreHeadline) {
        TableItem i = new TableItem(TableItemKind.HomeSection, moreHeadline);
        i.add(TableItemProperty.HomeSection_Headline, headline);
        return i;
    }

    /**
     * Same layout as createHomeSection with a String payload; only the kind differs.
     */
    public static TableItem createHomeSectionWatchlist(String headline, String moreHeadline){
        TableItem i = new TableItem(TableItemKind.HomeSectionWatchlist, moreHeadline);
        i.add(TableItemProperty.HomeSection_Headline, headline);
        return i;
    }

    /**
     * Same as the String overload except that the payload is a GeoItem, which lets a section
     * header carry a link target instead of plain text.
     */
    public static TableItem createHomeSection(String headline, GeoItem moreHeadlineGeoItem) {
        TableItem i = new TableItem(TableItemKind.HomeSection, moreHeadlineGeoItem);
        i.add(TableItemProperty.HomeSection_Headline, headline);
        return i;
    }


    public static TableItem createHomeFlights() {
        TableItem i = new TableItem(TableItemKind.HomeFlights, null);
        return i;
    }

    public static TableItem createBringMeTo() {
        TableItem i = new TableItem(TableItemKind.BringMeTo, null);
        return i;
    }

    public static TableItem createHomeSeperator() {
        TableItem i = new TableItem(TableItemKind.HomeSeparator, null);
        return i;
    }

    /**
     * Passes the literal false, which autoboxes to Boolean.FALSE, so rows built this way always
     * start with edit mode off.
     */
    public static TableItem createHomeFlight(Flight flight) {
        return createHomeFlight(flight, false);
    }

    /**
     * editMode is a Boolean wrapper, so a caller can pass null, and that null reaches add
     * unchanged. The watchlist variant below takes a primitive boolean and so always stores true
     * or false.
     */
    public static TableItem createHomeFlight(Flight flight, Boolean editMode) {
        TableItem i = new TableItem(TableItemKind.HomeFlight, flight);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    /**
     * Same shape as createHomeFlight. Only the kind differs, and it carries the watchlist flag in
     * place of the plain home-flight one.
     */
    public static TableItem createHomeFlightWatchlist(Flight flight, boolean editMode){
        TableItem i = new TableItem(TableItemKind.HomeFlightWatchlist, flight);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    /**
     * Skips null arguments, so the list keeps its order but can be shorter than two. For example
     * (a, null) gives [a] and (null, b) gives [b], which puts b at index 0. With both null the
     * payload is an empty list, never null.
     */
    public static TableItem createImageGrid2x1(GeoItem geoItem1, GeoItem geoItem2) {
        ArrayList<GeoItem> geoItems = new ArrayList<>();
        if (geoItem1 != null)
            geoItems.add(geoItem1);
        if (geoItem2 != null)
            geoItems.add(geoItem2);
        TableItem i = new TableItem(TableItemKind.ImageGrid2x1, geoItems);
        return i;
    }

    /**
     * Builds the same null-skipping list as createImageGrid2x1 but tags it DirectLink, so the list
     * can hold zero, one or two GeoItems.
     */
    public static TableItem createDirectLink(GeoItem geoItem1, GeoItem geoItem2) {
        ArrayList<GeoItem> geoItems = new ArrayList<>();
        if (geoItem1 != null)
            geoItems.add(geoItem1);
        if (geoItem2 != null)
            geoItems.add(geoItem2);
        TableItem i = new TableItem(TableItemKind.DirectLink, geoItems);
        return i;
    }

    /**
     * The headline goes in as a property and the payload stays null, unlike createListSection,
     * which uses the title as the payload.
     */
    public static TableItem createDrawerSection(String headline) {
        TableItem i = new TableItem(TableItemKind.DrawerSection, null);
        i.add(TableItemProperty.DrawerSectionHeadline, headline);
        return i;
    }

    public static TableItem createDrawerSeperator() {
        TableItem i = new TableItem(TableItemKind.DrawerSeperator, null);
        return i;
    }

    /**
     * Carries a GeoItem payload. The overload further down takes a String for the same DrawerItem
     * kind, so the payload type depends on which overload built the row.
     */
    public static TableItem createDrawerItem(String headline, GeoItem geoItem) {
        TableItem i = new TableItem(TableItemKind.DrawerItem, geoItem);
        i.add(TableItemProperty.DrawerItemHeadline, headline);
        return i;
    }

    public static TableItem createSeperator() {
        TableItem i = new TableItem(TableItemKind.Separator, null);
        return i;
    }

    public static TableItem createSeperatorWhite() {
        TableItem i = new TableItem(TableItemKind.SeparatorWhite, null);
        return i;
    }

    /**
     * data is stored as the payload without any type check, so whatever object the caller needs
     * back from the row travels with it. headline and checked are separate properties.
     */
    public static TableItem createOptionItem(String headline, boolean checked, Object data) {
        TableItem i = new TableItem(TableItemKind.OptionItem, data);
        i.add(TableItemProperty.Option_Headline, headline);
        i.add(TableItemProperty.Option_Checked, checked);
        return i;
    }

    /**
     * Adds Mac and Delegate on top of the plain option properties. delegate is typed Object, so
     * nothing here checks what kind of callback it is.
     */
    public static TableItem createOptionMacItem(String headline, boolean checked, Object data, String mac, Object delegate) {
        TableItem i = new TableItem(TableItemKind.OptionItemMac, data);
        i.add(TableItemProperty.Option_Headline, headline);
        i.add(TableItemProperty.Option_Checked, checked);
        i.add(TableItemProperty.Mac, mac);
        i.add(TableItemProperty.Delegate, delegate);
        return i;
    }

    /**
     * The only Picture factory that sets FitXY. The two shorter overloads leave that key out
     * entirely instead of storing false.
     */
    public static TableItem createPicture(String url, String defaultLogo, boolean crop, boolean fitXY) {
        TableItem i = new TableItem(TableItemKind.Picture, null);
        i.add(TableItemProperty.PictureURL, url);
        i.add(TableItemProperty.PictureDefaultLogo, defaultLogo);
        i.add(TableItemProperty.FitXY, fitXY);
        i.add(TableItemProperty.Crop, crop);
        return i;
    }

    /**
     * Defaults crop to true and passes on to the three-argument overload. For example
     * createPicture(u, d) ends up with Crop true and no FitXY key.
     */
    public static TableItem createPicture(String url, String defaultLogo){
        return createPicture(url, defaultLogo, true);
    }

    /**
     * Repeats the setup of the four-argument version but never calls add for FitXY.
     */
    public static TableItem createPicture(String url, String defaultLogo, boolean crop){
        TableItem i = new TableItem(TableItemKind.Picture, null);
        i.add(TableItemProperty.PictureURL, url);
        i.add(TableItemProperty.PictureDefaultLogo, defaultLogo);
        i.add(TableItemProperty.Crop, crop);
        return i;
    }

    public static TableItem createFlightDirection(Flight flight) {
        TableItem i = new TableItem(TableItemKind.FlightDirection, flight);
        return i;
    }

    /**
     * Has the same two properties as createPOIKeyValueItem; only the kind tells the two rows
     * apart.
     */
    public static TableItem createKeyValue(String key, String value) {
        TableItem i = new TableItem(TableItemKind.KeyValue, null);
        i.add(TableItemProperty.KeyValue_Key, key);
        i.add(TableItemProperty.KeyValue_Value, value);
        return i;
    }

    public static TableItem createFeedback() {
        TableItem i = new TableItem(TableItemKind.Feedback, null);
        return i;
    }

    /**
     * Uses the same FlightPlanItem payload type as createFlightPlanHeader, so a header and its
     * entries can share one object.
     */
    public static TableItem createFlightPlanItem(FlightPlanItem flightPlanItem) {
        TableItem i = new TableItem(TableItemKind.FlightPlan, flightPlanItem);
        return i;
    }

    public static TableItem createSocialLink(GeoItem geoItem) {
        TableItem i = new TableItem(TableItemKind.SocialLink, geoItem);
        return i;
    }

    /**
     * The subline String is the payload itself, not a property. createSubline below does the same
     * under another kind.
     */
    public static TableItem createInfoItemView(String subline) {
        TableItem i = new TableItem(TableItemKind.InfoItem, subline);
        return i;
    }

    public static TableItem createHotline(GeoItem geoItem) {
        TableItem i = new TableItem(TableItemKind.Hotline, geoItem);
        return i;
    }

    public static TableItem createSubline(String subline) {
        TableItem i = new TableItem(TableItemKind.Subline, subline);
        return i;
    }

    /**
     * Calls getProperty on geoItem right away, so a null geoItem throws NullPointerException. The
     * headline comes from the NAME property, the subline from GeoItemTools.getLocationText, and
     * EditMode is fixed at false.
     */
    public static TableItem createPOIItem(GeoItem geoItem) {
        TableItem i = new TableItem(TableItemKind.POIItem, geoItem);
        i.add(TableItemProperty.POIItem_Headline, geoItem.getProperty("NAME"));
        i.add(TableItemProperty.POIItem_Subline, GeoItemTools.getLocationText(geoItem));
        i.add(TableItemProperty.EditMode, false);
        return i;
    }

    /**
     * Identical to the overload above except that the caller supplies the EditMode value.
     */
    public static TableItem createPOIItem(GeoItem geoItem, boolean editMode) {
        TableItem i = new TableItem(TableItemKind.POIItem, geoItem);
        i.add(TableItemProperty.POIItem_Headline, geoItem.getProperty("NAME"));
        i.add(TableItemProperty.POIItem_Subline, GeoItemTools.getLocationText(geoItem));
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    /**
     * The payload is an opaque data object and the visible text goes under Link_Headline, so the
     * label and the target can be set independently.
     */
    public static TableItem createLink(String moreHeadline, Object data) {
        TableItem i = new TableItem(TableItemKind.Link, data);
        i.add(TableItemProperty.Link_Headline, moreHeadline);
        return i;
    }

    /**
     * The headline text is the payload and the color is an Integer property.
     * createHeadlineNoSpacing and createControlPointTerminal use this same layout under other
     * kinds.
     */
    public static TableItem createHeadline(String headline, int color) {
        TableItem i = new TableItem(TableItemKind.Headline, headline);
        i.add(TableItemProperty.Color, color);
        return i;
    }

    public static TableItem createHomeNews(GeoItem geoItem) {
        TableItem i = new TableItem(TableItemKind.HomeNews, geoItem);
        return i;
    }

    public static TableItem createHomePassengerInfo() {
        TableItem i = new TableItem(TableItemKind.PassengerInfo, null);
        return i;
    }

    public static TableItem createHomeTravelInfo() {
        TableItem i = new TableItem(TableItemKind.TravelInfo, null);
        return i;
    }

    public static TableItem createControlPointTerminal(String headline, int color) {
        TableItem i = new TableItem(TableItemKind.ControlPointTerminal, headline);
        i.add(TableItemProperty.Color, color);
        return i;
    }

    /**
     * The int spacing is autoboxed into the Spacing property. createSpacingWatchlist writes the
     * same key under a different kind.
     */
    public static TableItem createSpacing(int spacing) {
        TableItem i = new TableItem(TableItemKind.Spacing, null);
        i.add(TableItemProperty.Spacing, spacing);
        return i;
    }

    public static TableItem createControlPoint(GeoPosItem geoPosItem) {
        TableItem i = new TableItem(TableItemKind.ControlPoint, geoPosItem);
        return i;
    }

    public static TableItem createNewsIcon() {
        TableItem i = new TableItem(TableItemKind.NewsIcon, null);
        return i;
    }

    /**
     * The description text is the payload and isHTML is stored beside it, so the flag decides how
     * that payload should be read. createDescriptionHTML follows the same layout.
     */
    public static TableItem createDescription(String description, boolean isHTML) {
        TableItem i = new TableItem(TableItemKind.Description, description);
        i.add(TableItemProperty.IsHTML, isHTML);
        return i;
    }

    public static TableItem createMoreHeadline(String moreHeadline) {
        TableItem i = new TableItem(TableItemKind.MoreHeadline, moreHeadline);
        return i;
    }

    /**
     * Defaults edit mode to false and goes through the Boolean overload.
     */
    public static TableItem createNewsItem(GeoItem geoItem) {
        return createNewsItem(geoItem, false);
    }

    public static TableItem createNewsItem(GeoItem geoItem, Boolean editMode) {
        TableItem i = new TableItem(TableItemKind.NewsItem, geoItem);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    /**
     * The int level itself is the payload, autoboxed; for example level 2 is stored as Integer 2.
     * The headline, tile URL and Boolean selected flag are properties, and selected may be null
     * because it is a wrapper.
     */
    public static TableItem createLevel(String headline, int level, String serverTileExtURL, Boolean selected) {
        TableItem i = new TableItem(TableItemKind.Level, level);
        i.add(TableItemProperty.LevelItem_Headline, headline);
        i.add(TableItemProperty.LevelItem_ServerTileExtURL, serverTileExtURL);
        i.add(TableItemProperty.LevelItem_Selected, selected);
        return i;
    }

    public static TableItem createFlight(Flight flight) {
        TableItem i = new TableItem(TableItemKind.Flight, flight);
        return i;
    }

    /**
     * Defaults edit mode to false.
     */
    public static TableItem createContactItem(GeoItem geoItem) {
        return createContactItem(geoItem, false);
    }

    public static TableItem createContactItem(GeoItem geoItem, Boolean editMode) {
        TableItem i = new TableItem(TableItemKind.ContactItem, geoItem);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    /**
     * Defaults edit mode to false.
     */
    public static TableItem createAirportItem(GeoItem geoItem) {
        return createAirportItem(geoItem, false);
    }

    public static TableItem createAirportItem(GeoItem geoItem, Boolean editMode) {
        TableItem i = new TableItem(TableItemKind.AirportItem, geoItem);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    public static TableItem createSearchField() {
        TableItem i = new TableItem(TableItemKind.SearchField, null);
        return i;
    }

    /**
     * Produces an AirlineItem row that holds the GeoItem as its payload and has no properties.
     */
    public static TableItem createParkassAirline(GeoItem geoItem) {
        TableItem i = new TableItem(TableItemKind.AirlineItem, geoItem);
        return i;
    }

    /**
     * The payload is typed Object, so unlike createFlight this row accepts any value without a
     * type check.
     */
    public static TableItem createOldFlight(Object flight) {
        TableItem i = new TableItem(TableItemKind.OldFlight, flight);
        return i;
    }

    /**
     * Wraps the single GeoItem in a list, which keeps this payload shaped like the other grid
     * payloads. A null argument gives an empty list.
     */
    public static TableItem createImageTextGrid(GeoItem geoItem2x1) {
        ArrayList<GeoItem> geoObjects = new ArrayList<>();
        if (geoItem2x1 != null)
            geoObjects.add(geoItem2x1);
        TableItem i = new TableItem(TableItemKind.ImageTextGrid, geoObjects);
        return i;
    }

    /**
     * Same single-entry, null-skipping list as createImageTextGrid, under the TextImageGrid kind.
     */
    public static TableItem createTextImageGrid(GeoItem geoItem2x1) {
        ArrayList<GeoItem> geoObjects = new ArrayList<>();
        if (geoItem2x1 != null)
            geoObjects.add(geoItem2x1);
        TableItem i = new TableItem(TableItemKind.TextImageGrid, geoObjects);
        return i;
    }

    /**
     * Same single-entry list again, tagged ImageGrid1x1.
     */
    public static TableItem createImageGrid1x1(GeoItem geoItem1x1) {
        ArrayList<GeoItem> geoObjects = new ArrayList<>();
        if (geoItem1x1 != null)
            geoObjects.add(geoItem1x1);
        TableItem i = new TableItem(TableItemKind.ImageGrid1x1, geoObjects);
        return i;
    }

    /**
     * Unlike the grid factories, the teaser factories store the GeoItem directly rather than
     * inside a list, and they do no null check.
     */
    public static TableItem createTeaser1x1(GeoItem geoItemTeaser1x1) {
        TableItem i = new TableItem(TableItemKind.TeaserV2ListItem1x1, geoItemTeaser1x1);
        return i;
    }

    public static TableItem createTeaser2x1(GeoItem geoItemTeaser2x1) {
        TableItem i = new TableItem(TableItemKind.TeaserV2ListItem2x1, geoItemTeaser2x1);
        return i;
    }

    public static TableItem createTeaserListItem(GeoItem geoItemTeaser2x1) {
        TableItem i = new TableItem(TableItemKind.TeaserListItem, geoItemTeaser2x1);
        return i;
    }

    public static TableItem createHomeListItem(GeoItem geoItemTeaser2x1) {
        TableItem i = new TableItem(TableItemKind.HomeListItem, geoItemTeaser2x1);
        return i;
    }

    /**
     * action is the payload. The int resource is stored under BackgroundColor and the label under
     * ButtonHeadline.
     */
    public static TableItem createButton(String headline, Object action, int resource) {
        TableItem i = new TableItem(TableItemKind.Button, action);
        i.add(TableItemProperty.ButtonHeadline, headline);
        i.add(TableItemProperty.BackgroundColor, resource);
        return i;
    }

    /**
     * Reuses keys from other kinds: the headline goes under POIItem_Headline and the value under
     * KeyValue_Key, not KeyValue_Value. The payload is null.
     */
    public static TableItem createSettingsItem(String headline, String value) {
        TableItem i = new TableItem(TableItemKind.SettingsItem, null);
        i.add(TableItemProperty.POIItem_Headline, headline);
        i.add(TableItemProperty.KeyValue_Key, value);
        return i;
    }

    public static TableItem createPOIKeyValueItem(String key, String value) {
        TableItem i = new TableItem(TableItemKind.POIKeyValue, null);
        i.add(TableItemProperty.KeyValue_Key, key);
        i.add(TableItemProperty.KeyValue_Value, value);
        return i;
    }

    /**
     * Both strings are properties and the payload stays null.
     */
    public static TableItem createDialog(String headline, String copy) {
        TableItem i = new TableItem(TableItemKind.Dialog, null);
        i.add(TableItemProperty.Dialog_Headline, headline);
        i.add(TableItemProperty.Dialog_Copy, copy);
        return i;
    }

    public static TableItem createUpdateInProgress() {
        TableItem i = new TableItem(TableItemKind.UpdateInProgress, null);
        return i;
    }

    public static TableItem createFlightPlanHeader(FlightPlanItem flightPlanItem) {
        TableItem i = new TableItem(TableItemKind.FlightPlanHeader, flightPlanItem);
        return i;
    }

    /**
     * Stores the picture String under Image. createAccButton writes an int under the same key, so
     * the value type of Image depends on the kind.
     */
    public static TableItem createOnePictureItem(String picture, String command){
        TableItem i = new TableItem(TableItemKind.OneImageItem, null);
        i.add(TableItemProperty.Image, picture);
        i.add(TableItemProperty.Command, command);
        return i;
    }

    /**
     * Has no payload. Title, image and command are three separate properties, and the command key
     * is the same Command key used by createOnePictureItem.
     */
    public static TableItem createMyFraItem(String title, String image, String command){
        TableItem i = new TableItem(TableItemKind.MyFraItem, null);
        i.add(TableItemProperty.MyFraTitle, title);
        i.add(TableItemProperty.MyFraImage, image);
        i.add(TableItemProperty.Command, command);
        return i;
    }

    public static TableItem createProduct(GeoItem geoItem) {
        TableItem i = new TableItem(TableItemKind.Product, geoItem);
        return i;
    }

    public static TableItem createSearchSection(String headline) {
        TableItem i = new TableItem(TableItemKind.SearchSection, null);
        i.add(TableItemProperty.SearchSectionHeadline, headline);
        return i;
    }

    /**
     * String-payload counterpart of the GeoItem createDrawerItem. Both write DrawerItemHeadline.
     */
    public static TableItem createDrawerItem(String headline, String moreHeadline) {
        TableItem i = new TableItem(TableItemKind.DrawerItem, moreHeadline);
        i.add(TableItemProperty.DrawerItemHeadline, headline);
        return i;
    }

    /**
     * Converts index to a String before storing it; for example index 7 becomes "7". As in
     * createPOIItem, a null geoItem throws NullPointerException at getProperty.
     */
    public static TableItem createMapPOIItem(GeoItem geoItem, int index) {
        TableItem i = new TableItem(TableItemKind.MapPOIItem, geoItem);
        i.add(TableItemProperty.MapPOIItem_Headline, geoItem.getProperty("NAME"));
        i.add(TableItemProperty.MapPOIItem_Index, String.valueOf(index));
        i.add(TableItemProperty.MapPOIItem_Subline, GeoItemTools.getLocationText(geoItem));
        return i;
    }

    /**
     * Defaults edit mode to false.
     */
    public static TableItem createIKAirline(GeoItem geoItem) {
        return createIKAirline(geoItem, false);
    }

    public static TableItem createIKAirline(GeoItem geoItem, Boolean editMode) {
        TableItem i = new TableItem(TableItemKind.IKAirline, geoItem);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    /**
     * Defaults edit mode to false.
     */
    public static TableItem createIKService(GeoItem geoItem) {
        return createIKService(geoItem, false);
    }

    public static TableItem createIKService(GeoItem geoItem, Boolean editMode) {
        TableItem i = new TableItem(TableItemKind.IKService, geoItem);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }


    /**
     * Has no edit-mode variant, so IKAircraft rows never get an EditMode property.
     */
    public static TableItem createIKAircraft(GeoItem geoItem) {
        TableItem i = new TableItem(TableItemKind.IKAircraft, geoItem);
        return i;
    }

    /**
     * Defaults edit mode to false.
     */
    public static TableItem createIKInformation(GeoItem geoItem) {
        return createIKInformation(geoItem, false);
    }

    public static TableItem createIKInformation(GeoItem geoItem, Boolean editMode) {
        TableItem i = new TableItem(TableItemKind.IKInformation, geoItem);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    /**
     * Defaults edit mode to false.
     */
    public static TableItem createIKGlossary(GeoItem geoItem) {
        return createIKGlossary(geoItem, false);
    }

    public static TableItem createIKGlossary(GeoItem geoItem, Boolean editMode) {
        TableItem i = new TableItem(TableItemKind.IKGlossary, geoItem);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    public static TableItem createOneLineItem(String description){
        TableItem i = new TableItem(TableItemKind.OneLineItem, description);
        return i;
    }

    public static TableItem createDescriptionBlueItem(String description){
        TableItem i = new TableItem(TableItemKind.DescriptionBlue, description);
        return i;
    }

    /**
     * The third argument is stored under the alignment key even though its parameter is named
     * center.
     */
    public static TableItem createOnlyTextItem(String  left, String  right, String  center){
        TableItem i = new TableItem(TableItemKind.OnlyTextItem, null);
        i.add( TableItemProperty.leftItem, left );
        i.add(TableItemProperty.rightItem, right);
        i.add(TableItemProperty.alignment, center);
        return i;
    }

    /**
     * Sets the same left and right properties but adds no alignment key, so rows built this way
     * simply lack it.
     */
    public static TableItem createOnlyTextItem(String  left, String  right){
        TableItem i = new TableItem(TableItemKind.OnlyTextItem, null);
        i.add( TableItemProperty.leftItem, left );
        i.add(TableItemProperty.rightItem, right);
        return i;
    }

    public static TableItem createHeadlineNoSpacing(String headline, int color) {
        TableItem i = new TableItem(TableItemKind.HeadlineNoSpacing, headline);
        i.add(TableItemProperty.Color, color);
        return i;
    }


    public static TableItem createMapDetailItem() {
        TableItem i = new TableItem(TableItemKind.MapDetail, null);
        return i;
    }

    public static TableItem createParkingItem(GeoItem geoItem) {
        return createParkingItem(geoItem, false);
    }

    public static TableItem createParkingItem(GeoItem geoItem, Boolean editMode) {
        TableItem i = new TableItem(TableItemKind.ParkingItem, geoItem);
        i.add(TableItemProperty.EditMode, editMode);
        return i;
    }

    public static TableItem createActionSeperator() {
        TableItem i = new TableItem(TableItemKind.ActionSeparator, null);
        return i;
    }

    /**
     * The tag goes under LinkKind and the button text under rightItem. This overload sets no
     * leftItem.
     */
    public static TableItem createOneLineItemButton(String buttonText, String tag){
        TableItem i = new TableItem(TableItemKind.OneLineItemButton, null);
        i.add(TableItemProperty.LinkKind, tag);
        i.add(TableItemProperty.rightItem, buttonText);
        return i;
    }

    /**
     * Same as the two-argument version, plus titleText under leftItem.
     */
    public static TableItem createOneLineItemButton(String titleText, String buttonText, String tag){
        TableItem i = new TableItem(TableItemKind.OneLineItemButton, null);
        i.add(TableItemProperty.LinkKind, tag);
        i.add(TableItemProperty.rightItem, buttonText);
        i.add(TableItemProperty.leftItem, titleText);
        return i;
    }

    /**
     * The text goes under DescriptionText and the payload stays null, unlike createDescription,
     * which makes the text the payload.
     */
    public static TableItem createMutableNewsIconItem(String string) {
        TableItem i = new TableItem(TableItemKind.MutableNewsIcon, null);
        i.add(TableItemProperty.DescriptionText, string);
        return i;
    }

    public static TableItem createDescriptionHTML(String description, boolean isHTML){
        TableItem i = new TableItem(TableItemKind.DescriptionHTML, description);
        i.add(TableItemProperty.IsHTML, isHTML);
        return i;
    }

    /**
     * The headline is the payload, while the description, the HTML flag and the url stored under
     * Command are properties.
     */
    public static TableItem createClickableDescriptionHeadline(String headline, String description, boolean isHtml, String url){
        TableItem i = new TableItem(TableItemKind.HeadlineDescription, headline);
        i.add(TableItemProperty.IsHTML, isHtml);
        i.add(TableItemProperty.DescriptionText, description);
        i.add(TableItemProperty.Command, url);

        return i;
    }

    public static TableItem createShowMoreItem(String moreHeadline) {
        TableItem i = new TableItem(TableItemKind.ShowMoreItem, moreHeadline);
        return i;
    }


    /**
     * Builds the same null-skipping list and the same ImageGrid2x1 kind as createImageGrid2x1. The
     * LogoImage true property is the only thing that sets these rows apart, and createImageGrid2x1
     * never sets that key.
     */
    public static TableItem createLogoImageGrid2x1(GeoItem geoItem2x1, GeoItem geoItem2x1right) {
        ArrayList<GeoItem> geoObjects = new ArrayList<>();
        if (geoItem2x1 != null)
            geoObjects.add(geoItem2x1);
        if (geoItem2x1right != null)
            geoObjects.add(geoItem2x1right);

        TableItem item = new TableItem(TableItemKind.ImageGrid2x1, geoObjects);
        item.add(TableItemProperty.LogoImage, true);

        return item;
    }

    /**
     * The DarksiteEvent is the payload. createDarksiteDetailsItem wraps the same type under a
     * detail kind.
     */
    public static TableItem createHomeWarning(DarksiteEvent event){
        TableItem i = new TableItem(TableItemKind.WarningItem, event);
        return i;
    }

    public static TableItem createDarksiteDetailsItem(DarksiteEvent event){
        TableItem i = new TableItem(TableItemKind.DarksiteDetailsItem, event);
        return i;
    }

    /**
     * Combines a GeoItem payload, which is what makes the row clickable, with the same key and
     * value properties that createKeyValue uses.
     */
    public static TableItem createKeyValueClickable(GeoItem geoItem, String key, String value) {
        TableItem i = new TableItem(TableItemKind.KeyValueClickable, geoItem);
        i.add(TableItemProperty.KeyValue_Key, key);
        i.add(TableItemProperty.KeyValue_Value, value);
        return i;
    }

    /**
     * The subline is the payload, and the headline and logo are properties.
     */
    public static TableItem createChooseLocationItem(String headline, String logo, String subline){
        TableItem i = new TableItem(TableItemKind.ChooseLocation, subline);
        i.add(TableItemProperty.ChooseLocationItem_Headline, headline);
        i.add(TableItemProperty.ChooseLocationItem_Logo, logo);
        return i;
    }

    public static TableItem createChooseLocationItemSeperator(){
        return new TableItem(TableItemKind.ChooseLocationSeperator, null);
    }

    public static TableItem createFavButtons() {
        TableItem i = new TableItem(TableItemKind.FavButtons, null);
        return i;
    }

    /**
     * Adds all three arguments without a null check, so the list always has exactly three entries
     * and some of them may be null. For example (a, null, c) gives [a, null, c], unlike the grid
     * factories, which would give [a, c].
     */
    public static TableItem createMostReadLine(GeoItem item1, GeoItem item2, GeoItem item3){
        ArrayList<GeoItem> geoObjects = new ArrayList<>();
        geoObjects.add(item1);
        geoObjects.add(item2);
        geoObjects.add(item3);

        TableItem tI = new TableItem(TableItemKind.GuideItemLine, geoObjects);

        return tI;
    }

    public static TableItem createMostReadSingleLine(GeoItem geoItem) {
        TableItem i = new TableItem(TableItemKind.MostReadSingleItem, geoItem);
        return i;
    }

    /**
     * The title is the payload, not a property.
     */
    public static TableItem createListSection(String title){
        TableItem i = new TableItem(TableItemKind.ListSection, title);
        return i;
    }

    public static TableItem createWatchlistEmpty(){
        return new TableItem(TableItemKind.WatchlistEmpty, null);
    }

    /**
     * The payload is null and the only data is the EditMode flag, which is a primitive here and so
     * always true or false.
     */
    public static TableItem createWatchlistEdit(boolean editMode){
        TableItem tI = new TableItem(TableItemKind.WatchlistEdit, null);
        tI.add(TableItemProperty.EditMode, editMode);
        return tI;
    }

    public static TableItem createSpacingWatchlist(int spacing){
        TableItem i = new TableItem(TableItemKind.SpacingWatchlist, null);
        i.add(TableItemProperty.Spacing, spacing);
        return i;
    }

    /**
     * Same properties as createOptionItem, under the OptionItemNoBox kind.
     */
    public static TableItem createOptionNoBoxItem(String headline, boolean checked, Object data) {
        TableItem i = new TableItem(TableItemKind.OptionItemNoBox, data);
        i.add(TableItemProperty.Option_Headline, headline);
        i.add(TableItemProperty.Option_Checked, checked);
        return i;
    }

    /**
     * Skips nulls as the 2x1 grids do, so the list holds zero to three GeoItems. For example (a,
     * null, c) gives [a, c] with c at index 1. The title is stored under HomeSection_Headline, a
     * key borrowed from the home section rows.
     */
    public static TableItem createImageGrid3x1TitleItem(GeoItem geoItem3x1, GeoItem geoItem3x1right, GeoItem geoItem3x1right2, ImageGrid3x1Item.Delegate delegate, String title) {
        ArrayList<GeoItem> geoObjects = new ArrayList<>();
        if (geoItem3x1 != null)
            geoObjects.add(geoItem3x1);
        if (geoItem3x1right != null)
            geoObjects.add(geoItem3x1right);
        if (geoItem3x1right2 != null)
            geoObjects.add(geoItem3x1right2);

        TableItem item = new TableItem(TableItemKind.ImageGrid3x1, geoObjects);
        item.add(TableItemProperty.Delegate, delegate);
        item.add(TableItemProperty.HomeSection_Headline, title);

        return item;
    }

    public static TableItem createListTitleItem(String title) {
        TableItem item = new TableItem(TableItemKind.ListTitleItem, title);
        return item;
    }

    /**
     * spotName is stored under the SasId key and the payload is null.
     */
    public static TableItem createSasSpot(String spotName) {
        TableItem i = new TableItem(TableItemKind.SasSpotItem, null);
        i.add(TableItemProperty.SasId, spotName);
        return i;
    }

    /**
     * The search text is the only data and goes under SearchText.
     */
    public static TableItem createAdditionalResultsWebView(String additionalSearchText) {
        TableItem i = new TableItem(TableItemKind.AdditionalResultsWebView, null);
        i.add(TableItemProperty.SearchText, additionalSearchText);
        return i;
    }

    /**
     * The account item (ART, STATE, URL) is the payload, which the click handlers read.
     */
    public static TableItem createAccButton(String command, GeoItem item, int resource) {
        // The int resource is stored under Image, the same key where createOnePictureItem puts a
        // String. The command goes under Command.
        TableItem i = new TableItem(TableItemKind.AccButton, item);
        i.add(TableItemProperty.Command, command);
        i.add(TableItemProperty.Image, resource);
        return i;
    }

    /**
     * All four member strings are separate properties and the payload is null, so the row depends
     * on nothing beyond these values.
     */
    public static TableItem createMemberCard(String name, String membershipId, String memberSince, String statusLevel) {
        TableItem i = new TableItem(TableItemKind.MemberCard, null);
        i.add(TableItemProperty.memberName, name);
        i.add(TableItemProperty.memberNumber, membershipId);
        i.add(TableItemProperty.memberSince, memberSince);
        i.add(TableItemProperty.memberStatus, statusLevel);
        return i;
    }
}
