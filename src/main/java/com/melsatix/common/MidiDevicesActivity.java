/*
 * Builds the MIDI devices screen from its layout and sets its toolbar as the action bar with an up
 * arrow; the activity does nothing further of its own.
 */
package com.melsatix.common;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

public class MidiDevicesActivity extends AmpActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityMidiDevices);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
}
