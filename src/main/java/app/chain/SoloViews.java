/*
 * Adds the Solo controls for the amplifier to a parent view and returns the page title. A Level
 * slider is always shown, while EQ and the other options need editor communication level 8 or
 * above. The delay-style controls are added only on the Artist MK2 and MK3 models and their heads.
 * Templates are used as they are, with no prefix resolution.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;

import com.melsatix.common.AmpController;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.ControlParameter;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class SoloViews {
   public static String addSoloControls(Context context, KatanaAmplifier amp, ViewGroup parent, SelectableItem mode) {
      parent.addView(amp.createSlider(context, PatchField.soloLevelTemplate, "Level"));
      // Below level 8 the page holds only the Level slider.
      if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 8) {
         parent.addView(amp.createSwitch(context, PatchField.eqTemplate, "EQ"));
         parent.addView(amp.createStringSelector(context, PatchField.positionTemplate, "Position", new String[]{"Amp In", "Amp Out"}));
         // Low Cut reuses the bass frequency labels, whose first entry is Flat.
         parent.addView(amp.createStringSelector(context, PatchField.lowCutTemplate, "Low Cut", ViewHelpers.bassFrequencyLabels));
         // The four gain and level sliders below share this format and the same -24 offset.
         AmpController.ValueFormat valueFormat = AmpController.ValueFormat.DB_DIV_2;
         parent.addView(amp.createSliderWithOffset(context, PatchField.lowGainTemplate, "Low Gain", valueFormat, -24));
         parent.addView(amp.createStringSelector(context, PatchField.midFreqTemplate, "Mid Freq", ViewHelpers.midFrequencyLabels));
         parent.addView(amp.createStringSelector(context, PatchField.midQTemplate, "Mid Q", ViewHelpers.midQLabels));
         parent.addView(amp.createSliderWithOffset(context, PatchField.midGainTemplate, "Mid Gain", valueFormat, -24));
         parent.addView(amp.createStringSelector(context, PatchField.soloHighCutTemplate, "High Cut", ViewHelpers.highCutLabels));
         parent.addView(amp.createSliderWithOffset(context, PatchField.highGainTemplate, "High Gain", valueFormat, -24));
         parent.addView(amp.createSliderWithOffset(context, PatchField.outputLevelTemplate, "Level", valueFormat, -24));
         // Switches on getModel rather than getModelSpec, so head and combo variants are listed
         // one by one; any other model gets no delay controls.
         switch (amp.getModel()) {
            case KATANA_ARTIST_MK2:
            case KATANA_ARTIST_MK2_HEAD:
            case KATANA_ARTIST_MK3:
            case KATANA_ARTIST_MK3_HEAD:
               parent.addView(amp.createSwitch(context, PatchField.delaySwitchTemplate, "Delay"));
               // These delay controls use their own solo templates, not the prefixed delay
               // templates from DelayViews.
               parent.addView(amp.createSliderWithFormat(context, PatchField.soloDelayTimeTemplate, "Delay\nTime", AmpController.ValueFormat.MILLISECONDS));
               parent.addView(amp.createSlider(context, PatchField.soloFeedbackTemplate, "Feedback"));
               parent.addView(amp.createSwitch(context, PatchField.carryoverTemplate, "Carryover"));
               parent.addView(amp.createSlider(context, PatchField.soloEffectLevelTemplate, "Effect\nLevel"));
               parent.addView(amp.createSlider(context, PatchField.soloDirectMixTemplate, "Direct\nMix"));
               parent.addView(amp.createStringSelector(context, PatchField.soloFilterTemplate, "Filter", new String[]{"Off", "Analog", "Tape Echo"}));
               parent.addView(amp.createStringSelector(context, PatchField.fxHighCutTemplate, "High Cut", ViewHelpers.highCutLabels));
               parent.addView(amp.createSwitch(context, PatchField.soloModSwitchTemplate, "Mod"));
               parent.addView(amp.createSlider(context, PatchField.soloModRateTemplate, "Mod\nRate"));
               parent.addView(amp.createSlider(context, PatchField.soloModDepthTemplate, "Mod\nDepth"));
         }
      }

      // The title is "Solo" whatever was added.
      return "Solo";
   }
}
