/*
 * Builds the enhancer controls for one effect slot and returns the section title. There are
 * sliders for sensitivity and for the low and high bands, and each band is followed by a selector
 * that picks its frequency from a fixed label list.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;

public abstract class EnhancerPanel extends ViewHelpers {
    /**
     * Frequency labels in ascending order: seven choices for the low band, from 31.5Hz to 125Hz,
     * and eleven for the high band, from 800Hz to 8.00kHz. Both arrays are public.
     */
    public static final String[] lowFrequencies = new String[]{"31.5Hz", "40.0Hz", "50.0Hz", "63.0Hz", "80.0Hz", "100Hz", "125Hz"};
    public static final String[] highFrequencies = new String[]{"800Hz", "1.00kHz", "1.25kHz", "1.60kHz", "2.00kHz", "2.50kHz", "3.15kHz", "4.00kHz", "5.00kHz", "6.30kHz", "8.00kHz"};

    public EnhancerPanel() {
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        View v = amp.createSlider(ctx, PatchField.ENHANCER_SENS.forSlot(hint), "Sens");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.ENHANCER_LOW.forSlot(hint), "Low");
        chain.addView(v);
        v = amp.createStringSelector(ctx, PatchField.ENHANCER_LOW_FREQ.forSlot(hint), "Low\nFreq", lowFrequencies);
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.ENHANCER_HIGH.forSlot(hint), "High");
        chain.addView(v);
        v = amp.createStringSelector(ctx, PatchField.ENHANCER_HIGH_FREQ.forSlot(hint), "High\nFreq", highFrequencies);
        chain.addView(v);
        return "Enhancer";
    }
}
