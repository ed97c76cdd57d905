/*
 * Drives the amp over MIDI SysEx. pingAmp sends an identity request until identify recognizes the
 * model, then readAmp and readPatch queue data requests, and each reply flows through
 * handleMessage into store, which updates control values and the patch bytes kept in payload.
 * Outgoing changes pass through encode, which also writes patch fields into payload, and go out as
 * data-set frames. pendingReplies counts open requests, so the DOWNLOADING state ends when the
 * last reply is stored, or at the next ping if a reply is missing. Editor rows record their
 * spinners in rowSpinners, and showParameterDialog checks that map before filling a panel.
 * System-setting sets and hotkeys live in the SharedPreferences given to the constructor.
 */
package com.melsatix.katana;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpController;
import com.melsatix.common.AmpModel;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.ChannelRange;
import com.melsatix.common.DialogUtils;
import com.melsatix.common.ListItem;
import com.melsatix.common.MessageQueue;
import com.melsatix.common.Patch;
import com.melsatix.common.SelectableItem;
import com.melsatix.common.SysexCodec;
import com.melsatix.common.TextHolder;
import com.melsatix.common.ValueChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.chain.AmpChannels;
import app.chain.AssignControls;
import app.chain.BoosterPanel;
import app.chain.ChainHelper;
import app.chain.CompLimiterPanel;
import app.chain.ContourPanel;
import app.chain.DelayViews;
import app.chain.EffectRouter;
import app.chain.EffectsPopup;
import app.chain.EqViews;
import app.chain.PedalFxPanel;
import app.chain.ReverbPanel;
import app.chain.SoloViews;
import app.chain.ToneMode;

/**
 * The Katana amp controller: the SysEx protocol, the editor rows and panels, patch I/O and the
 * named system-setting presets.
 *
 * SysEx frames, built by frame() and read by handleMessage only (bytes in hex, a = address, 4
 * bytes most significant first, each 7-bit):
 * <pre>
 * identity request  F0 7E 7F 06 01 F7
 * identity reply    F0 7E dev 06 02 man fam_lsb fam_msb mod_lsb mod_msb v1 v2 v3 v4 F7
 *                   (a 0x00 manufacturer byte is followed by two more id bytes; family and model
 *                   are lsb + 128 * msb, told apart by AmpModel.fromIdentity)
 * data request      F0 7D 10 11 a3 a2 a1 a0 s3 s2 s1 s0 sum F7   (s = byte count, 7 bits a byte)
 * data set          F0 7D 10 12 a3 a2 a1 a0 d0 ... dn sum F7
 * </pre>
 * 7D 10 is HEADER (manufacturer id, device id). sum = (128 - (sum of the address, size or data
 * bytes) % 128) & 0x7F. The amp answers a request with one data set for the whole range and may
 * send data sets of its own (a knob moved, a channel changed).
 *
 * Patch memory: the byte at index i of a family's patch array (KatanaPatch.getSections) lives at
 * PatchField.getBaseAddress(family) + the section's address + (i - section start); for MK2 and MK3
 * this is base + pack7Bit(i).
 */
public class KatanaAmplifier extends AmpController {
    /**
     * handleMessage compares every incoming data set byte by byte against this array, so it
     * governs both what is sent and what is accepted.
     */
    private static final byte[] HEADER = {0x7D, 0x10};
    /**
     * A request asks the amp to send a range of bytes; handleMessage never accepts frames with
     * this command.
     */
    private static final int REQUEST = 0x11;
    /**
     * The only command handleMessage accepts, whether the amp is answering a request or reporting
     * a change.
     */
    private static final int SET = 0x12;
    private static final byte[] IDENTITY_REQUEST = {(byte) 0xF0, 0x7E, 0x7F, 0x06, 0x01, (byte) 0xF7};
    /**
     * One JSON object stored under this key maps each set name to an object of parameter values.
     */
    private static final String SYSTEM_PARAMS_KEY = "system_params";
    /**
     * Suffix 0 is previous, 1 is next and 2 onward is one per channel; resetState clears suffixes
     * 0 to 9.
     */
    private static final String HOTKEY_KEY = "amp_hotkey_";

    private final SharedPreferences prefs;
    /**
     * Four dotted numbers from the identity reply, shown through getDeviceName; it stays empty
     * until identify succeeds.
     */
    private String version = "";
    /**
     * Each request raises this count; a stored reply lowers it only while downloading, and
     * finishDownload runs when it reaches zero.
     */
    private int pendingReplies;
    /**
     * Makes finishDownload post the model name to the handler once per identified amp; identify
     * resets it.
     */
    private boolean announced;

    public KatanaAmplifier(BillingApp app, SharedPreferences prefs) {
        super(app);
        this.prefs = prefs;
    }

    // ---- framing ----

    private static byte checksum(byte[] data, int offset, int length) {
        // Bytes are signed, but the summed bytes are 7-bit, so each adds 0 to 127.
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += data[i];
        }
        // Example: bytes 20 00 00 01 (hex) sum to 33, and 128 - 33 = 95, so the checksum is 0x5F;
        // when the sum is a multiple of 128, 128 & 0x7F gives 0.
        return (byte) ((128 - sum % 128) & 0x7F);
    }

    /**
     * Layout: F0, the header bytes, the command, the body, the checksum, then F7. The checksum
     * covers only the body (address plus size or data), never the header or the command.
     */
    private static byte[] frame(int command, byte[] body) {
        // The extra 4 bytes hold F0, the command, the checksum and F7.
        byte[] frame = new byte[HEADER.length + body.length + 4];
        frame[0] = (byte) 0xF0;
        System.arraycopy(HEADER, 0, frame, 1, HEADER.length);
        frame[HEADER.length + 1] = (byte) command;
        System.arraycopy(body, 0, frame, HEADER.length + 2, body.length);
        frame[frame.length - 2] = checksum(body, 0, body.length);
        frame[frame.length - 1] = (byte) 0xF7;
        return frame;
    }

    /**
     * Writes the address most significant byte first; callers pass addresses already in 7-bit
     * form.
     */
    private static void putAddress(byte[] data, int offset, int address) {
        data[offset] = (byte) (address >>> 24);
        data[offset + 1] = (byte) (address >>> 16);
        data[offset + 2] = (byte) (address >>> 8);
        data[offset + 3] = (byte) address;
    }

    // The address count bytes after address, counting in 7-bit bytes.
    private static int addAddress(int address, int count) {
        // packInt turns the 7-bit address into a plain count, the offset is added, and pack7Bit
        // converts the total back, so a byte that passes 0x7F carries into the next one.
        return SysexCodec.pack7Bit(SysexCodec.packInt(address) + count);
    }

    private boolean send(int command, byte[] body) {
        // Hands the framed bytes to the inherited sendSysex and returns its result.
        return sendSysex(0, frame(command, body), 0);
    }

    /**
     * The size field is itself written as a 7-bit address, so a size of 200 occupies two 7-bit
     * bytes.
     */
    private boolean request(int address, int size) {
        byte[] body = new byte[8];
        putAddress(body, 0, address);
        putAddress(body, 4, SysexCodec.pack7Bit(size));
        // The count rises even when send returns false; a download left waiting on a reply is then
        // ended by the next pingAmp.
        pendingReplies++;
        return send(REQUEST, body);
    }

    /**
     * Writes 4 address bytes followed by data to the amp, behind the editor purchase check.
     */
    public synchronized boolean sendSysex(byte[] addressAndData) {
        // If the editor check declines, nothing is stored or sent and false is returned.
        if (!host.requireEditor(R.string.cannot_change)) {
            return false;
        }
        // The address is rebuilt from the first four bytes, with the top byte masked to 7 bits.
        // Storing before sending updates the bound views without waiting for the amp.
        store(((addressAndData[0] & 0x7F) << 24) | (addressAndData[1] << 16) | (addressAndData[2] << 8) | addressAndData[3],
                addressAndData, 4, addressAndData.length - 4);
        return send(SET, addressAndData);
    }

    /**
     * Sends a momentary value (the delay tap) without storing it, behind the editor purchase check.
     */
    public boolean setParameterNoSync(AmpControl control, int value) {
        // Same purchase check as sendSysex.
        if (!host.requireEditor(R.string.cannot_change)) {
            return false;
        }
        // encode returns null for a control the model lacks. Skipping store means no bound view is
        // updated here.
        byte[] body = encode(control, value);
        return body != null && send(SET, body);
    }

    // ---- incoming data ----

    @Override
    public boolean pingAmp() {
        // Until a model is known, only the identity request is sent; it is the one message that
        // does not depend on the model.
        if (getModel() == AmpModel.NONE) {
            if (state == ConnectionState.DISCONNECTED) {
                setState(ConnectionState.CONNECTING);
            }
            // Uses the inherited three-argument sendSysex, so the purchase check in this class's
            // sendSysex does not apply.
            return sendSysex(0, IDENTITY_REQUEST, 0);
        }
        // A read that got no answer within the poll time is given up.
        if (state == ConnectionState.DOWNLOADING) {
            finishDownload();
        }
        // Once the model is known, a one-byte read of the first control address serves as the
        // keep-alive; its reply goes through store like any other.
        return request(ControlParameter.minAddress(getModelSpec()), 1);
    }

    @Override
    protected boolean handleMessage(byte[] data) {
        // Six bytes is the length of the identity request, the shortest frame handled here.
        int end = data.length - 1;
        if (data.length < 6 || data[0] != (byte) 0xF0 || data[end] != (byte) 0xF7) {
            return false;
        }
        // A universal identity reply (sub-ids 06 02) from any device id; it is handled before the
        // header check because it carries no HEADER.
        if (data[1] == 0x7E && data[3] == 0x06 && data[4] == 0x02) {
            return identify(data);
        }
        // The address starts after F0, the two header bytes and the command byte.
        int start = HEADER.length + 2;
        // Rejects frames too short to hold an address and every command other than a data set.
        if (end < start + 4 || data[HEADER.length + 1] != SET) {
            return false;
        }
        for (int i = 0; i < HEADER.length; i++) {
            if (data[i + 1] != HEADER[i]) {
                return false;
            }
        }
        // The checksum covers the bytes from the address up to the byte before the checksum.
        // Example: a 14-byte frame has end 13 and start 4, so 8 bytes are summed and compared with
        // data[12].
        if (checksum(data, start, end - 1 - start) != data[end - 1]) {
            Log.d("KatanaAmplifier", "Checksum error");
            return false;
        }
        int address = (data[start] << 24) | (data[start + 1] << 16) | (data[start + 2] << 8) | data[start + 3];
        // Data sets that arrive before identification are dropped but still reported as handled.
        if (getModel() != AmpModel.NONE) {
            // The state is captured before store because store may start a new download when the
            // channel changes; the reply that triggered that download must not be counted against
            // its requests.
            boolean downloading = state == ConnectionState.DOWNLOADING;
            store(address, data, start + 4, end - 1 - start - 4);
            if (downloading && state == ConnectionState.DOWNLOADING && --pendingReplies <= 0) {
                finishDownload();
            }
        }
        return true;
    }

    private boolean identify(byte[] data) {
        // A 0x00 manufacturer byte is followed by two more id bytes, which pushes the family bytes
        // from index 6 to index 8.
        int p = data[5] == 0 ? 8 : 6;
        // The family, model and version take 8 bytes from p, and F7 follows them.
        if (data.length < p + 9) {
            return false;
        }
        // Later identity replies for an amp that is already identified are accepted and ignored.
        if (getModel() != AmpModel.NONE) {
            return true;
        }
        // Example: lsb 0x10 and msb 0x03 give 16 + 128 * 3 = 400.
        AmpModel model = AmpModel.fromIdentity(data[p] + 128 * data[p + 1], data[p + 2] + 128 * data[p + 3]);
        if (model == null || model == AmpModel.NONE) {
            Log.d("KatanaAmplifier", "Unknown amp");
            return false;
        }
        version = data[p + 4] + "." + data[p + 5] + "." + data[p + 6] + "." + data[p + 7];
        setModel(model);
        // Cleared so that the download now starting announces this model once.
        announced = false;
        // Editor mode on, then read the amp.
        send(SET, ControlParameter.EDITOR_COMMUNICATION_MODE.encodeValue(model.getFamily(), 1));
        readAmp();
        return true;
    }

    /**
     * Requests the editor level, the current channel, the system and MIDI settings, the patch and
     * the panel switches.
     */
    private synchronized void readAmp() {
        // Requests go out in this order: editor level, current patch number, system blocks, MIDI
        // area, then the patch itself through readPatch. The counter is reset first so that it
        // counts only these requests.
        AmpModel2 spec = getModelSpec();
        pendingReplies = 0;
        setState(ConnectionState.DOWNLOADING);
        request(ControlParameter.minAddress(spec), 1);
        request(PatchNumberParam.minAddress(spec), PatchNumberParam.CURRENT_PATCH_NO.getSize(spec));
        // Three specs read their system area block by block; any other spec reads it in a single
        // request.
        ChannelRange[] blocks = spec == AmpModel2.KATANA_MK2 ? Parameter.Section.values()
                : spec == AmpModel2.KATANA_MK3 ? Parameter.Region.values()
                : spec == AmpModel2.KATANA_GO ? Parameter.Group.values() : null;
        int base = Parameter.getBaseAddress(spec);
        if (blocks == null) {
            // The size is the plain distance plus one. Example: a base at count 1000 and a maximum
            // at count 1099 give 100 bytes.
            request(base, SysexCodec.packInt(Parameter.getMaxAddress(spec)) - SysexCodec.packInt(base) + 1);
        } else {
            for (ChannelRange block : blocks) {
                // Each block's address is an offset from base, added with 7-bit carries.
                request(addAddress(base, SysexCodec.packInt(block.getAddress())), block.getLength());
            }
        }
        // -1 marks a model without a MIDI area.
        if (MidiParameter.minAddress(spec) != -1) {
            request(MidiParameter.minAddress(spec), SysexCodec.packInt(MidiParameter.maxAddress(spec)) - SysexCodec.packInt(MidiParameter.minAddress(spec)) + 1);
        }
        readPatch();
    }

    /**
     * Called by readAmp during its download, or on its own after a channel change. It enters
     * DOWNLOADING only when not already there, so a running readAmp keeps its count.
     */
    private synchronized void readPatch() {
        AmpModel2 spec = getModelSpec();
        if (state != ConnectionState.DOWNLOADING) {
            pendingReplies = 0;
            setState(ConnectionState.DOWNLOADING);
        }
        // Starts from default data, so bytes that no reply covers keep their default values.
        payload = KatanaPatch.getDefaultData(spec);
        for (ChannelRange section : KatanaPatch.getSections(spec)) {
            request(patchAddress(spec, section.getStart()), section.getLength());
        }
        // Each switch is read separately, at the control base plus that switch's index.
        for (ControlParameter control : PANEL_SWITCHES) {
            if (control.indexOfModel(spec) != -1) {
                request(ControlParameter.minAddress(spec) + control.indexOfModel(spec), control.getLength(spec));
            }
        }
    }

    private synchronized void finishDownload() {
        // Clears any count left over, including counts from keep-alive requests made while
        // connected.
        pendingReplies = 0;
        // The patch now matches the amp, so it is marked unsaved no longer.
        setDirtyFlag(false);
        setState(ConnectionState.CONNECTED);
        if (!announced) {
            announced = true;
            Handler handler = host.getHandler();
            if (handler != null) {
                // The message has what 0 and carries the model's name.
                Message.obtain(handler, 0, getModel().toString()).sendToTarget();
            }
        }
    }

    // The amp address of the patch byte at index, or -1 when no section holds it.
    private static int patchAddress(AmpModel2 spec, int index) {
        // Example: a section with start 10, length 20 and address A holds index 15 at the base
        // plus A plus 5, added with 7-bit carries.
        for (ChannelRange section : KatanaPatch.getSections(spec)) {
            if (index >= section.getStart() && index < section.getStart() + section.getLength()) {
                return addAddress(PatchField.getBaseAddress(spec), SysexCodec.packInt(section.getAddress()) + index - section.getStart());
            }
        }
        return -1;
    }

    /**
     * Keeps length bytes written at address (by the amp or by this app) and shows the values they
     * hold, with the notify flag false so the bound views redraw.
     */
    private synchronized void store(int address, byte[] data, int offset, int length) {
        // Dispatch order: the patch number, then the control area (each returns early), then MIDI
        // and system bytes one by one, and finally the patch sections.
        AmpModel2 spec = getModelSpec();
        if (address == PatchNumberParam.minAddress(spec)) {
            // Kept so that a channel change can be detected after the new value is set.
            int old = PatchNumberParam.CURRENT_PATCH_NO.getValue();
            setControlValue(PatchNumberParam.CURRENT_PATCH_NO, PatchNumberParam.CURRENT_PATCH_NO.readValue(spec, data, offset), false);
            // The amp changed channel: read the new patch.
            if (state == ConnectionState.CONNECTED && old != PatchNumberParam.CURRENT_PATCH_NO.getValue()) {
                readPatch();
            }
            return;
        }
        if (ControlParameter.isInRange(address, spec)) {
            // Only the control at the start address is read, whatever the reply's length.
            ControlParameter control = ControlParameter.fromAddress(address - ControlParameter.minAddress(spec), spec);
            if (control != null) {
                int value = control.readValue(spec, data, offset);
                // app.chain tells MK3 and GO levels apart by these markers.
                if (control == ControlParameter.EDITOR_COMMUNICATION_LEVEL) {
                    value |= spec == AmpModel2.KATANA_MK3 ? 0x10000000 : spec == AmpModel2.KATANA_GO ? 0x20000000 : 0;
                }
                // The amp left the normal running mode: show the tuner, which closes itself at 0.
                if (control == ControlParameter.RUNNING_MODE && value != 0 && control.getValue() == 0) {
                    host.startActivity(new Intent(host, TunerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                setControlValue(control, value, false);
            }
            return;
        }
        // Each byte is mapped on its own, so one reply spanning many settings updates each of
        // them.
        for (int i = 0; i < length; i++) {
            // The byte's address is stepped with 7-bit carries, so the MIDI and system lookups see
            // real amp addresses.
            int at = addAddress(address, i);
            if (MidiParameter.isInRange(at, spec)) {
                MidiParameter midi = MidiParameter.fromAddress(at - MidiParameter.minAddress(spec), spec);
                if (midi != null) {
                    // setValue skips controller numbers 32 to 63, so the amp's number is
                    // given as the index that maps to it.
                    int cc = data[offset + i];
                    setControlValue(midi, cc > 63 ? cc - 32 : cc, false);
                }
            } else if (Parameter.isInRange(at, spec)) {
                Parameter parameter = Parameter.fromId(at - Parameter.getBaseAddress(spec), spec);
                if (parameter != null) {
                    setControlValue(parameter, data[offset + i], false);
                }
            }
        }
        // Nothing is kept for the patch until readPatch or uploadPreset has created payload.
        if (payload == null) {
            return;
        }
        // Comparisons are done on plain counts. Example: base 2000, section address 100, length 50
        // and start 0 give a range from 2100 to 2149; a write at 2110 lands at index 10, and at
        // most 40 bytes are copied.
        int base = SysexCodec.packInt(PatchField.getBaseAddress(spec));
        int linear = SysexCodec.packInt(address);
        for (ChannelRange section : KatanaPatch.getSections(spec)) {
            int sectionStart = base + SysexCodec.packInt(section.getAddress());
            // Only the first matching section takes the data, and bytes past that section's end
            // are not copied; readPatch asks for one section per request.
            if (linear >= sectionStart && linear < sectionStart + section.getLength()) {
                int index = section.getStart() + linear - sectionStart;
                int count = Math.min(length, section.getStart() + section.getLength() - index);
                System.arraycopy(data, offset, payload, index, count);
                // Only fields whose offset falls inside the copied bytes are re-read from payload.
                for (PatchField field : PatchField.getFields(spec)) {
                    int fieldOffset = field.getOffset(spec);
                    if (fieldOffset >= index && fieldOffset < index + count) {
                        setControlValue(field, field.readValue(spec, payload), false);
                    }
                }
                // A change made on the amp leaves the patch unsaved.
                if (state == ConnectionState.CONNECTED && setDirtyFlag(true)) {
                    notifyStateChanged();
                }
                return;
            }
        }
    }

    // ---- outgoing data ----

    /**
     * The 4 address bytes and value bytes that set control to value, or null when the model lacks
     * it. A patch field's value is also written into the patch kept here.
     */
    private synchronized byte[] encode(AmpControl control, int value) {
        // For a patch field, the value is written into payload and then the field's whole byte
        // span is copied out. Every other control type encodes its own address and value.
        AmpModel2 spec = getModelSpec();
        if (control instanceof PatchField) {
            PatchField field = (PatchField) control;
            int index = field.getOffset(spec);
            int address = patchAddress(spec, index);
            // Fails with null when there is no patch yet, or when the model's patch has no place
            // for the field.
            if (payload == null || index == -1 || address == -1) {
                return null;
            }
            field.writeValue(spec, payload, value, true);
            int length = field.getLength(spec);
            byte[] body = new byte[4 + length];
            putAddress(body, 0, address);
            System.arraycopy(payload, index, body, 4, length);
            return body;
        }
        // -1 means the current model lacks this control.
        if (control.indexOfModel(spec) == -1) {
            return null;
        }
        if (control instanceof ControlParameter) {
            return ((ControlParameter) control).encodeValue(spec, value);
        }
        if (control instanceof Parameter) {
            return ((Parameter) control).encode(spec, value);
        }
        if (control instanceof MidiParameter) {
            // MIDI controls have no encoder of their own; the address is the MIDI base plus the
            // control's index, laid out by its data type.
            return ((MidiParameter) control).dataType.encode(MidiParameter.minAddress(spec) + control.indexOfModel(spec), value);
        }
        if (control instanceof PatchNumberParam) {
            return ((PatchNumberParam) control).encodeValue(spec, value);
        }
        return null;
    }

    @Override
    public boolean sendParameter(AmpControl control) {
        // encode runs first because it updates payload. Unlike sendSysex, this path has no
        // purchase check.
        byte[] body = encode(control, control.getValue());
        if (body == null) {
            return false;
        }
        // Only patch edits make the patch unsaved; system and panel settings do not.
        if (control instanceof PatchField && setDirtyFlag(true)) {
            notifyStateChanged();
        }
        return send(SET, body);
    }

    @Override
    public synchronized boolean uploadPreset(Context context, Patch patch, int slot) {
        AmpModel2 spec = getModelSpec();
        // A clone, so later edits to payload do not reach the patch object.
        payload = ((KatanaPatch) patch).getParamBytes(spec).clone();
        // Every section is sent whole, regardless of what the amp currently holds.
        for (ChannelRange section : KatanaPatch.getSections(spec)) {
            byte[] body = new byte[4 + section.getLength()];
            putAddress(body, 0, patchAddress(spec, section.getStart()));
            System.arraycopy(payload, section.getStart(), body, 4, section.getLength());
            send(SET, body);
        }
        // Writes to memory only when a slot is given and the model has a write command; otherwise
        // the patch stays in the amp's edit buffer.
        if (slot != -1 && ControlParameter.PATCH_WRITE.indexOfModel(spec) != -1) {
            send(SET, ControlParameter.PATCH_WRITE.encodeValue(spec, slot));
        }
        // Shows the uploaded values in the editor without sending them again.
        for (PatchField field : PatchField.getFields(spec)) {
            if (field.getOffset(spec) != -1) {
                setControlValue(field, field.readValue(spec, payload), false);
            }
        }
        setDirtyFlag(false);
        // Returns true whatever the individual sends returned.
        return true;
    }

    @Override
    public void selectSlot(int slot) {
        AmpModel2 spec = getModelSpec();
        if (connection == null || spec == AmpModel2.NONE) {
            return;
        }
        // Prefers the model's patch-select command and otherwise writes the current patch number
        // directly.
        if (ControlParameter.PATCH_SELECT.indexOfModel(spec) != -1) {
            send(SET, ControlParameter.PATCH_SELECT.encodeValue(spec, slot));
        } else {
            send(SET, PatchNumberParam.CURRENT_PATCH_NO.encodeValue(spec, slot));
        }
        // Set locally at once, so when the amp echoes the same number, store sees no change and
        // does not read the patch a second time.
        setControlValue(PatchNumberParam.CURRENT_PATCH_NO, slot, false);
        // While patches are being written the state belongs to the upload.
        if (state == ConnectionState.CONNECTED) {
            readPatch();
        }
    }

    @Override
    public void initialize(Context context) {
        // Reads again only when there is a connection and an identified amp; otherwise pingAmp
        // starts the sequence.
        if (connection != null && getModel() != AmpModel.NONE) {
            readAmp();
        }
    }

    // ---- amp facts ----

    @Override
    public boolean isCompatible(String name, String serialNumber) {
        // Matches case-insensitively on either the device name or the serial number.
        return (name != null && name.toUpperCase().contains("KATANA"))
                || (serialNumber != null && serialNumber.toUpperCase().contains("KATANA"));
    }

    @Override
    public String getDeviceName() {
        // Returns the firmware version from the identity reply, not a name.
        return version;
    }

    @Override
    public synchronized String getPatchName() {
        return payload == null ? "" : KatanaPatch.readName(payload, getModelSpec());
    }

    @Override
    public synchronized void setPatchName(String name) {
        // The name is written into payload first. The 16 bytes starting at the name's offset are
        // then sent through sendSysex, which adds the purchase check and stores them.
        AmpModel2 spec = getModelSpec();
        if (payload == null) {
            return;
        }
        KatanaPatch.writeName(payload, spec, name);
        int index = PatchField.PATCH_NAME.getOffset(spec);
        if (index != -1) {
            // 16 bytes, the same limit enforced by getInputFilters and validateName.
            byte[] body = new byte[4 + 16];
            putAddress(body, 0, patchAddress(spec, index));
            System.arraycopy(payload, index, body, 4, 16);
            sendSysex(body);
        }
    }

    @Override
    public int getCurrentSlot() {
        return PatchNumberParam.CURRENT_PATCH_NO.getValue();
    }

    /**
     * Channel ids 1 to 4, or 1 to 8 (banks A and B) on MK2 and MK3; null before any amp was seen.
     */
    @Override
    public int[] getChannelSlots() {
        // Based on loadModel's family rather than the live model.
        switch (loadModel().getFamily()) {
            case NONE:
                return null;
            case KATANA_MK2:
            case KATANA_MK3:
                return new int[] {1, 2, 3, 4, 5, 6, 7, 8};
            default:
                return new int[] {1, 2, 3, 4};
        }
    }

    @Override
    public String formatParamName(int slot, String separator) {
        // Example: slot 6 on an eight-slot model gives CH2 with the B prefix, so "B:CH2" with the
        // default separator; slot 3 on a four-slot model gives just "CH3".
        String channel = "CH" + ((slot - 1) % 4 + 1);
        if (getChannelSlots() != null && getChannelSlots().length > 4) {
            return (slot > 4 ? "B" : "A") + (separator == null ? ":" : separator) + channel;
        }
        return channel;
    }

    @Override
    public boolean supportsBankSwap() {
        // Bank swapping needs both banks, so it requires more than four slots.
        int[] slots = getChannelSlots();
        return slots != null && slots.length > 4;
    }

    @Override
    public String[] getBluetoothAdapterNames() {
        // The names of the compatible Bluetooth adapters (ConnectAmpActivity's list) as MIDI devices.
        return new String[] {"WIDI Uhost", "AIRSTEP", "BT-DUAL"};
    }

    @Override
    public InputFilter[] getInputFilters() {
        // Limits typing to the 16 characters that a patch name holds.
        return new InputFilter[] {new InputFilter.LengthFilter(16)};
    }

    @Override
    public boolean validateName(Context context, String name) {
        // Accepts 1 to 16 characters, all printable ASCII from space (0x20) to tilde (0x7E).
        if (name == null || name.length() == 0 || name.length() > 16) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) < 0x20 || name.charAt(i) > 0x7E) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean supportsPresets() {
        return true;
    }

    // The GA-FC page
    @Override
    public boolean hasFootController() {
        // Hidden only for the KATANA_GO family.
        return loadModel().getFamily() != AmpModel2.KATANA_GO;
    }

    @Override
    public boolean supportsUpload() {
        return true;
    }

    @Override
    public boolean hasDefaults() {
        // False only when no model has ever been saved.
        return getChannelSlots() != null;
    }

    @Override
    public boolean hasLoadedControls() {
        // True once a patch has been read or uploaded into payload.
        return payload != null;
    }

    // ---- hotkeys: previous, next, then one per channel ----

    private class Hotkey implements TextHolder {
        /**
         * Each hotkey saves its string under the key prefix plus its index; the label is what the
         * list shows.
         */
        private final String key;
        private final String label;

        Hotkey(int index, String label) {
            this.key = HOTKEY_KEY + index;
            this.label = label;
        }

        @Override
        public void setValue(String hotkey) {
            prefs.edit().putString(key, hotkey).apply();
        }

        @Override
        public String getText() {
            return label;
        }

        @Override
        public String getValue() {
            return prefs.getString(key, "");
        }
    }

    @Override
    public List getHotkeys() {
        // Indices match resetState: 0 is previous, 1 is next, and channels follow from 2, so eight
        // channels use keys 2 to 9.
        List<TextHolder> list = new ArrayList<>();
        list.add(new Hotkey(0, "Previous patch"));
        list.add(new Hotkey(1, "Next patch"));
        int[] slots = getChannelSlots();
        for (int i = 0; slots != null && i < slots.length; i++) {
            list.add(new Hotkey(i + 2, "Select " + formatParamName(slots[i], " ")));
        }
        return list;
    }

    @Override
    public void resetState() {
        SharedPreferences.Editor editor = prefs.edit();
        // Ten keys cover previous, next and up to eight channels.
        for (int i = 0; i < 10; i++) {
            editor.remove(HOTKEY_KEY + i);
        }
        editor.apply();
    }

    // ---- patch files ----

    @Override
    public String getPatchFileExtension(Context context, int count) {
        return ".json";
    }

    @Override
    public Patch loadPresetFile(File file) throws IOException {
        return KatanaPatch.loadPatch(host, file);
    }

    @Override
    public Patch readPreset(InputStream is, String name) throws IOException {
        return KatanaPatch.fromStream(host, is, name);
    }

    @Override
    public synchronized Patch createPreset(Context context) {
        // Copies the current patch bytes, so later edits do not change the created preset.
        return KatanaPatch.create(context, getModel(), payload.clone());
    }

    @Override
    public boolean exportPreset(Context context, String name, List params, OutputStream out, boolean dirty) {
        // When no model was ever saved, the first patch's type is used, and its name stands in
        // when name is null.
        AmpModel model = loadModel();
        if (model == AmpModel.NONE) {
            model = ((Patch) params.get(0)).getAmpType();
        }
        // Errors are logged and reported as false; the stream is left open for the caller.
        try {
            JSONObject json = KatanaPatch.exportLibraryJson(context, model, name != null ? name : ((Patch) params.get(0)).getName(), params);
            out.write(json.toString().getBytes("UTF-8"));
            return true;
        } catch (JSONException e) {
            Log.d("KatanaAmplifier", "export", e);
            return false;
        } catch (IOException e) {
            Log.d("KatanaAmplifier", "export", e);
            return false;
        }
    }

    /**
     * Reads a JSON library from in, leaving the stream open (restore reads zip entries). Null when
     * it is not one.
     */
    @Override
    public MessageQueue importPreset(Context context, Uri uri, InputStream in) throws IOException {
        // The whole stream is read into memory; it is not closed.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        try {
            JSONObject library = new JSONObject(bytes.toString("UTF-8"));
            String device = library.optString("device");
            // The device field picks the patch format, and the first test that matches wins.
            if (Mk2Patch.isMk2Name(device)) {
                return Mk2Patch.createFromJson(context, library, 0x7F);
            } else if (KatanaMk3Patch.isKatanaGen3(device)) {
                return KatanaMk3Patch.createFromJson(context, library, 0x7F);
            } else if (KatanaGoPatch.isKnownMode(device)) {
                return KatanaGoPatch.createFromJson(context, library, 0x7F);
            } else if (KatanaMk1Patch.isMk1Name(device)) {
                return KatanaMk1Patch.createFromJson(context, library, 0x7F);
            }
        } catch (JSONException e) {
            Log.d("KatanaAmplifier", "import", e);
        }
        // Null for unreadable JSON and for an unrecognized device.
        return null;
    }

    // ---- named system-setting presets ----

    private JSONObject loadSystemSets() {
        // Missing or unreadable data becomes an empty object, so callers never see null.
        try {
            return new JSONObject(prefs.getString(SYSTEM_PARAMS_KEY, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public List<String> listSystemParamNames() {
        List<String> names = new ArrayList<>();
        Iterator<String> keys = loadSystemSets().keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        // Sorted because JSON key order is not fixed, which makes "first" in
        // findMatchingSystemParams mean alphabetical.
        java.util.Collections.sort(names);
        return names;
    }

    /**
     * The name of the first set whose values all equal the amp's, or null.
     */
    public String findMatchingSystemParams() {
        // Keys that name no known parameter are skipped, a JSON error counts as a mismatch, and a
        // set with no keys matches anything.
        JSONObject sets = loadSystemSets();
        for (String name : listSystemParamNames()) {
            JSONObject set = sets.optJSONObject(name);
            boolean matches = set != null;
            for (Iterator<String> keys = matches ? set.keys() : null; matches && keys.hasNext(); ) {
                Parameter parameter = Parameter.fromName(keys.next());
                try {
                    matches = parameter == null || parameter.matchesJson(set);
                } catch (JSONException e) {
                    matches = false;
                }
            }
            if (matches) {
                return name;
            }
        }
        return null;
    }

    public void loadSystemParams(Context context, String name) {
        JSONObject set = loadSystemSets().optJSONObject(name);
        // Returns quietly for an unknown name or when the purchase check declines.
        if (set == null || !host.requireEditor(R.string.cannot_change)) {
            return;
        }
        for (Iterator<String> keys = set.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Parameter parameter = Parameter.fromName(key);
            // Applies only parameters that the current model has, in the set's key order.
            if (parameter != null && parameter.indexOfModel(getModelSpec()) != -1) {
                applyControlValue(parameter, set.optInt(key), false, true);
            }
        }
    }

    public void saveSystemParams(Context context, String name) {
        JSONObject sets = loadSystemSets();
        JSONObject set = new JSONObject();
        try {
            // Only the current model's parameters are saved; an existing set with the same name is
            // replaced.
            for (Parameter parameter : Parameter.allParams()) {
                if (parameter.indexOfModel(getModelSpec()) != -1) {
                    parameter.writeJson(set);
                }
            }
            sets.put(name, set);
        } catch (JSONException e) {
            Log.d("KatanaAmplifier", "save", e);
        }
        prefs.edit().putString(SYSTEM_PARAMS_KEY, sets.toString()).apply();
    }

    public void removeSystemParams(Context context, String name) {
        JSONObject sets = loadSystemSets();
        // Removing a name that is not present leaves the sets unchanged, but they are still
        // written back.
        sets.remove(name);
        prefs.edit().putString(SYSTEM_PARAMS_KEY, sets.toString()).apply();
    }

    public boolean supportsSystemParams() {
        // Needs a connected amp, because sets are saved from and applied to live values.
        return getModel() != AmpModel.NONE;
    }

    // ---- editor ----

    private static final ControlParameter[] PANEL_SWITCHES = {
            ControlParameter.SW_FX1, ControlParameter.SW_FX2, ControlParameter.SW_FX3, ControlParameter.SW_BOOSTER,
            ControlParameter.SW_MOD, ControlParameter.SW_FX, ControlParameter.SW_DELAY, ControlParameter.SW_REVERB,
            ControlParameter.SW_VARIATION};
    /**
     * The first three are labeled Exp 1 to 3 and the last three EX Exp 1 to 3 in buildPanel.
     */
    private static final PatchField[] GAFC_ASSIGNS = {PatchField.GAFC_EXP1_ASSIGN, PatchField.GAFC_EXP2_ASSIGN,
            PatchField.GAFC_EXP3_ASSIGN, PatchField.GAFC_EX_EXP1_ASSIGN, PatchField.GAFC_EX_EXP2_ASSIGN, PatchField.GAFC_EX_EXP3_ASSIGN};

    // The effect button assignments row's control: one field that only the assignments use
    private static PatchField effectButtonsControl(AmpModel2 spec) {
        // showParameterDialog calls this again, so the row and its panel agree on the control for
        // each model.
        return spec == AmpModel2.KATANA_MK1 ? PatchField.boosterModSelect
                : spec == AmpModel2.KATANA_MK3 ? PatchField.elementAt(PatchField.boosterTypesMk3, 1) : PatchField.BOOSTER_TYPE_CH1;
    }

    /**
     * The spinner of each row that opens a panel. Selectors inside panels also reach
     * showParameterDialog on tablets; only a row's own spinner opens a panel.
     */
    private final Map<AmpControl, View> rowSpinners = new HashMap<>();

    // A block row: its type selector (none when items is null) and the button that opens its panel.
    private void addRow(Context context, ViewGroup labelview, PatchField control, String label, SelectableItem[] items) {
        // Rows appear only for fields the model's patch holds. buildPanel also uses this method,
        // so foot assigns are recorded in rowSpinners too.
        if (control.getOffset(getModelSpec()) != -1) {
            View row = createSelectorRow(context, control, label, items, true, false);
            rowSpinners.put(control, row.findViewById(R.id.selector));
            labelview.addView(row);
        }
    }

    /**
     * One row per block the model has; a row's button opens its panel through showParameterDialog,
     * which tells the blocks apart by the row's control.
     */
    @Override
    protected void buildEditor(Context context, ViewGroup labelview, boolean addTabletElements) {
        // Row order here is the on-screen order.
        AmpModel2 spec = getModelSpec();
        if (PatchField.AMP_TYPE.getOffset(spec) != -1) {
            labelview.addView(createSelector(context, PatchField.AMP_TYPE, "Amp", AmpChannels.availableChannels(spec)));
        }
        if (spec == AmpModel2.KATANA_GO && PatchField.TONE_MODE.getOffset(spec) != -1) {
            labelview.addView(createSelector(context, PatchField.TONE_MODE, "Tone\nMode", ToneMode.values()));
        }
        addRow(context, labelview, PatchField.BOOSTER_TYPE, "Booster", BoosterPanel.getAvailableTypes(spec));
        addRow(context, labelview, PatchField.MOD_TYPE, "Mod", EffectRouter.availableTypes(spec, false));
        addRow(context, labelview, PatchField.FX_TYPE, "FX", EffectRouter.availableTypes(spec, true));
        addRow(context, labelview, PatchField.DELAY_TYPE, "Delay", DelayViews.getDelayModes());
        addRow(context, labelview, PatchField.DELAY2_TYPE, "Delay 2", DelayViews.getDelayModes());
        addRow(context, labelview, PatchField.REVERB_TYPE, "Reverb", ReverbPanel.getTypes());
        addRow(context, labelview, PatchField.EQ_TYPE, "EQ", ListItem.fromNames(new String[] {"Parametric", "Graphic"}));
        addRow(context, labelview, PatchField.EQ2_POSITION, "EQ 2", null);
        addRow(context, labelview, PatchField.PEDAL_FX_POSITION, "Pedal FX", null);
        if (spec == AmpModel2.KATANA_GO) {
            addRow(context, labelview, PatchField.COMP_TYPE, "Comp", null);
        }
        addRow(context, labelview, PatchField.soloLevelTemplate, "Solo", null);
        addRow(context, labelview, PatchField.CONTOUR_1_TYPE, "Contour", null);
        // The chain row's control differs by family, and showParameterDialog sends both to the
        // same chain view.
        addRow(context, labelview, spec == AmpModel2.KATANA_MK1 || spec == AmpModel2.KATANA_MK2 ? PatchField.CHAIN_SLOT_1 : PatchField.CHAIN_PATTERN, "Chain", null);
        addRow(context, labelview, effectButtonsControl(spec), "Effect\nButtons", null);
        addRow(context, labelview, PatchField.KNOB_ASSIGN, "Knob\nAssign", AssignControls.getAssignTypes());
        addRow(context, labelview, PatchField.EXP_PEDAL_ASSIGN, "Expression\nPedal", AssignControls.getAssignTypes());
    }

    /**
     * Fills the panel with the block's controls for the type chosen in spinner, then shows it.
     */
    @Override
    protected void showParameterDialog(Context context, AmpControl control, Spinner spinner) {
        // The check rejects selectors inside panels; a null spinner passes only for a control that
        // has no row.
        if (control == null || contentView == null || rowSpinners.get(control) != spinner) {
            return;
        }
        // Without a selection, an empty item with value 0 stands in.
        SelectableItem item = spinner != null && spinner.getSelectedItem() != null
                ? (SelectableItem) spinner.getSelectedItem() : new ListItem("", 0, null, null);
        // The tablet panel keeps its title view.
        View titleView = contentView.findViewById(R.id.panel_title);
        contentView.removeAllViews();
        if (titleView != null) {
            contentView.addView(titleView);
        }
        String title;
        if (control == PatchField.MOD_TYPE || control == PatchField.FX_TYPE) {
            // A non-effect item leaves the panel empty apart from its title.
            if (!(item instanceof EffectRouter.EffectType)) {
                return;
            }
            EffectRouter.populate(context, this, contentView, item, control == PatchField.MOD_TYPE ? "MOD" : "FX");
            title = item.getName();
        } else if (control == PatchField.BOOSTER_TYPE) {
            title = BoosterPanel.addControls(context, this, contentView, item);
        } else if (control == PatchField.DELAY_TYPE || control == PatchField.DELAY2_TYPE) {
            title = DelayViews.addDelayControls(context, this, control == PatchField.DELAY_TYPE ? "DELAY" : "DELAY2", contentView, item);
        } else if (control == PatchField.REVERB_TYPE) {
            title = ReverbPanel.buildReverbControls(context, this, contentView, item);
        } else if (control == PatchField.EQ_TYPE) {
            title = EqViews.createEqView(context, this, contentView, item);
        } else if (control == PatchField.EQ2_POSITION) {
            title = EqViews.createEq2View(context, this, contentView, item);
        } else if (control == PatchField.PEDAL_FX_POSITION) {
            title = PedalFxPanel.addControls(context, this, contentView, item);
        } else if (control == PatchField.COMP_TYPE) {
            title = CompLimiterPanel.addControls(context, this, contentView, item);
        } else if (control == PatchField.soloLevelTemplate) {
            title = SoloViews.addSoloControls(context, this, contentView, item);
        } else if (control == PatchField.CONTOUR_1_TYPE) {
            title = ContourPanel.buildContourControls(context, this, contentView, item);
        } else if (control == PatchField.CHAIN_SLOT_1 || control == PatchField.CHAIN_PATTERN) {
            title = ChainHelper.createChainView(context, this, contentView, item);
        } else if (control == effectButtonsControl(getModelSpec())) {
            title = EffectsPopup.createEffectsPopup(context, this, contentView, item);
        } else {
            // The knob, expression pedal and GA-FC assigns
            title = AssignControls.buildAssignViews(context, this, contentView, control,
                    item instanceof AssignControls.AssignType ? item : null);
        }
        showControlPanel(context, control, title);
    }

    /**
     * The virtual foot controller: the amp's panel switches and channels as GA-FC buttons, then
     * the GA-FC expression pedal assigns.
     */
    @Override
    public void buildPanel(Context context, ViewGroup childView) {
        childView.removeAllViews();
        AmpModel2 spec = getModelSpec();
        // Without a model, the connect prompt is shown in place of the buttons.
        if (spec == AmpModel2.NONE) {
            childView.addView(LayoutInflater.from(context).inflate(R.layout.connect, null));
            return;
        }
        GAFCButton.loadDrawables(context);
        LinearLayout row = null;
        int count = 0;
        for (final ControlParameter control : PANEL_SWITCHES) {
            if (control.indexOfModel(spec) == -1) {
                continue;
            }
            // Starts a new row every four buttons, counting only switches the model has.
            if (count++ % 4 == 0) {
                row = new LinearLayout(context);
                childView.addView(row);
            }
            // Labels drop the three-character prefix, so SW_BOOSTER becomes "BOOSTER".
            final GAFCButton button = addButton(context, row, control.name().substring(3));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles: 0 becomes 1 and any other value becomes 0.
                    applyControlValue(control, control.getValue() == 0 ? 1 : 0, false, true);
                }
            });
            // The button follows the value whether the change came from a tap or from the amp.
            control.bindView(button, new ValueChangeListener() {
                @Override
                public void onValueChanged(boolean fromAmplifier) {
                    button.setState(control.getValue());
                }
            });
        }
        int[] slots = getChannelSlots();
        for (int i = 0; slots != null && i < slots.length; i++) {
            // Because i starts at 0, channel buttons always begin on a new row and never share one
            // with switches.
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                childView.addView(row);
            }
            final int slot = slots[i];
            final GAFCButton button = addButton(context, row, formatParamName(slot, " "));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSlot(slot);
                }
            });
            PatchNumberParam.CURRENT_PATCH_NO.bindView(button, new ValueChangeListener() {
                @Override
                public void onValueChanged(boolean fromAmplifier) {
                    // Lit only for the current channel, so each binding redraws when the patch
                    // number changes.
                    button.setState(getCurrentSlot() == slot ? 1 : 0);
                }
            });
        }
        for (int i = 0; i < GAFC_ASSIGNS.length; i++) {
            // Example: index 4 gives "GA-FC EX\nExp 2".
            addRow(context, childView, GAFC_ASSIGNS[i], i < 3 ? "GA-FC\nExp " + (i + 1) : "GA-FC EX\nExp " + (i - 2), AssignControls.getAssignTypes());
        }
        DialogUtils.fitTitles(childView);
    }

    private GAFCButton addButton(Context context, ViewGroup row, String label) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        GAFCButton button = new GAFCButton(context, null);
        button.setContentDescription(label);
        cell.addView(button);
        TextView text = new TextView(context);
        text.setText(label);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.addView(text);
        // Width 0 with weight 1 gives every cell in a row the same width.
        row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Redraws every bound view with the values held here.
     */
    @Override
    public void refreshUi(Context context) {
        // Sends no data to the amp; it only redraws views from the values already held.
        for (PatchField field : PatchField.getFields(getModelSpec())) {
            field.notifyChanged(false);
        }
        for (ControlParameter control : ControlParameter.values()) {
            control.notifyChanged(false);
        }
        PatchNumberParam.CURRENT_PATCH_NO.notifyChanged(false);
    }
}
