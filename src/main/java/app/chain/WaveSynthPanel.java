/*
 * Builds the wave synth section for a slot: a Saw/Square type selector and seven sliders. It also
 * adds a target selector whose Max/Min views are built by the shared ViewHelpers code via
 * followTarget. The type is the only setting absent from the target list.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class WaveSynthPanel extends ViewHelpers {
    public WaveSynthPanel() {
    }

    /**
     * Forwards to ViewHelpers.addMaxMinViews and serves as the method reference addPanel passes
     * on.
     */
    public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup chainPanel, PatchField param, View reference) {
        ViewHelpers.addMaxMinViews(ctx, amp, chainPanel, param, reference);
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        View v = amp.createStringSelector(ctx, PatchField.WAVE_SYNTH_TYPE.forSlot(hint), "Type", new String[]{"Saw", "Square"});
        chain.addView(v);
        // The seven sliders follow the same order as the target labels after Preset in addPanel.
        v = amp.createSlider(ctx, PatchField.WAVE_SYNTH_CUTOFF.forSlot(hint), "Cutoff");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAVE_SYNTH_RESO.forSlot(hint), "Reso");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAVE_SYNTH_LEVEL.forSlot(hint), "Level");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAVE_SYNTH_FILTER_SENS.forSlot(hint), "Filter\nSens");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAVE_SYNTH_FILTER_DECAY.forSlot(hint), "Filter\nDecay");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAVE_SYNTH_FILTER_DEPTH.forSlot(hint), "Filter\nDepth");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.WAVE_SYNTH_DIRECT_MIX.forSlot(hint), "Direct\nMix");
        chain.addView(v);
        return "Wave Synth";
    }

    public static void addPanel(Context mContext, KatanaAmplifier amp, ViewGroup mChainPanel, String hint) {
        PatchField param = PatchField.WAVE_SYNTH_TARGET.targetForSlot(hint);
        // Eight labels: Preset at position 0, then Cutoff through Direct Mix at 1 to 7, in
        // addControls order.
        View v = amp.createStringSelector(mContext, param, "Wave\nSynth", new String[]{"Preset", "Cutoff", "Reso", "Level", "Filter Sens", "Filter Decay", "Filter Depth", "Direct Mix"});
        mChainPanel.addView(v);
        followTarget(mContext, amp, mChainPanel, param, WaveSynthPanel::addMaxMinViews);
    }
}
