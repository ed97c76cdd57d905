/*
 * Builds the Bass Synth editor. addControls appends a two-choice type selector and seven sliders,
 * binds each one to the field that forEffect resolves for effectType, and returns the title shown
 * for the panel.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class BassSynthPanel extends ViewHelpers {

	public static String addControls(Context context, KatanaAmplifier amp, ViewGroup holder,
			SelectableItem item, String effectType) {
		// The type options are built inline on each call, and Saw and Square are the only two
		// labels the selector offers.
		holder.addView(amp.createStringSelector(context, PatchField.BASS_SYNTH_TYPE.forEffect(effectType), "Type", new String[]{"Saw", "Square"}));
		holder.addView(amp.createSlider(context, PatchField.BASS_SYNTH_CUTOFF.forEffect(effectType), "Cutoff"));
		holder.addView(amp.createSlider(context, PatchField.BASS_SYNTH_RESO.forEffect(effectType), "Reso"));
		holder.addView(amp.createSlider(context, PatchField.BASS_SYNTH_LEVEL.forEffect(effectType), "Level"));
		holder.addView(amp.createSlider(context, PatchField.BASS_SYNTH_FILTER_SENS.forEffect(effectType), "Filter\nSens"));
		holder.addView(amp.createSlider(context, PatchField.BASS_SYNTH_FILTER_DECAY.forEffect(effectType), "Filter\nDecay"));
		holder.addView(amp.createSlider(context, PatchField.BASS_SYNTH_FILTER_DEPTH.forEffect(effectType), "Filter\nDepth"));
		// addView without an index appends, so the controls appear in the holder in the order they
		// are added here, with Direct Mix last.
		holder.addView(amp.createSlider(context, PatchField.BASS_SYNTH_DIRECT_MIX.forEffect(effectType), "Direct\nMix"));
		return "Bass Synth";
	}
}
