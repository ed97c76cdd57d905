/*
 * Builds the editing controls for a chosen effect and decides which effects may be offered.
 * populate casts the selected item to an EffectType and passes the context, amplifier, target view
 * group and field prefix to that type's panel builder, which adds its views to the group.
 * availableTypes returns a fixed list picked by the current value of
 * ControlParameter.EDITOR_COMMUNICATION_LEVEL, and for two levels also by the isOn flag.
 * EffectType ties each constant to a display label and to numeric codes per amp model. Its
 * getValue resolves the code for whichever model the amp controller reports at the moment of the
 * call.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.ControlParameter;
import com.melsatix.katana.KatanaAmplifier;
import app.mapping.ValueOption;

public abstract class EffectRouter {
    /**
     * The prefix ("FX" or "MOD") is passed on to each panel to address its own patch fields.
     * Every EffectType constant has a case here; a new constant needs one too, or selecting it
     * adds no controls and raises no error. The titles some builders return are dropped.
     */
    public static void populate(final Context context, final KatanaAmplifier katana,
                                final ViewGroup viewGroup,
                                final SelectableItem effect,
                                final String prefix) {
        // The cast throws ClassCastException for any other kind of SelectableItem, and a null item
        // throws NullPointerException when the switch reads it. Neither is caught here. No
        // existing views are removed first, so each call only appends to viewGroup.
        switch (((EffectType) effect)) {
            case HUMANIZER:
                HumanizerPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case HARMONIST:
                HarmonistPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case PITCH_SHIFTER:
                PitchShifterPanels.buildPitchShifterControls(context, katana, viewGroup, effect, prefix);
                break;
            case OCTAVE:
                OctavePanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case HEAVY_OCTAVE:
                HeavyOctavePanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case AC_PROCESSOR:
                AcProcessorPanels.addAcProcessorPanel(context, katana, viewGroup, effect, prefix);
                break;
            case WAVE_SYNTH:
                WaveSynthPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case AC_GUITAR_SIM:
                // Only the four fixed sliders are built on this path; the selector and range views
                // from createPanel are not.
                AcGuitarSimPanel.buildControls(context, katana, viewGroup, effect, prefix);
                break;
            case GUITAR_SIM:
                GuitarSimPanels.addGuitarSimPanel(context, katana, viewGroup, effect, prefix);
                break;
            case PARAMETRIC_EQ:
                ParametricEqPanel.addParametricEqControls(context, katana, viewGroup, effect, prefix);
                break;
            case GRAPHIC_EQ:
                GraphicEqPanels.addGraphicEqPanel(context, katana, viewGroup, effect, prefix);
                break;
            case TONE_MODIFY:
                ToneModifyControls.addToneModifyControls(context, katana, viewGroup, effect, prefix);
                break;
            case PEDAL_BEND:
                PedalBendPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case DC_30:
                ChorusEchoPanel.buildChorusEchoControls(context, katana, viewGroup, effect, prefix);
                break;
            case WAH_95E:
                WahPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case FLANGER_117E:
                Flanger117eControls.addFlanger117eControls(context, katana, viewGroup, effect, prefix);
                break;
            case PHASER_90E:
                Phaser90EPanels.buildPhaser90EControls(context, katana, viewGroup, effect, prefix);
                break;
            case PEDAL_WAH:
                WahPanels.buildWahControls(context, katana, viewGroup, effect, prefix);
                break;
            case AUTO_WAH:
                AutoWahPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case T_WAH:
                TWahViews.createTWahView(context, katana, viewGroup, effect, prefix);
                break;
            case LIMITER:
                LimiterPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case COMP:
                CompPanel.buildCompControls(context, katana, viewGroup, effect, prefix);
                break;
            case SLICER:
                SlicerPanel.buildSlicerControls(context, katana, viewGroup, effect, prefix);
                break;
            case SLOW_GEAR:
                SlowGearViews.addSlowGearControls(context, katana, viewGroup, effect, prefix);
                break;
            case RING_MOD:
                RingModPanel.buildRingModControls(context, katana, viewGroup, effect, prefix);
                break;
            case ROTARY:
                RotaryPanel.buildRotaryControls(context, katana, viewGroup, effect, prefix);
                break;
            case TREMOLO:
                TremoloPanel.buildControls(context, katana, viewGroup, effect, prefix);
                break;
            case VIBRATO:
                VibratoPanels.addVibratoPanel(context, katana, viewGroup, effect, prefix);
                break;
            case UNI_V:
                UniVPanels.addUniVPanel(context, katana, viewGroup, effect, prefix);
                break;
            case PHASER:
                PhaserPanels.buildPhaserControls(context, katana, viewGroup, effect, prefix);
                break;
            case FLANGER:
                FlangerControls.addFlangerControls(context, katana, viewGroup, effect, prefix);
                break;
            case CHORUS:
                ChorusPanels.buildChorusControls(context, katana, viewGroup, effect, prefix);
                break;
            case SUB_OD_DS:
                SubOdDsViews.createSubOdDsView(context, katana, viewGroup, effect, prefix);
                break;
            case TERA_ECHO:
                TeraEchoControls.addTeraEchoControls(context, katana, viewGroup, effect, prefix);
                break;
            case OVERTONE:
                OvertonePanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case BASS_ENHANCER:
                EnhancerPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case BASS_SIMULATOR:
                BassSimulatorPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case BASS_DEFRETTER:
                DefretterPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case BASS_OCTAVE:
                OctaveDualPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case BASS_T_WAH:
                TWahPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
            case BASS_SYNTH:
                BassSynthPanel.addControls(context, katana, viewGroup, effect, prefix);
                break;
        }
    }

    /**
     * Every branch returns a newly allocated array, so a caller may edit the result without
     * changing what later calls return. Every list starts with the same run of types from CHORUS
     * to HUMANIZER, except that the 536870913 list drops PEDAL_WAH from it. The branches differ in
     * what they append after that run.
     */
    public static EffectType[] availableTypes(AmpModel2 model, boolean isOn) {
        // The level is read on every call, so the list follows whatever value the parameter holds
        // at that moment. Any value without a case here, such as 0, 2 or 5, gets the default list.
        switch (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue()) {
            case 3:
                //no wah 95E and no DC-30
                if (isOn) {
                    // With isOn true this list is the one below plus TERA_ECHO and OVERTONE at the
                    // end. Those two types appear only in the isOn branches of levels 3 and 4, so
                    // at any other level, or with isOn false, they are never offered.
                    return new EffectType[]{EffectType.CHORUS, EffectType.FLANGER, EffectType.PHASER,
                            EffectType.UNI_V, EffectType.TREMOLO, EffectType.VIBRATO, EffectType.ROTARY, EffectType.RING_MOD,
                            EffectType.SLOW_GEAR, EffectType.SLICER, EffectType.COMP, EffectType.LIMITER, EffectType.T_WAH,
                            EffectType.AUTO_WAH, EffectType.PEDAL_WAH, EffectType.GRAPHIC_EQ, EffectType.PARAMETRIC_EQ,
                            EffectType.GUITAR_SIM, EffectType.AC_GUITAR_SIM, EffectType.AC_PROCESSOR,
                            EffectType.WAVE_SYNTH, EffectType.OCTAVE, EffectType.HEAVY_OCTAVE, EffectType.PITCH_SHIFTER,
                            EffectType.HARMONIST, EffectType.HUMANIZER,
                            EffectType.PHASER_90E, EffectType.FLANGER_117E, EffectType.TONE_MODIFY,
                            EffectType.SUB_OD_DS, EffectType.TERA_ECHO, EffectType.OVERTONE};
                }
                // Same entries as above without the final TERA_ECHO and OVERTONE; ends with
                // TONE_MODIFY and SUB_OD_DS, which levels 6, 7, 8 and the default do not offer.
                return new EffectType[]{EffectType.CHORUS, EffectType.FLANGER, EffectType.PHASER,
                        EffectType.UNI_V, EffectType.TREMOLO, EffectType.VIBRATO, EffectType.ROTARY, EffectType.RING_MOD,
                        EffectType.SLOW_GEAR, EffectType.SLICER, EffectType.COMP, EffectType.LIMITER, EffectType.T_WAH,
                        EffectType.AUTO_WAH, EffectType.PEDAL_WAH, EffectType.GRAPHIC_EQ, EffectType.PARAMETRIC_EQ,
                        EffectType.GUITAR_SIM, EffectType.AC_GUITAR_SIM, EffectType.AC_PROCESSOR,
                        EffectType.WAVE_SYNTH, EffectType.OCTAVE, EffectType.HEAVY_OCTAVE, EffectType.PITCH_SHIFTER,
                        EffectType.HARMONIST, EffectType.HUMANIZER,
                        EffectType.PHASER_90E, EffectType.FLANGER_117E, EffectType.TONE_MODIFY,
                        EffectType.SUB_OD_DS};

            case 4:
                //excludes: pedal bend and the bass effects
                if (isOn) {
                    // Follows the level-3 pattern, but WAH_95E and DC_30 sit between FLANGER_117E
                    // and TONE_MODIFY. isOn again adds only TERA_ECHO and OVERTONE at the end.
                    return new EffectType[]{EffectType.CHORUS, EffectType.FLANGER, EffectType.PHASER,
                            EffectType.UNI_V, EffectType.TREMOLO, EffectType.VIBRATO, EffectType.ROTARY, EffectType.RING_MOD,
                            EffectType.SLOW_GEAR, EffectType.SLICER, EffectType.COMP, EffectType.LIMITER, EffectType.T_WAH,
                            EffectType.AUTO_WAH,
                            EffectType.PEDAL_WAH, EffectType.GRAPHIC_EQ, EffectType.PARAMETRIC_EQ,
                            EffectType.GUITAR_SIM, EffectType.AC_GUITAR_SIM, EffectType.AC_PROCESSOR,
                            EffectType.WAVE_SYNTH, EffectType.OCTAVE, EffectType.HEAVY_OCTAVE, EffectType.PITCH_SHIFTER,
                            EffectType.HARMONIST, EffectType.HUMANIZER,
                            EffectType.PHASER_90E, EffectType.FLANGER_117E,
                            EffectType.WAH_95E,  EffectType.DC_30, EffectType.TONE_MODIFY,
                            EffectType.SUB_OD_DS, EffectType.TERA_ECHO, EffectType.OVERTONE};
                }
                // Level 4 with isOn false: the list above minus its last two entries, so it ends
                // at SUB_OD_DS.
                return new EffectType[]{EffectType.CHORUS, EffectType.FLANGER, EffectType.PHASER,
                        EffectType.UNI_V, EffectType.TREMOLO, EffectType.VIBRATO, EffectType.ROTARY, EffectType.RING_MOD,
                        EffectType.SLOW_GEAR, EffectType.SLICER, EffectType.COMP, EffectType.LIMITER, EffectType.T_WAH,
                        EffectType.AUTO_WAH, EffectType.PEDAL_WAH, EffectType.GRAPHIC_EQ, EffectType.PARAMETRIC_EQ,
                        EffectType.GUITAR_SIM, EffectType.AC_GUITAR_SIM, EffectType.AC_PROCESSOR,
                        EffectType.WAVE_SYNTH, EffectType.OCTAVE, EffectType.HEAVY_OCTAVE, EffectType.PITCH_SHIFTER,
                        EffectType.HARMONIST, EffectType.HUMANIZER,
                        EffectType.PHASER_90E, EffectType.FLANGER_117E, EffectType.WAH_95E,
                        EffectType.DC_30, EffectType.TONE_MODIFY, EffectType.SUB_OD_DS};

            // Levels 6 and 7 get exactly the same entries in the same order as the default branch.
            case 6:
            case 7:
                //includes wah_95e, pedal_wah
                return new EffectType[]{EffectType.CHORUS, EffectType.FLANGER, EffectType.PHASER,
                        EffectType.UNI_V, EffectType.TREMOLO, EffectType.VIBRATO, EffectType.ROTARY, EffectType.RING_MOD,
                        EffectType.SLOW_GEAR, EffectType.SLICER, EffectType.COMP, EffectType.LIMITER, EffectType.T_WAH,
                        EffectType.AUTO_WAH, EffectType.PEDAL_WAH, EffectType.GRAPHIC_EQ, EffectType.PARAMETRIC_EQ,
                        EffectType.GUITAR_SIM, EffectType.AC_GUITAR_SIM, EffectType.AC_PROCESSOR,
                        EffectType.WAVE_SYNTH, EffectType.OCTAVE, EffectType.HEAVY_OCTAVE, EffectType.PITCH_SHIFTER,
                        EffectType.HARMONIST, EffectType.HUMANIZER,
                        EffectType.PHASER_90E, EffectType.FLANGER_117E, EffectType.WAH_95E,
                        EffectType.DC_30};

            // 268435457 shares level 8's list. That list is the level-6 list with PEDAL_BEND
            // appended, and these two values are the only ones that ever offer PEDAL_BEND.
            case 8:
            case 268435457:
                //adds pedal bend
                return new EffectType[]{EffectType.CHORUS, EffectType.FLANGER, EffectType.PHASER,
                        EffectType.UNI_V, EffectType.TREMOLO, EffectType.VIBRATO, EffectType.ROTARY, EffectType.RING_MOD,
                        EffectType.SLOW_GEAR, EffectType.SLICER, EffectType.COMP, EffectType.LIMITER, EffectType.T_WAH,
                        EffectType.AUTO_WAH, EffectType.PEDAL_WAH, EffectType.GRAPHIC_EQ, EffectType.PARAMETRIC_EQ,
                        EffectType.GUITAR_SIM, EffectType.AC_GUITAR_SIM, EffectType.AC_PROCESSOR,
                        EffectType.WAVE_SYNTH, EffectType.OCTAVE, EffectType.HEAVY_OCTAVE, EffectType.PITCH_SHIFTER,
                        EffectType.HARMONIST, EffectType.HUMANIZER,
                        EffectType.PHASER_90E, EffectType.FLANGER_117E, EffectType.WAH_95E,
                        EffectType.DC_30, EffectType.PEDAL_BEND};

            // The only branch offering the six BASS_ constants, which are appended after DC_30.
            case 536870913:
                //excludes: pedal wah, wah 95E, pedal bend, tera echo; adds the bass effects
                return new EffectType[]{EffectType.CHORUS, EffectType.FLANGER, EffectType.PHASER,
                        EffectType.UNI_V, EffectType.TREMOLO, EffectType.VIBRATO, EffectType.ROTARY, EffectType.RING_MOD,
                        EffectType.SLOW_GEAR, EffectType.SLICER, EffectType.COMP, EffectType.LIMITER, EffectType.T_WAH,
                        EffectType.AUTO_WAH, EffectType.GRAPHIC_EQ, EffectType.PARAMETRIC_EQ,
                        EffectType.GUITAR_SIM, EffectType.AC_GUITAR_SIM, EffectType.AC_PROCESSOR,
                        EffectType.WAVE_SYNTH, EffectType.OCTAVE, EffectType.HEAVY_OCTAVE, EffectType.PITCH_SHIFTER,
                        EffectType.HARMONIST, EffectType.HUMANIZER,
                        EffectType.PHASER_90E, EffectType.FLANGER_117E, EffectType.DC_30,
                        EffectType.BASS_ENHANCER, EffectType.BASS_SIMULATOR, EffectType.BASS_DEFRETTER,
                        EffectType.BASS_OCTAVE, EffectType.BASS_T_WAH, EffectType.BASS_SYNTH
                        };

            // Also reached for negative values and any unlisted number.
            default:
                //excludes: pedal bend, tera echo, overtone, tone modify, sub od/ds and the bass effects
                return new EffectType[]{EffectType.CHORUS, EffectType.FLANGER, EffectType.PHASER,
                        EffectType.UNI_V, EffectType.TREMOLO, EffectType.VIBRATO, EffectType.ROTARY, EffectType.RING_MOD,
                        EffectType.SLOW_GEAR, EffectType.SLICER, EffectType.COMP, EffectType.LIMITER, EffectType.T_WAH,
                        EffectType.AUTO_WAH, EffectType.PEDAL_WAH, EffectType.GRAPHIC_EQ, EffectType.PARAMETRIC_EQ,
                        EffectType.GUITAR_SIM, EffectType.AC_GUITAR_SIM, EffectType.AC_PROCESSOR,
                        EffectType.WAVE_SYNTH, EffectType.OCTAVE, EffectType.HEAVY_OCTAVE, EffectType.PITCH_SHIFTER,
                        EffectType.HARMONIST, EffectType.HUMANIZER,
                        EffectType.PHASER_90E, EffectType.FLANGER_117E, EffectType.WAH_95E,
                        EffectType.DC_30};

        }
    }

    /**
     * Each constant carries a label and three integer codes: defaultValue, mk3Value for KATANA_MK3
     * and goValue for KATANA_GO. Codes repeat within a column, so a code alone does not always
     * identify a constant. For example, under KATANA_GO, GRAPHIC_EQ, TONE_MODIFY, TERA_ECHO,
     * OVERTONE and PEDAL_BEND all return 14, and T_WAH, PEDAL_WAH and WAH_95E all return 12.
     */
    public enum EffectType implements ValueOption {
        T_WAH("T.Wah", 0, 0, 12),
        AUTO_WAH("Auto Wah", 1, 1, 13),
        PEDAL_WAH("Pedal Wah", 2, 2, 12),
        COMP("Comp", 3, 3, 10),
        LIMITER("Limiter", 4, 4, 11),
        /**
         * Under KATANA_MK3 this returns 3, the same as COMP; under KATANA_GO it returns 3, the
         * same as UNI_V.
         */
        SUB_OD_DS("Sub OD/DS", 5, 3, 3),
        GRAPHIC_EQ("Graphic EQ", 6, 5, 14),
        PARAMETRIC_EQ("Parametric EQ", 7, 6, 15),
        TONE_MODIFY("Tone Modify", 8, 5, 14),
        GUITAR_SIM("Guitar Sim", 9, 7, 16),
        SLOW_GEAR("Slow Gear", 10, 8, 8),
        //no 11
        WAVE_SYNTH("Wave Synth", 12, 9, 19),
        //no 13
        OCTAVE("Octave", 14, 10, 20),
        PITCH_SHIFTER("Pitch Shifter", 15, 11, 22),
        HARMONIST("Harmonist", 16, 12, 23),
        //no 17
        AC_PROCESSOR("AC Processor", 18, 13, 18),
        PHASER("Phaser", 19, 14, 2),
        FLANGER("Flanger", 20, 15, 1),
        TREMOLO("Tremolo", 21, 16, 4),
        ROTARY("Rotary", 22, 17, 6),
        UNI_V("Uni-V", 23, 18, 3),
        //no 24
        SLICER("Slicer", 25, 19, 9),
        VIBRATO("Vibrato", 26, 20, 5),
        RING_MOD("Ring Mod", 27, 21, 7),
        HUMANIZER("Humanizer", 28, 22, 24),
        CHORUS("Chorus", 29, 23, 0),
        //no 30
        AC_GUITAR_SIM("AC Guitar Sim", 31, 24, 17),
        //no 32
        TERA_ECHO("Tera Echo", 33, 5, 14),
        /**
         * TERA_ECHO and OVERTONE share every code with each other in the MK3 and GO columns (5 and
         * 14). Only their default codes, 33 and 34, tell them apart.
         */
        OVERTONE("Overtone", 34, 5, 14),
        PHASER_90E("Phaser 90E", 35, 25, 25),
        FLANGER_117E("Flanger 117E", 36, 26, 26),
        WAH_95E("Wah 95E", 37, 27, 12),
        DC_30("DC-30", 38, 28, 27),
        HEAVY_OCTAVE("Heavy Octave", 39, 29, 21),
        /**
         * Worked lookup: KATANA_MK3 gives 30, KATANA_GO gives 14, and any other model gives 40.
         */
        PEDAL_BEND("Pedal Bend", 40, 30, 14),
        /**
         * The bass constants reuse the default and MK3 codes of GRAPHIC_EQ (6, 5), OCTAVE (14,
         * 10), T_WAH (0, 0) and WAVE_SYNTH (12, 9). Only their KATANA_GO codes, 28 to 33, are
         * their own.
         */
        BASS_ENHANCER("Bass Enhancer", 6, 5, 28),
        BASS_SIMULATOR("Bass Simulator", 6, 5, 29),
        BASS_DEFRETTER("Bass Defretter", 6, 5, 30),
        BASS_OCTAVE("Bass Octave", 14, 10, 31),
        BASS_T_WAH("Bass T.Wah", 0, 0, 32),
        BASS_SYNTH("Bass Synth", 12, 9, 33);




        /**
         * Returned unchanged by getName.
         */
        private String label;
        /**
         * Used for every AmpModel2 value except KATANA_MK3 and KATANA_GO, which take the two
         * fields below.
         */
        private int defaultValue;
        private int mk3Value;
        private int goValue;

        EffectType(final String label,
                   final int defaultValue,
                   final int mk3Value, final int goValue) {
            this.label = label;
            this.defaultValue = defaultValue;
            this.mk3Value = mk3Value;
            this.goValue = goValue;
        }

        @Override
        public void select() {

        }

        @Override
        public int getValueFor(final AmpModel2 ampModel) {
            // A null ampModel throws NullPointerException here. Example: AC_GUITAR_SIM returns 24
            // for KATANA_MK3, 17 for KATANA_GO and 31 for any other model.
            switch (ampModel) {
                case KATANA_MK3:
                    return this.mk3Value;
                case KATANA_GO:
                    return this.goValue;
                default:
                    return this.defaultValue;
            }
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public int getValue() {
            // The model is fetched from the static amp controller on each call and nothing is
            // cached. The same constant can therefore return different codes before and after the
            // reported model changes.
            return getValueFor(BillingApp.getAmpController().getModelSpec());
        }
    }

}
