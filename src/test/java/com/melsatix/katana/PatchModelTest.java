/*
 * Checks the patch model end to end: raw patch bytes are built from a family template with
 * KatanaPatch.writeName and PatchField.writeValue, then wrapped by KatanaPatch.create and read
 * back field by field for a chosen AmpModel2 layout. The tests cover saving and reloading a file,
 * JSON library export and import, converting byte layouts between MK1, MK2, MK3 and GO, patch
 * comparison, stream loading and field lookups by name, slot and controller. Robolectric supplies
 * the application Context and its files directory.
 */
package com.melsatix.katana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.melsatix.common.AmpModel;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.MessageQueue;
import com.melsatix.common.Patch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PatchModelTest {
    /**
     * Application context under Robolectric; save() and loadPatch() use its files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Shared fixture: an MK1 template with name, gain, amp type 11 and FX ring-mod frequency 77.
     * Only name and gain are parameters, so tests can change one of them and keep everything else
     * equal.
     */
    private static KatanaPatch mk1Patch(Context context, String name, int gain) {
        byte[] data = KatanaMk1Patch.getTemplate();
        KatanaPatch.writeName(data, AmpModel2.KATANA_MK1, name);
        PatchField.GAIN.writeValue(AmpModel2.KATANA_MK1, data, gain, true);
        PatchField.AMP_TYPE.writeValue(AmpModel2.KATANA_MK1, data, 11, true);
        PatchField.fromName("FX_RING_MOD_FREQ").writeValue(AmpModel2.KATANA_MK1, data, 77, true);
        return KatanaPatch.create(context, AmpModel.KATANA_MK1, data);
    }

    @Test
    public void savedPatchLoadsBackWithNameAndValues() throws Exception {
        byte[] data = Mk2Patch.getTemplate();
        KatanaPatch.writeName(data, AmpModel2.KATANA_MK2, "Lead/1");
        PatchField.REVERB_TIME.writeValue(AmpModel2.KATANA_MK2, data, 42, true);
        KatanaPatch patch = KatanaPatch.create(context, AmpModel.KATANA_50_MK2, data);
        patch.save(context);

        // The name "Lead/1" is stored as the file "Lead_1.kat2" because the slash is swapped for
        // an underscore, yet the name read back from the file is still "Lead/1".
        KatanaPatch loaded = KatanaPatch.loadPatch(context, new File(context.getFilesDir(), "Lead_1.kat2"));
        assertEquals("Lead/1", loaded.getName());
        assertEquals(AmpModel.KATANA_50_MK2, loaded.getAmpType());
        assertEquals(42, PatchField.REVERB_TIME.readValue(AmpModel2.KATANA_MK2, loaded.getPatchData()));
        assertTrue(loaded.matches(patch));
    }

    @Test
    public void jsonExportThenImportGivesTheSamePatch() throws Exception {
        KatanaPatch patch = mk1Patch(context, "Crunch", 64);
        // The MK1 patch is exported for an MK2 device, so the imported bytes are compared with the
        // patch's MK2 conversion, not its MK1 data.
        JSONObject json = KatanaPatch.exportLibraryJson(context, AmpModel.KATANA_50_MK2, "Set", Collections.<Patch>singletonList(patch));
        assertEquals("KATANA MkII", json.getString("device"));

        MessageQueue queue = Mk2Patch.createFromJson(context, json, 127);
        // The JSON holds one patch, so the queue must hold exactly one entry.
        assertEquals(1, queue.size());
        KatanaPatch imported = (KatanaPatch) queue.peek();
        assertEquals("Crunch", imported.getName());
        assertTrue(Arrays.equals(patch.getParamBytes(AmpModel2.KATANA_MK2), imported.getPatchData()));
    }

    @Test
    public void jsonWithNonHexValueIsRefused() throws Exception {
        JSONObject json = KatanaPatch.exportLibraryJson(context, AmpModel.KATANA_GO, "Set",
                Collections.<Patch>singletonList(mk1Patch(context, "Go", 10)));
        // Replaces the first PATCH%AMP entry of the first patch with a string that is not hex; the
        // import must then return null rather than a queue.
        json.getJSONArray("data").getJSONArray(0).getJSONObject(0).getJSONObject("paramSet")
                .getJSONArray("PATCH%AMP").put(0, "ZZ");
        assertNull(KatanaGoPatch.createFromJson(context, json, 0));
    }

    @Test
    public void mk1ToMk2ToMk1KeepsSharedValues() {
        KatanaPatch patch = mk1Patch(context, "Round", 99);
        byte[] mk1 = patch.getPatchData();
        // MK1 bytes go to the MK2 layout and back to MK1.
        byte[] back = Mk2Patch.toMk1(patch.getParamBytes(AmpModel2.KATANA_MK2));
        for (PatchField field : PatchField.FIELDS) {
            // An offset of -1 means the field does not exist in that layout, so only fields
            // present in both must keep their value.
            if (field.getOffset(AmpModel2.KATANA_MK1) != -1 && field.getOffset(AmpModel2.KATANA_MK2) != -1)
                assertEquals(field.toString(), field.readValue(AmpModel2.KATANA_MK1, mk1), field.readValue(AmpModel2.KATANA_MK1, back));
        }
        assertEquals("Round", KatanaPatch.readName(back, AmpModel2.KATANA_MK1));
    }

    @Test
    public void enumFieldsAreRemappedAcrossFamilies() {
        // AMP_TYPE 11 is the crunch channel on MK1/MK2; it is 3 on MK3 and 2 on GO.
        KatanaPatch patch = mk1Patch(context, "Map", 50);
        assertEquals(3, PatchField.AMP_TYPE.readValue(AmpModel2.KATANA_MK3, patch.getParamBytes(AmpModel2.KATANA_MK3)));
        assertEquals(2, PatchField.AMP_TYPE.readValue(AmpModel2.KATANA_GO, patch.getParamBytes(AmpModel2.KATANA_GO)));
        // Booster type 7 has no MK3 equivalent: the MK3 template's value stays.
        byte[] mk2 = Mk2Patch.getTemplate();
        PatchField.BOOSTER_TYPE_CH1.writeValue(AmpModel2.KATANA_MK2, mk2, 7, true);
        // The channel-1 booster field; the converted MK3 value must equal the untouched MK3
        // template value.
        PatchField booster = PatchField.forChannel(PatchField.BOOSTER_TYPE, 0);
        assertEquals(booster.readValue(AmpModel2.KATANA_MK3, KatanaMk3Patch.getTemplate()),
                booster.readValue(AmpModel2.KATANA_MK3, Mk2Patch.toMk3(mk2)));
    }

    @Test
    public void matchesTellsEqualAndChangedPatchesApart() throws Exception {
        KatanaPatch patch = mk1Patch(context, "Same", 30);
        // Same name and gain give equal data, so the patches match; a change to gain or name alone
        // breaks the match.
        assertTrue(patch.matches(mk1Patch(context, "Same", 30)));
        assertFalse(patch.matches(mk1Patch(context, "Same", 31)));
        assertFalse(patch.matches(mk1Patch(context, "Other", 30)));
    }

    @Test
    public void demoStreamIsReadAsMk1Data() throws Exception {
        byte[] data = mk1Patch(context, "Demo", 20).getPatchData();
        // The bytes are read from a plain stream under the group "Demos", so the patch reports a
        // group, and MK1 gain 20 reads as 20 in the MK2 layout.
        KatanaPatch demo = KatanaPatch.fromStream(context, new ByteArrayInputStream(data), "Demos");
        assertEquals("Demo", demo.getName());
        assertTrue(demo.hasGroup());
        assertEquals(20, PatchField.GAIN.readValue(AmpModel2.KATANA_MK2, demo.getParamBytes(AmpModel2.KATANA_MK2)));
    }

    @Test
    public void slotAndControllerLookupsFindTheirFields() {
        // forSlot gives the field itself for "MOD" and the FX_-prefixed field for "FX".
        assertEquals(PatchField.RING_MOD_FREQ, PatchField.RING_MOD_FREQ.forSlot("MOD"));
        assertEquals("FX_RING_MOD_FREQ", PatchField.RING_MOD_FREQ.forSlot("FX").toString());
        PatchField target = PatchField.BOOSTER_TARGET.targetFor("EXP_PEDAL");
        // The target's name with "_MAX" appended must name a field that has an offset in the MK2
        // layout.
        assertTrue(PatchField.fromName(target + "_MAX").getOffset(AmpModel2.KATANA_MK2) != -1);
        // An unknown name must throw IndexOutOfBoundsException; reaching fail() means no exception
        // was thrown.
        try {
            PatchField.fromName("NO_SUCH_FIELD");
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
