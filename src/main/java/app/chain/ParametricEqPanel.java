/*
 * Builds the parametric EQ editor. addParametricEqControls resolves the eleven EQ fields for
 * effectType and passes them in a fixed order to addEqBandControls, which makes dB sliders for the
 * gains and level and label selectors for frequency, Q and cut. addParametricEqSection adds a
 * target selector and registers addMaxMinViews with followTarget, which rebuilds the Min and Max
 * pair for the chosen parameter.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpController;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class ParametricEqPanel extends ViewHelpers {

	/**
	 * Does nothing unless findMinParam and findMaxParam both return a field. Otherwise it rebuilds
	 * the pair at the index removeMaxMinViews returns, adding Max first so that Min lands in front
	 * of it.
	 */
	public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup holder, PatchField field, View relativeTo) {
		PatchField minParam = findMinParam(field);
		PatchField maxParam = findMaxParam(field);
		if (minParam != null && maxParam != null) {
			int index = removeMaxMinViews(holder, field, relativeTo);
			// The cases follow the label order in addParametricEqSection. Values 1 to 5 are the
			// four gains and Level, limited to -20 to 20 dB; 6 and 8 are the mid frequencies, 7
			// and 9 the Q settings, 10 is Low Cut and 11 is High Cut. Value 0, Preset, gets plain
			// sliders, and any other value adds no views.
			switch (field.getValue()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				holder.addView(amp.createSliderWithRange(context, maxParam, "Max", ValueFormat.DB, -20, 20), index);
				holder.addView(amp.createSliderWithRange(context, minParam, "Min", ValueFormat.DB, -20, 20), index);
				break;
			case 11:
				holder.addView(amp.createStringSelector(context, maxParam, "Max", highCutLabels), index);
				holder.addView(amp.createStringSelector(context, minParam, "Min", highCutLabels), index);
				break;
			case 6:
			case 8:
				holder.addView(amp.createStringSelector(context, maxParam, "Max", midFrequencyLabels), index);
				holder.addView(amp.createStringSelector(context, minParam, "Min", midFrequencyLabels), index);
				break;
			case 7:
			case 9:
				holder.addView(amp.createStringSelector(context, maxParam, "Max", midQLabels), index);
				holder.addView(amp.createStringSelector(context, minParam, "Min", midQLabels), index);
				break;
			case 10:
				holder.addView(amp.createStringSelector(context, maxParam, "Max", bassFrequencyLabels), index);
				holder.addView(amp.createStringSelector(context, minParam, "Min", bassFrequencyLabels), index);
				break;
			case 0:
				holder.addView(amp.createSlider(context, maxParam, "Max"), index);
				holder.addView(amp.createSlider(context, minParam, "Min"), index);
				break;
			}
		}
	}

	/**
	 * Reads fields by position, not by identity. The array must hold Low, Low-Mid, High-Mid and
	 * High gain, then Level, Low-Mid frequency and Q, High-Mid frequency and Q, Low Cut and High
	 * Cut. A shorter array throws ArrayIndexOutOfBoundsException after the earlier views were
	 * already added, and extra entries are ignored.
	 */
	public static void addEqBandControls(Context context, AmpController amp, ViewGroup holder, AmpControl[] fields) {
		int i = 0;
		// The gains and Level use dB format with a -20 offset, while the matching Min and Max
		// sliders take an explicit -20 to 20 range instead.
		holder.addView(amp.createSliderWithOffset(context, fields[i++], "Low\nGain", ValueFormat.DB, -20));
		holder.addView(amp.createSliderWithOffset(context, fields[i++], "Low-Mid\nGain", ValueFormat.DB, -20));
		holder.addView(amp.createSliderWithOffset(context, fields[i++], "High-Mid\nGain", ValueFormat.DB, -20));
		holder.addView(amp.createSliderWithOffset(context, fields[i++], "High\nGain", ValueFormat.DB, -20));
		holder.addView(amp.createSliderWithOffset(context, fields[i++], "Level", ValueFormat.DB, -20));
		holder.addView(amp.createStringSelector(context, fields[i++], "Low-Mid\nFreq", midFrequencyLabels));
		holder.addView(amp.createStringSelector(context, fields[i++], "Low-Mid\nQ", midQLabels));
		holder.addView(amp.createStringSelector(context, fields[i++], "High-Mid\nFreq", midFrequencyLabels));
		holder.addView(amp.createStringSelector(context, fields[i++], "High-Mid\nQ", midQLabels));
		holder.addView(amp.createStringSelector(context, fields[i++], "Low\nCut", bassFrequencyLabels));
		holder.addView(amp.createStringSelector(context, fields[i++], "High\nCut", highCutLabels));
	}

	public static String addParametricEqControls(Context context, KatanaAmplifier amp, ViewGroup holder, SelectableItem item, String effectType) {
		// This order must match the one addEqBandControls reads by index.
		addEqBandControls(context, amp, holder, new AmpControl[] {
				PatchField.PEQ_LOW_GAIN.forEffect(effectType), PatchField.PEQ_LOW_MID_GAIN.forEffect(effectType),
				PatchField.PEQ_HIGH_MID_GAIN.forEffect(effectType), PatchField.PEQ_HIGH_GAIN.forEffect(effectType),
				PatchField.PEQ_LEVEL.forEffect(effectType), PatchField.PEQ_LOW_MID_FREQ.forEffect(effectType),
				PatchField.PEQ_LOW_MID_Q.forEffect(effectType), PatchField.PEQ_HIGH_MID_FREQ.forEffect(effectType),
				PatchField.PEQ_HIGH_MID_Q.forEffect(effectType), PatchField.PEQ_LOW_CUT.forEffect(effectType),
				PatchField.PEQ_HIGH_CUT.forEffect(effectType) });
		return "Parametric EQ";
	}

	public static void addParametricEqSection(Context context, KatanaAmplifier amp, ViewGroup holder, String effectType) {
		PatchField field = PatchField.PEQ_TARGET.targetFor(effectType);
		holder.addView(amp.createStringSelector(context, field, "Parametric\nEQ", new String[] { "Preset", "Low Gain", "Low-Mid Gain", "High-Mid Gain",
				"High Gain", "Level", "Low-Mid Freq", "Low-Mid Q", "High-Mid Freq", "High-Mid Q", "Low Cut", "High Cut" }));

		followTarget(context, amp, holder, field, ParametricEqPanel::addMaxMinViews);
	}

}
