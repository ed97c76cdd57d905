/*
 * Imports patch files handed to the app by an intent and walks the user through adding their
 * patches to the library. importFromIntent reads each URI on a background thread, and importUri
 * parses it into a MessageQueue of patches that is appended to pendingImports. Each call of
 * processPendingImports works on the head queue: it may ask to confirm the file, then importPatch
 * handles one patch, possibly after an overwrite prompt. Most steps end by posting a refresh
 * message through postRefresh. An empty list ends the run with a summary toast and resets the
 * choices and counter.
 */
package com.melsatix.common;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImportHandler {
    private BillingApp app;
    /**
     * One MessageQueue per parsed file, head at index 0. It is also the lock held around changes
     * to the list and to importedCount.
     */
    private ArrayList pendingImports = new ArrayList();
    /**
     * Patches consumed in the current run; shown in the summary toast and zeroed when the list
     * empties.
     */
    private int importedCount;

    /**
     * Lasting answer from an Apply to all checkbox: ASK shows a dialog for each file or patch,
     * while YES and NO answer without one until the run ends.
     */
    private enum ApplyChoice {
        ASK,
        YES,
        NO
    }

    /**
     * Only the Yes button of the confirm dialog changes this, and only when Apply to all is
     * checked.
     */
    private ImportHandler.ApplyChoice importChoice;
    /**
     * How name clashes are handled; set by the overwrite dialog's buttons when Apply to all is
     * checked.
     */
    private ImportHandler.ApplyChoice overwriteChoice;

    /**
     * Back or a tap outside either import dialog drops every pending file, like Cancel in the
     * overwrite dialog, so the next refresh resets the choices and counter.
     */
    private final DialogInterface.OnCancelListener cancelAll = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            synchronized(ImportHandler.this.pendingImports) {
                ImportHandler.this.pendingImports.clear();
            }

            postRefresh();
        }
    };

    /**
     * Both choices start at ASK, the same state that the empty-list branch of
     * processPendingImports restores.
     */
    public ImportHandler(BillingApp app) {
        this.importChoice = ImportHandler.ApplyChoice.ASK;
        this.overwriteChoice = ImportHandler.ApplyChoice.ASK;
        this.app = app;
    }

    /**
     * Runs on the thread started by importFromIntent. It looks up a readable name for messages,
     * then parses the stream and appends the queue. An unparsable file (null queue) or one with no
     * patches is reported and skipped. It returns true on every path, including the error paths.
     */
    private boolean importUri(final Context context, final ContentResolver resolver, final PatchLibrary library, final Uri uri) {
        Log.d("ImportHandler", "opening " + uri);

        String displayName = uri.toString();

        try {
            // The name lookup is best effort: with no cursor, no _display_name column or no rows,
            // the URI string stays as the name.
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    int nameColumn = cursor.getColumnIndex("_display_name");
                    cursor.moveToFirst();
                    if (nameColumn != -1) {
                        displayName = cursor.getString(nameColumn);
                    }
                } catch (CursorIndexOutOfBoundsException e) {
                    ;
                } finally {
                    cursor.close();
                }
            }

            // try-with-resources closes the stream whether importPreset returns or throws.
            try (InputStream stream = resolver.openInputStream(uri)) {
                MessageQueue queue = BillingApp.getAmpController().importPreset(context, uri, stream);
                if (queue == null) {
                    this.app.showMessage("Invalid file", displayName + " is not a valid library file");
                } else if (queue.size() == 0) {
                    this.app.showMessage("Invalid file", displayName + " does not contain any patches");
                } else {
                    // Only the add holds the lock, so reading and parsing the file do not block the
                    // UI thread's import steps.
                    synchronized(this.pendingImports) {
                        this.pendingImports.add(queue);
                    }
                }
            }
        } catch (SecurityException e) {
            this.app.showMessage("Error", "Unable to open " + uri + ". Check your app permissions.");
        } catch (IOException e) {
            this.app.showMessage("Error", "Unable to open " + uri + ". Check your app permissions.");
        }

        return true;
    }

    /**
     * Handles the patch at the head of queue. A name clash with an existing patch that has no
     * group goes through the overwrite rule; anything else is consumed and counted. Every path
     * except the ASK dialog posts a refresh at once. In the ASK case only the dialog buttons, or
     * cancelling the dialog, post it, so nothing moves until the user answers.
     */
    private void importPatch(final MainActivity activity, final PatchLibrary library, final MessageQueue queue) {
        // Callers pass the head queue of pendingImports, and the removal at the end relies on
        // that.
        synchronized(this.pendingImports) {
            // peek leaves the patch at the head. On the No paths queue.finish is called instead of
            // consume, and importedCount is not raised.
            final Patch patch = queue.peek();
            if (patch != null) {
                Patch existing = library.findPatchByName(patch.getName());
                // Only a clash with a patch that has no group goes through the overwrite rule. A
                // clash with a grouped patch is consumed like a new name.
                if (existing != null && !existing.hasGroup()) {
                    final AlertDialog.Builder builder;
                    final CheckBox applyAll;
                    switch (this.overwriteChoice) {
                        case YES:
                            queue.consume(activity, library);
                            ++this.importedCount;
                            this.postRefresh();
                            return;
                        case NO:
                            queue.finish(activity);
                            this.postRefresh();
                            return;
                        case ASK:
                            builder = new AlertDialog.Builder(activity);
                            // Unlike the confirm dialog, this dialog always shows the Apply to all
                            // checkbox.
                            View view = View.inflate(activity, R.layout.dialogCheckbox, null);
                            applyAll = (CheckBox)view.findViewById(R.id.applyAll);
                            applyAll.setText("Apply to all");
                            builder.setView(view);
                            builder.setMessage("A patch named \"" + patch.getName() + "\" already exists in the library. Do you want to overwrite it?").setTitle("Overwrite patch?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    synchronized(ImportHandler.this.pendingImports) {
                                        // A checked box makes later clashes in this run take the
                                        // YES branch without a dialog.
                                        if (applyAll.isChecked()) {
                                            overwriteChoice = ImportHandler.ApplyChoice.YES;
                                        }

                                        queue.consume(activity, library);
                                        ++importedCount;
                                    }

                                    postRefresh();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    synchronized(ImportHandler.this.pendingImports) {
                                        if (applyAll.isChecked()) {
                                            overwriteChoice = ImportHandler.ApplyChoice.NO;
                                        }

                                        queue.finish(activity);
                                    }

                                    postRefresh();
                                }
                            }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel reuses the cancel listener, so it drops every pending
                                    // file as well.
                                    cancelAll.onCancel(dialog);
                                }
                            }).setOnCancelListener(cancelAll).show();
                        default:
                            return;
                    }
                } else {
                    queue.consume(activity, library);
                    ++this.importedCount;
                    this.postRefresh();
                }
            } else if (!this.pendingImports.isEmpty()) {
                this.pendingImports.remove(0);
                this.postRefresh();
            }

        }
    }

    /**
     * Nothing happens unless the intent is non-null and requireLibrary passes. File access runs on
     * a new thread, and its results reach the UI side only through pendingImports and postRefresh.
     */
    public void importFromIntent(final Context context, final ContentResolver resolver, final PatchLibrary library, final Intent intent) {
        if (intent != null && this.app.requireLibrary(R.string.libraryRequired)) {
            (new Thread(new Runnable() {
                public void run() {
                    ClipData clipData = intent.getClipData();
                    // Several files arrive as ClipData items with one URI each, and items without
                    // a URI are skipped. One refresh is posted after all of them are read.
                    if (clipData != null) {
                        for(int i = 0; i < clipData.getItemCount(); ++i) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            if (uri != null && !ImportHandler.this.importUri(context, resolver, library, uri)) {
                                return;
                            }
                        }

                        postRefresh();
                    } else {
                        // Without ClipData, only the intent's single data URI is used.
                        Uri data = intent.getData();
                        if (data != null) {
                            if (ImportHandler.this.importUri(context, resolver, library, data)) {
                                postRefresh();
                            }

                            // Clearing the data means a later call with this same intent finds no
                            // URI and imports nothing.
                            intent.setData(null);
                        }
                    }

                }
            })).start();
        }
    }

    /**
     * Takes one step on the head queue, or ends the run when no queue remains. Example: with two
     * files pending and importChoice at ASK, the dialog asks Import "<key>"? with Apply to all
     * shown. Pressing Yes with the box checked sets YES, so the second file goes straight to
     * importPatch.
     */
    public void processPendingImports(final MainActivity activity, final PatchLibrary library) {
        synchronized(this.pendingImports) {
            if (this.pendingImports.size() != 0) {
                final MessageQueue queue = (MessageQueue)this.pendingImports.get(0);
                // A queue that reports isDone goes straight to importPatch without asking.
                if (this.importChoice == ImportHandler.ApplyChoice.ASK && !queue.isDone()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Confirm import");
                    builder.setMessage("Import \"" + queue.currentKey() + "\"?");
                    View view = View.inflate(activity, R.layout.dialogCheckbox, null);
                    final CheckBox applyAll = (CheckBox)view.findViewById(R.id.applyAll);
                    applyAll.setText("Apply to all");
                    // The checkbox is shown only when another file is waiting; with a single file
                    // it stays hidden and unchecked.
                    if (this.pendingImports.size() > 1) {
                        builder.setView(view);
                    }

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (applyAll.isChecked()) {
                                importChoice = ImportHandler.ApplyChoice.YES;
                            }

                            importPatch(activity, library, queue);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // No with Apply to all drops every file, while plain No drops only
                            // this one. Neither changes importedCount, so the summary still counts
                            // earlier imports.
                            if (applyAll.isChecked()) {
                                synchronized(pendingImports) {
                                    pendingImports.clear();
                                }
                            } else {
                                synchronized(ImportHandler.this.pendingImports) {
                                    if (ImportHandler.this.pendingImports.size() > 0) {
                                        ImportHandler.this.pendingImports.remove(0);
                                    }
                                }
                            }

                            postRefresh();
                        }
                    }).setOnCancelListener(cancelAll);
                    builder.show();
                } else {
                    this.importPatch(activity, library, queue);
                }
            } else {
                // The toast and list refresh need isLibraryUnlocked, but the reset below runs
                // either way.
                if (this.app.isLibraryUnlocked()) {
                    if (this.importedCount == 0) {
                        Toast.makeText(activity, "No patches imported", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "Imported " + DialogUtils.formatPatches(this.importedCount), Toast.LENGTH_LONG).show();
                    }

                    activity.refreshPatchList();
                }

                // Because of this reset, a choice made with Apply to all lasts only until the list
                // empties.
                this.importChoice = ImportHandler.ApplyChoice.ASK;
                this.overwriteChoice = ImportHandler.ApplyChoice.ASK;
                this.importedCount = 0;
            }

        }
    }

    /**
     * Sends message 7 to the app's handler; if there is no handler, nothing is sent. Both the
     * worker thread and the dialog callbacks call this, and it reads no import state.
     */
    public void postRefresh() {
        Handler handler = this.app.getHandler();
        if (handler != null) {
            Message.obtain(handler, 7).sendToTarget();
        }

    }
}
