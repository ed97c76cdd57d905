/*
 * Builds the Bass Simulator editor. addControls appends a type selector and four sliders to the
 * holder, binds each one to the field that forEffect resolves for the given effectType, and
 * returns the panel title.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class BassSimulatorPanel extends ViewHelpers {

	/**
	 * The Type selector offers these six labels in this order.
	 */
	private final static String[] typeNames = new String[] { "PAS->ACT", "ACT->PAS", "SOL->HUM", "SLD->HLW", "SGL->AC", "HUM->AC" };

	public static String addControls(Context context, KatanaAmplifier amp, ViewGroup holder,
			SelectableItem item, String effectType) {
		holder.addView(amp.createStringSelector(context, PatchField.BASS_SIM_TYPE.forEffect(effectType), "Type", typeNames));
		holder.addView(amp.createSlider(context, PatchField.BASS_SIM_BODY.forEffect(effectType), "Body"));
		// Low and High pass an offset of -50 with plain number format, while Body and Level use
		// the default slider.
		holder.addView(amp.createSliderWithOffset(context, PatchField.BASS_SIM_LOW.forEffect(effectType), "Low", ValueFormat.NUMBER, -50));
		holder.addView(amp.createSliderWithOffset(context, PatchField.BASS_SIM_HIGH.forEffect(effectType), "High", ValueFormat.NUMBER, -50));
		holder.addView(amp.createSlider(context, PatchField.BASS_SIM_LEVEL.forEffect(effectType), "Level"));
		return "Bass Simulator";
	}
}
