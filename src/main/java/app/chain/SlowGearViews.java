/*
 * Builds the Slow Gear editing views: a page of sensitivity, rise time and level sliders for a
 * prefixed block, and a page whose target selector drives Max/Min rows through followTarget.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class SlowGearViews extends ViewHelpers {
   /**
    * Matches the MaxMinBuilder signature so it can be passed as a method reference; it adds only
    * the two generic sliders.
    */
   public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup parent, PatchField field, View reference) {
      ViewHelpers.addMaxMinViews(context, amp, parent, field, reference);
   }

   public static String addSlowGearControls(Context context, KatanaAmplifier amp, ViewGroup parent, SelectableItem mode, String prefix) {
      parent.addView(amp.createSlider(context, (PatchField.sensTemplate).forPrefix(prefix), "Sens"));
      parent.addView(amp.createSlider(context, (PatchField.riseTimeTemplate).forPrefix(prefix), "Rise\nTime"));
      parent.addView(amp.createSlider(context, (PatchField.levelTemplate).forPrefix(prefix), "Level"));
      return "Slow Gear";
   }

   public static void addSlowGearPage(Context context, KatanaAmplifier amp, ViewGroup parent, String prefix) {
      PatchField presetField = (PatchField.slowGearPresetTemplate).resolve(prefix);
      // This must directly precede followTarget, which takes this last-added row as the target
      // selector.
      parent.addView(amp.createStringSelector(context, presetField, "Slow\nGear", new String[]{"Preset", "Sens", "Rise Time", "Level"}));
      followTarget(context, amp, parent, presetField, SlowGearViews::addMaxMinViews);
   }
}
