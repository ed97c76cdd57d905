/*
 * Adds three sliders for a dual octave slot, each bound through forSlot to the hint's slot:
 * one-octave level, two-octave level and direct mix. It returns the title "Octave", the same title
 * OctavePanel returns.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class OctaveDualPanel extends ViewHelpers {
    public OctaveDualPanel() {
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        View v = amp.createSlider(ctx, PatchField.DUAL_OCTAVE_1OCT_LEVEL.forSlot(hint), "10CT\nLevel");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.DUAL_OCTAVE_2OCT_LEVEL.forSlot(hint), "20CT\nLevel");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.DUAL_OCTAVE_DIRECT_MIX.forSlot(hint), "Direct\nMix");
        chain.addView(v);
        return "Octave";
    }
}
