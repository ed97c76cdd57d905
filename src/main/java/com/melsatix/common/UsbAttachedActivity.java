/*
 * Forwards to the app's launcher activity whenever it is started. It looks the launcher class up
 * by name, starts it in a new task with clear-top and single-top flags so an existing instance on
 * top is reused, and finishes itself.
 */
package com.melsatix.common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class UsbAttachedActivity extends AppCompatActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        Log.d( "UsbAttachedActivity", "onCreate" );
        super.onCreate( savedInstanceState );
        String packageName = getPackageName();
        PackageManager packageManager = getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage( packageName );
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so one
        // must be declared.
        ComponentName component = launchIntent.getComponent();
        String className = component.getClassName();

        // Close this activity and start the app's launcher activity instead
        try {
            Class<?> activityClass = Class.forName( className );

            Intent msgIntent = new Intent( this, activityClass );
            msgIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            finish();
            startActivity( msgIntent );
        } catch ( ClassNotFoundException e ) {
        }
    }

    @Override
    public void onDestroy() {
        Log.d( "UsbAttachedActivity", "onDestroy" );
        super.onDestroy();
    }


}
