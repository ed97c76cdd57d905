/*
 * Adds the tera echo controls for one patch slot to parentLayout, in display order, and returns
 * the section title.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;
import com.melsatix.common.AmpController;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class TeraEchoControls extends ViewHelpers
{

    /**
     * item is not used. controlChar picks the slot's fields through forPatch.
     */
    public static String addTeraEchoControls(Context context, KatanaAmplifier katanaAmplifier2, ViewGroup parentLayout, SelectableItem item, String controlChar )
    {
        // Mode labels go by index: 0 is Mono, 1 is Stereo 1 and 2 is Stereo 2.
        parentLayout.addView(katanaAmplifier2.createStringSelector(context, PatchField.TERA_ECHO_MODE.forPatch(controlChar), "Mode", new String[]{
                "Mono",
                "Stereo 1",
                "Stereo 2",
        }));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.TERA_ECHO_TIME.forPatch(controlChar), "Time"));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.TERA_ECHO_FEEDBACK.forPatch(controlChar), "Feedback"));

        // Tone is the only slider here with an offset, -50 with NUMBER format, the same form used
        // for Low and High in ToneModifyControls.
        parentLayout.addView(katanaAmplifier2.createSliderWithOffset(context, PatchField.TERA_ECHO_TONE.forPatch(controlChar), "Tone",  AmpController.ValueFormat.NUMBER, -50));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.TERA_ECHO_EFFECT_LEVEL.forPatch(controlChar), "Effect\nLevel"));

        // Hold is an on/off switch rather than a slider.
        parentLayout.addView(katanaAmplifier2.createSwitch(context, PatchField.TERA_ECHO_HOLD.forPatch(controlChar), "Hold"));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.TERA_ECHO_DIRECT_MIX.forPatch(controlChar), "Direct\nMix" ));

        // Only the title is returned; the views are already in parentLayout.
        return "Tera Echo";
    }
}
