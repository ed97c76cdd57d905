/*
 * Adds five sliders for a defretter effect slot and returns the section title. Each slider is
 * bound to the field that forSlot picks for the given hint, in the order sens, attack, tone,
 * effect level and direct mix. No target selector or Max/Min views are built here.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class DefretterPanel extends ViewHelpers {
    public DefretterPanel() {
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        View v = amp.createSlider(ctx, PatchField.DEFRETTER_SENS.forSlot(hint), "Sens");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.DEFRETTER_ATTACK.forSlot(hint), "Attack");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.DEFRETTER_TONE.forSlot(hint), "Tone");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.DEFRETTER_EFFECT_LEVEL.forSlot(hint), "Effect\nLevel");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.DEFRETTER_DIRECT_MIX.forSlot(hint), "Direct\nMix");
        chain.addView(v);
        return "Defretter";
    }
}
