/*
 * Holds a KATANA GO patch as raw bytes in the GO layout and converts it for the other amp models.
 * A template of GO defaults is filled once from PatchField. toMk2 rebuilds a GO patch field by
 * field on top of the MK2 template, remapping type indexes between the models and spreading single
 * type values over numbered per-slot fields. getParamBytes uses that MK2 result as the step to MK1
 * and MK3. JSON import and export pick guitar or bass mode from the device string, and PatchArea
 * describes where each block of the GO patch sits.
 */
package com.melsatix.katana;

import android.content.Context;
import android.util.Log;

import com.melsatix.common.AmpModel;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.ChannelRange;
import com.melsatix.common.MessageQueue;
import com.melsatix.common.SysexCodec;

import app.mapping.EnumIndexMapper;

import app.chain.AmpChannels;
import app.chain.BoosterPanel;
import app.chain.DelayViews;
import app.chain.EffectRouter;
import app.chain.ReverbPanel;
import app.chain.ToneMode;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KatanaGoPatch extends KatanaPatch {

    public static final AmpModel defaultModel = AmpModel.KATANA_GO;


    /**
     * Only reachable from this package and subclasses; every argument goes unchanged to
     * KatanaPatch.
     */
    protected KatanaGoPatch(AmpModel model, String name, byte[] data, File patchFile, String groupName){
        super(model, name, data, patchFile, groupName);
    }

    /**
     * 1685 bytes is exactly the end of the last area, SENDRETURN: 0x0690 + 0x0005 = 0x0695. Bytes
     * that no field writes stay zero.
     */
    private static byte[] template = new byte[1685];
    static {
        // Runs once at class load, so every later getTemplate call sees the finished defaults.
        for(PatchField patchField : PatchField.FIELDS){
            patchField.writeValue(AmpModel2.KATANA_GO, template, patchField.getDefaultValue(), true);
        }
    }



    /**
     * Reads every PatchField from the GO bytes and writes it into the MK2 template array. Anything
     * not read or mapped keeps the MK2 template value, and the output keeps the template's size
     * even for short input.
     */
    public static byte[] toMk2(byte[] inputData) {
        byte[] output = Mk2Patch.getTemplate();
        AmpModel2 inModel = AmpModel2.KATANA_GO;
        AmpModel2 outModel = AmpModel2.KATANA_MK2;


        for (PatchField field : PatchField.FIELDS) {
            try{
            int value = field.readValue(inModel, inputData);
            // A read of -1 skips the field and leaves the template value.
            if(value==-1){
                continue;
            }


            if (field == PatchField.AMP_TYPE) {
                // The index is passed to EnumIndexMapper with the AmpChannel values and both
                // models. The result, which may be -1, replaces the read value.
                value = EnumIndexMapper.mapIndex(AmpChannels.AmpChannel.values(), inModel, outModel, value);
            } else if (field == PatchField.AMP_LEVEL) {
                // The value is scaled and the fraction dropped: 0 becomes 20, 50 becomes 40 + 20 =
                // 60, 100 stays 100, and 1 gives 20.8 and then 20.
                value = (int) (value * 0.8 + 20.0);

            } else if (field == PatchField.BOOSTER_TYPE) {
                value = EnumIndexMapper.mapIndex(BoosterPanel.BoosterType.values(), inModel, outModel, value);

                // The mapped booster type is copied into all three numbered booster type fields.
                // BOOSTER_TYPE itself gets the same value from the write below.
                PatchField.BOOSTER_TYPE_1.writeValue(outModel, output, value, true);
                PatchField.BOOSTER_TYPE_3.writeValue(outModel, output, value, true);
                PatchField.BOOSTER_TYPE_2.writeValue(outModel, output, value, true);

            } else if (field == PatchField.MOD_TYPE) {
                value = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), inModel, outModel, value);


                // This follows the same fan-out as the booster: the mapped type goes to
                // MOD_TYPE_1, _3 and _2, then to MOD_TYPE itself.
                PatchField.MOD_TYPE_1.writeValue(outModel, output, value, true);
                PatchField.MOD_TYPE_3.writeValue(outModel, output, value, true);
                PatchField.MOD_TYPE_2.writeValue(outModel, output, value, true);
            } else if (field == PatchField.FX_TYPE) {
                value = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), inModel, outModel, value);


                PatchField.FX_TYPE_1.writeValue(outModel, output, value, true);
                PatchField.FX_TYPE_3.writeValue(outModel, output, value, true);
                PatchField.FX_TYPE_2.writeValue(outModel, output, value, true);
            } else if (field == PatchField.DELAY_TYPE) {
                // DELAY_TYPE and DELAY2_TYPE both map through DelayMode, so both delay blocks
                // share one index list.
                value = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), inModel, outModel, value);


                PatchField.DELAY_TYPE_1.writeValue(outModel, output, value, true);
                PatchField.DELAY_TYPE_3.writeValue(outModel, output, value, true);
                PatchField.DELAY_TYPE_2.writeValue(outModel, output, value, true);
            } else if (field == PatchField.DELAY2_TYPE) {
                value = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), inModel, outModel, value);

                PatchField.DELAY2_TYPE_1.writeValue(outModel, output, value, true);
                PatchField.DELAY2_TYPE_3.writeValue(outModel, output, value, true);
                PatchField.DELAY2_TYPE_2.writeValue(outModel, output, value, true);
            } else if (field == PatchField.REVERB_TYPE) {
                value = EnumIndexMapper.mapIndex(ReverbPanel.ReverbType.values(), inModel, outModel, value);


                PatchField.REVERB_TYPE_1.writeValue(outModel, output, value, true);
                PatchField.REVERB_TYPE_3.writeValue(outModel, output, value, true);
                PatchField.REVERB_TYPE_2.writeValue(outModel, output, value, true);

            } else if (field == PatchField.TONE_MODE) {
                // TONE_MODE is remapped through ToneMode and written only by the common write
                // below, with no numbered copies.
                value = EnumIndexMapper.mapIndex(ToneMode.values(), inModel, outModel, value);
            } else if (field == PatchField.PREAMP_SWITCH) {
                // a non-zero value is the position plus one: store it zero-based and turn the switch on
                if(value > 0){
                int offset = PatchField.PREAMP_SWITCH_POSITION.getOffset(outModel);
                // For example, a stored 3 writes PREAMP_SWITCH_POSITION 2 and a switch value of 1. A
                // value of 0 leaves PREAMP_SWITCH_POSITION at its template value.
                value = value - 1;
                // The position is written straight into the MK2 array at the position field's MK2
                // offset and length, rather than through writeValue.
                SysexCodec.write7Bit(value, output, offset, PatchField.PREAMP_SWITCH_POSITION.getLength(outModel));
                    value = 1;
                }
            }


            // value was not -1 after the read, so a -1 here comes from the mapping. The template
            // value is then kept.
            if(value == -1){
                continue;
            }
            // The write uses the MK2 layout for the same field, so the byte position can differ
            // from where the value was read.
            field.writeValue(outModel, output, value, true);
            }catch(ArrayIndexOutOfBoundsException ex){
                // An out-of-range index while reading, mapping or writing this field is logged
                // with the field's MK2 offset. The loop then goes on, so later fields are still
                // converted.
                Log.d("GoPatch","Patch missing data at offset 0x"+Integer.toHexString(field.getOffset(outModel)));
            }

        }
        return output;
    }


    /**
     * Returns a copy, so callers can fill it without altering the shared defaults.
     */
    public static byte[] getTemplate() {
        return template.clone();
    }

    /**
     * Only the exact bassmode device string selects KATANA_GO_BASS; any other value imports as
     * KATANA_GO. getString throws JSONException when the device key is absent. The patch name
     * location comes from the GO layout for both modes.
     */
    public static MessageQueue createFromJson(Context context, JSONObject jsonObject, int limit) throws JSONException {
        AmpModel model = AmpModel.KATANA_GO;
        if ("KATANA:GO_bassmode".equals(jsonObject.getString("device"))) {
            model = AmpModel.KATANA_GO_BASS;
        }
        return KatanaPatch.importPatches(context, model, jsonObject, limit, PatchField.PATCH_NAME.getSection(AmpModel2.KATANA_GO), PatchField.PATCH_NAME.getOffset(AmpModel2.KATANA_GO));
    }

    /**
     * True only for the two exact GO device strings. Matching is case-sensitive, and null gives
     * false.
     */
    public static boolean isKnownMode(String deviceValue) {
        if("KATANA:GO_guitarmode".equals(deviceValue)){
            return true;
        }
        return "KATANA:GO_bassmode".equals(deviceValue);
    }

    /**
     * The device string is bassmode only for KATANA_GO_BASS; every other model, including non-GO
     * ones, is exported as guitarmode.
     */
    public static JSONObject exportLibraryJson(Context context, AmpModel model, String libraryName, List librarySelection) throws JSONException {
        return KatanaPatch.exportPatchesJson(context, model, "0000", model == AmpModel.KATANA_GO_BASS ? "KATANA:GO_bassmode" : "KATANA:GO_guitarmode", libraryName, librarySelection);
    }

    // converts patch to a model specific byte array


    @Override
    public byte[] getParamBytes(AmpModel2 model) {
        // MK1 and MK3 have no direct converter here, so the GO bytes go to MK2 first and Mk2Patch
        // finishes the conversion. Non-GO results are rebuilt from the current patch data on every
        // call.
        byte[] inputData = getPatchData();
        switch(model){
            case KATANA_GO:
            // Any model other than MK1, MK2 and MK3 gets the GO bytes unchanged.
            default:
                return inputData;
            case KATANA_MK1:
                return  Mk2Patch.toMk1(toMk2(inputData));

            case KATANA_MK2:
                return toMk2(inputData);
            case KATANA_MK3:
                return Mk2Patch.toMk3(toMk2(inputData));
        }

    }


    /**
     * The KATANA_GO patch areas; the start in the patch array is given, not packed. For example,
     * FX_DETAIL(1) spans 0x00c0..0x01b4, below FX_DETAIL(2) at 0x02b0.
     */
    enum PatchArea implements ChannelRange {
        COM(0x0000, 0x0000, 0x0014, "COM"),
        OTHER(0x1000, 0x0030, 0x0003, "OTHER"),
        AMP(0x2000, 0x0040, 0x000e, "AMP"),
        SW(0x3000, 0x0060, 0x0007, "SW"),
        BOOSTER(0x4000, 0x0070, 0x0008, "BOOSTER"),
        BA_COMP(0x5000, 0x0080, 0x000c, "BA_COMP"),
        FX_1(0x6000, 0x00a0, 0x0001, "FX(1)"),
        FX_2(0x7000, 0x00b0, 0x0001, "FX(2)"),
        FX_DETAIL_1(0x10000, 0x00c0, 0x00f5, "FX_DETAIL(1)"),
        FX_DETAIL_2(0x11000, 0x02b0, 0x00f5, "FX_DETAIL(2)"),
        DELAY_1(0x12000, 0x04a0, 0x0011, "DELAY(1)"),
        DELAY_2(0x13000, 0x04d0, 0x0011, "DELAY(2)"),
        REVERB(0x14000, 0x0500, 0x000d, "REVERB"),
        SOLO_COM(0x15000, 0x0520, 0x0002, "SOLO_COM"),
        SOLO_EQ(0x16000, 0x0530, 0x000a, "SOLO_EQ"),
        SOLO_DELAY(0x17000, 0x0550, 0x000e, "SOLO_DELAY"),
        CONTOUR_COM(0x20000, 0x0570, 0x0001, "CONTOUR_COM"),
        CONTOUR_1(0x21000, 0x0580, 0x0002, "CONTOUR(1)"),
        CONTOUR_2(0x22000, 0x0590, 0x0002, "CONTOUR(2)"),
        CONTOUR_3(0x23000, 0x05a0, 0x0002, "CONTOUR(3)"),
        PEDALFX_COM(0x24000, 0x05b0, 0x0007, "PEDALFX_COM"),
        PEDALFX(0x25000, 0x05c0, 0x000f, "PEDALFX"),
        EQ_EACH_1(0x26000, 0x05e0, 0x0003, "EQ_EACH(1)"),
        EQ_EACH_2(0x27000, 0x05f0, 0x0003, "EQ_EACH(2)"),
        EQ_PEQ_1(0x30000, 0x0600, 0x000b, "EQ_PEQ(1)"),
        EQ_PEQ_2(0x31000, 0x0620, 0x000b, "EQ_PEQ(2)"),
        EQ_GE10_1(0x32000, 0x0640, 0x000b, "EQ_GE10(1)"),
        EQ_GE10_2(0x33000, 0x0660, 0x000b, "EQ_GE10(2)"),
        NS(0x34000, 0x0680, 0x0003, "NS"),
        SENDRETURN(0x35000, 0x0690, 0x0005, "SENDRETURN"),
        ;
        /**
         * The amp-side address of the area, separate from its start offset in the patch array.
         */
        private final int baseAddress;
        private final int offset;
        private final int size;
        private final String label;

        PatchArea(int baseAddress, int offset, int size, String label) {
            this.baseAddress = baseAddress;
            this.offset = offset;
            this.size = size;
            this.label = label;
        }

        @Override
        public int getStart() {
            return offset;

        }

        @Override
        public int getLength() {
            return size;
        }

        @Override
        public int getAddress() {
            return baseAddress;
        }

        @Override
        public String getName() {
            // The label gets a prefix, so FX_DETAIL_1 is named PATCH%FX_DETAIL(1).
            return "PATCH%" + label;
        }
    }


}
