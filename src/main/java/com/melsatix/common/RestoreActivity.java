/*
 * Runs a restore in three stages. onCreate opens the system document picker for a ZIP.
 * RestoreThread then parses the file off the UI thread into the shared groups and patches fields.
 * Finally confirmRestore asks the user before a second thread replaces the stored groups and user
 * patches. The UI writes the cancelled flag and the parsing thread reads it; each exit path shows
 * a toast or an error dialog and finishes the activity.
 */
package com.melsatix.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

// Restores the patch library and the patch groups from a ZIP backup picked by
// the user. The whole file is read and checked before anything is written to
// the library.

public class RestoreActivity extends AmpActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Volatile so the parsing thread sees a cancel from the back or Cancel button at its next
     * check between entries.
     */
    volatile boolean cancelled;
    /**
     * Filled by RestoreThread while it parses the backup.
     */
    ArrayList<MessageQueue> patches;
    /**
     * Stays null unless the ZIP has a groups entry that parses.
     */
    ArrayList<PatchGroup> groups;
    private Button cancelButton;
    private ActivityResultLauncher<Intent> filePicker;

    /**
     * Package-visible so RestoreThread can post it via runOnUiThread; it must run on the UI
     * thread. Dismissing the dialog with OK finishes the activity.
     */
    final void showError( String error ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( error ).setTitle( "Error" )
                .setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id ) {
                        finish();
                    }
                } );
        builder.show();
    }

    private void startRestore( Uri uri ) {
        new RestoreThread( this, uri ).start();
    }

    /**
     * Called on the UI thread once parsing ends. It refuses a file with no parsed groups as
     * invalid and a file with zero patches as empty, before the confirmation is built.
     */
    final void confirmRestore( Uri uri ) {
        textView.setText( "Restoring..." );
        cancelButton.setVisibility( View.INVISIBLE );

        if ( groups == null ) {
            showError( uri.toString() + " is not a valid backup file." );
            return;

        } else if ( patches.size() == 0 ) {
            showError( uri.toString() + " does not contain any patches." );
            return;

        }

        // Created here but started only from the Yes button. Groups are set and saved first, then
        // all user patches are removed and each parsed patch is consumed into the library. The
        // activity finishes on the UI thread afterwards.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                BillingApp.getHotkeyStore().setGroups( groups );
                BillingApp.getHotkeyStore().saveGroups( RestoreActivity.this );
                PatchLibrary library = BillingApp.getPatchStore();
                library.removeAllUserPatches();

                for ( MessageQueue patch : patches ) {
                    patch.consume( RestoreActivity.this, library );
                }

                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText( RestoreActivity.this, "Restore complete", Toast.LENGTH_LONG ).show();
                        finish();
                    }
                } );
            }
        };

        String msg = "Restoring ";
        // An empty groups list drops the groups part, so only the patch count is named; otherwise
        // both counts are.
        msg += groups.size() == 0 ? DialogUtils.formatPatches( patches.size() ) + "." : DialogUtils.formatGroups( groups.size() ) + " and " + DialogUtils.formatPatches( patches.size() ) + ".";
        msg += "\n\nThis will overwrite all existing patches in your library. Are you sure?";

        final AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( msg ).setTitle( "Confirm Restore" );

        builder.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int id ) {
                thread.start();
            }
        } );

        builder.setNegativeButton( "No", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int id ) {
                Toast.makeText( RestoreActivity.this, "Restore cancelled", Toast.LENGTH_LONG ).show();
                finish();
            }
        } );

        builder.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The parsing thread stops at its next check between entries.
        cancelled = true;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.RESTORE );
        textView = ( TextView ) findViewById( R.id.TEXT );
        textView.setText( "Verifying..." );
        progressBar = ( ProgressBar ) findViewById( R.id.PROGRESS );
        progressBar.setIndeterminate( true );
        cancelled = false;
        groups = null;
        // Reset on each creation so parsing starts from an empty state.
        patches = new ArrayList<MessageQueue>();

        cancelButton = ( Button ) findViewById( R.id.CANCEL );
        cancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                cancelled = true;
                Toast.makeText( RestoreActivity.this, "Restore cancelled", Toast.LENGTH_LONG ).show();
                finish();
            }
        } );

        filePicker = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult( ActivityResult result ) {
                if ( result.getResultCode() == Activity.RESULT_OK ) {
                    Intent intent = result.getData();
                    if ( intent != null ) {
                        Uri uri = intent.getData();
                        if ( uri != null ) {
                            Log.d( "RestoreActivity", "got " + uri );
                            startRestore( uri );
                            return;
                        }
                    }
                }

                // Reached when the picker is dismissed or returns no URI.
                Toast.makeText( RestoreActivity.this, "Restore cancelled", Toast.LENGTH_LONG ).show();
                finish();
            }
        } );

        BillingApp app = ( BillingApp ) getApplication();
        // The picker opens only when requireLibrary allows it; otherwise the activity closes at
        // once.
        if ( app.requireLibrary( R.string.LIBRARY_REQUIRED ) ) {
            Intent intent = new Intent( Intent.ACTION_OPEN_DOCUMENT );
            intent.addCategory( Intent.CATEGORY_OPENABLE );
            intent.setType( "application/zip" );
            filePicker.launch( intent );
        } else {
            finish();
        }
    }
}
