/*
 * Lists the stored patch groups and returns the tapped one as the activity result. The group's
 * name goes in "selectedGroup", and the caller's "selectedPatches" list is passed back unchanged,
 * so a patch selection survives the trip through this screen. The floating button gives the list
 * view to AddGroupClickListener to add a group.
 */
package com.melsatix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Just get a group. No opinions about naming, patches or anything else.
 */

public class SelectGroupActivity extends AmpActivity {

    /**
     * Inflates a row only when the list has no recycled view to reuse. Each item is cast to
     * PatchGroup and shown with its name and a fixed group icon.
     */
    public class GroupAdapter extends ArrayAdapter {
        public GroupAdapter( Context context, ArrayList groups ) {
            super( context, 0, groups );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            if ( convertView == null ) {
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.GROUP_ROW, parent, false );
            }

            TextView textView = ( TextView ) convertView.findViewById( R.id.TEXT );
            ImageView imageView = ( ImageView ) convertView.findViewById( R.id.ICON );
            PatchGroup group = ( PatchGroup ) getItem( position );

            textView.setText( group.getName() );
            imageView.setImageResource( R.drawable.GROUP_ICON );
            return convertView;
        }
    }

    final GroupAdapter createAdapter() {
        ArrayList groups = BillingApp.getHotkeyStore().getGroups();
        return new GroupAdapter( this, groups );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.SELECT_GROUP );
        Toolbar toolbar = findViewById( R.id.TOOLBAR );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );

        final ListView listView = ( ListView ) findViewById( R.id.LIST );
        listView.setAdapter( createAdapter() );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The item at the clicked position is the PatchGroup the adapter holds for that
                // row.
                PatchGroup group = ( PatchGroup ) parent.getItemAtPosition( position );
                Intent resultIntent = new Intent();
                resultIntent.putExtra( "selectedGroup", group.getName() );
                // Copied from the launching intent; it is null if the caller supplied none.
                resultIntent.putStringArrayListExtra("selectedPatches", getIntent().getStringArrayListExtra("selectedPatches"));
                setResult( Activity.RESULT_OK, resultIntent );
                finish();
            }
        } );

        FloatingActionButton fab = ( FloatingActionButton ) findViewById( R.id.FAB );
        fab.setOnClickListener( new AddGroupClickListener( this, listView ) );
    }
}
