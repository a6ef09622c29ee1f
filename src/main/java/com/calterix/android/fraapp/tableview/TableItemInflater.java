/*
 * Maps each TableItem to the Android row view that displays it, reusing a recycled view when it
 * already shows the same kind and otherwise inflating a new one from a layout resource.
 * inflateItemView tests the item's itemKind against TableItemKind members in turn and hands the
 * item to one per-kind helper; an unmatched kind, or a null inflater, yields null. Each helper
 * works in the same order: test the candidate view with isValidViewInstance, inflate a layout if
 * the test fails, cast the result to its row class, pass in the item where that class takes one,
 * and finally store a KIND_ string as the view's tag. That tag is the only state carried between
 * calls, because a view returned now comes back later as convertView and its tag decides whether
 * it can be reused.
 */
package com.calterix.android.fraapp.tableview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.drawer.DrawerTopView;
import com.calterix.android.fraapp.listitems.AccButtonItem;
import com.calterix.android.fraapp.listitems.ActionSeperator;
import com.calterix.android.fraapp.listitems.AdditionalResultsWebViewItem;
import com.calterix.android.fraapp.listitems.AirlineItem;
import com.calterix.android.fraapp.listitems.AirportItem;
import com.calterix.android.fraapp.listitems.BringMeToItem;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.ChooseLocationItem;
import com.calterix.android.fraapp.listitems.ChooseLocationSeperatorItem;
import com.calterix.android.fraapp.listitems.ContactItem;
import com.calterix.android.fraapp.listitems.ControlPointItem;
import com.calterix.android.fraapp.listitems.ControlPointTerminalItem;
import com.calterix.android.fraapp.listitems.DarksiteDetailsItem;
import com.calterix.android.fraapp.listitems.DarksiteItem;
import com.calterix.android.fraapp.listitems.DescriptionBlueItem;
import com.calterix.android.fraapp.listitems.DescriptionHTMLItem;
import com.calterix.android.fraapp.listitems.DescriptionHeadline;
import com.calterix.android.fraapp.listitems.DescriptionItem;
import com.calterix.android.fraapp.listitems.DialogItem;
import com.calterix.android.fraapp.listitems.DirectLinkItem;
import com.calterix.android.fraapp.listitems.DrawerItem;
import com.calterix.android.fraapp.listitems.DrawerSectionItem;
import com.calterix.android.fraapp.listitems.DrawerSeperatorItem;
import com.calterix.android.fraapp.listitems.FLightOldItem;
import com.calterix.android.fraapp.listitems.FavButtonsItem;
import com.calterix.android.fraapp.listitems.FeedbackItemItem;
import com.calterix.android.fraapp.listitems.FlightDirectionItem;
import com.calterix.android.fraapp.listitems.FlightItemItem;
import com.calterix.android.fraapp.listitems.FlightPlanHeaderItem;
import com.calterix.android.fraapp.listitems.FlightPlanListItem;
import com.calterix.android.fraapp.listitems.HeadLineItem;
import com.calterix.android.fraapp.listitems.HeadLineNoSpacingItem;
import com.calterix.android.fraapp.listitems.HomeFlightItems;
import com.calterix.android.fraapp.listitems.HomeFlightItemsWatchlist;
import com.calterix.android.fraapp.listitems.HomeFlightsItem;
import com.calterix.android.fraapp.listitems.HomeListItem;
import com.calterix.android.fraapp.listitems.HomeNewsItem;
import com.calterix.android.fraapp.listitems.HomeSectionColoredItem;
import com.calterix.android.fraapp.listitems.HomeSectionItem;
import com.calterix.android.fraapp.listitems.HomeSectionWatchlistItem;
import com.calterix.android.fraapp.listitems.HomeSeperatorItem;
import com.calterix.android.fraapp.listitems.HotlineItem;
import com.calterix.android.fraapp.listitems.IKAircraftItem;
import com.calterix.android.fraapp.listitems.IKAirlineItem;
import com.calterix.android.fraapp.listitems.IKGlossaryItem;
import com.calterix.android.fraapp.listitems.IKInformationItem;
import com.calterix.android.fraapp.listitems.IKParkingItem;
import com.calterix.android.fraapp.listitems.IKServiceItem;
import com.calterix.android.fraapp.listitems.ImageGrid1x1Item;
import com.calterix.android.fraapp.listitems.ImageGrid2x1Item;
import com.calterix.android.fraapp.listitems.ImageGrid3x1Item;
import com.calterix.android.fraapp.listitems.ImageTextGridItem;
import com.calterix.android.fraapp.listitems.InfoItem;
import com.calterix.android.fraapp.listitems.KeyValueItem;
import com.calterix.android.fraapp.listitems.KeyValueItemClickable;
import com.calterix.android.fraapp.listitems.LevelItem;
import com.calterix.android.fraapp.listitems.LinkItem;
import com.calterix.android.fraapp.listitems.ListSectionItem;
import com.calterix.android.fraapp.listitems.ListTitleItem;
import com.calterix.android.fraapp.listitems.MapDetailItem;
import com.calterix.android.fraapp.listitems.MapPOIItem;
import com.calterix.android.fraapp.listitems.MemberCardItem;
import com.calterix.android.fraapp.listitems.MoreHeadline;
import com.calterix.android.fraapp.listitems.MostReadLineItem;
import com.calterix.android.fraapp.listitems.MostReadSingleItem;
import com.calterix.android.fraapp.listitems.MutableNewsIcon;
import com.calterix.android.fraapp.listitems.MyFraItem;
import com.calterix.android.fraapp.listitems.NewsIconItem;
import com.calterix.android.fraapp.listitems.NewsItem;
import com.calterix.android.fraapp.listitems.OneLineItem;
import com.calterix.android.fraapp.listitems.OneLineItemButton;
import com.calterix.android.fraapp.listitems.OnePictureItem;
import com.calterix.android.fraapp.listitems.OnlyTextItem;
import com.calterix.android.fraapp.listitems.OptionItem;
import com.calterix.android.fraapp.listitems.OptionItemNoBox;
import com.calterix.android.fraapp.listitems.OptionMacItem;
import com.calterix.android.fraapp.listitems.POIItem;
import com.calterix.android.fraapp.listitems.POIKeyValueItem;
import com.calterix.android.fraapp.listitems.PassengerInfoItem;
import com.calterix.android.fraapp.listitems.PictureItem;
import com.calterix.android.fraapp.listitems.ProductItem;
import com.calterix.android.fraapp.listitems.SasSpotItem;
import com.calterix.android.fraapp.listitems.SearchFieldItem;
import com.calterix.android.fraapp.listitems.SearchSectionItem;
import com.calterix.android.fraapp.listitems.SeparatorItem;
import com.calterix.android.fraapp.listitems.SeparatorWhiteItem;
import com.calterix.android.fraapp.listitems.SettingsItem;
import com.calterix.android.fraapp.listitems.ShowMoreItem;
import com.calterix.android.fraapp.listitems.SocialLinkItem;
import com.calterix.android.fraapp.listitems.SpacingItem;
import com.calterix.android.fraapp.listitems.SpacingWatchlistItem;
import com.calterix.android.fraapp.listitems.SublineItem;
import com.calterix.android.fraapp.listitems.TaxRefundItem;
import com.calterix.android.fraapp.listitems.TeaserListItem;
import com.calterix.android.fraapp.listitems.TeaserV2Item1x1;
import com.calterix.android.fraapp.listitems.TeaserV2Item2x1;
import com.calterix.android.fraapp.listitems.TextImageGridItem;
import com.calterix.android.fraapp.listitems.TravelInfoItem;
import com.calterix.android.fraapp.listitems.UpdateInProgressItem;
import com.calterix.android.fraapp.listitems.WatchlistEditItem;
import com.calterix.android.fraapp.listitems.WatchlistEmptyItem;

/**
 * Holds no instance state, since every member is static. The KIND_ strings are the tag values that
 * let a later call recognise which layout a recycled view came from, and each constant's value
 * equals its own name, so distinct constants hold distinct tags.
 */
public class TableItemInflater {

    // contacts view
    public static final String KIND_CONTACT_ITEM = "KIND_CONTACT_ITEM";

    // watchlist views
    public static final String KIND_WATCHLIST_EMPTY = "KIND_WATCHLIST_EMPTY";
    /**
     * Written as the tag by inflateWatchlistEdit, and a view carrying it is cast to
     * WatchlistEditItem on reuse, so this tag must only be set on views inflated from
     * list_watchlist_edit_item.
     */
    public static final String KIND_WATCHLIST_EDIT = "KIND_WATCHLIST_EDIT";

    // guide views
    public static final String KIND_GUIDE_SINGLE_ITEM_LINE = "KIND_GUIDE_SINGLE_ITEM_LINE";
    /**
     * Tag checked and set by inflateMostReadLine, which serves the GuideItemLine kind and inflates
     * list_guide_line_item into a MostReadLineItem.
     */
    public static final String KIND_GUIDE_ITEM_LINE = "KIND_GUIDE_ITEM_LINE";
    /**
     * Tag for ListSectionItem views inflated from list_section_item by inflateListSection; code
     * comparing tags should use this constant rather than a retyped string, since the exact
     * characters are the value.
     */
    public static final String KIND_LIST_SECTIION = "KIND_LIST_SECTIION";

    // choose location views
    public static final String KIND_CHOOSE_LOCATION_ITEM = "KIND_CHOOSE_LOCATION_ITEM";
    /**
     * Tag for ChooseLocationSeperatorItem rows from list_choose_location_seperator_item, kept
     * apart from KIND_CHOOSE_LOCATION_ITEM so a separator view is never rebound as a location row.
     */
    public static final String KIND_CHOOSE_LOCATION_SEPERATOR_ITEM = "KIND_CHOOSE_LOCATION_SEPERATOR_ITEM";

    // drawer views
    public static final String KIND_DRAWER_ITEM = "KIND_DRAWER_ITEM";
    /**
     * Tag for DrawerSectionItem views from list_drawer_section, checked and written by the public
     * inflateDrawerSectionView.
     */
    public static final String KIND_DRAWER_SECTION = "KIND_DRAWER_SECTION";
    /**
     * Tag for DrawerSeperatorItem views from list_drawer_seperator; unlike the plain list
     * separators further down, this one still receives the item through setTableItem.
     */
    public static final String KIND_DRAWER_SEPERATOR = "KIND_DRAWER_SEPERATOR";
    /**
     * Tag for DrawerTopView rows from list_drawer_top; the view class comes from the drawer
     * package but is bound through setTableItem like the listitems classes.
     */
    public static final String KIND_DRAWER_TOP = "KIND_DRAWER_TOP";

    // darksite views
    public static final String KIND_WARNING_ITEM = "KIND_WARNING_ITEM";
    /**
     * Tag for DarksiteDetailsItem rows from list_darksite_details_item, set by
     * inflateDarksiteDetailsItem.
     */
    public static final String KIND_DARKSITE_DETAILS_ITEM = "KIND_DARKSITE_DETAILS_ITEM";

    // settings
    private static final String KIND_SETTINGS_ITEM = "KIND_SETTINGS_ITEM";

    /**
     * Tag for DialogItem rows inflated from list_dialog_item; private, so only this class reads or
     * writes it.
     */
    private static final String KIND_DIALOG_ITEM = "KIND_DIALOG_ITEM";
    /**
     * Tag for MyFraItem rows from list_my_fra_item, used by inflateMyFraItem.
     */
    private static final String KIND_MY_FRA_ITEM = "KIND_MY_FRA_ITEM";
    /**
     * Tag for ProductItem rows from list_product_item, used by inflateProductItem.
     */
    private static final String KIND_PRODUCT_ITEM = "KIND_PRODUCT_ITEM";

    // homepage: kinds
    public static final String KIND_HOME_SEPERATOR_ITEM = "KIND_HOME_SEPERATOR_ITEM";
    /**
     * Tag for HomeSectionItem rows from list_home_section; colored and watchlist sections carry
     * other tags and therefore never reuse this view.
     */
    public static final String KIND_HOME_SECTION = "KIND_HOME_SECTION";
    /**
     * Tag for HomeFlightsItem rows from list_home_flights; the trailing S keeps it apart from
     * KIND_HOME_FLIGHT below, since tags are compared as whole strings.
     */
    public static final String KIND_HOME_FLIGHTS = "KIND_HOME_FLIGHTS";
    /**
     * Tag for single HomeFlightItems rows inflated from list_home_flight_item.
     */
    public static final String KIND_HOME_FLIGHT = "KIND_HOME_FLIGHT";
    /**
     * Tag for HomeNewsItem rows from list_home_news, set by inflateHomeNewsView.
     */
    public static final String KIND_HOME_NEWS = "KIND_HOME_NEWS";
    /**
     * Tag for HomeSectionColoredItem rows from list_home_section_colored.
     */
    public static final String KIND_HOME_SECTION_COLORED = "KIND_HOME_SECTION_COLORED";
    /**
     * Tag for BringMeToItem rows from list_bring_me_to.
     */
    public static final String KIND_BRING_ME_TO = "KIND_BRING_ME_TO";
    /**
     * Tag for FavButtonsItem rows from list_fav_buttons.
     */
    public static final String KIND_FAV_BUTTONS = "KIND_FAV_BUTTONS";
    /**
     * Tag for HomeListItem rows from list_home_list_item; private, so it is read and written only
     * inside this class.
     */
    private static final String KIND_HOME_LIST_ITEM = "KIND_HOME_LIST_ITEM";

    // watchlist: kinds
    public static final String KIND_HOME_SECTION_WATCHLIST = "KIND_HOME_SECTION_WATCHLIST";
    /**
     * Tag for HomeFlightItemsWatchlist rows from list_home_flight_watchlist_item, kept distinct
     * from KIND_HOME_FLIGHT so watchlist and home flight rows never take each other's views.
     */
    public static final String KIND_HOME_FLIGHT_WATCHLIST = "KIND_HOME_FLIGHT_WATCHLIST";

    // only one text
    public static final String KIND_ONLY_TEXT_ITEM = "KIND_ONLY_TEXT_ITEM";

    // map detail
    public static final String KIND_MAP_DETAIL_ITEM = "KIND_MAP_DETAIL_ITEM";


    // airport item
    public static final String KIND_AIRPORT_ITEM = "KIND_AIRPORT_ITEM";

    // airline item
    public static final String KIND_AIRLINE_ITEM = "KIND_AIRLINE_ITEM";

    // poi item
    public static final String KIND_POI_ITEM = "KIND_POI_ITEM";

    // old flight item
    public static final String KIND_FLIGHT_OLD_ITEM = "KIND_FLIGHT_OLD_ITEM";


    // level item
    public static final String KIND_LEVEL_ITEM = "KIND_LEVEL_ITEM";

    // social link
    public static final String KIND_SOCIAL_LINK = "KIND_SOCIAL_LINK";

    // news item
    public static final String KIND_NEWS_ITEM = "KIND_NEWS_ITEM";

    // more headline
    public static final String KIND_MORE_HEADLINE_ITEM = "KIND_MORE_HEADLINE_ITEM";

    // more item
    public static final String KIND_MORE_ITEM = "KIND_MORE_ITEM";

    // mutable news icon
    public static final String KIND_MUTABLE_NEWS_ICON_ITEM = "KIND_MUTABLE_NEWS_ICON_ITEM";

    // description item
    public static final String KIND_DESCRIPTION_ITEM = "KIND_DESCRIPTION_ITEM";

    /**
     * Tag for DescriptionBlueItem rows from list_description_blue; separate from
     * KIND_DESCRIPTION_ITEM because the two layouts produce different classes.
     */
    public static final String KIND_DESCRIPTION_BLUE_ITEM = "KIND_DESCRIPTION_BLUE_ITEM";

    // news icon item
    public static final String KIND_NEWS_ICON = "KIND_NEWS_ICON";

    // tax refund item
    public static final String KIND_TAX_REFUND = "KIND_TAX_REFUND";

    // feedbackk item
    public static final String KIND_FEEDBACK = "KIND_FEEDBACK";

    // travel info
    public static final String KIND_TRAVEL_INFO = "KIND_TRAVEL_INFO";

    // passenger info
    public static final String KIND_PASSENGER_INFO = "KIND_PASSENGER_INFO";

    // flight item view
    public static final String KIND_FLIGHT_ITEM_VIEW = "KIND_FLIGHT_ITEM_VIEW";

    // seperator view
    public static final String KIND_SEPERATOR_ITEM = "KIND_SEPERATOR_ITEM";
    /**
     * Tag for SeparatorWhiteItem views from list_separator_white; these views receive no item
     * data.
     */
    public static final String KIND_SEPERATOR_WHITE_ITEM = "KIND_SEPERATOR_WHITE_ITEM";

    // option view
    public static final String KIND_OPTION_ITEM = "KIND_OPTION_ITEM";
    /**
     * Tag for OptionItemNoBox rows from list_option_item_no_box_view.
     */
    public static final String KIND_OPTION_NO_BOX_ITEM = "KIND_OPTION_NO_BOX_ITEM";
    /**
     * Tag for OptionMacItem rows from list_option_mac_item_view.
     */
    public static final String KIND_OPTION_MAC_ITEM = "KIND_OPTION_MAC_ITEM";

    // picture view
    public static final String KIND_PICTURE_ITEM = "KIND_PICTURE_ITEM";

    // list title item
    public static final String KIND_LIST_TITLE_ITEM = "KIND_LIST_TITLE_ITEM";

    // flight direction view
    public static final String KIND_DIRECTION_ITEM = "KIND_DIRECTION_ITEM";

    // key value item
    public static final String KIND_KEY_VALUE_ITEM = "KIND_KEY_VALUE_ITEM";
    /**
     * Tag for KeyValueItemClickable rows from list_key_value_item_clickable; a plain key value
     * view cannot stand in for it, because the cast after the tag check targets a different class.
     */
    public static final String KIND_KEY_VALUE_ITEM_CLICKABLE = "KIND_KEY_VALUE_ITEM_CLICKABLE";
    /**
     * Tag for POIKeyValueItem rows from list_poi_key_value_item, used only by
     * inflatePOIKeyValueitem.
     */
    private static final String KIND_POI_KEY_VALUE_ITEM = "KIND_POI_KEY_VALUE_ITEM";

    // button item
    public static final String KIND_BUTTON_ITEM = "KIND_BUTTON_ITEM";

    // flight plan item
    public static final String KIND_FLIGHT_PLAN_ITEM = "KIND_FLIGHT_PLAN_ITEM";
    public static final String KIND_FLIGHT_PLAN_ITEM_VIEW = "KIND_FLIGHT_PLAN_ITEM_VIEW";

    // info item
    public static final String KIND_INFO_ITEM = "KIND_INFO_ITEM";

    /**
     * Tag for HotlineItem rows from list_hotline.
     */
    public static final String KIND_HOTLINE = "KIND_HOTLINE";
    /**
     * Tag for SublineItem rows from list_subline.
     */
    public static final String KIND_SUBLINE = "KIND_SUBLINE";

    /**
     * Tag for LinkItem rows from list_link.
     */
    public static final String KIND_LINK = "KIND_LINK";

    /**
     * Tag for HeadLineItem rows from list_headline, which additionally take an optional color from
     * the item.
     */
    public static final String KIND_HEADLINE = "KIND_HEADLINE";
    /**
     * Tag for HeadLineNoSpacingItem rows from list_headline_no_spacing, with the same color
     * handling as KIND_HEADLINE.
     */
    public static final String KIND_HEADLINE_NO_SPACING = "KIND_HEADLINE_NO_SPACING";
    /**
     * Tag for SpacingItem views from list_spacing, whose height is set per item from a value in
     * density-independent pixels.
     */
    public static final String KIND_SPACING = "KIND_SPACING";
    /**
     * Tag for SpacingWatchlistItem views from list_spacing_watchlist, sized the same way as
     * KIND_SPACING but from a separate layout.
     */
    public static final String KIND_SPACING_WATCHLIST = "KIND_SPACING_WATCHLIST";

    // control point terminal item
    public static final String KIND_CONTROL_POINT_TERMINAL = "KIND_CONTROL_POINT_TERMINAL";

    // control point item
    public static final String KIND_CONTROL_POINT = "KIND_CONTROL_POINT";

    /**
     * Tag for FlightPlanHeaderItem rows from list_flight_plan_header_item.
     */
    private static final String KIND_FLIGHT_PLAN_HEADER_ITEM = "KIND_FLIGHT_PLAN_HEADER_ITEM";

    // image grid 2x1
    public static final String KIND_IMAGE_GRID_2X1 = "KIND_IMAGE_GRID_2X1";

    // image grid 3x1
    public static final String KIND_IMAGE_GRID_3X1 = "KIND_IMAGE_GRID_3X1";

    // direct link
    public static final String KIND_DIRECT_LINK = "KIND_DIRECT_LINK";

    // teaser list item
    private static final String KIND_TEASER_LIST_ITEM = "KIND_TEASER_LIST_ITEM";

    // image grid 1x1
    private static final String KIND_IMAGE_GRID_1x1 = "KIND_IMAGE_GRID_1x1";

    // teaser v2 1x1
    private static final String KIND_TEASER_V2_1x1 = "KIND_TEASER_V2_1x1";

    // teaser v2 2x1
    private static final String KIND_TEASER_V2_2x1 = "KIND_TEASER_V2_2x1";

    // image teaser item
    private static final String KIND_IMAGE_TEXT_ITEM = "KIND_IMAGE_TEXT_ITEM";
    /**
     * Tag for TextImageGridItem rows from list_text_image_grid_item; the mirror constant
     * KIND_IMAGE_TEXT_ITEM belongs to ImageTextGridItem.
     */
    private static final String KIND_TEXT_IMAGE_ITEM = "KIND_TEXT_IMAGE_ITEM";

    // one line item
    public static final String KIND_ONE_LINE_ITEM = "KIND_ONE_LINE_ITEM";
    /**
     * Tag for OneLineItemButton rows from list_one_line_item_button.
     */
    public static final String KIND_ONE_LINE_ITEM_BUTTON = "KIND_ONE_LINE_ITEM_BUTTON";

    // search view
    public static final String KIND_SEARCH_FIELD_ITEM = "KIND_SEARCH_FIELD_ITEM";

    // airline item
    public static final String KIND_IK_AIRLINE_ITEM = "KIND_IK_AIRLINE_ITEM";

    // service item
    public static final String KIND_IK_SERVICE_ITEM = "KIND_IK_SERVICE_ITEM";

    // aircraft item
    public static final String KIND_IK_AIRCRAFT_ITEM = "KIND_IK_AIRCRAFT_ITEM";

    // information item
    public static final String KIND_IK_INFOROMATION_ITEM = "KIND_IK_INFOROMATION_ITEM";

    // glossary item
    public static final String KIND_IK_GLOSSARY_ITEM = "KIND_IK_GLOSSARY_ITEM";

    /**
     * Tag for OnePictureItem rows from list_one_picture_item; the dispatcher reaches it through
     * the OneImageItem kind.
     */
    private static final String KIND_ONE_PICTURE_ITEM = "KIND_ONE_PICTURE_ITEM";

    // update in progress item
    private static final String KIND_UPDATE_IN_PROGRESS_ITEM = "KIND_UPDATE_IN_PROGRESS_ITEM";

    // accessibility item
    public static final String KIND_ACC_BUTTON_ITEM = "KIND_ACC_BUTTON_ITEM";

    // map poi item
    public static final String KIND_MAP_POI_ITEM = "KIND_MAP_POI_ITEM";

    // search section
    public static final String KIND_SEARCH_SECTION_ITEM = "KIND_SEARCH_SECTION_ITEM";

    // parking item
    public static final String KIND_IK_PARKING_ITEM = "KIND_IK_PARKING_ITEM";

    // action item
    public static final String KIND_ACTION_ITEM = "KIND_ACTION_ITEM";

    /**
     * Tag for ActionSeperator views from list_action_seperator_item, which are not given the item.
     */
    public static final String KIND_ACTION_SEPERATOR_ITEM = "KIND_ACTION_SEPERATOR_ITEM";

    /**
     * Tag for DescriptionHeadline rows from list_description_headline, reached through the
     * HeadlineDescription kind.
     */
    public static final String KIND_DESCRIPTION_HEADLINE_ITEM = "KIND_DESCRIPTION_HEADLINE_ITEM";

    // show more item
    public static final String KIND_SHOW_MORE_ITEM = "KIND_SHOW_MORE_ITEM";

    /**
     * Tag for DescriptionHTMLItem rows from list_description_html.
     */
    public static final String KIND_DESCRIPTION_HTML_ITEM = "KIND_DESCRIPTION_HTML_ITEM";

    // additional results web view
    private static final String KIND_ADDITIONAL_RESULTS_WEB_VIEW = "KIND_ADDITIONAL_RESULTS_WEB_VIEW";

    /**
     * Tag for SasSpotItem rows from list_sas_spot.
     */
    public static final String KIND_SAS_SPOT = "KIND_SAS_SPOT";

    // member card
    public static final String KIND_MEMBER_CARD = "KIND_MEMBER_CARD";

    // Inflates views for a specific item
    public static View inflateItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Without an inflater no new view could be built, so the method returns null before
        // looking at the item, and callers must cope with a null row. The item itself must not be
        // null, because its itemKind is read directly in the next check.
        if ( inflater == null )
        {
            return null;
        }

        // Kinds are compared with == against TableItemKind members one test after another, and the
        // first match returns. Every branch passes convertView through untouched, leaving the
        // chosen helper to decide whether that view can be reused.
        if ( item.itemKind == TableItemKind.DrawerTop )
        {
            return inflateDrawerTopView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.DrawerSection )
        {
            return inflateDrawerSectionView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.DrawerSeperator )
        {
            return inflateDrawerSeperatorView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.DrawerItem )
        {
            return inflateDrawerItem( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.SearchField )
        {
            return inflateSearchItem( inflater, convertView, item );
        }
        // The home separator helper takes no item, because the separator view is never bound to
        // one.
        if ( item.itemKind == TableItemKind.HomeSeparator )
        {
            return inflateHomeSeperator( inflater, convertView );
        }
        if ( item.itemKind == TableItemKind.HomeSection )
        {
            return inflateHomeSection( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.HomeSectionWatchlist )
        {
            return inflateHomeSectionWatchlist( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.HomeFlights )
        {
            return inflateHomeFlights( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.BringMeTo )
        {
            return inflateBringMeTo( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.FavButtons )
        {
            return inflateFavButtons( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.HomeFlight )
        {
            return inflateHomeFlight( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.HomeFlightWatchlist )
        {
            return inflateHomeFlightWatchlist( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.ImageGrid2x1 )
        {
            return inflateImageGrid2x1( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.ImageGrid3x1 )
        {
            return inflateImageGri3x1( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.DirectLink )
        {
            return inflateDirectLink( inflater, convertView, item );
        }
        // The Flight kind goes to the FlightItemItem helper, which tags its view
        // KIND_FLIGHT_ITEM_VIEW.
        if ( item.itemKind == TableItemKind.Flight )
        {
            return inflateFlighItemtView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.Separator )
        {
            return inflateSeparatorView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.TaxRefund )
        {
            return inflateTaxRefundItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.OptionItem )
        {
            return inflateOptionItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.OptionItemNoBox )
        {
            return inflateOptionItemNoBoxView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.ListTitleItem )
        {
            return inflateListTitleItem( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.Picture )
        {
            return inflatePictureView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.FlightDirection )
        {
            return inflateFlightDirectionView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.KeyValue )
        {
            return inflateKeyValueItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.KeyValueClickable )
        {
            return inflateKeyValueItemClickableView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.Button )
        {
            return inflateButtonView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.Feedback )
        {
            return inflateFeedbackItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.FlightPlan )
        {
            return inflateFlightPlanItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.SocialLink )
        {
            return inflateSocialLinkItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.InfoItem )
        {
            // InfoItem rows are the one bound kind that goes through setInfoText rather than
            // setTableItem in their helper.
            return inflateInfoItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.Hotline )
        {
            return inflateHotlineView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.Subline )
        {
            return inflateSublineView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.Link )
        {
            return inflateLinkItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.Headline )
        {
            return inflateHeadlineItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.HomeNews )
        {
            return inflateHomeNewsView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.TravelInfo )
        {
            return inflateTravelInfoView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.PassengerInfo )
        {
            return inflatePassengerInfoView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.ControlPointTerminal )
        {
            return inflateControlPointTerminalItemView( inflater, convertView, item );
        }
        // Spacing rows use the item only to size themselves; their helper reads the Spacing
        // property and sets a height.
        if ( item.itemKind == TableItemKind.Spacing )
        {
            return inflateSpacingItemView( inflater, convertView, item );
        }
        if ( item.itemKind == TableItemKind.SpacingWatchlist )
        {
            return inflateSpacingWatchlistItemView( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.ControlPoint )
        {
            return iflateControlPointItemView( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.NewsIcon )
        {
            return inflateNewsIconItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.Description )
        {
            return inflateDescriptionItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.MoreHeadline )
        {
            return inflateMoreHeadlineItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.NewsItem )
        {
            return inflateNewsItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.Level )
        {
            return inflateLevelItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.ContactItem )
        {
            return inflateContactItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.AirportItem )
        {
            return inflateAirportItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.AirlineItem )
        {
            return inflateAirlineItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.POIItem )
        {
            return inflatePOIItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.SeparatorWhite )
        {
            return inflateSeperatorWhiteItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.OldFlight )
        {
            return inflateOldFlightItem( inflater, convertView, item );
        }

        // ImageTextGrid and TextImageGrid are two different kinds with mirrored layouts, each
        // handled by its own helper and tag.
        if ( item.itemKind == TableItemKind.ImageTextGrid )
        {
            return inflateImageTextGridItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.TextImageGrid )
        {
            return inflateTextImageGridItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.ImageGrid1x1 )
        {
            return inflateImageGrid1x1Item( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.TeaserV2ListItem1x1 )
        {
            return inflateImageTeaser1x1Item( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.TeaserV2ListItem2x1 )
        {
            return inflateImageTeaser2x1Item( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.TeaserListItem )
        {
            return inflateTeaserListItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.HomeListItem )
        {
            return inflateHomeListItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.SettingsItem )
        {
            return inflateSettingsItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.POIKeyValue )
        {
            return inflatePOIKeyValueitem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.Dialog )
        {
            return inflateDialogItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.UpdateInProgress )
        {
            return inflateUpdateInProgressItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.FlightPlanHeader )
        {
            return inflateFlightPlanHeaderItem( inflater, convertView, item );
        }

        // The OneImageItem kind is served by the OnePictureItem helper and layout.
        if ( item.itemKind == TableItemKind.OneImageItem )
        {
            return inflateOnePictureItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.MyFraItem )
        {
            return inflateMyFraItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.Product )
        {
            return inflateProductItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.SearchSection )
        {
            return inflateSearchSectionItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.MapPOIItem )
        {
            return inflateMapPOIItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.IKAirline )
        {
            return inflateIKAirlineItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.IKService )
        {
            return inflateIKServiceItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.IKAircraft )
        {
            return inflateIKAircraftItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.IKInformation )
        {
            return inflateIKInformationItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.IKGlossary )
        {
            return inflateIKGlossaryItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.OneLineItem )
        {
            return inflateOneLineItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.DescriptionBlue )
        {
            return inflateDescriptionBlueItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.OnlyTextItem )
        {
            return inflateOnlyTextItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.HeadlineNoSpacing )
        {
            return inflateHeadlineNoSpacingItemView( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.MapDetail )
        {
            return inflateMapDetailItem( inflater, convertView, item );
        }

        // The ParkingItem kind produces an IKParkingItem view tagged KIND_IK_PARKING_ITEM.
        if ( item.itemKind == TableItemKind.ParkingItem )
        {
            return inflateParkingItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.ActionSeparator )
        {
            return inflateActionSeperatorItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.OneLineItemButton )
        {
            return inflateOneLineItemButton( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.MutableNewsIcon )
        {
            return inflateMutableNewsIconItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.DescriptionHTML )
        {
            return inflateDescriptionHTMLItem( inflater, convertView, item );
        }

        // HeadlineDescription rows are built by inflateDescriptionHeadlineItem as
        // DescriptionHeadline views.
        if ( item.itemKind == TableItemKind.HeadlineDescription )
        {
            return inflateDescriptionHeadlineItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.ShowMoreItem )
        {
            return inflateShowMoreItem( inflater, convertView, item );
        }

        // The WarningItem kind produces a DarksiteItem from list_darksite_item, tagged
        // KIND_WARNING_ITEM.
        if ( item.itemKind == TableItemKind.WarningItem )
        {
            return inflateWarningItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.DarksiteDetailsItem )
        {
            return inflateDarksiteDetailsItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.OptionItemMac )
        {
            return inflateOptionMacItemView( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.HomeSectionColored )
        {
            return inflateHomeSectionColored( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.ChooseLocation )
        {
            return inflateChooseLocation( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.ChooseLocationSeperator )
        {
            return inflateChooseLocationSeperator( inflater, convertView, item );
        }

        // GuideItemLine rows are built as MostReadLineItem views, and the MostReadSingleItem kind
        // below likewise maps to a guide tag, KIND_GUIDE_SINGLE_ITEM_LINE.
        if ( item.itemKind == TableItemKind.GuideItemLine )
        {
            return inflateMostReadLine( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.MostReadSingleItem )
        {
            return inflateMostReadSingleItem( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.ListSection )
        {
            return inflateListSection( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.WatchlistEmpty )
        {
            return inflateWatchlistEmpty( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.WatchlistEdit )
        {
            return inflateWatchlistEdit( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.SasSpotItem )
        {
            return inflateSasSpot( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.AdditionalResultsWebView )
        {
            return inflateAdditionalResultsWebView( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.AccButton )
        {
            return inflateAccButton( inflater, convertView, item );
        }

        if ( item.itemKind == TableItemKind.MemberCard )
        {
            return inflateMemberCard( inflater, convertView, item );
        }

        // Any kind not tested above falls through to null, so a new TableItemKind member needs its
        // own branch and helper before its rows can be shown.
        return null;
    }

    /*
        ---------------------------------------------------------------------------------------------------

        Shared functions

        ---------------------------------------------------------------------------------------------------
        */

    // Checks if an existing view may be used or not
    protected static boolean isValidViewInstance( View view, String kind )
    {
        // A null convertView means the list has nothing to recycle, so the caller must inflate.
        if ( view == null )
        {
            return false;
        }

        // Views that never passed through a helper here carry no tag and are rejected rather than
        // guessed at.
        if ( view.getTag() == null )
        {
            return false;
        }

        // The tag is cast to String, so every view offered for reuse must carry a String tag or
        // none, as any other tag type makes the cast throw ClassCastException. The comparison
        // ignores letter case, so KIND_ values must differ by more than case to stay apart. For
        // example, a view tagged KIND_HOME_FLIGHTS is rejected when KIND_HOME_FLIGHT is requested,
        // because the strings differ in length.
        if ( !( ( String ) view.getTag() ).equalsIgnoreCase( kind ) )
        {
            return false;
        }

        // A true result is what lets each helper cast convertView straight to its row class
        // without a further type check.
        return true;
    }

    /*
        ---------------------------------------------------------------------------------------------------

        specific inflater functions

        ---------------------------------------------------------------------------------------------------
        */

    // inflate home seperator view
    public static View inflateHomeSeperator( LayoutInflater inflater, View convertView )
    {
        // Only a view already tagged as a home separator is kept; anything else, including null,
        // is replaced by a fresh list_home_seperator inflation.
        if ( !isValidViewInstance( convertView, KIND_HOME_SEPERATOR_ITEM ) )
        {
            // The cast requires the layout's root to be a HomeSeperatorItem and throws
            // ClassCastException otherwise, even though the result is kept only as a View. Passing
            // null as the parent means the root gets no LayoutParams from the layout XML at this
            // point.
            convertView = ( HomeSeperatorItem ) inflater.inflate( R.layout.list_home_seperator, null );
        }

        // The tag is written on both paths, so the returned view is recognised on its next trip
        // through here; nothing from an item is bound, which is why this helper takes no item.
        convertView.setTag( KIND_HOME_SEPERATOR_ITEM );

        return convertView;
    }

    // inflate search field item
    public static View inflateSearchItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Being public, this helper can be called directly without the null-inflater guard in
        // inflateItemView, so inflater must be non-null whenever convertView cannot be reused.
        SearchFieldItem searchSectionItem = null;

        if ( isValidViewInstance( convertView, KIND_SEARCH_FIELD_ITEM ) )
        {
            searchSectionItem = ( SearchFieldItem ) convertView;
        }
        else
        {
            // The new view is inflated from list_search_field_item with no parent.
            convertView = inflater.inflate( R.layout.list_search_field_item, null );
        }

        // The cast runs after convertView has been settled on either branch, so whichever view
        // survives is the one bound; a layout whose root is not a SearchFieldItem fails here.
        searchSectionItem = ( SearchFieldItem ) convertView;
        // The item is passed in on every call, reused or new, so a recycled row receives the item
        // for its new position.
        searchSectionItem.setTableItem( item );

        // Setting the tag last marks the view for reuse by a later call asking for
        // KIND_SEARCH_FIELD_ITEM.
        convertView.setTag( KIND_SEARCH_FIELD_ITEM );

        return convertView;
    }

    // inflate drawer section view
    public static View inflateDrawerSectionView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Public like inflateSearchItem, so a direct caller skips the null-inflater guard and must
        // supply an inflater whenever the candidate view is not already a tagged drawer section.
        DrawerSectionItem drawerSectionItem = null;

        if ( isValidViewInstance( convertView, KIND_DRAWER_SECTION ) )
        {
            drawerSectionItem = ( DrawerSectionItem ) convertView;
        }
        else
        {
            convertView =
                    inflater.inflate( R.layout.list_drawer_section, null );
        }

        // The cast and setTableItem follow on every call, whether the view came from recycling or
        // from list_drawer_section.
        drawerSectionItem = ( DrawerSectionItem ) convertView;
        drawerSectionItem.setTableItem( item );

        convertView.setTag( KIND_DRAWER_SECTION );

        return convertView;
    }

    // inflate drawer top view
    public static View inflateDrawerTopView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses only views tagged KIND_DRAWER_TOP; anything else is replaced by list_drawer_top,
        // whose root must be a DrawerTopView or the cast below throws.
        DrawerTopView drawerSectionItem = null;

        if ( isValidViewInstance( convertView, KIND_DRAWER_TOP ) )
        {
            drawerSectionItem = ( DrawerTopView ) convertView;
        }
        else
        {
            convertView =
                    inflater.inflate( R.layout.list_drawer_top, null );
        }

        drawerSectionItem = ( DrawerTopView ) convertView;
        // The drawer top view receives the item through the same setTableItem call used by the
        // listitems classes.
        drawerSectionItem.setTableItem( item );

        convertView.setTag( KIND_DRAWER_TOP );

        return convertView;
    }

    // inflate home section
    private static View inflateHomeSection( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reached only through inflateItemView, which has already rejected a null inflater; a
        // recycled view is accepted only when its tag equals KIND_HOME_SECTION, ignoring case.
        HomeSectionItem homeSectionItem = null;

        if ( isValidViewInstance( convertView, KIND_HOME_SECTION ) )
        {
            homeSectionItem = ( HomeSectionItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_home_section, null );
        }

        homeSectionItem = ( HomeSectionItem ) convertView;
        // The item is handed to the section view on both the recycled and the newly inflated path.
        homeSectionItem.setTableItem( item );

        convertView.setTag( KIND_HOME_SECTION );

        return convertView;
    }

    // inflate home section watchlist
    private static View inflateHomeSectionWatchlist( LayoutInflater inflater, View convertView, TableItem item )
    {
        // A watchlist section never reuses a plain home section view or the reverse, because the
        // two carry different tags; the fallback inflates list_home_section_watchlist.
        HomeSectionWatchlistItem homeSectionItem = null;

        if ( isValidViewInstance( convertView, KIND_HOME_SECTION_WATCHLIST ) )
        {
            homeSectionItem = ( HomeSectionWatchlistItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_home_section_watchlist, null );
        }

        homeSectionItem = ( HomeSectionWatchlistItem ) convertView;
        homeSectionItem.setTableItem( item );

        convertView.setTag( KIND_HOME_SECTION_WATCHLIST );

        return convertView;
    }

    // inflate home section colored
    private static View inflateHomeSectionColored( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Only views tagged KIND_HOME_SECTION_COLORED are recycled; any other candidate is
        // discarded and list_home_section_colored is inflated in its place.
        HomeSectionColoredItem homeSectionColoredItem = null;

        if ( isValidViewInstance( convertView, KIND_HOME_SECTION_COLORED ) )
        {
            homeSectionColoredItem = ( HomeSectionColoredItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_home_section_colored, null );
        }

        homeSectionColoredItem = ( HomeSectionColoredItem ) convertView;
        homeSectionColoredItem.setTableItem( item );

        convertView.setTag( KIND_HOME_SECTION_COLORED );

        return convertView;
    }

    // Inflate home flights view
    private static View inflateHomeFlights( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Recycles a HomeFlightsItem only when the tag says KIND_HOME_FLIGHTS; a single-flight row
        // tagged KIND_HOME_FLIGHT does not qualify, since tags are compared whole.
        HomeFlightsItem homeFlightItems = null;

        if ( isValidViewInstance( convertView, KIND_HOME_FLIGHTS ) )
        {
            homeFlightItems = ( HomeFlightsItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_home_flights, null );
        }

        homeFlightItems = ( HomeFlightsItem ) convertView;
        // setTableItem runs for both reused and new views, so a recycled flights row receives the
        // current item.
        homeFlightItems.setTableItem( item );

        convertView.setTag( KIND_HOME_FLIGHTS );

        return convertView;
    }

    // Inflate bring me to view
    private static View inflateBringMeTo( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Inflates list_bring_me_to when the candidate is not a tagged BringMeToItem; the cast
        // below requires that layout's root to be of that class.
        BringMeToItem bringMeToItem = null;

        if ( isValidViewInstance( convertView, KIND_BRING_ME_TO ) )
        {
            bringMeToItem = ( BringMeToItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_bring_me_to, null );
        }

        bringMeToItem = ( BringMeToItem ) convertView;
        bringMeToItem.setTableItem( item );

        convertView.setTag( KIND_BRING_ME_TO );

        return convertView;
    }

    // Inflate fav buttons
    private static View inflateFavButtons( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuse depends on the KIND_FAV_BUTTONS tag; otherwise list_fav_buttons is inflated and
        // its root cast to FavButtonsItem.
        FavButtonsItem bringMeToItem = null;

        if ( isValidViewInstance( convertView, KIND_FAV_BUTTONS ) )
        {
            bringMeToItem = ( FavButtonsItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_fav_buttons, null );
        }

        bringMeToItem = ( FavButtonsItem ) convertView;
        // The current item is passed to the buttons view on every call, new or recycled.
        bringMeToItem.setTableItem( item );

        convertView.setTag( KIND_FAV_BUTTONS );

        return convertView;
    }

    // Inflate home flight view
    private static View inflateHomeFlight( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Single home flight rows recycle only views tagged KIND_HOME_FLIGHT and otherwise inflate
        // list_home_flight_item into a HomeFlightItems.
        HomeFlightItems homeFlightItems = null;

        if ( isValidViewInstance( convertView, KIND_HOME_FLIGHT ) )
        {
            homeFlightItems = ( HomeFlightItems ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_home_flight_item, null );
        }

        homeFlightItems = ( HomeFlightItems ) convertView;
        homeFlightItems.setTableItem( item );

        convertView.setTag( KIND_HOME_FLIGHT );

        return convertView;
    }

    // Inflate home flight watchlist view
    private static View inflateHomeFlightWatchlist( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Uses list_home_flight_watchlist_item and the KIND_HOME_FLIGHT_WATCHLIST tag, so
        // watchlist flight rows and home flight rows each recycle only their own views.
        HomeFlightItemsWatchlist homeFlightItems = null;

        if ( isValidViewInstance( convertView, KIND_HOME_FLIGHT_WATCHLIST ) )
        {
            homeFlightItems = ( HomeFlightItemsWatchlist ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_home_flight_watchlist_item, null );
        }

        homeFlightItems = ( HomeFlightItemsWatchlist ) convertView;
        homeFlightItems.setTableItem( item );

        convertView.setTag( KIND_HOME_FLIGHT_WATCHLIST );

        return convertView;
    }

    // Inflate image grid 2x1
    private static View inflateImageGrid2x1( LayoutInflater inflater, View convertView, TableItem item )
    {
        // A recycled view must carry KIND_IMAGE_GRID_2X1; the 3x1 and 1x1 grids have their own
        // tags, so a grid view is never rebound as a different grid type.
        ImageGrid2x1Item imageGridItem = null;

        if ( isValidViewInstance( convertView, KIND_IMAGE_GRID_2X1 ) )
        {
            imageGridItem = ( ImageGrid2x1Item ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_image_grid_2x1, null );
        }

        imageGridItem = ( ImageGrid2x1Item ) convertView;
        imageGridItem.setTableItem( item );

        convertView.setTag( KIND_IMAGE_GRID_2X1 );

        return convertView;
    }

    // Inflate image grid 3x1
    private static View inflateImageGri3x1( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Handles the ImageGrid3x1 kind: reuses a tagged ImageGrid3x1Item or inflates
        // list_image_grid_3x1, then binds the item.
        ImageGrid3x1Item imageGridItem = null;

        if ( isValidViewInstance( convertView, KIND_IMAGE_GRID_3X1 ) )
        {
            imageGridItem = ( ImageGrid3x1Item ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_image_grid_3x1, null );
        }

        imageGridItem = ( ImageGrid3x1Item ) convertView;
        imageGridItem.setTableItem( item );

        convertView.setTag( KIND_IMAGE_GRID_3X1 );

        return convertView;
    }

    // Inflate direct link
    private static View inflateDirectLink( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Recycles a view tagged KIND_DIRECT_LINK, else inflates list_direct_link; the cast to
        // DirectLinkItem and the binding follow on both paths.
        DirectLinkItem directLinkItem = null;

        if ( isValidViewInstance( convertView, KIND_DIRECT_LINK ) )
        {
            directLinkItem = ( DirectLinkItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_direct_link, null );
        }

        directLinkItem = ( DirectLinkItem ) convertView;
        directLinkItem.setTableItem( item );

        convertView.setTag( KIND_DIRECT_LINK );

        return convertView;
    }

    // inflate drawer seperator view
    private static View inflateDrawerSeperatorView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // The drawer separator follows the bound pattern: tag check, inflation of
        // list_drawer_seperator if needed, cast, then setTableItem.
        DrawerSeperatorItem drawerSeperator = null;

        if ( isValidViewInstance( convertView, KIND_DRAWER_SEPERATOR ) )
        {
            drawerSeperator = ( DrawerSeperatorItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_drawer_seperator, null );
        }

        drawerSeperator = ( DrawerSeperatorItem ) convertView;
        drawerSeperator.setTableItem( item );

        convertView.setTag( KIND_DRAWER_SEPERATOR );

        return convertView;
    }

    // inflate drawer item
    private static View inflateDrawerItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Drawer rows reuse only views tagged KIND_DRAWER_ITEM; a drawer section or separator view
        // offered here fails the tag test and is replaced.
        DrawerItem drawerSeperator = null;

        if ( isValidViewInstance( convertView, KIND_DRAWER_ITEM ) )
        {
            drawerSeperator = ( DrawerItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_drawer_item, null );
        }

        drawerSeperator = ( DrawerItem ) convertView;
        drawerSeperator.setTableItem( item );

        convertView.setTag( KIND_DRAWER_ITEM );

        return convertView;
    }

    // Inflates the flight item
    private static View inflateFlighItemtView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Serves the Flight kind with list_flight_item; the tag KIND_FLIGHT_ITEM_VIEW marks the
        // result for reuse by later Flight rows.
        FlightItemItem flightItemItem = null;

        if ( isValidViewInstance( convertView, KIND_FLIGHT_ITEM_VIEW ) )
        {
            flightItemItem = ( FlightItemItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_flight_item, null );
        }

        flightItemItem = ( FlightItemItem ) convertView;
        flightItemItem.setTableItem( item );

        convertView.setTag( KIND_FLIGHT_ITEM_VIEW );

        return convertView;
    }

    // Inflates the seperator item
    private static View inflateSeparatorView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Separator rows get no item data: the only work is keeping or inflating a list_separator
        // view and tagging it, and the item parameter is not read.
        if ( !isValidViewInstance( convertView, KIND_SEPERATOR_ITEM ) )
        {
            // The cast to SeparatorItem checks the layout root's class here even though the value
            // is stored as a View.
            convertView = ( SeparatorItem ) inflater.inflate( R.layout.list_separator, null );
        }

        convertView.setTag( KIND_SEPERATOR_ITEM );

        return convertView;
    }

    // Inflates the white seperator item
    private static View inflateSeperatorWhiteItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Same tag-or-inflate logic as the plain separator, but with list_separator_white and its
        // own tag, so neither separator variant reuses the other.
        if ( !isValidViewInstance( convertView, KIND_SEPERATOR_WHITE_ITEM ) )
        {
            convertView = ( SeparatorWhiteItem ) inflater.inflate( R.layout.list_separator_white, null );
        }

        convertView.setTag( KIND_SEPERATOR_WHITE_ITEM );

        return convertView;
    }

    // Inflates the tax refund item
    private static View inflateTaxRefundItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // The tax refund row is produced from its layout, list_tax_refund, alone; the item is
        // accepted but not passed to the view.
        if ( !isValidViewInstance( convertView, KIND_TAX_REFUND ) )
        {
            convertView = ( TaxRefundItem ) inflater.inflate( R.layout.list_tax_refund, null );
        }

        convertView.setTag( KIND_TAX_REFUND );

        return convertView;
    }

    // Inflates the feedback item
    private static View inflateFeedbackItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Like the tax refund row, the feedback view is inflated from list_feedback and tagged
        // without receiving the item.
        if ( !isValidViewInstance( convertView, KIND_FEEDBACK ) )
        {
            convertView = ( FeedbackItemItem ) inflater.inflate( R.layout.list_feedback, null );
        }

        convertView.setTag( KIND_FEEDBACK );

        return convertView;
    }

    // Inflates the option item
    private static View inflateOptionItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Option rows recycle only KIND_OPTION_ITEM views; the no-box and mac variants have
        // separate tags and layouts.
        OptionItem optionItem = null;

        if ( isValidViewInstance( convertView, KIND_OPTION_ITEM ) )
        {
            optionItem = ( OptionItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_option_item_view, null );
        }

        optionItem = ( OptionItem ) convertView;
        // setTableItem runs on every pass, so a recycled option row receives the item for its new
        // position.
        optionItem.setTableItem( item );

        convertView.setTag( KIND_OPTION_ITEM );

        return convertView;
    }

    // Inflates the option item without box
    private static View inflateOptionItemNoBoxView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged OptionItemNoBox or inflates list_option_item_no_box_view, then passes
        // the item in.
        OptionItemNoBox macOptionItem = null;

        if ( isValidViewInstance( convertView, KIND_OPTION_NO_BOX_ITEM ) )
        {
            macOptionItem = ( OptionItemNoBox ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_option_item_no_box_view, null );
        }

        macOptionItem = ( OptionItemNoBox ) convertView;
        macOptionItem.setTableItem( item );

        convertView.setTag( KIND_OPTION_NO_BOX_ITEM );

        return convertView;
    }

    // Inflates the mac option item
    private static View inflateOptionMacItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged OptionMacItem or inflates list_option_mac_item_view; reached from the
        // OptionItemMac kind near the end of the dispatch chain.
        OptionMacItem macOptionItem = null;

        if ( isValidViewInstance( convertView, KIND_OPTION_MAC_ITEM ) )
        {
            macOptionItem = ( OptionMacItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_option_mac_item_view, null );
        }

        macOptionItem = ( OptionMacItem ) convertView;
        macOptionItem.setTableItem( item );

        convertView.setTag( KIND_OPTION_MAC_ITEM );

        return convertView;
    }

    // inflates a picture view
    private static View inflatePictureView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Picture rows recycle only KIND_PICTURE_ITEM views; OnePictureItem rows use a different
        // tag and layout.
        PictureItem pictureItem = null;

        if ( isValidViewInstance( convertView, KIND_PICTURE_ITEM ) )
        {
            pictureItem = ( PictureItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_picture_view, null );
        }

        pictureItem = ( PictureItem ) convertView;
        pictureItem.setTableItem( item );

        convertView.setTag( KIND_PICTURE_ITEM );

        return convertView;
    }

    // inflates a list title item
    private static View inflateListTitleItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged view or inflates list_title_item, casts the root to ListTitleItem and
        // binds the item.
        ListTitleItem listTitleItem = null;

        if ( isValidViewInstance( convertView, KIND_LIST_TITLE_ITEM ) )
        {
            listTitleItem = ( ListTitleItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_title_item, null );
        }

        listTitleItem = ( ListTitleItem ) convertView;
        listTitleItem.setTableItem( item );

        convertView.setTag( KIND_LIST_TITLE_ITEM );

        return convertView;
    }

    // inflates a flight direction view
    private static View inflateFlightDirectionView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // The FlightDirection kind lands here; the view comes from list_direction_item and is
        // tagged KIND_DIRECTION_ITEM.
        FlightDirectionItem flightDirectionItem = null;

        if ( isValidViewInstance( convertView, KIND_DIRECTION_ITEM ) )
        {
            flightDirectionItem = ( FlightDirectionItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_direction_item, null );
        }

        flightDirectionItem = ( FlightDirectionItem ) convertView;
        flightDirectionItem.setTableItem( item );

        convertView.setTag( KIND_DIRECTION_ITEM );

        return convertView;
    }

    // inflates a key value item
    private static View inflateKeyValueItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Plain key value rows reuse only KIND_KEY_VALUE_ITEM views, so a clickable or POI key
        // value view is never cast to KeyValueItem here.
        KeyValueItem keyValueItem = null;

        if ( isValidViewInstance( convertView, KIND_KEY_VALUE_ITEM ) )
        {
            keyValueItem = ( KeyValueItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_key_value_item, null );
        }

        keyValueItem = ( KeyValueItem ) convertView;
        keyValueItem.setTableItem( item );

        convertView.setTag( KIND_KEY_VALUE_ITEM );

        return convertView;
    }

    // inflates a clickable key value item
    private static View inflateKeyValueItemClickableView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged KeyValueItemClickable or inflates list_key_value_item_clickable, then
        // binds the item.
        KeyValueItemClickable keyValueItem = null;

        if ( isValidViewInstance( convertView, KIND_KEY_VALUE_ITEM_CLICKABLE ) )
        {
            keyValueItem = ( KeyValueItemClickable ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_key_value_item_clickable, null );
        }

        keyValueItem = ( KeyValueItemClickable ) convertView;
        keyValueItem.setTableItem( item );

        convertView.setTag( KIND_KEY_VALUE_ITEM_CLICKABLE );

        return convertView;
    }

    // inflates a button item
    private static View inflateButtonView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Button rows come from list_button_view and are tagged KIND_BUTTON_ITEM; the item is
        // bound on every call.
        ButtonItem buttonItem = null;

        if ( isValidViewInstance( convertView, KIND_BUTTON_ITEM ) )
        {
            buttonItem = ( ButtonItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_button_view, null );
        }

        buttonItem = ( ButtonItem ) convertView;
        buttonItem.setTableItem( item );

        convertView.setTag( KIND_BUTTON_ITEM );

        return convertView;
    }

    /**
     * Turns a FlightPlan item into a FlightPlanListItem, reusing a view tagged
     * KIND_FLIGHT_PLAN_ITEM or inflating list_flight_plan_item, and binds the item on both paths.
     */
    private static View inflateFlightPlanItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        FlightPlanListItem flightPlanItem = null;

        if ( isValidViewInstance( convertView, KIND_FLIGHT_PLAN_ITEM ) )
        {
            flightPlanItem = ( FlightPlanListItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_flight_plan_item, null );
        }

        flightPlanItem = ( FlightPlanListItem ) convertView;
        flightPlanItem.setTableItem( item );

        convertView.setTag( KIND_FLIGHT_PLAN_ITEM );

        return convertView;
    }

    // inflate social link item
    private static View inflateSocialLinkItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged SocialLinkItem or inflates list_social_link_item before binding.
        SocialLinkItem socialLinkItem = null;

        if ( isValidViewInstance( convertView, KIND_SOCIAL_LINK ) )
        {
            socialLinkItem = ( SocialLinkItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_social_link_item, null );
        }

        socialLinkItem = ( SocialLinkItem ) convertView;
        socialLinkItem.setTableItem( item );

        convertView.setTag( KIND_SOCIAL_LINK );

        return convertView;
    }

    // inflate info item
    private static View inflateInfoItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Info rows follow the usual reuse test but bind differently from the rest: the item goes
        // to setInfoText instead of setTableItem.
        InfoItem infoItem = null;

        if ( isValidViewInstance( convertView, KIND_INFO_ITEM ) )
        {
            infoItem = ( InfoItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_info_item, null );
        }

        infoItem = ( InfoItem ) convertView;
        // setInfoText receives the whole item rather than a string, and runs on both the recycled
        // and the new path.
        infoItem.setInfoText( item );

        convertView.setTag( KIND_INFO_ITEM );

        return convertView;
    }

    // inflates the hotline item
    private static View inflateHotlineView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a view tagged KIND_HOTLINE or inflates list_hotline, then binds the item to the
        // HotlineItem.
        HotlineItem hotlineItem = null;

        if ( isValidViewInstance( convertView, KIND_HOTLINE ) )
        {
            hotlineItem = ( HotlineItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_hotline, null );
        }

        hotlineItem = ( HotlineItem ) convertView;
        hotlineItem.setTableItem( item );

        convertView.setTag( KIND_HOTLINE );

        return convertView;
    }

    // inflates the subline item
    private static View inflateSublineView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Subline rows follow the hotline's steps but use SublineItem, list_subline and
        // KIND_SUBLINE.
        SublineItem hotlineItem = null;

        if ( isValidViewInstance( convertView, KIND_SUBLINE ) )
        {
            hotlineItem = ( SublineItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_subline, null );
        }

        hotlineItem = ( SublineItem ) convertView;
        hotlineItem.setTableItem( item );

        convertView.setTag( KIND_SUBLINE );

        return convertView;
    }

    // inflates the link item
    private static View inflateLinkItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged LinkItem or inflates list_link before binding.
        LinkItem linkItem = null;

        if ( isValidViewInstance( convertView, KIND_LINK ) )
        {
            linkItem = ( LinkItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_link, null );
        }

        linkItem = ( LinkItem ) convertView;
        linkItem.setTableItem( item );

        convertView.setTag( KIND_LINK );

        return convertView;
    }

    // inflate headline item
    private static View inflateHeadlineItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Headline rows bind the item first and then apply an optional color read from the item.
        HeadLineItem headLineItem = null;

        if ( isValidViewInstance( convertView, KIND_HEADLINE ) )
        {
            headLineItem = ( HeadLineItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_headline, null );
        }

        headLineItem = ( HeadLineItem ) convertView;
        headLineItem.setTableItem( item );

        // The Color property is read as an int after binding, so setColor, when it runs, always
        // comes after setTableItem.
        int color = item.getInt( TableItemProperty.Color );
        TextView text = ( TextView ) convertView.findViewById( R.id.textHeadline );

        // Zero is treated as no color, so setColor is skipped and a recycled headline shows
        // whatever color it has after setTableItem. As a consequence 0x00000000, fully transparent
        // black, cannot be requested this way, while any other ARGB value such as 0xFF003366 is
        // passed on.
        if ( color != 0 )
        {
            headLineItem.setColor( color );
        }

        convertView.setTag( KIND_HEADLINE );

        return convertView;
    }

    // inflate headline item without spacing
    private static View inflateHeadlineNoSpacingItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Same flow as the spaced headline, with list_headline_no_spacing and
        // HeadLineNoSpacingItem.
        HeadLineNoSpacingItem headLineItem = null;

        if ( isValidViewInstance( convertView, KIND_HEADLINE_NO_SPACING ) )
        {
            headLineItem = ( HeadLineNoSpacingItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_headline_no_spacing, null );
        }

        headLineItem = ( HeadLineNoSpacingItem ) convertView;
        headLineItem.setTableItem( item );

        int color = item.getInt( TableItemProperty.Color );
        TextView text = ( TextView ) convertView.findViewById( R.id.textHeadline );

        // As with the spaced headline, a zero color leaves setColor uncalled.
        if ( color != 0 )
        {
            headLineItem.setColor( color );
        }

        convertView.setTag( KIND_HEADLINE_NO_SPACING );

        return convertView;
    }

    // inflate home news
    private static View inflateHomeNewsView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged HomeNewsItem or inflates list_home_news, then binds the item.
        HomeNewsItem homeNewsItem = null;

        if ( isValidViewInstance( convertView, KIND_HOME_NEWS ) )
        {
            homeNewsItem = ( HomeNewsItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_home_news, null );
        }

        homeNewsItem = ( HomeNewsItem ) convertView;
        homeNewsItem.setTableItem( item );

        convertView.setTag( KIND_HOME_NEWS );

        return convertView;
    }

    // inflates the travel info item
    private static View inflateTravelInfoView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Travel info rows are layout-only: list_travel_info is inflated when needed and tagged,
        // and the item is not handed to the view.
        if ( !isValidViewInstance( convertView, KIND_TRAVEL_INFO ) )
        {
            convertView = ( TravelInfoItem ) inflater.inflate( R.layout.list_travel_info, null );
        }

        convertView.setTag( KIND_TRAVEL_INFO );

        return convertView;
    }

    // inflates the passenger info item
    private static View inflatePassengerInfoView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Passenger info rows are built the same way from list_passenger_info, without any item
        // binding.
        if ( !isValidViewInstance( convertView, KIND_PASSENGER_INFO ) )
        {
            convertView = ( PassengerInfoItem ) inflater.inflate( R.layout.list_passenger_info, null );
        }

        convertView.setTag( KIND_PASSENGER_INFO );

        return convertView;
    }

    // inflates the control point terminal view
    private static View inflateControlPointTerminalItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Terminal rows bind the item and then paint a background taken from the item's Color
        // property.
        ControlPointTerminalItem controlPointTerminalItem = null;

        if ( isValidViewInstance( convertView, KIND_CONTROL_POINT_TERMINAL ) )
        {
            controlPointTerminalItem = ( ControlPointTerminalItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_control_point_terminal, null );
        }

        controlPointTerminalItem = ( ControlPointTerminalItem ) convertView;
        controlPointTerminalItem.setTableItem( item );

        // set color
        int color = item.getInt( TableItemProperty.Color );

        // The layout must contain a LinearLayout with id controlPointTerminalBackground, because
        // findViewById returns null when it is absent and the next call would then throw.
        LinearLayout layout = ( LinearLayout ) convertView.findViewById( R.id.controlPointTerminalBackground );
        // Unlike the headline helpers there is no zero check: an item with color 0 gets a fully
        // transparent background, while a value such as 0xFFCC0000 paints opaque red. The color is
        // applied on every call, so a recycled row gets the current item's background.
        layout.setBackgroundColor( color );

        convertView.setTag( KIND_CONTROL_POINT_TERMINAL );

        return convertView;
    }

    // inflates a spacing item
    private static View inflateSpacingItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Spacing rows carry no content; the item only supplies their height.
        if ( !isValidViewInstance( convertView, KIND_SPACING ) )
        {
            convertView = ( SpacingItem ) inflater.inflate( R.layout.list_spacing, null );
        }

        // The Spacing property is read as a whole number of density-independent pixels.
        int spacing = item.getInt( TableItemProperty.Spacing );
        // list_spacing must hold a LinearLayout with id spacing that already has LayoutParams,
        // since the height is written straight into them.
        LinearLayout spacingView = ( LinearLayout ) convertView.findViewById( R.id.spacing );

        // convert dp to pixels
        final float scale = convertView.getContext().getResources().getDisplayMetrics().density;
        // Multiplying by the display density converts dp to pixels, and adding 0.5 before the int
        // cast rounds to the nearest pixel for non-negative values. For example 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, cast to 26; 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
        // A spacing of 0 yields 0 pixels.
        int pixels = ( int ) ( ( spacing * scale ) + 0.5f );

        // The height is overwritten on every call, so a recycled spacing view takes the new item's
        // size instead of the old one.
        spacingView.getLayoutParams().height = pixels;

        convertView.setTag( KIND_SPACING );

        return convertView;
    }

    // inflates a spacing watchlist item
    private static View inflateSpacingWatchlistItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Same sizing as the plain spacing row, using list_spacing_watchlist and its own tag; that
        // layout must also contain a LinearLayout with id spacing.
        if ( !isValidViewInstance( convertView, KIND_SPACING_WATCHLIST ) )
        {
            convertView = ( SpacingWatchlistItem ) inflater.inflate( R.layout.list_spacing_watchlist, null );
        }

        int spacing = item.getInt( TableItemProperty.Spacing );
        LinearLayout spacingView = ( LinearLayout ) convertView.findViewById( R.id.spacing );

        // convert dp to pixels
        final float scale = convertView.getContext().getResources().getDisplayMetrics().density;
        // Rounded exactly as in inflateSpacingItemView: a 12 dp spacing at density 2.0 becomes 24
        // + 0.5 = 24.5, cast down to 24 pixels.
        int pixels = ( int ) ( ( spacing * scale ) + 0.5f );

        spacingView.getLayoutParams().height = pixels;

        convertView.setTag( KIND_SPACING_WATCHLIST );

        return convertView;
    }

    // inflates the control point item
    private static View iflateControlPointItemView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reached from the ControlPoint kind; reuses a tagged ControlPointItem or inflates
        // list_control_point, and unlike the terminal variant sets no background color.
        ControlPointItem controlPointItem = null;

        if ( isValidViewInstance( convertView, KIND_CONTROL_POINT ) )
        {
            controlPointItem = ( ControlPointItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_control_point, null );
        }

        controlPointItem = ( ControlPointItem ) convertView;
        controlPointItem.setTableItem( item );

        convertView.setTag( KIND_CONTROL_POINT );

        return convertView;
    }

    // inflate news icon
    private static View inflateNewsIconItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // News icon rows are layout-only: list_news_icon is inflated when the tag test fails and
        // the item is not passed in, whereas the mutable news icon further down is bound.
        if ( !isValidViewInstance( convertView, KIND_NEWS_ICON ) )
        {
            convertView = ( NewsIconItem ) inflater.inflate( R.layout.list_news_icon, null );
        }

        convertView.setTag( KIND_NEWS_ICON );

        return convertView;
    }

    // inflate description item
    private static View inflateDescriptionItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged DescriptionItem or inflates list_description, then binds; the blue, HTML
        // and headline description kinds each have separate tags.
        DescriptionItem descriptionItem = null;

        if ( isValidViewInstance( convertView, KIND_DESCRIPTION_ITEM ) )
        {
            descriptionItem = ( DescriptionItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_description, null );
        }

        descriptionItem = ( DescriptionItem ) convertView;
        descriptionItem.setTableItem( item );

        convertView.setTag( KIND_DESCRIPTION_ITEM );

        return convertView;
    }

    // inflate the html description item
    private static View inflateDescriptionHTMLItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged DescriptionHTMLItem or inflates list_description_html before binding.
        DescriptionHTMLItem descriptionItem = null;

        if ( isValidViewInstance( convertView, KIND_DESCRIPTION_HTML_ITEM ) )
        {
            descriptionItem = ( DescriptionHTMLItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_description_html, null );
        }

        descriptionItem = ( DescriptionHTMLItem ) convertView;
        descriptionItem.setTableItem( item );

        convertView.setTag( KIND_DESCRIPTION_HTML_ITEM );

        return convertView;
    }

    // inflate more headline
    private static View inflateMoreHeadlineItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged MoreHeadline or inflates list_more_headline, then binds the item.
        MoreHeadline moreHeadline = null;

        if ( isValidViewInstance( convertView, KIND_MORE_HEADLINE_ITEM ) )
        {
            moreHeadline = ( MoreHeadline ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_more_headline, null );
        }

        moreHeadline = ( MoreHeadline ) convertView;
        moreHeadline.setTableItem( item );

        convertView.setTag( KIND_MORE_HEADLINE_ITEM );

        return convertView;
    }

    // inflate news item
    private static View inflateNewsItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // NewsItem rows come from list_news_item; a HomeNewsItem view carries KIND_HOME_NEWS and
        // so is never recycled here.
        NewsItem newsItem = null;

        if ( isValidViewInstance( convertView, KIND_NEWS_ITEM ) )
        {
            newsItem = ( NewsItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_news_item, null );
        }

        newsItem = ( NewsItem ) convertView;
        newsItem.setTableItem( item );

        convertView.setTag( KIND_NEWS_ITEM );

        return convertView;
    }

    // inflate level item
    private static View inflateLevelItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged LevelItem or inflates list_level_item before binding.
        LevelItem levelItem = null;

        if ( isValidViewInstance( convertView, KIND_LEVEL_ITEM ) )
        {
            levelItem = ( LevelItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_level_item, null );
        }

        levelItem = ( LevelItem ) convertView;
        levelItem.setTableItem( item );

        convertView.setTag( KIND_LEVEL_ITEM );

        return convertView;
    }

    // inflate airport item
    private static View inflateAirportItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged AirportItem or inflates list_airport_item before binding.
        AirportItem airportItem = null;

        if ( isValidViewInstance( convertView, KIND_AIRPORT_ITEM ) )
        {
            airportItem = ( AirportItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_airport_item, null );
        }

        airportItem = ( AirportItem ) convertView;
        airportItem.setTableItem( item );

        convertView.setTag( KIND_AIRPORT_ITEM );

        return convertView;
    }

    // inflate contact item
    private static View inflateContactItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged ContactItem or inflates list_contact_item before binding.
        ContactItem contactItem = null;

        if ( isValidViewInstance( convertView, KIND_CONTACT_ITEM ) )
        {
            contactItem = ( ContactItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_contact_item, null );
        }

        contactItem = ( ContactItem ) convertView;
        contactItem.setTableItem( item );

        convertView.setTag( KIND_CONTACT_ITEM );

        return convertView;
    }

    // inflate airline item
    private static View inflateAirlineItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reached from the AirlineItem kind; the IKAirline kind uses a different class, layout and
        // tag.
        AirlineItem airlineItem = null;

        if ( isValidViewInstance( convertView, KIND_AIRLINE_ITEM ) )
        {
            airlineItem = ( AirlineItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_airline_item, null );
        }

        airlineItem = ( AirlineItem ) convertView;
        airlineItem.setTableItem( item );

        convertView.setTag( KIND_AIRLINE_ITEM );

        return convertView;
    }

    // inflate poi item
    private static View inflatePOIItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged POIItem or inflates list_poi_item; map POI and POI key value rows are
        // separate kinds with their own tags.
        POIItem poiItem = null;

        if ( isValidViewInstance( convertView, KIND_POI_ITEM ) )
        {
            poiItem = ( POIItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_poi_item, null );
        }

        poiItem = ( POIItem ) convertView;
        poiItem.setTableItem( item );

        convertView.setTag( KIND_POI_ITEM );

        return convertView;
    }

    // inflate old flight item
    private static View inflateOldFlightItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Serves the OldFlight kind, inflating list_old_flight_item and casting it to
        // FLightOldItem when no tagged view is available.
        FLightOldItem oldFlight = null;

        if ( isValidViewInstance( convertView, KIND_FLIGHT_OLD_ITEM ) )
        {
            oldFlight = ( FLightOldItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_old_flight_item, null );
        }

        oldFlight = ( FLightOldItem ) convertView;
        oldFlight.setTableItem( item );

        convertView.setTag( KIND_FLIGHT_OLD_ITEM );

        return convertView;
    }

    // inflate teaser list item
    private static View inflateTeaserListItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged TeaserListItem or inflates list_teaser_list_item before binding.
        TeaserListItem teaser = null;

        if ( isValidViewInstance( convertView, KIND_TEASER_LIST_ITEM ) )
        {
            teaser = ( TeaserListItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_teaser_list_item, null );
        }

        teaser = ( TeaserListItem ) convertView;
        teaser.setTableItem( item );

        convertView.setTag( KIND_TEASER_LIST_ITEM );

        return convertView;
    }

    // inflate image grid 1x1
    private static View inflateImageGrid1x1Item( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses ImageGrid1x1Item views tagged KIND_IMAGE_GRID_1x1, otherwise inflates
        // list_image_grid_1x1, then binds the item.
        ImageGrid1x1Item grid = null;

        if ( isValidViewInstance( convertView, KIND_IMAGE_GRID_1x1 ) )
        {
            grid = ( ImageGrid1x1Item ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_image_grid_1x1, null );
        }

        grid = ( ImageGrid1x1Item ) convertView;
        grid.setTableItem( item );

        convertView.setTag( KIND_IMAGE_GRID_1x1 );

        return convertView;
    }

    // inflate teaser v2 1x1
    private static View inflateImageTeaser1x1Item( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Teaser rows take their views from element_teaserv2item1x1 rather than a list_ layout;
        // reuse still depends on the KIND_TEASER_V2_1x1 tag.
        TeaserV2Item1x1 grid = null;

        if ( isValidViewInstance( convertView, KIND_TEASER_V2_1x1 ) )
        {
            grid = ( TeaserV2Item1x1 ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.element_teaserv2item1x1, null );
        }

        convertView.getClass().toString();

        grid = ( TeaserV2Item1x1 ) convertView;
        // The item is bound after the cast on both paths, as in the other bound helpers.
        grid.setTableItem( item );

        convertView.setTag( KIND_TEASER_V2_1x1 );

        return convertView;
    }

    // inflate teaser v2 2x1
    private static View inflateImageTeaser2x1Item( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Counterpart of the 1x1 teaser, using element_teaserv2item2x1 and KIND_TEASER_V2_2x1.
        TeaserV2Item2x1 grid = null;

        if ( isValidViewInstance( convertView, KIND_TEASER_V2_2x1 ) )
        {
            grid = ( TeaserV2Item2x1 ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.element_teaserv2item2x1, null );
        }

        grid = ( TeaserV2Item2x1 ) convertView;
        grid.setTableItem( item );

        convertView.setTag( KIND_TEASER_V2_2x1 );

        return convertView;
    }

    // inflate Text Image Grid Item
    private static View inflateTextImageGridItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Serves the TextImageGrid kind; the text-first layout list_text_image_grid_item goes with
        // KIND_TEXT_IMAGE_ITEM, not with the image-text tag.
        TextImageGridItem grid = null;

        if ( isValidViewInstance( convertView, KIND_TEXT_IMAGE_ITEM ) )
        {
            grid = ( TextImageGridItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_text_image_grid_item, null );
        }

        grid = ( TextImageGridItem ) convertView;
        grid.setTableItem( item );

        convertView.setTag( KIND_TEXT_IMAGE_ITEM );

        return convertView;
    }

    // inflate Image Text Grid Item
    private static View inflateImageTextGridItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Serves the ImageTextGrid kind with list_image_text_item and KIND_IMAGE_TEXT_ITEM.
        ImageTextGridItem grid = null;

        if ( isValidViewInstance( convertView, KIND_IMAGE_TEXT_ITEM ) )
        {
            grid = ( ImageTextGridItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_image_text_item, null );
        }

        grid = ( ImageTextGridItem ) convertView;
        grid.setTableItem( item );

        convertView.setTag( KIND_IMAGE_TEXT_ITEM );

        return convertView;
    }

    // inflates the home list item
    private static View inflateHomeListItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged HomeListItem or inflates list_home_list_item before binding.
        HomeListItem list = null;

        if ( isValidViewInstance( convertView, KIND_HOME_LIST_ITEM ) )
        {
            list = ( HomeListItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_home_list_item, null );
        }

        list = ( HomeListItem ) convertView;
        list.setTableItem( item );

        convertView.setTag( KIND_HOME_LIST_ITEM );

        return convertView;
    }

    // inflate settings item
    private static View inflateSettingsItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged SettingsItem or inflates list_settings_item before binding.
        SettingsItem settings = null;

        if ( isValidViewInstance( convertView, KIND_SETTINGS_ITEM ) )
        {
            settings = ( SettingsItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_settings_item, null );
        }

        settings = ( SettingsItem ) convertView;
        settings.setTableItem( item );

        convertView.setTag( KIND_SETTINGS_ITEM );

        return convertView;
    }

    // inflate a poi key value item
    private static View inflatePOIKeyValueitem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reached from the POIKeyValue kind; reuses a tagged POIKeyValueItem or inflates
        // list_poi_key_value_item.
        POIKeyValueItem pkvItem = null;

        if ( isValidViewInstance( convertView, KIND_POI_KEY_VALUE_ITEM ) )
        {
            pkvItem = ( POIKeyValueItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_poi_key_value_item, null );
        }

        pkvItem = ( POIKeyValueItem ) convertView;
        pkvItem.setTableItem( item );

        convertView.setTag( KIND_POI_KEY_VALUE_ITEM );

        return convertView;
    }

    // inflates a dialog item
    private static View inflateDialogItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged DialogItem or inflates list_dialog_item before binding.
        DialogItem dialogItem = null;

        if ( isValidViewInstance( convertView, KIND_DIALOG_ITEM ) )
        {
            dialogItem = ( DialogItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_dialog_item, null );
        }

        dialogItem = ( DialogItem ) convertView;
        dialogItem.setTableItem( item );

        convertView.setTag( KIND_DIALOG_ITEM );

        return convertView;
    }

    // inflate update in progress item
    private static View inflateUpdateInProgressItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // The update-in-progress row is layout-only: list_update_in_progress_item is inflated when
        // needed, and the item is not read.
        if ( !isValidViewInstance( convertView, KIND_UPDATE_IN_PROGRESS_ITEM ) )
        {
            convertView = ( UpdateInProgressItem ) inflater.inflate( R.layout.list_update_in_progress_item, null );
        }

        convertView.setTag( KIND_UPDATE_IN_PROGRESS_ITEM );

        return convertView;
    }

    // inflates a FlightPlanHeaderItem
    private static View inflateFlightPlanHeaderItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged FlightPlanHeaderItem or inflates list_flight_plan_header_item, then
        // binds.
        FlightPlanHeaderItem headerItem = null;

        if ( isValidViewInstance( convertView, KIND_FLIGHT_PLAN_HEADER_ITEM ) )
        {
            headerItem = ( FlightPlanHeaderItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_flight_plan_header_item, null );
        }

        headerItem = ( FlightPlanHeaderItem ) convertView;
        headerItem.setTableItem( item );

        convertView.setTag( KIND_FLIGHT_PLAN_HEADER_ITEM );

        return convertView;
    }

    // inflates a one picture item
    private static View inflateOnePictureItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reached from the OneImageItem kind; reuses a tagged view or inflates
        // list_one_picture_item as an OnePictureItem.
        OnePictureItem oneItem = null;

        if ( isValidViewInstance( convertView, KIND_ONE_PICTURE_ITEM ) )
        {
            oneItem = ( OnePictureItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_one_picture_item, null );
        }

        oneItem = ( OnePictureItem ) convertView;
        oneItem.setTableItem( item );

        convertView.setTag( KIND_ONE_PICTURE_ITEM );

        return convertView;
    }

    // inflates a my fra item
    private static View inflateMyFraItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged MyFraItem or inflates list_my_fra_item before binding.
        MyFraItem myFraItem = null;

        if ( isValidViewInstance( convertView, KIND_MY_FRA_ITEM ) )
        {
            myFraItem = ( MyFraItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_my_fra_item, null );
        }

        myFraItem = ( MyFraItem ) convertView;
        myFraItem.setTableItem( item );

        convertView.setTag( KIND_MY_FRA_ITEM );

        return convertView;
    }

    // inflate product item
    private static View inflateProductItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged ProductItem or inflates list_product_item before binding.
        ProductItem productItem = null;

        if ( isValidViewInstance( convertView, KIND_PRODUCT_ITEM ) )
        {
            productItem = ( ProductItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_product_item, null );
        }

        productItem = ( ProductItem ) convertView;
        productItem.setTableItem( item );

        convertView.setTag( KIND_PRODUCT_ITEM );

        return convertView;
    }

    // inflates a search section item item
    private static View inflateSearchSectionItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Search section rows are separate from the search field: they use SearchSectionItem,
        // list_search_section_item and their own tag.
        SearchSectionItem searchSectionItem = null;

        if ( isValidViewInstance( convertView, KIND_SEARCH_SECTION_ITEM ) )
        {
            searchSectionItem = ( SearchSectionItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_search_section_item, null );
        }

        searchSectionItem = ( SearchSectionItem ) convertView;
        searchSectionItem.setTableItem( item );

        convertView.setTag( KIND_SEARCH_SECTION_ITEM );

        return convertView;
    }

    // inflate map poi item
    private static View inflateMapPOIItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged MapPOIItem or inflates list_map_poi_item before binding.
        MapPOIItem poiItem = null;

        if ( isValidViewInstance( convertView, KIND_MAP_POI_ITEM ) )
        {
            poiItem = ( MapPOIItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_map_poi_item, null );
        }

        poiItem = ( MapPOIItem ) convertView;
        poiItem.setTableItem( item );

        convertView.setTag( KIND_MAP_POI_ITEM );

        return convertView;
    }

    // inflate ik glossary item
    private static View inflateIKGlossaryItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged IKGlossaryItem or inflates list_ik_glossary_item before binding.
        IKGlossaryItem glossaryItem = null;

        if ( isValidViewInstance( convertView, KIND_IK_GLOSSARY_ITEM ) )
        {
            glossaryItem = ( IKGlossaryItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_ik_glossary_item, null );
        }

        glossaryItem = ( IKGlossaryItem ) convertView;
        glossaryItem.setTableItem( item );

        convertView.setTag( KIND_IK_GLOSSARY_ITEM );

        return convertView;
    }

    // inflate information item
    private static View inflateIKInformationItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses views tagged KIND_IK_INFOROMATION_ITEM or inflates list_ik_information_item, then
        // binds the IKInformationItem.
        IKInformationItem informationItem = null;

        if ( isValidViewInstance( convertView, KIND_IK_INFOROMATION_ITEM ) )
        {
            informationItem = ( IKInformationItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_ik_information_item, null );
        }

        informationItem = ( IKInformationItem ) convertView;
        informationItem.setTableItem( item );

        convertView.setTag( KIND_IK_INFOROMATION_ITEM );

        return convertView;
    }

    // inflate the ik aircraft item
    private static View inflateIKAircraftItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged IKAircraftItem or inflates list_ik_aircraft_item before binding.
        IKAircraftItem aircraftItem = null;

        if ( isValidViewInstance( convertView, KIND_IK_AIRCRAFT_ITEM ) )
        {
            aircraftItem = ( IKAircraftItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_ik_aircraft_item, null );
        }

        aircraftItem = ( IKAircraftItem ) convertView;
        aircraftItem.setTableItem( item );

        convertView.setTag( KIND_IK_AIRCRAFT_ITEM );

        return convertView;
    }

    // inflate the ik service item
    private static View inflateIKServiceItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged IKServiceItem or inflates list_ik_service_item before binding.
        IKServiceItem serviceItem = null;

        if ( isValidViewInstance( convertView, KIND_IK_SERVICE_ITEM ) )
        {
            serviceItem = ( IKServiceItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_ik_service_item, null );
        }

        serviceItem = ( IKServiceItem ) convertView;
        serviceItem.setTableItem( item );

        convertView.setTag( KIND_IK_SERVICE_ITEM );

        return convertView;
    }

    // inflate the ik airline item
    private static View inflateIKAirlineItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reached from the IKAirline kind; its tag KIND_IK_AIRLINE_ITEM keeps these rows apart
        // from the plain AirlineItem rows.
        IKAirlineItem airlineItem = null;

        if ( isValidViewInstance( convertView, KIND_IK_AIRLINE_ITEM ) )
        {
            airlineItem = ( IKAirlineItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_ik_airline_item, null );
        }

        airlineItem = ( IKAirlineItem ) convertView;
        airlineItem.setTableItem( item );

        convertView.setTag( KIND_IK_AIRLINE_ITEM );

        return convertView;
    }

    // inflate one line item
    private static View inflateOneLineItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged OneLineItem or inflates list_one_line_item; the button variant has its
        // own tag and layout.
        OneLineItem oneLineItem = null;

        if ( isValidViewInstance( convertView, KIND_ONE_LINE_ITEM ) )
        {
            oneLineItem = ( OneLineItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_one_line_item, null );
        }

        oneLineItem = ( OneLineItem ) convertView;
        oneLineItem.setTableItem( item );

        convertView.setTag( KIND_ONE_LINE_ITEM );

        return convertView;
    }

    // inflate one line item with button
    private static View inflateOneLineItemButton( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged OneLineItemButton or inflates list_one_line_item_button before binding.
        OneLineItemButton oneLineItem = null;

        if ( isValidViewInstance( convertView, KIND_ONE_LINE_ITEM_BUTTON ) )
        {
            oneLineItem = ( OneLineItemButton ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_one_line_item_button, null );
        }

        oneLineItem = ( OneLineItemButton ) convertView;
        oneLineItem.setTableItem( item );

        convertView.setTag( KIND_ONE_LINE_ITEM_BUTTON );

        return convertView;
    }

    // inflate blue description item
    private static View inflateDescriptionBlueItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged DescriptionBlueItem or inflates list_description_blue before binding.
        DescriptionBlueItem descriptionItem = null;

        if ( isValidViewInstance( convertView, KIND_DESCRIPTION_BLUE_ITEM ) )
        {
            descriptionItem = ( DescriptionBlueItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_description_blue, null );
        }

        descriptionItem = ( DescriptionBlueItem ) convertView;
        descriptionItem.setTableItem( item );

        convertView.setTag( KIND_DESCRIPTION_BLUE_ITEM );

        return convertView;
    }

    // inflate only text item
    private static View inflateOnlyTextItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged OnlyTextItem or inflates list_only_text before binding.
        OnlyTextItem onlyTextItem = null;

        if ( isValidViewInstance( convertView, KIND_ONLY_TEXT_ITEM ) )
        {
            onlyTextItem = ( OnlyTextItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_only_text, null );
        }

        onlyTextItem = ( OnlyTextItem ) convertView;
        onlyTextItem.setTableItem( item );

        convertView.setTag( KIND_ONLY_TEXT_ITEM );

        return convertView;
    }

    // inflate map detail item
    private static View inflateMapDetailItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Map detail rows are layout-only: list_map_detail is inflated when needed and tagged, and
        // the item is not passed to the MapDetailItem.
        if ( !isValidViewInstance( convertView, KIND_MAP_DETAIL_ITEM ) )
        {
            convertView = ( MapDetailItem ) inflater.inflate( R.layout.list_map_detail, null );
        }

        convertView.setTag( KIND_MAP_DETAIL_ITEM );

        return convertView;
    }

    // parking item
    private static View inflateParkingItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reached from the ParkingItem kind, yet builds an IKParkingItem from list_ik_parking_item
        // and tags it KIND_IK_PARKING_ITEM.
        IKParkingItem parkingItem = null;

        if ( isValidViewInstance( convertView, KIND_IK_PARKING_ITEM ) )
        {
            parkingItem = ( IKParkingItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_ik_parking_item, null );
        }

        parkingItem = ( IKParkingItem ) convertView;
        parkingItem.setTableItem( item );

        convertView.setTag( KIND_IK_PARKING_ITEM );

        return convertView;
    }

    // action seperator
    private static View inflateActionSeperatorItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Action separators are layout-only, inflated from list_action_seperator_item and tagged
        // without receiving the item.
        if ( !isValidViewInstance( convertView, KIND_ACTION_SEPERATOR_ITEM ) )
        {
            convertView = ( ActionSeperator ) inflater.inflate( R.layout.list_action_seperator_item, null );
        }

        convertView.setTag( KIND_ACTION_SEPERATOR_ITEM );

        return convertView;
    }

    // inflate mutable news icon
    private static View inflateMutableNewsIconItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged MutableNewsIcon or inflates list_mutable_news_icon, then binds, unlike
        // the plain news icon which takes no item.
        MutableNewsIcon mutableNewsIcon = null;

        if ( isValidViewInstance( convertView, KIND_MUTABLE_NEWS_ICON_ITEM ) )
        {
            mutableNewsIcon = ( MutableNewsIcon ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_mutable_news_icon, null );
        }

        mutableNewsIcon = ( MutableNewsIcon ) convertView;
        mutableNewsIcon.setTableItem( item );

        convertView.setTag( KIND_MUTABLE_NEWS_ICON_ITEM );

        return convertView;
    }

    // inflate description headline item
    private static View inflateDescriptionHeadlineItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged DescriptionHeadline or inflates list_description_headline before
        // binding.
        DescriptionHeadline descriptionHeadline = null;

        if ( isValidViewInstance( convertView, KIND_DESCRIPTION_HEADLINE_ITEM ) )
        {
            descriptionHeadline = ( DescriptionHeadline ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_description_headline, null );
        }

        descriptionHeadline = ( DescriptionHeadline ) convertView;
        descriptionHeadline.setTableItem( item );

        convertView.setTag( KIND_DESCRIPTION_HEADLINE_ITEM );

        return convertView;
    }

    // inflates show more item
    private static View inflateShowMoreItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged ShowMoreItem or inflates list_show_more before binding.
        ShowMoreItem showMoreItem = null;

        if ( isValidViewInstance( convertView, KIND_SHOW_MORE_ITEM ) )
        {
            showMoreItem = ( ShowMoreItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_show_more, null );
        }

        showMoreItem = ( ShowMoreItem ) convertView;
        showMoreItem.setTableItem( item );

        convertView.setTag( KIND_SHOW_MORE_ITEM );

        return convertView;
    }

    // inflate darksite warning item
    private static View inflateWarningItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Warning rows recycle only views tagged KIND_WARNING_ITEM, otherwise inflate
        // list_darksite_item into a DarksiteItem.
        DarksiteItem darkSiteItem = null;

        if ( isValidViewInstance( convertView, KIND_WARNING_ITEM ) )
        {
            darkSiteItem = ( DarksiteItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_darksite_item, null );
        }

        darkSiteItem = ( DarksiteItem ) convertView;
        darkSiteItem.setTableItem( item );

        convertView.setTag( KIND_WARNING_ITEM );

        return convertView;
    }

    // inflate darksite details item
    private static View inflateDarksiteDetailsItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged DarksiteDetailsItem or inflates list_darksite_details_item; a warning
        // row's view carries a different tag and is not reused here.
        DarksiteDetailsItem darkSiteItem = null;

        if ( isValidViewInstance( convertView, KIND_DARKSITE_DETAILS_ITEM ) )
        {
            darkSiteItem = ( DarksiteDetailsItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_darksite_details_item, null );
        }

        darkSiteItem = ( DarksiteDetailsItem ) convertView;
        darkSiteItem.setTableItem( item );

        convertView.setTag( KIND_DARKSITE_DETAILS_ITEM );

        return convertView;
    }

    // inflate choose location item
    private static View inflateChooseLocation( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged ChooseLocationItem or inflates list_choose_location_item before binding.
        ChooseLocationItem chooseItem = null;

        if ( isValidViewInstance( convertView, KIND_CHOOSE_LOCATION_ITEM ) )
        {
            chooseItem = ( ChooseLocationItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_choose_location_item, null );
        }

        chooseItem = ( ChooseLocationItem ) convertView;
        chooseItem.setTableItem( item );

        convertView.setTag( KIND_CHOOSE_LOCATION_ITEM );

        return convertView;
    }

    // inflate choose location seperator item
    private static View inflateChooseLocationSeperator( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged ChooseLocationSeperatorItem or inflates
        // list_choose_location_seperator_item; unlike the list separators, this one is bound to
        // the item.
        ChooseLocationSeperatorItem chooseItem = null;

        if ( isValidViewInstance( convertView, KIND_CHOOSE_LOCATION_SEPERATOR_ITEM ) )
        {
            chooseItem = ( ChooseLocationSeperatorItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_choose_location_seperator_item, null );
        }

        chooseItem = ( ChooseLocationSeperatorItem ) convertView;
        chooseItem.setTableItem( item );

        convertView.setTag( KIND_CHOOSE_LOCATION_SEPERATOR_ITEM );

        return convertView;
    }

    // inflate most read line item
    private static View inflateMostReadLine( LayoutInflater inflater, View convertView, TableItem item )
    {
        // GuideItemLine rows are built as MostReadLineItem views from list_guide_line_item and
        // tagged KIND_GUIDE_ITEM_LINE.
        MostReadLineItem chooseItem = null;

        if ( isValidViewInstance( convertView, KIND_GUIDE_ITEM_LINE ) )
        {
            chooseItem = ( MostReadLineItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_guide_line_item, null );
        }

        chooseItem = ( MostReadLineItem ) convertView;
        chooseItem.setTableItem( item );

        convertView.setTag( KIND_GUIDE_ITEM_LINE );

        return convertView;
    }

    // inflate most read single item
    private static View inflateMostReadSingleItem( LayoutInflater inflater, View convertView, TableItem item )
    {
        // MostReadSingleItem rows come from list_guide_single_item and carry
        // KIND_GUIDE_SINGLE_ITEM_LINE, so they never reuse a guide line view.
        MostReadSingleItem chooseItem = null;

        if ( isValidViewInstance( convertView, KIND_GUIDE_SINGLE_ITEM_LINE ) )
        {
            chooseItem = ( MostReadSingleItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_guide_single_item, null );
        }

        chooseItem = ( MostReadSingleItem ) convertView;
        chooseItem.setTableItem( item );

        convertView.setTag( KIND_GUIDE_SINGLE_ITEM_LINE );

        return convertView;
    }

    // inflate list section
    private static View inflateListSection( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a view tagged KIND_LIST_SECTIION or inflates list_section_item as a
        // ListSectionItem, then binds.
        ListSectionItem chooseItem = null;

        if ( isValidViewInstance( convertView, KIND_LIST_SECTIION ) )
        {
            chooseItem = ( ListSectionItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_section_item, null );
        }

        chooseItem = ( ListSectionItem ) convertView;
        chooseItem.setTableItem( item );

        convertView.setTag( KIND_LIST_SECTIION );

        return convertView;
    }

    // inflate empty watchlist
    private static View inflateWatchlistEmpty( LayoutInflater inflater, View convertView, TableItem item )
    {
        // The empty watchlist row is layout-only: list_watchlist_empty_item is inflated when
        // needed and the item is not passed in.
        if ( !isValidViewInstance( convertView, KIND_WATCHLIST_EMPTY ) )
        {
            convertView = ( WatchlistEmptyItem ) inflater.inflate( R.layout.list_watchlist_empty_item, null );
        }

        convertView.setTag( KIND_WATCHLIST_EMPTY );

        return convertView;
    }

    // inflate watchlist edit item
    private static View inflateWatchlistEdit( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged WatchlistEditItem or inflates list_watchlist_edit_item before binding.
        WatchlistEditItem chooseItem = null;

        if ( isValidViewInstance( convertView, KIND_WATCHLIST_EDIT ) )
        {
            chooseItem = ( WatchlistEditItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_watchlist_edit_item, null );
        }

        chooseItem = ( WatchlistEditItem ) convertView;
        chooseItem.setTableItem( item );

        convertView.setTag( KIND_WATCHLIST_EDIT );

        return convertView;
    }

    // inflate SasSpotItem
    private static View inflateSasSpot( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged SasSpotItem or inflates list_sas_spot before binding.
        SasSpotItem sasSpot = null;

        if ( isValidViewInstance( convertView, KIND_SAS_SPOT ) )
        {
            sasSpot = ( SasSpotItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_sas_spot, null );
        }

        sasSpot = ( SasSpotItem ) convertView;
        sasSpot.setTableItem( item );

        convertView.setTag( KIND_SAS_SPOT );

        return convertView;
    }

    // inflate additional results web view
    private static View inflateAdditionalResultsWebView( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged AdditionalResultsWebViewItem or inflates
        // list_additionalresultswebview_item, then binds the item.
        AdditionalResultsWebViewItem additionalResultsWebViewItem = null;

        if ( isValidViewInstance( convertView, KIND_ADDITIONAL_RESULTS_WEB_VIEW ) )
        {
            additionalResultsWebViewItem = ( AdditionalResultsWebViewItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_additionalresultswebview_item, null );
        }

        additionalResultsWebViewItem = ( AdditionalResultsWebViewItem ) convertView;
        additionalResultsWebViewItem.setTableItem( item );

        convertView.setTag( KIND_ADDITIONAL_RESULTS_WEB_VIEW );

        return convertView;
    }

    // inflate acc button
    private static View inflateAccButton( LayoutInflater inflater, View convertView, TableItem item )
    {
        // The accessibility button inflates core_list_acc_button, the one layout here with a core_
        // prefix, and is otherwise handled like every bound row.
        AccButtonItem accButtonItem = null;

        if ( isValidViewInstance( convertView, KIND_ACC_BUTTON_ITEM ) )
        {
            accButtonItem = ( AccButtonItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.core_list_acc_button, null );
        }

        accButtonItem = ( AccButtonItem ) convertView;
        accButtonItem.setTableItem( item );

        convertView.setTag( KIND_ACC_BUTTON_ITEM );

        return convertView;
    }

    // inflate member card
    private static View inflateMemberCard( LayoutInflater inflater, View convertView, TableItem item )
    {
        // Reuses a tagged MemberCardItem or inflates list_member_card, then binds the item and
        // tags the view KIND_MEMBER_CARD.
        MemberCardItem memberCardItem = null;

        if ( isValidViewInstance( convertView, KIND_MEMBER_CARD ) )
        {
            memberCardItem = ( MemberCardItem ) convertView;
        }
        else
        {
            convertView = inflater.inflate( R.layout.list_member_card, null );
        }

        memberCardItem = ( MemberCardItem ) convertView;
        memberCardItem.setTableItem( item );

        convertView.setTag( KIND_MEMBER_CARD );

        return convertView;
    }
}
