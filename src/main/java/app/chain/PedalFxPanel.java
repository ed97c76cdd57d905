/*
 * Builds the Pedal FX editor. It always adds the Position selector first, then picks a set of
 * controls from the selected item's value, and returns a title made from the item's name.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class PedalFxPanel {

	public static String addControls(Context context, KatanaAmplifier amp, ViewGroup holder, SelectableItem item) {
		holder.addView(amp.createStringSelector(context, PatchField.PEDAL_FX_POSITION, "Position", new String[] { "Input", "Post Amp" }));

		// Value 0 adds the wah type selector and five wah sliders, 1 adds the bend controls with
		// Pitch offset by -24, and 2 adds five fixed-wah sliders. Any other value leaves only the
		// Position selector.
		switch (item.getValue()) {
		case 2:
			// Unlike case 0, this case has no type selector and binds the FIXED_WAH fields
			// instead.
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_FIXED_WAH_POS, "Pedal Pos"));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_FIXED_WAH_MIN, "Pedal Min"));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_FIXED_WAH_MAX, "Pedal Max"));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_FIXED_WAH_EFFECT_LEVEL, "Effect Level"));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_FIXED_WAH_DIRECT_MIX, "Direct Mix"));
			break;
		case 1:
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_BEND_POS, "Pedal Pos"));
			holder.addView(amp.createSliderWithOffset(context, PatchField.PEDAL_FX_BEND_PITCH, "Pitch", ValueFormat.NUMBER, -24));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_BEND_EFFECT_LEVEL, "Effect Level"));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_BEND_DIRECT_MIX, "Direct Mix"));
			break;
		case 0:
			holder.addView(amp.createStringSelector(context, PatchField.PEDAL_FX_WAH_TYPE, "Type", new String[]{"Cry Wah", "VO Wah", "Fat Wah", "Light Wah", "7-String Wah", "Reso Wah"}));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_WAH_POS, "Pedal Pos"));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_WAH_MIN, "Pedal Min"));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_WAH_MAX, "Pedal Max"));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_WAH_EFFECT_LEVEL, "Effect Level"));
			holder.addView(amp.createSlider(context, PatchField.PEDAL_FX_WAH_DIRECT_MIX, "Direct Mix"));
			break;
		}
		// The title is "Pedal FX: " followed by whatever the item's getName returns.
		return "Pedal FX: " + item.getName();
	}
}
