/*
 * Builds the heavy octave section of a slot: three sliders for the one- and two-octave levels and
 * the direct mix. It also adds a target selector whose Max/Min views come from the shared
 * ViewHelpers logic through followTarget.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class HeavyOctavePanel extends ViewHelpers {
    public HeavyOctavePanel() {
    }

    /**
     * Thin wrapper over ViewHelpers.addMaxMinViews, so addPanel can pass it as a method reference.
     */
    public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup chainPanel, PatchField param, View reference) {
        ViewHelpers.addMaxMinViews(ctx, amp, chainPanel, param, reference);
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        PatchField ctl = PatchField.HEAVY_OCTAVE_1OCT_LEVEL.forSlot(hint);
        View v = amp.createSlider(ctx, ctl, "1OCT\nLevel");
        chain.addView(v);
        ctl = PatchField.HEAVY_OCTAVE_2OCT_LEVEL.forSlot(hint);
        v = amp.createSlider(ctx, ctl, "2OCT\nLevel");
        chain.addView(v);
        ctl = PatchField.HEAVY_OCTAVE_DIRECT_MIX.forSlot(hint);
        v = amp.createSlider(ctx, ctl, "Direct\nMix");
        chain.addView(v);
        return "Heavy Octave";
    }

    public static void addPanel(Context mContext, KatanaAmplifier amp, ViewGroup mChainPanel, String hint) {
        PatchField param = PatchField.HEAVY_OCTAVE_TARGET.targetForSlot(hint);
        // Target labels: Preset, then the three slider parameters in the order addControls adds
        // them.
        View v = amp.createStringSelector(mContext, param, "Heavy\nOctave", new String[]{"Preset", "1-OCT Level", "2-OCT Level", "Direct Mix"});
        mChainPanel.addView(v);
        followTarget(mContext, amp, mChainPanel, param, HeavyOctavePanel::addMaxMinViews);
    }
}
