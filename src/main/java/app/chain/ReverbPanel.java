/*
 * Maps reverb types and adjustable reverb parameters to model-specific numbers and builds reverb
 * controls from them. ReverbType and ReverbParam each hold a number per amp model and resolve
 * getValue through the global amp controller's model. addMaxMinViews uses that mapping to turn the
 * adjust field's raw value back into a ReverbParam, then picks a slider or selector form for it.
 * buildReverbControls adds the reverb widgets, and addPanel links the target selector to
 * addMaxMinViews through followTarget.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import app.mapping.EnumIndexMapper;
import app.mapping.ValueOption;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

/**
 * Reverb panel helpers. Reverb type and parameter numbers differ between amp models, so callers go
 * through getValueFor/getValue rather than ordinal().
 */
public abstract class ReverbPanel extends ViewHelpers {
	/**
	 * Each constant holds a base number plus numbers for KATANA_MK3 and KATANA_GO. The MK3 and GO
	 * numbers are equal and run 0 to 4, while the base numbers are 1 and 3 to 6.
	 */
	public static enum ReverbType implements ValueOption {
		ROOM("Room", 1, 1, 1),
		HALL("Hall", 3, 2, 2),
		PLATE("Plate", 4, 0, 0),
		SPRING("Spring", 5, 3, 3),
		MODULATE("Modulate", 6, 4, 4);

		private int baseValue;
		private int mk3Value;
		private int goValue;
		private String label;

		ReverbType(String label, int baseIndex, int mk3Index, int goIndex) {
			this.label = label;
			baseValue = baseIndex;
			mk3Value = mk3Index;
			goValue = goIndex;
		}

		@Override
		public String getName() {
			return label;
		}

		@Override
		public int getValueFor(AmpModel2 model) {
			// Any model other than MK3 and GO falls to the base number. For example, HALL is 3 on
			// those models but 2 on MK3 and GO.
			switch (model) {
				case KATANA_MK3:
					return mk3Value;
				case KATANA_GO:
					return goValue;
				default:
					return baseValue;
			}
		}

		@Override
		public int getValue() {
			// The model is read on each call, so the same constant reports a different number
			// whenever the controller's model spec differs.
			return getValueFor(BillingApp.getAmpController().getModelSpec());
		}

		@Override
		public void select() {
		}
	}
	
	/**
	 * The base numbers run 0 to 8 in declaration order. On MK3, Effect Level and Direct Mix move
	 * to 6 and 7, Low Cut, High Cut and Density shift down to 3 to 5, and SPRING_SENS has -1.
	 */
	public static enum ReverbParam implements ValueOption {
		PRESET("Preset", 0, 0),
		REVERB_TIME("Reverb Time", 1, 1),
		PRE_DELAY("Pre-Delay", 2, 2),
		EFFECT_LEVEL("Effect Level", 3, 6),
		DIRECT_MIX("Direct Mix", 4, 7),
		LOW_CUT("Low Cut", 5, 3),
		HIGH_CUT("High Cut", 6, 4),
		DENSITY("Density", 7, 5),
		SPRING_SENS("Spring Sens", 8, -1);

		private int baseValue;
		private int mk3Value;
		private String label;

		ReverbParam(String label, int baseIndex, int mk3Index) {
			this.label = label;
			baseValue = baseIndex;
			mk3Value = mk3Index;
		}

		@Override
		public String getName() {
			return label;
		}

		@Override
		public int getValueFor(AmpModel2 model) {
			switch (model) {
			case KATANA_MK3:
				return mk3Value;
			default:
				return baseValue;
			}
		}

		@Override
		public int getValue() {
			return getValueFor(BillingApp.getAmpController().getModelSpec());
		}
		
		@Override
		public void select() {
		}
	}

	public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, PatchField reverbParam, View noteText) {
		PatchField paramMin = ViewHelpers.findMinParam(reverbParam);
		PatchField paramMax = ViewHelpers.findMaxParam(reverbParam);
		if (paramMin != null && paramMax != null) {
			int position = ViewHelpers.removeMaxMinViews(holdingLayout, reverbParam, noteText);
			// The match goes by the model-dependent number, so the same raw value can mean
			// different targets: 6 is EFFECT_LEVEL's MK3 number but HIGH_CUT's base number.
			ReverbParam param = EnumIndexMapper.findByValue(ReverbParam.values(), reverbParam.getValue());
			switch (param) {
			case PRESET:
			case EFFECT_LEVEL:
			case DIRECT_MIX:
			case DENSITY:
			case SPRING_SENS:
				holdingLayout.addView(amp.createSlider(context, paramMax, "Max"), position);
				holdingLayout.addView(amp.createSlider(context, paramMin, "Min"), position);
				break;
			case REVERB_TIME:
				ValueFormat format = ValueFormat.SECONDS_DIV_10;
				// Reverb time limits are bounded 1 to 100 in SECONDS_DIV_10 format, and the lower
				// bound of 1 equals the offset of the main Reverb Time slider.
				holdingLayout.addView(amp.createSliderWithRange(context, paramMax, "Max", format, 1, 100), position);
				holdingLayout.addView(amp.createSliderWithRange(context, paramMin, "Min", format, 1, 100), position);
				break;
			case PRE_DELAY:
				format = ValueFormat.MILLISECONDS;
				holdingLayout.addView(amp.createSliderWithFormat(context, paramMax, "Max", format), position);
				holdingLayout.addView(amp.createSliderWithFormat(context, paramMin, "Min", format), position);
				break;
			case LOW_CUT:
				// The cut targets reuse the label arrays of the main Low Cut and High Cut
				// selectors, so the limits read in the same units as the controls.
				String[] bassValues = ViewHelpers.bassFrequencyLabels;
				holdingLayout.addView(
						amp.createStringSelector(context, paramMax, "Max", bassValues),
						position);
				holdingLayout.addView(
						amp.createStringSelector(context, paramMin, "Min", bassValues),
						position);
				break;
			case HIGH_CUT:
				String[] highValues = ViewHelpers.highCutLabels;
				holdingLayout.addView(
						amp.createStringSelector(context, paramMax, "Max", highValues),
						position);
				holdingLayout.addView(
						amp.createStringSelector(context, paramMin, "Min", highValues),
						position);
				break;
			default:
				break;
			}
		}
	}

	public static String buildReverbControls(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, SelectableItem reverbType) {
		// Unlike the slot-based panels, these fields are used as they are, with no forSlot call.
		holdingLayout.addView(amp.createSliderWithOffset(context, PatchField.REVERB_TIME, "Reverb\nTime", ValueFormat.SECONDS_DIV_10, 1));
		holdingLayout.addView(amp.createSliderWithFormat(context, PatchField.REVERB_PRE_DELAY, "Pre-Delay", ValueFormat.MILLISECONDS));
		holdingLayout.addView(amp.createSlider(context, PatchField.REVERB_EFFECT_LEVEL, "Effect\nLevel"));
		holdingLayout.addView(amp.createSlider(context, PatchField.REVERB_DIRECT_MIX, "Direct\nMix"));
		holdingLayout.addView(amp.createStringSelector(context, PatchField.REVERB_LOW_CUT, "Low\nCut", ViewHelpers.bassFrequencyLabels));
		holdingLayout.addView(amp.createStringSelector(context, PatchField.REVERB_HIGH_CUT, "High\nCut", ViewHelpers.highCutLabels));
		holdingLayout.addView(amp.createSlider(context, PatchField.REVERB_DENSITY, "Density"));
		// This is an identity comparison, so only the SPRING constant itself adds the extra
		// slider. MK1 gets Spring Sens and every other model gets Color.
		if (reverbType == ReverbType.SPRING) {
			if (amp.getModelSpec() == AmpModel2.KATANA_MK1) {
				holdingLayout.addView(amp.createSlider(context, PatchField.REVERB_SPRING_SENS, "Spring\nSens"));
			}
			else {
				holdingLayout.addView(amp.createSlider(context, PatchField.REVERB_COLOR, "Color"));
			}
		}
		return "Reverb: " + reverbType.getName();
	}
	
	public static void addPanel(Context context, KatanaAmplifier amp, ViewGroup dataPanel, String paramDesc) {
		// Every ReverbParam is offered. After that, the min/max views follow the current selection.
		PatchField adjustParam = PatchField.REVERB_ADJUST.adjustForSlot(paramDesc);
		dataPanel.addView(amp.createSelector(context, adjustParam, "Reverb", getParams()));
		followTarget(context, amp, dataPanel, adjustParam, ReverbPanel::addMaxMinViews);
	}

	public static ReverbParam[] getParams() {
		return ReverbParam.values();
	}
	
	public static ReverbType[] getTypes() {
		// The types are listed in the order of their MK3 and GO numbers, 0 to 4, rather than in
		// declaration order.
		return new ReverbType[] {
				ReverbType.PLATE,
				ReverbType.ROOM,
				ReverbType.HALL,
				ReverbType.SPRING,
				ReverbType.MODULATE
		};
	}
}
