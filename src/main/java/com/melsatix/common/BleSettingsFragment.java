/*
 * Scans for Bluetooth LE devices that advertise the service in serviceUuid and lists them, each
 * with a connect or disconnect control backed by BleMidiManager. r0 sets scanCallback only on API
 * 23 or later with Bluetooth LE, and that null check gates all later setup. v0 wires the list
 * adapter, registers this Runnable with the manager, and then asks for location permission or
 * starts a scan. startScan fills the shared devices list from the scan callback, and a timer
 * thread stops the scan after five seconds. Both the callback and the timer synchronize on
 * devices, and UI updates are posted to the UI thread.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleSettingsFragment extends Fragment implements Runnable {
    /**
     * Used as the only scan filter, so the scanner reports only devices that advertise this
     * service.
     */
    public static final ParcelUuid serviceUuid = new ParcelUuid(UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700"));

    private BleMidiManager bleManager;
    private ScanResultCallback scanCallback;
    private BluetoothLeScanner scanner;
    /**
     * A new Timer is made for each scan, and its task cancels it after firing once.
     */
    private Timer scanTimer;
    /**
     * Zero means no failure since the last startScan. onScanFailed writes it from the scanner's
     * callback, and the UI thread reads it when the scan ends.
     */
    private int scanError;
    /**
     * The same list instance is the adapter's backing data and the lock object for scan results
     * and the stop task. Changes appear in the list only after notifyDataSetChanged.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private ListView deviceList;
    private TextView emptyView;
    private DeviceAdapter adapter;

    @Override
    public void r0(Bundle savedInstanceState) {
        super.r0(savedInstanceState);

        if (n().getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            // API 23 is also the level that Context.checkSelfPermission, used in v0, requires.
            if (Build.VERSION.SDK_INT >= 23) {
                C1(true); // enable drop down menu

                scanCallback = new ScanResultCallback();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(u());
                dialog.setTitle("Feature not supported");
                dialog.setMessage("MIDI device support requires Android 6 or later");
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        n().onBackPressed();
                    }
                });
                dialog.show();
            }
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(u());
            dialog.setTitle("Feature not supported");
            dialog.setMessage("MIDI device support requires Bluetooth LE");
            dialog.setPositiveButton(android.R.string.ok, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    n().onBackPressed();
                }
            });
            dialog.show();
        }
    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ble_settings, container, false);
        deviceList = view.findViewById(R.id.device_list);
        emptyView = view.findViewById(R.id.empty_view);

        // bleManager and adapter exist only where r0 set scanCallback (API 23 or later with
        // Bluetooth LE), so every later use of them sits behind a check of that.
        if (scanCallback != null) {
            bleManager = BleManagerFactory.getInstance();

            // The adapter holds the devices list itself, so startScan and the scan callback change
            // its contents directly.
            adapter = new DeviceAdapter(n(), devices, bleManager);
            deviceList.setAdapter(adapter);

            // Cleared again in y0.
            bleManager.setCallback(this);

            // Without fine location, the app explains why first and only then asks. Request code 1
            // matches the check in L0, which starts the scan once access is granted.
            if (u().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(u());
                dialog.setTitle("Location access required");
                dialog.setMessage("Location access is required by the system to allow this app to detect MIDI peripherals");
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        q1(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }
                });
                dialog.show();
            } else {
                startScan();
            }
        }

        return view;
    }

    @Override
    public void u0(Menu menu, MenuInflater inflater) {
        if (Build.VERSION.SDK_INT >= 23) {
            inflater.inflate(R.menu.ble_settings, menu);
        }

        super.u0(menu, inflater);
    }

    @Override
    public void y0() {
        super.y0();

        // bleManager is only assigned in v0, and only where scanCallback is set.
        if (bleManager != null) {
            bleManager.setCallback(null);
        }
    }

    @Override
    public boolean F0(MenuItem item) {
        if (item.getItemId() == R.id.action_scan) {
            startScan();
            return true;
        }

        return false;
    }

    @Override
    public void run() {
        Activity activity = n();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void m0(int requestCode, int resultCode, Intent data) {
        // returning from the request to enable Bluetooth
        if (requestCode == 4096 && resultCode == Activity.RESULT_OK) {
            startScan();
        }
    }

    @Override
    public void L0(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("BleActivity", "Location permission granted");
                startScan();
            } else {
                n().x().W0();
            }
        }
    }

    /**
     * Needs bleManager and scanCallback set, which happens only on the supported path through r0
     * and v0. If Bluetooth is off, it requests enabling and returns, and m0 calls it again on
     * success.
     */
    private void startScan() {
        BluetoothManager btManager = (BluetoothManager) u().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = btManager.getAdapter();

        if (!btAdapter.isEnabled()) {
            M1(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 4096);
        } else {
            Log.d("BleActivity", "Starting scan");

            // The timer task dismisses this dialog when the scan stops.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(n());
            alertDialogBuilder.setView(R.layout.dialog_scanning);

            final Dialog dialog = alertDialogBuilder.create();
            dialog.show();

            scanner = btAdapter.getBluetoothLeScanner();

            ArrayList<ScanFilter> scanFilters = new ArrayList<>();
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(serviceUuid).build();
            scanFilters.add(filter);

            ScanSettings scanSettings = new ScanSettings.Builder().build();

            // Clearing the list and error before startScan keeps results and failures of an
            // earlier scan out of this one.
            devices.clear();
            scanError = 0;

            // The saved device is listed even if it does not advertise. The contains check in
            // onScanResult keeps it from appearing twice, since BluetoothDevice equality compares
            // addresses.
            BluetoothDevice savedDevice = bleManager.getSavedDevice();

            if (savedDevice != null) {
                devices.add(savedDevice);
            }

            scanner.startScan(scanFilters, scanSettings, scanCallback);

            // stop scanning after five seconds and show the results
            scanTimer = new Timer();
            // Runs once on the timer's own thread after 5000 ms. Holding the devices lock keeps
            // results from being added while the scan is stopped, and cancelling ends that thread.
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (devices) {
                        Log.d("BleActivity", "Stopping scan");
                        dialog.dismiss();
                        scanner.stopScan(scanCallback);
                        scanTimer.cancel();

                        final Activity activity = n();

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The error dialog appears only when nothing at all was found.
                                    // For example, if a saved device was seeded and the scan then
                                    // failed, no dialog is shown and that device is listed.
                                    if (devices.size() == 0 && scanError != 0) {
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(u());
                                        dialog.setTitle("Error");
                                        dialog.setMessage("Scan failed: " + scanError);
                                        dialog.setPositiveButton(android.R.string.ok, null);
                                        dialog.show();
                                    }

                                    // The empty view is visible exactly when the list has no
                                    // devices.
                                    emptyView.setVisibility(devices.size() == 0 ? View.VISIBLE : View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }, 5000);
        }
    }

    /**
     * Adds each device at most once and does not notify the adapter. New entries appear at the end
     * of the scan or on the next run() call.
     */
    private class ScanResultCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            synchronized (devices) {
                if (!devices.contains(result.getDevice())) {
                    Log.d("BleActivity", "Device Name: " + result.getDevice().getName() + " mac: " + result.getDevice().getAddress() + " rssi: " + result.getRssi());

                    devices.add(result.getDevice());
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch results go through onScanResult, which ignores callbackType, so they get the
            // same locking and duplicate check.
            for (ScanResult result : results) {
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Keeps only the most recent error code; startScan resets it to 0.
            scanError = errorCode;
        }
    }

    /**
     * Builds each row from the device and its current connection state as reported by the manager.
     */
    private static class DeviceAdapter extends ArrayAdapter<BluetoothDevice> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ble_device_item, parent, false);

            final BluetoothDevice device = getItem(position);
            // The state is read on every bind, so a notifyDataSetChanged from run() updates each
            // row's controls.
            final BleMidiManager.ConnectionState state = manager.getState(device);
            // Devices that report no name are shown by address.
            String name = device.getName() == null ? device.getAddress() : device.getName();

            ((TextView) view.findViewById(R.id.device_name)).setText(name);

            Button button = view.findViewById(R.id.connect_button);
            View progressBar = view.findViewById(R.id.progress);

            switch (state) {
                // INVISIBLE hides the button but keeps its space in the row.
                case CONNECTING:
                    progressBar.setVisibility(View.VISIBLE);
                    button.setVisibility(View.INVISIBLE);
                    break;
                case CONNECTED:
                    progressBar.setVisibility(View.INVISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button.setText("Disconnect");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // disconnect takes no device, so the button acts on the manager as a
                            // whole.
                            manager.disconnect();
                        }
                    });
                    break;
                // The button text is not set here, so it keeps the label from the layout.
                case DISCONNECTED:
                    progressBar.setVisibility(View.INVISIBLE);
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            manager.connect(getContext(), device.getAddress());
                        }
                    });
                    break;
            }

            return view;
        }

        private DeviceAdapter(Activity context, List<BluetoothDevice> data, BleMidiManager manager) {
            // Resource id 0 is never used, because getView inflates its own layout. The list is
            // kept by reference, so it is the fragment's devices list.
            super(context, 0, data);

            this.manager = manager;
        }

        private BleMidiManager manager;
    }
}
