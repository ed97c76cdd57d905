/*
 * Represents one amp patch as a raw byte image whose layout depends on the amp family, with
 * subclasses per family supplying parameter bytes, templates and section tables. A patch either
 * holds its bytes in memory or points at a file and loads the bytes on first use, keeping them
 * only through a weak reference. The static helpers choose the subclass, file extension, data size
 * and section list by family, build patches from bytes, streams or files, and convert patch lists
 * to and from a JSON form where each section is an array of two-digit hex strings. Loading a file
 * reads only enough to get the name; the full bytes are read later through getPatchData.
 */
package com.melsatix.katana;

import android.content.Context;
import android.util.Log;

import com.melsatix.common.AmpModel;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.FileNames;
import com.melsatix.common.MessageQueue;
import com.melsatix.common.ChannelRange;
import com.melsatix.common.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class KatanaPatch extends Patch {
    /**
     * When non-null this is the whole patch image and getPatchData returns it as is; patches
     * loaded from a file pass null so their bytes are read on demand.
     */
    private byte[] data;
    private AmpModel model;
    /**
     * Holds file-loaded bytes weakly so the garbage collector may drop them; getPatchData then
     * reads the file again.
     */
    private WeakReference<byte[]> dataCache;

    protected KatanaPatch(AmpModel model, String name, byte[] data, File file, String groupName) {
        super(name, file, groupName);
        this.model = model;
        this.data = data;
    }

    @Override
    public final Patch copyTo(Context context, String newName) {
        // Cloned because getPatchData can return the live array, and writing the new name into it
        // would rename this patch too.
        byte[] newData = getPatchData().clone();
        writeName(newData, model.getFamily(), newName);
        // create takes the name back out of the bytes, so the copy's file is named after newName
        // with this family's extension.
        return create(context, model, newData);
    }

    @Override
    public final boolean matches(Patch other) {
        if (!(other instanceof KatanaPatch))
            return false;
        KatanaPatch otherPatch = (KatanaPatch) other;

        if (!getName().equals(otherPatch.getName()))
            return false;

        // Both byte arrays are read with this patch's family layout, even if the other patch
        // belongs to a different model.
        AmpModel2 ampType2 = model.getFamily();
        byte[] myParamBytes = getParamBytes(ampType2);
        byte[] otherParamBytes = otherPatch.getParamBytes(ampType2);

        // Only fields flagged as compared count; an offset of -1 means the field does not exist in
        // this family and is skipped, and values are compared after normalize so equivalent
        // encodings match.
        for (PatchField f : PatchField.getFields(ampType2)) {
            if (f.isCompared()) {
                try {
                    if (f.getOffset(ampType2) == -1)
                        continue;
                    int ampValue = f.readValue(ampType2, myParamBytes);
                    int libraryValue = f.readValue(ampType2, otherParamBytes);
                    if (f.normalize(ampValue) != f.normalize(libraryValue)) {
                        Log.d("KatanaPatch", f + " diff amp 0x" + Integer.toHexString(ampValue) + " library 0x" + Integer.toHexString(libraryValue));
                        return false;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Log.d("KatanaPatch", "equals", ex);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public AmpModel getAmpType() {
        return model;
    }

    public abstract byte[] getParamBytes(AmpModel2 ampType);

    @Override
    public final void save(Context context) throws IOException {
        Log.d("KatanaPatch", "Writing " + file);
        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            fileOut.write(getPatchData());
        }
    }

    /**
     * Synchronized so two threads cannot both read the file and race on dataCache. A read failure
     * is rethrown unchecked, so callers see a RuntimeException instead of an IOException.
     */
    public synchronized byte[] getPatchData() {
        if (data != null)
            return data;

        byte[] patchData = null;
        if (dataCache != null)
            patchData = dataCache.get();
        if (patchData == null) {
            try {
                // Reads the whole file, then pads with zeros or truncates to the family's fixed
                // size.
                patchData = loadData(file, model.getFamily(), false);
                dataCache = new WeakReference<>(patchData);
            } catch (IOException e) {
                throw new RuntimeException("Unable to load patch data for " + file);
            }
        }
        return patchData;
    }

    /**
     * Writes exactly 16 bytes, cutting longer names and padding shorter ones with spaces; for
     * example "Lead" becomes L, e, a, d and twelve spaces. Each char keeps only its low 8 bits,
     * and nothing is written when the family has no name field.
     */
    public static void writeName(byte[] data, AmpModel2 family, String name) {
        int index = PatchField.PATCH_NAME.getOffset(family);
        if (index != -1) {
            for (int i = 0; i < 16; i++)
                data[index + i] = (i < name.length()) ? (byte) name.charAt(i) : (byte) ' ';
        }
    }

    /**
     * The file goes in the app's files directory, named from the patch name plus the family
     * extension, with no group.
     */
    public static KatanaPatch create(Context context, AmpModel model, byte[] data) {
        String name = readName(data, model.getFamily());
        File patchFile = new File(context.getFilesDir(), FileNames.toFileName(name) + getExtension(model));

        return newPatch(name, data, patchFile, null, model);
    }

    /**
     * Any family not matched below, including Mk1, gets a KatanaMk1Patch.
     */
    private static KatanaPatch newPatch(String name, byte[] data, File patchFile, String groupName, AmpModel model) {
        switch (model.getFamily()) {
            case KATANA_MK2:
                return new Mk2Patch(model, name, data, patchFile, groupName);
            case KATANA_MK3:
                return new KatanaMk3Patch(model, name, data, patchFile, groupName);
            case KATANA_GO:
                return new KatanaGoPatch(model, name, data, patchFile, groupName);
            default:
                return new KatanaMk1Patch(model, name, data, patchFile, groupName);
        }
    }

    /**
     * Produces {formatRev, device, name, data: [[{paramSet: {section: [hex, ...]}}, ...]]}, so
     * data holds one inner array with one entry per patch. Every list element must be a
     * KatanaPatch or the cast throws, and each section is copied from that patch's parameter bytes
     * starting at the section's start.
     */
    public static JSONObject exportPatchesJson(Context context, AmpModel model, String formatRev, String device, String name, List<Patch> list) throws JSONException {
        JSONObject topLevel = new JSONObject();
        topLevel.put("formatRev", formatRev);
        topLevel.put("device", device);
        topLevel.put("name", name);

        JSONArray dataSets = new JSONArray();
        topLevel.put("data", dataSets);

        JSONArray patchSet = new JSONArray();
        dataSets.put(patchSet);

        for (Patch patch : list) {
            JSONObject patchJson = new JSONObject();
            patchSet.put(patchJson);

            JSONObject paramSet = new JSONObject();
            patchJson.put("paramSet", paramSet);

            byte[] data = ((KatanaPatch) patch).getParamBytes(model.getFamily());
            for (ChannelRange section : getSections(model.getFamily())) {
                JSONArray values = new JSONArray();
                paramSet.put(section.getName(), values);

                // %02X on a byte prints it unsigned, so -1 becomes "FF".
                for (int i = 0; i < section.getLength(); i++)
                    values.put(String.format("%02X", data[section.getStart() + i]));
            }
        }
        return topLevel;
    }

    public static JSONObject exportLibraryJson(Context context, AmpModel model, String name, List<Patch> patches) throws JSONException {
        switch (model.getFamily()) {
            case KATANA_MK2:
                return Mk2Patch.exportLibraryJson(context, model, name, patches);
            case KATANA_MK3:
                return KatanaMk3Patch.exportLibraryJson(context, model, name, patches);
            case KATANA_GO:
                return KatanaGoPatch.exportLibraryJson(context, model, name, patches);
            default:
                return KatanaMk1Patch.exportLibraryJson(context, model, name, patches);
        }
    }

    /**
     * The Go family is split by model, so bass and standard Go patches get different extensions.
     */
    private static String getExtension(AmpModel model) {
        switch (model.getFamily()) {
            case KATANA_MK2:
                return ".kat2";
            case KATANA_MK3:
                return ".kat3";
            case KATANA_GO:
                return model == AmpModel.KATANA_GO_BASS ? ".go_bass" : ".go";
            default:
                return ".kat";
        }
    }

    /**
     * Maps an extension back to a model; for .kat, .kat2 and .kat3 this is the subclass default
     * model, so the exact model within those families is not recovered. Suffixes are distinct,
     * e.g. "x.kat2" does not end with ".kat".
     */
    private static AmpModel modelFromFile(File f) throws IOException {
        String name = f.getName();

        if (name.endsWith(".kat"))
            return KatanaMk1Patch.defaultModel;

        if (name.endsWith(".kat2"))
            return Mk2Patch.defaultModel;

        if (name.endsWith(".kat3"))
            return KatanaMk3Patch.defaultModel;

        if (name.endsWith(".go"))
            return AmpModel.KATANA_GO;

        if (name.endsWith(".go_bass"))
            return AmpModel.KATANA_GO_BASS;

        throw new IOException("Invalid extension");
    }

    public static byte[] getDefaultData(AmpModel2 family) {
        switch (family) {
            case KATANA_MK2:
                return Mk2Patch.getTemplate();
            case KATANA_MK3:
                return KatanaMk3Patch.getTemplate();
            case KATANA_GO:
                return KatanaGoPatch.getTemplate();
            default:
                return KatanaMk1Patch.getTemplate();
        }
    }

    /**
     * Length every loaded image is forced to by readData.
     */
    private static int getDataSize(AmpModel2 t) {
        switch (t) {
            case KATANA_MK2:
                return 1992;
            case KATANA_MK3:
                return 73728;
            case KATANA_GO:
                return 1685;
            default:
                return 2797;
        }
    }

    /**
     * Reads the fixed 16-byte name slot and trims the padding; returns an empty string when the
     * family has no name offset.
     */
    public static String readName(byte[] data, AmpModel2 family) {
        int index = PatchField.PATCH_NAME.getOffset(family);
        if (index == -1)
            return "";
        return new String(data, index, 16).trim();
    }

    public static ChannelRange[] getSections(AmpModel2 family) {
        switch (family) {
            case KATANA_MK2:
                return Mk2Patch.PatchSection.values();
            case KATANA_MK3:
                return KatanaMk3Patch.PatchSection.values();
            case KATANA_GO:
                return KatanaGoPatch.PatchArea.values();
            default:
                return KatanaMk1Patch.PatchSection.values();
        }
    }

    /**
     * Expects at least one section; an empty table would index -1 and throw.
     */
    public static ChannelRange getLastSection(AmpModel2 family) {
        ChannelRange[] sections = getSections(family);
        return sections[sections.length - 1];
    }

    /**
     * Reads only the first inner array of "data". Each patch starts from the family template, so a
     * missing section keeps template bytes and extra values beyond a section's length are dropped.
     * One non-hex value aborts the whole import and returns null, discarding patches already
     * built.
     */
    public static MessageQueue importPatches(Context context, AmpModel model, JSONObject library, int limit, ChannelRange limitSection, int limitIndex) throws JSONException {
        String setName = library.getString("name");
        JSONArray patchArray = library.getJSONArray("data").getJSONArray(0);
        Log.d("KatanaPatch", " Importing " + setName);

        MessageQueue list = new MessageQueue(setName);

        int patchCount = patchArray.length();
        for (int i = 0; i < patchCount; i++) {
            JSONObject paramSet = patchArray.getJSONObject(i).getJSONObject("paramSet");
            byte[] data = getDefaultData(model.getFamily());

            for (ChannelRange section : getSections(model.getFamily())) {
                JSONArray values = paramSet.optJSONArray(section.getName());
                if (values == null) {
                    Log.d("KatanaPatch", "Section missing: " + section.getName());
                    continue;
                }

                int length = values.length();
                if (length > section.getLength()) {
                    Log.d("KatanaPatch", "Extra length in " + section.getName());
                    length = section.getLength();
                }

                int start = section.getStart();
                for (int j = 0; j < length; j++) {
                    int ch;
                    try {
                        // Parsed values are not range checked; the byte cast keeps the low 8 bits,
                        // so "1FF" stores 0xFF and "-1" also stores 0xFF.
                        ch = Integer.parseInt(values.getString(j), 16 /* radix */);
                    } catch (NumberFormatException ex) {
                        Log.d("KatanaPatch", "Bad value in " + section.getName());
                        return null;
                    }

                    // clamp the selected byte of the selected section to the given limit
                    if (section == limitSection && j == limitIndex && ch > limit) {
                        // Example: with limit 0x7F and value "FF" at limitIndex in limitSection,
                        // 255 exceeds 127 and 0x7F is stored; values elsewhere are left alone.
                        ch = limit;
                    }

                    data[start + j] = (byte) ch;
                }
            }
            KatanaPatch patch = create(context, model, data);
            list.enqueue(patch);
            Log.d("KatanaPatch", "Imported " + patch);
        }
        return list;
    }

    /**
     * With firstBlockOnly only one read of up to 1024 bytes is made, and it may return fewer.
     * Either way the result is zero-padded or cut to getDataSize, e.g. a Mk3 image is always 73728
     * bytes even when only the first block was read.
     */
    private static byte[] readData(InputStream in, AmpModel2 ampType, boolean firstBlockOnly) throws IOException {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        // with firstBlockOnly set, only the first block is read
        while ((read = in.read(buffer, 0, buffer.length)) != -1) {
            contents.write(buffer, 0, read);
            if (firstBlockOnly)
                break;
        }
        return Arrays.copyOf(contents.toByteArray(), getDataSize(ampType));
    }

    /**
     * Stream input is always taken as a Mk1 patch with the Mk1 default model and no backing file,
     * so it cannot be saved until copied.
     */
    public static KatanaPatch fromStream(Context context, InputStream inputStream, String groupName) throws IOException {
        AmpModel2 ampType = AmpModel2.KATANA_MK1;
        byte[] data = readData(inputStream, ampType, false);
        return new KatanaMk1Patch(KatanaMk1Patch.defaultModel, readName(data, ampType), data, null, groupName);
    }

    public static KatanaPatch loadPatch(Context context, File f) throws IOException {
        AmpModel type = modelFromFile(f);
        // The bytes read here serve only to get the name; the patch is built with null data so
        // getPatchData later reads the full file.
        return newPatch(readName(loadData(f, type.getFamily(), true), type.getFamily()), null, f, null, type);
    }

    private static byte[] loadData(File file, AmpModel2 family, boolean firstBlockOnly) throws IOException {
        Log.d("KatanaPatch", "Loading data for " + file);
        try (FileInputStream in = new FileInputStream(file)) {
            return readData(in, family, firstBlockOnly);
        }
    }

}
