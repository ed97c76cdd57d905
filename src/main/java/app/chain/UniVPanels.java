/*
 * Builds the Uni-V effect panel of three plain sliders and a target section whose Max and Min
 * controls come from the shared ViewHelpers implementation.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class UniVPanels extends ViewHelpers {
    /**
     * Lets the section pass UniVPanels::addMaxMinViews to followTarget; all the work is done by
     * ViewHelpers.addMaxMinViews.
     */
    public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup parent, PatchField f, View reference) {
        ViewHelpers.addMaxMinViews(context, amp, parent, f, reference);
    }

    public static String addUniVPanel(Context context, KatanaAmplifier amp, ViewGroup parent, SelectableItem item, String prefix) {
        parent.addView(amp.createSlider(context, PatchField.UNI_V_RATE.resolve(prefix), "Rate"));
        parent.addView(amp.createSlider(context, PatchField.UNI_V_DEPTH.resolve(prefix), "Depth"));
        parent.addView(amp.createSlider(context, PatchField.UNI_V_LEVEL.resolve(prefix), "Level"));

        return "Uni-V";
    }

    public static void addUniVSection(Context context, KatanaAmplifier amp, ViewGroup parent, String prefix) {
        PatchField f = PatchField.UNI_V_TARGET.resolveTarget(prefix);
        // Preset comes first, then the three panel controls in the order addUniVPanel adds them.
        parent.addView(amp.createStringSelector(context, f, "Uni-V", new String[] {
                "Preset",
                "Rate",
                "Depth",
                "Level",
        }));
        followTarget(context, amp, parent, f, UniVPanels::addMaxMinViews);
    }
}
