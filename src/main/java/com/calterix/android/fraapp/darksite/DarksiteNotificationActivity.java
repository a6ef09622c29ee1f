package com.calterix.android.fraapp.darksite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.calterix.android.fraapp.R;

/**
 * Dialog that tells of a dark-site event which has just become active. The caller puts the
 * DarksiteEvent under "event"; the dialog shows its headline and plain text, and closing it ends
 * the activity.
 */
public class DarksiteNotificationActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DarksiteEvent event = (DarksiteEvent) getIntent().getSerializableExtra("event");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(event.headline);
        builder.setMessage(event.plainBody);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.create().show();
    }
}
