/*
 * Writes a zip backup on a background thread and saves it in the cache directory. The zip holds
 * the hotkey group JSON and one entry per stored patch, with progress reported on the UI thread,
 * and the file is then offered through a share chooser using a FileProvider URI. Two volatile
 * flags are shared between threads: cancelled is set by the cancel button or back press and polled
 * after each patch, and backupDone is set once the chooser starts so that onResume closes the
 * activity when the user returns. A cancelled run deletes the partial file, and an IOException
 * shows an error dialog that finishes the activity.
 */
package com.melsatix.common;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupActivity extends AmpActivity {
    private static final String TAG = "BackupActivity";

    /**
     * Volatile because each flag is written on one thread and read on the other: cancelled is
     * written by the UI thread and read by the worker, and backupDone the other way round.
     */
    private volatile boolean cancelled, backupDone;
    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * Pressing OK also finishes the activity, so any error ends the backup screen.
     */
    private void showError(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle("Error")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The worker sees this only after finishing its current patch; it then deletes the partial
        // file.
        cancelled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_layout);

        statusText = (TextView) findViewById(R.id.backupStatus);
        statusText.setText("Backing up...");
        progressBar = (ProgressBar) findViewById(R.id.progressIndicator);

        cancelled = false;
        backupDone = false;

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                finish();
            }
        });

        // Run the backup off the UI thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Create file in cache directory (for sharing later)
                    File backupFile;
                    {
                        // The time part uses dots instead of colons, so the generated name holds
                        // no colon characters.
                        String fileName = getString(R.string.appName) + " Backup " + DateFormat.format("yyyy-MM-dd HH.mm.ss", new Date()) + ".zip";
                        // Stored in the cache directory so the same file can be handed out through
                        // the FileProvider in the send step.
                        backupFile = new File(getCacheDir(), fileName);
                    }
                    ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(backupFile)));

                    PatchLibrary patchStore = BillingApp.getPatchStore();
                    ArrayList<Patch> presets = patchStore.getPatches(true);
                    // Captured once and used both as the progress maximum and as the loop bound.
                    final int count = presets.size();

                    // The progress bar belongs to the UI thread, so its maximum is set through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMax(count);
                        }
                    });

                    AmpController ampController = BillingApp.getAmpController();
                    // A single reused list, cleared and refilled for each patch, because
                    // exportPreset takes a list rather than one patch.
                    ArrayList<Patch> selection = new ArrayList();
                    try {
                        PatchGroupStore hotkeyStore = BillingApp.getHotkeyStore();
                        // The hotkey groups are written first, as a UTF-8 groups.json entry,
                        // before any patch entry.
                        byte[] bytes = hotkeyStore.toJson().getBytes("UTF-8");
                        ZipEntry zipEntry = new ZipEntry("groups.json");
                        zipOutputStream.putNextEntry(zipEntry);
                        zipOutputStream.write(bytes);
                        zipOutputStream.closeEntry();

                        for (int i = 0; i < count; i++) {
                            // n is 1-based for display: with count 10, the first pass shows
                            // "Backing up 1 of 10..." and sets progress to 1.
                            final int n = i + 1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText("Backing up " + n + " of " + count + "...");
                                    progressBar.setProgress(n);
                                }
                            });
                            Patch patch = presets.get(i);
                            // The entry name is the converted patch name plus the controller's
                            // patch extension. If two patches map to the same name,
                            // ZipOutputStream rejects the duplicate entry with a ZipException,
                            // which is an IOException, so the run ends in the error dialog.
                            String fileName = FileNames.toFileName(patch.getName()) + ampController.getPatchFileExtension(BackupActivity.this, 1);
                            zipEntry = new ZipEntry(fileName);
                            Log.d(TAG, "Zipping " + fileName);
                            zipOutputStream.putNextEntry(zipEntry);
                            selection.clear();
                            selection.add(patch);
                            // The controller writes this patch straight into the open entry, so
                            // the entry is closed only after the call returns.
                            ampController.exportPreset(
                                    BackupActivity.this, patch.getName(), selection,
                                    zipOutputStream, true);
                            zipOutputStream.closeEntry();
                            // Cancellation is checked only after an entry is complete, so the
                            // current patch always finishes before the loop stops.
                            if (cancelled)
                                break;
                        }
                    } finally {
                        // Runs even when writing an entry throws, so the stream is closed before
                        // the IOException reaches the outer handler.
                        zipOutputStream.close();
                        // A cancelled run removes the partial zip and tells the user; the send
                        // step below is then skipped.
                        if (cancelled) {
                            backupFile.delete();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(
                                            BackupActivity.this, "Backup cancelled",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    // The authority is the package name plus ".fileprovider", and it must match
                    // the app's declared provider or getUriForFile throws
                    // IllegalArgumentException.
                    if (!cancelled) {
                        // Send the file
                        Uri u = androidx.core.content.FileProvider.getUriForFile(
                                BackupActivity.this, getPackageName() + ".fileprovider",
                                backupFile);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("application/octet-stream");
                        // The read-grant flag applies to URIs in the intent's data and ClipData,
                        // not to extras, so the URI is also placed in ClipData alongside
                        // EXTRA_STREAM.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setClipData(ClipData.newRawUri("", u));
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        startActivity(Intent.createChooser(intent, "Save backup file"));
                        backupDone = true;  // finish when we return to this activity
                    }
                } catch (IOException e) {
                    // Catches failures in creating the file, writing entries or closing the
                    // stream; the dialog is posted to the UI thread because it shows a window.
                    Log.e(TAG, "exception", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError("Error creating backup");
                        }
                    });
                }
            }};
        thread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate normally sees false; once the worker has started the
        // chooser and the user comes back, true ends the activity.
        if (backupDone)
            finish();
    }
}
