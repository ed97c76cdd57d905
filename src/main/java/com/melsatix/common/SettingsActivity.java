package com.melsatix.common;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AmpActivity implements PreferenceFragmentCompat.d_2 {
    @Override
    public boolean k(PreferenceFragmentCompat caller, Preference pref) {
        final Bundle args = pref.j();
        final Fragment fragment = W().u0().a(getClassLoader(), pref.l());
        fragment.J1(args);
        fragment.S1(caller, 0);

        // Replace the existing Fragment with the new Fragment
        W().p()
            .r(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            .p(ViewIds.FRAGMENT_CONTAINER, fragment)
            .g(pref.B().toString())
            .h();
        // The title follows the opened preference. The listener added in onCreate sets "Settings"
        // back once p0() reaches 0.
        d0().w(pref.B());
        return true;
    }

    @Override
    public boolean k0() {
        onBackPressed();
        return true;
    }


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        Log.d( "SettingsActivity", "onCreate" );
        super.onCreate( savedInstanceState );
        setContentView( LayoutIds.SETTINGS );

        // Skipped when state is restored, so that recreation does not add a second
        // SettingsFragment.
        if ( savedInstanceState == null ) {
            W().p().p( ViewIds.FRAGMENT_CONTAINER, new SettingsFragment() ).h();
        }

        Toolbar toolbar = ( Toolbar ) findViewById( ViewIds.TOOLBAR );
        m0( toolbar );
        d0().r( true );
        d0().u( true );

        W().l( new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if ( W().p0() == 0 ) {
                    d0().w( "Settings" );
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
