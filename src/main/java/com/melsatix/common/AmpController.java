/*
 * Keeps one MIDI device connection at a time for an amplifier editor and builds the Android
 * widgets that edit its parameters. Bytes from the connected device go through queueData into a
 * shared queue. A ProcessorThread, started by connect, drains that queue into handleMessage and
 * calls pingAmp after every 10-second idle spell. It disconnects once more than two pings go
 * unanswered. Editor rows bind each AmpControl to its views through bindView callbacks, and user
 * edits flow through applyControlValue to sendParameter. State changes post what=2 to the host's
 * Handler, and disconnects that clear a model post what=1. Subclasses supply the model-specific
 * parsing, pinging, presets and panel layout.
 */
package com.melsatix.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Methods that read or replace connection are synchronized on the controller, so connect and
 * disconnect do not interleave with sends on the same instance.
 */
public abstract class AmpController {
    /**
     * Does nothing unless the given device is the current connection, so a late disconnect from a
     * device already replaced is ignored. When it acts, it drops queued data, stops the processor,
     * moves to DISCONNECTED and resets the model to NONE.
     */
    public synchronized void disconnect(MidiDevice connection, DisconnectReason reason) {
       if (this.connection == connection) {
            // The queue is shared with the next connection's processor thread, so clearing it here
            // keeps this device's leftover bytes from being handled as the next device's.
            incomingQueue.clear();
            // stopProcessing clears the running flag and interrupts the thread. When this call
            // comes from the processor itself after failed pings, its loop ends on the next check
            // of running.
            processor.stopProcessing();

           AmpModel currentModel = model;
            // setState tells the connection only while it is non-null, so it must run before
            // this.connection is cleared. Otherwise the old device would not be told.
            setState(ConnectionState.DISCONNECTED);
            model = AmpModel.NONE;
            this.connection = null;

            // The what=1 message is posted only if a model other than NONE was set, so
            // disconnecting before any model was identified stays silent.
            if (currentModel != model) {
                Handler handler = host.getHandler();

                if (handler != null) {
                    // what=1, with arg1 set to the reason code and obj set to the previous model's
                    // name. For example, a ping timeout with model X gives arg1 2 and obj "X".
                    Message msg = Message.obtain(handler, 1, reason.getCode(), 0, currentModel.toString());
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Replaced with a new thread on every connect, and stopped in disconnect.
     */
    private ProcessorThread processor;
    /**
     * Filled by queueData on the caller's thread and drained by ProcessorThread. A
     * LinkedBlockingQueue built with no capacity is bounded only by Integer.MAX_VALUE.
     */
    private LinkedBlockingQueue<byte[]> incomingQueue = new LinkedBlockingQueue<>();
    /**
     * Changed only through setDirtyFlag, which reports whether the value actually changed.
     */
    private boolean dirty;
    protected BillingApp host;
    protected MidiDevice connection;
    /**
     * NONE until setModel is called. disconnect resets it to NONE, and loadModel falls back to the
     * saved preference while it is NONE.
     */
    private AmpModel model;
    protected ConnectionState state = ConnectionState.DISCONNECTED;
    protected byte[] payload;
    protected ViewGroup contentView;      // The panel content, shown in the control panel or in a dialog
    protected ViewGroup editorView;       // The editor view, also holding a reference to the open dialog

    /**
     * Recorded by createSelectorRow when secondary is true. applyChange reopens this control's
     * dialog when the active control's switch is turned off.
     */
    private Spinner pendingSpinner;
    private AmpControl pendingControl;
    /**
     * Also moved by showControlPanel to the control whose menu button was highlighted.
     */
    protected AmpControl activeControl;

    public AmpController(BillingApp host) {
        this.host = host;
        model = AmpModel.NONE;
    }

    /**
     * One listener per row serves the switch, the spinner and their touches. The suppressed flag
     * marks changes made by code, such as bindView callbacks, so they are not sent back to the
     * device.
     */
    protected class ControlListener implements Spinner.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

        private AmpControl control;
        private Spinner spinner;
        private AmpControl linkedControl;
        private boolean suppressed;
        private SecondaryMenuButton secondaryButton;
        private boolean touchLocked;

        /**
         * The touch lock preference is read once, at construction. When the row has a switch
         * control, the spinner and secondary button start disabled, and onCheckedChanged enables
         * them once the switch is on.
         */
        public ControlListener(Context context, AmpControl control, Spinner spinner, AmpControl linkedControl, SecondaryMenuButton secondaryButton) {
            this.control = control;
            this.spinner = spinner;
            this.linkedControl = linkedControl;
            this.secondaryButton = secondaryButton;
            this.touchLocked = BillingApp.getPrefs().getBoolean(context.getString(R.string.pref_tlock), false);

            if (control != null) {
                if (this.spinner != null) {
                    spinner.setEnabled(false);
                }
                if (this.secondaryButton != null) {
                    secondaryButton.setEnabled(false);
                }
            }
        }

        public void setSuppressed(boolean suppressed) {
            this.suppressed = suppressed;
        }

        /**
         * Enabling the spinner and button runs even when suppressed, so updates made by code keep
         * them in step with the switch. applyChange also runs in both cases.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (spinner != null) {
                spinner.setEnabled(isChecked);
            }
            if (secondaryButton != null) {
                secondaryButton.setEnabled(isChecked);
            }
            if (!suppressed) {
                // Checking sends control.getMaxValue() and unchecking sends
                // control.getMinValue(), both with send=true. A user switch change also
                // redraws the linked control's views.
                applyControlValue(control, isChecked ? control.getMaxValue() : control.getMinValue(), true, true);
                if (linkedControl != null) {
                    linkedControl.notifyChanged(false);
                }
            }
            applyChange(compoundButton.getContext(), suppressed, isChecked, control, spinner);
        }

        /**
         * The item id reported by the adapter is taken as the control value itself, not the list
         * position.
         */
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            if (view == null)
                return;
            
            int value = (int) id;

            if (!suppressed) {
                // Values from getMinValue() to getMaxValue() inclusive are sent. Anything
                // outside that range is only stored locally with send=false.
                if (value < linkedControl.getMinValue() || value > linkedControl.getMaxValue()) {
                    Log.d("Amplifier", "Out of range value " + linkedControl + ": " + Integer.toHexString(value));
                    applyControlValue(linkedControl, value, true, false);
                } else {
                    sendControlValue(linkedControl, value, true);
                }
            }

            // select() is called on the chosen item for every selection, including suppressed ones
            // made by code.
            SelectableItem item = (SelectableItem) spinner.getSelectedItem();
            item.select();

            // The tablet panel check uses the row's switch control when there is one, and
            // otherwise the spinner's own control.
            if (control != null) {
                applyChange(view.getContext(), suppressed, true, control, spinner);
            } else {
                applyChange(view.getContext(), suppressed, true, linkedControl, spinner);
            }

            // Suppression lasts for one selection only. bindSpinnerAdapter sets it just before
            // each setSelection made by code.
            suppressed = false;
        }

        /**
         * When touch lock is off, every touch event is consumed and suppression is cleared. A
         * selection made by code that did not fire onItemSelected can leave the flag set, and
         * clearing it keeps the next user pick from being treated as one made by code. The spinner
         * opens through performClick on ACTION_UP. When locked, false is returned, so the spinner
         * handles the touch itself.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (!touchLocked) {
                suppressed = false;

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }

                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Works only on tablets. For the active control, turning it on opens its own dialog, and
     * turning it off opens the pending control's dialog instead. For any other control, only an
     * unsuppressed change that turns it on opens a dialog. For example, a switch turned on by code
     * for an inactive control opens nothing.
     */
    private void applyChange(Context context, boolean suppressed, boolean isShowing, AmpControl control, Spinner spinner)
    {
        if (!DialogUtils.isTablet(context)) {
            return;
        }

        if (control == activeControl)
        {
            if (isShowing) {
                showParameterDialog(context, control, spinner);
            } else {
                showParameterDialog(context, pendingControl, pendingSpinner);
            }
        } else if (!suppressed && isShowing) {
            showParameterDialog(context, control, spinner);
        }
    }

    /**
     * Stores the value and redraws its views without sending anything to the device.
     */
    public boolean setControlValue(AmpControl control, int value, boolean update) {
        return applyControlValue(control, value, update, false);
    }

    /**
     * The value is stored and its views told before the editor check. A refused send still changes
     * local state, but returns false and sends nothing.
     */
    public boolean applyControlValue(AmpControl control, int value, boolean update, boolean send) {
        control.setValue(value);
        control.notifyChanged(update);

        if (send) {
            // If the host refuses the edit, the new value stays stored locally, but sendParameter
            // is skipped.
            if (!host.requireEditor(R.string.cannot_change)) {
                return false;
            }

            sendParameter(control);
        }

        return true;
    }

    /**
     * Goes through the same editor check as user edits. It returns false when the host refuses,
     * even though the value was stored.
     */
    public boolean sendControlValue(AmpControl control, int value, boolean update) {
        return applyControlValue(control, value, update, true);
    }

    /**
     * Passes a control change from another MIDI device through to the amp. Messages from the
     * connection itself are not echoed back to it, and nothing is sent while disconnected.
     */
    public synchronized void forwardControlChange(MidiDevice origin, int cable, int channel, int controller, int value) {
        if (connection != null && origin != connection) {
            Log.d("Amplifier", "Forwarding CC " + controller);
            connection.sendControlMessage(cable, channel, controller, value);
        }
    }

    /**
     * Works like forwardControlChange for program changes, sent with sendShortMessage.
     */
    public synchronized void forwardProgramChange(MidiDevice origin, int cable, int channel, int program) {
        if (connection != null && origin != connection) {
            Log.d("Amplifier", "Forwarding PC " + program);
            connection.sendShortMessage(cable, channel, program);
        }
    }

    /**
     * Succeeds only from CONNECTED. On an emulator the state stays CONNECTED, but true is still
     * returned so the caller goes ahead.
     */
    public boolean beginUpload(Context context) {
        if (state != ConnectionState.CONNECTED) {
            return false;
        }

        if (!BillingApp.isEmulator()) {
            setState(ConnectionState.UPLOADING);
        }

        return true;
    }



    /**
     * The action runs on the device's own thread, and then the state returns to CONNECTED, undoing
     * the UPLOADING set by beginUpload. This happens even when the action is null. Without a
     * connection, nothing runs and the state is unchanged.
     */
    public void runWhenIdle(Context context, final Runnable action) {
        if (connection != null) {
            connection.runOnDeviceThread(new Runnable() {
                @Override
                public void run() {
                    if (action != null) {
                        action.run();
                    }

                    setState(ConnectionState.CONNECTED);
                }
            });
        }
    }

    public synchronized MidiDevice getConnection() {
        return connection;
    }

    /**
     * Returns the live model, or while it is NONE the name last saved by setModel. A saved name
     * that is not an enum constant makes valueOf throw, and that gives NONE. The field itself is
     * never changed here.
     */
    public AmpModel loadModel() {
        AmpModel model = this.model;

        if (model == AmpModel.NONE) {
            SharedPreferences prefs = BillingApp.getPrefs();
            String name = prefs.getString(host.getString(R.string.pref_model), AmpModel.NONE.name());

            try {
                model = AmpModel.valueOf(name);
            } catch (Exception e) {
                model = AmpModel.NONE;
            }
        }

        return model;
    }

    public AmpModel getModel() {
        return model;
    }

    public byte[] getPayload() {
        return payload;
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * The family object of the current model. With no amp, this is whatever AmpModel.NONE reports.
     */
    public AmpModel2 getModelSpec() {
        return model.getFamily();
    }

    /**
     * True in every state except DISCONNECTED, including CONNECTING and transfers.
     */
    public boolean isActive() {
        return state != ConnectionState.DISCONNECTED;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Returns false for data from any device other than the current connection, so callers can
     * route it elsewhere. Accepted data is queued for the processor thread. If the put is
     * interrupted, true is still returned.
     */
    public boolean queueData(MidiDevice origin, byte[] data) {
        // Ignore data from devices other than the current connection
        if (connection == origin) {
            try {
                incomingQueue.put(data);
            } catch (InterruptedException e) {
                // ignore
            }
            return true;
        }

        return false;
    }

    /**
     * No switch control is passed, so the spinner is not disabled by its listener.
     */
    public void bindOptions(Context context, Spinner spinner, AmpControl control, SelectableItem[] items) {
        bindSpinnerOptions(context, null, spinner, control, items);
    }

    public void bindStrings(Context context, Spinner spinner, AmpControl control, String[] values) {
        bindSpinnerOptions(context, null, spinner, control, ListItem.fromNames(values));
    }

    /**
     * Without priority, fails while another device is connected. With priority, the old device is
     * disconnected first with PRIORITY_CONNECTION, which can post what=1. The nested disconnect
     * call works because Java monitors are reentrant. Each call starts a fresh processor thread,
     * which pings the amp before reading any data.
     */
    public synchronized boolean connect(MidiDevice connection, boolean priorityConnection) {
        if (this.connection != null) {
            if (priorityConnection) {
                disconnect(this.connection, DisconnectReason.PRIORITY_CONNECTION);
            } else {
                return false;
            }
        }

        this.connection = connection;
        processor = new ProcessorThread();
        processor.start();
        return true;
    }

    /**
     * The same listener handles both selection and touch, so a touch can clear suppression left
     * over from an earlier update made by code. The bindView callback maps the control's value
     * back to a list position. It returns early when fromDevice is true. It casts the adapter to
     * ItemSpinnerAdapter, so adapters passed here must be of that type.
     */
    public void bindSpinnerAdapter(Context context, AmpControl control, final Spinner spinner, final AmpControl linkedControl, SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
        ControlListener listener = new ControlListener(context, control, spinner, linkedControl, null);
        spinner.setOnItemSelectedListener(listener);
        spinner.setOnTouchListener(listener);
        linkedControl.bindView(spinner, new ValueChangeListener() {

            @Override
            public void onValueChanged(boolean fromDevice) {
                if (fromDevice) {
                    return;
                }

                ControlListener oldListener = (ControlListener) spinner.getOnItemSelectedListener();
                int position = ((ItemSpinnerAdapter) spinner.getAdapter()).indexOfValue(linkedControl.getValue());

                // Fall back to the first entry when the value is not in the list
                oldListener.setSuppressed(true);
                // setSelection with animate set to false, after suppression is set, keeps this
                // update from being sent back through onItemSelected.
                spinner.setSelection(position == -1 ? 0 : position, false);
            }
        });
    }

    /**
     * Wraps the items in the ItemSpinnerAdapter that the bindView callback in bindSpinnerAdapter
     * expects.
     */
    public void bindSpinnerOptions(Context context, AmpControl control, Spinner spinner, AmpControl linkedControl, SelectableItem[] items) {
        bindSpinnerAdapter(context, control, spinner, linkedControl, new ItemSpinnerAdapter(context, items));
    }

    public abstract void initialize(Context context) ;

    public abstract int getCurrentSlot();

    public enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED, UPLOADING, DOWNLOADING
    }

    /**
     * The display rule createSliderView applies to each raw value after the offset is added. For
     * example, DB_DIV_2 turns 7 into "3.5dB", and MILLISECONDS_DIV_10 turns 125 into "12.5ms".
     */
    public enum ValueFormat {
        NUMBER_DIV_10, NUMBER, NUMBER_X_2, DB, DB_DIV_2, DB_DIV_10, HZ, SECONDS_DIV_10, MILLISECONDS, MILLISECONDS_DIV_2, MILLISECONDS_DIV_10, PERCENT, CM, DEGREES
    }

    // Handles incoming data and pings the amp while idle; disconnects after more than two unanswered pings
    private class ProcessorThread extends Thread {

        // Set here, not in run, so that a stop before the thread runs holds.
        private volatile boolean running = true;

        /**
         * The interrupt wakes a thread blocked in poll, so stopping does not wait out the
         * 10-second timeout.
         */
        public void stopProcessing() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            // Counts pings in a row that were not followed by a handled message. Any message for
            // which handleMessage returns true resets it to zero.
            int errors = 0;
            Log.d("Amplifier", "processor started");
            // One ping is sent at start, before the first wait.
            pingAmp();

            while (running) {
                try {
                    // Three counted pings trigger a disconnect at the top of the next pass. For
                    // example, three 10-second idle spells, each with pingAmp returning true, end
                    // the connection after about 30 seconds. disconnect then stops this thread,
                    // and the pending interrupt makes the next poll throw, so the loop exits.
                    if (errors > 2) {
                        Log.d("Amplifier", "No response from ping");
                        disconnect(connection, DisconnectReason.AMP_NOT_RESPONDING);
                    }

                    // Waits up to 10 seconds. A null result means the device was idle for the
                    // whole spell.
                    byte[] data = incomingQueue.poll(10L, TimeUnit.SECONDS);

                    if (data != null) {
                        if (handleMessage(data)) {
                            errors = 0;
                        }
                    } else {
                        // Only a ping that pingAmp reports as sent is counted as unanswered.
                        if (pingAmp()) {
                            errors++;
                        }
                    }
                } catch (InterruptedException e) {
                    // Ignore if we are shutting down
                }
            }

            Log.d("Amplifier", "processor stopped");
        }
    }

    /**
     * Returns false without a connection, so callers know the message was not sent.
     */
    public synchronized boolean sendControlChange(int cable, int channel, int controller, int value) {
        if (connection != null) {
            connection.sendControlMessage(cable, channel, controller, value);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passing -1 as max makes createSliderView use the control's own maximum.
     */
    public View createSlider(Context context, AmpControl control, String label) {
        return createSliderView(context, control, label, ValueFormat.NUMBER, 0, -1, null, null, false);
    }

    public View createSliderWithFormat(Context context, AmpControl control, String label, ValueFormat format) {
        return createSliderView(context, control, label, format, 0, -1, null, null, false);
    }

    /**
     * The offset shifts only the displayed number, not the value sent.
     */
    public View createSliderWithOffset(Context context, AmpControl control, String label, ValueFormat format, final int offset) {
        return createSliderView(context, control, label, format, offset, -1, null, null, false);
    }

    /**
     * The bar's top becomes max minus offset rather than the control's maximum.
     */
    public View createSliderWithRange(Context context, AmpControl control, String label, ValueFormat format, final int offset, int max) {
        return createSliderView(context, control, label, format, offset, max, null, null, false);
    }

    /**
     * offset only shifts the displayed text. The value sent is the raw bar position, from
     * control.getMinValue() up to getMaxValue(), or max - offset when max is given. Example:
     * offset 10 and max 100 give a bar maximum of 90.
     */
    public View createSliderView(Context context, AmpControl control, String label, ValueFormat format, final int offset, int max, String minText, String maxText, boolean alwaysShowValue) {
        View slider;

        // The slider_value layout is used when the value label must always be shown.
        if (alwaysShowValue) {
            slider = LayoutInflater.from(context).inflate(R.layout.slider_value, null);
        } else {
            slider = LayoutInflater.from(context).inflate(R.layout.slider, null);
        }

        TextView nameView = slider.findViewById(R.id.name);
        final TextView valueView = slider.findViewById(R.id.value);
        final Button plusButton = slider.findViewById(R.id.plus);
        final Button minusButton = slider.findViewById(R.id.minus);
        SharedPreferences prefs = BillingApp.getPrefs();

        nameView.setText(label);

        final DiscreteSeekBar bar = slider.findViewById(R.id.discrete);
        bar.setContentDescription(label == "Bass" ? "Base" : label);
        // The bar runs on raw control values, so progress equals the value sent.
        bar.setMin(control.getMinValue());

        if (max == -1) {
            bar.setMax(control.getMaxValue());
        } else {
            bar.setMax(max - offset);
        }

        bar.setAllowTrackClick(prefs.getBoolean(context.getString(R.string.pref_trackclickscroll), true));
        // The integer transform is the identity. Only the text shown changes.
        bar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {

            @Override
            public int transform(int value) {
                return value;
            }

            @Override
            public String transformToString(int value) {
                // minText and maxText replace the number at the control's own minimum and maximum.
                // These are checked on the raw value before the offset is added.
                if (value == control.getMinValue()) {
                    if (minText != null) {
                        return minText;
                    }
                }

                if (value == control.getMaxValue()) {
                    if (maxText != null) {
                        return maxText;
                    }
                }

                // For example, with offset -60 and format DB, a bar value of 40 displays as
                // "-20dB".
                value += offset;

                switch (format) {
                    case NUMBER_DIV_10:
                        return String.format("%.1f", value / 10f);
                    case NUMBER:
                        return String.format("%d", value);
                    case DB:
                        return String.format("%ddB", value);
                    case DB_DIV_2:
                        return String.format("%.1fdB", value / 2f);
                    case DB_DIV_10:
                        return String.format("%.1fdB", value / 10f);
                    case HZ:
                        return String.format("%dHz", value);
                    case CM:
                        return String.format("%dcm", value);
                    case SECONDS_DIV_10:
                        return String.format("%.1fs", value / 10f);
                    case MILLISECONDS:
                        return String.format("%dms", value);
                    case MILLISECONDS_DIV_2:
                        return String.format("%.1fms", value / 2f);
                    case MILLISECONDS_DIV_10:
                        return String.format("%.1fms", value / 10f);
                    case PERCENT:
                        return String.format("%d%%", value);
                    case DEGREES:
                        // The value already includes the offset. For example, 70 shows as
                        // 3*(70-60) = 30, and 60 shows as 0.
                        return String.format("%d", 3 * (value -  60));
                }

                // Reached by the one constant that has no case above, NUMBER_X_2, which therefore
                // shows in tenths like NUMBER_DIV_10.
                return String.format("%.1f", value / 10f);
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }
        });

        // Only changes with fromUser set are sent. setProgress in the bindView callback below does
        // not set it, so device or code updates are not echoed back.
        bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    sendControlValue(control, value, true);
                    valueView.setText(seekBar.g(value));
                }
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // A preference holds a bit mask: 1 keeps the value label visible and 2 keeps the plus and
        // minus buttons visible. For example, "3" shows both. A non-numeric value leaves 0, so
        // both stay hidden until a long press.
        int showValueMask = 0;

        try {
            showValueMask = Integer.parseInt(prefs.getString(context.getString(R.string.pref_showvalue), "0"));
        } catch (NumberFormatException e) {
            // ignore
        }

        boolean showValue = (showValueMask & 1) != 0;
        boolean showButtons = (showValueMask & 2) != 0;

        if (showValue) {
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(bar.g(control.getValue()));
        }

        if (showButtons) {
            plusButton.setVisibility(View.VISIBLE);
            minusButton.setVisibility(View.VISIBLE);
        }

        plusButton.setContentDescription(label + " up");
        minusButton.setContentDescription(label + " down");

        // The minus and plus buttons pass the bar's current progress one step lower or higher,
        // with true as the second argument.
        minusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                bar.s(bar.getProgress() - 1, true);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                bar.s(bar.getProgress() + 1, true);
            }
        });

        // A long press on the label group shows or hides the buttons and the value label. Parts
        // already forced visible by the preference mask are left alone. onDown returns true so the
        // detector receives the rest of the gesture, which long-press detection needs.
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            private void toggleButtons() {
                // Whether the minus button is visible decides the direction of the whole toggle.
                if (minusButton.getVisibility() != View.VISIBLE) {
                    // Show the buttons and text views
                    if (!showButtons) {
                        minusButton.setVisibility(View.VISIBLE);
                        plusButton.setVisibility(View.VISIBLE);
                    }

                    if (!showValue) {
                        valueView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the buttons and text views
                    if (!showButtons) {
                        minusButton.setVisibility(View.GONE);
                        plusButton.setVisibility(View.GONE);
                    }

                    if (!showValue) {
                        valueView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onLongPress(MotionEvent e) {
                toggleButtons();
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });

        slider.findViewById(R.id.labelgroup).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return detector.onTouchEvent(motionEvent);
            }
        });

        // Values outside the bar's current range are logged and left off the bar rather than
        // clamped. Views are looked up again by id inside the slider.
        control.bindView(slider, new ValueChangeListener() {

            @Override
            public void onValueChanged(boolean fromDevice) {
                if (fromDevice) {
                    return;
                }

                DiscreteSeekBar seekBar = slider.findViewById(R.id.discrete);
                TextView valueView = slider.findViewById(R.id.value);
                int val = control.getValue();

                if (val < seekBar.getMin() || val > seekBar.getMax()) {
                    Log.d("Amplifier", control + " invalid value: 0x" + Integer.toHexString(val));
                    return;
                }

                seekBar.setProgress(val);
                valueView.setText(seekBar.g(val));
            }
        });

        return slider;
    }

    /**
     * Returns false without a connection. The delay argument is passed to the device unchanged.
     */
    public synchronized boolean sendSysex(int cable, byte[] data, int delay) {
        if (connection != null) {
            connection.sendSysEx(cable, data, delay);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The min argument is used as the display offset, and minText and maxText label the two ends.
     */
    public View createLabeledSlider(Context context, AmpControl control, String label, ValueFormat format, final int min, String minText, String maxText) {
        return createSliderView(context, control, label, format, min, -1, minText, maxText, false);
    }

    public View createSliderShowingValue(Context context, AmpControl control, String label, ValueFormat format, final int offset, boolean alwaysShowValue) {
        return createSliderView(context, control, label, format, offset, -1, null, null, alwaysShowValue);
    }

    /**
     * Reads editorView, so it must run after updateEditorControls assigns that field. A GONE
     * control panel means phone mode, and the content then lives inside a scroll layout that can
     * be moved into a dialog.
     */
    private ViewGroup inflateRow(Context context) {
        ViewGroup controlPanelScrollView = editorView.findViewById(R.id.controlpanelscroll);
        int controlPanelVisibility = controlPanelScrollView.getVisibility();

        if (controlPanelVisibility == View.GONE) {
            // The content is the layout's LinearLayout; showControlPanel shows its ScrollView.
            return (ViewGroup) ((ViewGroup) LayoutInflater.from(context).inflate(R.layout.scrolltext, null)).getChildAt(0);
        } else {
            return (ViewGroup) LayoutInflater.from(context).inflate(R.layout.scrolltext2, null);
        }
    }

    public View createSwitch(Context context, AmpControl control, String labelText) {
        View view = LayoutInflater.from(context).inflate(R.layout.switchrow, null);
        TextView label = view.findViewById(R.id.switchname);

        label.setText(labelText);

        final CustomSwitch toggle = view.findViewById(R.id.modeswitch);
        toggle.setContentDescription(labelText);
        // There is no spinner, linked control or button, so a change only sends the control's
        // maximum or minimum.
        toggle.setOnCheckedChangeListener(new ControlListener(context, control, null, null, null));
        control.bindView(toggle, new ValueChangeListener() {

            @Override
            public void onValueChanged(boolean fromDevice) {
                if (fromDevice) {
                    return;
                }
                ControlListener oldListener = (ControlListener)toggle.getOnCheckedChangeListener();

                // A value equal to getMinValue() means off, and any other value means on.
                // Suppression is cleared right after, since setChecked calls the listener only
                // when the state actually changes.
                if (control.getValue() == control.getMinValue()) {
                    oldListener.setSuppressed(true);
                    toggle.setChecked(false);
                    oldListener.setSuppressed(false);
                } else {
                    oldListener.setSuppressed(true);
                    toggle.setChecked(true);
                    oldListener.setSuppressed(false);
                }
            }
        });
        return view;
    }

    public View createSelector(Context context, AmpControl control, String labelText, SelectableItem[] items) {
        return createSelectorView(context, control, labelText, items, false);
    }

    /**
     * Saved with apply, which writes the preference in the background. loadModel reads it back
     * while the live model is NONE.
     */
    public synchronized void setModel(AmpModel model) {
        Log.d("Amplifier", "Setting model to " + model);
        this.model = model;
        SharedPreferences prefs = BillingApp.getPrefs();
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(host.getString(R.string.pref_model), model.name());
        editor.apply();
    }

    public View createSelectorView(Context context, AmpControl control, String labelText, SelectableItem[] items, boolean addMenu) {
        return createSelectorRow(context, control, labelText, items, addMenu, false);
    }

    /**
     * Returns true only on an actual change. For example, setting true twice returns true and then
     * false.
     */
    public boolean setDirtyFlag(boolean dirty) {
        if (this.dirty != dirty) {
            Log.d("Amplifier", "dirty: " + dirty);
            this.dirty = dirty;
            return true;
        }

        return false;
    }

    /**
     * A null items array hides the spinner but keeps its space, because INVISIBLE is used rather
     * than GONE. The menu button is tagged with its control so showControlPanel can find and
     * highlight it with findViewWithTag.
     */
    public View createSelectorRow(Context context, AmpControl control, String labelText, SelectableItem[] items, boolean addMenu, boolean secondary) {
        View view = LayoutInflater.from(context).inflate(addMenu ? R.layout.selector_button : R.layout.selector, null);
        TextView label = view.findViewById(R.id.selectorname);

        label.setText(labelText);

        final Spinner spinner = view.findViewById(R.id.selector);
        spinner.setContentDescription(labelText);

        if (items == null) {
            spinner.setVisibility(View.INVISIBLE);
        } else {
            bindOptions(context, spinner, control, items);
        }

        if (addMenu) {
            SecondaryMenuButton button = view.findViewById(R.id.secondary_menu);
            button.setTag(control);
            button.setContentDescription(labelText + " parameters");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showParameterDialog(context, control, spinner);
                }
            });
        }

        // A secondary row becomes both the pending and the active control for applyChange.
        if (secondary) {
            pendingSpinner = spinner;
            pendingControl = control;
            activeControl =  control;
        }

        return view;
    }

    /**
     * Every state change is passed to the connected device's rememberDevice, if any, and posts
     * what=2 to the host handler.
     */
    public synchronized void setState(ConnectionState state) {
        Log.d("Amplifier", "State: " + state);
        this.state = state;

        if (connection != null) {
            connection.rememberDevice();
        }

        notifyStateChanged();
    }

    public View createStringSelector(Context context, AmpControl control, String labelText, String[] items) {
        return createSelectorView(context, control, labelText, ListItem.fromNames(items), false);
    }

    /**
     * When the side panel is GONE (phone mode), contentView's ScrollView is shown in a dialog. It
     * is detached from its previous parent first, because a view can have only one parent.
     * Otherwise the panel beside the editor gets the content and the active highlight moves.
     */
    protected void showControlPanel(final Context context, AmpControl control, String control_name) {
        if (editorView == null) {
            return;
        }

        ViewGroup labelscroll = editorView.findViewById(R.id.labelscroll);
        ViewGroup controlPanelScrollView = editorView.findViewById(R.id.controlpanelscroll);
        int controlPanelVisibility = controlPanelScrollView.getVisibility();

        if (controlPanelVisibility == View.GONE) {
            // Phone mode, show a dialog with the ScrollView that holds contentView
            View scrollView = (View)contentView.getParent();
            ViewGroup parent = (ViewGroup)scrollView.getParent();
            if (parent != null) {
                parent.removeView(scrollView);
            }

            final androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(context)
                    .setView(scrollView)
                    .create();
            View title = LayoutInflater.from(context).inflate(R.layout.scrolltextdialogtitle, null);
            TextView titleTextView = title.findViewById(R.id.title1);

            titleTextView.setText(control_name);
            title.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
            alert.setCustomTitle(title);
            alert.show();
            DialogUtils.fitDialogWidth(alert);
            // The dialog is kept in a WeakReference in the editor's tag. This lets
            // updateEditorControls dismiss it later without keeping a closed dialog alive.
            editorView.setTag(new WeakReference<>(alert));
        } else {
            // Show the panel beside the editor and set its title
            TextView titleView = contentView.findViewById(R.id.panel_title);

            titleView.setText(control_name);

            // Unmark the old control as active
            if (activeControl != null) {
                View b = labelscroll.findViewWithTag(activeControl);

                if (b != null) {
                    if (b instanceof SecondaryMenuButton) {
                        ((SecondaryMenuButton) b).setActive(false);
                    }
                }
            }

            View b = labelscroll.findViewWithTag(control);

            // activeControl moves only when the new control has a SecondaryMenuButton in
            // labelscroll. Otherwise the old highlight is cleared, but the field keeps its old
            // control.
            if (b instanceof SecondaryMenuButton) {
                ((SecondaryMenuButton) b).setActive(true);
                activeControl = control;
            }

            // Removing every child first also detaches contentView if it was already shown here,
            // since addView fails for a view that still has a parent. The delayed transition
            // animates the swap.
            controlPanelScrollView.removeAllViews();
            androidx.transition.TransitionManager.beginDelayedTransition(controlPanelScrollView, new androidx.transition.AutoTransition());
            controlPanelScrollView.addView(contentView);
        }
    }

    public View createStringSelectorRow(Context context, AmpControl control, String labelText, String[] items, boolean addButton) {
        return createSelectorRow(context, control, labelText, ListItem.fromNames(items), addButton, false);
    }

    /**
     * With no linked control, the spinner is hidden, but the menu button stays.
     */
    protected View createSwitchRow(Context context, AmpControl control, String labelText) {
        return createSpinnerSwitchRowFull(context, control, labelText, null, null, true);
    }

    public View createSpinnerSwitchRow(Context context, AmpControl control, String labelText, AmpControl linkedControl, SelectableItem[] items) {
        return createSpinnerSwitchRowFull(context, control, labelText, linkedControl, items, true);
    }

    /**
     * Both the spinner's listener and the switch's listener start with the spinner disabled, and
     * with the button disabled in the switch's case. Checking the switch enables them and sends
     * the control's maximum value. Unchecking disables them and sends its minimum.
     */
    public View createSpinnerSwitchRowFull(final Context context, final AmpControl control, String labelText, final AmpControl linkedControl, SelectableItem[] items, boolean hasMenu) {
        View view = LayoutInflater.from(context).inflate(R.layout.switchspinnerrow, null);
        TextView label = view.findViewById(R.id.switchname);

        label.setText(labelText);

        final Spinner spinner = view.findViewById(R.id.switchselector);
        spinner.setContentDescription(labelText);

        if (linkedControl == null) {
            spinner.setVisibility(View.INVISIBLE);
        } else {
            bindSpinnerOptions(context, control, spinner, linkedControl, items);
        }

        SecondaryMenuButton button = view.findViewById(R.id.switch_secondary_menu);

        if (hasMenu) {
            button.setContentDescription(labelText + " parameters");
            button.setTag(control);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a linked control the dialog gets no spinner, because the row's
                    // spinner is unbound and invisible.
                    showParameterDialog(context, control, linkedControl == null ? null : spinner);
                }
            });
        } else {
            // A hidden button is still handed to the switch listener, which goes on changing its
            // enabled state.
            button.setVisibility(View.GONE);
        }

        final CustomSwitch toggle = view.findViewById(R.id.modeswitch);
        toggle.setContentDescription(labelText);
        // The switch listener gets the spinner, the linked control and the button, so a user
        // toggle also redraws the linked control's views.
        toggle.setOnCheckedChangeListener(new ControlListener(context, control, spinner, linkedControl, button));
        control.bindView(toggle, new ValueChangeListener() {

            @Override
            public void onValueChanged(boolean fromDevice) {
                if (fromDevice) {
                    return;
                }

                ControlListener oldListener = (ControlListener)toggle.getOnCheckedChangeListener();

                // Follows the same rule as createSwitch: only the minimum value means off.
                if (control.getValue() == control.getMinValue()) {
                    oldListener.setSuppressed(true);
                    toggle.setChecked(false);
                    oldListener.setSuppressed(false);
                } else {
                    oldListener.setSuppressed(true);
                    toggle.setChecked(true);
                    oldListener.setSuppressed(false);
                }
            }
        });
        return view;
    }

    /**
     * Posts a bare what=2 message with no arguments. Nothing is sent while the host has no
     * handler.
     */
    public void notifyStateChanged() {
        Handler handler = host.getHandler();

        if (handler != null) {
            Message msg = Message.obtain(handler, 2);
            msg.sendToTarget();
        }
    }

    public View createStringSpinnerRow(Context context, AmpControl control, String labelText, AmpControl linkedControl, String[] items) {
        return createSpinnerSwitchRowFull(context, control, labelText, linkedControl, ListItem.fromNames(items), true);
    }

    /**
     * Rebuilds the editor from scratch. On tablets it first dismisses any panel dialog left open
     * in phone mode, found through the WeakReference stored in the editor's tag.
     * IllegalArgumentException from dismiss, which Android raises when the window is no longer
     * attached, is ignored.
     */
    public synchronized void updateEditorControls(Activity activity, ViewGroup editorView) {
        Log.d("Amplifier", "updateEditorControls");
        final boolean addTabletElements = DialogUtils.isTablet(activity);
        ViewGroup labelscroll = editorView.findViewById(R.id.labelscroll);
        ViewGroup controlPanelScrollView = editorView.findViewById(R.id.controlpanelscroll);

        if (addTabletElements) {
            Reference<?> dialogRef = (WeakReference<?>) editorView.getTag();
            if (dialogRef != null) {
                Dialog dialog = (Dialog) dialogRef.get();
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }

        labelscroll.removeAllViews();

        // With no model, only the connect layout is shown, and the side panel is hidden.
        if (getModel() == AmpModel.NONE) {
            labelscroll.addView(LayoutInflater.from(activity).inflate(R.layout.connect, null));
            controlPanelScrollView.setVisibility(View.GONE);
        } else {
            View editor = LayoutInflater.from(activity).inflate(R.layout.scrollview, null);
            DialogUtils.applyPadding(editor, 11);
            labelscroll.addView(editor);

            ViewGroup labelview = editor.findViewById(R.id.labelview);

            controlPanelScrollView.setVisibility(addTabletElements ? View.VISIBLE : View.GONE);
            // editorView and contentView are set before buildEditor because inflateRow,
            // showControlPanel and the subclass's rows read them.
            this.editorView = editorView;
            this.contentView = inflateRow(activity);
            buildEditor(activity, labelview, addTabletElements);

            DialogUtils.fitTitles(labelscroll);
        }
    }

    /**
     * Fills labelview with the model's rows. addTabletElements tells it whether the side panel is
     * in use.
     */
    protected abstract void buildEditor(Context context, ViewGroup labelview, boolean addTabletElements);

    public View createStringSpinnerRowFull(Context context, AmpControl control, String labelText, AmpControl linkedControl, String[] items, boolean hasMenu) {
        return createSpinnerSwitchRowFull(context, control, labelText, linkedControl, ListItem.fromNames(items), hasMenu);
    }

    public abstract String[] getBluetoothAdapterNames();

    public abstract InputFilter[] getInputFilters();

    public abstract List getHotkeys();

    public abstract int[] getChannelSlots();

    public abstract boolean supportsPresets();

    public abstract boolean hasFootController();

    public abstract boolean supportsUpload();

    public abstract boolean supportsBankSwap();

    public abstract boolean hasDefaults();

    public abstract boolean hasLoadedControls();

    public abstract void resetState();

    public abstract boolean isCompatible(String name, String serialNumber);

    public abstract MessageQueue importPreset(Context context, Uri uri, InputStream in) throws IOException;

    public abstract String getPatchName();

    public abstract String getDeviceName();

    public abstract String getPatchFileExtension(Context context, int count);

    public abstract boolean validateName(Context context, String name);

    public abstract Patch loadPresetFile(File file) throws IOException;

    public abstract boolean exportPreset(Context context, String name, List params, OutputStream out, boolean dirty);

    public abstract boolean uploadPreset(Context context, Patch patch, int slot);

    /**
     * Called on the processor thread for each queued message. Returning true resets the unanswered
     * ping count.
     */
    protected abstract boolean handleMessage(byte[] data);

    public abstract void refreshUi(Context context);

    /**
     * Called on the processor thread at start and after each 10-second idle spell. Returning true
     * counts as one unanswered ping, and three in a row disconnect.
     */
    public abstract boolean pingAmp();

    public abstract void buildPanel(Context context, ViewGroup childView);

    /**
     * Called by applyControlValue only after the host allows editing.
     */
    public abstract boolean sendParameter(AmpControl control);

    public abstract void setPatchName(String name);

    /**
     * Called from row menu buttons and from applyChange. The spinner may be null when the row has
     * no linked control.
     */
    protected abstract void showParameterDialog(Context context, AmpControl control, Spinner spinner);

    public abstract void selectSlot(int slot);

    public abstract Patch readPreset(InputStream is, String name) throws IOException;

    public abstract Patch createPreset(Context context);

    public abstract String formatParamName(int section, String key);

    /**
     * The code travels as arg1 of the what=1 disconnect message. fromCode maps it back and returns
     * null for an unknown code. For example, 3 gives PRIORITY_CONNECTION, and 7 gives null.
     */
    public static enum DisconnectReason {
        USB_DISCONNECTED(0), BLE_DISCONNECTED(1), AMP_NOT_RESPONDING(2), PRIORITY_CONNECTION(3);
        private int code;

        private DisconnectReason(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static DisconnectReason fromCode(int code) {
            for (DisconnectReason d : values()) {
                if (d.code == code) {
                    return d;
                }
            }

            return null;
        }
    }

}
