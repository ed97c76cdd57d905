/*
 * Opens the BPM dialog when the delay calculator button is tapped. It passes itself to a
 * DelayTimeCallback, which reads the stored amplifier and control to apply the dialog's result.
 */
package app.chain;

import android.content.Context;
import android.view.View;

import com.melsatix.common.AmpControl;
import com.melsatix.common.DialogUtils;
import com.melsatix.katana.KatanaAmplifier;

class CalcClickListener implements View.OnClickListener {
   final Context context;
   final KatanaAmplifier amp;
   final AmpControl control;

   CalcClickListener(Context context, KatanaAmplifier amp, AmpControl control) {
      this.context = context;
      this.amp = amp;
      this.control = control;
   }

   @Override
   public void onClick(View v) {
      DialogUtils.showBpmDialog(this.context, "Delay Calculator", new DelayTimeCallback(this));
   }
}
