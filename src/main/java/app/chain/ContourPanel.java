/*
 * Builds the contour controls, choosing one of three contour field sets from the selected contour
 * item's value.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class ContourPanel {
	public static String buildContourControls(Context context, KatanaAmplifier amp, ViewGroup holdingLayout, SelectableItem contour) {
		int value = contour.getValue();
		// Katana MK3 contour values are offset by one
		if (amp.getModelSpec() == AmpModel2.KATANA_MK3) {
			--value;
		}

		// After the MK3 adjustment, 1 picks the CONTOUR_2 fields, 2 picks CONTOUR_3, and any other
		// value picks CONTOUR_1. For example, an MK3 item value of 2 becomes 1 and shows the
		// CONTOUR_2 fields.
		holdingLayout.addView(amp.createStringSelector(context, 
				value == 1 ? PatchField.CONTOUR_2_TYPE : (value == 2 ? PatchField.CONTOUR_3_TYPE : PatchField.CONTOUR_1_TYPE), 
				"Type", new String[] {"1", "2", "3", "4"}));
		holdingLayout.addView(amp.createSliderWithOffset(context, 
				value == 1 ? PatchField.CONTOUR_2_FREQ_SHIFT : (value == 2 ? PatchField.CONTOUR_3_FREQ_SHIFT : PatchField.CONTOUR_1_FREQ_SHIFT), 
				"Freq\nShift", ValueFormat.NUMBER, -50));
		return "Contour";
	}
}
