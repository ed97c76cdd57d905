/*
 * Adds the tone modify controls for one patch slot, taking each field through forPatch with
 * controlChar, and returns the section title.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;
import com.melsatix.common.AmpController;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class ToneModifyControls extends ViewHelpers
{
    public static String addToneModifyControls(Context context, KatanaAmplifier katanaAmplifier2, ViewGroup parentLayout, SelectableItem item, String controlChar )
    {
        // Eight type labels by index, from 0 for Fat through 7 for Resonator 3.
        parentLayout.addView(katanaAmplifier2.createStringSelector(context, PatchField.TONE_MODIFY_TYPE.forPatch(controlChar), "Type", new String[]{
                "Fat",
                "Presence",
                "Mild",
                "Tight",
                "Enhance",
                "Resonator 1",
                "Resonator 2",
                "Resonator 3",
        }));

        // Low and High take a -50 offset with NUMBER format, while Resonance and Level below are
        // plain sliders.
        parentLayout.addView(katanaAmplifier2.createSliderWithOffset(context, PatchField.TONE_MODIFY_LOW.forPatch(controlChar), "Low", AmpController.ValueFormat.NUMBER, -50));

        parentLayout.addView(katanaAmplifier2.createSliderWithOffset(context, PatchField.TONE_MODIFY_HIGH.forPatch(controlChar), "High", AmpController.ValueFormat.NUMBER, -50));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.TONE_MODIFY_RESONANCE.forPatch(controlChar), "Resonance"));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.TONE_MODIFY_LEVEL.forPatch(controlChar), "Level"));

        return "Tone Modify";
    }
}
