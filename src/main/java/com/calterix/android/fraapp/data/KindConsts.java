/*
 * Gathers the string identifiers for item kinds as public static fields, grouped by blank lines
 * into families such as map structures, flight-plan items, content categories, settings and
 * account entries, and information pages. The class holds no state beyond these strings and has no
 * methods, so callers read the fields directly and compare them against kind strings from their
 * data.
 */
package com.calterix.android.fraapp.data;

public class KindConsts {

    /**
     * None of these fields is final, so each can be reassigned at runtime and none is a
     * compile-time constant; a switch statement cannot use them as case labels.
     */
    public static String KindConsts_Terminal = "TERMINAL";
    public static String KindConsts_Passcontrol= "PASSCONTROL";
    /**
     * Holds the same value as KindConsts_IKAirline, so a kind matched against either field matches
     * both and the two cannot be told apart.
     */
    public static String KindConsts_Airline= "IKAIRLINE";

    public static String KindConsts_WebService = "WEBSERVICE";
    public static String KindConsts_GateArea= "GATEAREA";
    public static String KindConsts_Escalator= "ESCALATOR";
    public static String KindConsts_Stairs= "STAIRS";
    public static String KindConsts_Lift= "LIFT";

    public static String KindConsts_Building = "FRABUILDING";

    public static String KindConsts_Flightplan_Airport="FLIGHTPLAN_AIRPORT";
    public static String KindConsts_Flightplan_Airline="FLIGHTPLAN_AIRLINE";
    /**
     * The gate and check-in kinds have plain values without the flight-plan prefix the two fields
     * above carry.
     */
    public static String KindConsts_Flightplan_Gate="GATE";
    public static String KindConsts_Flightplan_CheckIn="CHECKIN";
    public static String KindConsts_QR= "QRCODE";
    public static String KindConsts_ControlPoint="FRA_CONTROLPOINT";
    public static String KindConsts_MapFilter= "MAPFILTER";
    public static String KindConsts_Location= "LOCATION";
    public static String KindConsts_Localization= "MEPLAN_LOCALIZATION";
    public static String KindConsts_AirportGuideItem = "AIRPORTGUIDEITEM";

    /**
     * The only value written in mixed case; a case-sensitive comparison must match it exactly as
     * written.
     */
    public static String KindConsts_AOEProduct= "AOEProduct";
    public static String KindConsts_AOECategory= "AOE_CATEGORY";
    public static String KindConsts_AOE_Subcategory="AOE_SUBCATEGORY";
    public static String KindConsts_TeaserV2= "TEASERV2";

    public static String KindConsts_Custom = "CUSTOM";
    public static String KindConsts_FavLevels="FAVLEVEL";
    public static String KindConsts_FavButton="FAVBUTTON";

    public static String KindConsts_MenuItem ="MENUITEM";
    public static String KindConsts_PlainUrl = "PLAINURL";

    public static String KindConsts_HomeButton = "HOMEBUTTON";
    public static String KindConsts_Versions = "FRAVERSION";
    public static String KindConsts_Hotline = "HOTLINE";

    public static String KindConsts_AOELINK ="AOELINK";
    public static String KindConsts_SocialLink = "SOCIAL";

    public static String KindConsts_OAuthInfo= "OAUTH2";
    public static String KindConsts_MyFra = "ACCOUNT";
    public static String KindConsts_SimulationStarts ="SIMULATION";

    public static String KindConsts_Whitelisting="WHITELISTING";
    public static String KindConsts_Onboarding="ONBOARDING";
    public static String KindConsts_Help="HELP";
    public static String KindConsts_SecurityCheck="SECURITYCHECK";

    public static String KindConsts_IKInformation="IKINFORMATION";
    public static String KindConsts_IKAirport="IKAIRPORT";
    public static String KindConsts_IKTravelInfo="IKTRAVELINFO";
    public static String KindConsts_IKParking="IKPARKING";
    public static String KindConsts_IKContact="IKCONTACT";
    /**
     * Shares its value with KindConsts_Airline, which is declared in the first group.
     */
    public static String KindConsts_IKAirline="IKAIRLINE";

    public static String KindConsts_IKService="IKSERVICE";
    public static String KindConsts_IKGlossary="IKGLOSSARY";
    public static String KindConsts_IKArticle="IKARTICLE";

    public static String KindConsts_IKAircraft="IKAIRCRAFT";
    public static String KindConsts_IKAppConfig ="IKAPPCONFIG";

    public static String KindConsts_IKPassengerinfo="IKPASSENGERINFO";
    public static String KindConsts_Skyline="SKYLINE";

    public static String KindConsts_Panorama = "PANORAMA";
}
