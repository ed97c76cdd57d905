/*
 * Builds the Android views for an auto wah effect slot on a Katana amplifier. addControls appends
 * a Mode selector and six sliders for the slot named by hint, then returns the section title.
 * addPanel adds a target selector and passes addMaxMinViews to followTarget together with that
 * selector's field.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class AutoWahPanel extends ViewHelpers {
    public AutoWahPanel() {
    }

    /**
     * Delegates unchanged to ViewHelpers.addMaxMinViews, so addPanel can pass a method reference
     * with the parameter shape that followTarget accepts.
     */
    public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup chainPanel, PatchField param, View reference) {
        ViewHelpers.addMaxMinViews(ctx, amp, chainPanel, param, reference);
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        View v = amp.createStringSelector(ctx, PatchField.AUTO_WAH_MODE.forSlot(hint), "Mode", new String[]{"LPF", "BPF"});
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.AUTO_WAH_RATE.forSlot(hint), "Rate");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.AUTO_WAH_DEPTH.forSlot(hint), "Depth");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.AUTO_WAH_FREQ.forSlot(hint), "Freq");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.AUTO_WAH_PEAK.forSlot(hint), "Peak");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.AUTO_WAH_EFFECT_LEVEL.forSlot(hint), "Effect\nLevel");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.AUTO_WAH_DIRECT_MIX.forSlot(hint), "Direct\nMix");
        chain.addView(v);
        return "Auto Wah";
    }

    public static void addPanel(Context mContext, KatanaAmplifier amp, ViewGroup mChainPanel, String hint) {
        PatchField param = PatchField.AUTO_WAH_TARGET.targetForSlot(hint);
        // The seven labels are the target choices: Preset first, then the six sliders in the same
        // order addControls lays them out.
        View v = amp.createStringSelector(mContext, param, "Auto\nWah", new String[]{"Preset", "Rate", "Depth", "Freq", "Peak", "Effect Level", "Direct Mix"});
        mChainPanel.addView(v);
        followTarget(mContext, amp, mChainPanel, param, AutoWahPanel::addMaxMinViews);
    }
}
