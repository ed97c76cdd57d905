/*
 * Builds the graphic equaliser panel, with ten band sliders, a Level slider and a button that
 * centres every control, plus the target section that bounds one of them. buildGraphicEq takes a
 * controller and an ordered control array, so any control set with the same eleven-entry layout
 * can reuse it. addGraphicEqPanel supplies the patch fields for a prefix. addGraphicEqSection adds
 * a target selector and hands addMaxMinViews to followTarget as the callback for Max and Min
 * sliders.
 */
package app.chain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatix.common.AmpController;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.AmpControl;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;
import com.melsatix.katana.R;

public abstract class GraphicEqPanels extends ViewHelpers {
    /**
     * Inflates the graphic_eq layout, fills its controls container and appends the result to
     * container. allControls must hold at least eleven entries in band order, 31Hz first and Level
     * at index 10. A shorter array throws ArrayIndexOutOfBoundsException before anything is
     * attached.
     */
    public static void buildGraphicEq(Context context, AmpController controller, ViewGroup container, AmpControl[] allControls, boolean oneDbStep) {
        ValueFormat format;
        int offset;
        if (oneDbStep) {
            format = ValueFormat.DB_DIV_2;
            offset = -24;
        } else {
            format = ValueFormat.DB;
            offset = -20;
        }

        // Inflated with no root, so the view joins the hierarchy only through the addView at the
        // end, after the listener is set.
        View fxView = LayoutInflater.from(context).inflate(R.layout.graphic_eq, null);
        ViewGroup controlsContainer = fxView.findViewById(R.id.graphic_eq_controls);

        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[0], "31Hz", format, offset, true));
        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[1], "62Hz", format, offset, true));
        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[2], "125Hz", format, offset, true));
        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[3], "250Hz", format, offset, true));
        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[4], "500Hz", format, offset, true));

        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[5], "1kHz", format, offset, true));
        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[6], "2kHz", format, offset, true));
        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[7], "4kHz", format, offset, true));
        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[8], "8kHz", format, offset, true));
        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[9], "16kHz", format, offset, true));

        controlsContainer.addView(controller.createSliderShowingValue(context, allControls[10], "Level", format, offset, true));

        // Flat: move every control to the middle of its range
        fxView.findViewById(R.id.graphic_eq_flat_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (AmpControl control : allControls) {
                    // The integer midpoint drops the remainder: a range of 0 to 40 gives 20, and 0
                    // to 41 also gives 20. The loop runs over the whole array, so Level is centred
                    // too, and any entry past index 10 is reset even though it has no slider.
                    int center = (control.getMaxValue() + control.getMinValue()) / 2;
                    controller.applyControlValue(control, center, false, true);
                }
            }
        });

        container.addView(fxView);
    }

    public static String addGraphicEqPanel(Context context, KatanaAmplifier amp, ViewGroup parent, SelectableItem item, String prefix) {
        // Passes false for oneDbStep, so these sliders use ValueFormat.DB with the -20 offset. The
        // array order must follow the label order in buildGraphicEq.
        buildGraphicEq(context, amp, parent, new AmpControl[] {
                PatchField.GRAPHIC_EQ_31HZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_62HZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_125HZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_250HZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_500HZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_1KHZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_2KHZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_4KHZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_8KHZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_16KHZ.resolve(prefix),
                PatchField.GRAPHIC_EQ_LEVEL.resolve(prefix),
        }, false);
        return "Graphic EQ";
    }

    /**
     * Returns early unless f has both min and max companion fields. Min is added after Max at the
     * same index, so it ends up ahead of Max.
     */
    public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup parent, PatchField f, View reference) {
        PatchField min = findMinParam(f);
        PatchField max = findMaxParam(f);
        if (min == null || max == null) return;

        int indexToInsert = removeMaxMinViews(parent, f, reference);

        ValueFormat format;

        // Value 0 corresponds to Preset, the first label in addGraphicEqSection's selector, and
        // gets plain sliders. Any band or Level target gets dB sliders ranging from -20 to 20, in
        // step with the -20 offset the panel uses.
        if (f.getValue() != 0) {
            format = ValueFormat.DB;
            parent.addView(amp.createSliderWithRange(context, max, "Max", format, -20, 20), indexToInsert);
            parent.addView(amp.createSliderWithRange(context, min, "Min", format, -20, 20), indexToInsert);
        } else {
            parent.addView(amp.createSlider(context, max, "Max"), indexToInsert);
            parent.addView(amp.createSlider(context, min, "Min"), indexToInsert);
        }
    }

    public static void addGraphicEqSection(Context context, KatanaAmplifier amp, ViewGroup parent, String prefix) {
        PatchField f = PatchField.GRAPHIC_EQ_TARGET.resolveTarget(prefix);
        // Twelve labels: Preset, the ten bands in the same order as buildGraphicEq, then Level.
        parent.addView(amp.createStringSelector(context, f, "Graphic\nEQ", new String[] {
                "Preset",
                "31 Hz",
                "62 Hz",
                "125 Hz",
                "250 Hz",
                "500 Hz",
                "1 kHz",
                "2 kHz",
                "4 kHz",
                "8 kHz",
                "16 kHz",
                "Level",
        }));
        followTarget(context, amp, parent, f, GraphicEqPanels::addMaxMinViews);
    }
}
