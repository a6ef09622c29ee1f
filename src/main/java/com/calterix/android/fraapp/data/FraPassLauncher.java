/*
 * Opens a pass in an external wallet app, or sends the user to that app's store page when it is
 * not installed, and builds the request URL for a member's pass from stored login settings.
 * launchPassWallet looks the wallet up by package name. If it is missing, the method either
 * returns or opens the store page with the pass URI as referrer. If it is present, the URI goes
 * with the pkpass MIME type straight to the wallet's detail activity. generateRequestUrlForUser
 * reads name, membership ID, status level and status date from FRASettings and appends each,
 * URL-encoded, as a query parameter on passUrl.
 */
package com.calterix.android.fraapp.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FraPassLauncher {


    /**
     * Base address that generateRequestUrlForUser prefixes to every request; it is public and
     * non-final, so callers can change it at runtime.
     */
    public static String passUrl = "https://pass-service.example/api/Passbook";

    public static void launchPassWallet(Context context, Uri uri, boolean loadAppStoreIfNeeded) {
        if (context != null)
        {
           PackageManager packageManager = context.getPackageManager();
           if (packageManager != null)
           {
                 Intent intent = new Intent();
                 // NEW_TASK lets startActivity work when the context is not an Activity.
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 intent.setAction(Intent.ACTION_VIEW);

                 // A null launch intent is the only test for whether the wallet app is installed.
                 Intent launchIntent = packageManager.getLaunchIntentForPackage("com.attidomobile.passwallet");
                 if (launchIntent == null)
                 {
                       //PassWallet not installed...
                       if(loadAppStoreIfNeeded)
                       {
                           String referredUrl = "";
                           try
                           {
                               // The pass URI rides along URL-encoded as a referrer parameter; if
                               // encoding fails, referredUrl stays empty and the store page opens
                               // without it.
                               referredUrl= "&referrer=" + URLEncoder.encode(uri.toString(),"UTF-8");
                           }
                           catch (UnsupportedEncodingException e)
                           {
                               e.printStackTrace();
                           }
                           try
                           {
                               intent.setData(Uri.parse("market://details?id=com.attidomobile.passwallet" + referredUrl));
                               context.startActivity(intent);
                           }
                           catch (ActivityNotFoundException anfe)
                           {
                               // Falls back to the web store page when no app handles the market
                               // scheme.
                               intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.attidomobile.passwallet" + referredUrl));
                               context.startActivity(intent);
                           }

                       }
                       // Returns whether or not the store was opened, so the pass itself is never
                       // shown in this branch.
                       return;
                 }

                 intent.setClassName("com.attidomobile.passwallet",
                         "com.attidomobile.passwallet.activity.TicketDetailActivity");
                 intent.addCategory(Intent.CATEGORY_BROWSABLE);
                 intent.setDataAndType(uri, "application/vnd.apple.pkpass");
                 context.startActivity(intent);
             }
        }
    }

    public static String generateRequestUrlForUser(Context context,String type){

        String memberName = FRASettings.getString(context,FRASettings.Settings_Oauth_UserName, "");
        String memberNumber = FRASettings.getString(context,FRASettings.Settings_Oauth_MembershipID, "");

        FRASettings.getString(context,FRASettings.Settings_Oauth_StatusModified, "");
        String validSince =FRASettings.getString(context,FRASettings.Settings_Oauth_StatusModified, "");
        if(validSince!=null && validSince.length() != 0)
        {
            // Expects a value of at least seven characters shaped like YYYY-MM-…: characters 2–3
            // and 5–6 give "YY/MM", and shorter input makes substring throw.
            validSince =  validSince.substring(2,4)+"/"+validSince.substring(5,7);
        }
        else
        {
            // encode turns this null into the literal text "null" in the URL.
            validSince =  null;
        }
        String statusId = FRASettings.getString(context,FRASettings.Settings_Oauth_StatusLevel, "");

        // URLEncoder encodes a space as '+', so a name "A B" is sent as memberName=A+B.
        String postData = passUrl+"?memberName="+encode(memberName)+"&memberNumber="+encode(memberNumber)+"&level="+encode(statusId)+"&validSince="+encode(validSince)+"&codeType="+encode(type);

        return postData;
    }

    /**
     * String.valueOf makes null input yield "null" instead of throwing; on encoding failure the
     * raw text is returned unencoded.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
