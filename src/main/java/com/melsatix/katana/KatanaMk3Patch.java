/*
 * Represents a KATANA Gen3 (Mk3) patch as raw parameter bytes and converts those bytes into the
 * layouts of older models. A shared template is filled once, at class load, with every PatchField
 * default, and getTemplate hands out copies of it. toMk2 reads each PatchField from Mk3 bytes,
 * rewrites enum indexes and a few numeric values for Mk2, and stores them in a fresh Mk2 template.
 * getParamBytes runs that step first for Mk1 and Go, then passes the result to the Mk2Patch
 * converters. PatchSection gives the Mk3 address, length and label of each parameter block, and
 * JSON import and export hand Gen3 identifiers to inherited helpers.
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

import app.chain.AcProcessorPanels;
import app.chain.AmpChannels;
import app.chain.AssignControls;
import app.chain.BoosterPanel;
import app.chain.ChorusPanels;
import app.chain.DelayViews;
import app.chain.EffectRouter;
import app.chain.FlangerControls;
import app.chain.GuitarSimPanels;
import app.chain.HumanizerPanel;
import app.chain.PedalBendPanel;
import app.chain.PhaserPanels;
import app.chain.PitchShifterPanels;
import app.chain.ReverbPanel;

import app.mapping.EnumIndexMapper;

import org.json.JSONException;
import org.json.JSONObject;

public class KatanaMk3Patch extends KatanaPatch {
   /**
    * Model given to importPatches in createFromJson.
    */
   public static final AmpModel defaultModel = AmpModel.KATANA_GEN3;

   /**
    * 0x12000 is one 0x200 step past the highest section start, 0x11e00. Bytes that no field writes
    * keep Java's default of zero.
    */
   private static byte[] template = new byte[0x12000];

   static {
      // Runs once, before any toMk2 or getTemplate call, so every copy starts with the same
      // defaults.
      for (PatchField f : PatchField.FIELDS) {
         f.writeValue(AmpModel2.KATANA_MK3, template, f.getDefaultValue(), true);
      }
   }

   /**
    * Protected, so patches are built inside this package or by subclasses; all state is kept by
    * KatanaPatch.
    */
   protected KatanaMk3Patch(AmpModel ampModel, String name, byte[] data, File file, String groupName) {
      super(ampModel, name, data, file, groupName);
   }

   /**
    * The input array is only read. Output starts as a Mk2 template, so a Mk2 field that nothing
    * below writes keeps its Mk2 default.
    */
   public static byte[] toMk2(byte[] paramBytes) {
      byte[] newData = Mk2Patch.getTemplate();
      AmpModel2 ampModel = AmpModel2.KATANA_MK3;
      AmpModel2 newModel = AmpModel2.KATANA_MK2;
      for (PatchField f : PatchField.FIELDS) {
         try {
            // A result of -1 means the field has no place in the Mk3 layout.
            int value = f.readValue(ampModel, paramBytes);
            if (value == -1) {
               // no value defined for this field in this model
               continue;
            }
            // Exactly one branch applies to each field. Fields that match no branch are copied
            // with their value unchanged.
            if (f == PatchField.AMP_TYPE) {
               // Each EnumIndexMapper call maps the index between the two models using the enum
               // list it is given. All numbered variants of a field share one list.
               value = EnumIndexMapper.mapIndex(AmpChannels.AmpChannel.values(), ampModel, newModel, value);
            } else if (f == PatchField.AMP_LEVEL) {
               // Squeezes the level into 20 and above with truncation. For example, 0 becomes 20,
               // 33 becomes 46 (46.4 cut down), and 100 becomes 100.
               value = (int) (value * 0.8 + 20);
            } else if (f == PatchField.BOOSTER_TYPE) {
               value = EnumIndexMapper.mapIndex(BoosterPanel.BoosterType.values(), ampModel, newModel, value);
            } else if ((f == PatchField.EFFECT_TYPE_1) || (f == PatchField.EFFECT_TYPE_2)) {
               value = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), ampModel, newModel, value);
            } else if (f == PatchField.DELAY_MODE_1 || f == PatchField.DELAY_MODE_2) {
               value = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), ampModel, newModel, value);
            } else if (f == PatchField.REVERB_TYPE) {
               value = EnumIndexMapper.mapIndex(ReverbPanel.ReverbType.values(), ampModel, newModel, value);
            } else if (f == PatchField.REVERB_PARAM_1 || f == PatchField.REVERB_PARAM_2 || f == PatchField.REVERB_PARAM_3 || f == PatchField.REVERB_PARAM_4
                  || f == PatchField.REVERB_PARAM_5 || f == PatchField.REVERB_PARAM_6 || f == PatchField.REVERB_PARAM_7 || f == PatchField.REVERB_PARAM_8) {
               value = EnumIndexMapper.mapIndex(ReverbPanel.ReverbParam.values(), ampModel, newModel, value);
            } else if (f == PatchField.CHORUS_PARAM_1 || f == PatchField.CHORUS_PARAM_2 || f == PatchField.CHORUS_PARAM_3 || f == PatchField.CHORUS_PARAM_4
                  || f == PatchField.CHORUS_PARAM_5 || f == PatchField.CHORUS_PARAM_6 || f == PatchField.CHORUS_PARAM_7 || f == PatchField.CHORUS_PARAM_8) {
               value = EnumIndexMapper.mapIndex(ChorusPanels.ChorusParam.values(), ampModel, newModel, value);
            } else if (f == PatchField.FLANGER_PARAM_1 || f == PatchField.FLANGER_PARAM_2 || f == PatchField.FLANGER_PARAM_3 || f == PatchField.FLANGER_PARAM_4
                  || f == PatchField.FLANGER_PARAM_5 || f == PatchField.FLANGER_PARAM_6 || f == PatchField.FLANGER_PARAM_7 || f == PatchField.FLANGER_PARAM_8) {
               value = EnumIndexMapper.mapIndex(FlangerControls.FlangerParam.values(), ampModel, newModel, value);
            } else if (f == PatchField.PHASER_PARAM_1 || f == PatchField.PHASER_PARAM_2 || f == PatchField.PHASER_PARAM_3 || f == PatchField.PHASER_PARAM_4
                  || f == PatchField.PHASER_PARAM_5 || f == PatchField.PHASER_PARAM_6 || f == PatchField.PHASER_PARAM_7 || f == PatchField.PHASER_PARAM_8) {
               value = EnumIndexMapper.mapIndex(PhaserPanels.PhaserParam.values(), ampModel, newModel, value);
            } else if (f == PatchField.GUITAR_SIM_PARAM_1 || f == PatchField.GUITAR_SIM_PARAM_2 || f == PatchField.GUITAR_SIM_PARAM_3
                  || f == PatchField.GUITAR_SIM_PARAM_4 || f == PatchField.GUITAR_SIM_PARAM_5 || f == PatchField.GUITAR_SIM_PARAM_6
                  || f == PatchField.GUITAR_SIM_PARAM_7 || f == PatchField.GUITAR_SIM_PARAM_8) {
               value = EnumIndexMapper.mapIndex(GuitarSimPanels.GuitarSimParam.values(), ampModel, newModel, value);
            } else if (f == PatchField.AC_PROCESSOR_PARAM_1 || f == PatchField.AC_PROCESSOR_PARAM_2 || f == PatchField.AC_PROCESSOR_PARAM_3
                  || f == PatchField.AC_PROCESSOR_PARAM_4 || f == PatchField.AC_PROCESSOR_PARAM_5 || f == PatchField.AC_PROCESSOR_PARAM_6
                  || f == PatchField.AC_PROCESSOR_PARAM_7 || f == PatchField.AC_PROCESSOR_PARAM_8) {
               value = EnumIndexMapper.mapIndex(AcProcessorPanels.AcProcessorParam.values(), ampModel, newModel, value);
            } else if (f == PatchField.PITCH_SHIFTER_PARAM_1 || f == PatchField.PITCH_SHIFTER_PARAM_2 || f == PatchField.PITCH_SHIFTER_PARAM_3
                  || f == PatchField.PITCH_SHIFTER_PARAM_4 || f == PatchField.PITCH_SHIFTER_PARAM_5 || f == PatchField.PITCH_SHIFTER_PARAM_6
                  || f == PatchField.PITCH_SHIFTER_PARAM_7 || f == PatchField.PITCH_SHIFTER_PARAM_8) {
               value = EnumIndexMapper.mapIndex(PitchShifterPanels.PitchShifterParam.values(), ampModel, newModel, value);
            } else if (f == PatchField.HUMANIZER_MODE_1 || f == PatchField.HUMANIZER_MODE_2 || f == PatchField.HUMANIZER_MODE_3
                  || f == PatchField.HUMANIZER_MODE_4 || f == PatchField.HUMANIZER_MODE_5 || f == PatchField.HUMANIZER_MODE_6
                  || f == PatchField.HUMANIZER_MODE_7 || f == PatchField.HUMANIZER_MODE_8) {
               value = EnumIndexMapper.mapIndex(HumanizerPanel.HumanizerParam.values(), ampModel, newModel, value);
            } else if (f == PatchField.PEDAL_BEND_PARAM_1 || f == PatchField.PEDAL_BEND_PARAM_2 || f == PatchField.PEDAL_BEND_PARAM_3
                  || f == PatchField.PEDAL_BEND_PARAM_4 || f == PatchField.PEDAL_BEND_PARAM_5 || f == PatchField.PEDAL_BEND_PARAM_6
                  || f == PatchField.PEDAL_BEND_PARAM_7 || f == PatchField.PEDAL_BEND_PARAM_8) {
               value = EnumIndexMapper.mapIndex(PedalBendPanel.PedalBendParam.values(), ampModel, newModel, value);
            } else if (f == PatchField.ASSIGN_TYPE_1 || f == PatchField.ASSIGN_TYPE_2 || f == PatchField.ASSIGN_TYPE_3
                  || f == PatchField.ASSIGN_TYPE_4 || f == PatchField.ASSIGN_TYPE_5 || f == PatchField.ASSIGN_TYPE_6 || f == PatchField.ASSIGN_TYPE_7) {
               // Assign types come from AssignControls.getAssignTypes rather than from an enum's
               // values().
               value = EnumIndexMapper.mapIndex(AssignControls.getAssignTypes(), ampModel, newModel, value);
            } else if (f == PatchField.PREAMP_SWITCH) {
               // A zero count is written through unchanged, and PREAMP_SWITCH_POSITION is left as
               // the template has it.
               if (value > 0) {
                  // the zero-based value goes to PREAMP_SWITCH_POSITION, this field gets 1
                  int paramOffset = PatchField.PREAMP_SWITCH_POSITION.getOffset(newModel);
                  // Example: a count of 3 writes 2 into PREAMP_SWITCH_POSITION and 1 into this
                  // field. PREAMP_SWITCH_POSITION is written here at once, so the result also
                  // depends on where PREAMP_SWITCH_POSITION itself comes in PatchField.FIELDS.
                  value--;
                  SysexCodec.write7Bit(value, newData, paramOffset, PatchField.PREAMP_SWITCH_POSITION.getSize(newModel));
                  value = 1;
               }
            } else if (f == PatchField.REMAP_FIELD) {
               // Only 7 and 8 are renumbered, to 5 and 6. Every other value passes through
               // unchanged.
               if (value == 7) {
                  value = 5;
               } else if (value == 8) {
                  value = 6;
               }
            }

            // An offset of -1 means Mk2 has no slot for this field. A value of -1 is skipped as
            // well, leaving the template default.
            int offset = f.getOffset(newModel);
            if (offset != -1 && value != -1) {
               SysexCodec.write7Bit(value, newData, offset, f.getSize(newModel));
            }
         } catch (ArrayIndexOutOfBoundsException ex) {
            // A source array too short for a field makes the read fail. That field is logged with
            // its Mk3 offset and skipped, and the loop goes on with the rest.
            Log.d("Mk3Patch", "Patch missing data at offset 0x" + Integer.toHexString(f.getOffset(ampModel)));
         }
      }
      return newData;
   }

   public static byte[] getTemplate() {
      // Returns a copy, so a caller that edits the patch cannot change the defaults seen by later
      // calls.
      return template.clone();
   }

   public static MessageQueue createFromJson(Context context, JSONObject jsonPatch, int limit) throws JSONException {
      // The byte held to the limit is found by the section and Mk3 offset of the PATCH_NAME field.
      ChannelRange section = PatchField.PATCH_NAME.getSection(AmpModel2.KATANA_MK3);
      // The section and offset are both taken from the Mk3 layout, to match defaultModel.
      int patchOffset = PatchField.PATCH_NAME.getOffset(AmpModel2.KATANA_MK3);
      // limit is passed through unchanged. Its handling belongs to the inherited importPatches.
      return importPatches(context, defaultModel, jsonPatch, limit, section, patchOffset);
   }

   public static boolean isKatanaGen3(String device) {
      // Exact, case-sensitive match. A null device gives false instead of throwing.
      return "KATANA Gen3".equals(device);
   }

   public static JSONObject exportLibraryJson(Context context, AmpModel ampModel, String libraryName, List patches) throws JSONException {
      // The device string is the same one isKatanaGen3 checks, so exported libraries carry the
      // Gen3 device name.
      return exportPatchesJson(context, ampModel, "0000", "KATANA Gen3", libraryName, patches);
   }

   @Override
   public byte[] getParamBytes(AmpModel2 targetModel) {
      byte[] data = getPatchData();

      // Mk1 and Go have no direct converter from Mk3, so both go through toMk2 first and then
      // through Mk2Patch. Any target with no case here, KATANA_MK3 included, gets getPatchData
      // unchanged. A null targetModel throws a NullPointerException at this switch.
      switch (targetModel) {
         case KATANA_MK1:
            data = toMk2(data);
            data = Mk2Patch.toMk1(data);
            break;
         case KATANA_MK2:
            data = toMk2(data);
            break;
         case KATANA_GO:
            data = toMk2(data);
            data = Mk2Patch.toGo(data);
            break;
      }
      return data;
   }

   /**
    * Enum of parameter ranges of a patch. The param bytes are divided in to 512-byte chunks.
    */
   enum PatchSection implements ChannelRange {
      /**
       * Each constant holds the raw address, the number of parameter bytes and the label used to
       * build getName. Most addresses step by 0x200.
       */
      COM(0, 0x10, "COM"),
      OTHER(0x200, 0x3, "OTHER"),
      COLOR(0x400, 0x5, "COLOR"),
      /**
       * The two read-only sections are declared ahead of AMP even though their addresses are the
       * highest. Because of this, the enum order and ordinal() do not follow address order.
       */
      PATCH_KNOB_READONLY(0x11c00, 0x5, "PATCH_KNOB_READONLY"),
      PATCH_KNOB_SOLO_DELAY_READONLY(0x11e00, 0x1, "PATCH_KNOB_SOLO_DELAY_READONLY"),
      AMP(0x600, 0x0a, "AMP"),
      SW(0x800, 0x06, "SW"),
      BOOSTER_1(0xa00, 0x08, "BOOSTER(1)"),
      BOOSTER_2(0xc00, 0x08, "BOOSTER(2)"),
      BOOSTER_3(0xe00, 0x08, "BOOSTER(3)"),
      FX_1(0x1000, 0x01, "FX(1)"),
      FX_2(0x1200, 0x01, "FX(2)"),
      FX_3(0x1400, 0x01, "FX(3)"),
      FX_4(0x1600, 0x01, "FX(4)"),
      FX_5(0x1800, 0x01, "FX(5)"),
      FX_6(0x1a00, 0x01, "FX(6)"),
      /**
       * 0xe1 (225 bytes) is the largest length among the FX blocks and still fits in one 0x200
       * step.
       */
      FX_DETAIL_1(0x1c00, 0xe1, "FX_DETAIL(1)"),
      FX_DETAIL_2(0x1e00, 0xe1, "FX_DETAIL(2)"),
      FX_DETAIL_3(0x2000, 0xe1, "FX_DETAIL(3)"),
      FX_DETAIL_4(0x2200, 0xe1, "FX_DETAIL(4)"),
      FX_DETAIL_5(0x2400, 0xe1, "FX_DETAIL(5)"),
      FX_DETAIL_6(0x2600, 0xe1, "FX_DETAIL(6)"),
      DELAY_1(0x2800, 0x11, "DELAY(1)"),
      DELAY_2(0x2a00, 0x11, "DELAY(2)"),
      DELAY_3(0x2c00, 0x11, "DELAY(3)"),
      DELAY_4(0x2e00, 0x11, "DELAY(4)"),
      DELAY_5(0x3000, 0x11, "DELAY(5)"),
      DELAY_6(0x3200, 0x11, "DELAY(6)"),
      REVERB_1(0x3400, 0x0d, "REVERB(1)"),
      REVERB_2(0x3600, 0x0d, "REVERB(2)"),
      REVERB_3(0x3800, 0x0d, "REVERB(3)"),
      SOLO_COM(0x3a00, 0x02, "SOLO_COM"),
      SOLO_EQ(0x3c00, 0x0a, "SOLO_EQ"),
      SOLO_DELAY(0x3e00, 0x0e, "SOLO_DELAY"),
      CONTOUR_COM(0x4000, 0x1, "CONTOUR_COM"),
      CONTOUR_1(0x4200, 0x2, "CONTOUR(1)"),
      CONTOUR_2(0x4400, 0x2, "CONTOUR(2)"),
      CONTOUR_3(0x4600, 0x2, "CONTOUR(3)"),
      PEDALFX_COM(0x4800, 0x3, "PEDALFX_COM"),
      PEDALFX(0x4a00, 0xf, "PEDALFX"),
      EQ_EACH_1(0x4c00, 0x03, "EQ_EACH(1)"),
      EQ_EACH_2(0x4e00, 0x03, "EQ_EACH(2)"),
      EQ_PEQ_1(0x5000, 0x0b, "EQ_PEQ(1)"),
      EQ_PEQ_2(0x5200, 0x0b, "EQ_PEQ(2)"),
      EQ_GE10_1(0x5400, 0x0b, "EQ_GE10(1)"),
      EQ_GE10_2(0x5600, 0x0b, "EQ_GE10(2)"),
      NS(0x5800, 0x03, "NS"),
      SENDRETURN(0x5a00, 0x05, "SENDRETURN"),
      ASSIGN_KNOBS(0x5c00, 0x22, "ASSIGN_KNOBS"),
      ASSIGN_EXPPDL_FUNC(0x5e00, 0x01, "ASSIGN_EXPPDL_FUNC"),
      ASSIGN_EXPPDL_DETAIL(0x6000, 0x22, "ASSIGN_EXPPDL_DETAIL"),
      ASSIGN_EXPPDL_MIN(0x6200, 0x31, "ASSIGN_EXPPDL_MIN"),
      ASSIGN_EXPPDL_MAX(0x6400, 0x31, "ASSIGN_EXPPDL_MAX"),
      ASSIGN_FS(0x6600, 0x02, "ASSIGN_FS"),
      ASSIGN_GAFCFS_1(0x6800, 0x03, "ASSIGN_GAFCFS(1)"),
      ASSIGN_GAFCFS_2(0x6a00, 0x03, "ASSIGN_GAFCFS(2)"),

      ASSIGN_GAFCEXPPDL1_FUNC_1(0x6c00, 0x1, "ASSIGN_GAFCEXPPDL1_FUNC(1)"),
      ASSIGN_GAFCEXPPDL1_FUNC_2(0x6e00, 0x1, "ASSIGN_GAFCEXPPDL1_FUNC(2)"),
      ASSIGN_GAFCEXPPDL1_DETAIL_1(0x7000, 0x22, "ASSIGN_GAFCEXPPDL1_DETAIL(1)"),
      ASSIGN_GAFCEXPPDL1_DETAIL_2(0x7200, 0x22, "ASSIGN_GAFCEXPPDL1_DETAIL(2)"),
      ASSIGN_GAFCEXPPDL1_MIN_1(0x7400, 0x31, "ASSIGN_GAFCEXPPDL1_MIN(1)"),
      ASSIGN_GAFCEXPPDL1_MIN_2(0x7600, 0x31, "ASSIGN_GAFCEXPPDL1_MIN(2)"),
      ASSIGN_GAFCEXPPDL1_MAX_1(0x7800, 0x31, "ASSIGN_GAFCEXPPDL1_MAX(1)"),
      ASSIGN_GAFCEXPPDL1_MAX_2(0x7a00, 0x31, "ASSIGN_GAFCEXPPDL1_MAX(2)"),

      ASSIGN_GAFCEXPPDL2_FUNC_1(0x7c00, 0x1, "ASSIGN_GAFCEXPPDL2_FUNC(1)"),
      ASSIGN_GAFCEXPPDL2_FUNC_2(0x7e00, 0x1, "ASSIGN_GAFCEXPPDL2_FUNC(2)"),
      /**
       * After 0x7e00 the addresses continue at 0x10000, so a fixed 0x200 step does not hold across
       * this group. Use the stored offset rather than computing an address from a neighbour.
       */
      ASSIGN_GAFCEXPPDL2_DETAIL_1(0x10000, 0x22, "ASSIGN_GAFCEXPPDL2_DETAIL(1)"),
      ASSIGN_GAFCEXPPDL2_DETAIL_2(0x10200, 0x22, "ASSIGN_GAFCEXPPDL2_DETAIL(2)"),
      ASSIGN_GAFCEXPPDL2_MIN_1(0x10400, 0x31, "ASSIGN_GAFCEXPPDL2_MIN(1)"),
      ASSIGN_GAFCEXPPDL2_MIN_2(0x10600, 0x31, "ASSIGN_GAFCEXPPDL2_MIN(2)"),
      ASSIGN_GAFCEXPPDL2_MAX_1(0x10800, 0x31, "ASSIGN_GAFCEXPPDL2_MAX(1)"),
      ASSIGN_GAFCEXPPDL2_MAX_2(0x10a00, 0x31, "ASSIGN_GAFCEXPPDL2_MAX(2)"),

      ASSIGN_GAFCEXPPDL3_FUNC_1(0x10c00, 0x1, "ASSIGN_GAFCEXPPDL3_FUNC(1)"),
      ASSIGN_GAFCEXPPDL3_FUNC_2(0x10e00, 0x1, "ASSIGN_GAFCEXPPDL3_FUNC(2)"),
      ASSIGN_GAFCEXPPDL3_DETAIL_1(0x11000, 0x22, "ASSIGN_GAFCEXPPDL3_DETAIL(1)"),
      ASSIGN_GAFCEXPPDL3_DETAIL_2(0x11200, 0x22, "ASSIGN_GAFCEXPPDL3_DETAIL(2)"),
      ASSIGN_GAFCEXPPDL3_MIN_1(0x11400, 0x31, "ASSIGN_GAFCEXPPDL3_MIN(1)"),
      ASSIGN_GAFCEXPPDL3_MIN_2(0x11600, 0x31, "ASSIGN_GAFCEXPPDL3_MIN(2)"),
      ASSIGN_GAFCEXPPDL3_MAX_1(0x11800, 0x31, "ASSIGN_GAFCEXPPDL3_MAX(1)"),
      ASSIGN_GAFCEXPPDL3_MAX_2(0x11a00, 0x31, "ASSIGN_GAFCEXPPDL3_MAX(2)")
      ;

      /**
       * Raw address, returned as-is by getAddress and packed by getStart.
       */
      private final int offset;
      /**
       * Count of parameter bytes in the section. For example, COM covers 0x10, which is 16 bytes.
       */
      private final int length;
      /**
       * Display text only. It may contain parentheses, as in "FX(1)", so it does not always equal
       * name().
       */
      private final String label;

      PatchSection(int offset, int length, String label) {
         this.offset = offset;
         this.length = length;
         this.label = label;
      }

      @Override
      public int getStart() {
         // Packed through SysexCodec, unlike getAddress, which returns the raw offset.
         return SysexCodec.packInt(offset);
      }

      @Override
      public int getLength() {
         // This is the section's length from its constructor, not the distance to the next
         // section. For example, REVERB_1 reports 0x0d even though REVERB_2 starts 0x200 later.
         return length;
      }

      @Override
      public int getAddress() {
         // For example, FX_DETAIL_1 returns 0x1c00, which is 7168, with no packing.
         return offset;
      }

      @Override
      public String getName() {
         // For example, BOOSTER_1 gives "PATCH%BOOSTER(1)".
         return "PATCH%" + label;
      }
   }
}
