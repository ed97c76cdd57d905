/*
 * Builds the flanger 117E sliders for one patch slot and the assign panel that lets a controller
 * target one of those parameters, with min and max views tied to the chosen target through
 * followTarget.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class Flanger117eControls extends ViewHelpers
{
    /**
     * Delegates unchanged to ViewHelpers.addMaxMinViews with the same arguments; unlike
     * FlangerControls, there is no per-target choice of view here.
     */
    public static void addMaxMinViews( Context context, KatanaAmplifier katanaAmplifier2, ViewGroup parentLayout, PatchField patchField, View view )
    {
        ViewHelpers.addMaxMinViews( context, katanaAmplifier2, parentLayout, patchField, view );
    }

    public static String addFlanger117eControls(Context context, KatanaAmplifier katanaAmplifier2, ViewGroup parentLayout, SelectableItem item, String controlChar )
    {
        // Fields come from forPatch with controlChar, whereas the assign panel below uses
        // forController.
        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_117E_MANUAL.forPatch(controlChar), "Manual"));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_117E_WIDTH.forPatch(controlChar), "Width"));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_117E_SPEED.forPatch(controlChar), "Speed"));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_117E_REGEN.forPatch(controlChar), "Regen"));

        return "Flanger 117E";
    }

    /**
     * Add flanger 117E panel to provided parentLayout using provided controlChar.
     */
    public static void addFlanger117ePanel(Context context, KatanaAmplifier katanaAmplifier2, ViewGroup parentLayout, String controlChar )
    {
        final PatchField flanger117eTypePatchField = PatchField.FLANGER_117E_ASSIGN_TARGET.forController(controlChar);
        // The five target labels are in index order, so a stored target of 0 shows Preset and 4
        // shows Regen.
        parentLayout.addView(katanaAmplifier2.createStringSelector(context, flanger117eTypePatchField, "Flanger\n117E", new String[] {
                "Preset",
                "Manual",
                "Width",
                "Speed",
                "Regen",
        }));

        // Passes the same target field the selector edits, together with this class's
        // addMaxMinViews, to followTarget.
        followTarget( context, katanaAmplifier2, parentLayout, flanger117eTypePatchField, Flanger117eControls::addMaxMinViews );
    }

}
