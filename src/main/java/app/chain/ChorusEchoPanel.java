/*
 * Builds the DC-30 chorus/echo controls for one effect slot and the panel that sets the range of
 * an adjustable target. buildChorusEchoControls adds the effect's own widgets for the slot named
 * by the descriptor string. addPanel adds a selector for which parameter is adjusted and passes
 * the same adjust field and addMaxMinViews to followTarget, so the Max/Min sliders can be rebuilt
 * when the chosen target changes.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class ChorusEchoPanel extends ViewHelpers {
	/**
	 * Rebuilds the Max and Min sliders for the target held in param, and does nothing unless both
	 * the min and the max field exist. Both views are inserted at the index returned by
	 * removeMaxMinViews, so adding Max and then Min at that same index leaves Min above Max.
	 */
	public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, PatchField param, View noteText) {
		PatchField paramMin = ViewHelpers.findMinParam(param);
		PatchField paramMax = ViewHelpers.findMaxParam(param);
		if (paramMin != null && paramMax != null) {
			int position = ViewHelpers.removeMaxMinViews(holdingLayout, param, noteText);
			ValueFormat format;
			// Value 2 is the position of "Echo Repeat Rate" in addPanel's label list and gets
			// millisecond sliders, matching the Echo Repeat Rate slider in
			// buildChorusEchoControls. Every other value, default included, gets number sliders
			// bounded 0 to 100.
			switch (param.getValue()) {
			case 0:
			case 1:
			default:
				format = ValueFormat.NUMBER;
				holdingLayout.addView(amp.createSliderWithRange(context, paramMax, "Max", format, 0, 100), position);
				holdingLayout.addView(amp.createSliderWithRange(context, paramMin, "Min", format, 0, 100), position);
				break;
			case 2:
				format = ValueFormat.MILLISECONDS;
				holdingLayout.addView(amp.createSliderWithFormat(context, paramMax, "Max", format), position);
				holdingLayout.addView(amp.createSliderWithFormat(context, paramMin, "Min", format), position);
				break;
			}
		}
	}

	public static String buildChorusEchoControls(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, SelectableItem item, String chorusEchoDesc) {
		holdingLayout.addView(amp.createStringSelector(context, PatchField.DC30_TYPE.forSlot(chorusEchoDesc), "Type", new String[] {"Chorus", "Echo"}));
		holdingLayout.addView(amp.createSlider(context, PatchField.DC30_CHORUS_INTENSITY.forSlot(chorusEchoDesc), "Chorus\nIntensity"));
		holdingLayout.addView(amp.createSliderWithFormat(context, PatchField.DC30_ECHO_REPEAT_RATE.forSlot(chorusEchoDesc), "Echo Repeat\nRate", ValueFormat.MILLISECONDS));
		holdingLayout.addView(amp.createSlider(context, PatchField.DC30_ECHO_INTENSITY.forSlot(chorusEchoDesc), "Echo\nIntensity"));
		holdingLayout.addView(amp.createSlider(context, PatchField.DC30_ECHO_VOLUME.forSlot(chorusEchoDesc), "Echo\nVolume"));
		holdingLayout.addView(amp.createSlider(context, PatchField.DC30_INPUT_VOLUME.forSlot(chorusEchoDesc), "Input\nVolume"));
		holdingLayout.addView(amp.createSlider(context, PatchField.DC30_TONE.forSlot(chorusEchoDesc), "Tone"));
		holdingLayout.addView(amp.createStringSelector(context, PatchField.DC30_OUTPUT.forSlot(chorusEchoDesc), "Output", new String[] {"D+E", "D/E"}));
		return "DC-30";
	}
	
	public static void addPanel(Context context, KatanaAmplifier amp, ViewGroup dataPanel, String paramDesc) {
		PatchField adjustParam = PatchField.DC30_ADJUST.adjustForSlot(paramDesc);
		dataPanel.addView(amp.createStringSelector(context, adjustParam, "DC-30", new String[] {
				"Preset", "Chorus Intensity", "Echo Repeat Rate", "Echo Intensity", 
				"Echo Volume", "Input Volume", "Tone"}));
		followTarget(context, amp, dataPanel, adjustParam, ChorusEchoPanel::addMaxMinViews);
	}
}
