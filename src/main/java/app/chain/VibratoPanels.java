/*
 * Builds the vibrato effect panel of three plain sliders and a target section that relies on
 * ViewHelpers for its Max and Min controls.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class VibratoPanels extends ViewHelpers {
    /**
     * Gives the section a method reference of this class's own name; the whole behaviour is
     * ViewHelpers.addMaxMinViews.
     */
    public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup parent, PatchField f, View reference) {
        ViewHelpers.addMaxMinViews(context, amp, parent, f, reference);
    }

    public static String addVibratoPanel(Context context, KatanaAmplifier amp, ViewGroup parent, SelectableItem item, String prefix) {
        parent.addView(amp.createSlider(context, PatchField.VIBRATO_RATE.resolve(prefix), "Rate"));
        parent.addView(amp.createSlider(context, PatchField.VIBRATO_DEPTH.resolve(prefix), "Depth"));
        parent.addView(amp.createSlider(context, PatchField.VIBRATO_LEVEL.resolve(prefix), "Level"));

        return "Vibrato";
    }

    public static void addVibratoSection(Context context, KatanaAmplifier amp, ViewGroup parent, String prefix) {
        PatchField f = PatchField.VIBRATO_TARGET.resolveTarget(prefix);
        // The first label is Preset, followed by Rate, Depth and Level in the same order as the
        // sliders in addVibratoPanel.
        parent.addView(amp.createStringSelector(context, f, "Vibrato", new String[] {
                "Preset",
                "Rate",
                "Depth",
                "Level",
        }));
        followTarget(context, amp, parent, f, VibratoPanels::addMaxMinViews);
    }
}
