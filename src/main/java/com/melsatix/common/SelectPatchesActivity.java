/*
 * Shows the library's visible patches as a multi-choice list and, on DONE, returns the names of
 * the checked ones under "selectedPatches". The ListView's checked-item positions are the single
 * source of selection state. The adapter reads them to set each row's checkbox, the click listener
 * counts them for the title, and the DONE handler turns them into patch names. A badge marks
 * patches that belong to a group.
 */
package com.melsatix.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class SelectPatchesActivity extends AmpActivity {

    /**
     * Rows show only name, group badge and checkbox; the subtitle is always hidden here.
     */
    public class PatchAdapter extends ArrayAdapter {
        public PatchAdapter( Context context, ArrayList patches ) {
            super( context, 0, patches );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            if ( convertView == null ) {
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.PATCH_ROW, parent, false );
            }

            TextView textView = ( TextView ) convertView.findViewById( R.id.TEXT );
            View groupBadge = convertView.findViewById( R.id.GROUP_BADGE );
            Patch patch = ( Patch ) getItem( position );
            textView.setText( patch.getName() );
            groupBadge.setVisibility( patch.hasGroup() ? View.VISIBLE : View.GONE );
            convertView.findViewById( R.id.SUBTITLE ).setVisibility( View.GONE );

            CheckBox checkBox = ( CheckBox ) convertView.findViewById( R.id.CHECKBOX );
            checkBox.setVisibility( View.VISIBLE );
            // State is read from the list rather than the view, because a recycled row would
            // otherwise keep another row's check. This relies on the ListView being in a choice
            // mode, since getCheckedItemPositions otherwise returns null.
            checkBox.setChecked( patchList.getCheckedItemPositions().get( position ) );
            return convertView;
        }
    }

    /**
     * Read by the inner adapter, so it must be set before the list draws any row.
     */
    private ListView patchList;
    private PatchAdapter adapter;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.SELECT_PATCHES );
        Toolbar toolbar = findViewById( R.id.TOOLBAR );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );

        PatchLibrary patchLibrary = BillingApp.getPatchStore();
        ArrayList patches = patchLibrary.getVisiblePatches();

        adapter = new PatchAdapter( this, patches );
        patchList = ( ListView ) findViewById( R.id.LIST );
        patchList.setAdapter( adapter );
        patchList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                SparseBooleanArray selected = patchList.getCheckedItemPositions();
                int checkedItemCount = 0;
                // Counts only true values, because a row checked and then unchecked stays in the
                // array as false. For example, {1:true, 4:false, 6:true} counts 2.
                for ( int i = selected.size() - 1; i >= 0; i-- ) {
                    if ( selected.get( selected.keyAt( i ) ) ) {
                        ++checkedItemCount;
                    }
                }

                if ( checkedItemCount == 0 ) {
                    setTitle( "Select patches" );
                } else {
                    setTitle( checkedItemCount + " selected" );
                }

                CheckBox checkBox = ( CheckBox ) view.findViewById( R.id.CHECKBOX );
                // The list has already toggled the row's checked state before this listener runs,
                // so the visible checkbox is synced to it directly.
                checkBox.setChecked( selected.get( position ) );
            }
        } );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.SELECT_PATCHES, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId();

        if ( id == R.id.DONE ) {
            SparseBooleanArray selected = patchList.getCheckedItemPositions();
            ArrayList<String> resultList = new ArrayList<>();
            for ( int i = 0; i < selected.size(); ++i ) {
                // Rows that were unchecked again stay in the array as false.
                if ( !selected.valueAt( i ) ) {
                    continue;
                }
                // The key is the adapter position. For example, {2:true, 5:false} yields only the
                // name of the patch at position 2.
                int position = selected.keyAt( i );
                Patch patch = ( Patch ) adapter.getItem( position );
                resultList.add( patch.getName() );
            }
            Intent result = new Intent();
            result.putStringArrayListExtra( "selectedPatches", resultList );
            setResult( RESULT_OK, result );
            finish();
            return true;
        }

        // Any other item falls through to default handling.
        return false;
    }

}
