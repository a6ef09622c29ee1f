/*
 * Builds a JSON report about the app and device and posts it as a form to one of two reporting
 * URLs. Report is the only entry point: it fills the common fields, and getDeviceId decides which
 * path follows, because creating a new installation id sets sendExtendedReport. That flag selects
 * the first-startup fields and the install URL. reportSent turns every later call into a no-op
 * while the class stays loaded, and the HTTP post runs through an ITaskMethod handed to
 * AsyncRunnable.
 */
package com.cytalin.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Wrapper {
	/**
	 * Sent as the separate requestVersion form field, next to the JSON in the data field.
	 */
	private static final String REQUEST_VERSION  = "3";

	private static final String REPORTURL_FIRSTSTARTUP    = "http://reports.example/server/Recorder/AppInstall";
	private static final String REPORTURL_STARTUP  = "http://reports.example/server/Recorder/AppStartup";
	private static final String DEBUG_TOAST        = "";
	private static final String APPSTORE_ID        = "Tencent";
	private static final String DEVELOPER_ID       = "devuser";
	private static final String SETTING_INSTALLATIONID = "installationid";
	/**
	 * Used as the SharedPreferences file name that holds the generated id under
	 * SETTING_INSTALLATIONID.
	 */
	private static final String INSTALLATION_FILENAME = "installation_id.dat";
	
	// fields on the JSON data element
	private static final String FIELD_ID               = "InstallationId"; 
	private static final String FIELD_ANDROID_ID       = "AndroidId"; 
	private static final String FIELD_APPVERSIONCODE   = "AppVersionCode";
	private static final String FIELD_APPVERSIONNAME   = "AppVersionName";
	private static final String FIELD_APPSTOREID       = "AppStore";
	private static final String FIELD_DEVELOPER        = "Developer";
	private static final String FIELD_OS               = "OSVersion";
	private static final String FIELD_LOCALE           = "Language";
	private static final String FIELD_DEVICE           = "Device";
	private static final String FIELD_COUNTRY          = "Country";
	private static final String FIELD_PACKAGENAME      = "PackageName";
	private static final String FIELD_APK_NAME         = "ApkName";
	
	/**
	 * Only getDeviceId sets this, when no id was stored yet, so Report must read it after calling
	 * getDeviceId.
	 */
	private static boolean sendExtendedReport = false;
	/**
	 * Set before any work is done, so a report that fails partway is not tried again.
	 */
	private static boolean reportSent = false;

	private static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	  
	private static String getApkName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.sourceDir;
	}


	/**
	 * Returns the stored id, or creates a random UUID on the first call, saves it and marks this
	 * run as a first startup. Because the id comes from app-private preferences, it survives
	 * restarts but not clearing app data.
	 */
	private static String getDeviceId(Context context) {
		SharedPreferences devicePrefs = context.getSharedPreferences(INSTALLATION_FILENAME, Context.MODE_PRIVATE);
		String result = devicePrefs.getString(SETTING_INSTALLATIONID, null);
		if (result == null) {
			result = UUID.randomUUID().toString().trim();
			SharedPreferences.Editor prefsEditor = devicePrefs.edit();
			prefsEditor.putString(SETTING_INSTALLATIONID, result);
			prefsEditor.apply();
			sendExtendedReport = true;
		}
		return result;
	}
	
	private static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	private static String getDeviceInfo() {
		return Build.MODEL;
	}
	
	private static String getLocale() {
		// Gives a three-letter language code such as "eng". It can throw if the locale has no such
		// code, and Report catches that and aborts the report.
		return Locale.getDefault().getISO3Language();
	}
	
	private static String getCountry() {
		// Gives a three-letter country code such as "USA", and has the same throwing case as
		// getLocale.
		return Locale.getDefault().getISO3Country();
	}
	
	private static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	private static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	private static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Runs only on the first startup and adds store, developer, country, device model, language,
	 * APK path and package name to the common fields.
	 */
	private static void populateFirstStartupReport(Context context, JSONObject reportObject) throws JSONException, PackageManager.NameNotFoundException {	
		reportObject.put(FIELD_APPSTOREID, APPSTORE_ID);
		reportObject.put(FIELD_DEVELOPER,  DEVELOPER_ID);	
		reportObject.put(FIELD_COUNTRY, getCountry());
		reportObject.put(FIELD_DEVICE, getDeviceInfo());
		reportObject.put(FIELD_LOCALE, getLocale());
		reportObject.put(FIELD_APK_NAME,         Wrapper.getApkName(context));
		reportObject.put(FIELD_PACKAGENAME,      Wrapper.getAppPackageName(context));
	}
	
	
	/**
	 * Leaves the object as it is, so a normal startup report carries only the five common fields.
	 */
	private static void populateStartupReport(Context context, JSONObject reportObject) {
		
	}
	
	private static void sendReport(final Context context, final JSONObject jsonData, final String url) {
		ITaskMethod r = new ITaskMethod() {
			@Override
			public void execute() {
			    HttpClient httpclient = new DefaultHttpClient();
			    HttpPost httppost = new HttpPost(url);
			    
			    try {
			        // Yields a URL-encoded body of the form requestVersion=3&data={...}, and the
			        // server's response is never read.
			        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			        nameValuePairs.add(new BasicNameValuePair("requestVersion", REQUEST_VERSION));
			        nameValuePairs.add(new BasicNameValuePair("data", jsonData.toString()));
			        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			        httpclient.execute(httppost);
			    } catch (Exception e) {
			    	// suppress exception
			    } finally {
			    	// Runs in finally so the client's connections are released whether the post
			    	// succeeds or throws.
			    	httpclient.getConnectionManager().shutdown();
			    }
			}
		};
		new AsyncRunnable().execute(r);
	}
	
	/**
	 * Needs a Context for preferences and package info. Only the first call per loaded class
	 * builds and sends a report.
	 */
	public static void Report(final Context context) {
		if(!reportSent) {
			reportSent = true;
			try {				
				if (!DEBUG_TOAST.trim().equals("")) {
					Toast.makeText(context, DEBUG_TOAST, Toast.LENGTH_LONG).show();
				}
				
				JSONObject reportObject = new JSONObject();
				// Must come before the sendExtendedReport checks, because this call is what sets
				// the flag.
				reportObject.put(FIELD_ID,               Wrapper.getDeviceId(context));
				reportObject.put(FIELD_APPVERSIONNAME,   Wrapper.getAppVersion(context));
				reportObject.put(FIELD_APPVERSIONCODE,   Wrapper.getAppVersionCode(context));
				reportObject.put(FIELD_OS,               Wrapper.getOSVersion());
				reportObject.put(FIELD_ANDROID_ID,       Wrapper.getAndroidId(context));
				if (sendExtendedReport) {
					populateFirstStartupReport(context, reportObject);
				}
				else {
					populateStartupReport(context, reportObject);
				}
							    
			    // send the report
			    sendReport(context, reportObject, sendExtendedReport ? REPORTURL_FIRSTSTARTUP : REPORTURL_STARTUP);
			} 
			catch (Exception e) {
				// Any failure while building the report ends up here, including a missing package,
				// a JSON error or a locale without a code. In that case nothing is sent, and
				// reportSent stays true.
				e.printStackTrace();
			}
		}
	}
}
