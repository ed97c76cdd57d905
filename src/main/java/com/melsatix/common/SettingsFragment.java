/*
 * Loads the preference screen, then writes the app version name and the amplifier connection state
 * into the version entry's summary on two lines. It hides the review entry while the editor is
 * locked.
 */
package com.melsatix.common;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences( Bundle savedInstanceState, String rootKey ) {
        setPreferencesFromResource( R.xml.PREFERENCES, rootKey );

        Preference version = findPreference( "version_key" );
        // Stays empty if the package lookup fails, so the summary then begins with just "Version
        // ".
        String appVersion = "";
        try {
            appVersion = getActivity().getPackageManager()
                            .getPackageInfo( getActivity().getPackageName(), 0 )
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
            if ( deviceName != null ) {
                // With a device name the line reads model, then " (v" plus the name in
                // parentheses; a null name shows the model alone.
                model += " (v" + deviceName + ")";
            }
            connected = model + " connected";
        }
        version.setSummary( "Version " + appVersion + "\n" + connected );
        Preference review = findPreference( "review_key" );

        // review_key is hidden only while the editor is locked.
        if ( !( ( BillingApp ) getActivity().getApplication() ).isEditorUnlocked() ) {
            review.setVisible( false );
        }
    }


}
