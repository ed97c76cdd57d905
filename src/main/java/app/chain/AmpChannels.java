/*
 * Defines which amp channels are offered for each Katana model and the number each channel carries
 * per model. availableChannels picks a list by model and, for models other than KATANA_GO, by the
 * editor communication level the amp reports. Each AmpChannel resolves its own number through the
 * model spec held by the app's amp controller. Both depend on controller state at call time, and
 * the lists and numbers must stay in step for a chosen channel to map to the right value.
 */
package app.chain;

import app.mapping.ValueOption;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.katana.ControlParameter;

public abstract class AmpChannels {
    /**
     * Builds a new array on every call, so a caller may edit the result without affecting later
     * calls. KATANA_GO gets eight channels, and its list is the only one with the three bass
     * channels.
     */
    public static AmpChannel[] availableChannels(AmpModel2 model) {
        switch (model) {
            case KATANA_GO:
                return new AmpChannel[] { AmpChannel.ACOUSTIC, AmpChannel.CLEAN, AmpChannel.CRUNCH, AmpChannel.LEAD, AmpChannel.BROWN, AmpChannel.BASS_VINTAGE, AmpChannel.BASS_FLAT, AmpChannel.BASS_MODERN };
            default:
                // The channel list depends on the editor communication level reported by the amp
                switch (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue()) {
                    // Level 3 gets 28 channels: the 25 channels shared with the fallback list,
                    // plus Bogner Uber, Orange Rocker and Custom.
                    case 3:
                        return new AmpChannel[] { AmpChannel.ACOUSTIC, AmpChannel.CLEAN, AmpChannel.CRUNCH, AmpChannel.LEAD, AmpChannel.BROWN, AmpChannel.NATURAL_CLEAN, AmpChannel.COMBO_CRUNCH, AmpChannel.STACK_CRUNCH, AmpChannel.HI_GAIN_STACK, AmpChannel.POWER_DRIVE, AmpChannel.EXTREME_LEAD, AmpChannel.CORE_METAL, AmpChannel.CLEAN_TWIN, AmpChannel.PRO_CRUNCH, AmpChannel.DELUXE_CRUNCH, AmpChannel.VO_DRIVE, AmpChannel.VO_LEAD, AmpChannel.MATCH_DRIVE, AmpChannel.BG_LEAD, AmpChannel.BG_DRIVE, AmpChannel.MS1959_I, AmpChannel.MS1959_I_II, AmpChannel.R_FIRE_VINTAGE, AmpChannel.R_FIRE_MODERN, AmpChannel.T_AMP_LEAD, AmpChannel.BOGNER_UBER, AmpChannel.ORANGE_ROCKER, AmpChannel.CUSTOM };
                    // Levels 7 and 8 get 30 channels: each of the five base channels followed by
                    // its variation, then the 20 further amp models, with no Custom, Bogner Uber
                    // or Orange Rocker.
                    case 7:
                    case 8:
                        return new AmpChannel[] { AmpChannel.ACOUSTIC, AmpChannel.ACOUSTIC_VAR, AmpChannel.CLEAN, AmpChannel.CLEAN_VAR, AmpChannel.CRUNCH, AmpChannel.CRUNCH_VAR, AmpChannel.LEAD, AmpChannel.LEAD_VAR, AmpChannel.BROWN, AmpChannel.BROWN_VAR, AmpChannel.NATURAL_CLEAN, AmpChannel.COMBO_CRUNCH, AmpChannel.STACK_CRUNCH, AmpChannel.HI_GAIN_STACK, AmpChannel.POWER_DRIVE, AmpChannel.EXTREME_LEAD, AmpChannel.CORE_METAL, AmpChannel.CLEAN_TWIN, AmpChannel.PRO_CRUNCH, AmpChannel.DELUXE_CRUNCH, AmpChannel.VO_DRIVE, AmpChannel.VO_LEAD, AmpChannel.MATCH_DRIVE, AmpChannel.BG_LEAD, AmpChannel.BG_DRIVE, AmpChannel.MS1959_I, AmpChannel.MS1959_I_II, AmpChannel.R_FIRE_VINTAGE, AmpChannel.R_FIRE_MODERN, AmpChannel.T_AMP_LEAD };
                    // This level gets a six-channel list, the only list that offers Pushed.
                    case 268435457:
                        return new AmpChannel[] { AmpChannel.ACOUSTIC, AmpChannel.CLEAN, AmpChannel.PUSHED, AmpChannel.CRUNCH, AmpChannel.LEAD, AmpChannel.BROWN };
                    // Any other level, including one not listed here, falls back to the 25 shared
                    // channels plus Custom.
                    default:
                        return new AmpChannel[] { AmpChannel.ACOUSTIC, AmpChannel.CLEAN, AmpChannel.CRUNCH, AmpChannel.LEAD, AmpChannel.BROWN, AmpChannel.NATURAL_CLEAN, AmpChannel.COMBO_CRUNCH, AmpChannel.STACK_CRUNCH, AmpChannel.HI_GAIN_STACK, AmpChannel.POWER_DRIVE, AmpChannel.EXTREME_LEAD, AmpChannel.CORE_METAL, AmpChannel.CLEAN_TWIN, AmpChannel.PRO_CRUNCH, AmpChannel.DELUXE_CRUNCH, AmpChannel.VO_DRIVE, AmpChannel.VO_LEAD, AmpChannel.MATCH_DRIVE, AmpChannel.BG_LEAD, AmpChannel.BG_DRIVE, AmpChannel.MS1959_I, AmpChannel.MS1959_I_II, AmpChannel.R_FIRE_VINTAGE, AmpChannel.R_FIRE_MODERN, AmpChannel.T_AMP_LEAD, AmpChannel.CUSTOM };
                }
        }
    }

    /**
     * A channel with its display label and one number per model column. Numbers repeat within a
     * column: on KATANA_MK3, CLEAN, NATURAL_CLEAN and CLEAN_TWIN all give 1. In the default
     * column, ACOUSTIC and the three bass channels all give 1, and PUSHED shares 0 with
     * NATURAL_CLEAN. Only KATANA_GO tells the bass channels apart, as 5, 6 and 7.
     */
    public enum AmpChannel implements ValueOption {
        ACOUSTIC("Acoustic", 1, 0, 0),
        CLEAN("Clean", 8, 1, 1),
        CRUNCH("Crunch", 11, 3, 2),
        LEAD("Lead", 24, 4, 3),
        BROWN("Brown", 23, 5, 4),
        BASS_VINTAGE("Bass Vintage", 1, 0, 5),
        BASS_FLAT("Bass Flat", 1, 0, 6),
        BASS_MODERN("Bass Modern", 1, 0, 7),
        /**
         * Variation entries reuse the MK3 and GO numbers of their base channel. They differ only
         * in the default column and the variation flag: CLEAN_VAR is 29 where CLEAN is 8.
         */
        ACOUSTIC_VAR("Acoustic (Variation)", 28, 0, 0, true),
        CLEAN_VAR("Clean (Variation)", 29, 1, 1, true),
        CRUNCH_VAR("Crunch (Variation)", 30, 3, 2, true),
        LEAD_VAR("Lead (Variation)", 31, 4, 3, true),
        BROWN_VAR("Brown (Variation)", 32, 5, 4, true),
        NATURAL_CLEAN("Natural Clean", 0, 1, 1),
        COMBO_CRUNCH("Combo Crunch", 2, 3, 2),
        STACK_CRUNCH("Stack Crunch", 3, 3, 2),
        HI_GAIN_STACK("Hi-Gain Stack", 4, 4, 3),
        POWER_DRIVE("Power Drive", 5, 5, 4),
        EXTREME_LEAD("Extreme Lead", 6, 4, 3),
        CORE_METAL("Core Metal", 7, 4, 3),
        CLEAN_TWIN("Clean Twin", 9, 1, 1),
        PRO_CRUNCH("Pro Crunch", 10, 3, 2),
        DELUXE_CRUNCH("Deluxe Crunch", 12, 3, 2),
        VO_DRIVE("VO Drive", 13, 3, 2),
        VO_LEAD("VO Lead", 14, 3, 2),
        MATCH_DRIVE("Match Drive", 15, 3, 2),
        BG_LEAD("BG Lead", 16, 4, 3),
        BG_DRIVE("BG Drive", 17, 4, 3),
        MS1959_I("MK1959 I", 18, 4, 3),
        MS1959_I_II("MK1959 I+II", 19, 4, 3),
        R_FIRE_VINTAGE("R-Fire Vintage", 20, 4, 3),
        R_FIRE_MODERN("R-Fire Modern", 21, 4, 3),
        T_AMP_LEAD("T-Amp Lead", 22, 4, 3),
        CUSTOM("Custom", 25, 0, 0),
        BOGNER_UBER("Bogner Uber", 26, 4, 3),
        ORANGE_ROCKER("Orange Rocker", 27, 5, 4),
        PUSHED("Pushed", 0, 2, 0);

        /**
         * Set only through the five-argument constructor; the four-argument one passes false.
         */
        private boolean variation;
        private String label;
        private int defaultValue;
        private int mk3Value;
        private int goValue;

        AmpChannel(String label, int defaultValue, int mk3Value, int goValue) {
            this(label, defaultValue, mk3Value, goValue, false);
        }

        AmpChannel(String label, int defaultValue, int mk3Value, int goValue, boolean variation) {
            this.label = label;
            this.defaultValue = defaultValue;
            this.mk3Value = mk3Value;
            this.goValue = goValue;
            this.variation = variation;
        }

        @Override
        public String getName() {
            return label;
        }

        /**
         * For CRUNCH this gives 2 on KATANA_GO, 3 on KATANA_MK3 and 11 on any other model.
         */
        @Override
        public int getValueFor(AmpModel2 forModel) {
            switch (forModel) {
                case KATANA_GO:
                    return goValue;

                case KATANA_MK3:
                    return mk3Value;

                default:
                    return defaultValue;
            }
        }

        @Override
        public int getValue() {
            // Looks up the model on every call, so the same channel can return a different number
            // after the reported model changes.
            return getValueFor(BillingApp.getAmpController().getModelSpec());
        }

        @Override
        public void select() {

        }
    }
}
