/*
 * Builds the tremolo editing controls. buildControls appends Wave Shape, Rate, Depth and Level
 * sliders for the patch fields picked by prefix. createPanel instead adds a target selector and
 * registers addMaxMinViews with the inherited followTarget.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class TremoloPanel extends ViewHelpers {

    public static String buildControls(final Context context, final KatanaAmplifier katana, final ViewGroup controlsFrame,
                                     SelectableItem item, final String prefix) {

        controlsFrame.addView(katana.createSlider(context, PatchField.TREMOLO_WAVE_SHAPE.fieldWithId(prefix), "Wave\nShape"));
        controlsFrame.addView(katana.createSlider(context, PatchField.TREMOLO_RATE.fieldWithId(prefix), "Rate"));
        controlsFrame.addView(katana.createSlider(context, PatchField.TREMOLO_DEPTH.fieldWithId(prefix), "Depth"));
        controlsFrame.addView(katana.createSlider(context, PatchField.TREMOLO_LEVEL.fieldWithId(prefix), "Level"));

        return "Tremolo";
    }

    public static void createPanel(final Context context, final KatanaAmplifier katana,
                                   final ViewGroup controlsFrame,
                                   final String prefix) {
        final PatchField type = PatchField.TREMOLO_TARGET.selectorWithId(prefix);
        final View typeView = katana.createStringSelector(context, type, "Tremolo",
                new String[]{"Preset", "Wave Shape", "Rate", "Depth", "Level"});
        controlsFrame.addView(typeView);
        followTarget(context, katana, controlsFrame, type, TremoloPanel::addMaxMinViews);
    }

    public static void addMaxMinViews(final Context context, final KatanaAmplifier katana, final ViewGroup controlsFrame,
                                      final PatchField typeField, View typeView) {
        // The ViewHelpers qualifier is required. This static method hides the inherited one with
        // the same signature, so an unqualified call would resolve to itself and recurse until the
        // stack overflows.
        ViewHelpers.addMaxMinViews(context, katana, controlsFrame, typeField, typeView);
    }

}
