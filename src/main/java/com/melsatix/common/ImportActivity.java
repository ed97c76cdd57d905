/*
 * Receives an import request, forwards its data URI to the app's launcher activity, then finishes.
 * On API 29 and later it forwards at once. On older versions it needs READ_EXTERNAL_STORAGE: it
 * asks for the permission if it is not granted, forwards from the permission callback on success,
 * and shows a toast and finishes on denial.
 */
package com.melsatix.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// Activity to import patches
public class ImportActivity extends AppCompatActivity {
    private static final String TAG = "ImportActivity";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int STORAGE_REQUEST_SELECTION = 0;

    // Relaunch the app's launcher activity with the data to import
    private void relaunchWithIntent() {
        Log.d(TAG, "sendIntent");
        String packageName = getPackageName();
        PackageManager packageManager = getPackageManager();
        // The launcher activity's class is looked up at runtime, and a fresh explicit intent is
        // built for that class.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        String classname = intent.getComponent().getClassName();
        try {
            intent = new Intent(this, Class.forName(classname));
            // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing launcher instance at
            // the top through onNewIntent instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = getIntent().getData();
            intent.setData(uri);
            // This activity finishes before the launcher starts, and the import URI travels as the
            // new intent's data.
            finish();
            startActivity(intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // From API 29 onwards the storage permission step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29
            relaunchWithIntent();
            return;
        }
        // Request storage read access
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_REQUEST_SELECTION);
        } else {
            relaunchWithIntent();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult");
        if (requestCode == STORAGE_REQUEST_SELECTION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                relaunchWithIntent();
            } else {
                // Permission denied
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(this, "Import failed: Check your app permissions",
                        duration);
                toast.show();
                finish();
                return;
            }
            return;
        }

        // Any other request code goes to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
