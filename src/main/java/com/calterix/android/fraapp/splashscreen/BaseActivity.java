/*
 * Makes sure the shared FRAData is present for plain activities that extend it. On create, if the
 * shared instance is not loaded and a local file exists, a loader reads that file. The loader
 * hands its result back through onFRADataLoaded, which installs it as the shared instance. On
 * start, if there is no TabsActivity instance, it resets FRAData, relaunches the package's launch
 * activity with CLEAR_TOP and finishes itself.
 */
package com.calterix.android.fraapp.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRADataLoader;
import com.calterix.android.fraapp.data.FRADataLoaderDelegate;
import com.calterix.android.fraapp.tabs.TabsActivity;

public abstract class BaseActivity extends Activity implements FRADataLoaderDelegate{

    String path ;
    String area ;
    @Override
    protected void onStart() {
        if(TabsActivity.getInstance()!= null) {

        }
        else {
            // restart the app's launch activity with CLEAR_TOP
            Context context = getBaseContext();
            Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
            FRAData.setInstance(new FRAData());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            // ends current
            finish();
        }
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try{

            // Any exception from the check or the load is only logged, so super.onCreate is still
            // reached.
            if( !(FRAData.getInstance().isLoaded()) ) {
                FRADataLoader mDataLoader = new FRADataLoader(this,"", false, this);

                if (mDataLoader.hasLocalFile()) {

                    mDataLoader.loadFromLocal(true);
                }
            }
         }
        catch (Exception e) {
            Log.d(getClass().toString(),"Caught error:"+ e.getMessage());

        }


        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFRADataLoaded(FRAData finalInput) {
        // A null result keeps whatever shared instance is already set.
        if(finalInput == null)
            return;

        FRAData.setInstance(finalInput);
    }
}
