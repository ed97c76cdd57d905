/*
 * Builds the flanger controls for one patch slot and the flanger assign panel for a controller.
 * The assign panel offers every FlangerParam as a target and hands addMaxMinViews to followTarget.
 * addMaxMinViews inserts Max and Min views for the chosen target: string selectors over the shared
 * low cut list for Low Cut, and sliders for any other target. FlangerParam codes depend on the
 * connected amp model, which is read through BillingApp.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;
import app.mapping.EnumIndexMapper;
import app.mapping.ValueOption;

public abstract class FlangerControls extends ViewHelpers
{
    /**
     * Eleven labels by index, 0 being FLAT and 10 being 800Hz. They are shared by the Low Cut
     * selector and by Max and Min when the target is Low Cut, so all three show the same scale.
     */
    private static final String[] lowCutFrequencies = new String[]{
            "FLAT",
            "55Hz",
            "110Hz",
            "165Hz",
            "200Hz",
            "280Hz",
            "340Hz",
            "400Hz",
            "500Hz",
            "630Hz",
            "800Hz",
    };

    /**
     * Flanger assign targets whose codes match on all models except EFFECT_LEVEL and LOW_CUT,
     * which swap: 5 and 6 by default, 6 and 5 on KATANA_MK3.
     */
    public enum FlangerParam implements ValueOption
    {
        PRESET( "Preset", 0x0000, 0x0000),
        RATE( "Rate", 0x0001, 0x0001),
        DEPTH( "Depth", 0x0002, 0x0002),
        RESO( "Reso", 0x0003, 0x0003),
        MANUAL( "Manual", 0x0004, 0x0004),
        EFFECT_LEVEL( "Effect Level", 0x0005, 0x0006),
        LOW_CUT( "Low Cut", 0x0006, 0x0005),
        DIRECT_MIX( "Direct Mix", 0x0007, 0x0007),
        ;

        private String label;
        private int katanaMk3Value;
        private int defaultValue;

        /**
         * Same argument order as AssignType: the middle number is the default code and the last is
         * the KATANA_MK3 code.
         */
        FlangerParam( String label, int defaultValue, int katanaMk3Value )
        {
            this.label = label;
            this.defaultValue = defaultValue;
            this.katanaMk3Value = katanaMk3Value;
        }

        @Override
        public String getName()
        {
            return label;
        }

        @Override
        public int getValueFor( AmpModel2 ampModel2 )
        {
            switch (ampModel2)
            {
                case KATANA_MK3:
                    return katanaMk3Value;
                default:
                    return defaultValue;
            }

        }

        @Override
        public int getValue()
        {
            // Reads the model on each call, so which constant a given code names can change with
            // the connected amp.
            return getValueFor(BillingApp.getAmpController().getModelSpec());
        }

        @Override
        public void select()
        {
        }
    }

    public static void addMaxMinViews( Context context, KatanaAmplifier katanaAmplifier2, ViewGroup parentLayout, PatchField patchField, View view )
    {
        // Both fields must be found for anything to change; if either is null the layout is left
        // as it is and nothing is inserted.
        PatchField minPatchField = findMinParam(patchField);
        PatchField maxPatchField = findMaxParam(patchField);

        if ((minPatchField != null) && (maxPatchField != null))
        {
            // The returned index is the insert position for both new views below.
            int index = removeMaxMinViews( parentLayout, patchField, view );

            // Maps the target's code back to a FlangerParam under the current model's numbering:
            // code 5 is LOW_CUT on KATANA_MK3 but EFFECT_LEVEL elsewhere, and that decides between
            // selectors and sliders.
            FlangerParam flangerParam = EnumIndexMapper.findByValue(FlangerParam.values(), patchField.getValue());

            switch( flangerParam )
            {
                case LOW_CUT:
                    // Max is added first and Min is then inserted at the same index, pushing Max
                    // one place down, so Min appears above Max; with index 3, Min ends at 3 and
                    // Max at 4.
                    parentLayout.addView(katanaAmplifier2.createStringSelector(context, maxPatchField, "Max", lowCutFrequencies), index);
                    parentLayout.addView(katanaAmplifier2.createStringSelector(context, minPatchField, "Min", lowCutFrequencies), index);
                    break;
                case PRESET:
                case RESO:
                case MANUAL:
                case EFFECT_LEVEL:
                case RATE:
                case DEPTH:
                case DIRECT_MIX:
                // Every other target, listed or not, gets sliders in the same Min-above-Max order.
                default:
                    parentLayout.addView(katanaAmplifier2.createSlider(context, maxPatchField, "Max"), index);
                    parentLayout.addView(katanaAmplifier2.createSlider(context, minPatchField, "Min"), index);
                    break;
            }
        }
    }


    /**
     * Add flanger controls to provided parentLayout using provided controlChar.
     */
    public static String addFlangerControls(Context context, KatanaAmplifier katanaAmplifier2, ViewGroup parentLayout, SelectableItem item, String controlChar)
    {
        // Fields come from forPatch with controlChar, unlike the assign panel below, which uses
        // forController.
        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_RATE.forPatch(controlChar), "Rate"));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_DEPTH.forPatch(controlChar), "Depth" ));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_RESO.forPatch(controlChar), "Reso"));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_MANUAL.forPatch(controlChar), "Manual"));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_EFFECT_LEVEL.forPatch(controlChar), "Effect\nLevel"));

        parentLayout.addView(katanaAmplifier2.createStringSelector(context, PatchField.FLANGER_LOW_CUT.forPatch(controlChar), "Low\nCut", lowCutFrequencies));

        parentLayout.addView(katanaAmplifier2.createSlider(context, PatchField.FLANGER_DIRECT_MIX.forPatch(controlChar), "Direct\nMix"));

        return "Flanger";
    }

    /**
     * Add flanger panel to provided parentLayout using provided controlChar.
     */
    public static void addFlangerPanel(Context context, KatanaAmplifier katanaAmplifier2, ViewGroup parentLayout, String controlChar )
    {
        // The same field is shown by the selector and handed to followTarget, so both work from
        // one target.
        final PatchField flangerTypePatchField = PatchField.FLANGER_ASSIGN_TARGET.forController(controlChar);
        // The selector lists every FlangerParam in declaration order.
        parentLayout.addView(katanaAmplifier2.createSelector(context, flangerTypePatchField, "Flanger", FlangerParam.values()));
        followTarget( context, katanaAmplifier2, parentLayout, flangerTypePatchField, FlangerControls::addMaxMinViews );
    }

}
