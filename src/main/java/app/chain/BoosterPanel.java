/*
 * Builds the Booster editor and its target section. addControls appends the fixed booster controls
 * and, for the Custom type on low communication levels, the custom shaping controls.
 * addBoosterSection adds a selector for the booster parameter a target field drives, then hands
 * that field to followTarget with addMaxMinViews, which rebuilds the Min and Max controls for the
 * chosen parameter. getAvailableTypes picks the type list from the global editor communication
 * level, and BoosterType maps each type to the number a given amp model uses.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import app.mapping.ValueOption;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.ControlParameter;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class BoosterPanel extends ViewHelpers {

	/**
	 * Acts only when findMinParam and findMaxParam both return a field for the selected parameter;
	 * otherwise nothing is removed or added.
	 */
	public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup holder, PatchField field, View relativeTo) {
		PatchField minParam = findMinParam(field);
		PatchField maxParam = findMaxParam(field);
		if (minParam != null && maxParam != null) {
			// Both views go in at the same index with Max added first, so Min pushes Max one place
			// down and the pair reads Min, then Max.
			int index = removeMaxMinViews(holder, field, relativeTo);
			// The cases follow the label order in addBoosterSection. Value 5 is Solo SW and gets
			// on/off selectors, 2 and 3 are Tone and Bottom and get the -50 offset, and 0, 1, 4, 6
			// and 7 get plain sliders. Any other value adds no views.
			switch (field.getValue()) {
			case 5:
				holder.addView(amp.createStringSelector(context, maxParam, "Max", onOffLabels), index);
				holder.addView(amp.createStringSelector(context, minParam, "Min", onOffLabels), index);
				break;
			case 0:
			case 6:
			case 1:
			case 7:
			case 4:
				holder.addView(amp.createSlider(context, maxParam, "Max"), index);
				holder.addView(amp.createSlider(context, minParam, "Min"), index);
				break;
			case 2:
			case 3:
				holder.addView(amp.createSliderWithOffset(context, maxParam, "Max", ValueFormat.NUMBER, -50), index);
				holder.addView(amp.createSliderWithOffset(context, minParam, "Min", ValueFormat.NUMBER, -50), index);
				break;
			}
		}
	}

	public static String addControls(Context context, KatanaAmplifier amp, ViewGroup holder, SelectableItem item) {
		holder.addView(amp.createSlider(context, PatchField.BOOSTER_DRIVE, "Drive"));
		holder.addView(amp.createSliderWithOffset(context, PatchField.BOOSTER_TONE, "Tone", ValueFormat.NUMBER, -50));
		holder.addView(amp.createSliderWithOffset(context, PatchField.BOOSTER_BOTTOM, "Bottom", ValueFormat.NUMBER, -50));
		holder.addView(amp.createSlider(context, PatchField.BOOSTER_EFFECT_LEVEL, "Effect\nLevel"));
		holder.addView(amp.createSwitch(context, PatchField.BOOSTER_SOLO_SW, "Solo\nSW"));
		holder.addView(amp.createSlider(context, PatchField.BOOSTER_SOLO_LEVEL, "Solo\nLevel"));
		holder.addView(amp.createSlider(context, PatchField.BOOSTER_DIRECT_MIX, "Direct\nMix"));

		// HM_2 and CUSTOM share the value 21 in BoosterType's default column. Below level 7,
		// getAvailableTypes returns its default list, which holds CUSTOM but not HM_2, so 21 there
		// means Custom and the six custom controls are added. From level 7 up, this block is
		// skipped.
		int val = item.getValue();
		if (val == 21 && ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() < 7) {
			String[] labels = new String[] {"OD 1", "OD 2", "Crunch", "DS 1", "DS 2", "Metal 1", "Metal 2", "Fuzz"};

			holder.addView(amp.createStringSelector(context, PatchField.BOOSTER_CUSTOM_TYPE, "Custom\nType", labels));
			holder.addView(amp.createSlider(context, PatchField.BOOSTER_CUSTOM_BOTTOM, "Bottom"));
			holder.addView(amp.createSlider(context, PatchField.BOOSTER_CUSTOM_TOP, "Top"));
			holder.addView(amp.createSlider(context, PatchField.BOOSTER_CUSTOM_LOW, "Low"));
			holder.addView(amp.createSlider(context, PatchField.BOOSTER_CUSTOM_HIGH, "High"));
			holder.addView(amp.createSlider(context, PatchField.BOOSTER_CUSTOM_CHARACTER, "Character"));
		}

		return "Booster: " + item.getName();
	}

	public static void addBoosterSection(Context context, KatanaAmplifier amp, ViewGroup holder, String effectType) {
		// The value of this target field chooses which booster parameter the Min and Max controls
		// will edit.
		PatchField field = PatchField.BOOSTER_TARGET.targetFor(effectType);
		holder.addView(amp.createStringSelector(context, field, "Booster", new String[] { "Preset", "Drive", "Tone", "Bottom", "Effect Level",
				"Solo SW", "Solo Level", "Direct Mix" }));

		// Passes this class's addMaxMinViews as the callback for the field, so the Min and Max
		// views follow the booster-specific cases above.
		followTarget(context, amp, holder, field, BoosterPanel::addMaxMinViews);
	}

	// The available booster types depend on the editor communication level
	public static BoosterType[] getAvailableTypes(AmpModel2 model) {
		// Level 7 gets 22 types ending in HM-2 and Metal Core. Levels 8 and 268435457 add Centa
		// OD, and 536870913 adds the bass types after that. Any other level, including every level
		// below 7, gets the same first 20 types plus Custom.
		switch (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue()) {
		case 7:
			return new BoosterType[] { BoosterType.CLEAN_BOOST, BoosterType.TREBLE_BOOST, BoosterType.MID_BOOST, BoosterType.CRUNCH_OD, BoosterType.BLUES_DRIVE,
					BoosterType.OVERDRIVE, BoosterType.NATURAL_OD, BoosterType.WARM_OD, BoosterType.TURBO_OD, BoosterType.T_SCREAM, BoosterType.DISTORTION,
					BoosterType.FAT_DS, BoosterType.DST_PLUS, BoosterType.GUV_DS, BoosterType.RAT, BoosterType.METAL_ZONE, BoosterType.METAL_DS,
					BoosterType.SIXTYS_FUZZ,BoosterType.MUFF_FUZZ, BoosterType.OCT_FUZZ, BoosterType.HM_2, BoosterType.METAL_CORE };
		case 8:
		case 268435457:
			return new BoosterType[] { BoosterType.CLEAN_BOOST, BoosterType.TREBLE_BOOST, BoosterType.MID_BOOST, BoosterType.CRUNCH_OD, BoosterType.BLUES_DRIVE,
					BoosterType.OVERDRIVE, BoosterType.NATURAL_OD, BoosterType.WARM_OD, BoosterType.TURBO_OD, BoosterType.T_SCREAM, BoosterType.DISTORTION,
					BoosterType.FAT_DS, BoosterType.DST_PLUS, BoosterType.GUV_DS, BoosterType.RAT, BoosterType.METAL_ZONE, BoosterType.METAL_DS,
					BoosterType.SIXTYS_FUZZ,BoosterType.MUFF_FUZZ, BoosterType.OCT_FUZZ, BoosterType.HM_2, BoosterType.METAL_CORE, BoosterType.CENTA_OD };
		case 536870913:
			return new BoosterType[] { BoosterType.CLEAN_BOOST, BoosterType.TREBLE_BOOST, BoosterType.MID_BOOST, BoosterType.CRUNCH_OD, BoosterType.BLUES_DRIVE,
					BoosterType.OVERDRIVE, BoosterType.NATURAL_OD, BoosterType.WARM_OD, BoosterType.TURBO_OD, BoosterType.T_SCREAM, BoosterType.DISTORTION,
					BoosterType.FAT_DS, BoosterType.DST_PLUS, BoosterType.GUV_DS, BoosterType.RAT, BoosterType.METAL_ZONE, BoosterType.METAL_DS,
					BoosterType.SIXTYS_FUZZ, BoosterType.MUFF_FUZZ, BoosterType.OCT_FUZZ, BoosterType.HM_2, BoosterType.METAL_CORE, BoosterType.CENTA_OD,
					BoosterType.BASS_BLUES_OD, BoosterType.BASS_NATURAL, BoosterType.BASS_GUV_DS, BoosterType.BASS_METAL_ZONE, BoosterType.BASS_MUFF_FUZZ,
					BoosterType.BASS_BOOSTER, BoosterType.BASS_OD, BoosterType.BASS_DS, BoosterType.BASS_MT, BoosterType.BASS_FUZZ, BoosterType.BASS_DRV, BoosterType.BASS_HIBAND_DRV, BoosterType.BASS_DI };
		}
		return new BoosterType[] { BoosterType.CLEAN_BOOST, BoosterType.TREBLE_BOOST, BoosterType.MID_BOOST, BoosterType.CRUNCH_OD, BoosterType.BLUES_DRIVE,
				BoosterType.OVERDRIVE, BoosterType.NATURAL_OD, BoosterType.WARM_OD, BoosterType.TURBO_OD, BoosterType.T_SCREAM, BoosterType.DISTORTION,
				BoosterType.FAT_DS, BoosterType.DST_PLUS, BoosterType.GUV_DS, BoosterType.RAT, BoosterType.METAL_ZONE, BoosterType.METAL_DS, BoosterType.SIXTYS_FUZZ,
				BoosterType.MUFF_FUZZ, BoosterType.OCT_FUZZ, BoosterType.CUSTOM };
	}

	/**
	 * Each constant carries a label and three numbers: mk3Value for KATANA_MK3, goValue for
	 * KATANA_GO, and value for every other model. Bass entries reuse guitar numbers in the first
	 * two columns; for example, BASS_OD and OVERDRIVE both give 11. On KATANA_GO, every constant
	 * except CUSTOM has its own number from 0 to 35.
	 */
	public static enum BoosterType implements ValueOption {
		MID_BOOST("Mid Boost", 0, 0, 2),
		CLEAN_BOOST("Clean Boost", 1, 1, 0),
		TREBLE_BOOST("Treble Boost", 2, 2, 1),
		CRUNCH_OD("Crunch OD", 3, 3, 3),
		NATURAL_OD("Natural OD", 4, 4, 6),
		WARM_OD("Warm OD", 5, 5, 7),
		FAT_DS("Fat DS", 6, 6, 11),
		METAL_DS("Metal DS", 8, 7, 16),
		OCT_FUZZ("Oct Fuzz", 9, 8, 19),
		BLUES_DRIVE("Blues Drive", 10, 9, 4),
		OVERDRIVE("Overdrive", 11, 10, 5),
		T_SCREAM("T-Scream", 12, 11, 9),
		TURBO_OD("Turbo OD", 13, 12, 8),
		DISTORTION("Distortion", 14, 13, 10),
		RAT("Rat", 15, 14, 14),
		GUV_DS("Guv DS", 16, 15, 13),
		DST_PLUS("DST Plus", 17, 16, 12),
		METAL_ZONE("Metal Zone", 18, 17, 15),
		SIXTYS_FUZZ("'60s Fuzz", 19, 18, 17),
		MUFF_FUZZ("Muff Fuzz", 20, 19, 18),
		HM_2("HM-2", 21, 20, 20),
		/**
		 * CUSTOM shares its numbers with other types: 21 like HM_2 by default, 1 like CLEAN_BOOST
		 * on MK3, and 0 like CLEAN_BOOST on GO.
		 */
		CUSTOM("Custom", 21, 1, 0),
		METAL_CORE("Metal Core", 22, 21, 21),
		CENTA_OD("Centa OD", 23, 22, 22),

		BASS_BLUES_OD("Blues OD", 11, 10, 23),
		BASS_NATURAL("Natural", 1, 1, 24),
		BASS_GUV_DS("Gus DS", 16, 15, 25),
		BASS_METAL_ZONE("Metal Zone", 18, 17, 26),
		BASS_MUFF_FUZZ("Muff Fuzz", 20, 19, 27),
		BASS_BOOSTER("Bass Booster", 0, 0, 28),
		BASS_OD("Bass OD", 11, 10, 29),
		BASS_DS("Bass DS", 14, 13, 30),
		BASS_MT("Bass MT", 8, 7, 31),
		BASS_FUZZ("Bass Fuzz", 19, 18, 32),
		BASS_DRV("Bass DRV", 0, 0, 33),
		BASS_HIBAND_DRV("Bass Hiband DRV", 0, 0, 34),
		BASS_DI("Bass DI", 14, 13, 35);

		private String label;
		private int value;
		private int mk3Value;
		private int goValue;

		BoosterType(String label, int value, int mk3Value, int goValue) {
			this.label = label;
			this.value = value;
			this.mk3Value = mk3Value;
			this.goValue = goValue;
		}

		@Override
		public String getName() {
			return label;
		}

		@Override
		public int getValue() {
			// Reads the model from the app-wide amp controller on each call, so the same constant
			// can return a different number after the model changes.
			return getValueFor(BillingApp.getAmpController().getModelSpec());
		}

		@Override
		public void select() {
		}

		@Override
		public int getValueFor(AmpModel2 m) {
			// For example, BASS_OD gives 10 on KATANA_MK3, 29 on KATANA_GO and 11 on any other
			// model.
			switch (m) {
			case KATANA_MK3:
				return mk3Value;
			case KATANA_GO:
				return goValue;
			default:
				return value;
			}
		}
	}
}
