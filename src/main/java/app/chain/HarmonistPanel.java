/*
 * Builds the harmonist section of the effect chain. addControls lays out voice, harmony, key, mix,
 * delay, feedback and level controls for a slot, and addPanel adds a target selector backed by
 * HarmonistParam. A target's stored number depends on the amp model, so HarmonistParam keeps two
 * numberings and reads the model from the app-wide amp controller. addMaxMinViews, handed to
 * followTarget, rebuilds the Max/Min pair to suit the kind of target selected: chord names,
 * harmony intervals, millisecond sliders or plain 0–100 sliders.
 */
package app.chain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.melsatix.common.AmpController;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;
import app.mapping.EnumIndexMapper;
import app.mapping.ValueOption;

public abstract class HarmonistPanel extends ViewHelpers {
    /**
     * Thirty interval labels running from -2oct through UNISON at position 14 up to +2oct, then
     * USER. They are shared by the HR1/HR2 harmony selectors and their Max/Min views.
     */
    private static final String[] harmonyIntervals = new String[]{"-2oct", "-14th", "-13th", "-12th", "-11th", "-10th", "-9th", "-1oct", "-7th", "-6th", "-5th", "-4th", "-3rd", "-2nd", "UNISON", "+2nd", "+3rd", "+4th", "+5th", "+6th", "+7th", "+1oct", "+9th", "+10th", "+11th", "+12th", "+13th", "+14th", "+2oct", "USER"};

    /**
     * Twelve key labels, one per semitone starting at C, used by the Master Key selector and its
     * Max/Min views.
     */
    private static final String[] chordNames = new String[]{"C(Am)", "Db(Bbm)", "D (Bm)", "Eb(Cm)", "E(C#m)", "F(Dm)", "F#(D#m)", "G(Em)", "Ab(Fm)", "A(F#m)", "Bb(Gm)", "B(G#m)"};

    /**
     * Choices for the harmonist target selector. Each constant carries its label, its number on
     * most models and its number on KATANA_MK3.
     */
    public enum HarmonistParam implements ValueOption {
        PRESET("Preset", 0, 0),
        HR1_HARMONY("HR1 Harmony", 1, 1),
        HR2_HARMONY("HR2 Harmony", 2, 5),
        MASTER_KEY("Master Key", 3, 8),
        DIRECT_MIX("Direct Mix", 4, 9),
        HR1_PRE_DELAY("HR1 Pre-Delay", 5, 3),
        HR1_FEEDBACK("HR1 Feedback", 6, 4),
        HR1_LEVEL("HR1 Level", 7, 2),
        HR2_PRE_DELAY("HR2 Pre-Delay", 8, 7),
        HR2_LEVEL("HR2 Level", 9, 6);

        private int index;
        private int mk3Index;
        private String label;

        HarmonistParam(String label, int index, int mk3Index) {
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
         * Resolves the number for whichever model the amp controller reports, so the same constant
         * yields different values per model. For example, HR1_LEVEL gives 7, or 2 on KATANA_MK3.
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

    public HarmonistPanel() {
    }

    /**
     * Does anything only when both a Min and a Max field exist for param; otherwise the panel is
     * left untouched, old pair included.
     */
    public static void addMaxMinViews(Context ctx, KatanaAmplifier amp, ViewGroup chainPanel, PatchField param, View reference) {
        PatchField min_param = findMinParam(param);
        PatchField max_param = findMaxParam(param);
        if (min_param != null && max_param != null) {
            // The old Max/Min views go first, and the returned index is where the new pair is
            // inserted. Adding Max and then Min at that same index shifts Max right, so Min ends
            // up first; with idx 4, Min sits at 4 and Max at 5.
            int idx = removeMaxMinViews(chainPanel, param, reference);
            // val is the target field's current number. EnumIndexMapper turns it into a
            // HarmonistParam, so the cases below are written by name rather than by a
            // model-specific number.
            int val = param.getValue();
            View v;
            // the Max/Min controls follow the kind of the selected target
            switch (EnumIndexMapper.findByValue(HarmonistParam.values(), val)) {
                case MASTER_KEY:
                    v = amp.createStringSelector(ctx, max_param, "Max", chordNames);
                    chainPanel.addView(v, idx);
                    v = amp.createStringSelector(ctx, min_param, "Min", chordNames);
                    chainPanel.addView(v, idx);
                    return;
                // Both harmony targets share the full interval list, USER included.
                case HR1_HARMONY:
                case HR2_HARMONY:
                    v = amp.createStringSelector(ctx, max_param, "Max", harmonyIntervals);
                    chainPanel.addView(v, idx);
                    v = amp.createStringSelector(ctx, min_param, "Min", harmonyIntervals);
                    chainPanel.addView(v, idx);
                    break;
                // Pre-delay limits are shown in milliseconds.
                case HR1_PRE_DELAY:
                case HR2_PRE_DELAY:
                    v = amp.createSliderWithFormat(ctx, max_param, "Max", AmpController.ValueFormat.MILLISECONDS);
                    chainPanel.addView(v, idx);
                    v = amp.createSliderWithFormat(ctx, min_param, "Min", AmpController.ValueFormat.MILLISECONDS);
                    chainPanel.addView(v, idx);
                    return;
                // The remaining targets get number sliders fixed to 0–100: PRESET, DIRECT_MIX,
                // HR1_FEEDBACK, HR1_LEVEL and HR2_LEVEL.
                default:
                    v = amp.createSliderWithRange(ctx, max_param, "Max", AmpController.ValueFormat.NUMBER, 0, 100);
                    chainPanel.addView(v, idx);
                    v = amp.createSliderWithRange(ctx, min_param, "Min", AmpController.ValueFormat.NUMBER, 0, 100);
                    chainPanel.addView(v, idx);
            }

        }
    }

    /**
     * Controls after Voice follow HarmonistParam's non-MK3 numbers 1 to 9, so the layout matches
     * the target list.
     */
    public static String addControls(Context ctx, KatanaAmplifier amp, ViewGroup chainPanel, SelectableItem current, String hint) {
        View v = amp.createStringSelector(ctx, PatchField.HARMONIST_VOICE.forSlot(hint), "Voice", new String[]{"1 Voice", "2 Voice"});
        chainPanel.addView(v);
        v = amp.createStringSelector(ctx, PatchField.HARMONIST_HR1_HARMONY.forSlot(hint), "HR1\nHarmony", harmonyIntervals);
        chainPanel.addView(v);
        v = amp.createStringSelector(ctx, PatchField.HARMONIST_HR2_HARMONY.forSlot(hint), "HR2\nHarmony", harmonyIntervals);
        chainPanel.addView(v);
        v = amp.createStringSelector(ctx, PatchField.HARMONIST_MASTER_KEY.forSlot(hint), "Master\nKey", chordNames);
        chainPanel.addView(v);
        v = amp.createSlider(ctx, PatchField.HARMONIST_DIRECT_MIX.forSlot(hint), "Direct\nMix");
        chainPanel.addView(v);
        v = amp.createSlider(ctx, PatchField.HARMONIST_HR1_PRE_DELAY.forSlot(hint), "HR1\nPre-Delay");
        chainPanel.addView(v);
        v = amp.createSlider(ctx, PatchField.HARMONIST_HR1_FEEDBACK.forSlot(hint), "HR1\nFeedback");
        chainPanel.addView(v);
        v = amp.createSlider(ctx, PatchField.HARMONIST_HR1_LEVEL.forSlot(hint), "HR1\nLevel");
        chainPanel.addView(v);
        v = amp.createSlider(ctx, PatchField.HARMONIST_HR2_PRE_DELAY.forSlot(hint), "HR2\nPre-Delay");
        chainPanel.addView(v);
        v = amp.createSlider(ctx, PatchField.HARMONIST_HR2_LEVEL.forSlot(hint), "HR2\nLevel");
        chainPanel.addView(v);
        return "Harmonist";
    }

    public static void addPanel(Context mContext, KatanaAmplifier amp, ViewGroup mChainPanel, String hint) {
        // the selector lists HarmonistParam in declaration order, while the stored values follow
        // the model-specific numbers
        PatchField param = PatchField.HARMONIST_TARGET.targetForSlot(hint);
        View v = amp.createSelector(mContext, param, "Harmonist", HarmonistParam.values());
        mChainPanel.addView(v);
        // followTarget receives the same field the selector above edits, together with
        // addMaxMinViews.
        followTarget(mContext, amp, mChainPanel, param, HarmonistPanel::addMaxMinViews);
    }
}
