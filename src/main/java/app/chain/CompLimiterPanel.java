/*
 * Fills the chain panel with either compressor or limiter controls, chosen by the selected item's
 * value, and returns the matching title. Unlike the slot-based panels, it takes no hint and binds
 * fixed COMP_ fields. It reuses the option lists held in CompPanel and LimiterPanel, so both
 * screens show the same choices.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.AmpController;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class CompLimiterPanel extends ViewHelpers {
    public CompLimiterPanel() {
    }

    // value 0 shows the compressor, anything else the limiter
    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current) {
        View v;
        if (current.getValue() == 0) {
            v = amp.createStringSelector(ctx, PatchField.COMP_TYPE, "Type", CompPanel.typeNames);
            chain.addView(v);
            v = amp.createSlider(ctx, PatchField.COMP_SUSTAIN, "Sustain");
            chain.addView(v);
            v = amp.createSlider(ctx, PatchField.COMP_ATTACK, "Attack");
            chain.addView(v);
            // Tone alone uses a slider with a -50 offset in NUMBER format; the other compressor
            // sliders use the plain form.
            v = amp.createSliderWithOffset(ctx, PatchField.COMP_TONE, "Tone", AmpController.ValueFormat.NUMBER, -50);
            chain.addView(v);
            v = amp.createSlider(ctx, PatchField.COMP_LEVEL, "Level");
            chain.addView(v);
            return "Comp";
        } else {
            // Type and Ratio read LimiterPanel.limiterTypes and LimiterPanel.ratios, so editing
            // those arrays changes this screen as well.
            v = amp.createStringSelector(ctx, PatchField.COMP_LIMITER_TYPE, "Type", LimiterPanel.limiterTypes);
            chain.addView(v);
            v = amp.createSlider(ctx, PatchField.COMP_LIMITER_THRESHOLD, "Threshold");
            chain.addView(v);
            v = amp.createStringSelector(ctx, PatchField.COMP_LIMITER_RATIO, "Ratio", LimiterPanel.ratios);
            chain.addView(v);
            v = amp.createSlider(ctx, PatchField.COMP_LIMITER_ATTACK, "Attack");
            chain.addView(v);
            v = amp.createSlider(ctx, PatchField.COMP_LIMITER_RELEASE, "Release");
            chain.addView(v);
            v = amp.createSlider(ctx, PatchField.COMP_LIMITER_LEVEL, "Level");
            chain.addView(v);
            return "Limiter";
        }
    }
}
