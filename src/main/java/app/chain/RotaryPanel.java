/*
 * Builds rotary effect controls for a slot: plain sliders for rate, depth and level, and an adjust
 * panel whose four targets are passed through followTarget to the shared
 * ViewHelpers.addMaxMinViews.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class RotaryPanel extends ViewHelpers {
	public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, PatchField param, View noteText) {
		ViewHelpers.addMaxMinViews(context, amp, holdingLayout, param, noteText);
	}

	public static String buildRotaryControls(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, SelectableItem item, String rotaryDesc) {
		holdingLayout.addView(amp.createSlider(context, PatchField.ROTARY_RATE.forSlot(rotaryDesc), "Rate"));
		holdingLayout.addView(amp.createSlider(context, PatchField.ROTARY_DEPTH.forSlot(rotaryDesc), "Depth"));
		holdingLayout.addView(amp.createSlider(context, PatchField.ROTARY_LEVEL.forSlot(rotaryDesc), "Level"));
		return "Rotary";
	}
	
	public static void addPanel(Context context, KatanaAmplifier amp, ViewGroup dataPanel, String paramDesc) {
		PatchField adjustParam = PatchField.ROTARY_ADJUST.adjustForSlot(paramDesc);
		// adjustForSlot picks the adjust field for the slot named by paramDesc. The same field
		// goes to followTarget, so a selection made here drives the Max/Min views.
		dataPanel.addView(amp.createStringSelector(context, adjustParam, "Rotary", new String[] {"Preset", "Rate", "Depth", "Level"}));
		followTarget(context, amp, dataPanel, adjustParam, RotaryPanel::addMaxMinViews);
	}
}
