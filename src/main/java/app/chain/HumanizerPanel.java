/*
 * Builds the humanizer section for one effect slot. addControls adds mode and vowel selectors and
 * five sliders. addPanel adds a target selector filled from HumanizerParam, whose number for each
 * target depends on the amp model. The selector's field and the generic ViewHelpers Max/Min
 * builder are then handed to followTarget.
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
import app.mapping.ValueOption;

public abstract class HumanizerPanel extends ViewHelpers {
    public HumanizerPanel() {
    }

    public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup chainPanel, PatchField param, View reference) {
        ViewHelpers.addMaxMinViews(ctx, amp, chainPanel, param, reference);
    }

    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chain, SelectableItem current, String hint) {
        // Mode and both vowels are string selectors. The five sliders after them are the
        // parameters HumanizerParam lists as targets, laid out in its non-MK3 order.
        View v = amp.createStringSelector(ctx, PatchField.HUMANIZER_MODE.forSlot(hint), "Mode", new String[]{"Picking", "Auto"});
        chain.addView(v);
        v = amp.createStringSelector(ctx, PatchField.HUMANIZER_VOWEL1.forSlot(hint), "Vowel 1", new String[]{"a", "e", "i", "o", "u"});
        chain.addView(v);
        v = amp.createStringSelector(ctx, PatchField.HUMANIZER_VOWEL2.forSlot(hint), "Vowel 2", new String[]{"a", "e", "i", "o", "u"});
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.HUMANIZER_RATE.forSlot(hint), "Rate");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.HUMANIZER_DEPTH.forSlot(hint), "Depth");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.HUMANIZER_LEVEL.forSlot(hint), "Level");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.HUMANIZER_SENS.forSlot(hint), "Sens");
        chain.addView(v);
        v = amp.createSlider(ctx, PatchField.HUMANIZER_MANUAL.forSlot(hint), "Manual");
        chain.addView(v);
        return "Humanizer";
    }

    public static void addPanel(Context mContext, KatanaAmplifier amp, ViewGroup mChainPanel, String hint) {
        PatchField param = PatchField.HUMANIZER_TARGET.targetForSlot(hint);
        // createSelector is given the enum constants rather than a label array, unlike most target
        // selectors in these panels.
        View v = amp.createSelector(mContext, param, "Humanizer", HumanizerParam.values());
        mChainPanel.addView(v);
        followTarget(mContext, amp, mChainPanel, param, HumanizerPanel::addMaxMinViews);
    }

    /**
     * Target choices for addPanel's selector, listed in declaration order. Each constant holds its
     * label, its number on most models and its number on KATANA_MK3.
     */
    public static enum HumanizerParam implements ValueOption {
        PRESET("Preset", 0, 0),
        RATE("Rate", 1, 1),
        DEPTH("Depth", 2, 2),
        LEVEL("Level", 3, 5),
        SENS("Sens", 4, 3),
        MANUAL("Manual", 5, 4);

        private int index;
        private int mk3Index;
        private String label;

        HumanizerParam(String label, int index, int mk3Index) {
            this.label = label;
            this.index = index;
            this.mk3Index = mk3Index;
        }

        @Override
        public void select() {
        }

        @Override
        public String getName() {
            return this.label;
        }

        /**
         * Reads the model from the global amp controller, so the value changes with the model.
         * LEVEL is 3, but 5 on KATANA_MK3, while SENS and MANUAL move down to 3 and 4.
         */
        @Override
        public int getValue() {
            return this.getValueFor(BillingApp.getAmpController().getModelSpec());
        }

        // KATANA_MK3 uses its own numbering for these targets
        @Override
        public int getValueFor(AmpModel2 mdl) {
            switch (mdl) {
                case KATANA_MK3:
                    return this.mk3Index;
                default:
                    return this.index;
            }
        }
    }
}
