/*
 * Builds limiter controls for one effect slot and a target selector whose Max/Min views depend on
 * the chosen target. The type and ratio lists are public and are also read by the combined
 * compressor/limiter panel. addMaxMinViews shows ratio labels when Ratio is the target and plain
 * sliders otherwise.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class LimiterPanel extends ViewHelpers {
    public static final String[] limiterTypes = new String[]{"Boss Limiter", "Rack 160D", "VTG Rack U"};
    /**
     * Eighteen ratio labels from 1:1 up to oo:1, used by the Ratio control and its Max/Min
     * selectors.
     */
    public static final String[] ratios = new String[]{"1:1", "1.2:1", "1.4:1", "1.6:1", "1.8:1", "2:1", "2.3:1", "2.6:1", "3:1", "3.5:1", "4:1", "5:1", "6:1", "8:1", "10:1", "12:1", "20:1", "oo:1"};

    public LimiterPanel() {
    }

    public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup chainPanel, PatchField param, View reference) {
        PatchField min_param = findMinParam(param);
        PatchField max_param = findMaxParam(param);
        // Nothing is removed or added unless both the Min and Max fields exist.
        if (min_param != null && max_param != null) {
            // The new pair is inserted at the index the old views held. Max goes in first and Min
            // is then put at that same index, leaving Min ahead of Max.
            int idx = removeMaxMinViews(chainPanel, param, reference);
            int val = param.getValue();
            View v;
            // target 2 is the ratio, the other known targets are plain sliders
            switch (val) {
                // Cases match positions in addPanel's label list: 0 Preset, 1 Threshold, 3 Attack,
                // 4 Release, 5 Level. A value outside 0–5 leaves no Max/Min views once the old
                // ones are removed.
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                    v = amp.createSlider(ctx, max_param, "Max");
                    chainPanel.addView(v, idx);
                    v = amp.createSlider(ctx, min_param, "Min");
                    chainPanel.addView(v, idx);
                    break;
                case 2:
                    v = amp.createStringSelector(ctx, max_param, "Max", ratios);
                    chainPanel.addView(v, idx);
                    v = amp.createStringSelector(ctx, min_param, "Min", ratios);
                    chainPanel.addView(v, idx);
            }

        }
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        View v = amp.createStringSelector(ctx, PatchField.LIMITER_TYPE.forSlot(hint), "Type", limiterTypes);
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.LIMITER_THRESHOLD.forSlot(hint), "Threshold");
        chain.addView(v);
        v = amp.createStringSelector(ctx, PatchField.LIMITER_RATIO.forSlot(hint), "Ratio", ratios);
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.LIMITER_ATTACK.forSlot(hint), "Attack");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.LIMITER_RELEASE.forSlot(hint), "Release");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.LIMITER_LEVEL.forSlot(hint), "Level");
        chain.addView(v);
        return "Limiter";
    }

    public static void addPanel(Context mContext, KatanaAmplifier amp, ViewGroup mChainPanel, String hint) {
        PatchField param = PatchField.LIMITER_TARGET.targetForSlot(hint);
        // Ratio sits at position 2 here, matching case 2 in addMaxMinViews; reordering these
        // labels means changing that switch too.
        View v = amp.createStringSelector(mContext, param, "Limiter", new String[]{"Preset", "Threshold", "Ratio", "Attack", "Release", "Level"});
        mChainPanel.addView(v);
        followTarget(mContext, amp, mChainPanel, param, LimiterPanel::addMaxMinViews);
    }
}
