/*
 * Holds a Katana Mk2 patch as a byte image and converts it into the byte layouts of the Mk1, Mk3
 * and Go models. A static template is built from every PatchField default and serves as the blank
 * Mk2 image; getTemplate hands out copies of it. Each converter starts from the target model's
 * template and walks PatchField.FIELDS. It reads a field's value at its Mk2 position, remaps
 * enum-indexed values between models, and writes the result into the target image, so any field it
 * skips keeps the target's default. getParamBytes picks the converter for a target model.
 * PatchSection lists the Mk2 address blocks, and the JSON helpers pass Mk2 identity strings to
 * KatanaPatch's shared import and export routines.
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
import app.chain.ToneMode;
import app.mapping.EnumIndexMapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A KatanaPatch whose stored bytes follow the Mk2 layout; all conversion work is static, so it can
 * also run on raw byte arrays that have no patch object.
 */
public class Mk2Patch extends KatanaPatch {
	public static final AmpModel defaultModel = AmpModel.KATANA_50_MK2;
	/**
	 * Blank Mk2 image of 0x7C8 (1992) bytes. The static block fills it once at class load, and
	 * since it is private, code outside this class only ever gets clones through getTemplate.
	 */
	private static byte[] template = new byte[0x7C8];
	// template holding every field's initial value
	static {
		// Each default is written at its KATANA_MK2 position, which matches how getTemplate's
		// copies are used as Mk2 images.
		for (PatchField param : PatchField.FIELDS) {
			param.writeValue(AmpModel2.KATANA_MK2, template, param.getDefaultValue(), true);
		}
	}

	/**
	 * Only passes its arguments to KatanaPatch; the protected access keeps construction within the
	 * package and subclasses.
	 */
	protected Mk2Patch(AmpModel model, String name, byte[] data, File file, String groupName) {
		super(model, name, data, file, groupName);
	}

	/**
	 * Builds a Go image from Mk2 bytes. A field is skipped when readValue gives -1, and also when
	 * the Mk2 value has no Go equivalent; in both cases the Go template default stays. Enum-typed
	 * fields are remapped by index through EnumIndexMapper between the two models.
	 */
	public static byte[] toGo(byte[] patchBytes) {
		byte[] goBytes = KatanaGoPatch.getTemplate();
		AmpModel2 mk2Model = AmpModel2.KATANA_MK2;
		AmpModel2 goModel = AmpModel2.KATANA_GO;
		for (PatchField param : PatchField.FIELDS) {
			try {
				int mk2Value = param.readValue(mk2Model, patchBytes);
				if (mk2Value == -1)
					continue;

				int goValue;
				if (param == PatchField.AMP_TYPE) {
					// Amp types are positions in AmpChannel, so the index is translated rather
					// than copied, because the two models need not list channels in the same
					// order.
					goValue = EnumIndexMapper.mapIndex(AmpChannels.AmpChannel.values(), mk2Model, goModel, mk2Value);
				} else if (param == PatchField.GAIN) {
					// The plain GAIN is always skipped, so the Go gain comes only from GAIN_V2,
					// whatever order FIELDS lists them in. If GAIN_V2 reads as -1, the Go default
					// gain remains.
					continue;
				} else if (param == PatchField.GAIN_V2) {
					// the V2 value is written into the plain field
					param = PatchField.GAIN;
					// Reassigning param also changes what the catch block logs: a failed write
					// here reports GAIN's Mk2 offset.
					goValue = mk2Value;
				} else if (param == PatchField.BOOSTER_TYPE)
					goValue = EnumIndexMapper.mapIndex(BoosterPanel.BoosterType.values(), mk2Model, goModel, mk2Value);
				else if (param == PatchField.MOD_TYPE || param == PatchField.FX_TYPE)
					goValue = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), mk2Model, goModel, mk2Value);
				else if (param == PatchField.DELAY_TYPE || param == PatchField.DELAY2_TYPE)
					goValue = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), mk2Model, goModel, mk2Value);
				else if (param == PatchField.REVERB_TYPE)
					goValue = EnumIndexMapper.mapIndex(ReverbPanel.ReverbType.values(), mk2Model, goModel, mk2Value);
				else if (param == PatchField.TONE_MODE)
					goValue = EnumIndexMapper.mapIndex(ToneMode.values(), mk2Model, goModel, mk2Value);
				else {
					// Every field not named above is copied unchanged by value.
					goValue = mk2Value;
				}

				// mapIndex gives -1 when it cannot place an index, and this check then leaves the
				// template value in place.
				if (goValue != -1) {
					param.writeValue(goModel, goBytes, goValue, true);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// A patch array shorter than a field's position throws here. The field is logged
				// by its Mk2 offset and skipped, so a truncated patch still converts, with
				// defaults for the missing part.
				String offset = Integer.toHexString(param.getOffset(mk2Model));
				Log.d("Mk2Patch", "Patch missing data at offset 0x" + offset);
			}
		}
		return goBytes;
	}

	/**
	 * Converts to Mk1 through raw offsets, not readValue and writeValue. A field with no offset in
	 * either layout (-1) is skipped. Each value is decoded at its Mk2 size and re-encoded at its
	 * Mk1 size, so a field whose width differs between the models is re-encoded rather than
	 * byte-copied. Only amp types are remapped, by the hand-written table below.
	 */
	public static byte[] toMk1(byte[] patchBytes) {
		byte[] mk1Bytes = KatanaMk1Patch.getTemplate();
		for (PatchField param : PatchField.FIELDS) {
			try {
				AmpModel2 mk1Model = AmpModel2.KATANA_MK1;
				int mk1Off = param.getOffset(mk1Model);
				AmpModel2 mk2Model = AmpModel2.KATANA_MK2;
				int mk2Off = param.getOffset(mk2Model);
				if (mk1Off == -1 || mk2Off == -1)
					continue;

				// Decodes param.getSize(mk2Model) bytes starting at the Mk2 offset; a short array
				// throws into the catch below.
				int value = SysexCodec.unpack7Bit(patchBytes, mk2Off, param.getSize(mk2Model));

				if (param == PatchField.AMP_TYPE) {
					// amp types the Mk1 lacks fall back to one it has
					switch (value) {
					// For example, an Mk2 amp value of 30 is written to the Mk1 image as 11.
					// Values outside 28 to 32 pass through unchanged.
					case 28:
						value = 1;
						break;
					case 29:
						value = 8;
						break;
					case 30:
						value = 11;
						break;
					case 31:
						value = 24;
						break;
					case 32:
						value = 23;
						break;
					default:
						break;
					}
				}

				SysexCodec.write7Bit(value, mk1Bytes, mk1Off, param.getSize(mk1Model));
			} catch (ArrayIndexOutOfBoundsException e) {
				// The Mk2 offset is looked up again here, since the locals declared inside the try
				// block are out of scope.
				String offset = Integer.toHexString(param.getOffset(AmpModel2.KATANA_MK2));
				Log.d("Mk2Patch", "Patch missing data at offset 0x" + offset);
			}
		}
		return mk1Bytes;
	}

	/**
	 * Converts to Mk3. Where Mk2 has a plain field plus _CH1.._CH3 copies, the plain field is
	 * skipped and each copy goes to forChannel(field, 0..2) in the Mk3 image. Parameter slots of
	 * the effect panels and the assign types are remapped as enum indexes. Everything else is
	 * copied, with special handling for gain, acoustic preamp values and the preamp switch.
	 */
	public static byte[] toMk3(byte[] patchBytes) {
		byte[] mk3Bytes = KatanaMk3Patch.getTemplate();
		AmpModel2 mk2Model = AmpModel2.KATANA_MK2;
		AmpModel2 mk3Model = AmpModel2.KATANA_MK3;
		for (PatchField param : PatchField.FIELDS) {
			try {
				// Target field for the branches that write straight to the Mk3 image and then
				// continue.
				PatchField mk3Param;

				int mk2Value = param.readValue(mk2Model, patchBytes);
				if (mk2Value == -1)
					continue;

				int value;
				if (param == PatchField.AMP_TYPE) {
					mk3Param = param;
					value = EnumIndexMapper.mapIndex(AmpChannels.AmpChannel.values(), mk2Model, mk3Model, mk2Value);
					// This branch and the per-channel branches write with setValue and then
					// continue, so they do not pass through the -1 check and writeValue at the end
					// of the loop.
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.GAIN) {
					// As in toGo, the Mk3 gain comes only from GAIN_V2, written into the plain
					// GAIN field.
					continue;
				} else if (param == PatchField.GAIN_V2) {
					// the V2 value is written into the plain field
					value = mk2Value;
					param = PatchField.GAIN;
				} else if (param == PatchField.BOOSTER_TYPE) {
					// The plain booster type is dropped; only the three channel copies reach Mk3.
					continue;
				} else if (param == PatchField.BOOSTER_TYPE_CH1) {
					value = EnumIndexMapper.mapIndex(BoosterPanel.BoosterType.values(), mk2Model, mk3Model, mk2Value);
					// Channel indexes are zero-based: BOOSTER_TYPE_CH1 goes to
					// forChannel(BOOSTER_TYPE, 0), and CH3 goes to index 2.
					mk3Param = PatchField.forChannel(PatchField.BOOSTER_TYPE, 0);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.BOOSTER_TYPE_CH2) {
					value = EnumIndexMapper.mapIndex(BoosterPanel.BoosterType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.BOOSTER_TYPE, 1);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.BOOSTER_TYPE_CH3) {
					value = EnumIndexMapper.mapIndex(BoosterPanel.BoosterType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.BOOSTER_TYPE, 2);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.MOD_TYPE) {
					// The mod, fx, delay, second-delay, reverb and eq types below follow the same
					// pattern: skip the plain field and route CH1..CH3 to channel indexes 0..2.
					continue;
				} else if (param == PatchField.MOD_TYPE_CH1) {
					value = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.MOD_TYPE, 0);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.MOD_TYPE_CH2) {
					value = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.MOD_TYPE, 1);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.MOD_TYPE_CH3) {
					value = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.MOD_TYPE, 2);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.FX_TYPE) {
					continue;
				} else if (param == PatchField.FX_TYPE_CH1) {
					value = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.FX_TYPE, 0);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.FX_TYPE_CH2) {
					value = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.FX_TYPE, 1);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.FX_TYPE_CH3) {
					value = EnumIndexMapper.mapIndex(EffectRouter.EffectType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.FX_TYPE, 2);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.DELAY_TYPE) {
					continue;
				} else if (param == PatchField.DELAY_TYPE_CH1) {
					value = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.DELAY_TYPE, 0);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.DELAY_TYPE_CH2) {
					value = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.DELAY_TYPE, 1);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.DELAY_TYPE_CH3) {
					value = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.DELAY_TYPE, 2);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.DELAY2_TYPE) {
					continue;
				} else if (param == PatchField.DELAY2_TYPE_CH1) {
					value = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.DELAY2_TYPE, 0);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.DELAY2_TYPE_CH2) {
					value = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.DELAY2_TYPE, 1);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.DELAY2_TYPE_CH3) {
					value = EnumIndexMapper.mapIndex(DelayViews.DelayMode.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.DELAY2_TYPE, 2);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.REVERB_TYPE) {
					continue;
				} else if (param == PatchField.REVERB_TYPE_CH1) {
					value = EnumIndexMapper.mapIndex(ReverbPanel.ReverbType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.REVERB_TYPE, 0);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.REVERB_TYPE_CH2) {
					value = EnumIndexMapper.mapIndex(ReverbPanel.ReverbType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.REVERB_TYPE, 1);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.REVERB_TYPE_CH3) {
					value = EnumIndexMapper.mapIndex(ReverbPanel.ReverbType.values(), mk2Model, mk3Model, mk2Value);
					mk3Param = PatchField.forChannel(PatchField.REVERB_TYPE, 2);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.EQ_TYPE) {
					continue;
				} else if (param == PatchField.EQ_TYPE_CH1) {
					// Eq types are copied without EnumIndexMapper, unlike the other per-channel
					// types.
					value = mk2Value;
					mk3Param = PatchField.forChannel(PatchField.EQ_TYPE, 0);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.EQ_TYPE_CH2) {
					value = mk2Value;
					mk3Param = PatchField.forChannel(PatchField.EQ_TYPE, 1);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.EQ_TYPE_CH3) {
					value = mk2Value;
					mk3Param = PatchField.forChannel(PatchField.EQ_TYPE, 2);
					mk3Param.setValue(mk3Model, mk3Bytes, value);
					continue;
				} else if (param == PatchField.ACOUSTIC_PRE_PARAM_1 || param == PatchField.ACOUSTIC_PRE_PARAM_2
						|| param == PatchField.ACOUSTIC_PRE_PARAM_3 || param == PatchField.ACOUSTIC_PRE_PARAM_4
						|| param == PatchField.ACOUSTIC_PRE_PARAM_5) {
					// values above zero shift down by one
					value = mk2Value > 0 ? mk2Value - 1 : mk2Value;
				} else if (param == PatchField.PREAMP_SWITCH) {
					// when on, the stored position plus one is used
					value = mk2Value > 0 ? PatchField.PREAMP_SWITCH_POSITION.readValue(mk2Model, patchBytes) + 1 : mk2Value;
				} else if (param == PatchField.REVERB_PARAM_1 || param == PatchField.REVERB_PARAM_2
						|| param == PatchField.REVERB_PARAM_3 || param == PatchField.REVERB_PARAM_4
						|| param == PatchField.REVERB_PARAM_5 || param == PatchField.REVERB_PARAM_6
						|| param == PatchField.REVERB_PARAM_7 || param == PatchField.REVERB_PARAM_8) {
					// Each reverb parameter slot value is treated as an index into ReverbParam and
					// remapped between Mk2 and Mk3. A -1 result is dropped by the check below,
					// leaving the Mk3 template value.
					value = EnumIndexMapper.mapIndex(ReverbPanel.ReverbParam.values(), mk2Model, mk3Model, mk2Value);
				} else if (param == PatchField.CHORUS_PARAM_1 || param == PatchField.CHORUS_PARAM_2
						|| param == PatchField.CHORUS_PARAM_3 || param == PatchField.CHORUS_PARAM_4
						|| param == PatchField.CHORUS_PARAM_5 || param == PatchField.CHORUS_PARAM_6
						|| param == PatchField.CHORUS_PARAM_7 || param == PatchField.CHORUS_PARAM_8) {
					// Same index remapping, using ChorusParam for the eight chorus slots.
					value = EnumIndexMapper.mapIndex(ChorusPanels.ChorusParam.values(), mk2Model, mk3Model, mk2Value);
				} else if (param == PatchField.FLANGER_PARAM_1 || param == PatchField.FLANGER_PARAM_2
						|| param == PatchField.FLANGER_PARAM_3 || param == PatchField.FLANGER_PARAM_4
						|| param == PatchField.FLANGER_PARAM_5 || param == PatchField.FLANGER_PARAM_6
						|| param == PatchField.FLANGER_PARAM_7 || param == PatchField.FLANGER_PARAM_8) {
					value = EnumIndexMapper.mapIndex(FlangerControls.FlangerParam.values(), mk2Model, mk3Model, mk2Value);
				} else if (param == PatchField.PHASER_PARAM_1 || param == PatchField.PHASER_PARAM_2
						|| param == PatchField.PHASER_PARAM_3 || param == PatchField.PHASER_PARAM_4
						|| param == PatchField.PHASER_PARAM_5 || param == PatchField.PHASER_PARAM_6
						|| param == PatchField.PHASER_PARAM_7 || param == PatchField.PHASER_PARAM_8) {
					value = EnumIndexMapper.mapIndex(PhaserPanels.PhaserParam.values(), mk2Model, mk3Model, mk2Value);
				} else if (param == PatchField.GUITAR_SIM_PARAM_1 || param == PatchField.GUITAR_SIM_PARAM_2
						|| param == PatchField.GUITAR_SIM_PARAM_3 || param == PatchField.GUITAR_SIM_PARAM_4
						|| param == PatchField.GUITAR_SIM_PARAM_5 || param == PatchField.GUITAR_SIM_PARAM_6
						|| param == PatchField.GUITAR_SIM_PARAM_7 || param == PatchField.GUITAR_SIM_PARAM_8) {
					// The guitar simulator slots remap through GuitarSimParam, as the chorus,
					// flanger and phaser slots do through their own enums.
					value = EnumIndexMapper.mapIndex(GuitarSimPanels.GuitarSimParam.values(), mk2Model, mk3Model, mk2Value);
				} else if (param == PatchField.AC_PROCESSOR_PARAM_1 || param == PatchField.AC_PROCESSOR_PARAM_2
						|| param == PatchField.AC_PROCESSOR_PARAM_3 || param == PatchField.AC_PROCESSOR_PARAM_4
						|| param == PatchField.AC_PROCESSOR_PARAM_5 || param == PatchField.AC_PROCESSOR_PARAM_6
						|| param == PatchField.AC_PROCESSOR_PARAM_7 || param == PatchField.AC_PROCESSOR_PARAM_8) {
					value = EnumIndexMapper.mapIndex(AcProcessorPanels.AcProcessorParam.values(), mk2Model, mk3Model, mk2Value);
				} else if (param == PatchField.PITCH_SHIFTER_PARAM_1 || param == PatchField.PITCH_SHIFTER_PARAM_2
						|| param == PatchField.PITCH_SHIFTER_PARAM_3 || param == PatchField.PITCH_SHIFTER_PARAM_4
						|| param == PatchField.PITCH_SHIFTER_PARAM_5 || param == PatchField.PITCH_SHIFTER_PARAM_6
						|| param == PatchField.PITCH_SHIFTER_PARAM_7 || param == PatchField.PITCH_SHIFTER_PARAM_8) {
					value = EnumIndexMapper.mapIndex(PitchShifterPanels.PitchShifterParam.values(), mk2Model, mk3Model, mk2Value);
				} else if (param == PatchField.HUMANIZER_MODE_1 || param == PatchField.HUMANIZER_MODE_2
						|| param == PatchField.HUMANIZER_MODE_3 || param == PatchField.HUMANIZER_MODE_4
						|| param == PatchField.HUMANIZER_MODE_5 || param == PatchField.HUMANIZER_MODE_6
						|| param == PatchField.HUMANIZER_MODE_7 || param == PatchField.HUMANIZER_MODE_8) {
					value = EnumIndexMapper.mapIndex(HumanizerPanel.HumanizerParam.values(), mk2Model, mk3Model, mk2Value);
				} else if (param == PatchField.PEDAL_BEND_PARAM_1 || param == PatchField.PEDAL_BEND_PARAM_2
						|| param == PatchField.PEDAL_BEND_PARAM_3 || param == PatchField.PEDAL_BEND_PARAM_4
						|| param == PatchField.PEDAL_BEND_PARAM_5 || param == PatchField.PEDAL_BEND_PARAM_6
						|| param == PatchField.PEDAL_BEND_PARAM_7 || param == PatchField.PEDAL_BEND_PARAM_8) {
					value = EnumIndexMapper.mapIndex(PedalBendPanel.PedalBendParam.values(), mk2Model, mk3Model, mk2Value);
				} else if (param == PatchField.ASSIGN_TYPE_1 || param == PatchField.ASSIGN_TYPE_2
						|| param == PatchField.ASSIGN_TYPE_3 || param == PatchField.ASSIGN_TYPE_4
						|| param == PatchField.ASSIGN_TYPE_5 || param == PatchField.ASSIGN_TYPE_6
						|| param == PatchField.ASSIGN_TYPE_7) {
					// Assign types take their index list from AssignControls.getAssignTypes()
					// instead of an enum's values(). Only seven assign slots are covered.
					value = EnumIndexMapper.mapIndex(AssignControls.getAssignTypes(), mk2Model, mk3Model, mk2Value);
				} else {
					// Fields with no special case keep their Mk2 value.
					value = mk2Value;
				}

				// Writes for acoustic preamp, preamp switch, gain, the parameter slots, the assign
				// types and plain copies all go through here, so -1 is filtered only for these.
				if (value != -1) {
					param.writeValue(mk3Model, mk3Bytes, value, true);
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				// Logs with the Mk2 offset of param, which after the GAIN_V2 branch is GAIN's
				// offset.
				String offset = Integer.toHexString(param.getOffset(mk2Model));
				Log.d("Mk2Patch", "Patch missing data at offset 0x" + offset);
			}
		}

		return mk3Bytes;
	}

	/**
	 * Cloning lets callers change the returned image without altering the shared template that
	 * every later call copies.
	 */
	public static byte[] getTemplate() {
		return template.clone();
	}

	/**
	 * Imports patches from JSON into a MessageQueue through KatanaPatch.importPatches, with the
	 * Mk2 model as default. The PATCH_NAME section and offset are read from the KATANA_MK2 layout,
	 * and limit is passed on unchanged.
	 */
	public static MessageQueue createFromJson(Context context, JSONObject obj, int limit) throws JSONException {
		ChannelRange section = PatchField.PATCH_NAME.getSection(AmpModel2.KATANA_MK2);
		// The byte held to the limit is found by the section and Mk2 offset of the PATCH_NAME field.
		int sectionOffset = PatchField.PATCH_NAME.getOffset(AmpModel2.KATANA_MK2);
		return importPatches(context, defaultModel, obj, limit, section, sectionOffset);
	}

	/**
	 * Exact, case-sensitive match; since equals is called on the literal, a null name gives false
	 * rather than throwing.
	 */
	public static boolean isMk2Name(String ampName) {
		return "KATANA MkII".equals(ampName);
	}

	/**
	 * Passes the Mk2 identifiers to the shared exporter; the name string is the same one isMk2Name
	 * accepts.
	 */
	public static JSONObject exportLibraryJson(Context context, AmpModel model, String bankName, List patches)
			throws JSONException {
		return KatanaPatch.exportPatchesJson(context, model, "0002", "KATANA MkII", bankName, patches);
	}

	/**
	 * Converts only when the target is Mk1, Mk3 or Go. For KATANA_MK2 and any other model, the
	 * bytes from getPatchData are returned as they are.
	 */
	@Override
	public byte[] getParamBytes(AmpModel2 target) {
		byte[] patchBytes = getPatchData();
		switch (target) {
		case KATANA_MK1:
			return toMk1(patchBytes);
		case KATANA_MK3:
			return toMk3(patchBytes);
		case KATANA_GO:
			return toGo(patchBytes);
		default:
			return patchBytes;
		}
	}

	/**
	 * Address block of each Mk2 patch section.
	 */
	enum PatchSection implements ChannelRange {
		/**
		 * Each entry is a start offset and a byte length in the Mk2 patch address space. For
		 * example, PATCH_0 spans 0x10 through 0x57.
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
		/**
		 * Each assign block starts on a 0x100 boundary with 0x22 bytes, and its min-max block
		 * follows at +0x30 with 0x4E bytes, so the two do not overlap.
		 */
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
		/**
		 * CTRLASGN ends at 0xF07, and FSASGN starts directly after it at 0xF08.
		 */
		CTRLASGN(0xF00, 0x08, "CtrlAsgn"),
		FSASGN(0xF08, 0x02, "FsAsgn"),
		PATCH_MK2V2(0xF10, 0x16, "Patch_Mk2V2"),
		CONTOUR_1(0xF30, 0x02, "Contour(1)"),
		CONTOUR_2(0xF38, 0x02, "Contour(2)"),
		CONTOUR_3(0xF40, 0x02, "Contour(3)"),

		/**
		 * This block comes last in the enum although its range, 0x600 to 0x613, lies between
		 * PATCH_1 and PATCH_2. Any code that walks values() in order meets it after CONTOUR_3.
		 */
		CHAIN_DATA(0x600, 0x14, "Chain");

		private final int offset;
		private final int length;
		private final String label;

		private PatchSection(int offset, int length, String label) {
			this.offset = offset;
			this.length = length;
			this.label = label;
		}

		/**
		 * The block's start is reported in packed form, while getEndOffset and getAddress work on
		 * the plain offset.
		 */
		@Override
		public int getStart() {
			// Packed through SysexCodec, unlike getAddress, which returns the raw offset.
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

		/**
		 * The end is inclusive: DELAY_1 gives 0x500 + 0x1A - 1 = 0x519.
		 */
		public int getEndOffset() {
			return offset + length - 1;
		}

		@Override
		public String getName() {
			return "UserPatch%" + label;
		}
	}
}
