/*
 * Builds slicer controls for a slot and its adjust panel. The adjust targets go to the shared
 * ViewHelpers.addMaxMinViews with no per-target formatting.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class SlicerPanel extends ViewHelpers {
	public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, PatchField param, View noteText) {
		ViewHelpers.addMaxMinViews(context, amp, holdingLayout, param, noteText);
	}

	public static String buildSlicerControls(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, SelectableItem item, String slicerDesc) {
		// Pattern is the only control built with an offset, 1, the same form as the Reverb Time
		// slider; the other four are plain sliders.
		holdingLayout.addView(amp.createSliderWithOffset(context, PatchField.SLICER_PATTERN.forSlot(slicerDesc), "Pattern", ValueFormat.NUMBER, 1));
		holdingLayout.addView(amp.createSlider(context, PatchField.SLICER_RATE.forSlot(slicerDesc), "Rate"));
		holdingLayout.addView(amp.createSlider(context, PatchField.SLICER_TRIGGER_SENS.forSlot(slicerDesc), "Trigget\nSens"));
		holdingLayout.addView(amp.createSlider(context, PatchField.SLICER_EFFECT_LEVEL.forSlot(slicerDesc), "Effect\nLevel"));
		holdingLayout.addView(amp.createSlider(context, PatchField.SLICER_DIRECT_MIX.forSlot(slicerDesc), "Direct\nMix"));
		return "Slicer";
	}
	
	public static void addPanel(Context context, KatanaAmplifier amp, ViewGroup dataPanel, String paramDesc) {
		PatchField adjustParam = PatchField.SLICER_ADJUST.adjustForSlot(paramDesc);
		// There are five targets with Preset first. Pattern is not among them, so this panel
		// offers no range for it.
		dataPanel.addView(amp.createStringSelector(context, adjustParam, "Slicer", new String[] {
				"Preset", "Rate", "Trigger Sens", "Effect Level", "Direct Mix"}));
		followTarget(context, amp, dataPanel, adjustParam, SlicerPanel::addMaxMinViews);
	}
}
