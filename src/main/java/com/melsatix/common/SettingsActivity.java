/*
 * Hosts the settings preference screens in one fragment container. The root SettingsFragment is
 * added only on first creation, because the fragment manager restores it after a recreation.
 * Opening a nested preference screen replaces the container and pushes a back-stack entry named
 * after the preference title. Up navigation is routed to back, so both leave a nested screen the
 * same way.
 */
package com.melsatix.common;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AmpActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        final Bundle args = pref.getExtras();
        // pref.getFragment() must name a loadable Fragment class; instantiation throws otherwise.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);

        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            .replace(R.id.FRAGMENT_CONTAINER, fragment)
            .addToBackStack(pref.getTitle().toString())
            .commit();
        // The title follows the opened preference. The listener added in onCreate sets "Settings"
        // back once getBackStackEntryCount() reaches 0.
        getSupportActionBar().setTitle(pref.getTitle());
        // Returning true tells the caller the fragment switch was handled here.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        Log.d( "SettingsActivity", "onCreate" );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.SETTINGS );

        if ( savedInstanceState == null ) {
            // Skipped on recreation so the restored fragment is not replaced by a fresh one.
            getSupportFragmentManager().beginTransaction().replace( R.id.FRAGMENT_CONTAINER, new SettingsFragment() ).commit();
        }

        Toolbar toolbar = ( Toolbar ) findViewById( R.id.TOOLBAR );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );

        getSupportFragmentManager().addOnBackStackChangedListener( new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if ( getSupportFragmentManager().getBackStackEntryCount() == 0 ) {
                    getSupportActionBar().setTitle( "Settings" );
                }
            }
        } );
    }

    @Override
    protected void onDestroy() {
        Log.d( "SettingsActivity", "onDestroy" );
        super.onDestroy();
    }

}
