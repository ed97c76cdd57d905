/*
 * Builds the T-Wah editor. addControls appends the Mode and Polarity selectors and five sliders,
 * binds each one to the field that forEffect resolves for effectType, and returns the title
 * "T-Wah".
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class TWahPanel extends ViewHelpers {

	public static String addControls(Context context, KatanaAmplifier amp, ViewGroup holder,
			SelectableItem item, String effectType) {
		// Mode and Polarity each take an inline two-entry label array, so each offers exactly two
		// choices in the order given.
		holder.addView(amp.createStringSelector(context, PatchField.T_WAH_MODE.forEffect(effectType), "Mode", new String[]{"LPF", "BPF"}));
		holder.addView(amp.createStringSelector(context, PatchField.T_WAH_POLARITY.forEffect(effectType), "Polarity", new String[]{"Down", "Up"}));
		holder.addView(amp.createSlider(context, PatchField.T_WAH_SENS.forEffect(effectType), "Sens"));
		holder.addView(amp.createSlider(context, PatchField.T_WAH_FREQ.forEffect(effectType), "Freq"));
		holder.addView(amp.createSlider(context, PatchField.T_WAH_PEAK.forEffect(effectType), "Peak"));
		holder.addView(amp.createSlider(context, PatchField.T_WAH_EFFECT_LEVEL.forEffect(effectType), "Effect\nLevel"));
		holder.addView(amp.createSlider(context, PatchField.T_WAH_DIRECT_MIX.forEffect(effectType), "Direct\nMix"));
		return "T-Wah";
	}
}
