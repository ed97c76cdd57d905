/*
 * Builds the octave section for a slot: a four-way range selector and two sliders. It also adds a
 * target selector limited to Preset, Effect Level and Direct Mix, whose Max/Min views are built by
 * the shared ViewHelpers code through followTarget.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class OctavePanel extends ViewHelpers {
    public OctavePanel() {
    }

    /**
     * Plain delegation, so a method reference can be passed to followTarget.
     */
    public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup chainPanel, PatchField param, View reference) {
        ViewHelpers.addMaxMinViews(ctx, amp, chainPanel, param, reference);
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        // Range is picked from four fixed labels and is not offered as a target in addPanel.
        View v = amp.createStringSelector(ctx, PatchField.OCTAVE_RANGE.forSlot(hint), "Range", new String[]{"Range 1", "Range 2", "Range 3", "Range 4"});
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.OCTAVE_EFFECT_LEVEL.forSlot(hint), "Effect\nLevel");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.OCTAVE_DIRECT_MIX.forSlot(hint), "Direct\nMix");
        chain.addView(v);
        return "Octave";
    }

    public static void addPanel(Context mContext, KatanaAmplifier amp, ViewGroup mChainPanel, String hint) {
        PatchField param = PatchField.OCTAVE_TARGET.targetForSlot(hint);
        View v = amp.createStringSelector(mContext, param, "Octave", new String[]{"Preset", "Effect Level", "Direct Mix"});
        mChainPanel.addView(v);
        followTarget(mContext, amp, mChainPanel, param, OctavePanel::addMaxMinViews);
    }
}
