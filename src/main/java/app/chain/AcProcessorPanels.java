/*
 * Builds the Android control panel for a Katana amplifier's AC processor effect, plus the target
 * section that sets bounds on one of its parameters. addAcProcessorPanel lays out the effect's own
 * controls for a field prefix. addAcProcessorSection adds a selector over AcProcessorParam and
 * hands addMaxMinViews to followTarget as the callback that adds Max and Min controls for the
 * chosen parameter. Both paths use one frequency label table, so a middle frequency position shows
 * the same label wherever it appears.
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

public abstract class AcProcessorPanels extends ViewHelpers {
    /**
     * Replaces the Max and Min controls for the parameter chosen in target field f, at the index
     * removeMaxMinViews reports. If f lacks either companion field, it returns before touching the
     * view tree. Both views go in at the same index, so Min, added second, lands ahead of Max:
     * with indexToInsert 4, Max goes to 4, then Min takes 4 and pushes Max to 5.
     */
    public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup parent, PatchField f, View reference) {
        PatchField min = findMinParam(f);
        PatchField max = findMaxParam(f);
        if (min == null || max == null) return;

        int indexToInsert = removeMaxMinViews(parent, f, reference);

        ValueFormat format;
        // AcProcessorParam values depend on the model: 3 is MIDDLE_FREQ on KATANA_MK3 but TREBLE
        // elsewhere, so the same stored target can reach different cases.
        AcProcessorParam param = EnumIndexMapper.findByValue(AcProcessorParam.values(), f.getValue());
        switch (param) {
            case MIDDLE_FREQ:
                // Middle frequency bounds use the same list as the panel's Middle Freq selector,
                // so a bound and the control it limits share one position scale.
                String[] labels = frequencyLabels;
                parent.addView(amp.createStringSelector(context, max, "Max", labels), indexToInsert);
                parent.addView(amp.createStringSelector(context, min, "Min", labels), indexToInsert);
                break;

            case BASS:
            case MIDDLE:
            case TREBLE:
            case PRESENCE:
                // Tone bounds use the number format and -50 offset that addAcProcessorPanel gives
                // Bass, Middle, Treble and Presence, so Max and Min read on the same scale as the
                // control they limit.
                format = ValueFormat.NUMBER;
                parent.addView(amp.createSliderWithOffset(context, max, "Max", format, -50), indexToInsert);
                parent.addView(amp.createSliderWithOffset(context, min, "Min", format, -50), indexToInsert);
                break;

            default:
                // Preset and Level land here and get plain sliders, matching the plain Level
                // slider in the panel.
                parent.addView(amp.createSlider(context, max, "Max"), indexToInsert);
                parent.addView(amp.createSlider(context, min, "Min"), indexToInsert);
                break;
        }
    }

    /**
     * Returns the panel title after adding the controls. Each PatchField constant is resolved
     * against prefix, so the same layout can be bound to different field sets.
     */
    public static String addAcProcessorPanel(Context context, KatanaAmplifier amp, ViewGroup parent, SelectableItem item, String prefix) {
        parent.addView(amp.createStringSelector(context, PatchField.AC_PROCESSOR_TYPE.resolve(prefix), "Type", new String[] {
                "Small",
                "Medium",
                "Bright",
                "Power",
        }));
        ValueFormat format = ValueFormat.NUMBER;
        parent.addView(amp.createSliderWithOffset(context, PatchField.AC_PROCESSOR_BASS.resolve(prefix), "Bass", format, -50));
        parent.addView(amp.createSliderWithOffset(context, PatchField.AC_PROCESSOR_MIDDLE.resolve(prefix), "Middle", format, -50));
        parent.addView(amp.createSliderWithOffset(context, PatchField.AC_PROCESSOR_TREBLE.resolve(prefix), "Treble", format, -50));
        parent.addView(amp.createSliderWithOffset(context, PatchField.AC_PROCESSOR_PRESENCE.resolve(prefix), "Presence", format, -50));
        parent.addView(amp.createSlider(context, PatchField.AC_PROCESSOR_LEVEL.resolve(prefix), "Level"));
        // Middle Freq is added last, although MIDDLE_FREQ sits between Middle and Treble in the
        // MK3 numbering of AcProcessorParam.
        parent.addView(amp.createStringSelector(context, PatchField.AC_PROCESSOR_MIDDLE_FREQ.resolve(prefix), "Middle\nFreq", frequencyLabels));

        return "AC Processor";
    }

    /**
     * The target field comes from resolveTarget rather than resolve, unlike the panel fields. The
     * same resolved field feeds both the selector and followTarget, so the Max and Min controls
     * track this selector's choice.
     */
    public static void addAcProcessorSection(Context context, KatanaAmplifier amp, ViewGroup parent, String prefix) {
        PatchField f = PatchField.AC_PROCESSOR_TARGET.resolveTarget(prefix);
        parent.addView(amp.createSelector(context, f, "AC\nProcessor", AcProcessorParam.values()));
        followTarget(context, amp, parent, f, AcProcessorPanels::addMaxMinViews);
    }

    /**
     * Parameters the AC processor target can point at, each with a label and a number per model.
     * Other models number them in declaration order from 0 to 6. KATANA_MK3 puts Middle Freq at 3
     * and shifts Treble, Presence and Level up by one.
     */
    public enum AcProcessorParam implements ValueOption {
        PRESET("Preset", 0, 0),
        BASS("Bass", 1, 1),
        MIDDLE("Middle", 2, 2),
        TREBLE("Treble", 3, 4),
        PRESENCE("Presence", 4, 5),
        LEVEL("Level", 5, 6),
        MIDDLE_FREQ("Middle Freq", 6, 3);

        private String label;
        private int defaultValue;
        private int mk3Value;

        AcProcessorParam(String label, int defaultValue, int mk3Value) {
            this.label = label;
            this.defaultValue = defaultValue;
            this.mk3Value = mk3Value;
        }

        @Override
        public String getName() {
            return label;
        }

        /**
         * Only KATANA_MK3 gets the MK3 column; any other model gets the default column.
         */
        @Override
        public int getValueFor(AmpModel2 forModel) {
            switch (forModel) {
                case KATANA_MK3:
                    return mk3Value;
                default:
                    return defaultValue;
            }
        }

        /**
         * Reads the model from the app-wide amp controller on every call, so the result follows
         * whichever model the controller reports at that moment.
         */
        @Override
        public int getValue() {
            return getValueFor(BillingApp.getAmpController().getModelSpec());
        }

        @Override
        public void select() {

        }
    }

    /**
     * Twenty-eight labels from 20.0Hz to 10.0kHz in third-octave steps. Both selectors that use
     * this list show the same label for the same position, so reordering entries changes that for
     * both.
     */
    private static final String[] frequencyLabels = {
            "20.0Hz",
            "25.0Hz",
            "31.5Hz",
            "40.0Hz",
            "50.0Hz",
            "63.0Hz",
            "80.0Hz",
            "100Hz",
            "125Hz",
            "160Hz",
            "200Hz",
            "250Hz",
            "315Hz",
            "400Hz",
            "500Hz",
            "630Hz",
            "800Hz",
            "1.00kHz",
            "1.25kHz",
            "1.60kHz",
            "2.00kHz",
            "2.50kHz",
            "3.15kHz",
            "4.00kHz",
            "5.00kHz",
            "6.30kHz",
            "8.00kHz",
            "10.0kHz"
    };
}
