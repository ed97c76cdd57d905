/*
 * Builds the editing controls for the acoustic guitar simulator effect in one of two forms.
 * buildControls appends four fixed sliders (Low, High, Body, Level) bound to the patch fields
 * picked by prefix. createPanel instead adds a selector for the targeted parameter and passes
 * addMaxMinViews to the inherited followTarget as its callback. addMaxMinViews then swaps in Min
 * and Max sliders that match the selected target.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.AmpController;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class AcGuitarSimPanel extends ViewHelpers {

    /**
     * Low and High are built with a -50 offset in NUMBER format, while Body and Level are plain
     * sliders. Views go on after whatever controlsFrame already holds, in that order. The returned
     * title is ignored by EffectRouter.populate.
     */
    public static String buildControls(final Context context, final KatanaAmplifier katana, final ViewGroup controlsFrame,
                                     SelectableItem item, final String prefix) {

        final PatchField low = PatchField.AC_GUITAR_SIM_LOW.fieldWithId(prefix);
        final AmpController.ValueFormat fmt = AmpController.ValueFormat.NUMBER;

        controlsFrame.addView(katana.createSliderWithOffset(context, low, "Low",
                fmt, -50));
        controlsFrame.addView(katana.createSliderWithOffset(context, PatchField.AC_GUITAR_SIM_HIGH.fieldWithId(prefix), "High",
                fmt, -50));
        controlsFrame.addView(katana.createSlider(context, PatchField.AC_GUITAR_SIM_BODY.fieldWithId(prefix), "Body"));
        controlsFrame.addView(katana.createSlider(context, PatchField.AC_GUITAR_SIM_LEVEL.fieldWithId(prefix), "Level"));

        return "AC Guitar Sim";
    }

    public static void createPanel(final Context context, final KatanaAmplifier katana,
                                   final ViewGroup controlsFrame,
                                   final String prefix) {
        final PatchField type = PatchField.AC_GUITAR_SIM_TARGET.selectorWithId(prefix);
        final View typeView = katana.createStringSelector(context, type, "AC\nGuitar Sim",
                new String[]{"Preset", "Body", "Low", "High", "Level"});
        controlsFrame.addView(typeView);
        followTarget(context, katana, controlsFrame, type, AcGuitarSimPanel::addMaxMinViews);
    }

    public static void addMaxMinViews(final Context context, final KatanaAmplifier katana, final ViewGroup controlsFrame,
                                      final PatchField typeField, View typeView) {
        // Both range fields must exist for the selected target. If either lookup gives null, the
        // method returns before touching controlsFrame, so any Min and Max views already present
        // are kept as they are.
        final PatchField min = findMinParam(typeField);
        final PatchField max = findMaxParam(typeField);
        if (min == null || max == null)
            return;
        // Both adds below use this one index. Max goes in at it first, then Min is inserted at the
        // same index and pushes Max one place on. The frame therefore shows Min above Max.
        final int indexToInsert = removeMaxMinViews(controlsFrame, typeField, typeView);
        final AmpController.ValueFormat fmt = AmpController.ValueFormat.NUMBER;
        // Targets 2 and 3 get the same -50 offset as the Low and High sliders in buildControls,
        // and 0, 1 and 4 get plain sliders. Any other value adds nothing, even though the old
        // views were already removed above.
        switch (typeField.getValue()) {
            case 0:
            case 1:
                controlsFrame.addView(katana.createSlider(context, max, "Max"), indexToInsert);
                controlsFrame.addView(katana.createSlider(context, min, "Min"), indexToInsert);
                break;
            case 2: //low, shown with the same offset as its own slider
                controlsFrame.addView(katana.createSliderWithOffset(context, max, "Max", fmt, -50), indexToInsert);
                controlsFrame.addView(katana.createSliderWithOffset(context, min, "Min", fmt, -50), indexToInsert);
                break;
            case 3: //high, shown with the same offset as its own slider
                controlsFrame.addView(katana.createSliderWithOffset(context, max, "Max", fmt, -50), indexToInsert);
                controlsFrame.addView(katana.createSliderWithOffset(context, min, "Min", fmt, -50), indexToInsert);
                break;
            case 4:
                controlsFrame.addView(katana.createSlider(context, max, "Max"), indexToInsert);
                controlsFrame.addView(katana.createSlider(context, min, "Min"), indexToInsert);
                break;
        }
    }
}
