/*
 * Adds five sliders for an overtone slot, bound through forSlot to the hint's slot, and returns
 * the section title. No target selector is built here.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.AmpController;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class OvertonePanel extends ViewHelpers {
    public OvertonePanel() {
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        View v = amp.createSlider(ctx, PatchField.OVERTONE_UPPER_LEVEL.forSlot(hint), "Upper\nLevel");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.OVERTONE_LOWER_LEVEL.forSlot(hint), "Lower\nLevel");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.OVERTONE_DIRECT_MIX.forSlot(hint), "Direct\nMix");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.OVERTONE_DETUNE.forSlot(hint), "Detune");
        chain.addView(v);
        // Tone is the only slider here with an offset, -50 in NUMBER format, as in the
        // compressor's Tone control.
        v = amp.createSliderWithOffset(ctx, PatchField.OVERTONE_TONE.forSlot(hint), "Tone", AmpController.ValueFormat.NUMBER, -50);
        chain.addView(v);
        return "Overtone";
    }
}
