/*
 * Builds ring modulator controls for a slot and its adjust panel. Unlike the DC-30, Comp and
 * Reverb panels, it has no per-target formats, so addMaxMinViews hands every target straight to
 * the shared ViewHelpers.addMaxMinViews.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class RingModPanel extends ViewHelpers {
	public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, PatchField param, View noteText) {
		ViewHelpers.addMaxMinViews(context, amp, holdingLayout, param, noteText);
	}

	public static String buildRingModControls(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, SelectableItem item, String ringModDesc) {
		// Mode offers two choices, Normal and Intelligent, and is followed by three plain sliders
		// for frequency, effect level and direct mix.
		holdingLayout.addView(amp.createStringSelector(context, PatchField.RING_MOD_MODE.forSlot(ringModDesc), "Mode", new String[] {"Normal", "Intelligent"}));
		holdingLayout.addView(amp.createSlider(context, PatchField.RING_MOD_FREQ.forSlot(ringModDesc), "Freq"));
		holdingLayout.addView(amp.createSlider(context, PatchField.RING_MOD_EFFECT_LEVEL.forSlot(ringModDesc), "Effect\nLevel"));
		holdingLayout.addView(amp.createSlider(context, PatchField.RING_MOD_DIRECT_MIX.forSlot(ringModDesc), "Direct\nMix"));
		return "Ring Mod";
	}
	
	public static void addPanel(Context context, KatanaAmplifier amp, ViewGroup dataPanel, String paramDesc) {
		PatchField adjustParam = PatchField.RING_MOD_ADJUST.adjustForSlot(paramDesc);
		// The four labels, with Preset first, are the targets the adjust field can hold.
		// followTarget gets the same field, so the Max/Min views track whichever target is chosen.
		dataPanel.addView(amp.createStringSelector(context, adjustParam, "Ring\nMod", new String[] {"Preset", "Frequency", "Effect Level", "Direct Mix"}));
		followTarget(context, amp, dataPanel, adjustParam, RingModPanel::addMaxMinViews);
	}

}
