/*
 * Builds compressor controls for a slot and its adjust panel. buildCompControls adds the per-slot
 * widgets, and addPanel adds a target selector whose field followTarget pairs with addMaxMinViews,
 * so the Max/Min views follow the chosen target.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class CompPanel extends ViewHelpers {
	/**
	 * Labels passed to the COMP_TYPE selector, in the order they are shown.
	 */
	public static final String[] typeNames = new String[] {
		"Boss Comp", "Hi-Band", "Light", "D-Comp", "Orange", "Fat", "Mild"
	};

	public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, PatchField compParam, View noteText) {
		PatchField paramMin = ViewHelpers.findMinParam(compParam);
		PatchField paramMax = ViewHelpers.findMaxParam(compParam);
		if (paramMin != null && paramMax != null) {
			int position = ViewHelpers.removeMaxMinViews(holdingLayout, compParam, noteText);
			// Values follow addPanel's label list: 3 is Tone and, like the Tone slider in
			// buildCompControls, gets an offset of -50, while 0, 1, 2 and 4 get plain sliders. Any
			// other value leaves the layout with no Max/Min views, because the old ones were
			// already removed above.
			switch (compParam.getValue()) {
			case 0:
			case 1:
			case 2:
			case 4:
				holdingLayout.addView(amp.createSlider(context, paramMax, "Max"), position);
				holdingLayout.addView(amp.createSlider(context, paramMin, "Min"), position);
				break;
			case 3:
				ValueFormat format = ValueFormat.NUMBER;
				holdingLayout.addView(amp.createSliderWithOffset(context, paramMax, "Max", format, -50), position);
				holdingLayout.addView(amp.createSliderWithOffset(context, paramMin, "Min", format, -50), position);
				break;
			default:
				break;
			}
		}
	}

	public static String buildCompControls(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, SelectableItem item, String compDesc) {
		holdingLayout.addView(amp.createStringSelector(context, PatchField.COMP_TYPE.forSlot(compDesc), "Type", typeNames));
		holdingLayout.addView(amp.createSlider(context, PatchField.COMP_SUSTAIN.forSlot(compDesc), "Sustain"));
		holdingLayout.addView(amp.createSlider(context, PatchField.COMP_ATTACK.forSlot(compDesc), "Attack"));
		// Uses the same -50 offset that addMaxMinViews applies to the Tone target, so the main
		// control and its limits share one scale.
		holdingLayout.addView(amp.createSliderWithOffset(context, PatchField.COMP_TONE.forSlot(compDesc), "Tone", ValueFormat.NUMBER, -50));
		holdingLayout.addView(amp.createSlider(context, PatchField.COMP_LEVEL.forSlot(compDesc), "Level"));
		return "Comp";
	}

	public static void addPanel(Context context, KatanaAmplifier amp, ViewGroup dataPanel, String paramDesc) {
		PatchField adjustParam = PatchField.COMP_ADJUST.adjustForSlot(paramDesc);
		dataPanel.addView(amp.createStringSelector(context, adjustParam, "Comp", new String[] {"Preset", "Sustain", "Attack", "Tone", "Level"}));
		followTarget(context, amp, dataPanel, adjustParam, CompPanel::addMaxMinViews);
	}
}
