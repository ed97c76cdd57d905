/*
 * Builds the delay editing pages for a Katana amplifier by adding control views to a parent
 * ViewGroup. DelayMode maps each delay type to the code a given amp model uses, and getDelayModes
 * picks which types to offer from the editor communication level. addDelayControls fills the page
 * for one delay block chosen by prefix and wires the tap and calculator buttons. addDelay2Controls
 * adds a target selector whose current index decides, through followTarget and addMaxMinViews,
 * which kind of Max/Min rows appear.
 */
package app.chain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpController;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.ControlParameter;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;
import com.melsatix.katana.R;
import app.mapping.ValueOption;

public abstract class DelayViews extends ViewHelpers {
   /**
    * Each delay type carries a display label and three model-specific codes, so the code sent
    * depends on the amp model in use.
    */
   public enum DelayMode implements ValueOption {
      DIGITAL("Digital", 0, 0, 0),
      PAN("Pan", 1, 1, 1),
      STEREO("Stereo", 2, 2, 2),
      REVERSE("Reverse", 6, 5, 5),
      ANALOG("Analog", 7, 3, 3),
      TAPE_ECHO("Tape Echo", 8, 4, 4),
      MODULATE("Modulate", 9, 6, 6),
      SDE_3000("SDE-3000", 10, 7, 7),
      ;

      private String label;
      private int defaultValue;
      private int mk3Value;
      private int goValue;

      DelayMode(String label, int defaultValue, int mk3Value, int goValue) {
         this.label = label;
         this.defaultValue = defaultValue;
         this.mk3Value = mk3Value;
         this.goValue = goValue;
      }

      @Override
      public void select() {
      }

      @Override
      public int getValueFor(AmpModel2 model) {
         // For example, REVERSE yields 5 on KATANA_MK3 or KATANA_GO and 6 on any other model,
         // while DIGITAL, PAN and STEREO yield the same code everywhere.
         return switch (model) {
            case KATANA_GO -> goValue;
            case KATANA_MK3 -> mk3Value;
            default -> defaultValue;
         };
      }

      @Override
      public String getName() {
         return label;
      }

      @Override
      public int getValue() {
         // Resolves the code for the model reported by the app-wide amp controller, not a model
         // passed in.
         return getValueFor(BillingApp.getAmpController().getModelSpec());
      }
   }

   /**
    * Rebuilds the Max and Min rows under the target selector, picking the control type from the
    * selector's current index; it does nothing when the field lacks matching _MAX and _MIN fields.
    */
   public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup parent, PatchField field, View reference) {
      PatchField minParam = findMinParam(field);
      PatchField maxParam = findMaxParam(field);
      if (minParam != null && maxParam != null) {
         int pos = removeMaxMinViews(parent, field, reference);
         // The kind of Max/Min control depends on the parameter selected in the field
         switch (field.getValue()) {
            case 0:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
               // Both rows go in at the same index, so Min pushes Max down and ends up above it.
               parent.addView(amp.createSlider(context, maxParam, "Max"), pos);
               parent.addView(amp.createSlider(context, minParam, "Min"), pos);
               break;
            case 1:
               // Index 1 is Delay Time in addDelay2Controls, so its bounds are shown in
               // milliseconds.
               AmpController.ValueFormat ms = AmpController.ValueFormat.MILLISECONDS;
               parent.addView(amp.createSliderWithFormat(context, maxParam, "Max", ms), pos);
               parent.addView(amp.createSliderWithFormat(context, minParam, "Min", ms), pos);
               break;
            case 3:
               // Index 3 is High Cut, so its bounds use the same labels as the High Cut selector.
               String[] labels = ViewHelpers.highCutLabels;
               parent.addView(amp.createStringSelector(context, maxParam, "Max", labels), pos);
               parent.addView(amp.createStringSelector(context, minParam, "Min", labels), pos);
               break;
         }
      }
   }

   /**
    * Adds the controls for one delay block, taking its fields from templates resolved with prefix,
    * and returns the page title.
    */
   public static String addDelayControls(Context context, KatanaAmplifier amp, String prefix, ViewGroup parent, SelectableItem delayMode) {
      PatchField delayTimeField = (PatchField.delayTimeTemplate).forPrefix(prefix);
      parent.addView(amp.createSliderWithFormat(context, delayTimeField, "Delay\nTime", AmpController.ValueFormat.MILLISECONDS));
      AmpControl tapDelayTime = null;
      // KATANA_GO gets no tap control; "DELAY" uses the first delay tap switch, and any other
      // prefix uses the second one except on KATANA_MK1, where it stays null.
      if (amp.getModelSpec() != AmpModel2.KATANA_GO) {
         if (prefix.equals("DELAY")) {
            tapDelayTime = ControlParameter.SW_DELAY_TAP;
         } else if (amp.getModelSpec() != AmpModel2.KATANA_MK1) {
            tapDelayTime = ControlParameter.SW_DELAY2_TAP;
         }
      }

      View innerLayout = LayoutInflater.from(context).inflate(R.layout.tap_button, null);
      Button tapButton = innerLayout.findViewById(R.id.button_tap);
      if (tapDelayTime == null) {
         tapButton.setVisibility(View.GONE);
      } else {
         // A final copy is needed because tapDelayTime is reassigned above, and the anonymous
         // listener can only capture effectively final locals.
         final AmpControl tapControl = tapDelayTime;
         tapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               amp.setParameterNoSync(tapControl, 0);
            }
         });
      }

      Button calcButton = innerLayout.findViewById(R.id.button_calculate);
      // The calculator writes its result into delayTimeField, the same field the Delay Time slider
      // above edits.
      calcButton.setOnClickListener(new CalcClickListener(context, amp, delayTimeField));
      parent.addView(innerLayout);
      parent.addView(amp.createSlider(context, (PatchField.feedbackTemplate).forPrefix(prefix), "Feedback"));
      // SDE_3000 omits High Cut; its own block below adds a Range selector.
      if (delayMode != DelayMode.SDE_3000) {
         parent.addView(amp.createStringSelector(context, (PatchField.highCutTemplate).forPrefix(prefix), "High\nCut", highCutLabels));
      }

      parent.addView(amp.createSlider(context, (PatchField.effectLevelTemplate).forPrefix(prefix), "Effect\nLevel"));
      parent.addView(amp.createSlider(context, (PatchField.directMixTemplate).forPrefix(prefix), "Direct\nMix"));
      // The cast throws ClassCastException if delayMode is not a DelayMode; modes other than the
      // three listed add no further controls.
      switch ((DelayMode) delayMode) {
         case PAN:
            parent.addView(amp.createSliderWithFormat(context, (PatchField.tapTimeTemplate).forPrefix(prefix), "Tap\nTime", AmpController.ValueFormat.PERCENT));
            break;
         case MODULATE:
            parent.addView(amp.createSlider(context, (PatchField.modRateTemplate).forPrefix(prefix), "Mod\nRate"));
            parent.addView(amp.createSlider(context, (PatchField.modDepthTemplate).forPrefix(prefix), "Mod\nDepth"));
            break;
         case SDE_3000:
            parent.addView(amp.createSwitch(context, (PatchField.modSwitchTemplate).forPrefix(prefix), "Mod\nSW"));
            parent.addView(amp.createSlider(context, (PatchField.modRateTemplate).forPrefix(prefix), "Mod\nRate"));
            parent.addView(amp.createSlider(context, (PatchField.modDepthTemplate).forPrefix(prefix), "Mod\nDepth"));
            parent.addView(amp.createSwitch(context, (PatchField.filterTemplate).forPrefix(prefix), "Filter"));
            parent.addView(amp.createStringSelector(context, (PatchField.rangeTemplate).forPrefix(prefix), "Range", new String[]{"8kHz", "17kHz"}));
            parent.addView(amp.createStringSelector(context, (PatchField.delayPhaseTemplate).forPrefix(prefix), "Delay\nPhase", new String[]{"Normal", "Inverse"}));
            parent.addView(amp.createStringSelector(context, (PatchField.feedbackPhaseTemplate).forPrefix(prefix), "Feedback\nPhase", new String[]{"Normal", "Inverse"}));
      }

      // For example, prefix "DELAY" with TAPE_ECHO gives "Delay: Tape Echo", and any other prefix
      // gives "Delay 2: Tape Echo".
      return (prefix.equals("DELAY") ? "Delay" : "Delay 2") + ": " + delayMode.getName();
   }

   public static DelayMode[] getDelayModes() {
      // From level 5 up, all eight types are offered; below it, PAN and STEREO are left out. In
      // both lists REVERSE follows TAPE_ECHO, unlike the declaration order.
      if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 5) {
         return new DelayMode[]{DelayMode.DIGITAL, DelayMode.PAN, DelayMode.STEREO, DelayMode.ANALOG, DelayMode.TAPE_ECHO, DelayMode.REVERSE, DelayMode.MODULATE, DelayMode.SDE_3000};
      } else {
         return new DelayMode[]{DelayMode.DIGITAL, DelayMode.ANALOG, DelayMode.TAPE_ECHO, DelayMode.REVERSE, DelayMode.MODULATE, DelayMode.SDE_3000};
      }
   }

   public static void addDelay2Controls(Context context, KatanaAmplifier amp, ViewGroup parent, String prefix) {
      PatchField field = PatchField.delayPresetTemplate.resolve(prefix);
      // The selector's index is the value addMaxMinViews switches on, so label 1 (Delay Time) and
      // label 3 (High Cut) line up with its millisecond and label-selector cases.
      parent.addView(amp.createStringSelector(context, field, "Delay\nDelay2", new String[]{
              "Preset", "Delay Time", "Feedback", "High Cut",
              "Effect Level", "Direct Mix", "Mod Rate", "Mod Depth"
      }));
      // This must follow the addView above, because followTarget takes the last child of parent as
      // the selector row.
      followTarget(context, amp, parent, field, DelayViews::addMaxMinViews);
   }
}
