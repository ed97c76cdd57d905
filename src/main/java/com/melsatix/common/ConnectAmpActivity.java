/*
 * Helps the user connect the amp over USB or Bluetooth LE MIDI, with a radio pair choosing the
 * mode. In Bluetooth mode it lists the BLE MIDI devices the device manager reports as connected.
 * When one of those has a name the amp controller lists as a known adapter, it starts connecting
 * to it automatically. The activity listens for device changes between onResume and onPause, and
 * each change either finishes the screen once the controller is connected, reports a failed
 * attempt, or rebuilds the list. pendingAmp marks an attempt in progress so that a later
 * DISCONNECTED state can be told apart from idle.
 */
package com.melsatix.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

// Lets the user connect to the amp over USB or Bluetooth

public class ConnectAmpActivity extends AmpActivity
        implements DeviceManager.DevicesChangedListener {
    /**
     * Each row shows its progress indicator only while the controller's current connection is this
     * very device object.
     */
    private class AmpListAdapter extends ArrayAdapter<MidiDevice> {
        public AmpListAdapter(Context context, int resource, List<MidiDevice> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // One row per connected Bluetooth device
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.device_row, parent, false);
            }
            MidiDevice midiDevice = getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.deviceName);
            String name = "Connect to Amp via " + midiDevice.getName();
            nameView.setText(name);
            View progressIndicator = convertView.findViewById(R.id.progressIndicator);
            // Uses == so only the identical MidiDevice instance matches, not an equal one.
            if (BillingApp.getAmpController().getConnection() == midiDevice)
                progressIndicator.setVisibility(View.VISIBLE);
            else
                progressIndicator.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Backed by devices, which refreshDeviceList clears and refills in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private ArrayAdapter adapter;
    /**
     * Non-null from the start of a connect attempt until onDevicesChanged sees it fail; this lets
     * the failure dialog be shown once per attempt.
     */
    private MidiDevice pendingAmp;
    private ArrayList<MidiDevice> devices = new ArrayList();
    private DeviceManager connectionManager;

    /**
     * Does nothing unless the controller is fully DISCONNECTED, so taps made while connecting or
     * connected are ignored.
     */
    private void connectTo(MidiDevice midiDevice) {
        AmpController ampController = BillingApp.getAmpController();
        if (ampController.getState() == AmpController.ConnectionState.DISCONNECTED) {
            pendingAmp = midiDevice;
            ampController.connect(midiDevice, false);
            // Redraws so the rows re-check getConnection and can show the progress indicator for
            // this device.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the visibility of the four sections from the checked radio button and the system
     * features. In Bluetooth mode it also rebuilds the device list and may start an auto-connect.
     */
    private void refreshDeviceList() {
        RadioButton radioButton = (RadioButton) findViewById(R.id.radioUsb);
        View usbSection = findViewById(R.id.usbSection),
                usbUnsupported = findViewById(R.id.usbUnsupported),
                bleSection = findViewById(R.id.bleSection),
                bleDevicesSection = findViewById(R.id.bleDevicesSection),
                bleUnavailable = findViewById(R.id.bleUnavailable);

        // USB mode shows only the USB section or the unsupported notice, depending on USB host
        // support, and hides every Bluetooth section.
        if (radioButton.isChecked()) {
            // USB

            // Section 1
            boolean usbHost = getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
            if (usbHost) {
                usbSection.setVisibility(View.VISIBLE);
                usbUnsupported.setVisibility(View.GONE);
            } else {
                usbSection.setVisibility(View.GONE);
                usbUnsupported.setVisibility(View.VISIBLE);
            }

            // Section 2
            bleSection.setVisibility(View.GONE);

            // Section 3
            bleDevicesSection.setVisibility(View.GONE);

            // Section 4
            bleUnavailable.setVisibility(View.GONE);
        } else {
            // Bluetooth Wireless MIDI (only in Android 6.0+)

            // Section 1
            usbSection.setVisibility(View.GONE);
            usbUnsupported.setVisibility(View.GONE);

            // Section 2
            boolean bluetoothLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            if (!bluetoothLE) {
                bleSection.setVisibility(View.GONE);
            } else {
                bleSection.setVisibility(View.VISIBLE);
                bleUnavailable.setVisibility(View.GONE);
            }

            // Section 3
            if (!bluetoothLE) {
                bleDevicesSection.setVisibility(View.GONE);
            } else {
                // A listed device whose name exactly equals one of these names is picked for
                // auto-connect.
                String[] presetNames = BillingApp.getAmpController().getBluetoothAdapterNames();
                devices.clear();
                ArrayList<MidiDevice> nonAmpDevices = new ArrayList();
                MidiDevice ampDevice = null;

                // Only BLE devices in CONNECTED state are listed. The inner break leaves only the
                // name loop, so when several devices match, the last one wins.
                for (MidiDevice midiDevice : connectionManager.getDevices()) {
                    if (midiDevice.getTransport() != MidiDevice.Transport.BLE ||
                            midiDevice.getState() != MidiDevice.ConnectionState.CONNECTED)
                        continue;
                    devices.add(midiDevice);
                    for (String name : presetNames)
                        if (name.equals(midiDevice.getName())) {
                            ampDevice = midiDevice;
                            break;
                        }
                }

                bleDevicesSection.setVisibility(devices.size() > 0 ? View.VISIBLE : View.GONE);
                // Because connectTo returns early unless DISCONNECTED, calling it on every refresh
                // does not start a second attempt while one is running.
                adapter.notifyDataSetChanged();

                // Connect to preset device if found
                if (ampDevice != null)
                    connectTo(ampDevice);
            }

            // Section 4
            if (!bluetoothLE) {
                // Section 4 shows only in Bluetooth mode without BLE support; when BLE is
                // supported it was already hidden in section 2.
                bleUnavailable.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called by the device manager only while this activity is registered, which is from onResume
     * to onPause.
     */
    @Override
    public void onDevicesChanged() {
        // User interface should be done in UI thread
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AmpController ampController = BillingApp.getAmpController();
                AmpController.ConnectionState state = ampController.getState();
                // A successful connection ends this screen.
                if (state == AmpController.ConnectionState.CONNECTED)
                    finish();
                else {
                    // A non-null pendingAmp together with DISCONNECTED means the attempt started
                    // in connectTo ended without connecting. Clearing pendingAmp keeps the dialog
                    // to one per attempt.
                    if (pendingAmp != null && state == AmpController.ConnectionState.DISCONNECTED) {
                        // Connection attempt failed
                        new AlertDialog.Builder(ConnectAmpActivity.this)
                                .setMessage(
                                    "Ensure the amp is connected to the Bluetooth adapter and turned on."
                                )
                                .setTitle("Connection Failed")
                                .setPositiveButton("OK", null)
                                .show();
                        pendingAmp = null;
                    }
                    // If a known adapter is still listed, rebuilding the list may start a fresh
                    // auto-connect.
                    refreshDeviceList();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_amp_layout);

        // Shared device manager; the listener is registered with it in onResume and removed in
        // onPause.
        connectionManager = BillingApp.getDeviceManager();

        // Set up the Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // If a BLE device is already connected, start on the Bluetooth option
        boolean bleConnected = false;
        // Sets the first radio choice: Bluetooth if any BLE device is already connected or there
        // is no USB host support, and USB otherwise.
        for (MidiDevice midiDevice : connectionManager.getDevices()) {
            if (midiDevice.getTransport() == MidiDevice.Transport.BLE &&
                    midiDevice.getState() == MidiDevice.ConnectionState.CONNECTED) {
                bleConnected = true;
                break;
            }
        }
        RadioButton radioButton;
        if (!bleConnected &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST))
            radioButton = (RadioButton) findViewById(R.id.radioUsb);
        else
            radioButton = (RadioButton) findViewById(R.id.radioBluetooth);
        radioButton.setChecked(true);

        View button = findViewById(R.id.adapterInfoButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(ConnectAmpActivity.this);
                // A fixed HTML list of compatible adapter links grouped under amp model headings,
                // followed by a small-print note.
                String html = "<p>" +
                        "MkI / MkII<br>" +
                        "<a href=\"https://amzn.to/3RKnXdy\">CME WIDI Uhost</a><br>" +
                        "<a href=\"https://amzn.to/3QCzJoO\">XSONIC AIRSTEP</a><br>" +
                        "<a href=\"https://amzn.to/3BsgJnw\">XSONIC AIRSTEP Kat Edition</a><br>" +
                        "<a href=\"https://amzn.to/3T1Rly2\">XSONIC AIRSTEP Kat EX Edition</a><br>" +
                        "<br>Gen 3<br>" +
                        "<a href=\"https://amzn.to/3AxrHLB\">BOSS BT-DUAL</a><br>" +
                        "<a href=\"https://amzn.to/3T1Rly2\">XSONIC AIRSTEP Kat EX Edition</a><br>" +
                            "</p><small><small>* We may earn commissions for purchases made through these links</small></small>";
                builder.setMessage(Html.fromHtml(html))
                        .setTitle("Compatible Bluetooth Adapters")
                        .setPositiveButton("OK", null);

                AlertDialog dialog = builder.create();

                dialog.show();

                // The message TextView exists only after show(), so link handling is attached
                // afterwards; LinkMovementMethod makes the anchors from Html.fromHtml clickable.
                TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });

        findViewById(R.id.midiDevicesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch the external device dialog
                Intent intent = new Intent(ConnectAmpActivity.this, MidiDevicesActivity.class);
                startActivity(intent);
            }
        });

        // The adapter and refreshDeviceList share the same devices list object.
        adapter = new AmpListAdapter(this, R.layout.device_row, devices);
        ListView listView = (ListView) findViewById(R.id.deviceList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MidiDevice midiDevice = (MidiDevice) adapter.getItem(position);
                connectTo(midiDevice);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so callbacks stop while the activity is not in
        // front.
        connectionManager.removeListener(this);
    }

    /**
     * Recomputes sections and the device list for whichever radio button is now checked.
     */
    public void onRadioButtonClicked(View view) {
        refreshDeviceList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the controller is already active there is nothing to connect, so the screen closes.
        // Otherwise the listener is registered before the first refresh so that no change after it
        // is missed.
        if (BillingApp.getAmpController().isActive())
            finish();
        else {
            connectionManager.addListener(this);
            refreshDeviceList();
        }
    }
}
