/*
 * Wraps a USB MIDI device as a MidiDevice, pairing an input and an output endpoint that are
 * attached separately. Attaching the output asks the manager whether its maker and product are
 * compatible and, if so, connects; connect and disconnect only set the shared state and notify the
 * listener. Outgoing control, program and SysEx messages go to the output endpoint and are dropped
 * until one is attached. Incoming control change, program change and note-on are forwarded as MIDI
 * status and data bytes only while connected, while SysEx data is queued to the manager whatever
 * the state.
 */
package com.melsatix.common;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;
import jp.kshoji.driver.midi.listener.OnMidiInputEventListener;

public class UsbMidiDevice extends MidiDevice {

	/**
	 * Both endpoints stay null until attachInput and attachOutput supply them.
	 */
	private MidiInputDevice inputDevice;
	private MidiOutputDevice outputDevice;
	private UsbDevice usbDevice;

	public UsbMidiDevice(
			final BillingApp app,
			final DeviceManager manager,
			final UsbDevice usbDevice)
	{
		super(app, manager);

		this.usbDevice = usbDevice;
		// Starts as the system USB device name and is replaced by the product name when an
		// endpoint attaches.
		name = usbDevice.getDeviceName();
		transport = Transport.USB;
	}

	/**
	 * Does nothing here; connection starts from attachOutput instead.
	 */
	@Override
	public void autoConnect()
	{
	}

	@Override
	public void connect()
	{
		// Opens nothing itself: it only sets the state that gates incoming messages and tells the
		// listener.
		state = ConnectionState.CONNECTED;
		listener.notifyDevicesChanged();
	}

	@Override
	public void disconnect()
	{
		state = ConnectionState.DISCONNECTED;
		listener.notifyDevicesChanged();
	}

	@Override
	public boolean isConnected()
	{
		// Answers from the output endpoint's isIdle rather than from state, so the two can differ.
		if (outputDevice != null) {
			return outputDevice.isIdle();
		}

		return false;
	}

	@Override
	public void sendControlMessage(
			final int cable,
			final int channel,
			final int controller,
			final int value)
	{
		if (outputDevice != null) {
			// Values pass straight to the endpoint with no range checks here.
			outputDevice.sendMidiControlChange(cable, channel, controller, value);
		}
	}

	@Override
	public void sendShortMessage(
			final int cable,
			final int channel,
			final int program)
	{
		if (outputDevice != null) {
			// Sends a program change built from cable, channel and program.
			outputDevice.sendMidiProgramChange(cable, channel, program);
		}
	}

	@Override
	public void sendSysEx(
			final int cable,
			final byte[] sysExData,
			final int delay)
	{
		if (outputDevice != null) {
			outputDevice.sendMidiSystemExclusive(cable, sysExData, delay);
		}
	}

	@Override
	public void runOnDeviceThread(final Runnable runnable)
	{
		if (outputDevice != null) {
			// With no output attached the runnable is dropped and never runs.
			outputDevice.queueTask(runnable);
		}
	}

	public UsbDevice getUsbDevice()
	{
		return usbDevice;
	}

	public void onDeviceDetached()
	{
		Log.d("UsbMidiDevice", "onDeviceDetached");

		// The manager handles the disconnect and is told the cause was USB removal.
		manager.disconnect(this, AmpController.DisconnectReason.USB_DISCONNECTED);
	}

	public void attachInput(MidiInputDevice device)
	{
		Log.d("UsbMidiDevice", "inputDeviceAttached: " + device);

		inputDevice = device;
		name = inputDevice.getProductName();
		inputDevice.setMidiEventListener(
				new OnMidiInputEventListener() {

					// Like every callback here with an empty body, this drops its event; only
					// control change, program change, note-on and SysEx are acted on.
					@Override
					public void l(
							final MidiInputDevice midiInput,
							final int group)
					{

					}

					@Override
					public void onMidiControlChange(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int note,
							final int value)
					{
						// OR-ing the channel into 0xB0 forms the control change status byte, so
						// channel 2 gives 0xB2; events are dropped unless connected.
						if (state == ConnectionState.CONNECTED) {
							listener.handleMidiMessage(
									UsbMidiDevice.this,
									channel | 0xB0,
									note,
									value);
						}
					}

					@Override
					public void e(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int control,
							final int value)
					{

					}

					@Override
					public void onMidiProgramChange(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int value)
					{
						if (state == ConnectionState.CONNECTED) {
							// Program change uses status 0xC0 with the program as the first data
							// byte and 0 as the second.
							listener.handleMidiMessage(
									UsbMidiDevice.this,
									channel | 0xC0,
									value,
									0);
						}
					}

					@Override
					public void w(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int lsb,
							final int msb,
							final int confidence)
					{

					}

					@Override
					public void q(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int data1,
							final int data2)
					{

					}

					@Override
					public void x(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int control,
							final int value)
					{

					}

					@Override
					public void r(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int data1,
							final int data2)
					{

					}

					@Override
					public void n(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int value)
					{
					}

					@Override
					public void p(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int value)
					{

					}

					@Override
					public void h(
							final MidiInputDevice midiInput,
							final int group,
							final int channel)
					{

					}

					@Override
					public void u(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int reg,
							final int value,
							final int type)
					{

					}

					@Override
					public void m(
							final MidiInputDevice midiInput,
							final int group)
					{

					}

					@Override
					public void b(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int note,
							final int attribute)
					{

					}

					@Override
					public void onMidiSystemCommonMessage(
							final MidiInputDevice midiInput,
							final int group,
							final byte[] sysExData)
					{

					}

					@Override
					public void onMidiSystemExclusive(
							final MidiInputDevice midiInput,
							final int group,
							final byte[] fetBytes)
					{
						// Queued without a state check, so SysEx data reaches the manager even
						// before connect or after disconnect.
						manager.queueData(UsbMidiDevice.this, fetBytes);
					}

					@Override
					public void z(
							final MidiInputDevice midiInput,
							final int group)
					{

					}

					@Override
					public void k(
							final MidiInputDevice midiInput,
							final int group,
							final int channel)
					{
					}

					@Override
					public void onMidiNoteOn(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int note,
							final int velocity)
					{
						if (state == ConnectionState.CONNECTED) {
							// Note-on uses status 0x90 with note and velocity as the data bytes.
							listener.handleMidiMessage(
									UsbMidiDevice.this,
									channel | 0x90,
									note,
									velocity);
						}
					}

					@Override
					public void d(
							final MidiInputDevice midiInput,
							final int group)
					{

					}

					@Override
					public void a(
							final MidiInputDevice midiInput,
							final int group,
							final int length)
					{

					}

					@Override
					public void v(
							final MidiInputDevice midiInput,
							final int group)
					{

					}

					@Override
					public void s(
							final MidiInputDevice midiInput,
							final int group)
					{

					}

					@Override
					public void f(
							final MidiInputDevice midiInput,
							final int group,
							final int channel,
							final int note,
							final int value)
					{

					}

					@Override
					public void i(
							final MidiInputDevice midiInput,
							final int group,
							final int channel)
					{

					}

					@Override
					public void o(
							final MidiInputDevice midiInput,
							final int group)
					{
					}
				});
	}

	public void attachOutput(MidiOutputDevice device)
	{
		Log.d("UsbMidiDevice", "outputDeviceAttached: " + device);

		outputDevice = device;
		// The product name is set before the compatibility check, so the manager sees the
		// endpoint's own name.
		name = outputDevice.getProductName();

		if (manager.isCompatible(outputDevice.getManufacturerName(), outputDevice.getProductName())) {
			// Only a maker and product the manager accepts are connected automatically; others
			// stay unconnected until connect is called.
			manager.connect(this, true);
		}
	}
}
