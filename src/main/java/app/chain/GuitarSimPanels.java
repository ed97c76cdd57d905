/*
 * Builds the guitar simulator effect panel and the target section that adds Max and Min controls
 * for a chosen simulator parameter. addGuitarSimPanel lays out the type selector and four controls
 * for a field prefix. addGuitarSimSection offers GuitarSimParam as choices and hands
 * addMaxMinViews to followTarget as its callback. GuitarSimParam numbers each parameter by the
 * current model, so the same target value can name different parameters on different models.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.mapping.EnumIndexMapper;
import app.mapping.ValueOption;
import com.melsatix.common.AmpController.ValueFormat;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class GuitarSimPanels extends ViewHelpers {
    /**
     * Returns early unless f has both min and max companion fields. Min is inserted after Max at
     * the same index, so it ends up ahead of Max.
     */
    public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup parent, PatchField f, View reference) {
        PatchField min = findMinParam(f);
        PatchField max = findMaxParam(f);
        if (min == null || max == null) return;

        int indexToInsert = removeMaxMinViews(parent, f, reference);

        ValueFormat format;

        // Numbering depends on the model: a target value of 1 is LOW on most models but BODY on
        // KATANA_MK3, so only on MK3 does it fall to the plain sliders.
        GuitarSimParam param = EnumIndexMapper.findByValue(GuitarSimParam.values(), f.getValue());
        switch (param) {
            case LOW:
            case HIGH:
                // Low and High bounds use the number format and -50 offset of the panel's Low and
                // High sliders, so bounds read on the same scale.
                format = ValueFormat.NUMBER;
                parent.addView(amp.createSliderWithOffset(context, max, "Max", format, -50), indexToInsert);
                parent.addView(amp.createSliderWithOffset(context, min, "Min", format, -50), indexToInsert);
                break;

            default:
                parent.addView(amp.createSlider(context, max, "Max"), indexToInsert);
                parent.addView(amp.createSlider(context, min, "Min"), indexToInsert);
                break;
        }
    }

    /**
     * Returns the panel title after adding controls bound to prefix. The eight type labels appear
     * in the order the selector shows them.
     */
    public static String addGuitarSimPanel(Context context, KatanaAmplifier amp, ViewGroup parent, SelectableItem item, String prefix) {
        parent.addView(amp.createStringSelector(context, PatchField.GUITAR_SIM_TYPE.resolve(prefix), "Type", new String[] {
                "S -> H",
                "H -> S",
                "H -> HF",
                "S -> Hollow",
                "H -> Hollow",
                "S -> AC",
                "H -> AC",
                "P -> AC",
        }));
        ValueFormat format = ValueFormat.NUMBER;
        parent.addView(amp.createSliderWithOffset(context, PatchField.GUITAR_SIM_LOW.resolve(prefix), "Low", format, -50));
        parent.addView(amp.createSliderWithOffset(context, PatchField.GUITAR_SIM_HIGH.resolve(prefix), "High", format, -50));
        parent.addView(amp.createSlider(context, PatchField.GUITAR_SIM_BODY.resolve(prefix), "Body"));
        parent.addView(amp.createSlider(context, PatchField.GUITAR_SIM_LEVEL.resolve(prefix), "Level"));

        return "Guitar Sim";
    }

    public static void addGuitarSimSection(Context context, KatanaAmplifier amp, ViewGroup parent, String prefix) {
        PatchField f = PatchField.GUITAR_SIM_TARGET.resolveTarget(prefix);
        parent.addView(amp.createSelector(context, f, "Guitar\nSim", GuitarSimParam.values()));
        followTarget(context, amp, parent, f, GuitarSimPanels::addMaxMinViews);
    }

    /**
     * On KATANA_MK3, Body moves to 1 and Low and High shift to 2 and 3. Other models number the
     * parameters in declaration order.
     */
    public enum GuitarSimParam implements ValueOption {
        PRESET("Preset", 0, 0),
        LOW("Low", 1, 2),
        HIGH("High", 2, 3),
        BODY("Body", 3, 1),
        LEVEL("Level", 4, 4);

        private String label;
        private int defaultValue;
        private int mk3Value;

        GuitarSimParam(String label, int defaultValue, int mk3Value) {
            this.label = label;
            this.defaultValue = defaultValue;
            this.mk3Value = mk3Value;
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public int getValueFor(AmpModel2 forModel) {
            switch (forModel) {
                case KATANA_MK3:
                    return mk3Value;
                default:
                    return defaultValue;
            }
        }

        @Override
        public int getValue() {
            return getValueFor(BillingApp.getAmpController().getModelSpec());
        }

        @Override
        public void select() {

        }
    }
}
