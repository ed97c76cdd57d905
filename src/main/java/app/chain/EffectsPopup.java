/*
 * Builds the effects-button assignment panel and returns its title. The layout depends on the amp
 * model: KATANA_MK1 inflates effects_popup, and any other model inflates effects_popup_mk2. Only
 * on MK1 are the booster/FX1 and delay/FX2 row groups tied to a spinner that switches between
 * them. Each slot (booster, FX1, delay, FX2, reverb mode, delay 2, reverb type) then gets its
 * three G/R/Y patch fields. MK3 takes these from indexed field arrays, and every other model uses
 * the Mk1 fields. Each selector view is bound to its field with an option list from BoosterPanel,
 * EffectRouter, DelayViews or ReverbPanel, and the finished view is added to the parent.
 */
package app.chain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.melsatix.common.AmpModel2;
import com.melsatix.common.ListItem;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;
import com.melsatix.katana.R;

import java.util.ArrayList;
import java.util.List;

public abstract class EffectsPopup {
    public static String createEffectsPopup(Context c, final KatanaAmplifier amp, ViewGroup parent, SelectableItem item) {
        // Inflate the view
        LayoutInflater inflater = LayoutInflater.from(c);
        // Inflating with a null root means the layout's own root layout parameters are not applied
        // here. The view is not attached until parent.addView at the end.
        View effectsPopupView = inflater.inflate(amp.getModelSpec() == AmpModel2.KATANA_MK1 ? R.layout.effects_popup : R.layout.effects_popup_mk2, null);
        // Each list holds the G, R and Y rows in that order. The booster list is paired against
        // the FX1 list, and later the delay list against the FX2 list, when the MK1 spinners are
        // built.
        List<View> boosterViews = new ArrayList<>();
        boosterViews.add(effectsPopupView.findViewById(R.id.effects_booster_g));
        boosterViews.add(effectsPopupView.findViewById(R.id.effects_booster_r));
        boosterViews.add(effectsPopupView.findViewById(R.id.effects_booster_y));
        List<View> fx1Views = new ArrayList<>();
        fx1Views.add(effectsPopupView.findViewById(R.id.effects_fx1_g));
        fx1Views.add(effectsPopupView.findViewById(R.id.effects_fx1_r));
        fx1Views.add(effectsPopupView.findViewById(R.id.effects_fx1_y));

        // This guard uses the same model test as the layout choice. The select spinners are looked
        // up and bound only when the MK1 layout was inflated.
        if (amp.getModelSpec() == AmpModel2.KATANA_MK1) {
            // Value 0 lists the booster rows first and value 1 lists the FX1 rows first. The same
            // two lists are swapped between the entries, so each choice names one group and its
            // counterpart.
            ListItem fxAssignments[] = new ListItem[] {
                new ListItem("Booster", 0, boosterViews, fx1Views),
                new ListItem("Mod", 1, fx1Views, boosterViews)
            };

            // Link the dropdown with the visibility of views switching between boosters and modulation
            Spinner fxSpinner = effectsPopupView.findViewById(R.id.effects_select_booster_mod);
            // The first null argument is passed straight through to bindSpinnerOptions. The
            // spinner is bound to boosterModSelect, so its value comes from the patch field.
            amp.bindSpinnerOptions(c, null, fxSpinner, PatchField.boosterModSelect, fxAssignments);
        }

        // For example, with MK3 the G/R/Y booster fields are elements 0, 1 and 2 of
        // boosterTypesMk3. With any other model, including one that loaded the mk2 layout, the Mk1
        // booster fields are used.
        PatchField gBooster, rBooster, yBooster;
        if (amp.getModelSpec() == AmpModel2.KATANA_MK3) {
            gBooster = PatchField.elementAt(PatchField.boosterTypesMk3, 0);
            rBooster = PatchField.elementAt(PatchField.boosterTypesMk3, 1);
            yBooster = PatchField.elementAt(PatchField.boosterTypesMk3, 2);
        }
        else {
            gBooster = PatchField.boosterTypeGMk1;
            rBooster = PatchField.boosterTypeRMk1;
            yBooster = PatchField.boosterTypeYMk1;
        }
        // The model is read once here for the option-list helpers. The later branch tests still
        // call getModelSpec directly.
        AmpModel2 model = amp.getModelSpec();
        // The booster type list comes from BoosterPanel.getAvailableTypes for the current model.
        // It is rebuilt for each of the three rows.
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_booster_type_g), gBooster, BoosterPanel.getAvailableTypes(model));
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_booster_type_r), rBooster, BoosterPanel.getAvailableTypes(model));
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_booster_type_y), yBooster, BoosterPanel.getAvailableTypes(model));

        PatchField gFx1, rFx1, yFx1;
        if (amp.getModelSpec() == AmpModel2.KATANA_MK3) {
            gFx1 = PatchField.elementAt(PatchField.fx1TypesMk3, 0);
            rFx1 = PatchField.elementAt(PatchField.fx1TypesMk3, 1);
            yFx1 = PatchField.elementAt(PatchField.fx1TypesMk3, 2);
        }
        else {
            gFx1 = PatchField.fx1TypeGMk1;
            rFx1 = PatchField.fx1TypeRMk1;
            yFx1 = PatchField.fx1TypeYMk1;
        }
        // FX1 and FX2 share EffectRouter.availableTypes. The boolean is false here and true for
        // the FX2 rows below, and that is the only difference between the two calls.
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_fx1_type_g), gFx1, EffectRouter.availableTypes(model, false));
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_fx1_type_r), rFx1, EffectRouter.availableTypes(model, false));
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_fx1_type_y), yFx1, EffectRouter.availableTypes(model, false));

        List<View> delayViews = new ArrayList<>();
        delayViews.add(effectsPopupView.findViewById(R.id.effects_delay_g));
        delayViews.add(effectsPopupView.findViewById(R.id.effects_delay_r));
        delayViews.add(effectsPopupView.findViewById(R.id.effects_delay_y));
        List<View> fx2Views = new ArrayList<>();
        fx2Views.add(effectsPopupView.findViewById(R.id.effects_fx2_g));
        fx2Views.add(effectsPopupView.findViewById(R.id.effects_fx2_r));
        fx2Views.add(effectsPopupView.findViewById(R.id.effects_fx2_y));

        // This is the second MK1-only spinner, built the same way as the booster/mod one. Value 0
        // leads with the delay rows and value 1 leads with the FX2 rows.
        if (amp.getModelSpec() == AmpModel2.KATANA_MK1) {
            ListItem delayAssignments[] = new ListItem[] {
                new ListItem("Delay", 0, delayViews, fx2Views),
                new ListItem("FX", 1, fx2Views, delayViews)
            };

            // Link the dropdown with the visibility of views switching between delay and fx2
            Spinner delaySpinner = effectsPopupView.findViewById(R.id.effects_select_delay_fx);
            amp.bindSpinnerOptions(c, null, delaySpinner, PatchField.delayFxSelect, delayAssignments);
        }

        PatchField gDelay, rDelay, yDelay;
        if (amp.getModelSpec() == AmpModel2.KATANA_MK3) {
            gDelay = PatchField.elementAt(PatchField.delayTypesMk3, 0);
            rDelay = PatchField.elementAt(PatchField.delayTypesMk3, 1);
            yDelay = PatchField.elementAt(PatchField.delayTypesMk3, 2);
        }
        else {
            gDelay = PatchField.delayTypeGMk1;
            rDelay = PatchField.delayTypeRMk1;
            yDelay = PatchField.delayTypeYMk1;
        }
        // The delay and delay 2 slots both take their choices from DelayViews.getDelayModes. Only
        // the bound fields differ.
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_delay_type_g), gDelay, DelayViews.getDelayModes());
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_delay_type_r), rDelay, DelayViews.getDelayModes());
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_delay_type_y), yDelay, DelayViews.getDelayModes());

        PatchField gFx2, rFx2, yFx2;
        if (amp.getModelSpec() == AmpModel2.KATANA_MK3) {
            gFx2 = PatchField.elementAt(PatchField.fx2TypesMk3, 0);
            rFx2 = PatchField.elementAt(PatchField.fx2TypesMk3, 1);
            yFx2 = PatchField.elementAt(PatchField.fx2TypesMk3, 2);
        }
        else {
            gFx2 = PatchField.fx2TypeGMk1;
            rFx2 = PatchField.fx2TypeRMk1;
            yFx2 = PatchField.fx2TypeYMk1;
        }
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_fx2_type_g), gFx2, EffectRouter.availableTypes(model, true));
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_fx2_type_r), rFx2, EffectRouter.availableTypes(model, true));
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_fx2_type_y), yFx2, EffectRouter.availableTypes(model, true));

        PatchField gReverb, rReverb, yReverb;
        if (amp.getModelSpec() == AmpModel2.KATANA_MK3) {
            gReverb = PatchField.elementAt(PatchField.reverbModesMk3, 0);
            rReverb = PatchField.elementAt(PatchField.reverbModesMk3, 1);
            yReverb = PatchField.elementAt(PatchField.reverbModesMk3, 2);
        }
        else {
            gReverb = PatchField.reverbModeGMk1;
            rReverb = PatchField.reverbModeRMk1;
            yReverb = PatchField.reverbModeYMk1;
        }
        // Reverb mode uses fixed labels rather than an option list. The three strings are passed
        // in the order Delay, Both, Reverb for every colour row.
        amp.bindStrings(c, effectsPopupView.findViewById(R.id.effects_reverb_mode_g), gReverb, new String[] { "Delay", "Both", "Reverb" });
        amp.bindStrings(c, effectsPopupView.findViewById(R.id.effects_reverb_mode_r), rReverb, new String[] { "Delay", "Both", "Reverb" });
        amp.bindStrings(c, effectsPopupView.findViewById(R.id.effects_reverb_mode_y), yReverb, new String[] { "Delay", "Both", "Reverb" });

        PatchField gDelay2, rDelay2, yDelay2;
        if (amp.getModelSpec() == AmpModel2.KATANA_MK3) {
            gDelay2 = PatchField.elementAt(PatchField.delay2TypesMk3, 0);
            rDelay2 = PatchField.elementAt(PatchField.delay2TypesMk3, 1);
            yDelay2 = PatchField.elementAt(PatchField.delay2TypesMk3, 2);
        }
        else {
            gDelay2 = PatchField.delay2TypeGMk1;
            rDelay2 = PatchField.delay2TypeRMk1;
            yDelay2 = PatchField.delay2TypeYMk1;
        }
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_delay2_type_g), gDelay2, DelayViews.getDelayModes());
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_delay2_type_r), rDelay2, DelayViews.getDelayModes());
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_delay2_type_y), yDelay2, DelayViews.getDelayModes());

        PatchField gReverbType, rReverbType, yReverbType;
        if (amp.getModelSpec() == AmpModel2.KATANA_MK3) {
            gReverbType = PatchField.elementAt(PatchField.reverbTypesMk3, 0);
            rReverbType = PatchField.elementAt(PatchField.reverbTypesMk3, 1);
            yReverbType = PatchField.elementAt(PatchField.reverbTypesMk3, 2);
        }
        else {
            gReverbType = PatchField.reverbTypeGMk1;
            rReverbType = PatchField.reverbTypeRMk1;
            yReverbType = PatchField.reverbTypeYMk1;
        }
        // The reverb type choices come from ReverbPanel.getTypes for all models. The field source
        // still follows the MK3 versus non-MK3 split.
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_reverb_type_g), gReverbType, ReverbPanel.getTypes());
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_reverb_type_r), rReverbType, ReverbPanel.getTypes());
        amp.bindOptions(c, effectsPopupView.findViewById(R.id.effects_reverb_type_y), yReverbType, ReverbPanel.getTypes());

        // The view is attached only after every binding is done, so all selectors already carry
        // their patch values when added.
        parent.addView(effectsPopupView);
        return "Effects Button Assignments";
    }
}
