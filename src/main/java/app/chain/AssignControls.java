/*
 * Builds the editor page for one controller assign (a knob or one of several expression pedals)
 * and supplies the option lists for switch and assign choices. buildAssignViews maps the control
 * to a page title and a short control string. It then adds effect panels to parentLayout, handing
 * each the same string, and assignType narrows which panels appear. The two nested enums hold the
 * labels and numeric codes for those choices. AssignType picks its code by the connected amp
 * model, which it reads from BillingApp's amp controller on each getValue call.
 */
package app.chain;

import android.content.Context;
import android.view.ViewGroup;
import com.melsatix.common.AmpControl;
import com.melsatix.common.AmpModel2;
import com.melsatix.common.BillingApp;
import com.melsatix.common.SelectableItem;
import com.melsatix.katana.ControlParameter;
import com.melsatix.katana.KatanaAmplifier;
import com.melsatix.katana.PatchField;
import app.mapping.ValueOption;

/**
 * Builder for controller assign views.
 */
public abstract class AssignControls
{
    /**
     * Create views for assign in provided parentLayout for controller specified by control.  Assign type is specified by assignType.
     * @return title for page
     */
    public static String buildAssignViews(Context context, KatanaAmplifier katanaAmplifier2, ViewGroup parentLayout, AmpControl control, SelectableItem assignType )
    {
        //Create controller assign views
        String assignControlStr = null;
        // Both strings stay null when control matches none of the eight fields tested below; the
        // method then returns a null title and passes null to every panel it builds.
        String controlCharStr = null;
        // Controls are compared with ==, so control must be the very PatchField object named here,
        // not an equal copy.
        if( control == PatchField.KNOB_ASSIGN )
        {
            assignControlStr = "Knob Assign";
            // controlCharStr, not the title, is what each panel below receives.
            controlCharStr = "KNOB";
        }
        else if ( control == PatchField.EXP_PEDAL_ASSIGN)
        {
            assignControlStr = "Exp Pedal Assign";
            controlCharStr = "EXP_PEDAL";
        }
        else if ( control == PatchField.GAFC_EXP1_ASSIGN)
        {
            assignControlStr = "GA-FC Exp Pedal 1 Assign";
            controlCharStr = "GAFC_EXP1";
        }
        else if ( control == PatchField.GAFC_EXP2_ASSIGN)
        {
            assignControlStr = "GA-FC Exp Pedal 2 Assign";
            controlCharStr = "GAFC_EXP2";
        }
        else if ( control == PatchField.GAFC_EXP3_ASSIGN)
        {
            assignControlStr = "GA-FC EX Exp Pedal 3 Assign";
            controlCharStr = "GAFC_EXP3";
        }
        else if ( control == PatchField.GAFC_EX_EXP1_ASSIGN)
        {
            assignControlStr = "Expanded GA-FC Exp Pedal 1 Assign";
            controlCharStr = "GAFC_EX_EXP1";
        }
        else if ( control == PatchField.GAFC_EX_EXP2_ASSIGN)
        {
            assignControlStr = "Expanded GA-FC Exp Pedal 2 Assign";
            controlCharStr = "GAFC_EX_EXP2";
        }
        else if ( control == PatchField.GAFC_EX_EXP3_ASSIGN)
        {
            assignControlStr = "Expanded GA-FC EX Exp Pedal 3 Assign";
            controlCharStr = "GAFC_EX_EXP3";
        }

        // The cast requires assignType to be null or an AssignType; a null stays null, and each
        // test below checks the raw assignType for null first, so a null request builds every
        // section. VOLUME, FOOT_VOLUME, PEDAL_FX and PEDAL_FX_FV match none of the tests, so for
        // them only the title is returned and no views are added.
        AssignType assignTypeEnum = (AssignType) assignType;
        //Create booster assign views
        if ((assignType == null) || (assignTypeEnum == AssignType.BOOSTER))
        {
            // Sections are appended to parentLayout in the order of these calls, so this order is
            // the order they appear on the page.
            BoosterPanel.addBoosterSection(context, katanaAmplifier2, parentLayout, controlCharStr);
        }

        //Create delay assign views
        if ((assignType == null) || (assignTypeEnum == AssignType.DELAY) || (assignTypeEnum == AssignType.DELAY2))
        {
            // DELAY and DELAY2 both lead to the same delay builder with the same control string.
            DelayViews.addDelay2Controls( context, katanaAmplifier2, parentLayout, controlCharStr );
        }

        //Create reverb assign views
        if ((assignType == null) || (assignTypeEnum == AssignType.REVERB))
        {
            ReverbPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );
        }

        // FX and MOD share one long list of effect panels; either value, or null, adds all of them
        // in the order written.
        if ((assignType == null) || (assignTypeEnum == AssignType.FX) || (assignTypeEnum == AssignType.MOD))
        {
            //Create chorus assign views
            ChorusPanels.addChorusSection(context, katanaAmplifier2, parentLayout, controlCharStr);

            //Create flanger assign views
            FlangerControls.addFlangerPanel(context, katanaAmplifier2, parentLayout, controlCharStr);

            //Create phaser assign views
            PhaserPanels.addPhaserSection(context, katanaAmplifier2, parentLayout, controlCharStr);

            //Create univ assign views
            UniVPanels.addUniVSection(context, katanaAmplifier2, parentLayout, controlCharStr);

            //Create tremolo assign views
            TremoloPanel.createPanel(context, katanaAmplifier2, parentLayout, controlCharStr);

            //Create vibrato assign views
            VibratoPanels.addVibratoSection(context, katanaAmplifier2, parentLayout, controlCharStr);

            //Create rotary assign views
            RotaryPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create ring modulator assign views
            RingModPanel.addPanel(context, katanaAmplifier2, parentLayout, controlCharStr);

            //Create slow gear assign views
            SlowGearViews.addSlowGearPage(context, katanaAmplifier2, parentLayout, controlCharStr);

            //Create slicer assign views
            SlicerPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create comp assign views
            CompPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create limiter assign views
            LimiterPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create T-wah assign views
            TWahViews.addTWahControls( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create auto wah assign views
            AutoWahPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create low Wah assign views
            WahPanels.addWahSection( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create graphic EQ assign views
            GraphicEqPanels.addGraphicEqSection( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create parametric EQ assign views
            ParametricEqPanel.addParametricEqSection( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create guitar sim assign views
            GuitarSimPanels.addGuitarSimSection( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create AC guitar sim assign views
            AcGuitarSimPanel.createPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create AC processor assign views
            AcProcessorPanels.addAcProcessorSection( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create wave synth assign views
            WaveSynthPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create octave assign views
            OctavePanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create heavy octave assign views
            if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 5)
            {
                // The heavy octave panel needs EDITOR_COMMUNICATION_LEVEL of at least 5, read when
                // this runs; at level 4 it is skipped and the octave panel above is followed
                // directly by the pitch shifter.
                HeavyOctavePanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );
            }

            //Create pitch shifter assign views
            PitchShifterPanels.addPitchShifterSection( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create harmonist assign views
            HarmonistPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create humanizer assign views
            HumanizerPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create phaser 90E assign views
            Phaser90EPanels.addPhaser90ESection( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create flanger 117E assign views
            Flanger117eControls.addFlanger117ePanel(context, katanaAmplifier2, parentLayout, controlCharStr);

            //Create wah assign views
            WahPanel.addPanel( context, katanaAmplifier2, parentLayout, controlCharStr );

            //Create chorus echo assign views
            ChorusEchoPanel.addPanel(context, katanaAmplifier2, parentLayout, controlCharStr );

            if (ControlParameter.EDITOR_COMMUNICATION_LEVEL.getValue() >= 8)
            {
                // Pedal bend needs level 8 or more, so at levels 5 through 7 the heavy octave
                // panel appears but pedal bend does not.
                PedalBendPanel.addPedalBendSection(context, katanaAmplifier2, parentLayout, controlCharStr);
            }
        }
        // Only the title is returned; the views have already been added to parentLayout.
        return assignControlStr;
    }

    /**
     * Returns a new array on each call, so callers may reorder or change it without affecting
     * later calls. The order is display order, not code order: EQ2, code 9, sits right after EQ,
     * code 3.
     */
    public static SwitchType[] getSwitchTypes()
    {
        return new SwitchType[]{
            SwitchType.BANK,
            SwitchType.PEDAL_FX,
            SwitchType.SEND_RETURN,
            SwitchType.EQ,
            SwitchType.EQ2,
            SwitchType.DELAY_TAP,
            SwitchType.DELAY2_TAP,
            SwitchType.BOOSTER_SOLO,
            SwitchType.SOLO,
            SwitchType.GLOBAL_EQ,
        };
    }

    /**
     * A new array each call, ordered by the KATANA_MK3 codes 0 through 9; on other models the
     * listed codes run 0, 1, 9, 2, 3, 4, 6, 5, 7, 8.
     */
    public static AssignType[] getAssignTypes()
    {
        return new AssignType[]{
                AssignType.VOLUME,
                AssignType.FOOT_VOLUME,
                AssignType.PEDAL_FX,
                AssignType.PEDAL_FX_FV,
                AssignType.BOOSTER,
                AssignType.MOD,
                AssignType.FX,
                AssignType.DELAY,
                AssignType.DELAY2,
                AssignType.REVERB,
        };
    }

    /**
     * Switch choices with one fixed code each, the same on every model, unlike AssignType.
     */
    public enum SwitchType implements SelectableItem
    {
        BANK("Bank A/B", 0x0000),
        PEDAL_FX("Pedal FX On/Off", 0x0001),
        SEND_RETURN("Send/Return On/Off", 0x0002),
        EQ("EQ On/Off", 0x0003),
        /**
         * EQ2 has the highest code, 9, though it is listed fifth, so a constant's position does
         * not give its code.
         */
        EQ2("EQ 2 On/Off", 0x0009),
        DELAY_TAP("Delay Tap", 0x0004),
        DELAY2_TAP("Delay 2 Tap", 0x0005),
        BOOSTER_SOLO("Booster Solo On/Off", 0x0006),
        SOLO("Solo On/Off", 0x0007),
        GLOBAL_EQ("Global EQ On/Off", 0x0008),
        ;

        private String label;
        /**
         * The code returned by getValue; each constant here has a distinct one, 0 through 9.
         */
        private int value;

        SwitchType( String label, int value )
        {
            this.label = label;
            this.value = value;
        }

        @Override
        public String getName()
        {
            return label;
        }

        @Override
        public int getValue()
        {
            return value;
        }

        @Override
        public void select()
        {

        }
    }

    /**
     * Assign targets whose numeric code depends on the amp model: getValueFor returns
     * katanaMk3Value for KATANA_MK3 and defaultValue for any other model.
     */
    public enum AssignType implements ValueOption
    {
        VOLUME( "Volume", 0x0000, 0x0000),
        FOOT_VOLUME( "Foot Volume", 0x0001, 0x0001),
        /**
         * PEDAL_FX shows the split: code 9 on most models, 2 on KATANA_MK3, where the codes simply
         * follow list order.
         */
        PEDAL_FX( "Pedal FX", 0x0009, 0x0002),
        PEDAL_FX_FV( "Pedal FX/FV", 0x0002, 0x0003),
        BOOSTER( "Booster", 0x0003, 0x0004),
        MOD( "Mod", 0x0004, 0x0005),
        FX( "FX", 0x0006, 0x0006),
        DELAY( "Delay", 0x0005, 0x0007),
        DELAY2( "Delay 2", 0x0007, 0x0008),
        REVERB( "Reverb", 0x0008, 0x0009),
        ;

        private String label;
        private int katanaMk3Value;
        private int defaultValue;

        /**
         * Arguments come as label, defaultValue, then katanaMk3Value, so in each constant above
         * the middle number is the default code and the last is the KATANA_MK3 code.
         */
        AssignType( String label, int defaultValue, int katanaMk3Value )
        {
            this.label = label;
            this.defaultValue = defaultValue;
            this.katanaMk3Value = katanaMk3Value;
        }

        @Override
        public String getName()
        {
            return label;
        }

        @Override
        public int getValueFor( AmpModel2 ampModel2 )
        {
            switch (ampModel2)
            {
                case KATANA_MK3:
                    return katanaMk3Value;
                // Any model without its own case here gets defaultValue.
                default:
                    return defaultValue;
            }
        }

        @Override
        public int getValue()
        {
            // Looks up the model through BillingApp on every call, so the same constant returns a
            // different code if the connected model changes.
            return getValueFor(BillingApp.getAmpController().getModelSpec());
        }

        @Override
        public void select()
        {
        }
    }
}
