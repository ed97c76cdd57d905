/*
 * Shared helpers for the effect pages: label arrays for string selectors, lookup of a field's
 * _MAX/_MIN companions, and the follow-the-target mechanism. followTarget builds Max/Min rows once
 * and reruns a section's builder whenever the target field changes. Each builder removes the old
 * pair with removeMaxMinViews and inserts new rows at the index it returns.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melsatix.common.ValueChangeListener;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class ViewHelpers {
   public static final String[] onOffLabels = new String[]{"Off", "On"};
   public static final String[] bassFrequencyLabels = new String[]{"Flat", "20.0Hz", "25.0Hz", "31.5Hz", "40.0Hz", "50.0Hz", "63.0Hz", "80.0Hz", "100Hz", "125Hz", "160Hz", "200Hz", "250Hz", "315Hz", "400Hz", "500Hz", "630Hz", "800Hz"};
   /**
    * Fifteen entries ending in Flat, used by the delay and solo High Cut selectors and the delay
    * Max/Min selectors.
    */
   public static final String[] highCutLabels = new String[]{"630Hz", "800Hz", "1.00kHz", "1.25kHz", "1.60kHz", "2.00kHz", "2.50kHz", "3.15kHz", "4.00kHz", "5.00kHz", "6.30kHz", "8.00kHz", "10.0kHz", "12.5kHz", "Flat"};
   public static final String[] midFrequencyLabels = new String[]{"20.0Hz", "25.0Hz", "31.5Hz", "40.0Hz", "50.0Hz", "63.0Hz", "80.0Hz", "100Hz", "125Hz", "160Hz", "200Hz", "250Hz", "315Hz", "400Hz", "500Hz", "630Hz", "800Hz", "1.00kHz", "1.25kHz", "1.60kHz", "2.00kHz", "2.50kHz", "3.15kHz", "4.00kHz", "5.00kHz", "6.30kHz", "8.00kHz", "10.0kHz"};
   public static final String[] midQLabels = new String[]{"0.5", "1", "2", "4", "8", "16"};

   protected static PatchField findMaxParam(PatchField param) {
      try {
         // The name is the field's string form plus "_MAX"; a failed lookup surfaces as
         // IndexOutOfBoundsException, which becomes null so callers skip the Max/Min rows.
         return PatchField.fromName(param + "_MAX");
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   protected static PatchField findMinParam(PatchField param) {
      try {
         return PatchField.fromName(param + "_MIN");
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   // Removes the two views following the reference's row and returns where new ones go
   protected static int removeMaxMinViews(ViewGroup parent, PatchField param, View reference) {
      // A null reference means the first build, so new rows are appended.
      if (reference == null) {
         return parent.getChildCount();
      } else {
         // reference is a child of the target row, so its parent is the row itself, and the
         // Max/Min pair sits right after it.
         int pos = parent.indexOfChild((View) reference.getParent());
         if (pos == -1) {
            // Callers pass this to addView, which treats -1 as append.
            return -1;
         } else {
            ++pos ;
            parent.removeViewAt(pos);
            // The second removal uses the same index because the first shifts the next row down;
            // for example, a row at 2 loses children 3 and 4.
            parent.removeViewAt(pos);
            return pos;
         }
      }
   }

   /** A section's addMaxMinViews. */
   protected interface MaxMinBuilder {
      void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup parent, PatchField field, View reference);
   }

   /**
    * Adds the Max/Min rows under the target row last added to parent, and rebuilds them whenever
    * the target changes, while that row is still in parent.
    */
   protected static void followTarget(final Context context, final KatanaAmplifier amp, final ViewGroup parent, final PatchField field, final MaxMinBuilder builder) {
      // This is read before any Max/Min rows exist, so the caller must add the target row
      // immediately before calling.
      final ViewGroup row = (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
      builder.addMaxMinViews(context, amp, parent, field, null);
      field.addValueListener(row, new ValueChangeListener() {
         @Override
         public void onValueChanged(boolean fromAmplifier) {
            // Skips the rebuild once the row is no longer a child of parent.
            if (row.getParent() == parent) {
               // Passing the row's first child lets removeMaxMinViews recover the row's index
               // through getParent.
               builder.addMaxMinViews(context, amp, parent, field, row.getChildAt(0));
            }
         }
      });
   }

   public static void addMaxMinViews(Context context, KatanaAmplifier amp, ViewGroup parent, PatchField field, View reference) {
      PatchField minParam = findMinParam(field);
      PatchField maxParam = findMaxParam(field);
      if (minParam != null && maxParam != null) {
         int pos = removeMaxMinViews(parent, field, reference);
         parent.addView(amp.createSlider(context, maxParam, "Max"), pos);
         // For example, at pos 4, Max is placed at 4, then Min at 4 moves Max to 5.
         parent.addView(amp.createSlider(context, minParam, "Min"), pos);
      }
   }
}
