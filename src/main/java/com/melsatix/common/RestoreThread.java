/*
 * Reads the picked backup ZIP one entry at a time on a background thread. A groups.json entry is
 * read as UTF-8, up to 102400 bytes, and becomes the activity's groups. Every other entry goes to
 * the amp controller's importPreset, and any non-null result is added to the activity's patches.
 * Unless the user cancelled, control then returns to RestoreActivity.confirmRestore on the UI
 * thread; an IOException shows the invalid-file error instead.
 */
package com.melsatix.common;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class RestoreThread extends Thread {
    final RestoreActivity activity;
    final Uri uri;

    RestoreThread( RestoreActivity activity, Uri uri ) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        final ContentResolver cr = activity.getContentResolver();
        try ( InputStream is = cr.openInputStream( uri ); ZipInputStream zis = new ZipInputStream( is ) ) {
            AmpController controller = BillingApp.getAmpController();

            // For restore, we insist the ZIP contain
            // a JSON file with groups.

            for ( ; ; ) {
                ZipEntry entry = zis.getNextEntry();

                if ( entry == null ) {
                    break;

                } else if ( "groups.json".equals( entry.getName() ) ) {
                    byte[] bytes = FileNames.readLimited( zis, 102400 );
                    String json = new String( bytes, "UTF-8" );
                    // A second groups.json entry would replace the first. A null parse result
                    // leaves groups null, which confirmRestore reports as an invalid file.
                    activity.groups = PatchGroupStore.parseGroups( json );
                    if ( activity.groups != null ) {
                        Log.d( "RestoreActivity", activity.groups.toString() );
                    }

                } else {
                    Log.d( "RestoreActivity", "Reading " + entry );
                    MessageQueue patch = controller.importPreset( activity, null, zis );
                    if ( patch != null ) {
                        Log.d( "RestoreActivity", "read " + patch.currentKey() );
                        activity.patches.add( patch );
                    }
                }

                zis.closeEntry();

                // Cancellation is checked only after an entry is fully handled, so the entry in
                // progress always completes first.
                if ( activity.cancelled ) {
                    break;
                }
            }

            zis.close();
            is.close();

            if ( activity.cancelled ) {
                // A cancelled restore ends quietly; the cancel handlers have already toasted and
                // finished.
                return;
            }

            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    activity.confirmRestore( uri );
                }
            } );

        } catch ( IOException e ) {
            Log.e( "RestoreActivity", "restore", e );
            // Dialogs must be shown on the UI thread.
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    activity.showError( uri.toString() + " is not a valid backup file." );
                }
            } );
        }
    }
}
