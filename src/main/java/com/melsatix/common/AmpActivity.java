/*
 * Builds the amp-writing dialogs shared by the app's screens and sends patches to the amp's
 * channels. The Write choice checks the connection, lays the group's patches into one array entry
 * per channel slot, and passes it to writePatches. writePatches must start an upload phase before
 * uploading each patch, and it ends that phase through runWhenIdle, which also shows the
 * confirmation. The hotkey choice stores the group's hotkey together with the swap-banks choice.
 */
package com.melsatix.common;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;

import java.util.List;

/**
 * Base of the app's screens: writing patches and groups to the amp's channels.
 */
public class AmpActivity extends AppCompatActivity {

    /**
     * Lays the patches into out in slot order, one per slot; with swapBanks the two banks of slots
     * trade places.
     */
    public static void fillPatchSlots(int[] slots, List<Patch> patches, Patch[] out, boolean swapBanks) {
        // Example with 4 slots and swapBanks: half is 2, so patches 0, 1, 2 and 3 land in out[2],
        // out[3], out[0] and out[1]; with fewer patches than slots, the remaining entries stay as
        // they were.
        int half = slots.length / 2;
        for (int i = 0; i < slots.length && i < patches.size(); i++) {
            out[swapBanks ? (i + half) % slots.length : i] = patches.get(i);
        }
    }

    /** Uploads patches[i] to the amp's i-th channel, skipping empty entries. */
    public void writePatches(int count, Patch[] patches) {
        final AmpController amp = BillingApp.getAmpController();
        int[] slots = amp.getChannelSlots();
        // When slots is null, beginUpload is never called, so the state stays unchanged;
        // beginUpload refuses unless the state is CONNECTED.
        if (slots == null || !amp.beginUpload(this)) {
            return;
        }
        // patches must hold at least min(count, slots.length) entries.
        for (int i = 0; i < count && i < slots.length; i++) {
            if (patches[i] != null) {
                amp.uploadPreset(this, patches[i], slots[i]);
            }
        }
        // runWhenIdle runs this on the device thread and then sets CONNECTED, ending the UPLOADING
        // state set by beginUpload; the toast is therefore moved to the UI thread.
        amp.runWhenIdle(this, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AmpActivity.this, "Patches written to amp", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /** Offers to write the group to the amp's channels, or to set the hotkey that does so. */
    public void showWriteDialog(final PatchGroup group) {
        final AmpController amp = BillingApp.getAmpController();
        final CheckBox swapBanks = new CheckBox(this);
        swapBanks.setText("Swap banks");
        // When the amp has no bank swap, the box is never shown, so the group's saved flag passes
        // through unchanged.
        swapBanks.setChecked(group.isWriteHotkeySwapBanks());
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Write \"" + group.getName() + "\" to amp")
                .setPositiveButton("Write", (dialog, which) -> {
                    // Slots are read when Write is pressed, so a model change after the dialog
                    // opened is taken into account.
                    int[] slots = amp.getChannelSlots();
                    if (ensureAmpConnected(amp) && slots != null) {
                        Patch[] patches = new Patch[slots.length];
                        fillPatchSlots(slots, BillingApp.getPatchStore().getGroupPatches(group), patches,
                                swapBanks.isChecked());
                        writePatches(slots.length, patches);
                    }
                })
                .setNeutralButton("Set hotkey", (dialog, which) ->
                        DialogUtils.showHotkeyDialog(this, group.getWriteHotkey(),
                                "Press the switch that writes \"" + group.getName() + "\" to the amp",
                                new Consumer<String>() {
                                    @Override
                                    public void accept(String hotkey) {
                                        // The swap choice is stored with the hotkey so that the
                                        // hotkey writes the group with the same bank order.
                                        group.setWriteHotkey(hotkey, swapBanks.isChecked());
                                        BillingApp.getHotkeyStore().saveGroups(AmpActivity.this);
                                    }
                                }))
                .setNegativeButton("Cancel", null);
        if (amp.supportsBankSwap()) {
            builder.setView(swapBanks);
        }
        builder.show();
    }

    /** True when the amp is connected; otherwise offers the Connect Amp screen. */
    public boolean ensureAmpConnected(AmpController amp) {
        // Only CONNECTED counts; UPLOADING or CONNECTING also lead to the prompt.
        if (amp.getState() == AmpController.ConnectionState.CONNECTED) {
            return true;
        }
        new AlertDialog.Builder(this)
                .setTitle("Amplifier not connected")
                .setMessage("Connect the amplifier first.")
                .setPositiveButton("Connect", (dialog, which) ->
                        startActivity(new Intent(this, ConnectAmpActivity.class)))
                .setNegativeButton("Cancel", null)
                .show();
        return false;
    }
}
