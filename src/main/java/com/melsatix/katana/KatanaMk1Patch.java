/*
 * Wraps patch bytes in the MK1 layout and converts them on demand for the MK2, MK3 and GO
 * families. getParamBytes picks the path. MK2 goes through toMk2, which copies each field into a
 * fresh MK2 template using the PatchField offsets of both families. MK3 and GO take that MK2
 * result on to Mk2Patch. The nested PatchSection enum gives the MK1 section names, sizes and
 * addresses that PatchField uses to place fields, so the template fill, toMk2 and JSON import all
 * depend on it.
 */
package com.melsatix.katana;

import android.content.Context;
import android.util.Log;

import com.melsatix.common.AmpModel;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.ChannelRange;
import com.melsatix.common.MessageQueue;
import com.melsatix.common.SysexCodec;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Patch in the MK1 layout (the built-in demo patches are MK1 data). Other families get it
 * converted to the MK2 layout first.
 */
public class KatanaMk1Patch extends KatanaPatch {
    public static final AmpModel defaultModel = AmpModel.KATANA_MK1;

    /**
     * Shared MK1 template of 2797 bytes, filled once with every field's default and only handed
     * out as a copy.
     */
    private static byte[] template = new byte[2797];
    static {
        // A field absent from MK1 has offset -1, and writeValue skips it, so its bytes stay zero.
        // Bytes that no field covers also stay zero. Every default is 0 except the chain slots, so
        // apart from the zero fields only CHAIN_DATA ends up holding values 0 to 19.
        for (PatchField field : PatchField.FIELDS) {
            field.writeValue(AmpModel2.KATANA_MK1, template, field.getDefaultValue(), true);
        }
    }

    protected KatanaMk1Patch(AmpModel model, String name, byte[] data, File file, String groupName) {
        super(model, name, data, file, groupName);
    }

    public static byte[] getTemplate() {
        // A copy is returned so a caller can fill in a patch without changing the shared defaults
        // that later calls start from.
        return template.clone();
    }

    /**
     * The inverse of Mk2Patch.toMk1: every field both layouts have is copied into the MK2
     * template. The MK1 amp types are a subset of the MK2 ones, so they are copied as they are.
     */
    public static byte[] toMk2(byte[] patchBytes) {
        // Starting from the MK2 template means any field that MK1 lacks keeps its MK2 default in
        // the result.
        byte[] mk2Bytes = Mk2Patch.getTemplate();
        AmpModel2 mk1Model = AmpModel2.KATANA_MK1;
        AmpModel2 mk2Model = AmpModel2.KATANA_MK2;
        for (PatchField param : PatchField.FIELDS) {
            int mk1Off = param.getOffset(mk1Model);
            int mk2Off = param.getOffset(mk2Model);
            // A field missing from either layout has nothing to read or nowhere to go. getSize
            // ignores the model, so the read and the write below always cover the same number of
            // bytes.
            if (mk1Off == -1 || mk2Off == -1)
                continue;
            try {
                int value = SysexCodec.unpack7Bit(patchBytes, mk1Off, param.getSize(mk1Model));
                SysexCodec.write7Bit(value, mk2Bytes, mk2Off, param.getSize(mk2Model));
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.d("Mk1Patch", "Patch missing data at offset 0x" + Integer.toHexString(mk1Off));
            }
        }
        return mk2Bytes;
    }

    public static MessageQueue createFromJson(Context context, JSONObject obj, int limit) throws JSONException {
        // The MK1 section and offset of the name's first byte are handed to importPatches,
        // together with the caller's limit.
        ChannelRange section = PatchField.PATCH_NAME.getSection(AmpModel2.KATANA_MK1);
        return importPatches(context, defaultModel, obj, limit, section, PatchField.PATCH_NAME.getOffset(AmpModel2.KATANA_MK1));
    }

    public static boolean isMk1Name(String ampName) {
        // The same string that exportLibraryJson writes.
        return "KATANA".equals(ampName);
    }

    public static JSONObject exportLibraryJson(Context context, AmpModel model, String name, List patches) throws JSONException {
        return exportPatchesJson(context, model, "0001", "KATANA", name, patches);
    }

    @Override
    public byte[] getParamBytes(AmpModel2 target) {
        byte[] patchBytes = getPatchData();
        // MK3 and GO are reached through MK2: the MK1 bytes are converted to the MK2 layout, and
        // that result is passed to Mk2Patch. MK1, and any other model, gets getPatchData's bytes
        // unconverted.
        switch (target) {
            case KATANA_MK2:
                return toMk2(patchBytes);
            case KATANA_MK3:
                return Mk2Patch.toMk3(toMk2(patchBytes));
            case KATANA_GO:
                return Mk2Patch.toGo(toMk2(patchBytes));
            default:
                return patchBytes;
        }
    }

    /**
     * The MK1 sections: the MK2 layout without the V2 contours. getStart returns the packed start,
     * getAddress the raw one.
     */
    enum PatchSection implements ChannelRange {
        /**
         * PatchField.at looks these constants up by name and checks each field against getLength.
         * Renaming a constant makes its fields absent from MK1, and shrinking one drops the fields
         * that no longer fit. For example, PATCH_0 is 0x48 = 72 bytes.
         */
        PATCH_NAME(0x0, 0x10, "PatchName"),
        PATCH_0(0x10, 0x48, "Patch_0"),
        EQ_2(0x60, 0x18, "Eq(2)"),
        FX_1(0x100, 0xE1, "Fx(1)"),
        FX_2(0x300, 0xE1, "Fx(2)"),
        DELAY_1(0x500, 0x1A, "Delay(1)"),
        DELAY_2(0x520, 0x1A, "Delay(2)"),
        PATCH_1(0x540, 0x5B, "Patch_1"),
        PATCH_2(0x620, 0x24, "Patch_2"),
        STATUS(0x650, 0x12, "Status"),
        KNOBASGN(0x700, 0x22, "KnobAsgn"),
        EXPPEDALASGN(0x800, 0x22, "ExpPedalAsgn"),
        EXPPEDALASGNMINMAX(0x830, 0x4E, "ExpPedalAsgnMinMax"),
        GAFCEXP1ASGN(0x900, 0x22, "GafcExp1Asgn"),
        GAFCEXP1ASGNMINMAX(0x930, 0x4E, "GafcExp1AsgnMinMax"),
        GAFCEXP2ASGN(0xA00, 0x22, "GafcExp2Asgn"),
        GAFCEXP2ASGNMINMAX(0xA30, 0x4E, "GafcExp2AsgnMinMax"),
        GAFCEXP3ASGN(0xB00, 0x22, "GafcExp3Asgn"),
        GAFCEXP3ASGNMINMAX(0xB30, 0x4E, "GafcExp3AsgnMinMax"),
        GAFCEXEXP1ASGN(0xC00, 0x22, "GafcExExp1Asgn"),
        GAFCEXEXP1ASGNMINMAX(0xC30, 0x4E, "GafcExExp1AsgnMinMax"),
        GAFCEXEXP2ASGN(0xD00, 0x22, "GafcExExp2Asgn"),
        GAFCEXEXP2ASGNMINMAX(0xD30, 0x4E, "GafcExExp2AsgnMinMax"),
        GAFCEXEXP3ASGN(0xE00, 0x22, "GafcExExp3Asgn"),
        GAFCEXEXP3ASGNMINMAX(0xE30, 0x4E, "GafcExExp3AsgnMinMax"),
        CTRLASGN(0xF00, 0x08, "CtrlAsgn"),
        FSASGN(0xF08, 0x02, "FsAsgn"),
        PATCH_MK2V2(0xF10, 0x16, "Patch_Mk2V2"),
        /**
         * PatchField.section finds constants by name, so this address, which lies between PATCH_1
         * and PATCH_2, does not have to follow declaration order.
         */
        CHAIN_DATA(0x600, 0x14, "Chain");

        private final int offset;
        private final int length;
        private final String label;

        PatchSection(int offset, int length, String label) {
            this.offset = offset;
            this.length = length;
            this.label = label;
        }

        @Override
        public int getStart() {
            // PatchField.getOffset adds a field's place to this packed start, while indexOfModel
            // packs getAddress itself.
            return SysexCodec.packInt(offset);
        }

        @Override
        public int getLength() {
            return length;
        }

        @Override
        public int getAddress() {
            return offset;
        }

        @Override
        public String getName() {
            return "UserPatch%" + label;
        }
    }
}
