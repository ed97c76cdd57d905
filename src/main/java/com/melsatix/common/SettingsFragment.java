package com.melsatix.common;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void e2( Bundle savedInstanceState, String rootKey ) {
        m2( XmlIds.PREFERENCES, rootKey );

        Preference version = e( "version_key" );
        // Stays empty if the package lookup fails, which gives "Version " with no number.
        String appVersion = "";
        try {
            appVersion = t().getPackageManager()
                            .getPackageInfo( t().getPackageName(), 0 )
                            .versionName;
        } catch ( PackageManager.NameNotFoundException e ) {
        }

        AmpController controller = BillingApp.getAmpController();
        AmpModel ampModel = controller.getModel();
        String connected;
        if ( ampModel == AmpModel.NONE ) {
            connected = "No amplifier connected";
        } else {
            String deviceName = controller.getDeviceName();
            String model = ampModel.toString();
            // For example, a device name of "2.0" gives "<model> (v2.0) connected". With no name,
            // only the model is shown.
            if ( deviceName != null ) {
                model += " (v" + deviceName + ")";
            }
            connected = model + " connected";
        }
        version.s0( "Version " + appVersion + "\n" + connected );
        Preference review = e( "review_key" );

        // review_key gets w0(false) only while the editor is locked.
        if ( !( ( BillingApp ) t().getApplication() ).isEditorUnlocked() ) {
            review.w0( false );
        }
    }


}
