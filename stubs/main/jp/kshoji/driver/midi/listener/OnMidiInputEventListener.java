package jp.kshoji.driver.midi.listener;

import jp.kshoji.driver.midi.device.MidiInputDevice;

/**
 * Small replacement, written for this project, for the USB-MIDI driver library that no registry
 * here serves: receives the messages a MidiInputDevice reads. The second argument is always the
 * USB-MIDI cable number. The port calls onMidiNoteOn, onMidiControlChange, onMidiProgramChange
 * and onMidiSystemExclusive (a whole F0...F7 frame); onMidiSystemCommonMessage and the methods
 * named by single letters are the listener's remaining members, which the app implements empty
 * and the port does not call.
 */
public interface OnMidiInputEventListener {
    void onMidiNoteOn(MidiInputDevice input, int cable, int channel, int note, int velocity);

    void onMidiControlChange(MidiInputDevice input, int cable, int channel, int controller, int value);

    void onMidiProgramChange(MidiInputDevice input, int cable, int channel, int program);

    void onMidiSystemExclusive(MidiInputDevice input, int cable, byte[] frame);

    void a(MidiInputDevice input, int cable, int value);

    void b(MidiInputDevice input, int cable, int channel, int data1, int data2);

    void onMidiSystemCommonMessage(MidiInputDevice input, int cable, byte[] data);

    void d(MidiInputDevice input, int cable);

    void e(MidiInputDevice input, int cable, int channel, int data1, int data2);

    void f(MidiInputDevice input, int cable, int channel, int data1, int data2);

    void h(MidiInputDevice input, int cable, int value);

    void i(MidiInputDevice input, int cable, int value);

    void k(MidiInputDevice input, int cable, int value);

    void l(MidiInputDevice input, int cable);

    void m(MidiInputDevice input, int cable);

    void n(MidiInputDevice input, int cable, int channel, int value);

    void o(MidiInputDevice input, int cable);

    void p(MidiInputDevice input, int cable, int channel, int value);

    void q(MidiInputDevice input, int cable, int channel, int data1, int data2);

    void r(MidiInputDevice input, int cable, int channel, int data1, int data2);

    void s(MidiInputDevice input, int cable);

    void u(MidiInputDevice input, int cable, int channel, int data1, int data2, int data3);

    void v(MidiInputDevice input, int cable);

    void w(MidiInputDevice input, int cable, int channel, int data1, int data2, int data3);

    void x(MidiInputDevice input, int cable, int channel, int data1, int data2);

    void z(MidiInputDevice input, int cable);
}
