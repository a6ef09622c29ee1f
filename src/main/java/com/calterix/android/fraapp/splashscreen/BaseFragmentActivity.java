/*
 * Does the same job as BaseActivity for fragment-based screens. It loads local data when FRAData
 * is not loaded, installs the loader's non-null result as the shared instance, and relaunches the
 * launch activity with CLEAR_TOP when no TabsActivity exists. Unlike BaseActivity, it calls
 * loadFromLocal without first checking hasLocalFile and without catching exceptions.
 */
package com.calterix.android.fraapp.splashscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRADataLoader;
import com.calterix.android.fraapp.data.FRADataLoaderDelegate;
import com.calterix.android.fraapp.tabs.TabsActivity;

public abstract class BaseFragmentActivity extends FragmentActivity implements FRADataLoaderDelegate{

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
            // FRAData is reset before the relaunch, so the restarted launch activity sees an
            // unloaded instance.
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

        if( !(FRAData.getInstance().isLoaded()) ){


        FRADataLoader mDataLoader = new FRADataLoader(this,"", false, this);
        mDataLoader.loadFromLocal(true);
        }

        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onFRADataLoaded(FRAData finalInput) {
        // A null result leaves the current shared instance unchanged.
        if(finalInput == null)
            return;

        FRAData.setInstance(finalInput);

    }


}
