/*
 * Lists the devices held by the shared DeviceManager, with per-row connect and disconnect buttons,
 * and runs timed Bluetooth LE scans whose results go into that manager. onCreate enables the
 * screen only with Bluetooth LE on API 23 or later; otherwise a dialog closes the screen.
 * onCreateView builds the adapter over the manager's devices, onResume registers for change
 * notices and scans when no BLE device is listed, and onPause and onDestroyView unregister. A scan
 * must pass permission, location and Bluetooth checks, then runs for ten seconds under a Timer,
 * and stopScan reports any failure code ScanListener recorded.
 */
package com.melsatix.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MidiDevicesFragment extends Fragment implements DeviceManager.DevicesChangedListener {

    /**
     * Used as scan filters, so a result is delivered when it advertises either service.
     */
    public static final ParcelUuid midiServiceUuid = new ParcelUuid(UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700"));
    public static final ParcelUuid hidServiceUuid = new ParcelUuid(UUID.fromString("00001812-0000-1000-8000-00805f9b34fb"));
    /**
     * Requests the scan permissions; its result goes to handlePermissions.
     */
    private ActivityResultLauncher permissionLauncher;
    private ListView deviceList;
    private DeviceAdapter deviceAdapter;
    private TextView emptyText;
    /**
     * Null unless onCreate found Bluetooth LE on API 23 or later.
     */
    private DeviceManager midiManager;
    private BluetoothLeScanner leScanner;
    /**
     * Non-null while a scan is running, because startScan sets it and stopScan clears it; both use
     * it as the running flag.
     */
    private ScanListener scanCallback;
    /**
     * Calls stopScan ten seconds after a scan starts, and is cancelled when the scan stops
     * earlier.
     */
    private Timer scanTimer;
    /**
     * Set by ScanListener.onScanFailed, reset to 0 when a scan starts, and shown by stopScan when
     * non-zero.
     */
    private int scanErrorCode;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu exists only after setHasOptionsMenu(true) in onCreate, which runs only with
        // Bluetooth LE on API 23 or later; this check repeats the API condition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            inflater.inflate(R.menu.midiDevicesMenu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragmentMidiDevices, container, false);

        deviceList = view.findViewById(R.id.deviceList);
        emptyText = view.findViewById(R.id.emptyText);

        // The adapter is created only where midiManager is assigned (API 23+ with Bluetooth LE).
        if (midiManager != null) {
            Activity activity = getActivity();
            List devices = midiManager.getDevices();
            deviceAdapter = new DeviceAdapter(activity, devices);
            deviceList.setAdapter(deviceAdapter);
            // The empty-state text shows only when the manager has no devices.
            emptyText.setVisibility(midiManager.getDevices().size() == 0 ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (midiManager != null) {
            // Pairs with addListener in onResume.
            midiManager.removeListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        if (item.getItemId() == R.id.scanItem) {
            // Clears the manager's devices before scanning again; if a scan is already running,
            // startScan returns without starting another.
            midiManager.clearDevices();
            startScan();
            result = true;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (midiManager != null) {
            midiManager.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (midiManager != null) {

            // Registered on each resume and removed in onPause, so change notices arrive only
            // while the fragment is resumed.
            midiManager.addListener(this);

            boolean noBleDevices = true;

            // Example: with only a USB device listed the flag stays true and a scan starts, while
            // a single BLE device in the list skips the automatic scan.
            for (MidiDevice device : midiManager.getDevices()) {
                if (device.getTransport() == MidiDevice.Transport.BLE) {
                    noBleDevices = false;
                }
            }

            if (noBleDevices) {
                startScan();
            }
        }
    }


    @Override
    public void onDevicesChanged() {
        // View changes run through runOnUiThread so they happen on the UI thread whichever thread
        // calls this. When getActivity() gives null the update is dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.notifyDataSetChanged();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        emptyText.setVisibility(midiManager.getDevices().size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The feature check picks one of three paths: full setup, a dialog saying the Android
        // version is too old, or a dialog saying Bluetooth LE is missing. Each dialog sends the
        // user back when dismissed.
        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
        boolean hasBluetoothLe = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        if (hasBluetoothLe) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                setHasOptionsMenu(true);

                // onCreateView, onDestroyView, onPause and onResume check this field before using
                // it; onDevicesChanged runs only while listening.
                midiManager = BillingApp.getDeviceManager();

                // Registered during onCreate because the Activity Result API requires launchers to
                // be registered before the fragment is started.
                permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                        new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(Object obj) {
                                Map result = (Map)obj;
                                handlePermissions(result);
                            }
                        });

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Feature not supported");
                builder.setMessage("MIDI device support requires Android 6 or later");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().onBackPressed();
                    }
                });

                builder.show();

            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Feature not supported");
            builder.setMessage("MIDI device support requires Bluetooth LE");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().onBackPressed();
                }
            });

            builder.show();
        }
    }

    private void handlePermissions(Map result) {

        Log.d("MidiDevicesFragment", "Launcher result: " + result.toString());

        // The map holds one granted flag per requested permission, and any false means a denial,
        // so the screen closes. When all are granted nothing else runs here, and the scan can
        // start on the next onResume.
        if (result.containsValue(false)) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declining to turn Bluetooth on closes the screen rather than asking again on resume.
        if (requestCode == 4096 && resultCode != Activity.RESULT_OK) {
            getActivity().onBackPressed();
        }
    }

    private class DeviceAdapter extends ArrayAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, so each view is built fresh from the device's
            // current state.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View deviceView = inflater.inflate(R.layout.midiDeviceItem, parent, false);

            final MidiDevice device = (MidiDevice)getItem(position);
            MidiDevice.ConnectionState state = device.getState();

            ImageView typeIcon = deviceView.findViewById(R.id.deviceTypeIcon);
            int deviceIcon = device.getTransport() == MidiDevice.Transport.BLE ? R.drawable.bluetoothIcon : R.drawable.usbIcon;
            typeIcon.setImageResource(deviceIcon);

            ImageView connectIcon = deviceView.findViewById(R.id.connectedIcon);
            TextView nameView = deviceView.findViewById(R.id.deviceName);
            nameView.setText(device.getName());
            final Button actionButton = deviceView.findViewById(R.id.actionButton);
            View spinner = deviceView.findViewById(R.id.progressSpinner);

            AmpController controller = BillingApp.getAmpController();

            // True only when this row's device is the controller's connection and the controller
            // is connected, downloading or uploading.
            boolean ampConnected = false;
            if (device == controller.getConnection()) {
                switch (controller.getState()) {
                    case CONNECTED:
                    case DOWNLOADING:
                    case UPLOADING:
                        ampConnected = true;
                        break;
                    default:
                        break;
                }
            }

            // A USB device in use by the controller shows no button or spinner, so it cannot be
            // disconnected from this list.
            if (device.getTransport() == MidiDevice.Transport.USB && ampConnected) {
                spinner.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.GONE);
                return deviceView;
            }

            switch (state) {
                case CONNECTED:

                    // The device's own CONNECTED state and the controller's use of it are
                    // separate, and the icon shows only the latter.
                    if (ampConnected) {
                        connectIcon.setVisibility(View.VISIBLE);
                    } else {
                        connectIcon.setVisibility(View.GONE);
                    }
                    spinner.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("Disconnect");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            midiManager.forgetDevice(device);
                            device.disconnect();
                        }
                    });
                    break;
                case CONNECTING:

                    connectIcon.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    break;
                // The button's label is not set in this branch, so it keeps the layout's text.
                case DISCONNECTED:

                    connectIcon.setVisibility(View.GONE);
                    spinner.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            device.connect();
                        }
                    });
                    break;
                // Any other state leaves the views as inflated.
                default:
                    break;
            }


            return deviceView;
        }

        private DeviceAdapter(Activity activity, List devices) {
            super(activity, 0, devices);
        }

    }

    /**
     * Checks run in order: permissions, then Location Services below API 31, then the Bluetooth
     * adapter. Each failing check prompts and returns, so scanning starts only when all pass. A
     * scan still running is left to run. This is synchronized with stopScan, which can also run on
     * the Timer thread.
     */
    private synchronized void startScan() {

        if (scanCallback != null) return;

        String[] permissionList;

        // API 31 and later use the Bluetooth scan and connect permissions; older versions need
        // fine location to scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        } else {
            permissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }

        boolean permissionsOk = true;

        // Stops at the first denied permission, since one denial is enough to show the
        // explanation.
        for (final String permission: permissionList) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_DENIED) {
                permissionsOk = false;
                break;
            }

        }

        if (!permissionsOk) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle("Location access required");
            dialogBuilder.setMessage("Location access is required by the system to allow this app to detect MIDI devices");
            dialogBuilder.setPositiveButton(android.R.string.ok, null);
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The request starts only after the explanation is dismissed, and its result
                    // reaches handlePermissions.
                    permissionLauncher.launch(permissionList);
                }
            });
            dialogBuilder.show();

            return;
        }

        // Location Services are checked only below API 31, where scanning rests on the location
        // permission; with them off, the screen closes once the dialog is dismissed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
            if (!LocationManagerCompat.isLocationEnabled(locationManager)) {

                AlertDialog.Builder grantDialog = new AlertDialog.Builder(getContext());
                grantDialog.setTitle("Location Services Disabled");
                grantDialog.setMessage("Scanning for Bluetooth devices requires Location Services; please go to Android system settings and enable Location Services.");
                grantDialog.setPositiveButton(android.R.string.ok, null);
                grantDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().onBackPressed();
                    }
                });
                grantDialog.show();

                return;
            }
        }

        BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // Asks the system to turn Bluetooth on and returns; request code 4096 is matched in
        // onActivityResult, and a later onResume can retry the scan.
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 4096);
            return;
        }

        Log.d("MidiDevicesFragment", "Starting scan");

        // The scanning dialog stays up for the whole scan; cancelling it stops the scan early, and
        // the timer dismisses it at the end.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.scanningDialog);
        final Dialog dialog = builder.create();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopScan();
            }
        });
        dialog.show();

        leScanner = bluetoothAdapter.getBluetoothLeScanner();

        // A result matches when it fits any filter in the list, so devices advertising either
        // service are reported.
        ArrayList<ScanFilter> filterList = new ArrayList<ScanFilter>();
        ScanFilter midiFilter = new ScanFilter.Builder().setServiceUuid(midiServiceUuid).build();
        ScanFilter hidFilter = new ScanFilter.Builder().setServiceUuid(hidServiceUuid).build();
        filterList.add(midiFilter);
        filterList.add(hidFilter);

        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        // Clearing the code first keeps a failure from an earlier scan from being reported for
        // this one.
        scanErrorCode = 0;
        scanCallback = new ScanListener();
        leScanner.startScan(filterList, settings, scanCallback);

        // The TimerTask runs on the Timer's own thread, which is why stopScan is synchronized and
        // posts its view work to the UI thread.
        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                stopScan();
            }
        }, 10000);
    }

    private synchronized void stopScan() {
        // Returns at once when no scan is running, so the timer and a dialog cancel can both call
        // this and only the first one acts.
        if (scanCallback == null) return;

        Log.d("MidiDevicesFragment", "Stopping scan");
        // Exceptions from stopping the scanner are swallowed so the timer is still cancelled and
        // scanCallback still cleared, which lets a later startScan run.
        try {
            leScanner.stopScan(scanCallback);
        }
        catch (SecurityException e) {}
        catch (IllegalStateException e)
        {
        }

        scanTimer.cancel();
        scanCallback = null;

        // View work is posted to the UI thread because this can run on the Timer thread, and it is
        // skipped when the fragment has no activity.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scanErrorCode != 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Error");
                        builder.setMessage("Scan failed: " + scanErrorCode);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                    }

                    // Refreshes the list after the scan so the rows reflect devices added during
                    // it.
                    deviceAdapter.notifyDataSetChanged();
                }
            });
        }
    }



    /**
     * Feeds each scan result to the manager and records failures for stopScan to report.
     */
    private class ScanListener extends ScanCallback
    {

        @Override
        public synchronized void onScanResult(int callbackType, ScanResult result)
        {
            BluetoothDevice device = result.getDevice();

            try {

                // The name and class lookups can throw SecurityException when the Bluetooth
                // permission is missing, and such a result is skipped.
                Log.d("MidiDevicesFragment", "onScanResult: name: " + device.getName() + " mac: " + device.getAddress() + " rssi: " + result.getRssi());
                Log.d("MidiDevicesFragment", "uuids: " + device.getBluetoothClass()) ;
                // The device is added under its advertised name.
                midiManager.addBleDevice(device.getName(), device);

            }
            catch (SecurityException e) {}




        }

        @Override
        public void onBatchScanResults(List<ScanResult> results)
        {
            for (ScanResult result: results) {
                // Batched results go through the single-result path with callbackType 0.
                onScanResult(0, result);
            }
        }


        @Override

        public void onScanFailed(int errorCode)
        {
            Log.d("MidiDevicesFragment", "onScanFailed: " + errorCode);

            // Only recorded here; the error dialog appears when the scan is stopped by the timer
            // or by cancelling.
            scanErrorCode = errorCode;
        }
        
    }
}
