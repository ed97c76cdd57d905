/*
 * Builds T-Wah editing controls, with every field resolved through a suffix. createTWahView lays
 * out the full T-Wah panel and returns its title. addTWahControls adds a selector choosing which
 * T-Wah parameter a group field targets, then hands that field to the inherited followTarget with
 * addMaxMinViews as the callback. addMaxMinViews simply forwards to ViewHelpers.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class TWahViews extends ViewHelpers {
    public static String createTWahView(Context c, KatanaAmplifier amp, ViewGroup parent, SelectableItem item, String articulation) {
        // Mode and Polarity are two-choice string selectors, and the rest of the parameters are
        // plain sliders.
        parent.addView(amp.createStringSelector(c, PatchField.twahMode.forSuffix(articulation), "Mode", new String[] { "LPF", "BPF" }));
        parent.addView(amp.createStringSelector(c, PatchField.twahPolarity.forSuffix(articulation), "Polarity", new String[] { "Down", "Up" }));
        parent.addView(amp.createSlider(c, PatchField.twahSens.forSuffix(articulation), "Sens"));
        parent.addView(amp.createSlider(c, PatchField.twahFreq.forSuffix(articulation), "Freq"));
        parent.addView(amp.createSlider(c, PatchField.twahPeak.forSuffix(articulation), "Peak"));
        parent.addView(amp.createSlider(c, PatchField.twahEffectLevel.forSuffix(articulation), "Effect\nLevel"));
        parent.addView(amp.createSlider(c, PatchField.twahDirectMix.forSuffix(articulation), "Direct\nMix"));

        return "T-Wah";
    }

    public static void addTWahControls(Context c, KatanaAmplifier amp, ViewGroup parent, String suf) {
        // This method resolves its field with withSuffix, while createTWahView uses forSuffix.
        PatchField twahGroup = PatchField.twahGroup.withSuffix(suf);

        parent.addView(amp.createStringSelector(c, twahGroup, "T-Wah",
                new String[] { "Preset", "Sens", "Freq", "Peak", "Effect Level", "Direct Mix" }));
        // The method reference fits followTarget because addMaxMinViews takes (Context,
        // KatanaAmplifier, ViewGroup, PatchField, View).
        followTarget(c, amp, parent, twahGroup, TWahViews::addMaxMinViews);
    }

    public static void addMaxMinViews(Context c, KatanaAmplifier amp, ViewGroup parent, PatchField control, View referenceView) {
        // The ViewHelpers qualifier is required. An unqualified call with these arguments would
        // resolve to this same static method and recurse without end.
        ViewHelpers.addMaxMinViews(c, amp, parent, control, referenceView);
    }

}
