/*
 * Takes the value returned by the delay calculator dialog, caps it, and writes it to the owning
 * listener's control on that listener's amplifier.
 */
package app.chain;

import androidx.core.util.Consumer;

class DelayTimeCallback implements Consumer {
   final CalcClickListener owner;

   DelayTimeCallback(CalcClickListener clickListener) {
      this.owner = clickListener;
   }

   public void applyClampedValue(Integer i) {
      // Delay time is limited to 2000 ms
      Integer value = i;
      // For example, 2500 becomes 2000, while 750 passes through unchanged.
      if (i > 2000) {
         value = 2000;
      }

      this.owner.amp.applyControlValue(this.owner.control, value, false, true);
   }

   @Override
   public void accept(Object o) {
      applyClampedValue((Integer) o);
   }
}
