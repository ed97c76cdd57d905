package com.melsatix.common;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

/**
 * Screen with only a toolbar set as action bar. Its content comes from the activityMidiDevices
 * layout.
 */
public class MidiDevicesActivity extends AmpActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityMidiDevices);

        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        d0().r(true);
        d0().u(true);
    }
}
